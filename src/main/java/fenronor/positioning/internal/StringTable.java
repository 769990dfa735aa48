/*
 * Rebuilds a fixed table of strings from one shared char buffer by XOR-ing slices of it when the
 * class loads. The static initializer fills encodedChars, then decodes consecutive slices into the
 * public stringConst fields. lookupShortString and lookupLongString decode further slices on
 * demand, chosen by an integer code. Every decode reads encodedChars, which the JVM fills by
 * running the static initializer before any static method here can run. The counter fields are
 * rewritten along the way but never feed into a returned string.
 */
package fenronor.positioning.internal;

import android.support.annotation.NonNull;

import java.nio.ByteBuffer;

public final class StringTable {
    /**
     * Multiplied by the character index in decrypt. The product is a long, and the cast to char
     * keeps only its low 16 bits, so only those bits affect a decoded character.
     */
    private static long mixKey = 5998346333428208423L;
    /**
     * Public and non-final, so other classes can read or change it at run time. Nothing in this
     * class reads it.
     */
    public static int timeout = 5000;
    // Bookkeeping counters: counterSeed always stays even and counterState odd,
    // so the guard branches that test their parity are never taken.
    private static int counterSeed;
    /**
     * The single source buffer for every decode. decrypt reads the slice from offset to offset +
     * length - 1, and it is assigned once, in the static initializer.
     */
    private static char[] encodedChars;
    /**
     * Public and non-final, and each is assigned once at class load. Because they are interned, ==
     * holds between any of them and an equal string literal.
     */
    public static String stringConst1;
    public static String stringConst2;
    public static String stringConst3;
    public static String stringConst4;
    public static String stringConst5;
    public static String stringConst6;
    public static String stringConst7;
    public static String stringConst8;
    public static String stringConst9;
    public static String stringConst10;
    public static String stringConst11;
    public static String stringConst12;
    public static String stringConst13;
    public static String stringConst14;
    public static String stringConst15;
    public static String stringConst16;
    public static String stringConst17;
    public static String stringConst18;
    public static String stringConst19;
    public static String stringConst20;
    public static String stringConst21;
    public static String stringConst22;
    public static String stringConst23;
    public static String stringConst24;
    public static String stringConst25;
    public static String stringConst26;
    public static String stringConst27;
    public static String stringConst28;
    public static String stringConst29;
    public static String stringConst30;
    public static String stringConst31;
    public static String stringConst32;
    public static String stringConst33;
    public static String stringConst34;
    public static String stringConst35;
    public static String stringConst36;
    public static String stringConst37;
    public static String stringConst38;
    public static String stringConst39;
    public static String stringConst40;
    public static String stringConst41;
    public static String stringConst42;
    public static String stringConst43;
    public static String stringConst44;
    public static String stringConst45;
    public static String stringConst46;
    public static String stringConst47;
    public static String stringConst48;
    public static String stringConst49;
    public static String stringConst50;
    public static String stringConst51;
    public static String stringConst52;
    public static String stringConst53;
    public static String stringConst54;
    public static String stringConst55;
    public static String stringConst56;
    public static String stringConst57;
    public static String stringConst58;
    public static String stringConst59;
    public static String stringConst60;
    public static String stringConst61;
    public static String stringConst62;
    public static String stringConst63;
    public static String stringConst64;
    public static String stringConst65;
    public static String stringConst66;
    public static String stringConst67;
    public static String stringConst68;
    public static String stringConst69;
    public static String stringConst70;
    public static String stringConst71;
    public static String stringConst72;
    public static String stringConst73;
    public static String stringConst74;
    public static String stringConst75;
    public static String stringConst76;
    public static String stringConst77;
    public static String stringConst78;
    public static String stringConst79;
    public static String stringConst80;
    public static String stringConst81;
    public static String stringConst82;
    public static String stringConst83;
    public static String stringConst84;
    public static String stringConst85;
    public static String stringConst86;
    public static String stringConst87;
    public static String stringConst88;
    public static String stringConst89;
    public static String stringConst90;
    public static String stringConst91;
    public static String stringConst92;
    public static String stringConst93;
    public static String stringConst94;
    public static String stringConst95;
    public static String stringConst96;
    public static String stringConst97;
    public static String stringConst98;
    public static String stringConst99;
    public static String stringConst100;
    public static String stringConst101;
    public static String stringConst102;
    /**
     * Starts at the default 0, then is set odd in the static initializer before the first decode.
     */
    private static int counterState;

