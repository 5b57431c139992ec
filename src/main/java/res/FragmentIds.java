/*
 * Layout ids of the big text screen and the language list screen.
 */
package res;

import com.jaldalia.chalang.R;

/**
 * Resource ids of the app, under the names the screens use.
 */
public abstract class FragmentIds {
    public static final int bigTextLayoutId = R.layout.fg_big_text;
    public static final int langListLayoutId = R.layout.fg_lang_sel;
}
