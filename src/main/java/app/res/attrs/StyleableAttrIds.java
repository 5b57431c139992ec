/*
 * Fixed int constants: index values from 0 to 10 and five int arrays, with no logic.
 */
package app.res.attrs;

public abstract class StyleableAttrIds {
	static
	public final int maxAttrIndex = 2;

	public final static int indexZero = 0;
	public final static int indexOne = 1;
	public final static int indexTwo = 2;
	public final static int indexThree = 3;
	public final static int indexFour = 4;
	public final static int indexFive = 5;
	public final static int indexSix = 6;
	public final static int indexSeven = 7;
	public final static int indexEight = 8;
	public final static int indexNine = 9;
	public final static int indexTen = 10;

	public static final int altIndexZero = 0;
	public static final int altIndexOne = 1;
	public static final int altIndexTwo = 2;
	public static final int altIndexThree = 3;
	public static final int minIndexOne = 1;
	public static final int minIndexTwo = 2;
	public static final int minIndexThree = 3;
	public static final int bitIndexZero = 0;
	public static final int indexA = 0;
	public static final int indexB = 1;

	/**
	 * Eleven entries, so valid positions run from 0 to 10, the range of indexZero through
	 * indexTen.
	 */
	public static final int[] styleableAttrsA = new int[]{
		16842960, 2130968898, 2130968952, 2130968962, 2130969122, 
		2130969364, 2130969365, 2130969366, 2130969367, 2130969368, 
		2130969413,
	};

	/**
	 * B and C each hold four entries, positions 0 to 3; D holds one and E holds three.
	 */
	public static final int[] styleableAttrsB = new int[]{
		16842755, 16843245, 
		2130968640, 2130969318,
	};

	public static final int[] styleableAttrsC = new int[]{
		16844014, 2130968578, 
		2130969260, 2130969663,
	};

	public static final int[] styleableAttrsD = new int[]{
		2130969483,
	};

	/**
	 * 16842960 appears both here and in styleableAttrsA.
	 */
	public static final int[] styleableAttrsE = new int[]{
		16842753, 16842960, 
		2130969419,
	};
}
