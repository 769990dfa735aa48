// Stand-in for fenronor.positioning.internal.KeyStream, a helper of the fenronor SDK's hidden-string decoders that is
// not in this source tree. Declares only what the SDK files here use; it decodes nothing.
package fenronor.positioning.internal;

public class KeyStream {

    public static void advance(char[] key, char[] reverseKey, int index) {
    }
}
