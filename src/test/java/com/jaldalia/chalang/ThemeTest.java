/*
 * Checks the theme path end to end: the chat drawer opens the theme editor, a colour picked there
 * is written to the theme file and reaches the chat when it resumes; theme text is parsed into
 * theme_ preferences, loaded into ThemeManager.themeMap and rebuilt as text that reads back the
 * same. ThemeManager and the preferences are static, so whatever state one test leaves is cleared
 * after it.
 */
package com.jaldalia.chalang;

import static com.jaldalia.chalang.TestApp.confirm;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.preference.PreferenceFragmentCompat;

import com.google.android.material.navigation.NavigationView;
import com.jaldalia.chalang.acti_alpha.acti_alpha;
import com.jaldalia.wiz.acti.acti_thimi_edi;
import com.rarepebble.colorpicker.ColorPreference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

import app.translate.FileUtils;
import app.translate.PrefsHelper;
import app.translate.ThemeManager;

@RunWith(RobolectricTestRunner.class)
public class ThemeTest {

    @After
    public void resetStatics() throws Exception {
        TestApp.resetStatics();
    }

    @Test
    public void editorRecoloursSide1Header() throws Exception {
        ActivityController<acti_alpha> chat = Robolectric.buildActivity(acti_alpha.class).setup();
        NavigationView nav = chat.get().findViewById(R.id.drawer_menu);
        // The theme entry starts the editor through an intent; that intent is captured here and
        // replayed below so the editor gets the same extras.
        nav.getMenu().performIdentifierAction(R.id.nav_theme, 0);
        Intent intent = shadowOf(chat.get()).getNextStartedActivity();
        // Stopped, not destroyed, so restart() later resumes this same chat, which must then show
        // the saved colour.
        chat.pause().stop();

        ActivityController<acti_thimi_edi> editor = Robolectric.buildActivity(acti_thimi_edi.class, intent).setup();
        PreferenceFragmentCompat prefs = (PreferenceFragmentCompat) editor.get().getSupportFragmentManager()
                .findFragmentById(R.id.settings_container);
        ColorPreference bubble1 = prefs.findPreference("theme_bubble1_grad_co1");
        assertEquals("#FFBBDEFB", bubble1.getSummary().toString());
        assertTrue(prefs.getListView().getAdapter().getItemCount() > 10);

        prefs.onDisplayPreferenceDialog(bubble1);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Children 1 to 3 of the picker box act as the red, green and blue bars: 0x20, 0x40 and
        // 0x60 give #FF204060, the colour checked below.
        ViewGroup box = (ViewGroup) shadowOf(dialog).getView();
        ((SeekBar) box.getChildAt(1)).setProgress(0x20);
        ((SeekBar) box.getChildAt(2)).setProgress(0x40);
        ((SeekBar) box.getChildAt(3)).setProgress(0x60);
        confirm();
        editor.pause().stop().destroy();

        String saved = new String(Files.readAllBytes(
                FileUtils.resolvePath("app_cache:", "theme_files", "file_1.txt").toPath()));
        // A gradient line is name|Grd| followed by ten comma-separated values; the fifth,
        // #FF204060, is the first colour, so the picked colour replaced the #FFBBDEFB shown
        // before.
        assertTrue(saved, saved.contains("bubble1_grad|Grd|3,-1,0,#00000000,#FF204060,#FF90CAF9,"));

        // Restarting the stopped chat and idling the main looper lets the work posted on resume
        // run before the header's background is read.
        chat.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        GradientDrawable header = (GradientDrawable) chat.get().findViewById(R.id.frag_from_title_panel).getBackground();
        assertEquals(0xFF204060, header.getColors()[0]);
    }

    /** Parsing fills the theme_ prefs (gradients as ten keys) and skips malformed lines and one-line files. */
    @Test
    public void parseThemeFileFillsPrefsAndSkipsBadLines() {
        Robolectric.buildActivity(acti_alpha.class).setup();
        // Lines are name|Type|value; the two bad lines have one field too few and one too many.
        ThemeManager.parseThemeFile("x_grad|Grd|2,4,1,#FF010203,#FF112233,#80445566,0,0,0,0\n"
                + "x_color|Int|#FF00FF00\nx_size|Int|12\nx_on|Boolean|True\nx_name|String|dots\n"
                + "bad|Int\nbad2|Int|1|2\n");
        // A gradient is split into keys: its first value is kept as a string under _or, the second
        // as an int under _cr, and the fifth and sixth under _co1 and _co2.
        assertEquals("2", PrefsHelper.getString("theme_x_grad_or", ""));
        assertEquals(4, PrefsHelper.getInt("theme_x_grad_cr", 0));
        assertEquals(0xFF112233, PrefsHelper.getInt("theme_x_grad_co1", 0));
        assertEquals(0x80445566, PrefsHelper.getInt("theme_x_grad_co2", 0));
        assertEquals(0xFF00FF00, PrefsHelper.getInt("theme_x_color", 0));
        assertEquals(12, PrefsHelper.getInt("theme_x_size", 0));
        assertTrue(PrefsHelper.getBoolean("theme_x_on", false));
        assertEquals("dots", PrefsHelper.getString("theme_x_name", ""));
        assertFalse(PrefsHelper.contains("theme_bad") || PrefsHelper.contains("theme_bad2"));

        // A text of a single line is skipped entirely, even though that line alone is valid.
        ThemeManager.parseThemeFile("y_size|Int|5");
        assertFalse(PrefsHelper.contains("theme_y_size"));

        // Loading joins the parsed keys back into all ten ints, in the order of the text line.
        ThemeManager.loadThemeFromPrefs();
        assertArrayEquals(new int[]{2, 4, 1, 0xFF010203, 0xFF112233, 0x80445566, 0, 0, 0, 0},
                ThemeManager.themeMap.getIntArray("x_grad"));
    }

    /** The saved text reads back into the same theme, and is what saveThemeFile writes. */
    @Test
    public void savedThemeTextReadsBackToSameTheme() throws Exception {
        Robolectric.buildActivity(acti_alpha.class).setup();
        ThemeManager.loadThemeFromPrefs();
        int[] bubble1 = ThemeManager.themeMap.getIntArray("bubble1_grad");
        String text = ThemeManager.buildThemeText();
        assertTrue(text, text.contains("\nbg_tile_size|Int|24\n"));
        assertTrue(text, text.contains("\nicon_color|Int|#FF455A64\n"));
        // The text carries each gradient as one whole line, so neither a pref__theme key nor a
        // split-out _co2 key may appear.
        assertFalse(text, text.contains("pref__theme") || text.contains("_co2|"));

        // With every theme_ pref cleared first, the values after parsing can only come from the
        // text.
        ThemeManager.clearPrefsWithPrefix("theme_");
        ThemeManager.parseThemeFile(text);
        ThemeManager.loadThemeFromPrefs();
        assertArrayEquals(bubble1, ThemeManager.themeMap.getIntArray("bubble1_grad"));
        assertEquals(0xFF1E88E5, ThemeManager.secondaryColor);

        // saveThemeFile must write exactly this text to file_<themeId>.txt and store second_color
        // under the theme's own prefix.
        ThemeManager.saveThemeFile();
        File file = FileUtils.resolvePath("app_cache:", "theme_files", "file_" + ThemeManager.themeId + ".txt");
        assertEquals(text, new String(Files.readAllBytes(file.toPath())));
        assertEquals(0xFF1E88E5, PrefsHelper.getInt(ThemeManager.getThemePrefix() + "second_color", 0));
    }
}
