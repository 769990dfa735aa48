/*
 * Holds one mode's request timing, failure count, fetch radius and storage.
 */
package fenronor.positioning.internal;

public final class ModeState {
  long lastRequestTime = 0;
  int failureCount = 0;
  final double minDistance;
  ModeStorage storage;

  public ModeState(ModeStorage s, double minDist) {
    minDistance = minDist * 1000 * 0.85;
    storage = s;
  }
}
