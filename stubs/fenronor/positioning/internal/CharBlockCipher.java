// Stand-in for fenronor.positioning.internal.CharBlockCipher, a helper of the fenronor SDK's hidden-string decoders that is
// not in this source tree. Declares only what the SDK files here use; it decodes nothing.
package fenronor.positioning.internal;

public class CharBlockCipher {

    public static void decipher(char[] block, int[] keys, boolean encrypt) {
    }
}
