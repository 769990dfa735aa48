package fenronor.positioning.internal;

import fenronor.pd.service.wifistationary.algorithms.Algorithm;

import org.json.JSONException;
import org.json.JSONObject;

public final class LocationJson {
  public static JSONObject toJson(double latitude, double longitude, Algorithm algorithm) {
    JSONObject jsonObject =  new JSONObject();
    try {
    jsonObject.put(decodeString('\ued74',8,0).intern(), algorithm.name());
    jsonObject.put(decodeString('\u0000',7,8).intern(), latitude);
    jsonObject.put(decodeString('\u0000',8,15).intern(), longitude); }
    catch (JSONException ignored) {
      return jsonObject;
    }
    stateB = (stateA + 113) % 128;
    return jsonObject;
  }


  public static double midpoint(double lat1, double lon1) {
    int next = stateB + 19;
    stateA = next % 128;
    return next % 2 == 0 ? (lat1 + lon1) / 2.0 : lat1 - lon1 + 2.0;
  }
  private static long decodeMask = 5152200012638420308L;
  private static int stateA = 0;
  private static int stateB = 1;
  private static char[] encodedChars = {};
  private static String decodeString(char key, int length, int offset) {
    int next = stateA + 63;
    stateB = next % 128;
    char[] out;
    int i;
    if (next % 2 != 0) {
      out = new char[length];
      i = 0;
    } else {
      out = new char[length];
      i = 1;
    }
    for (; i < length; i++) {
      stateA = (stateB + 63) % 128;
      out[i] = (char) (int) (encodedChars[offset + i] ^ i * decodeMask ^ key);
    }
    String result = new String(out);
    stateA = (stateB + 109) % 128;
    return result;
  }
}