    static {
        try {
            // Set before anything else so the parity rule stated on the counters holds from the
            // first decrypt call onward.
            counterState = 1;
            // 3749 is the end of the last slice read here: stringConst102 starts at 3688 and has
            // 61 chars, and 3688 + 61 = 3749.
            char[] chars = new char[3749];
            // asCharBuffer uses the buffer's default big-endian order, so each pair of bytes
            // becomes one char, high byte first. ISO-8859-1 maps each char of the literal to
            // exactly one byte.
            ByteBuffer.wrap(""
                    .getBytes("ISO-8859-1")).asCharBuffer().get(chars, 0, 3749);
            encodedChars = chars;
            // Slices lie end to end, each offset being the previous offset plus its length. For
            // example, 395 + 33 = 428 is where stringConst2 starts. The lookup methods use offsets
            // 0 to 394; their last slice is 378 + 17 = 395. A key of '\0' leaves only the index
            // term to alter each char.
            stringConst1 = decrypt(33, 395, '\u7e3e').intern();
            stringConst2 = decrypt(39, 428, '\0').intern();
            stringConst3 = decrypt(38, 467, '\0').intern();
            stringConst4 = decrypt(37, 505, '\ufdbd').intern();
            stringConst5 = decrypt(38, 542, '\0').intern();
            stringConst6 = decrypt(39, 580, '\0').intern();
            stringConst7 = decrypt(37, 619, '\0').intern();
            stringConst8 = decrypt(36, 656, '\0').intern();
            stringConst9 = decrypt(42, 692, '\uac1e').intern();
            stringConst10 = decrypt(44, 734, '\0').intern();
            decrypt(37, 778, '\0').intern();
            stringConst11 = decrypt(41, 815, '\0').intern();
            stringConst12 = decrypt(40, 856, '\0').intern();
            stringConst13 = decrypt(44, 896, '\ucadb').intern();
            decrypt(43, 940, '\u1482').intern();
            decrypt(43, 983, '\0').intern();
            decrypt(48, 1026, '\0').intern();
            decrypt(50, 1074, '\u9573').intern();
            decrypt(45, 1124, '\u67ba').intern();
            decrypt(47, 1169, '\0').intern();
            stringConst14 = decrypt(46, 1216, '\u297e').intern();
            stringConst15 = decrypt(50, 1262, '\u506f').intern();
            stringConst16 = decrypt(47, 1312, '\0').intern();
            stringConst17 = decrypt(52, 1359, '\0').intern();
            stringConst18 = decrypt(44, 1411, '\u5498').intern();
            stringConst19 = decrypt(49, 1455, '\0').intern();
            stringConst20 = decrypt(39, 1504, '\u7a53').intern();
            stringConst21 = decrypt(39, 1543, '\0').intern();
            stringConst22 = decrypt(46, 1582, '\0').intern();
            stringConst23 = decrypt(52, 1628, '\0').intern();
            stringConst24 = decrypt(37, 1680, '\uefc4').intern();
            stringConst25 = decrypt(48, 1717, 'X').intern();
            stringConst26 = decrypt(50, 1765, '\0').intern();
            stringConst27 = decrypt(33, 1815, '\0').intern();
            stringConst28 = decrypt(35, 1848, '\uf770').intern();
            stringConst29 = decrypt(38, 1883, '\ucf05').intern();
            stringConst30 = decrypt(33, 1921, '\u45a7').intern();
            stringConst31 = decrypt(39, 1954, '\0').intern();
            stringConst32 = decrypt(38, 1993, '\u148d').intern();
            stringConst33 = decrypt(34, 2031, '\u4c58').intern();
            stringConst34 = decrypt(37, 2065, '\u89fd').intern();
            stringConst35 = decrypt(33, 2102, '\0').intern();
            stringConst36 = decrypt(36, 2135, '\0').intern();
            stringConst37 = decrypt(37, 2171, '\u14be').intern();
            stringConst38 = decrypt(44, 2208, '\0').intern();
            stringConst39 = decrypt(35, 2252, '\0').intern();
            stringConst40 = decrypt(40, 2287, '\0').intern();
            stringConst41 = decrypt(34, 2327, '\0').intern();
            stringConst42 = decrypt(38, 2361, '\ubf64').intern();
            stringConst43 = decrypt(43, 2399, '\0').intern();
            stringConst44 = decrypt(36, 2442, '\ua685').intern();
            decrypt(34, 2478, '\0').intern();
            stringConst45 = decrypt(35, 2512, '\0').intern();
            stringConst46 = decrypt(37, 2547, '\u17a3').intern();
            stringConst47 = decrypt(41, 2584, '\0').intern();
            stringConst48 = decrypt(38, 2625, '\0').intern();
            stringConst49 = decrypt(34, 2663, '\u0e23').intern();
            stringConst50 = decrypt(31, 2697, '\ua19c').intern();
            stringConst51 = decrypt(36, 2728, '\ufbb3').intern();
            stringConst52 = decrypt(40, 2764, '\0').intern();
            stringConst53 = decrypt(39, 2804, '\uaa98').intern();
            stringConst54 = decrypt(43, 2843, '\0').intern();
            stringConst55 = decrypt(44, 2886, '\uf69b').intern();
            stringConst56 = decrypt(7, 2930, '\0').intern();
            stringConst57 = decrypt(48, 2937, '\u1b92').intern();
            stringConst58 = decrypt(24, 2985, '\u3f98').intern();
            stringConst59 = decrypt(50, 3009, '\0').intern();
            stringConst60 = decrypt(50, 3059, '\ue939').intern();
            stringConst61 = decrypt(29, 3109, '\0').intern();
            stringConst62 = decrypt(39, 3138, '\ud15b').intern();
            stringConst63 = decrypt(41, 3177, '\u5165').intern();
            stringConst64 = decrypt(10, 3218, '\0').intern();
            stringConst65 = decrypt(6, 3228, '\0').intern();
            stringConst66 = decrypt(3, 3234, '\0').intern();
            stringConst67 = decrypt(5, 3237, '\0').intern();
            stringConst68 = decrypt(10, 3242, '\u9810').intern();
            stringConst69 = decrypt(6, 3252, '\u6997').intern();
            stringConst70 = decrypt(8, 3258, '\0').intern();
            stringConst71 = decrypt(8, 3266, '\0').intern();
            stringConst72 = decrypt(13, 3274, '\u2d1c').intern();
            stringConst73 = decrypt(11, 3287, '\u7584').intern();
            stringConst74 = decrypt(7, 3298, '\u303c').intern();
            stringConst75 = decrypt(6, 3305, '\uf52c').intern();
            stringConst76 = decrypt(4, 3311, '\0').intern();
            stringConst77 = decrypt(9, 3315, '\0').intern();
            stringConst78 = decrypt(43, 3324, '\uba5f').intern();
            stringConst79 = decrypt(40, 3367, '\0').intern();
            stringConst80 = decrypt(6, 3407, '\0').intern();
            stringConst81 = decrypt(3, 3413, '\u1473').intern();
            stringConst82 = decrypt(8, 3416, '\u9980').intern();
            stringConst83 = decrypt(11, 3424, '\0').intern();
            stringConst84 = decrypt(3, 3435, '\0').intern();
            stringConst85 = decrypt(4, 3438, '\uf054').intern();
            stringConst86 = decrypt(34, 3442, '\0').intern();
            stringConst87 = decrypt(37, 3476, '\0').intern();
            stringConst88 = decrypt(30, 3513, '\u7182').intern();
            stringConst89 = decrypt(8, 3543, '\uaa0d').intern();
            stringConst90 = decrypt(9, 3551, '\0').intern();
            stringConst91 = decrypt(6, 3560, '\u5f1b').intern();
            stringConst92 = decrypt(19, 3566, '\0').intern();
            stringConst93 = decrypt(17, 3585, '\uad6d').intern();
            stringConst94 = decrypt(3, 3602, '\u36d3').intern();
            stringConst95 = decrypt(4, 3605, '\0').intern();
            stringConst96 = decrypt(10, 3609, '\0').intern();
            stringConst97 = decrypt(3, 3619, '\0').intern();
            stringConst98 = decrypt(5, 3622, '\0').intern();
            decrypt(3, 3627, '\0').intern();
            stringConst99 = decrypt(11, 3630, '\0').intern();
            stringConst100 = decrypt(9, 3641, '\0').intern();
            stringConst101 = decrypt(38, 3650, '\u4768').intern();
            stringConst102 = decrypt(61, 3688, '\0').intern();
            // counterSeed is even, so adding 95 makes counterState odd again, keeping the rule
            // stated on the counters.
            int next = counterSeed + 95;
            counterState = next % 128;
        } catch (Throwable thrown) {
            // Passes any Throwable on unchanged, including checked ones that a static initializer
            // could not otherwise throw. The JVM wraps a non-Error in ExceptionInInitializerError,
            // and later uses of the class then fail with NoClassDefFoundError.
            throw rethrow(thrown);
        }
    }

