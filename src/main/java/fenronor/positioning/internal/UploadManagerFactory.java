package fenronor.positioning.internal;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class UploadManagerFactory implements Factory<UploadManager> {

    private static boolean assertionsDisabled = true;
    private final Provider<Config2> settingsProvider;
    private final Provider<Context> contextProvider;
    private final Provider<LocationDbHelper> dbHelperProvider;
    private final Provider<EventLogger> loggerProvider;

    private UploadManagerFactory(Provider<Context> contextProvider,
                         Provider<LocationDbHelper> dbHelperProvider, Provider<EventLogger> loggerProvider, Provider<Config2> settingsProvider) {
        if (!assertionsDisabled && contextProvider == null) {
            throw new AssertionError();
        }
        this.contextProvider = contextProvider;
        if (!assertionsDisabled && dbHelperProvider == null) {
            throw new AssertionError();
        }
        this.dbHelperProvider = dbHelperProvider;
        if (!assertionsDisabled && loggerProvider == null) {
            throw new AssertionError();
        }
        this.loggerProvider = loggerProvider;
        if (!assertionsDisabled && settingsProvider == null) {
            throw new AssertionError();
        }
        this.settingsProvider = settingsProvider;
    }





    @Override
    public UploadManager get() {
        return new UploadManager(contextProvider.get(), dbHelperProvider.get(), loggerProvider.get(), settingsProvider.get());
    }

    public static Factory<UploadManager> create(
            Provider<Context> contextProvider,
            Provider<LocationDbHelper> dbHelperProvider,
            Provider<EventLogger> loggerProvider,
            Provider<Config2> settingsProvider) {
        return new UploadManagerFactory(contextProvider, dbHelperProvider, loggerProvider, settingsProvider);
    }


}
