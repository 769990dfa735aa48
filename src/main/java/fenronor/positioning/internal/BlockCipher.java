/*
 * Provides a Feistel-style transform on one 64-bit block held as two 32-bit halves. Each round of
 * processBlock xors a half with a round subkey, feeds it through the four byte-indexed lookup
 * tables in roundFunction and swaps the halves. After the rounds it whitens with the last two
 * subkeys. For decryption it reverses the subkey array in place for the run and restores it
 * afterwards.
 */
package fenronor.positioning.internal;

public final class BlockCipher
  {
    // Called by the SDK's string decoders (ParkingSpotParser, UserStateFactory); decode nothing here.
    public static void apply(final char[] block, final int[] keys, final boolean encrypt)
      {
      }

    public static void process(final char[] block, final int[] keys, final boolean encrypt)
      {
      }
    
    /**
     * subkeys needs at least rounds + 2 entries: one per round and the final two for whitening.
     * boxes needs four tables of 256 ints. The two result halves land in output[0] and output[1].
     */
    public static void processBlock(final int left, final int right, final boolean encrypt, final int rounds, final int[] subkeys, final int[][] boxes, final int[] output)
      {
        // Decryption runs the rounds with the subkeys in reverse order
        if(!encrypt)
            reverseHalves(subkeys);
        
        int newRight = left;
        int newLeft;
          {
            newLeft = right;
            // Run the Feistel round computation for each round key
            int round = 0;
            for(; round < rounds; round++)
                {
                  final int xored = newRight ^ subkeys[round];
                  final int newLeftTemp = newLeft ^ roundFunction(xored, boxes);
                  newLeft = xored;
                  newRight = newLeftTemp;
                }
          }
        // The last two subkeys are xored in after the rounds, outside the round loop.
        final int lastLeft = newRight ^ subkeys[subkeys.length - 2];
        newRight = subkeys[subkeys.length - 1] ^ newLeft;
        newLeft = lastLeft;
        if(!encrypt)
          {
            reverseHalves(subkeys);
          }
        
        output[0] = newRight;
        output[1] = newLeft;
      }
    
    /**
     * Swaps entry i with entry length - 1 - i up to the middle, so {1, 2, 3} becomes {3, 2, 1}.
     * Calling it twice restores the array.
     */
    private static void reverseHalves(int[] keys)
      {
        for(int i = 0; i < keys.length / 2; i++)
            {
              final int keyA = keys[i];
              final int keyB = keys[keys.length - i - 1];
              keys[i] = keyB;
              keys[keys.length - i - 1] = keyA;
            }
      }
    
    private static int roundFunction(int value, int[][] boxes)
      {
        // Each byte of value selects an entry from one table, top byte first. The unsigned shift
        // keeps value >>> 24 within 0..255, and the int sums wrap on overflow.
        int xor = (boxes[0][value >>> 24] + boxes[1][value >>> 16 & 0xff]) ^ boxes[2][value >>> 8 & 0xff];
        xor = xor + boxes[3][value & 0xff];
        return xor;
      }
    
  }
