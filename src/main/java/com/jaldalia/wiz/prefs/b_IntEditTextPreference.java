/*
 * Edits an integer setting through a numeric-only text dialog. Entered text is not stored by the
 * dialog's normal path. Instead, the change listener reports the key and parsed value through
 * EventDispatcher, shows the raw text as the summary, and returns false. Storage that does go
 * through persistString writes an int. Reads through getPersistedString return the caller's
 * default instead of the stored value.
 */
package com.jaldalia.wiz.prefs;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import androidx.preference.EditTextPreference;
import androidx.preference.Preference;

import app.translate.EventDispatcher;
import app.translate.ValueUtil;

public class b_IntEditTextPreference
        extends EditTextPreference {
    //-----------------------------------------------------------------
    // Constructor: Called on Dialog Inflation
    //-----------------------------------------------------------------

    public b_IntEditTextPreference(
            Context context,
            AttributeSet attrs
    ) {
        super(
                context,
                attrs
        );

        // Set EditText Behavior:
        // Number Input Only
        setOnBindEditTextListener(
                b_IntEditTextPreference::setNumericInput
        );

        // When a Value is Entered:
        // Call Handler and Disable Changes
        setOnPreferenceChangeListener(
                this::handleValueChange
        );
    }

    //-----------------------------------------------------------------
    // EditText Behavior
    //-----------------------------------------------------------------

    private static void
    setNumericInput(EditText editText) {
        // Number-class input limits the keyboard to digits.
        editText.setInputType(
                android.text.InputType.TYPE_CLASS_NUMBER
        );
    }

    private boolean handleValueChange(
            Preference preference,
            Object newValue
    ) {
        String key =
                getKey();

        // parseIntSafe turns the entered text into an Integer for the event payload.
        Integer value =
                ValueUtil
                        .parseIntSafe(
                                (String) newValue
                        );

        // Send Event
        EventDispatcher.sendEvent(
                "click_com__int_edit",
                true,
                "key",
                key,
                "value",
                value
        );

        // Update Summary
        preference.setSummary(
                String.valueOf(
                        newValue
                )
        );

        // Prevent Default Change
        return false;
    }

    /**
     * Persists the entered text as an integer.
     */
    @Override
    protected boolean persistString(String value) {
        // Text is parsed with parseIntSafe and stored as an int, so this preference's key holds an
        // int in storage.
        return persistInt(
                ValueUtil
                        .parseIntSafe(
                                value
                        )
        );
    }

    /**
     * Returns the given default string.
     */
    @Override
    protected String getPersistedString(String value) {
        // Ignores storage and returns the passed default, so the int written above is never read
        // back as a string.
        return value;
    }
}
