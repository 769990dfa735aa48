package fenronor.positioning.internal;

/**
 * Blowfish en-/decryption
 * 
 * 
 */

public final class BlowfishCipher {

	/**
	 * Encrypt or decrypt the given block data with the blowfish cipher.
	 * 
	 * @param ui
	 *            Block data in ui[0] - ui[3]; overwritten with the result.
	 * @param inputP
	 *            18 P array values; reversed in place while decrypting and
	 *            restored afterwards.
	 * @param forEncryption
	 *            true for encryption key schedule or false for decryption key
	 *            schedule.
	 * @return The two result words.
	 */
	public static int[] processBlock(final char[] ui, final int[] inputP,
			final boolean forEncryption) {
		int i = (ui[0] << 16) + ui[1];
		int j = (ui[2] << 16) + ui[3];
		if (!forEncryption) {
			reverseArray(inputP);
		}

		for (int k = 0; k < iterations; ++k) {
			final int temp = i ^ inputP[k];
			i = j ^ f(temp);
			j = temp;
		}

		final int right = inputP[iterations] ^ i;
		final int left = inputP[iterations + 1] ^ j;

		final int[] xu = new int[] { left, right };

		ui[0] = (char) (left >>> 16);
		ui[1] = (char) left;
		ui[2] = (char) (right >>> 16);
		ui[3] = (char) right;
		if (!forEncryption) {
			reverseArray(inputP);
		}

		return xu;
	}

	/**
	 * Flip the order of the elements in the given array.
	 * 
	 * @param a
	 *            The array.
	 */
	static void reverseArray(final int[] a) {
		for (int i = 0; i < a.length / 2; ++i) {
			final int temp = a[i];
			a[i] = a[a.length - i - 1];
			a[a.length - i - 1] = temp;
		}
	}

	/**
	 * The blowfish round function.
	 * 
	 * @param value The value.
	 * @return The result.
	 */
	static int f(final int value) {
		final BlowfishSBoxes j = BlowfishSBoxes.instance;

		int v1 = j.sBoxes[0][value >>> 24];
		int v2 = j.sBoxes[1][value>>>16&255];
        v1 += v2;
        v2 = j.sBoxes[2][value>>>8&255];
        v1 ^= v2;
        v2 = j.sBoxes[3][value & 255];
        
        return v1+v2;
	}

	/** Constant value 16. */
	final static int iterations = 16;
}
