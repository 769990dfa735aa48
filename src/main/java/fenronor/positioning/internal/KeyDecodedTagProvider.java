/*
 * Location provider whose provider tag, passed to LocationProviderBase at construction, and whose
 * getName result both come from decodeString. That method reorders the input's chars with
 * BitPermutation.permuteChars under the fixed key. It then XORs each char from index 4 on with one
 * of the first four chars and with (index - 4) * key cut to a char, and returns only the chars
 * after those four.
 */
package fenronor.positioning.internal;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;

public final class KeyDecodedTagProvider extends LocationProviderBase {

  private static int flowState = 1;
  private static int flowCounter = 0;

  private static long key = -3908596227748996464L;

  public KeyDecodedTagProvider(Context context, LocationManager lmanager,
      ListenerHolder<LocationListener> listener) {
    super(context, lmanager, listener, decodeString("").intern());
  }

  @Override public final String getName() {
    int next = flowState + 121;
    flowCounter = next % 128;
    String tag;
    if (next % 2 == 0) {
      tag = decodeString("").intern();
    } else {
      tag = decodeString("").intern();
      ((KeyDecodedTagProvider) null).superHashCode();
    }
    return tag;
  }

  private static String decodeString(String str) {
    Object source = str;
    int next = flowCounter + 53;
    flowState = next % 128;
    if (next % 2 == 0) {
      ((KeyDecodedTagProvider) null).superHashCode();
      if (str != null) {
        source = str.toCharArray();
      }
    } else if (str != null) {
      source = str.toCharArray();
    }
    char[] charArray = (char[]) source;
    char[] permutedChars = BitPermutation.permuteChars(key, charArray);
    // For example, index 6 is mixed with char 2 and with 2 * key; the result has four fewer chars
    // than the permuted array.
    for (int index = 4; index < permutedChars.length; index++) {
      permutedChars[index] = (char) (int) (permutedChars[index] ^ permutedChars[index % 4] ^ (index - 4) * key);
      flowCounter = (flowState + 69) % 128;
    }
    return new String(permutedChars, 4, permutedChars.length - 4);
  }

  private int superHashCode() {
    return super.hashCode();
  }
}
