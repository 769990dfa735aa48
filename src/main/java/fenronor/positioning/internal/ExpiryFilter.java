/*
 * Selects the measurements that are due and refreshes them. filter keeps the events whose age
 * since lastTimestamp exceeds expiryWindow and whose schedule allows them. For each one it logs
 * it, calls refresh and sets lastTimestamp to the current time. The schedule check maps age
 * thresholds to bitmaps of bucket flags. On first use it creates the count and range buckets on
 * the shared CipherHelper, and it requires each selected bucket to report isSatisfied.
 */
package fenronor.positioning.internal;

import fenronor.pd.service.ServiceLoggingSettings;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;

public final class ExpiryFilter {
  private Clock clock;
  /**
   * Holds the buckets, which are created once and reused. EventManager passes the same object to
   * its own constructor.
   */
  private CipherHelper bucketState;

  private static long decodeKey;

  private static int counter = 0;
  private static int seedState = 1;
  private static char[] charTable;

  public ExpiryFilter(Clock clock, CipherHelper bucketState) {
    this.clock = clock;
    this.bucketState = bucketState;
  }

  /**
   * Returns the new list of processed events, not the input collection. Its elements are the same
   * objects as the input's, so their updated timestamps are visible through the input as well.
   */
  public final Collection<Measurement> filter(@NonNull final Collection<Measurement> events) {
    List<Measurement> s;
    Iterator<Measurement> iter;
    int t = counter + 113;
    seedState = t % 128;
    if (t % 2 != 0) {
      s = selectExpired(clock.now(), events);
      iter = s.iterator();
    } else {
      s = selectExpired(clock.now(), events);
      iter = s.iterator();
      int dLen = ((Object[]) null).length;
    }

    while ( iter.hasNext() ) {
      t = seedState + 89;
      counter = t % 128;
      process(iter.next());
    }

    return s;
  }

  private void process(Measurement event) {
    int t = seedState + 69;
    counter = t % 128;
    // The time is read before refresh, so however long refresh takes is not counted into the new
    // lastTimestamp.
    long c = clock.now();
    AppLogger.getInstance().log(ServiceLoggingSettings.LogType.EVENTS,
      decodeString('\u1723', 22, 0).intern(),
      event.toString());
    event.refresh();
    event.lastTimestamp = c;
    t = seedState + 49;
    counter = t % 128;
  }

  @NonNull
  private List<Measurement> selectExpired(long now, Collection<Measurement> eventsList) {
    List<Measurement> result = new ArrayList<>();
    Iterator<Measurement> i = eventsList.iterator();
    while (i.hasNext()) {
      int t = counter + 3;
      seedState = t % 128;
      Measurement e = i.next();
      long age = now - e.lastTimestamp;
      if (age > e.expiryWindow) {
        t = counter + 87;
        seedState = t % 128;
        if (t % 2 == 0) {
          boolean eligible = isEligible(age, e.schedule);
          ((ExpiryFilter) null).hashCode();
          if (eligible) {
            result.add(e);
          }
        } else if (isEligible(age, e.schedule)) {
          result.add(e);
        }
      }
      int t2 = seedState + 17;
      counter = t2 % 128;
    }

    return result;
  }

  /**
   * An empty schedule means eligible. Otherwise entries are walked in ascending key order. Keys
   * below the age are skipped, and every key at or above it has the buckets in its bitmap checked.
   * Any unsatisfied bucket returns false. If none fails, including when every key is below the
   * age, the result is true.
   */
  private boolean isEligible(long adjustedAge, SortedMap<Long, Long> schedule) {
    final int t = counter + 41;
    seedState = t % 128;
    if (t % 2 != 0) {
      if (schedule.isEmpty()) {
        return true;
      }
    } else {
      boolean empty = schedule.isEmpty();
      int trap = 15 / 0;
      if (empty) {
        return true;
      }
    }

    Iterator<Map.Entry<Long, Long>> i = schedule.entrySet().iterator();
    int t3 = seedState + 97;
    counter = t3 % 128;
    while (i.hasNext()) {
      Map.Entry<Long, Long> e;
      int t2 = seedState + 59;
      counter = t2 % 128;
      if (t2 % 2 != 0) {
        e = i.next();
        long k = e.getKey();
        ((ExpiryFilter) null).hashCode();
        if (adjustedAge > k) {
          continue;
        }
      } else {
        e = i.next();
        if (adjustedAge > e.getKey()) {
          continue;
        }
      }

      // Only the first two entries of Bucket.flags are tested. A set flag equal to 1 adds the
      // count bucket, and a set flag equal to 2 adds the range bucket.
      long bitmap = e.getValue();
      CipherHelper cipher = this.bucketState;
      List<Bucket> list = new ArrayList<>();
      long[] bits = Bucket.flags;
      long mask = 0L;

      for (int index = 0; index < 2; index++) {
        long bit = bits[index];
        if ((bitmap & bit) != 0L) {
          t3 = counter + 67;
          seedState = t3 % 128;
          addPrimary: {
            if (t3 % 2 != 0) {
              mask |= bit;
              if (bit != 1L) {
                break addPrimary;
              }
            } else {
              mask ^= bit;
              if (bit != 1L) {
                break addPrimary;
              }
            }
            int t4 = seedState + 49;
            counter = t4 % 128;
            if (t4 % 2 != 0) {
              Bucket primary = cipher.firstBucket;
              int length = ((Object[]) null).length;
              if (primary == null) {
                cipher.firstBucket = new CountBucket(cipher.services);
              }
            } else if (cipher.firstBucket == null) {
              cipher.firstBucket = new CountBucket(cipher.services);
            }
            list.add(cipher.firstBucket);
          }
          if (bit == 2L) {
            int t4 = seedState + 29;
            counter = t4 % 128;
            if (cipher.secondBucket == null) {
              cipher.secondBucket = new RangeBucket(cipher.services);
            }
            list.add(cipher.secondBucket);
          }
        }
      }
      // every flag in the bitmap must be backed by a known bucket
      if (mask != bitmap) {
        throw new IllegalStateException(CipherHelper.decode(
              -95, (byte) -49, (short) 0, 134424650, 1139154818
        ).intern());
      }

      // Buckets are checked in the order they were collected, and the first unsatisfied one ends
      // the whole check with false.
      for (Bucket b : list) {
        if (b.isSatisfied()) {
          continue;
        }
        int t4 = seedState + 19;
        counter = t4 % 128;
        return false;
      }
    }
    return true;
  }

  static {
    decodeKey = -1188012411669876455L;
    charTable = "".toCharArray();
  }

  /**
   * Produces len chars starting at offset in charTable, each XORed with its index times the key
   * and with c.
   */
  private static String decodeString(char c, int len, int offset) {
    int t = seedState + 95;
    counter = t % 128;
    char[] result = new char[len];
    for (int index = 0; index < len; index++) {
      result[index] = (char) (charTable[offset + index] ^ (index * decodeKey) ^ (c));
    }

    String s = new String(result);
    int t2 = counter + 1;
    seedState = t2 % 128;
    if (t2 % 2 == 0) {
      ((ExpiryFilter) null).hashCode();
    }
    return s;
  }
}