    /**
     * Computes each output char as stored char XOR (index * mixKey) XOR key, truncated to 16 bits.
     * Since XOR undoes itself, applying the same formula to plain text produces the stored form.
     * At index 0 the product is 0, so the first char is just stored XOR key, and with key '\0' it
     * equals the stored char. offset + length must not exceed 3749, or the array read throws;
     * length 0 returns an empty string.
     */
    private static String decrypt(int length, int offset, char key) {
        char[] chars = new char[length];
        for (int index = 0; index < length; index++) {
            // Rewritten on every iteration, but only from counterSeed, so the decoded chars never
            // depend on it.
            counterState = (counterSeed + 67) % 128;
            chars[index] = (char) (encodedChars[offset + index] ^ index * mixKey ^ key);
        }
        String result = new String(chars);
        int next = counterSeed + 81;
        counterState = next % 128;
        if (next % 2 == 0) {
            // never taken, see the counters above
            int trap = 77 / 0;
        }
        return result;
    }

    /**
     * Codes 0 through 16 each select a fixed slice, in order, from offset 0 up to 212. Any other
     * code, including negatives and values above 16, falls to the last 4-char slice at 212. The
     * counter writes in some branches happen before or after the decode and never change which
     * string comes back.
     */
    public static String lookupShortString(int code) {
        String result;
        if (code == 0) {
            result = decrypt(13, 0, '\0').intern();
        } else if (code == 1) {
            result = decrypt(14, 13, '\0').intern();
            int next = counterSeed + 119;
            counterState = next % 128;
            if (next % 2 == 0) {
                // never taken, see the counters above
                int length = ((Object[]) null).length;
            }
        } else if (code == 2) {
            result = decrypt(14, 27, '\0').intern();
        } else if (code == 3) {
            // Odd counterSeed is never the case, so counterState stays odd after adding 1. The
            // same parity reasoning applies to every counter write in this method.
            counterState = (counterSeed + 1) % 128;
            result = decrypt(11, 41, '\0').intern();
        } else if (code == 4) {
            result = decrypt(7, 52, '\0').intern();
        } else if (code == 5) {
            result = decrypt(6, 59, '\0').intern();
        } else if (code == 6) {
            counterState = (counterSeed + 33) % 128;
            result = decrypt(10, 65, '\uecca').intern();
        } else if (code == 7) {
            result = decrypt(11, 75, '\u502c').intern();
            int next = counterState + 83;
            counterSeed = next % 128;
            if (next % 2 != 0) {
                // never taken, see the counters above
                int trap = 70 / 0;
            }
        } else if (code == 8) {
            // counterState is odd, so adding 101 keeps counterSeed even.
            counterSeed = (counterState + 101) % 128;
            result = decrypt(11, 86, '\uf31e').intern();
        } else if (code == 9) {
            counterSeed = (counterState + 37) % 128;
            result = decrypt(14, 97, '\u925c').intern();
        } else if (code == 10) {
            result = decrypt(13, 111, '\0').intern();
        } else if (code == 11) {
            result = decrypt(12, 124, '\0').intern();
        } else if (code == 12) {
            result = decrypt(14, 136, '\u38a9').intern();
        } else if (code == 13) {
            counterSeed = (counterState + 105) % 128;
            result = decrypt(18, 150, '\0').intern();
        } else if (code == 14) {
            counterSeed = (counterState + 121) % 128;
            result = decrypt(4, 168, '\0').intern();
        } else if (code == 15) {
            result = decrypt(17, 172, '\ud24c').intern();
        } else if (code == 16) {
            result = decrypt(23, 189, '\0').intern();
        } else {
            // Ends at 212 + 4 = 216, exactly where the first slice used by lookupLongString
            // starts.
            result = decrypt(4, 212, '\0').intern();
        }

        return result;
    }

