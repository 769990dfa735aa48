// Stand-in for fenronor.positioning.internal.Candidate2, a type of the fenronor SDK that is not in this source tree.
// Declares only what the SDK files here use; it does no work.
package fenronor.positioning.internal;

public interface Candidate2 extends Candidate {
    boolean matches(Candidate2 other);
}
