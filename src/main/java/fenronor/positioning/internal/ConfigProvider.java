package fenronor.positioning.internal;

import javax.inject.Inject;

public final class ConfigProvider {
    private static final long KEY = 7695328203976426556L;
    public final Config2 settings;
    @Inject
    public ConfigProvider(Config2 settings) {
        this.settings = settings;
    }

    public static String decode(String s) {
        char[] chars = s != null ? s.toCharArray() : null;
        char[] result = CharStreamCipher.decipher(KEY, chars);
        for (int i = 4; i < result.length; i++) {
            result[i] = (char) (result[i] ^ result[i % 4] ^ (i - 4) * KEY);
        }
        // the first four chars are a header
        return new String(result, 4, result.length - 4);
    }
}
