// Stand-in for fenronor.positioning.internal.CharGridMath, a helper of the fenronor SDK's hidden-string decoders that is
// not in this source tree. Declares only what the SDK files here use; it decodes nothing.
package fenronor.positioning.internal;

public class CharGridMath {

    public static int divide(char dividend, char divisor) {
        return 0;
    }

    public static int remainder(char dividend, char divisor) {
        return 0;
    }

    public static int previousIndex(int index, char size) {
        return 0;
    }

    public static int multiplyAdd(int value, int addend, char multiplier) {
        return 0;
    }
}
