/*
 * Shows an integer setting as a seek bar whose value previews a font size, both as a percentage
 * label and as a resized summary line. The bar's progress runs from 0 to max minus min, and every
 * read adds minValue back, so progress and value differ by that offset throughout. User moves go
 * through applySeekProgress. It asks the change listener, then either clamps, persists and stores
 * the value via setValueInternal, or moves the bar back. Each user move also sets
 * ThemeManager.recreatePending and writes the raw progress into ThemeManager.themeId. A key
 * listener forwards D-pad presses to the bar, and SavedState carries the value and range when the
 * preference is not persistent.
 */
package com.jaldalia.wiz.prefs;

import res.StyleDefaults;
import res.StyleableAttrs;
import res.ViewIds;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import app.translate.ThemeManager;

public class b_Fontsize_Seek_Preference extends Preference {
    /**
     * Current value of this SeekBarPreference.
     */
    int currentValue;
    /**
     * Increment step set to SeekBar key events.
     */
    private int keyStep;

    /**
     * The minimum allowed value.
     */
    int minValue;
    /**
     * Maximum allowed value.
     */
    private int maxValue;
    /**
     * Flag specifying if ArrowKeys for SeekBar's are enabled.
     */
    boolean arrowKeysEnabled;
    /**
     * Flag specifying if the user is currently dragging the SeekBar.
     */
    boolean tracking;
    /**
     * Flag specifying if the current value should be shown next to the SeekBar.
     */
    private boolean showValue;
    /**
     * Flag specifying if the value is applied while the thumb is still being dragged.
     */
    boolean clickToSet;

    /**
     * SeekBar for changing the value.
     */
    SeekBar seekBar;
    /**
     * TextView displaying current value.
     */
    private TextView valueLabel;

    /**
     * A {@link SeekBar.OnSeekBarChangeListener} listening to SeekBar's events.
     */
    private final SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {

        // A user change is applied at once when clickToSet is on or no drag is running. During a
        // drag without clickToSet, only the label follows, and onStopTrackingTouch applies the end
        // value. Changes made from code only refresh the label.
        @Override
        public void onProgressChanged(SeekBar seekBar,
                                      int progress,
                                      boolean isFromUser) {
            if (isFromUser) {
                if (clickToSet || !tracking) {
                    applySeekProgress(seekBar);
                }
                else {
                    updateValueLabel(minValue + progress);
                }
            }
            else {
                updateValueLabel(minValue + progress);
            }

            // Runs for every user change, including mid-drag ones that were only shown, and stores
            // the progress, not minValue + progress.
            if (isFromUser) {
                ThemeManager.recreatePending = true;
                ThemeManager.themeId = String.valueOf(progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            tracking = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            tracking = false;

            // Applies only when the release point differs from the stored value, which is the case
            // after drags that were shown but not applied.
            if (seekBar.getProgress()
                    + minValue
                    != currentValue) {
                applySeekProgress(seekBar);
            }
        }
    };

    /**
     * A {@link View.OnKeyListener} listening to SeekBar's {@link View.OnKeyListener#onKey(View, int, KeyEvent)} events..
     */
    private final View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View view,
                             int keyCode,
                             KeyEvent event) {
            // Only key-down events are acted on; other actions return false so the view handles
            // them normally.
            if (event.getAction() != KeyEvent.ACTION_DOWN) {
                return false;
            }
            if (!arrowKeysEnabled
                    && (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
                    || keyCode == KeyEvent.KEYCODE_DPAD_LEFT)) {
                return false;
            }

            // Enter and D-pad center are left unhandled here, so they fall through to the view's
            // default key handling.
            if (keyCode == KeyEvent.KEYCODE_ENTER
                    || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                return false;
            }

            // seekBar is assigned only in onBindViewHolder, so key events before binding reach the
            // log below instead.
            if (seekBar != null) {
                return seekBar.onKeyDown(
                        keyCode,
                        event
                );
            }

            Log.e(
                    "Fontsize_Seek_Preference_2x",
                    "SeekBar view is null and hence cannot be adjusted."
            );

            return false;
        }
    };

