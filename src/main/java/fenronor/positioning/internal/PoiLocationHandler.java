/*
 * Maps Wi-Fi and GPS positioning events onto point-of-interest location states. The constructor
 * subscribes to both positioning sources. onEvent expects a two-element payload of a certainty
 * value and a POI. It classifies the POI's type string with getUserStateLocationType and publishes
 * a LocationStateModel stamped with the current time. Events with a malformed payload or an
 * unrecognised POI type are logged and dropped, and the type names and log messages are rebuilt at
 * runtime by decodeText from scrambleTable.
 */
package fenronor.positioning.internal;

import fenronor.pd.service.ServiceLoggingSettings;
import fenronor.pd.service.api.poi.POI;
import fenronor.pd.service.api.userstate.location.UserStateLocationType;
import fenronor.pd.service.userstate.EventSource;
import fenronor.pd.service.userstate.LocationStateModel;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public final class PoiLocationHandler extends AbstractStateListener {
  public PoiLocationHandler(
      @NonNull UserStateEnvironment observeWhereEnv,
      @NonNull SensorHub sensorHub, @NonNull Config2 configReader) {
    super(observeWhereEnv, sensorHub, configReader);

    List<EventSource> eventSources = new ArrayList<>();

    eventSources.add(EventSource.WIFI_POSITIONING);
    eventSources.add(EventSource.GPS_POSITIONING);

    registerSources(eventSources);
  }

  @Override
  public final void onEvent(EventSource source, Object... data) {
    // Guards the casts below: data[0] is read as a float and data[1] as a POI. Any payload that is
    // not exactly two elements is logged and ignored instead of failing on an index.
    if (data == null || !(data.length == 2)) {
      SdkLogger.getInstance()
          .log(ServiceLoggingSettings.LogType.GENERAL, decodeText('\ub63e', 47, 0).intern());
      return;
    }

    // The cast throws ClassCastException if the second element is not a POI.
    UserStateLocationType userStateLocationType = getUserStateLocationType((POI) data[1]);
    // ALL is the classifier's no-match result, so a POI whose type is not in the known list
    // publishes nothing.
    if (userStateLocationType == UserStateLocationType.ALL) {
      SdkLogger.getInstance()
          .log(ServiceLoggingSettings.LogType.GENERAL, decodeText('\u3059', 43, 47).intern());
      return;
    }

    long timestamp = System.currentTimeMillis();
    float certainty = 0f;

    // Only Wi-Fi events add their payload value; for a GPS event the certainty stays 0f.
    if (source == EventSource.WIFI_POSITIONING) {
      certainty += (float) data[0];
    } else if (source == EventSource.GPS_POSITIONING) {}

    LocationStateModel stateModel =
        new LocationStateModel(timestamp, certainty, userStateLocationType);

    publisher.onStateUpdate(stateModel, data);
  }

  /**
   * Classifies a POI by comparing its lower-cased type with each decoded, lower-cased name in
   * turn, which makes the match case-insensitive. The first equal name picks the type. A null type
   * or no match keeps the initial ALL.
   */
  private static UserStateLocationType getUserStateLocationType(POI poi) {
    UserStateLocationType result = UserStateLocationType.ALL;
    String poiType = poi.getType();

    if (poiType != null) {
      String lowerCasePoiType = poiType.toLowerCase();
      // Each name is read from its own slice of scrambleTable, and the slices run back to back.
      // The first takes 6 chars from offset 90, so the next starts at 96 and takes 13, reaching
      // 109, and so on up to offset 240 + 4.
      String pattern = decodeText('\ude30', 6, 90);

      if (lowerCasePoiType.equals(pattern.intern().toLowerCase())) {
        result = UserStateLocationType.SCHOOL;
      } else {
        pattern = decodeText('\u05ad', 13, 96);
        if (lowerCasePoiType.equals(pattern.intern().toLowerCase())) {
          result = UserStateLocationType.MALL;
        } else {
          pattern = decodeText('\ue7bb', 8, 109);
          if (lowerCasePoiType.equals(pattern.intern().toLowerCase())) {
            result = UserStateLocationType.DOG_PARK;
          } else {
            pattern = decodeText('\u3c55', 16, 117);
            if (lowerCasePoiType.equals(pattern.intern().toLowerCase())) {
              result = UserStateLocationType.PLACE_OF_WORSHIP;
            } else {
              pattern = decodeText('\0', 14, 133);
              if (lowerCasePoiType.equals(pattern.intern().toLowerCase())) {
                result = UserStateLocationType.POLICE_STATION;
              } else {
                pattern = decodeText('\u1577', 11, 147);
                if (lowerCasePoiType.equals(pattern.intern().toLowerCase())) {
                  result = UserStateLocationType.PARKING_LOT;
                } else {
                  pattern = decodeText('\0', 16, 158);
                  if (lowerCasePoiType.equals(pattern.intern().toLowerCase())) {
                    result = UserStateLocationType.FOOTBALL_STADIUM;
                  } else {
                    pattern = decodeText('\uca36', 3, 174);
                    if (lowerCasePoiType.equals(pattern.intern().toLowerCase())) {
                      result = UserStateLocationType.GYM;
                    } else {
                      pattern = decodeText('\u3405', 7, 177);
                      if (lowerCasePoiType.equals(pattern.intern().toLowerCase())) {
                        result = UserStateLocationType.AIRPORT;
                      } else {
                        pattern = decodeText('\0', 6, 184);
                        if (lowerCasePoiType.equals(pattern.intern().toLowerCase())) {
                          result = UserStateLocationType.SPORTS;
                        } else {
                          pattern = decodeText('\udce1', 15, 190);
                          if (lowerCasePoiType.equals(pattern.intern().toLowerCase())) {
                            result = UserStateLocationType.RAILWAY_STATION;
                          } else {
                            pattern = decodeText('\u70ab', 5, 205);
                            if (lowerCasePoiType.equals(pattern.intern().toLowerCase())) {
                              result = UserStateLocationType.HOTEL;
                            } else {
                              pattern = decodeText('\ue720', 10, 210);
                              if (lowerCasePoiType.equals(pattern.intern().toLowerCase())) {
                                result = UserStateLocationType.UNIVERSITY;
                              } else {
                                pattern = decodeText('\0', 8, 220);
                                if (lowerCasePoiType.equals(pattern.intern().toLowerCase())) {
                                  result = UserStateLocationType.HOSPITAL;
                                } else {
                                  pattern = decodeText('\0', 12, 228);
                                  if (lowerCasePoiType.equals(pattern.intern().toLowerCase())) {
                                    result = UserStateLocationType.FUEL_STATION;
                                  } else {
                                    pattern = decodeText('\0', 4, 240);
                                    if (lowerCasePoiType.equals(pattern.intern().toLowerCase())) {
                                      result = UserStateLocationType.GOLF;
                                    }
                                  }
                                }
                              }
                            }
                          }
                        }
                      }
                    }
                  }
                }
              }
            }
          }
        }
      }
    }

    return result;
  }

  // Decodes an obfuscated string from the table by XOR with the key and a position-dependent value.
  private static String decodeText(char key, int length, int offset) {
    char[] result = new char[length];
    int index = 0;
    while (index < length) {
      // index * xorKey is a long, and the char cast keeps only its low 16 bits. At index 0 that
      // term is 0, so the first char is simply key ^ scrambleTable[offset]. Later chars also vary
      // with their position.
      result[index] = (char) (key ^ scrambleTable[offset + index] ^ (index * xorKey));
      index++;
    }
    return new String(result);
  }

  /**
   * Only the low 16 bits of this value affect decoded chars, because the low 16 bits of index *
   * xorKey depend on nothing higher.
   */
  private static long xorKey = 2138725754640509241L;

  /**
   * Shared source for every decodeText call; the log messages read indexes 0 to 89 and the type
   * names 90 to 243.
   */
  private static char[] scrambleTable = {};
}
