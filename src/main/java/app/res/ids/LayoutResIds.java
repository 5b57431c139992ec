package app.res.ids;

public abstract class LayoutResIds {
	/**
	 * Raw resource ids. They must match this build's generated R values.
	 */
	public final static int elementA= 	2131558402;  
	public final static int elementB= 	2131558405;
}
