package fenronor.positioning.internal;

import fenronor.pd.service.MobilityService;

import dagger.Component;

import javax.inject.Singleton;

@Singleton
@Component(modules = {
        AppModule.class })
public interface MobilityComponent {
  void injectMobilityService(MobilityService mobilityService);
}
