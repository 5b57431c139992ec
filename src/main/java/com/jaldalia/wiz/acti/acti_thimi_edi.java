/*
 * Hosts a preference screen for editing theme settings and keeps its scroll spot across visits.
 * onCreate puts the nested fragment into the settings container and turns on the up arrow, which
 * onOptionsItemSelected turns into finish(). When the screen pauses, the fragment saves the
 * adapter position and pixel top of the first visible row through PrefsHelper. onResume jumps back
 * to that row and then shifts the list by the saved offset. The activity's own onPause writes the
 * theme file and raises ThemeManager.recolorPending.
 */
package com.jaldalia.wiz.acti;

import res.PrefResources;

import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.rarepebble.colorpicker.ColorPreference;

import app.translate.PrefsHelper;
import app.translate.ThemeManager;
import res.Layouts;
import res.ViewIds;

public class acti_thimi_edi extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Layouts.activityThemeEdit);

        // Uses replace() rather than add(), so a recreated activity swaps out any fragment the
        // manager restored instead of stacking a second one.
        getSupportFragmentManager().beginTransaction()
                .replace(ViewIds.settingsContainer, new ScrollPositionFragment())
                .commit();

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(
            MenuItem item
    ) {
        // Only the action bar's up arrow is handled here; every other item goes to the superclass.
        if (
                item
                        .getItemId() ==
                        android.R.id.home
        ) {
            finish();

            return true;
        }

        return super
                .onOptionsItemSelected(
                        item
                );
    }

    @Override
    protected void onPause() {
        super.onPause();

        ThemeManager.saveThemeFile();

        // The flag is raised on each pause, whether or not anything was edited.
        ThemeManager.recolorPending = true;
    }

    public static class ScrollPositionFragment extends PreferenceFragmentCompat {

        @Override
        public void onCreatePreferences(
                Bundle savedInstanceState,
                String rootKey
        ) {
            setPreferencesFromResource(
                    PrefResources.themeEditPrefs,
                    rootKey
            );

        }

        @Override
        public void onResume() {
            super.onResume();

            // Both keys default to 0, so the first visit opens at the top with no shift.
            int position =
                    PrefsHelper.getInt(
                            "thimi_edi_pos",
                            0
                    );

            int offset =
                    PrefsHelper.getInt(
                            "thimi_edi_offset",
                            0
                    );

            RecyclerView recyclerView =
                    getListView();

            // Puts the saved row at the top, aligned at 0; the delayed scrollBy then restores the
            // partial offset. Example: a top row at position 7 with top -40 px is saved as 7 and
            // -40, and -offset scrolls the content 40 px further.
            recyclerView.scrollToPosition(position);

            // The half-second delay gives the list time to lay out the jump before the pixel shift
            // is applied.
            new Handler().postDelayed(
                    () -> scrollListBy(
                            recyclerView,
                            offset
                    ),
                    500
            );
        }

        private static void scrollListBy(
                RecyclerView recyclerView,
                int offset
        ) {
            recyclerView.scrollBy(
                    0,
                    -offset
            );
        }

        @Override
        public void onPause() {
            super.onPause();

            RecyclerView recyclerView =
                    getListView();

            // The first child is the topmost laid-out row; getTop() is negative when that row is
            // partly scrolled off.
            View topView =
                    recyclerView.getChildAt(0);

            int topPosition =
                    recyclerView.getChildAdapterPosition(
                            topView
                    );

            int topOffset =
                    topView.getTop();

            PrefsHelper.putInt(
                    "thimi_edi_pos",
                    topPosition
            );

            PrefsHelper.putInt(
                    "thimi_edi_offset",
                    topOffset
            );

            // Commits both writes so that the next onResume reads them.
            PrefsHelper.commitChanges();
        }

        @Override
        public void onDisplayPreferenceDialog(
                Preference preference
        ) {
            // Color preferences open their own picker dialog, given this fragment and 0; every
            // other type uses the default dialog.
            if (
                    preference instanceof ColorPreference
            ) {
                ((ColorPreference) preference
                        )
                        .showDialog(
                                this,
                                0
                        );
            }

            else {
                super.onDisplayPreferenceDialog(
                        preference
                );
            }
        }
    }
}
