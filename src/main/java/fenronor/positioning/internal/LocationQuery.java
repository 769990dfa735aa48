package fenronor.positioning.internal;

import android.net.Uri;
import android.support.annotation.Nullable;

public final class LocationQuery {

    // Counters driving the branch parity checks.
    private static int flowSeed = 1;
    private static int flowState = 0;
    private static char[] urlDataTable = {};

    @Nullable
    public static String fetchLocation( double latitude, double longitude ) {
        flowState = ( flowSeed + 1 ) % 128;
        if ( ( flowState % 2 ) != 0  ) {
        }
        String fetchWithTimeout = HttpClientHelper.fetchWithTimeout( ( ( Uri.Builder ) Uri.parse(decode( "", false, new int[]{}).intern()).buildUpon() ).appendQueryParameter(decode( "", true, new int[]{}).intern()                , String.valueOf( latitude ) ).appendQueryParameter(decode( "\u0001\u0001\u0001", true, new int[]{}).intern(), String.valueOf( longitude ) ).build().toString(), 120000 );
        flowSeed = ( flowState + 103 ) % 128;
        if ( ( flowSeed % 2 ) != 0  ) {
            return fetchWithTimeout;
        }
        return fetchWithTimeout;
    }

    // Decodes an obfuscated string from the char table.
    private static String decode(String str, boolean reverse, int[] params)   {
        try {
            byte[] bytes = str != null ? str.getBytes( "ISO-8859-1" ) : null;
            int offset = params[ 0 ] ;
            int length = params[ 1 ] ;
            int shift = params[ 2 ] ;
            int rotation = params[ 3 ] ;
            char[] chars = new char[length ] ;
            System.arraycopy(urlDataTable, offset, chars, 0, length);
            if ( ( bytes != null ? '^' : 'b') != 'b' ) {
                char[] mixed = new char[length ] ;
                int index = 0 ;
                char c = 0;
                while ( ( ( index >= length ) ? '2' : 'a' )  != '2' ) {
                    flowState = ( flowSeed + 67 ) % 128;
                    if (bytes[index] == 1)   {
                        mixed[index] = (char) (((chars[index] << 1) + 1) - c);
                    } else {
                        mixed[index] = (char) ((chars[index] << 1) - c);
                    }
                    c = mixed[index] ;
                    index++;
                }
                chars = mixed;
            }
            if ( ( rotation > 0 ? 'M' : 'R' )  == 'M' ) {
                char[] copy = new char[length];
                System.arraycopy(chars, 0, copy, 0, length);
                System.arraycopy(copy, 0, chars, length - rotation, rotation);
                System.arraycopy(copy, rotation, chars, 0, length - rotation);
            }
            if ( reverse ) {
                flowState = ( flowSeed + 121 ) % 128;
                char[] reversed = new char[length];
                int index = 0 ;
                while ( length > index )  {
                    reversed[index] = chars[(length - index) - 1];
                    index++;
                }
                chars = reversed;
            }
            if ( ( ( shift > 0 ? '?' : 30 ) )  != 30 ) {
                flowState = ( flowSeed + 79 ) % 128;
                if ( flowState  % 2 != 0 ) {
                }
                for ( int index = 0 ;  ( ( index < length ?' ': 'U' ) ) != 'U' ; index += 1 )  {
                    chars[ index ] =   (char) (( chars[index] - params[2]));
                }
            }
            String result = new String(chars);
            flowState = ( flowSeed + 65 ) % 128;
            return result;
        } catch ( Throwable thrown ) {
            throw rethrow( thrown );
        }
    }

    // Rethrows any throwable without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
