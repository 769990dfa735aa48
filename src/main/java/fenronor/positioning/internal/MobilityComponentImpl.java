package fenronor.positioning.internal;

import fenronor.pd.service.MobilityService;

import android.content.Context;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.MembersInjectors;

import java.io.UnsupportedEncodingException;
import java.util.List;

import javax.inject.Provider;

public final class MobilityComponentImpl implements MobilityComponent {
  private Provider<LocationDbHelper> fbProvider;
  private Provider<Context> contextProvider;
  private Provider<EventLogger> jeProvider;
  private Provider<Config2> jaProvider;
  private Provider<ScanConfig> dxProvider;
  private Provider<NetworkClient> ekProvider;
  private Provider<Clock> jcProvider;
  private Provider<LocationWifiFilter> elProvider;
  private Provider<List<LocationSink>> dsListProvider;
  private Provider<EventManager> btProvider;
  private Provider<ConfigProvider> euProvider;
  private Provider<UploadManager> ewProvider;
  private Provider<LocationCacheExporter> emProvider;
  private Provider<List<ExportTask>> egListProvider;
  private Provider<DataUploader> esProvider;
  private Provider<ScanReporterHolder> eqProvider;
  private Provider<LocationDispatcher> efProvider;
  private MembersInjector<MobilityService> membersInjector;

  public MobilityComponentImpl(Builder builder, byte unused) {
    this(builder);
  }

  private MobilityComponentImpl(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static Builder newBuilder() {
    return new Builder();
  }

  private void initialize(final Builder builder) {

    this.contextProvider = DoubleCheck.provider(ProvideContextFactory.create(Builder.getModule(builder)));

    this.fbProvider =
        DoubleCheck.provider(
            ServiceModule.create(MembersInjectors.noOp(), contextProvider));

    this.jeProvider = DoubleCheck.provider(ProvideJeFactory.create(Builder.getModule(builder)));

    this.jaProvider = DoubleCheck.provider(ProvideJaFactory.create(Builder.getModule(builder)));

    this.dxProvider = DoubleCheck.provider(ProvideDxFactory.create(Builder.getModule(builder)));

    this.ekProvider =
        DoubleCheck.provider(NetworkModule.create(fbProvider, jeProvider, jaProvider, dxProvider));

    this.jcProvider = DoubleCheck.provider(ProvideJcFactory.create(Builder.getModule(builder)));

    this.elProvider =
        DoubleCheck.provider(LocationWifiFilterFactory.create(ekProvider, jeProvider, dxProvider, jcProvider));

    this.dsListProvider =
        DoubleCheck.provider(ProvideDsListFactory.create(Builder.getModule(builder), elProvider));

    this.btProvider = DoubleCheck.provider(ProvideBtFactory.create(Builder.getModule(builder)));

    this.euProvider = EventModule.create(jaProvider);

    this.ewProvider =
        DoubleCheck.provider(UploadManagerFactory.create(contextProvider, fbProvider, jeProvider, jaProvider));

    this.emProvider =
        DoubleCheck.provider(MotionModule.create(fbProvider, euProvider, ewProvider, jeProvider, jaProvider, dxProvider));

    this.egListProvider =
        DoubleCheck.provider(ProvideEgListFactory.create(Builder.getModule(builder), emProvider));

    this.esProvider =
        DoubleCheck.provider(ScheduleModule.create(btProvider, egListProvider, ewProvider, jeProvider));

    this.eqProvider = DoubleCheck.provider(UploadModule.create(btProvider, esProvider));

    this.efProvider = LocationDispatcherFactory.create(fbProvider, dsListProvider, eqProvider);

    this.membersInjector = MobilityServiceMembersInjector.create(efProvider);
  }

  @Override
  public final void injectMobilityService(MobilityService service) {
    membersInjector.injectMembers(service);
  }

  public static final class Builder {
    public AppModule module;

    private Builder() {}

    static AppModule getModule(Builder builder) {
      int counter = aCount + 71;
      nCount = counter % 128;
      AppModule module = builder.module;
      counter = nCount + 91;
      aCount = counter % 128;
      return module;
    }

    // Decodes an obfuscated string through the character table.
    public static String decryptString(final int[] codes, final String chars, final int shift,
                                       final String nKey) {
      int counter = aCount + 97;
      nCount = counter % 128;
      byte[] keyBytes = null;
      try {
        keyBytes = nKey != null ? nKey.getBytes("ISO-8859-1") : null;
      } catch (UnsupportedEncodingException e) {
        throw sneakyThrow(e);
      }
      char[] keyChars = null;
      if (chars != null) {
        counter = aCount + 111;
        nCount = counter % 128;
        keyChars = chars.toCharArray();
        if (counter % 2 == 0) {
          ((Builder) null).hashCode();
        }
      }
      char[] result = null;
      char[] table = charTable;
      int checkKey = charOffset;
      if (decodeBytes) {
        int length = keyBytes.length;
        result = new char[length];
        for (int i = 0; i < length; i++) {
          counter = nCount + 119;
          aCount = counter % 128;
          result[i] = (char) (table[keyBytes[length - 1 - i] + shift] - checkKey);
        }
        return new String(result);
      }
      int length = 0;
      if (decodeChars) {
        counter = nCount + 69;
        aCount = counter % 128;
        length = keyChars.length;
        result = new char[length];
        for (int i = 0; i < length; i++) {
          counter = nCount + 69;
          aCount = counter % 128;
          result[i] = (char) (table[keyChars[length - 1 - i] - shift] - checkKey);
        }
        return new String(result);
      } else {
        length = codes.length;
        result = new char[length];
        for (int i = 0; i < length; i++) {
          result[i] = (char) (table[codes[length - 1 - i] - shift] - checkKey);
        }
        return new String(result);
      }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
    }

    private static int charOffset = 22;
    private static boolean decodeBytes = true;
    private static boolean decodeChars = true;
    private static int nCount = 1;
    private static int aCount = 0;
    private static char[] charTable = {};
  }
}
