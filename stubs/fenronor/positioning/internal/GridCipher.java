// Stand-in for fenronor.positioning.internal.GridCipher, a helper of the fenronor SDK's hidden-string decoders that is
// not in this source tree. Declares only what the SDK files here use, taking the members it shares with CharGrid from
// it; it decodes nothing.
package fenronor.positioning.internal;

public class GridCipher extends CharGrid {

    public static int cell(int a, int b, char c) {
        return 0;
    }

    public static int cellIndex(int a, int b, char c) {
        return 0;
    }

    public static int step(int a, char b) {
        return 0;
    }
}