    public b_Fontsize_Seek_Preference(Context context,
                                      AttributeSet attrs,
                                      int defStyle,
                                      int defStyleRes) {
        // Range and flags come from the styled attributes. The fallbacks are min 0, max 100,
        // arrows on, label hidden and clickToSet off.
        super(
                context,
                attrs,
                defStyle,
                defStyleRes
        );

        TypedArray a =
                context.obtainStyledAttributes(
                        attrs,
                        StyleableAttrs.fontsizeSeekPreference,
                        defStyle,
                        defStyleRes
                );

        minValue = a.getInt(
                StyleableAttrs.fontsizeSeekPreferenceMin,
                0
        );

        // Runs after minValue is read, because setMaxValue raises a max below min up to min.
        setMaxValue(a.getInt(
                StyleableAttrs.fontsizeSeekPreferenceMax,
                100
        ));

        // setKeyStep stores the absolute step, capped at the range width. With min 50 and max 200,
        // -20 becomes 20 and 500 becomes 150. A step of 0 stays 0 and is replaced by the bar's own
        // increment in onBindViewHolder.
        setKeyStep(a.getInt(
                StyleableAttrs.fontsizeSeekPreferenceKeyStep,
                0
        ));

        arrowKeysEnabled = a.getBoolean(
                StyleableAttrs.fontsizeSeekPreferenceArrowKeys,
                true
        );

        showValue = a.getBoolean(
                StyleableAttrs.fontsizeSeekPreferenceShowValue,
                false
        );

        clickToSet = a.getBoolean(
                StyleableAttrs.fontsizeSeekPreferenceClickToSet,
                false
        );

        // Recycles the TypedArray after its last read.
        a.recycle();
    }

    public b_Fontsize_Seek_Preference(Context context,
                                      AttributeSet attrs,
                                      int defStyle) {
        this(
                context,
                attrs,
                defStyle,
                0
        );
    }

    public b_Fontsize_Seek_Preference(Context context,
                                      AttributeSet attrs) {
        // Attribute-only inflation uses StyleDefaults.seekBarPreferenceStyle as the default style
        // attribute.
        this(
                context,
                attrs,
                StyleDefaults.seekBarPreferenceStyle
        );
    }

    public b_Fontsize_Seek_Preference(Context context) {
        this(
                context,
                null
        );
    }

    /**
     * Clamps to [minValue, maxValue], then acts only on a real change: it updates the label,
     * persists the int and calls notifyChanged() when asked. With min 50 and max 200, 30 stores 50
     * and 250 stores 200. Since currentValue starts at 0, a first value that clamps to 0 changes
     * nothing and persists nothing.
     */
    private void setValueInternal(int value,
                                  boolean notifyChanged) {
        if (value < minValue) {
            value = minValue;
        }
        if (value > maxValue) {
            value = maxValue;
        }

        if (value != currentValue) {
            currentValue = value;

            updateValueLabel(value);

            persistInt(value);

            if (notifyChanged) {
                notifyChanged();
            }
        }
    }

    public final void setMaxValue(int maxValue) {
        if (maxValue < minValue) maxValue = minValue;

        // Calls notifyChanged() only on an actual change. The current value is not re-clamped
        // against the new max here.
        if (maxValue != this.maxValue) {
            this.maxValue = maxValue;

            notifyChanged();
        }
    }

    public final void setKeyStep(int keyStep) {
        if (keyStep != this.keyStep) {
            this.keyStep = Math.min(maxValue - minValue,
                                           Math.abs(keyStep));

            notifyChanged();
        }
    }

    /**
     * This public setter notifies, so bound views are rebound with the new value.
     */
    public void setValue(int value) {
        setValueInternal(value,
                true
        );
    }

    /**
     * When callChangeListener() rejects the new value, the bar and label are moved back to the current value.
     */
    void applySeekProgress(SeekBar seekBar) {
        // Converts progress back to a value; with min 50, progress 70 gives 120.
        int minAdjustedCurrentValue = minValue
                + seekBar.getProgress();

        if (minAdjustedCurrentValue != currentValue) {
            if (callChangeListener(minAdjustedCurrentValue)) {
                // Passes false: the bar already shows this value, so no notifyChanged() rebind
                // follows.
                setValueInternal(minAdjustedCurrentValue,
                        false
                );
            }
            else {
                seekBar.setProgress(currentValue - minValue);
                updateValueLabel(currentValue);
            }
        }
    }

