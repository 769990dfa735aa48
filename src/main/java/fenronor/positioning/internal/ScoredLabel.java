package fenronor.positioning.internal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A name with a numeric score and an optional tag, read from a JSON object.
 */
public final class ScoredLabel {
  public String name = null;
  public float score = 0.0f;
  public String tag = "";


  private ScoredLabel(String name, float score) {
    super();
    this.score = score;
    this.name = name;
  }


  /**
   * Creates a new ScoredLabel instance from a JSON object.
   */
  public static ScoredLabel fromJson(JSONObject jsonscoredLabel) throws JSONException {
    ScoredLabel scoredclLabel = new ScoredLabel(
                              jsonscoredLabel.getString(decodeString('\u85ff', 4, 0).intern()),
                              (float) jsonscoredLabel.getDouble(decodeString('\u0000', 10, 4).intern()));

    if(   jsonscoredLabel.has(ConfigEntry.titleKey)
       ) {
      int next = decodeCounter + 25;
      decodeIndex = next % 128;
      scoredclLabel.tag = jsonscoredLabel.getString(ConfigEntry.titleKey);
      int after = decodeIndex + 113;
      decodeCounter = after % 128;
    }
    return scoredclLabel;
  }
  @Override
  public final boolean equals(Object o) {
    int first = decodeIndex + 49;
    decodeCounter = first % 128;
    if (o != null) {
      int second = decodeCounter + 23;
      decodeIndex = second % 128;
      if (second % 2 != 0) {
        if (!(o instanceof ScoredLabel)) {
          return false;
        }
      } else {
        boolean isLabel = o instanceof ScoredLabel;
        ((ScoredLabel) null).superHashCode();
        if (!isLabel) {
          return false;
        }
      }
      ScoredLabel sl = ((ScoredLabel) o);
      if (sl.name.equalsIgnoreCase(name)) {
        int third = decodeIndex + 69;
        decodeCounter = third % 128;
        if (third % 2 != 0) {
          float otherScore = sl.score;
          float ownScore = score;
          ((ScoredLabel) null).superHashCode();
          if (otherScore != ownScore) {
            return false;
          }
        } else if (sl.score != score) {
          return false;
        }
        if (sl.tag.equalsIgnoreCase(tag)) {
          return true;
        }
      }
    }
    return false;
  }
  private static long decodeKey = 7647593636093065547L;
  private static char[] decodeChars = {};
  private static int decodeCounter;
  private static int decodeIndex = 1;
  private static String decodeString(char keyChar, int length, int offset) {
    int counter = decodeCounter + 107;
    decodeIndex = counter % 128;
    int start = 0;
    char[] chars;
    if (counter % 2 != 0) {
      chars = new char[length];
    } else {
      chars = new char[length];
      start = 1;
    }
    for(int i = start; i < length; i++) {
      chars[i] = (char)(ScoredLabel.decodeChars[offset + i] ^ ((i * ScoredLabel.decodeKey) ^ keyChar));
      int next = decodeIndex + 99;
      decodeCounter = next % 128;
    }
    return new String(chars);
  }

  private int superHashCode() {
    return super.hashCode();
  }

}
