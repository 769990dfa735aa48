/*
 * Keeps the current value of every FenronorServiceAnalyticsParams entry in that entry's own
 * booleanValues or intValues map, under its key, and converts these values to and from text. FLAG
 * entries hold booleans that enable turns on. COUNTER entries hold integers that increment raises
 * by one. resetDefaults sets both kinds back to false and 0. toSerialString and applyFromString
 * write and read the values by position in enum order, each followed by one decoded separator,
 * while toJsonString emits an array of key and value objects. The readers unbox stored values, so
 * resetDefaults or applyFromString must have filled every entry before toSerialString,
 * toJsonString or increment runs.
 */
package fenronor.positioning.internal;

import fenronor.pd.service.ServiceLoggingSettings;
import fenronor.pd.service.analytics.FenronorServiceAnalyticsParams;
import fenronor.pd.service.analytics.AnalyticsType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AnalyticsParamsCodec {
    /**
     * Most methods rewrite stateIndex and stepCounter, each time as the other counter plus a
     * constant, reduced modulo 128, so both stay in the range 0 to 127.
     */
    private static int stateIndex;
    private static int stepCounter;
    private static long xorKey;

    static {
        stepCounter = 1;
        xorKey = -5111049320103220890L;
    }

    // Restores the parameter values from a separated string; resets all of them if the count does not match.
    public static void applyFromString(String string) {
        // String.split treats the separator as a regular expression and drops trailing empty
        // tokens, so a trailing separator adds no token.
        String[] strings = string.split(decrypt("").intern());
        // The token count must equal the number of all enum values, not just the FLAG and COUNTER
        // ones: with four entries, four tokens are read and three tokens trigger resetDefaults.
        if ((strings.length == FenronorServiceAnalyticsParams.values().length ? 1 : 0) != 1) {
            int originalStateIndex = stepCounter + 75;
            stateIndex = originalStateIndex % 128;
            if (originalStateIndex % 2 != 0) {
                resetDefaults();
                int i = 5 / 0;
            } else {
                resetDefaults();
            }
            return;
        }

        int i = 0;
        // indexCounter points at the next token and advances only for FLAG and COUNTER entries, so
        // those two types take the tokens in enum order.
        int indexCounter = 0;
        FenronorServiceAnalyticsParams[] paramArray = FenronorServiceAnalyticsParams.values();
        int lengthParams = paramArray.length;
        while ((i < lengthParams ? 0 : 53) == 0) {
            int originalStateIndex = stepCounter + 65;
            stateIndex = originalStateIndex % 128;
            int xx = originalStateIndex % 2;
            FenronorServiceAnalyticsParams param = paramArray[i];
            int indexCounter2;
            int parsedInt;
            switch (param.type) {
                default:
                    break;
                case FLAG:
                    indexCounter2 = indexCounter + 1;
                    // Boolean.parseBoolean yields true only for "true" in any letter case; any
                    // other token, a number included, becomes false.
                    boolean bolz = Boolean.parseBoolean(strings[indexCounter]);
                    param.booleanValues.put(param.key, bolz);
                    indexCounter = indexCounter2;
                    break;
                case COUNTER:
                    indexCounter2 = indexCounter + 1;
                    // A token that is not a decimal int throws NumberFormatException, leaving
                    // earlier entries already overwritten and later ones unchanged.
                    parsedInt = Integer.parseInt(strings[indexCounter]);
                    param.intValues.put(param.key, parsedInt);
                    indexCounter = indexCounter2;
                    break;
            }
            i++;
        }
    }

    public static String toSerialString() {
        StringBuilder stringBuilder = new StringBuilder();
        FenronorServiceAnalyticsParams[] analyticsParamList = FenronorServiceAnalyticsParams.values();
        int length = analyticsParamList.length;
        for (int i = 0; (i < length ? 0 : 1) != 1; i++) {
            int originalStateIndex = stepCounter + 95;
            stateIndex = originalStateIndex % 128;
            FenronorServiceAnalyticsParams analyticsParam;
            if (originalStateIndex % 2 != 0) {
                analyticsParam = analyticsParamList[i];
                int typeOrdinal = analyticsParam.type.ordinal();
                int nullLength = ((Object[]) null).length;
                switch (typeOrdinal) {
                    case 0:
                        break;
                    case 1:
                        stringBuilder.append(analyticsParam.booleanValues.get(analyticsParam.key).booleanValue());
                        stringBuilder.append(decrypt("").intern());
                        continue;
                    default:
                        continue;
                }
            } else {
                analyticsParam = analyticsParamList[i];
                switch (analyticsParam.type) {
                    default:
                        continue;
                    case FLAG:
                        // StringBuilder writes the text true or false, which Boolean.parseBoolean
                        // in applyFromString reads back unchanged.
                        stringBuilder.append(analyticsParam.booleanValues.get(analyticsParam.key).booleanValue());
                        stringBuilder.append(decrypt("").intern());
                        continue;
                    case COUNTER:
                        break;
                }
            }
            // COUNTER entries reach this point when the switch breaks; a value of 7 is written as
            // the text 7 followed by the separator.
            stringBuilder.append(analyticsParam.intValues.get(analyticsParam.key).intValue());
            stringBuilder.append(decrypt("").intern());

            int originalStateIndex2 = (stateIndex + 101);
            stepCounter = originalStateIndex2 % 128;
        }

        // Drops the trailing separator.
        int length2 = stringBuilder.toString().length();
        // Cutting one character assumes a one-character separator; with no FLAG or COUNTER entry
        // the builder is empty and substring(0, -1) throws StringIndexOutOfBoundsException.
        return stringBuilder.toString().substring(0, (length2 - 1));
    }

    private int hashCodeSuper() {
        return super.hashCode();
    }

    // Sets every counter to 0 and every flag to false.
    public static void resetDefaults() {
        int originalStateIndex = stepCounter + 33;
        stateIndex = originalStateIndex % 128;
        FenronorServiceAnalyticsParams[] paramList;
        int length;
        if (originalStateIndex % 2 != 0) {
            paramList = FenronorServiceAnalyticsParams.values();
            length = paramList.length;
        } else {
            paramList = FenronorServiceAnalyticsParams.values();
            length = paramList.length;
        }
        for (int i = 0; (i < length ? 57 : 31) != 31; i++) {
            FenronorServiceAnalyticsParams param = paramList[i];
            // Entries of any other type keep whatever they hold.
            switch (param.type) {
                default:
                    break;
                case FLAG:
                    // put creates the map entry when it is absent, and the unboxing reads
                    // elsewhere in this class depend on that entry existing.
                    param.booleanValues.put(param.key, Boolean.FALSE);
                    int originalStateIndex2 = stateIndex + 37;
                    stepCounter = originalStateIndex2 % 128;
                    break;
                case COUNTER:
                    param.intValues.put(param.key, 0);
                    break;
            }
        }
    }

    public static String toJsonString() {
        String result;
        int originalStateIndex = stateIndex + 11;
        stepCounter = originalStateIndex % 128;
        int parity = originalStateIndex % 2;
        result = buildJsonArray().toString();
        int originalStateIndex2 = stateIndex + 79;
        stepCounter = originalStateIndex2 % 128;
        if ((originalStateIndex2 % 2 == 0 ? '_' : 'W') != 'W') {
            ((AnalyticsParamsCodec) null).hashCodeSuper();
        }
        return result;
    }

    private static JSONArray buildJsonArray() {
        // Objects are added as each one is finished, so an early return still hands back the
        // entries completed so far.
        JSONArray jsonArray = new JSONArray();
        FenronorServiceAnalyticsParams[] paramArray;
        int length;
        try {
            if (false) {
                throw (JSONException) null;
            }
            paramArray = FenronorServiceAnalyticsParams.values();
            length = paramArray.length;
        } catch (JSONException e) {
            AppLogger.getInstance().log(ServiceLoggingSettings.LogType.ERROR, (decrypt("").intern()));
            return jsonArray;
        }
        int originalStateIndex = stateIndex + 7;
        stepCounter = originalStateIndex % 128;
        int xx = originalStateIndex % 2;
        int i = 0;
        while (true) {
            if ((i >= length ? 24 : 54) != 24) {
                try {
                    FenronorServiceAnalyticsParams analyticsParam = paramArray[i];
                    JSONObject jsonObject = new JSONObject();
                    // The key is put under one decoded name before the type is examined, so an
                    // entry of another type appears with its key alone.
                    jsonObject.put(decrypt("").intern(), analyticsParam.key);
                    switch (analyticsParam.type) {
                        default:
                            break;
                        case FLAG:
                            // Values go in as JSON strings, not as booleans or numbers: an enabled
                            // flag appears as "true" and a counter of 12 as "12".
                            jsonObject.put(decrypt("").intern(), Boolean.valueOf(analyticsParam.booleanValues.get(analyticsParam.key).booleanValue()).toString());
                            int originalStateIndex3 = stateIndex + 23;
                            stepCounter = originalStateIndex3 % 128;
                            break;
                        case COUNTER:
                            jsonObject.put(decrypt("").intern(), Integer.valueOf(analyticsParam.intValues.get(analyticsParam.key).intValue()).toString());
                            int originalStateIndex2 = stateIndex + 123;
                            stepCounter = originalStateIndex2 % 128;
                            break;
                    }
                    jsonArray.put(jsonObject);
                    i++;
                } catch (JSONException e3) {
                    // A JSONException from put is logged through AppLogger and ends the walk.
                    AppLogger.getInstance().log(ServiceLoggingSettings.LogType.ERROR, decrypt("").intern());
                    return jsonArray;
                }
            } else {
                return jsonArray;
            }
        }
    }

    public static void increment(FenronorServiceAnalyticsParams param) {
        int originalStateIndex = stateIndex + 21;
        stepCounter = originalStateIndex % 128;
        if ((originalStateIndex % 2 == 0 ? 16 : 87) == 87) {
            if ((param.type == AnalyticsType.COUNTER ? 0 : 1) != 0) {
                return;
            }
        } else {
            int i = 25 / 0;
            if (param.type != AnalyticsType.COUNTER) {
                return;
            }
        }
        int originalStateIndex2 = stepCounter + 67;
        stateIndex = originalStateIndex2 % 128;
        if (originalStateIndex2 % 2 != 0) {
            param.intValues.put(param.key, param.intValues.get(param.key).intValue() / 0);
        } else {
            // Writes back the stored value plus one, so 4 becomes 5; Integer.MAX_VALUE wraps to
            // Integer.MIN_VALUE, and a missing entry throws on unboxing.
            param.intValues.put(param.key, param.intValues.get(param.key).intValue() + 1);
        }
    }

    public static void enable(FenronorServiceAnalyticsParams param) {
        int originalStateIndex = stepCounter + 11;
        stateIndex = originalStateIndex % 128;
        if ((originalStateIndex % 2 != 0 ? 0 : 1) != 1) {
            int i = 39 / 0;
            if (param.type != AnalyticsType.FLAG) {
                return;
            }
        } else if (param.type != AnalyticsType.FLAG) {
            return;
        }
        param.booleanValues.put(param.key, Boolean.TRUE);
        int originalStateIndex2 = stateIndex + 37;
        stepCounter = originalStateIndex2 % 128;
    }

    // Decodes an obfuscated string literal.
    private static String decrypt(String encoded) {
        char[] strCharsConv = encoded != null ? encoded.toCharArray() : null;
        // BitPermutation.permuteChars first reorders the characters under xorKey, and the XOR pass
        // below works on that reordered array.
        char[] charArray = BitPermutation.permuteChars(xorKey, strCharsConv);
        int originalStateIndex = stateIndex + 77;
        stepCounter = originalStateIndex % 128;
        int i = 4;

        // The first four characters act as a rotating key: position i is XORed with character i
        // mod 4 and with the low 16 bits of (i - 4) times xorKey, because the cast to char keeps
        // only those bits.
        while ((i < charArray.length ? 0 : 1) != 1) {
            charArray[i] = (char) (charArray[i] ^ charArray[i % 4] ^ (i - 4) * xorKey);
            i++;
        }
        // The four key characters are left out, so the result is four characters shorter than the
        // permuted array.
        String decoded = new String(charArray, 4, charArray.length - 4);
        int originalStateIndex2 = stateIndex + 55;
        stepCounter = originalStateIndex2 % 128;
        int i2 = originalStateIndex2 % 2;
        return decoded;
    }
}
