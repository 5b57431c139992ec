// Plain stand-in (the colour-picker library is not served here): a small preference whose dialog
// lets the user choose a colour with red, green and blue bars; the colour is stored as an int
// under the preference's key.
package com.rarepebble.colorpicker;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.preference.DialogPreference;
import androidx.preference.PreferenceFragmentCompat;

/** Colour preference; the summary shows the stored colour as #AARRGGBB. */
public class ColorPreference extends DialogPreference {

    public ColorPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public CharSequence getSummary() {
        return String.format("#%08X", getPersistedInt(Color.BLACK));
    }

    /** Opens the colour dialog; requestCode is accepted for the caller's form and not needed. */
    public void showDialog(PreferenceFragmentCompat fragment, int requestCode) {
        Context ctx = fragment.requireContext();
        int old = getPersistedInt(Color.BLACK);
        LinearLayout box = new LinearLayout(ctx);
        box.setOrientation(LinearLayout.VERTICAL);
        View preview = new View(ctx);
        preview.setBackgroundColor(old);
        box.addView(preview, LinearLayout.LayoutParams.MATCH_PARENT,
                (int) (48 * ctx.getResources().getDisplayMetrics().density));
        SeekBar[] bars = new SeekBar[3];
        int[] start = {Color.red(old), Color.green(old), Color.blue(old)};
        for (int i = 0; i < 3; i++) {
            bars[i] = new SeekBar(ctx);
            bars[i].setMax(255);
            bars[i].setProgress(start[i]);
            bars[i].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                public void onProgressChanged(SeekBar s, int p, boolean u) {
                    preview.setBackgroundColor(colorOf(old, bars));
                }
                public void onStartTrackingTouch(SeekBar s) { }
                public void onStopTrackingTouch(SeekBar s) { }
            });
            box.addView(bars[i]);
        }
        new AlertDialog.Builder(ctx)
                .setTitle(getTitle())
                .setView(box)
                .setPositiveButton(android.R.string.ok, (d, w) -> {
                    int color = colorOf(old, bars);
                    if (callChangeListener(color)) {
                        persistInt(color);
                        notifyChanged();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /** The old colour's alpha (opaque when it was fully clear, as a cleared 0) with the bars' red, green and blue. */
    static int colorOf(int old, SeekBar[] bars) {
        int alpha = Color.alpha(old) == 0 ? 255 : Color.alpha(old);
        return Color.argb(alpha, bars[0].getProgress(), bars[1].getProgress(), bars[2].getProgress());
    }
}
