/*
 * Passes 2 and a text rebuilt by decode to BaseConstants; decode shifts every char by a fixed
 * amount, then rotates and may reverse the array.
 */
package fenronor.positioning.internal;

public final class Constants extends BaseConstants {

	protected Constants() {
		super(2, decode(255, 28, 35, true, "").intern());
	}

    /**
     * Each char becomes x[i] + sym - key modulo 2^16; a positive shift rotates left, so len 5,
     * shift 2 turns abcde into cdeab.
     */
    private static String decode(int sym, int shift, int len, boolean reverse, String s) {
        int i = 0;
        char[] x = s != null ? s.toCharArray() : null;
        char[] txt = new char[len];
        for (i = 0; i < txt.length; i++) {
            txt[i] = (char) (x[i] + sym);
            txt[i] -= key;
        }
        if (shift > 0) {
            char temp[] = new char[len];
            System.arraycopy(txt, 0, temp, 0, len);
            System.arraycopy(temp, 0, txt, len - shift, shift);
            System.arraycopy(temp, shift, txt, 0, len - shift);
        }
        if (reverse) {
            char tmp[] = new char[len];
            for (i = 0; i < len; i++) {
                tmp[i] = txt[len - i - 1];
            }
            txt = tmp;
        }
        return new String(txt);
    }

    private static int key = 0xA2;
}
