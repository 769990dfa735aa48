package fenronor.positioning.internal;

import android.content.Context;

public final class ResourceStrings
{
    Context context;
    private static int opCounter;
    private static int opState = 1;
    private static long keySeed = -3302156501012404738L;
    private static char[] keyChars = {  };

    public ResourceStrings( Context context ) {
        this.context = context;
    }

    // Decodes an obfuscated string from the key table.
    static String decode( char key, int length, int offset )
    {
        int step = opCounter + 125;
        opState = step % 128;
        char[] out = new char[length];

        for ( int idx = 0; idx < length; ++idx ) {
            out[idx] = (char) ( keyChars[offset + idx] ^ ( idx * keySeed ) ^ key );
            step = opState + 103;
            opCounter = step % 128;
        }

        return new String( out );
    }
}
