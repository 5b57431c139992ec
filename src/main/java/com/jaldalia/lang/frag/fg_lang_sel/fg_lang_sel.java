/*
 * Fragment that lists the languages from LocaleUtil.langTable, with a search box and up to five
 * recent picks pinned at the top. rebuildList copies the table into the static allLangs and
 * filteredLangs, holds back the first entry, sorts the rest by name, then inserts recent rows
 * (type 2) and a separator row (type 0), and finally puts the first entry back at index 0. A
 * search splits the query into words, refills filteredLangs from allLangs and refreshes the
 * adapter. A click records the code as recent, stores it in event data under "fg_lang_sel" and
 * pops the navigation back stack.
 */
package com.jaldalia.lang.frag.fg_lang_sel;

import androidx.navigation.Navigation;

import res.FragmentIds;
import app.res.ids.LayoutResIds;
import res.ViewIds;

import adapters.LanguageAdapter;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import androidx.appcompat.widget.SearchView;

import androidx.fragment.app.Fragment;

import app.core.AppState;
import core.EventKeys;

import app.speech.JsonArray;
import app.speech.JsonObject;

import app.translate.EventDispatcher;
import app.translate.LocaleUtil;
import app.translate.MapListUtil;
import app.translate.PrefsHelper;
import app.translate.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

public class fg_lang_sel extends Fragment {

    public static JsonArray langList = new JsonArray();

    /**
     * allLangs holds the full built list and filteredLangs holds what the adapter shows. Both are
     * static, so they are shared by all instances and keep their rows until rebuildList or
     * filterByQuery clears them.
     */
    public static JsonArray allLangs = new JsonArray();
    public static JsonArray filteredLangs = new JsonArray();

    /**
     * Language codes, most recent first; only the first maxRecent of them are written to prefs.
     */
    public static final ArrayList recentLangs = new ArrayList<>();


    public ListView listView;
    public LanguageAdapter adapter;
    public String[] queryWords;

    public final int maxRecent = 5;
    /**
     * Prefs keys are this prefix plus a slot index from 0 to maxRecent - 1.
     */
    public final String recentPrefKey = "acti_sel_lang__last_sel__";
    private String param1;
    private String param2;
    private View rootView;

    public fg_lang_sel() {
    }

    private void selectLanguage(int position) {
        // The position is read against allLangs, not filteredLangs, and the code is then removed
        // from the recents.
        String netXx = getEntryField("net_xx", position);

        removeRecent(netXx);
        saveRecent();
        rebuildList();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            param1 = getArguments().getString("param1");
            param2 = getArguments().getString("param2");
        }

        setHasOptionsMenu(true);

        AppState.screenInfo.fragmentClass = this.getClass();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(LayoutResIds.layoutItemId, menu);
        final MenuItem menuItem = menu.findItem(ViewIds.searchItemId);

