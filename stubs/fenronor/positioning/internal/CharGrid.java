// Stand-in for fenronor.positioning.internal.CharGrid, a helper of the fenronor SDK's hidden-string decoders that is
// not in this source tree. Declares only what the SDK files here use; it decodes nothing.
package fenronor.positioning.internal;

public class CharGrid {

    public static int column(char a, char b) {
        return 0;
    }

    public static int columnOf(char a, char b) {
        return 0;
    }

    public static int index(int a, int b, char c) {
        return 0;
    }

    public static int indexAt(int a, int b, char c) {
        return 0;
    }

    public static int next(int a, char b) {
        return 0;
    }

    public static int row(char a, char b) {
        return 0;
    }

    public static int rowOf(char a, char b) {
        return 0;
    }

    public static int shift(int a, char b) {
        return 0;
    }
}
