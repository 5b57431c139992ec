/*
 * Three single-entry int arrays, each paired with an index constant of 0, its only valid position;
 * A and B hold the same value.
 */
package app.res.views;

public abstract class ViewStyleableIds {
	public final static int[] viewStyleableA = new int[]{
		16842755,
	};
	public final static int viewIndexA = 0;


	public final static int[] viewStyleableB = new int[]{
		16842755,
	};
	public final static int viewIndexB = 0;

	public final static int[] viewStyleableC = new int[]{
		2130968890,
	};
	public static final int viewIndexC = 0;
}
