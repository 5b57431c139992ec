/*
 * Holds a single fixed int constant, idA, with no logic.
 */
package app.res.views;

public abstract class ViewResIds {

	static final public int idA= 2131296678;
}
