/*
 * Reads a JSON response into a list of Algorithm values and keeps a LocationDatabaseHelper opened
 * from the Android context for callers to read. loadAlgorithms looks up the array under a key
 * built by decodeString. decodeString slices a block from the shared static obfKeys table and
 * reshapes it by bit rebuilding, rotation, reversal and a subtracted shift. Both methods rewrite
 * the static counters obfSeed and obfCursor, and each update is reduced mod 128 so they stay in
 * 0..127.
 */
package fenronor.positioning.internal;

import fenronor.pd.service.wifistationary.algorithms.Algorithm;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AlgorithmLoader
  {
    /**
     * Filled by loadAlgorithms in the array's order and emptied at the start of each call.
     */
    public List<Algorithm> algorithms;
    /**
     * Created once per loader from the given context.
     */
    public LocationDatabaseHelper locations;
    /**
     * Shared counters that each step advances by a constant and reduces mod 128, so they stay in
     * 0..127.
     */
    private static int obfSeed = 1;
    private static int obfCursor;
    /**
     * Key table that decodeString slices by offset and length.
     */
    private static char[] obfKeys = {};
    
    public AlgorithmLoader(Context context)
      {
        locations = new LocationDatabaseHelper(context);
        algorithms = new ArrayList();
      }
    
    // Parse algorithm IDs from a JSON response
    public final void loadAlgorithms(String response)
      {
        // Clearing first means a response that fails to parse leaves no ids from an earlier call.
        // A failure partway through the array keeps only the entries added before it.
        algorithms.clear();
        try
          {
            // The array's key is itself produced by decodeString and interned before the lookup.
            JSONArray list = new JSONObject(response).getJSONArray(decodeString("", false, new int[0]).intern());
            // Walk the array and map each ID to an algorithm enum
            int i = 0;
            while (i < list.length())
              {
                int mod = obfCursor + 31;
                obfSeed = mod % 128;
                algorithms.add(Algorithm.fromId(list.getInt(i)));
                if (mod % 2 != 0)
                    i++;
                else
                    i += 79;
              }
            int mod = obfSeed + 19;
            obfCursor = mod % 128;
            if (mod % 2 != 0)
              {
                int length = ((Object[]) null).length;
              }
          }
        catch (JSONException e)
          {
        // A malformed response, or a missing or non-integer entry, ends the parse quietly, so
        // callers learn of it only through the list's contents.
        return;
          }
      }
    
    /**
     * offsets carries four values in order: start index into obfKeys, length, shift and rotation.
     * The block is rebuilt from the bytes of s when s is non-null, then rotated, optionally
     * reversed and lowered by the shift. The returned string has exactly length chars.
     */
    public static String decodeString(final String s, final boolean reverse, final int[] offsets)
        {
            // Map the string to ISO-8859-1 bytes
            final byte[] bytes = ((s != null) ? s.getBytes(StandardCharsets.ISO_8859_1) : null);
            final int offset = offsets[0];
            final int length = offsets[1];
            final int shift = offsets[2];
            final int rotate = offsets[3];
            // Slice the key block for this string
            final char[] block = new char[length];
            // offset + length must lie within obfKeys or arraycopy throws. Because block is a
            // copy, the later in-place steps never alter obfKeys.
            java.lang.System.arraycopy(AlgorithmLoader.obfKeys, offset, block, 0, length);
            // Rebuild each char from the doubled block value, the string's bytes giving the low bit
            char[] step;
            // bytes must have at least length entries. Example with block {3, 5} and bytes {1, 0}:
            // the first char is 3*2+1-0 = 7 and the second is 5*2-7 = 3, each result becoming the
            // next carry.
            if (bytes != null)
                {
                  int mod = obfSeed + 5;
                  obfCursor = mod % 128;
                  step = new char[length];
                  char carry = '\0';
                  int i = 0;
                  for (; i < length; ++i)
                    {
                      // Only a byte of exactly 1 sets the low bit; every other byte value counts
                      // as 0.
                      if (bytes[i] == 1)
                          step[i] = (char) ((block[i] << 1) + 1 - carry);
                      else
                          step[i] = (char) ((block[i] << 1) - carry);
                      carry = step[i];
                    }
                }
            else
                step = block;
            // Restore rotation by splicing head into tail
            char[] decodedChars;
            // Rotates left by rotate places: with length 5 and rotate 2, abcde becomes cdeab,
            // since the first two chars go to the tail and the rest move to the front. rotate must
            // not exceed length.
            if (rotate > 0)
                {
                  int mod = obfCursor + 45;
                  obfSeed = mod % 128;
                  final char[] scratch = new char[length];
                  java.lang.System.arraycopy(step, 0, scratch, 0, length);
                  java.lang.System.arraycopy(scratch, 0, step, length - rotate, rotate);
                  java.lang.System.arraycopy(scratch, rotate, step, 0, length - rotate);
                  decodedChars = step;
                }
            else
                decodedChars = step;
            char[] chars;
            // Reversal writes into a fresh array, mirroring index i to length - 1 - i.
            if (reverse)
                {
                  int mod = obfCursor + 43;
                  obfSeed = mod % 128;
                  chars = new char[length];
                  for (int i = (mod % 2 == 0) ? 1 : 0; i < length; ++i)
                      chars[i] = decodedChars[(length - i) - 1];
                }
            else
                chars = decodedChars;
            // Subtract the shift from every char
            if (shift > 0)
                for (int i = 0; i < length; ++i)
                    chars[i] = (char) (chars[i] - shift);
            return new String(chars);
        }
    }
