// Stand-in for fenronor.positioning.internal.LocationReporter, a type of the fenronor SDK that is not in this source tree.
// Declares only what the SDK files here use; it does no work.
package fenronor.positioning.internal;

public class LocationReporter {
}
