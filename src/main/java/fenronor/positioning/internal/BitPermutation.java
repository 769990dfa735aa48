package fenronor.positioning.internal;

/**
 * Utility class for reordering chars by the bits of a seed.
 * 
 */
public final class BitPermutation {

	/**
	 * Reorders the specified chars: up to four chars whose position bit is set
	 * in the seed go to the front, the rest follow in order.
	 * 
	 * @param seed The seed
	 * @param chars The chars to permute
	 * @return The permuted chars
	 */
	public static char[] permuteChars(final long seed, final char[] chars) {
		int p = 0;
		int r = 4;

		char[] result = new char[chars.length];
		for (int i = 0; i < chars.length; ++i) {
			if ((seed >>> i & 1) == 1 && p < 4 || r >= result.length) {
				result[p] = chars[i];
				++p;
			} else {
				result[r] = chars[i];
				++r;
			}
		}
		return result;
	}
}
