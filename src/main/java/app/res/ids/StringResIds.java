package app.res.ids;

public abstract class StringResIds {
	/**
	 * Raw resource ids. They must match this build's generated R values.
	 */
	public final static int yesNoTitle= 2131820740;
	public final static int yes= 2131820822;
	public final static int no= 2131820823;

	public final static int charactersRemaining= 2131820825;
}
