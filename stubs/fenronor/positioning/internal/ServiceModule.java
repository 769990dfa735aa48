// Stand-in for fenronor.positioning.internal.ServiceModule, a type of the fenronor SDK that is not in this source tree.
// Declares only what the SDK files here use; it does no work.
package fenronor.positioning.internal;

import android.content.Context;

import dagger.MembersInjector;
import dagger.internal.Factory;

import javax.inject.Provider;

public class ServiceModule {
    public static Factory<LocationDbHelper> create(MembersInjector<LocationDbHelper> injector,
            Provider<Context> contextProvider) {
        return null;
    }
}
