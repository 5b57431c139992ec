/*
 * Turns an array of permission names into a request Intent and reads the grant results back into a
 * map from each name to a granted flag. Before a launch, getSynchronousResult checks every
 * permission against the context: if all pass, it answers at once with each name mapped to true
 * and nothing is launched; if any fails, it returns null and the request Intent is used. The
 * Intent is built by the shared companion, which stores the names under the same permissions extra
 * key that parseResult reads back.
 */
package activity.contract;

import android.content.Context;
import android.content.Intent;

import tuples.ValuePair;
import tuples.Tuples;

import collections.ArrayHelpers;
import collections.ListHelpers;
import collections.MapHelpers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import runtime.ConstructorMarker;
import runtime.NullChecks;

import ranges.RangeHelpers;

public final class PermissionsContract extends ActivityContract {

    public static final Companion companion = new Companion(null);

    @Override
    public Intent createIntent(Context context, Object input) {
            // Any input that is not a String array throws ClassCastException here.
            String[] permissions = (String[]) input;

        return buildRequestIntent(context, permissions);
    }

    @Override
    public SynchronousResult getSynchronousResult(Context context, Object input) {
        String[] permissions = (String[]) input;

        return checkPermissions(context, permissions);
    }

    public Intent buildRequestIntent(Context context, String[] input) {
        NullChecks.checkParameter(context, "context");
        NullChecks.checkParameter(input, "input");

        return companion.createRequestIntent(input);
    }

    public SynchronousResult checkPermissions(Context context, String[] input) {
        NullChecks.checkParameter(context, "context");
        NullChecks.checkParameter(input, "input");

        // An empty request is answered at once with an empty map, so nothing is launched.
        if (input.length == 0) {
            return new SynchronousResult(MapHelpers.emptyMap());
        } else {
            // Any permission not yet granted means the request has to be shown
            for (String permission : input) {
                // A single nonzero result returns null before any map is built, so the map below
                // only ever holds true values.
                if (androidx.core.content.a_2.a(context, permission) != 0) {
                    return null;
                }
            }
            int permissionCount = input.length;
            // Capacity is MapHelpers.capacityFor of the count, raised to at least 16;
            // LinkedHashMap keeps the input order, and a repeated name keeps one entry.
            LinkedHashMap grantedMap = new LinkedHashMap(RangeHelpers.atLeast(MapHelpers.capacityFor(permissionCount), 16));

            for (String permission : input) {
                ValuePair pair = Tuples.pairOf(permission, true);
                grantedMap.put(pair.getFirst(), pair.getSecond());
            }

            return new SynchronousResult(grantedMap);
        }
    }

    @Override
    public Map parseResult(int resultCode, Intent intent) {
        // Any code other than -1 (Activity.RESULT_OK), such as a cancel, gives an empty map, as
        // does a missing Intent.
        if (resultCode != -1) {
            return MapHelpers.emptyMap();
        } else if (intent == null) {
            return MapHelpers.emptyMap();
        } else {
            String[] permissions = intent.getStringArrayExtra("androidx.activity.result.contract.extra.PERMISSIONS");
            int[] grantResults = intent.getIntArrayExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS");
            // Both arrays must be present; if either extra is missing the result is empty rather
            // than partial.
            if (grantResults != null && permissions != null) {
                Collection granted = new ArrayList(grantResults.length);

                for (int result : grantResults) {
                    // Only a grant value of 0 counts as granted; any other value becomes false.
                    granted.add(result == 0);
                }

                // Names and flags are paired by position, e.g. names {A, B} with results {0, -1}
                // give {A=true, B=false}.
                return MapHelpers.toMap(ListHelpers.zip(ArrayHelpers.toList(permissions), granted));
            } else {
                return MapHelpers.emptyMap();
            }
        }
    }

    public static final class Companion {

        public Companion(ConstructorMarker marker) {
            this();
        }

        private Companion() {}

        /**
         * Stores the names under the permissions extra key, the same key parseResult reads.
         */
        public final Intent createRequestIntent(String[] input) {
            NullChecks.checkParameter(input, "input");

            Intent intent = (new Intent("androidx.activity.result.contract.action.REQUEST_PERMISSIONS")).putExtra("androidx.activity.result.contract.extra.PERMISSIONS", input);
            NullChecks.checkExpression(intent, "Intent(ACTION_REQUEST_PE…EXTRA_PERMISSIONS, input)");

            return intent;
        }
    }
}
