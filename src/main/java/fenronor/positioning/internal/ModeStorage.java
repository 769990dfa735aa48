package fenronor.positioning.internal;

import fenronor.pd.service.api.poi.POI;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ModeStorage {

  private static char[] alphabet = {};
  private static char keyChar = '\u0006';

  SharedPreferences prefs; // package-private: accessed directly by LocationWorker
  final String modeName; // package-private: accessed directly by LocationWorker
  public List<POI> pois = Collections.emptyList();
  transient boolean loaded = false;
  Location location = null;
  transient Context context; // package-private: accessed directly by LocationWorker

  public ModeStorage(Context context, String name) {
    this.context = context;
    modeName = name;
    prefs = this.context.getSharedPreferences(storageFileName(), Context.MODE_PRIVATE);
    this.pois = new ArrayList<>();
  }

  final String storageFileName() {
    String result = modeName + ModeStorage.decodeString(11, (byte) 64, "").intern();
    return result;
  }

  // Decodes an obfuscated string constant, two characters at a time on a keyChar-wide grid.
  static String decodeString(int length, byte key, String ciphertext) {
    char[] cipherChars = (ciphertext != null) ? ciphertext.toCharArray() : null;
    char[] adaAlpha = alphabet;
    char keyCharLocal = keyChar;
    char[] out = new char[length];
    int i = length;

    if (length % 2 != 0) {
      i--;
      out[i] = (char) (cipherChars[i] - key);
    }

    if (i > 1) {
      for (int j = 0; j < i; j += 2) {
        char ci1 = cipherChars[j];
        char ci2 = cipherChars[j + 1];
        if (ci1 == ci2) {
          out[j] = (char) (ci1 - key);
          out[j + 1] = (char) (ci2 - key);
        } else {
          int q1 = GridMath.divide(ci1, keyCharLocal);
          int r1  = GridMath.remainder(ci1, keyCharLocal);
          int q2 = GridMath.divide(ci2, keyCharLocal);
          int r2 = GridMath.remainder(ci2, keyCharLocal);
          if (r1 == r2) {
            int prevQ1 = GridMath.previousIndex(q1, keyCharLocal);
            int prevQ2 = GridMath.previousIndex(q2, keyCharLocal);
            int newCi1 = GridMath.multiplyAdd(prevQ1, r1, keyCharLocal);
            int newCi2 = GridMath.multiplyAdd(prevQ2, r2, keyCharLocal);
            out[j] = adaAlpha[newCi1];
            out[j + 1] = adaAlpha[newCi2];
          } else if (q1 == q2) {
            int prevR1 = GridMath.previousIndex(r1, keyCharLocal);
            int prevR2 = GridMath.previousIndex(r2, keyCharLocal);
            int newCi1 = GridMath.multiplyAdd(q1, prevR1, keyCharLocal);
            int newCi2 = GridMath.multiplyAdd(q2, prevR2, keyCharLocal);
            out[j] = adaAlpha[newCi1];
            out[j + 1] = adaAlpha[newCi2];
          } else {
            int crossone = GridMath.multiplyAdd(q1, r2, keyCharLocal);
            int crosstwo = GridMath.multiplyAdd(q2, r1, keyCharLocal);
            out[j] = adaAlpha[crossone];
            out[j + 1] = adaAlpha[crosstwo];
          }
        }
      }
    }
    return new String(out);
  }
}