    /**
     * Only acts while the label is shown. The text is value + "%", the label scales by value /
     * 100, and the summary size is 15dp scaled the same way. For example, 120 gives "120%", scale
     * 1.2 and a summary of 18dp. The label's grandparent must contain the summary view.
     */
    void updateValueLabel(int value) {
        if (valueLabel != null) {
            valueLabel.setText(
                    value
                            + "%"
            );

            valueLabel.setScaleY(
                    value
                            / 100F
            );

            valueLabel.setScaleX(
                    value
                            / 100F
            );

            // Walks up two levels from the label; the grandparent must be a LinearLayout or the
            // cast throws.
            View parent =
                    (LinearLayout) valueLabel
                            .getParent()
                            .getParent();

            TextView summaryView =
                    parent.findViewById(android.R.id.summary
                    );

            // Preview the chosen font size on the summary
            summaryView
                    .setMaxLines(1
                    );

            // The base summary size of 15dp is scaled by value / 100, so a value of 80 gives 12dp.
            summaryView
                    .setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                            value
                                    * 15F
                                    / 100F
                    );
        }
    }

    @Override
    public void onBindViewHolder(
            PreferenceViewHolder holder
    ) {
        super.onBindViewHolder(holder);

        // The key listener is set on the row itself, so D-pad keys on the focused row drive the
        // bar.
        holder.itemView
                .setOnKeyListener(keyListener);

        seekBar =
                (SeekBar) holder.findViewById(ViewIds.seekbar);

        valueLabel =
                (TextView) holder.findViewById(ViewIds.seekbarValue);

        // A hidden label is nulled, so updateValueLabel skips all label and summary work.
        if (showValue) {
            valueLabel.setVisibility(View.VISIBLE);
        }
        else {
            valueLabel.setVisibility(View.GONE);

            valueLabel = null;
        }

        if (seekBar == null) {
            Log.e(
                    "Fontsize_Seek_Preference_2x",
                    "SeekBar view is null in onBindViewHolder."
            );

            return;
        }

        seekBar
                .setOnSeekBarChangeListener(seekListener);

        // The bar's range is the width of the value range; min 50 and max 200 give a bar max of
        // 150.
        seekBar
                .setMax(
                        maxValue - minValue);

        // A zero key step adopts the bar's default increment and keeps it in keyStep for later
        // binds.
        if (
                keyStep != 0
        ) {
            seekBar
                    .setKeyProgressIncrement(
                            keyStep);
        }
        else {
            keyStep =
                    seekBar
                            .getKeyProgressIncrement();
        }

        // Set after setMax so the progress is not clipped to the bar's old max; a value of 120
        // with min 50 gives progress 70.
        seekBar
                .setProgress(
                        currentValue - minValue);

        updateValueLabel(currentValue);

        // Copies the preference's enabled state onto the bar on each bind.
        seekBar.setEnabled(isEnabled());
    }

    @Override
    protected Object onGetDefaultValue(
            TypedArray a,
            int index
    ) {
        // Reads the default-value attribute as an int, 0 when absent.
        return
                a.getInt(
                        index,
                        0
                );
    }

    @Override
    protected void onSetInitialValue(
            Object defaultValue
    ) {
        // Prefers the persisted int and falls back to the given default or 0. The result goes
        // through setValue, so it is clamped and notified.
        setValue(
                getPersistedInt(
                        defaultValue
                                != null
                                ? (Integer) defaultValue
                                : 0
                )
        );
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        final Parcelable superState =
                super.onSaveInstanceState();

        // When isPersistent() is true, only the parent state is saved and the fields below are not.
        if (isPersistent()) {
            return superState;
        }

        final SavedState myState =
                new SavedState(superState
                );

        myState.currentValue = currentValue;
        myState.minValue = minValue;
        myState.maxValue = maxValue;

        return myState;
    }

    @Override
    protected void onRestoreInstanceState(
            Parcelable state
    ) {
        // Any state that is not exactly SavedState, such as the bare parent state returned when
        // persistent, goes straight to the parent.
        if (!state.getClass()
                .equals(SavedState.class)
        ) {
            super.onRestoreInstanceState(state);

            return;
        }

        SavedState myState =
                (SavedState) state;

        super.onRestoreInstanceState(
                myState.getSuperState());

        // Fields are restored as saved, without clamping, and notifyChanged() then rebinds the
        // views with them.
        currentValue = myState.currentValue;
        minValue = myState.minValue;
        maxValue = myState.maxValue;
        notifyChanged();
    }

    /**
     * The parcel layout is the parent state, then currentValue, minValue and maxValue; the reading
     * constructor must keep this same order.
     */
    private static class SavedState
            extends Preference.BaseSavedState {
        int currentValue;
        int minValue;
        int maxValue;

        SavedState(
                Parcel source
        ) {
            super(source);

            currentValue =
                    source.readInt();

            minValue =
                    source.readInt();

            maxValue =
                    source.readInt();
        }

        SavedState(
                Parcelable superState
        ) {
            super(superState);
        }

        @Override
        public void writeToParcel(
                Parcel dest,
                int flags
        ) {
            super.writeToParcel(
                    dest,
                    flags
            );

            dest.writeInt(
                    currentValue
            );

            dest.writeInt(minValue);
            dest.writeInt(maxValue);
        }

        /**
         * CREATOR lets the system rebuild SavedState from a parcel through the reading
         * constructor.
         */
        public static final Parcelable.Creator<SavedState> CREATOR =
                new Parcelable.Creator<SavedState>() {
                    @Override
                    public SavedState createFromParcel(
                            Parcel in
                    ) {
                        return new SavedState(in
                        );
                    }

                    @Override
                    public SavedState[] newArray(
                            int size
                    ) {
                        return new SavedState[size];
                    }
                };
    }
}
