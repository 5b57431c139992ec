/*
 * Loads the promo list and shows it in a fragment's ListView. attach stores the fragment and list,
 * then starts a background thread that loads promos, filters them into the items array, builds a
 * PromoAdapter over that array and posts bindList to the UI thread, where it binds only if the
 * fragment is still added. The items array is cleared and refilled by filterPromos on the
 * background thread, while the adapter and click handlers read it by position on the UI thread. A
 * click opens the store page for the tapped promo's package, and a long click is consumed with no
 * further action.
 */
package promo.ui;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import app.speech.JsonArray;
import app.speech.JsonObject;

import app.core.AppState;

import com.jaldalia.wiz.frag.fg_promo.fg_promo;

import app.translate.AppHelper;
import app.translate.RateHelper;

public class PromoFragmentController {
    public PromoAdapter adapter;
    public fg_promo fragment;
    public final JsonArray items = new JsonArray();
    public JsonObject promoData;
    public ListView listView;
    private View rootView;

    /**
     * Binding is skipped when there is no fragment or isAdded returns false.
     */
    private void showListIfAttached() {
        Fragment frag = this.fragment;
        if (frag == null) {
            return;
        }
        if (!frag.isAdded()) {
            return;
        }

        bindList();
    }

    /**
     * The controller passed in becomes the adapter's controller; attach passes this object.
     */
    private void loadAndShow(PromoFragmentController controller) {
        JsonArray promos = PromoLoader.loadPromos();
        filterPromos(promos);
        // A screen left before the load ends has no activity, and nothing is shown.
        Activity activity = getActivity();
        if (activity == null) return;
        adapter = new PromoAdapter(activity, items, controller);

        // The binding is posted because views may only be changed on the UI thread.
        activity.runOnUiThread(() -> showListIfAttached());
    }

    Activity getActivity() {
        // Needs attach to have run first, since fragment is null until then.
        return fragment.getActivity();
    }

    public void attach(Fragment frag, ListView list) {
        fragment = (fg_promo) frag;
        rootView = fragment.getView();
        listView = list;

        promoData = new JsonObject();

        // The promo list is read from assets off the UI thread
        new Thread(() -> loadAndShow(this)).start();
    }

    public void filterPromos(JsonArray promos) {
        // Clearing first means a repeated load replaces the list instead of adding to it.
        items.clear();
        String ownPkg = AppHelper.getPackageName();

        // The bound covers every index, and an empty array gives no iterations.
        for (int i = 0; i <= promos.size() - 1; i++) {
            JsonObject promo = promos.getObject(i);

            String icon = (String) promo.get("icon");
            String title = (String) promo.get("title");
            String details = (String) promo.get("details");
            // Each field is cast to String, and pkg must be non-null because equals is called on
            // it.
            String pkg = (String) promo.get("pkg");

            // This app and the excluded package are skipped unless all promos are shown
            if (AppState.AdFlags.showAll ||
                    (!pkg.equals(ownPkg) && !pkg.equals("com.jaldalia.cashcon"))) {
                // Only the four used keys are copied into a fresh object, so other columns, such
                // as the sort column PromoLoader orders by, are dropped.
                JsonObject clean = new JsonObject();
                clean.put("icon", icon);
                clean.put("title", title);
                clean.put("details", details);
                clean.put("pkg", pkg);

                items.add(clean);
            }
        }
    }

    public void bindList() {
        listView.setAdapter(adapter);
        // New handler objects are made on each bind, and they read items by the tapped position.
        listView.setOnItemClickListener(new ItemClickHandler());
        listView.setOnItemLongClickListener(new ItemLongClickHandler());
    }

    class ItemClickHandler implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {
            // The position indexes items, the same array the adapter was built on, so the tapped
            // row and package match.
            String pkg = items.getObject(position).getStringValue("pkg");
            RateHelper.openStoreDefault(getActivity(), AppState.AppSettings.storeName, pkg);
        }
    }

    class ItemLongClickHandler implements AdapterView.OnItemLongClickListener {
        @Override
        public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
            items.getObject(position);
            // Returning true consumes the long press, so no regular click follows it.
            return true;
        }
    }
}
