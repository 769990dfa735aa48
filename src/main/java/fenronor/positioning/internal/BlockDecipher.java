package fenronor.positioning.internal;

/**
 * Utility class for tea block decryption.
 * 
 */
public final class BlockDecipher {

	/**
	 * Decrypts the specified block with the tea algorithm.
	 * 
	 * @param block The block
	 * @param key0 Key part 0
	 * @param key1 Key part 1
	 * @param key2 Key part 2
	 * @param key3 Key part 3
	 */
	public static void decipherBlock(final char[] block,
			final char key0, final char key1, final char key2, final char key3) {
		char precalculatedValue = 0xE370;
		int repeat = 16;
		char value31, value32;

		for (int i = 0; i < repeat; ++i) {
			value31 = (char) (block[0] + precalculatedValue);
			value32 = (char) (key3 + (block[0] >>> 5));
			block[1] -= value31 ^ (block[0] << 4) + key2 ^ value32;

			value31 = (char) (block[1] + precalculatedValue);
			value32 = (char) (key1 + (block[1] >>> 5));
			block[0] -= value31 ^ (block[1] << 4) + key0 ^ value32;

			precalculatedValue -= 0x9e37;
		}
	}
}
