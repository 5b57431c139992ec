/*
 * Two fixed int constants, one for each field, with no logic.
 */
package app.res.ids;

public abstract class LayoutResIds {
	public final static int layoutMainId= 	2131558402;  
	public final static int layoutItemId= 	2131558405;
}
