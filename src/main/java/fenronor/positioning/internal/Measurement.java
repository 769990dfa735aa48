/*
 * A named, keyed measurement whose due time depends on lastTimestamp, expiryWindow and a schedule
 * that maps cumulative age thresholds to bucket bitmaps. Builder turns (bitmap, interval) pairs
 * into that schedule and builds a TimedMeasurement whose key is 1. Equality and hashing use only
 * name and key. toString embeds both and also serves as the preferences key in PreferenceStore.
 */
package fenronor.positioning.internal;

import android.support.annotation.NonNull;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public abstract class Measurement {
  public final String name;
  protected final long key;
  /**
   * Age beyond which the measurement is considered for refresh. It is also the base that Builder
   * adds schedule intervals to.
   */
  long expiryWindow;

  /**
   * Keys are cumulative age thresholds and values are bitmaps of bucket flags. Entries are ordered
   * by ascending key.
   */
  SortedMap<Long, Long> schedule;

  long lastTimestamp;
  /**
   * When this is true and no timestamp is stored, PreferenceStore sets lastTimestamp to 0 instead
   * of the current time, so the age is large on the first check.
   */
  boolean pending;
  private boolean active;

  private static long decodeKeyLong = -5761714096482122583L;

  private static int decodeCounterA = 0;
  private static int decodeCounterB = 1;

  public final static class Builder {

    public long expiryWindow;
    public List<Pair<Long, Long>> pairs = new ArrayList<>();
    public boolean active;
    private String name;
    private EventManager.TimeListener listener;
    public boolean pending;
    private long key;

    private Builder(String str) {
      this.name = str;
      this.key = 1L;
    }

    public Builder(@NonNull String str, EventManager.TimeListener timeListener) {
      this(str);
      this.listener = timeListener;
    }

    /**
     * Example: expiryWindow 1000 with pairs (3,500) and (1,200) gives the schedule {1500=3,
     * 1700=1}. Pairs that reach the same cumulative threshold collide, and the later pair's bitmap
     * wins.
     */
    public final Measurement build() {
      SortedMap<Long, Long> map = new TreeMap<>();
      long j = expiryWindow;
      for (Pair<Long, Long> pair : pairs) {
        long estimate = pair.first;
        j += pair.second;
        map.put(j, estimate);
      }

      return new TimedMeasurement(name, key, expiryWindow, map, active, pending, listener);
    }
  }

  protected Measurement(String name, long key, long expiryWindow, boolean active, boolean pending,
      SortedMap<Long, Long> schedule) {
    this.name = name;
    this.key = key;
    this.expiryWindow = expiryWindow;
    this.active = active;
    this.pending = pending;
    this.schedule = schedule;
  }

  @Override
  public String toString() {
    // PreferenceStore uses this text as the key for stored timestamps, so changing its format
    // would leave earlier saved values unread.
    String s = new StringBuilder()
        .append(decodeString("", 0, '\0', "", "").intern()).append(name)
        .append(decodeString("", 0, '\u6a91', "", "").intern()).append(key)
        .toString();

    int t = decodeCounterB + 75;
    decodeCounterA = t % 128;
    if (t % 2 != 0) {
      ((Measurement) null).hashCode();
    }
    return s;
  }

  @Override
  public boolean equals(Object other) {
    if (!(other instanceof Measurement)) {
      return false;
    }

    Measurement otherMeasure = (Measurement) other;
    if (otherMeasure.key == this.key) {
      int t = decodeCounterA + 51;
      decodeCounterB = t % 128;
      if (otherMeasure.name.equals(this.name)) {
        t = decodeCounterB + 103;
        decodeCounterA = t % 128;
        return true;
      }
    }
    return false;
  }

  @Override
  public int hashCode() {
    int t = decodeCounterB + 125;
    decodeCounterA = t % 128;
    // Consistent with equals because it combines the same two fields. The cast keeps only the low
    // 32 bits of the key.
    int hash = this.name.hashCode() + (int) key;
    t = decodeCounterB + 125;
    decodeCounterA = t % 128;
    if (t % 2 != 0) {
      ((Measurement) null).hashCode();
    }
    return hash;
  }

  public abstract void refresh();

  public final long getId() {
    int t = decodeCounterA + 81;
    decodeCounterB = t % 128;
    long id;
    if (t % 2 == 0) {
      id = this.key;
      int length = ((Object[]) null).length;
    } else {
      id = this.key;
    }
    return id;
  }

  /**
   * Clones the state arrays so the caller's arrays stay unchanged. For each position it then mixes
   * them with CharMixer and XORs the data char with one state char and the static key.
   */
  private static String decodeString(String inputString, int shift, char base, String modifier, String data) {
    int t = decodeCounterA + 51;
    decodeCounterB = t % 128;
    char[] chars = (data != null) ? data.toCharArray() : null;
    char[] modsChars = (modifier != null) ? modifier.toCharArray() : null;
    char[] charsData = null;
    if (inputString != null) {
      t = decodeCounterA + 3;
      decodeCounterB = t % 128;
      charsData = inputString.toCharArray();
    }
    charsData = charsData.clone();
    modsChars = modsChars.clone();
    charsData[0] ^= base;
    modsChars[2] += shift;
    final int length = chars.length;
    char[] keyChars = new char[length];
    for (int i = 0; length > i; ++i) {
      CharMixer.mixPair(charsData, modsChars, i);
      keyChars[i] = (char) (chars[i] ^ charsData[(i + 3) % 4] ^ decodeKeyLong);
    }
    return new String(keyChars);
  }
}
