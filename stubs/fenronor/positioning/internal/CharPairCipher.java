// Stand-in for fenronor.positioning.internal.CharPairCipher, a helper of the fenronor SDK's hidden-string decoders that is
// not in this source tree. Declares only what the SDK files here use; it decodes nothing.
package fenronor.positioning.internal;

public class CharPairCipher {

    public static void apply(char[] block, char key0, char key1, char key2, char key3) {
    }

    public static void decipher(char[] block, char key0, char key1, char key2, char key3) {
    }

    public static void decrypt(char[] block, char key0, char key1, char key2, char key3) {
    }
}
