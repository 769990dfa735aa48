package fenronor.positioning.internal;

import android.content.Context;

import dagger.Module;
import dagger.Provides;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Singleton;

@Module
public class AppModule implements CoreModule {
  private final Context context;
  private final EventLogger settings;
  private final EventManager session;
  private final Config2 config;
  private final ScanConfig storage;
  private final Clock clock;

  public AppModule(Context context, EventLogger settings, EventManager session, Config2 config, ScanConfig storage, Clock clock) {
    this.context = context;
    this.settings = settings;
    this.session = session;
    this.config = config;
    this.storage = storage;
    this.clock = clock;
  }

  @Provides
  @Singleton
  public Context provideContext() {
    return context;
  }

  @Provides
  @Singleton
  public EventLogger provideSettings() {
    return settings;
  }

  @Provides
  @Singleton
  public Config2 provideConfig() {
    return config;
  }

  @Provides
  @Singleton
  public EventManager provideSession() {
    return session;
  }

  @Provides
  @Singleton
  public ScanConfig provideStorage() {
    return storage;
  }

  @Provides
  @Singleton
  public Clock provideClock() {
    return clock;
  }

  @Provides
  @Singleton
  public List<LocationSink> provideLocationSinks(LocationWifiFilter wifiFilter) {
    List<LocationSink> sinks = new ArrayList<>();
    sinks.add(wifiFilter);
    return sinks;
  }

  @Provides
  @Singleton
  public List<ExportTask> provideMotionSinks(LocationCacheExporter cacheExporter) {
    List<ExportTask> sinks = new ArrayList<>();
    sinks.add(cacheExporter);
    return sinks;
  }
}
