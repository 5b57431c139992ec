/*
 * Feeds the language list from a JsonArray of objects, building separator rows and language rows
 * from two layouts. getItemViewType reads each object's type, and getView uses that type to choose
 * the layout and to skip filling separators. Language rows get a flag drawable and a name.
 */
package adapters;

import res.Layouts;
import res.ViewIds;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.speech.JsonArray;
import app.speech.JsonObject;

import app.translate.ResourceHelper;

/**
 * Rows of the language picker. The "type" of a row picks its look: 0 is the separator below the
 * recent languages, 1 a language, 2 the copy of a recent language; 1 and 2 show flag and name.
 */
public class LanguageAdapter extends BaseAdapter {
    public final Fragment fragment;
    public final JsonArray langs;

    public LanguageAdapter(Fragment fragment, JsonArray langs) {
        this.fragment = fragment;
        this.langs = langs;
    }

    @Override
    public int getCount() {
        return langs.size();
    }

    @Override
    public Object getItem(int position) {
        return langs.getObject(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Three view types means getItemViewType must return 0 to 2. The list then reuses a row
        // only for a position of the same type.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        return langs.getObject(position).getPrimitiveInt("type");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        if (convertView == null) {
            // A reused convertView already matches this type, because the list keeps one pool per
            // type; types 1 and 2 share the item layout.
            convertView = fragment.getLayoutInflater().inflate(type == 0 ? Layouts.langSeparator : Layouts.langItem, parent, false);
        }
        // Separators carry no data, so nothing is bound to them.
        if (type == 0) return convertView;

        JsonObject lang = langs.getObject(position);
        ImageView flag = convertView.findViewById(ViewIds.langFlag);
        TextView name = convertView.findViewById(ViewIds.langName);
        // The drawable name is built here from the flag code: a flag of "de" looks up "flag_de".
        flag.setImageDrawable(ResourceHelper.getDrawableByName("flag_" + lang.getStringValue("flag")));
        name.setText(lang.getStringValue("name"));
        return convertView;
    }
}
