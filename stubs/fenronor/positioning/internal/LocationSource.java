// Stand-in for fenronor.positioning.internal.LocationSource, a type of the fenronor SDK that is not in this source tree.
// Declares only what the SDK files here use; it does no work.
package fenronor.positioning.internal;

public interface LocationSource extends LocationSource2 {
    boolean isAvailable();

    boolean start(Candidate request);

    @Override
    default boolean start(Candidate2 request) {
        return start((Candidate) request);
    }
}
