/*
 * Drives the language picker that the chat opens for a side, through the options menu or a long
 * press on a side's input, and checks what it lists and what a pick changes. The helpers read the
 * picker's rows from its adapter maps and type into the search view of the activity's options
 * menu, which filters the list straight away. The list puts a recent section first, closed by a
 * separator row, before the full list. Picks and recents are expected to outlive the activity,
 * while statics are reset after each test.
 */
package com.jaldalia.chalang;

import static com.jaldalia.chalang.TestApp.top;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;

import com.jaldalia.chalang.acti_alpha.acti_alpha;
import com.jaldalia.chalang.frag.fg_chat.fg_chat;
import com.jaldalia.lang.frag.fg_lang_sel.fg_lang_sel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.speech.JsonArray;
import app.speech.JsonObject;
import app.translate.MapListUtil;

@RunWith(RobolectricTestRunner.class)
public class LangPickerTest {

    @After
    public void resetStatics() throws Exception {
        TestApp.resetStatics();
    }

    /** Opens the picker for side 2 through the chat's options menu. */
    static fg_lang_sel openPicker(acti_alpha a) {
        shadowOf(a).clickMenuItem(R.id.menu_set_lang_to);
        // top idles the looper first, so the picker fragment is on top by the time it is cast.
        return (fg_lang_sel) top(a);
    }

    static void search(acti_alpha a, String query) {
        Menu menu = shadowOf(a).getOptionsMenu();
        ((SearchView) menu.findItem(R.id.menu_search).getActionView()).setQuery(query, false);
    }

    /** Names (type 1/2) and separators ("-") the picker shows. */
    static List<String> rows(fg_lang_sel p) {
        List<String> out = new ArrayList<>();
        ListView list = p.listView;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Separator rows have no "name" entry, so a null name is recorded as "-".
            Object name = ((java.util.Map) list.getAdapter().getItem(i)).get("name");
            out.add(name == null ? "-" : (String) name);
        }
        return out;
    }

    @Test
    public void pickGermanForSide2FromStart() {
        ActivityController<acti_alpha> c = Robolectric.buildActivity(acti_alpha.class).setup();
        acti_alpha a = c.get();
        fg_lang_sel picker = openPicker(a);
        search(a, "ger");
        List<String> shown = rows(picker);
        assertEquals(List.of("German"), shown);
        ListView list = picker.listView;
        // The click is given a real row view from the adapter, as a list item click normally has
        // one.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

        assertEquals(fg_chat.class, top(a).getClass());
        assertEquals("de", fg_chat.langCodes[2]);
        assertEquals("German", shadowOf(a).getOptionsMenu().findItem(R.id.menu_set_lang_to).getTitle().toString());
        ImageButton flag = a.findViewById(R.id.frag_top_to_title_btn_flag);
        assertEquals(R.mipmap.flag_de, shadowOf(flag.getDrawable()).getCreatedFromResId());

        // Destroying the activity and then setting the static code to "fr" shows that the new
        // activity reads "de" back from storage and not from the static.
        c.pause().stop().destroy();
        fg_chat.langCodes[2] = "fr";
        a = Robolectric.buildActivity(acti_alpha.class).setup().get();
        assertEquals("de", fg_chat.langCodes[2]);
        assertEquals("German", shadowOf(a).getOptionsMenu().findItem(R.id.menu_set_lang_to).getTitle().toString());
        shown = rows(openPicker(a));
        // After a pick, the top of the list shows "Auto detect", then German as the only recent,
        // then the separator.
        assertEquals(List.of("Auto detect", "German", "-"), shown.subList(0, 3));
    }

    @Test
    public void filterMatchesAnyWordInNameOrCountryIgnoringCaseAndAccents() {
        acti_alpha a = Robolectric.buildActivity(acti_alpha.class).setup().get();
        // A long press on side 2's input opens the same picker as the menu item does.
        a.findViewById(R.id.frag_top_to_input).performLongClick(); // side 2's row
        fg_lang_sel picker = (fg_lang_sel) top(a);
        // "GERMANY" matches German only through its country, and only when case is ignored.
        search(a, "GERMANY");
        assertEquals(List.of("German"), rows(picker));
        // Several spaces still split the query into two words. Each row that matches any word
        // stays, and "itál" matches despite the accent.
        search(a, "itál   spa");
        assertEquals(List.of("Italian", "Spanish"), rows(picker));
        search(a, "");
        // With an empty query no recent section shows in this fresh app, just the whole list.
        assertEquals(List.of("Auto detect", "English", "French", "German", "Italian", "Spanish"), rows(picker));
    }

    /** Names get their first letter capitalised, and an empty name beside them stays empty. */
    @Test
    public void namesAreCapitalisedPastAnEmptyOne() {
        JsonObject empty = new JsonObject(), german = new JsonObject();
        empty.put("name", "");
        german.put("name", "german");
        JsonArray names = new JsonArray();
        names.add(empty);
        names.add(german);
        // The empty name comes first, so the conversion must get past it without failing before it
        // reaches the German one.
        MapListUtil.convertCase(names, "name", "first1", Locale.ROOT);
        assertEquals("German", german.get("name"));
        assertEquals("", empty.get("name"));
    }

    @Test
    public void recentListIsNewestFirstWithoutRepeatsAutoOrUnknownCodes() {
        acti_alpha a = Robolectric.buildActivity(acti_alpha.class).setup().get();
        fg_lang_sel picker = openPicker(a);
        // "xx" is unknown and "auto" is excluded, and the second "fr" moves French to the front
        // instead of adding a repeat, so the recents end up French then German.
        for (String code : new String[]{"fr", "xx", "de", "fr", "auto"}) picker.addRecent(code);
        picker.rebuildList();
        assertEquals(List.of("Auto detect", "French", "German", "-"), rows(picker).subList(0, 4));
        for (String code : new String[]{"en", "es", "it", "de"}) picker.addRecent(code);
        // Reloading reads the stored list back as de, it, es, en and fr, newest first.
        picker.loadRecent();
        assertEquals(List.of("de", "it", "es", "en", "fr"), fg_lang_sel.recentLangs);
        search(a, "fren");
        // A search filters the recent section as well as the full list, so French shows on both
        // sides of the separator.
        assertEquals(List.of("French", "-", "French"), rows(picker));
    }
}
