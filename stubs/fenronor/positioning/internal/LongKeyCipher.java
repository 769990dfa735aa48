// Stand-in for fenronor.positioning.internal.LongKeyCipher, a helper of the fenronor SDK's hidden-string decoders that is
// not in this source tree. Declares only what the SDK files here use; it decodes nothing.
package fenronor.positioning.internal;

public class LongKeyCipher {

    /** Hands the characters back unchanged. */
    public static char[] unscramble(long key, char[] chars) {
        return chars;
    }
}
