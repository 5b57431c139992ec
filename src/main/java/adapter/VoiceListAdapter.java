/*
 * Feeds a ListView from a list of HashMap entries, one row per voice, reusing the row views that
 * the list hands back. getView reads the keys flag, land, name, engine_str and selected from each
 * map, so every entry must carry them with those types.
 */
package adapter;

import res.Layouts;
import res.ViewIds;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.translate.ResourceHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Rows of the voice picker: flag, country, voice name and engine of each entry; the entry whose
 * "selected" flag is set is highlighted.
 */
public class VoiceListAdapter extends BaseAdapter {
    public final Fragment fragment;
    /**
     * Holds the list object itself, not a copy, so entries added to it later are counted by
     * getCount.
     */
    public final ArrayList voices;

    public VoiceListAdapter(Fragment fragment, ArrayList voices) {
        this.fragment = fragment;
        this.voices = voices;
    }

    @Override
    public int getCount() {
        return voices.size();
    }

    @Override
    public Object getItem(int position) {
        return voices.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids stay stable only while the list keeps its order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a row only when the list has none to reuse; a reused row is refilled field by
        // field below.
        if (convertView == null) {
            convertView = fragment.getLayoutInflater().inflate(Layouts.voiceItem, parent, false);
        }
        HashMap voice = (HashMap) voices.get(position);
        // The flag entry already holds the drawable name, e.g. "flag_de".
        ((ImageView) convertView.findViewById(ViewIds.voiceFlag)).setImageDrawable(ResourceHelper.getDrawableByName((String) voice.get("flag")));
        ((TextView) convertView.findViewById(ViewIds.voiceLand)).setText((String) voice.get("land"));
        ((TextView) convertView.findViewById(ViewIds.voiceName)).setText((String) voice.get("name"));
        ((TextView) convertView.findViewById(ViewIds.voiceEngine)).setText((String) voice.get("engine_str"));
        // The value is unboxed directly, so an entry without a selected key throws a
        // NullPointerException here.
        boolean selected = (Boolean) voice.get("selected");
        // Every row sets its background, so a reused row that was highlighted is cleared again.
        // Alpha 64 of 255 gives a tint about a quarter opaque.
        convertView.setBackgroundColor(selected ? Color.argb(64, 0, 137, 123) : Color.TRANSPARENT);
        return convertView;
    }
}
