/*
 * Holds one fixed int constant, dA, with no logic.
 */
package app.res.ids;

public abstract class DrawableResIds {
	public final static int dA= 	2131230812;
}
