/*
 * Holds an immutable pair of strings, name and value, set once by the constructor. decodeChars
 * builds a string one character at a time from keyTable and three static keys, each new character
 * derived from the previous one.
 */
package fenronor.positioning.internal;

public final class EndpointConfig {
    final String name;
    
 	final String value;
    private final int timeoutMs = 90000;

    private static int stateA = 21;
    private static int keyB = -1154452763;
    private static int keyA = -443574123;
    private static byte[] keyTable = new byte[]{};

    // Decodes an obfuscated string constant, each character relative to the previous one.
    static String decodeChars(int encodedLength, byte mask, short shift, int firstChar, int tableOffset) {
        final StringBuilder resultBuilder = new StringBuilder() ;
        // A sum of -1 is a marker: the length is then read from keyTable and the start index moves
        // by one.
        int length = encodedLength + stateA;
        final boolean lengthFromTable = (length == -1);
        if (lengthFromTable) {
            length = (byte) (keyTable[keyB + tableOffset] + stateA);
        }
        if (length > 0) {
            int tableIndex = tableOffset + length - 2 + keyB + (lengthFromTable ? 1 : 0);
            // The first character is firstChar plus keyA. Each later one adds (table byte + shift)
            // XOR mask to the character before it, while tableIndex walks backwards through
            // keyTable.
            char currentChar = (char) (firstChar + keyA) ;
            resultBuilder.append(currentChar);
            for (int counter = 1; counter < length; counter++) {
                currentChar += (byte) (keyTable[tableIndex] + shift) ^ mask;
                tableIndex--;
                resultBuilder.append(currentChar);
            }
        }
        return resultBuilder.toString();
    }
    
    /**
     * The arguments come in the order value, name, which is the reverse of the field declarations.
     */
    public EndpointConfig(String value, String name) {
        this.name = name;
        this.value = value;
    }

}
