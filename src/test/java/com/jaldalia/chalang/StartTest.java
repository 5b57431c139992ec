/*
 * Checks the first start under a German device locale. The chat is the screen on top, side 1 takes
 * "de" from the locale and shows a flag and the language name in the options menu, and the test
 * screen counts as portrait and not landscape.
 */
package com.jaldalia.chalang;

import static com.jaldalia.chalang.TestApp.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.jaldalia.chalang.acti_alpha.acti_alpha;
import com.jaldalia.chalang.frag.fg_chat.fg_chat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.translate.ScreenHelper;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    @Config(qualifiers = "de")
    public void startShowsChatWithSidesFromDeviceLocale() {
        acti_alpha activity = Robolectric.buildActivity(acti_alpha.class).setup().get();
        assertEquals(fg_chat.class, top(activity).getClass());
        assertEquals("de", fg_chat.langCodes[1]);
        assertNotNull(((android.widget.ImageButton) activity.findViewById(R.id.frag_top_from_title_btn_flag)).getDrawable());
        android.view.Menu menu = org.robolectric.Shadows.shadowOf(activity).getOptionsMenu();
        assertEquals("German", menu.findItem(R.id.menu_set_lang_from).getTitle().toString());
        assertTrue(ScreenHelper.isPortrait(activity));             // the test screen is portrait
        assertFalse(ScreenHelper.isLandscape(activity));
    }
}