    /**
     * Every branch assigns a freshly decoded string or a concatenation, so the result is never
     * null.
     */
    @NonNull
    public static String lookupLongString(int code) {
        // Runs before the code is examined, so it happens on every call whatever the argument.
        int next = counterState + 61;
        counterSeed = next % 128;
        if (next % 2 != 0) {
            // never taken, see the counters above
            int length = ((Object[]) null).length;
        }
        String result;
        // Only the seven codes 5, 10, 15, 20, 40, 60 and 80 have their own slices. Their offsets
        // run from 216 to 358 without gaps, for example 216 + 28 = 244 for code 10.
        if (code == 5) {
            result = decrypt(28, 216, '\u3161').intern();
            counterState = (counterSeed + 19) % 128;
        } else if (code == 10) {
            result = decrypt(23, 244, '\u6186').intern();
        } else if (code == 15) {
            result = decrypt(28, 267, '\ud0a7').intern();
        } else if (code == 20) {
            result = decrypt(21, 295, '\u23e5').intern();
        } else if (code == 40) {
            result = decrypt(22, 316, '\u5183').intern();
        } else if (code == 60) {
            result = decrypt(20, 338, '\0').intern();
        } else if (code == 80) {
            result = decrypt(20, 358, '\u0976').intern();
        } else {
            // Any other code is appended in decimal to the 17-char prefix at offset 378. Code 7
            // gives the prefix followed by "7", and code -3 gives the prefix followed by "-3". The
            // prefix is interned but the concatenated result is a new string each call.
            result = decrypt(17, 378, '\u3014').intern() + code;
        }

        return result;
    }

    /**
     * The cast to T is erased at run time, so the original throwable is thrown unchanged. At the
     * call site T is inferred as RuntimeException, so callers need no throws clause. The declared
     * return type lets callers write throw rethrow(x) so the compiler sees the branch end, though
     * the method never actually returns.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
