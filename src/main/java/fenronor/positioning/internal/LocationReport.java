/*
 * A mutable record of one location report: numeric id and count, text fields, a primary
 * CellObservation and a list of cells that starts empty. toString joins type, id, count,
 * description and title behind labels from decodeString, quoting the three text values.
 * decodeString permutes the input with BitPermutation under seed, then uses the first four
 * resulting characters as a key to unmask the rest.
 */
package fenronor.positioning.internal;

import java.util.ArrayList;
import java.util.List;

public final class LocationReport {
    public int id;

    public int count;

    String tag;

    public String type;

    public String description;

    public String title;

    public CellObservation cell;

    private List<CellObservation> cells;
    
	public final CellObservation getCell() {
		return this.cell;
	}

    public LocationReport() {
        super();
        cells = new ArrayList<CellObservation>();
    }

    @Override
    public final String toString() {
        // Each label comes from decodeString. type, description and title are followed by a
        // closing quote, and the text ends with a brace.
        return new StringBuilder().append(decodeString("").intern()).append(type).append('\'')
                .append(decodeString("").intern()).append(id)
                .append(decodeString("").intern()).append(count)
                .append(decodeString("").intern()).append(description).append('\'')
                .append(decodeString("").intern()).append(title).append('\'').append('}').toString();
    }
    
    private static long seed = -7185186870552245102L;

    // Decodes an obfuscated string constant; the first four decoded chars only serve as key.
    private static String decodeString(String encoded) {
         final char[] encodedChars = (encoded != null ? encoded.toCharArray() : (char[]) null);
         final char[] decodedChars = BitPermutation.permuteChars(seed, encodedChars) ;
        for (int index = 4; index < decodedChars.length ; index++) {
            // The expression is evaluated as a long and cast back to char, keeping the low 16
            // bits. At index 6 the character is XORed with decodedChars[2] and with 2 × seed.
            decodedChars[index] = (char) ((decodedChars[index]) ^ (decodedChars[index % 4]) ^ ((index - 4) * seed));
        }
        // The four key characters are dropped from the result. If permuteChars returns fewer than
        // four characters, the String constructor throws.
        return new String(decodedChars , 4, decodedChars.length - 4);
    }
    
}
