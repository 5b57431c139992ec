/*
 * Int constants for strings: the first four are literal values, while the last four are taken from
 * the generated R.string class.
 */
package app.res.ids;

import com.jaldalia.chalang.R;

public abstract class StringResIds {
	public final static int yesNoTitle= 2131820740;
	public final static int yes= 2131820822;
	public final static int no= 2131820823;

	public final static int charactersRemaining= 2131820825;

	public final static int voiceSelectTitle = R.string.voice_select_title;
	public final static int internetVoiceName = R.string.voice_internet_name;
	public final static int internetEngineLabel = R.string.voice_internet_engine;
	public final static int noVoiceSelected = R.string.voice_none_selected;
}
