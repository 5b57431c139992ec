/*
 * Feeds a ListView with one row per promo in a JSON array, each showing an asset icon, a title,
 * details and a store badge. The constructor casts the given context to Activity, so it must be
 * one, and takes its LayoutInflater. getView reuses a recycled row when one is passed in,
 * otherwise inflates the promo item layout, then fills all four views from the promo at that
 * position. Rows are never returned by getItem, which gives null, and every item id is 0.
 */
package promo.ui;

import res.Drawables;
import res.Layouts;
import res.ViewIds;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.speech.JsonArray;
import app.speech.JsonObject;

import app.core.AppState;

import app.translate.AssetUtil;
import app.translate.RateHelper;
import app.translate.ViewHelper;

public class PromoAdapter extends BaseAdapter {
    public final Activity activity;
    public final Context context;
    public final PromoFragmentController controller;
    public final JsonArray promos;
    private final LayoutInflater inflater;

    public PromoAdapter(Context context, JsonArray promos, PromoFragmentController controller) {
        this.context = context;
        this.activity = (Activity) context;
        this.promos = promos;
        this.controller = controller;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // The count follows the live size of the shared array, so rows change when its owner
        // refills it.
        return promos.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // attachToRoot is false because the ListView adds the returned row itself.
            convertView = inflater.inflate(Layouts.promoItem, parent, false);
        }

        ImageView icon = convertView.findViewById(ViewIds.icon);
        ImageView store = convertView.findViewById(ViewIds.store);
        TextView title = convertView.findViewById(ViewIds.title);
        TextView details = convertView.findViewById(ViewIds.details);

        // Position ranges from 0 to getCount() minus 1, so it always indexes the same array that
        // set the count.
        JsonObject promo = promos.getObject(position);
        String titleStr = promo.getStringValue("title");
        String detailsStr = promo.getStringValue("details");

        // The icon value is taken as a path under promo/, e.g. an icon of "a.png" loads
        // "promo/a.png".
        icon.setImageDrawable(AssetUtil.loadDrawable("promo/" + promo.get("icon")));
        title.setText(titleStr);
        details.setText(detailsStr);

        // Runs on each getView call, so it repeats for every row drawn and every redraw.
        RateHelper.markDontShowAgain();

        // The Google Play badge is wider than the generic store icon
        if (AppState.AppSettings.storeName.equals("gplay")) {
            store.setImageResource(Drawables.gplay);
            ViewHelper.setSize(store, 160, 50);
        } else {
            store.setImageResource(Drawables.other);
            ViewHelper.setSize(store, 50, 50);
        }

        return convertView;
    }
}