        SearchView searchView = (SearchView) menuItem.getActionView();

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextChange(String newText) {
                // An empty query becomes "", which splits into one empty word; contains("") is
                // true for any string, so every named row passes and the full list returns.
                if (TextUtils.isEmpty(newText)) {
                    onSearchChanged("");
                } else {
                    onSearchChanged(newText);
                }
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves the submit to the SearchView's default handling.
                return false;
            }
        });

    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        rootView = inflater.inflate(FragmentIds.langListLayoutId, container, false);
        listView = rootView.findViewById(ViewIds.listViewId);

        // Needs listView to be assigned first, because rebuildList sets the adapter on it.
        rebuildList();


        AppState.screenInfo.fragmentClass = this.getClass();


        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return super.onOptionsItemSelected(item);
    }

    Activity getHostActivity() {
        return this.getActivity();
    }

    class LanguageClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView adapterView, View view, int position, long id) {


            // The position indexes filteredLangs, the adapter's list, which includes the header,
            // recent and separator rows.
            JsonObject entry = filteredLangs.getObject(position);

            String netXx = (String) entry.get("net_xx");
            // Rows whose net_xx is null are ignored, so nothing is recorded and no navigation
            // happens.
            if (netXx == null) return;
            addRecent(netXx);

            // The chosen code is stored with EventKeys.executed set to true before this screen is
            // popped.
            JsonObject data = EventDispatcher.fetchEventData("fg_lang_sel", true);
            data.putPairs(
                    "net_xx", netXx,
                    EventKeys.executed, true);

            Navigation
                    .findNavController(getHostActivity(), ViewIds.contentContainerId)
                    .popBackStack();
        }

    }

    public void addHeaders() {
        // found is both the count of recents placed and the next insert index, so the recents keep
        // their order: recents [de, fr], both found, give de at 0, fr at 1 and the separator at 2.
        int found = 0;
        for (int i = 0; i <= recentLangs.size() - 1; i++) {
            Object netXx = recentLangs.get(i);
            int index = MapListUtil.indexOfRecord(allLangs, "net_xx", netXx);
            // Recent codes that are not in the table are skipped and do not take a slot.
            if (index == -1) continue;
            JsonObject entryIn = allLangs.getObject(index);
            // The entry is cloned so that setting type 2 leaves the original type 1 row unchanged;
            // the same clone is inserted into both lists.
            JsonObject entryOut = entryIn.clone();
            entryOut.put("type", 2);
            allLangs.add(found, entryOut);
            filteredLangs.add(found, entryOut);
            found++;
        }
        // The separator is added only when at least one recent row was inserted.
        if (found != 0) {
            JsonObject sep = new JsonObject();
            sep.put("type", 0);

            allLangs.add(found, sep);
            filteredLangs.add(found, sep);
        }
    }

    public void rebuildList() {
        // copyEntries clears both lists first, so each rebuild starts from the table alone.
        copyEntries(LocaleUtil.langTable);

        // keep the first entry out of sorting
        JsonObject header = allLangs.getObject(0);
        allLangs.remove(0);
        JsonObject filteredHeader = filteredLangs.getObject(0);
        filteredLangs.remove(0);

        MapListUtil.convertCase(allLangs, "name", "first1", Locale.getDefault());
        MapListUtil.sortByKey(allLangs, "name", Locale.getDefault());

        MapListUtil.convertCase(filteredLangs, "name", "first1", Locale.getDefault());
        MapListUtil.sortByKey(filteredLangs, "name", Locale.getDefault());

        loadRecent();
        addHeaders();

        // put the first entry back
        allLangs.add(0, header);
        filteredLangs.add(0, filteredHeader);

        // A new adapter is built on each rebuild, bound to the current filteredLangs object.
        adapter = new LanguageAdapter(this, filteredLangs);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new LanguageClickListener());
    }

    public void onSearchChanged(String query) {
        splitQuery(query);
        filterByQuery();
        refreshAdapter();
    }

    public void copyEntries(JsonArray langTable) {
        allLangs.clear();
        filteredLangs.clear();
        // Every item starts as type 1, and the same object is added to both lists.
        for (int i = 0; i <= langTable.size() - 1; i++) {
            JsonObject langEntry = langTable.getObject(i);
            String flag = langEntry.getStringValue("flag");
            String netXx = langEntry.getStringValue("net_xx");
            String name = langEntry.getStringValue("name");
            String land = langEntry.getStringValue("land");

            JsonObject item = new JsonObject();
            item.put("net_xx", netXx);
            item.put("flag", flag);
            item.put("name", name);
            item.put("land", land);

            item.put("type", 1);
            allLangs.add(item);
            filteredLangs.add(item);
        }
    }

    public void refreshAdapter() {
        adapter.notifyDataSetChanged();
    }

    public void filterByQuery() {
        filteredLangs.clear();
        Locale locale = Locale.getDefault();

        // filters refers to the same array as queryWords, so the words are lowercased and stripped
        // of accents in place.
        final String[] filters = queryWords;
        for (int i = 0; i <= filters.length - 1; i++) {
            filters[i] = StringUtil.removeAccents(filters[i].toLowerCase(locale));
        }

        for (int i = 0; i <= allLangs.size() - 1; i++) {
            // Each kept row is a new object filled with putAll, so filteredLangs no longer shares
            // row objects with allLangs.
            JsonObject item = new JsonObject();
            item.putAll(allLangs.getObject(i));

            String name = item.getStringValue("name");
            String land = item.getStringValue("land");
            // Rows whose name is null always pass the filter.
            if (name == null) { // no name
                filteredLangs.add(item);// add it
                continue; // NEXT
            }

            boolean allowed = false;

            name = name.toLowerCase(locale);
            land = land.toLowerCase(locale);

            // A row passes if any single word appears in its name or its land; "ger" matches a
            // name such as "German".
            for (int j = 0; j <= filters.length - 1; j++) {
                if (name.contains(filters[j])) allowed = true;
                if (land.contains(filters[j])) allowed = true;
            }
            if (allowed) {
                filteredLangs.add(item);
            }
        }
    }

    public void removeRecent(String netXx) {
        // Removes every matching code, so the list holds no duplicates of it afterwards.
        Iterator it = recentLangs.listIterator();
        while (it.hasNext()) {
            if (((String) it.next()).equals(netXx)) {
                it.remove();
            }
        }
    }

    public String getEntryField(String key, int position) {
        JsonObject entry = allLangs.getObject(position);
        return (String) entry.get(key);
    }

    public void loadRecent() {
        recentLangs.clear();
        String value;
        // Empty slots are skipped, so gaps in the saved slots close up in memory.
        for (int i = 0; i <= maxRecent - 1; i++) {
            value = PrefsHelper.getString(recentPrefKey + i, "");
            if (value.isEmpty() == false) {
                recentLangs.add(value);
            }
        }
    }

    public void saveRecent() {
        String value;
        for (int i = 0; i <= maxRecent - 1; i++) {
            // Slots past the list's end are written as "", which clears older entries; with six
            // codes in memory only the first five are kept.
            if (i <= recentLangs.size() - 1) {
                value = (String) recentLangs.get(i);
            } else {
                value = "";
            }
            PrefsHelper.putString(recentPrefKey + i, value);
        }
        PrefsHelper.commit();
    }

    public void addRecent(String netXx) {
        // "auto" is never stored as a recent language.
        if (netXx.equals("auto")) return;
        removeRecent(netXx);
        recentLangs.add(0, netXx);
        saveRecent();
    }

    public void splitQuery(String query) {
        // Each pass halves runs of spaces: 8 spaces become 4, then 2, then 1. Longer runs, or a
        // leading space, still produce empty words, and an empty word matches every row.
        query = query.replace("  ", " "); // two spaces to one
        query = query.replace("  ", " ");
        query = query.replace("  ", " ");

        queryWords = query.split(" ");
    }

    public void onLanguageChosen(String netXx, int position, String name) {

        // Only the position is used; netXx and name are ignored.
        selectLanguage(position);
    }


}
