// Stand-in for fenronor.positioning.internal.CountBucket, a type of the fenronor SDK that is not in this source tree.
// Declares only what the SDK files here use; it does no work.
package fenronor.positioning.internal;

public class CountBucket extends Bucket {

    public CountBucket(Config2 config) {
    }

    @Override
    public boolean isSatisfied() {
        return false;
    }
}
