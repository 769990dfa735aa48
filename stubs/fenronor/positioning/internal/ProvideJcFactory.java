// Stand-in for fenronor.positioning.internal.ProvideJcFactory, a type of the fenronor SDK that is not in this source tree.
// Declares only what the SDK files here use; it does no work.
package fenronor.positioning.internal;

import dagger.internal.Factory;

public class ProvideJcFactory {
    public static Factory<Clock> create(AppModule module) {
        return null;
    }
}
