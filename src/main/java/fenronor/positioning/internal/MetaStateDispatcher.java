package fenronor.positioning.internal;

import fenronor.pd.service.ServiceLoggingSettings;
import fenronor.pd.service.api.metastate.MetaState;
import fenronor.pd.service.api.metastate.MetaStateData;
import fenronor.pd.service.metastate.MetaStateEvent;

import android.content.Context;
import android.content.Intent;

public final class MetaStateDispatcher {
    private static int pad = 180;
    private static boolean useChars = true;
    private static int opCounter;
    private static int opState = 1;
    private static boolean useBytes = true;
    private static char[] charTable = {  };
    private StateTracker.StateTransitionListener transitionListener = new MetaStateListener( (byte) 0 );
    private MetaStateStore store;
    public AlarmScheduler screenMonitor;
    private ResourceStrings resourceStrings;
    private StateTracker stateTracker;
    private MetaStateFactory monitor;
    private ReservedHolder reservedHolder;

    public MetaStateDispatcher( Context context, Config2 configuration )
    {
        store = new MetaStateStore( context );
        screenMonitor = new AlarmScheduler( context );
        resourceStrings = new ResourceStrings( context );
        store = new MetaStateStore( context );
        stateTracker = new StateTracker( transitionListener, store );
        monitor = new MetaStateFactory( stateTracker, configuration, screenMonitor );
        reservedHolder = new ReservedHolder( ) ;
        store.dispatcher = monitor;
        StateTracker tracker = stateTracker;
        tracker.currentState = (MetaStateHandler) tracker.store.loadState( );
    }

    public final void dispatchEvent( MetaStateEvent type, Object... args ){
        int step = opState + 79;
        opCounter = step % 128;
        AppLogger.getInstance().log( ServiceLoggingSettings.LogType.META_STATE, decryptText( null, null, 127, "" ).intern( ), type );

        ( (MetaStateMachine) stateTracker.currentState ).onEvent( type, args );
        step = opCounter + 123;
        opState = step % 128;
    }

    public final MetaState getMetaState( ) {
        int step = opCounter + 69;
        opState = step % 128;
        MetaState state;
        if ( step % 2 == 0 ) {
            state = ( (MetaStateMachine) stateTracker.currentState ).resolveMetaState( );
            int unused = 93 / 0;
        } else {
            state = ( (MetaStateMachine) stateTracker.currentState ).resolveMetaState( );
        }
        return state;
    }

    private void broadcastMetaState( MetaStateData data )
    {
        AppLogger.getInstance().log( ServiceLoggingSettings.LogType.META_STATE, decryptText( null, null, 127, "" ).intern(), data.getMetaState() );
        ResourceStrings strings = resourceStrings;
        Intent intent = new Intent( ResourceStrings.decode( '\0', 43, 0 ).intern() );
        intent.putExtra( ResourceStrings.decode( '\ufa4c', 9, 43 ).intern(), data );
        strings.context.sendBroadcast( intent );
        int step = opCounter + 121;
        opState = step % 128;
        if ( step % 2 == 0 ) {
            ( (MetaStateDispatcher) null ).baseHashCode();
        }
    }

    // Decodes an obfuscated string from the char table, reading the indices from key, text or input.
    private static String decryptText( int[] input, String text, int offset, String key )
    {
        try
        {
            byte[] keyBytes = key != null ? key.getBytes( "" ) : null;
            int idx = 0;
            char[] textChars = text != null ? text.toCharArray( ) : null;
            char[] table = charTable;
            int padding = pad;

            if ( useBytes )
            {
                int step = opCounter + 89;
                opState = step % 128;
                int length = keyBytes.length;
                char[] out = new char[length];
                for ( int i = 0; i < length; ++i ) {
                    out[i] = (char) ( table[keyBytes[length - 1 - i] + offset] - padding );
                    step = opState + 95;
                    opCounter = step % 128;
                }
                return new String( out );
            }

            if ( useChars )
            {
                int step = opCounter + 79;
                opState = step % 128;
                int len = textChars.length;
                char[] out = new char[len];
                if ( step % 2 == 0 ) {
                    idx = 1;
                }
                for ( ; idx < len; ++idx )
                {
                    out[idx] = (char) ( table[textChars[len - 1 - idx] - offset] - padding );
                }
                String decoded = new String( out );
                step = opCounter + 105;
                opState = step % 128;
                return decoded;
            }

            int len = input.length;
            char[] out = new char[len];
            while ( idx < len )
            {
                int step = opState + 107;
                opCounter = step % 128;
                if ( step % 2 != 0 ) {
                    out[idx] = (char) ( table[input[( len - 1 ) / idx] * offset] - padding );
                    idx += 75;
                    continue;
                }
                out[idx] = (char) ( table[input[len - 1 - idx] - offset] - padding );
                idx++;
            }
            return new String( out );
        }
        catch( Throwable throwable )
        {
            throw rethrow( throwable );
        }
    }

    @SuppressWarnings( "unchecked" )
    private static <T extends Throwable> RuntimeException rethrow( Throwable thrown ) throws T
    {
        throw (T) thrown;
    }

    final class MetaStateListener
            implements StateTracker.StateTransitionListener
    {
        private static int pad = 41;
        private static int tableBase = 255523052;
        private static int charBase = 1185092318;
        private static int opState = 1;
        private static int opCounter;
        private static byte[] byteTable = {  };
        private MetaStateDispatcher dispatcher = MetaStateDispatcher.this;

        private MetaStateListener( ) {
        }

        MetaStateListener( byte byte0 )
        {
            this( );
        }

        @Override
        public final void onTransition( MetaStateHandler metastate, MetaStateHandler metastate1 )
        {
            int step = opCounter + 121;
            opState = step % 128;
            long l = step % 2 == 0 ? 1L : 0L;
            if ( metastate.endTime > 0L && metastate.startTime > 0L )
                l = metastate.endTime - metastate.startTime;

            AppLogger.getInstance().log( ServiceLoggingSettings.LogType.META_STATE, decode( -42, (byte) 121, (short) 0, -1185092241, -255523052).intern(), decode( -42, (byte) 32, (short) 0, -1185092218, -255523023).intern(), Long.valueOf(l), decode( -42, (byte) -43, (short) 0, -1185092238, -255523015).intern(), metastate.getMetaState(), decode( -42, (byte) -26, (short) 0, -1185092240, -255523001).intern(), metastate1.getMetaState(), decode( -42, (byte) 66, (short) 0, -1185092215, -255522992).intern(), Long.valueOf( metastate.endTime ), decode( -42, (byte) 29, (short) 0, -1185092215, -255522976).intern(), Long.valueOf( metastate.startTime ) );



            if ( !metastate.getMetaState( ).equals( MetaState.UNKNOWN ) )
            {
                step = opCounter + 19;
                opState = step % 128;
                if ( !metastate.getMetaState( ).equals( MetaState.IDLE ) )
                {
                    MetaState metaState = metastate.getMetaState();
                    long endTime = metastate.endTime;
                    dispatcher.broadcastMetaState( new MetaStateData( metaState, l, endTime, false ) );
                }
            }

            if ( !metastate1.getMetaState( ).equals( MetaState.UNKNOWN ) && !metastate1.getMetaState( ).equals( MetaState.IDLE ) )
            {
                MetaState metaState = metastate1.getMetaState( );
                long ts = metastate1.startTime;
                dispatcher.broadcastMetaState( new MetaStateData( metaState, 0L, ts, true ) );
            }
        }

        // Decodes an obfuscated string from the byte table.
        private static String decode( int i, byte min, short shift, int range, int seed )
        {
            StringBuilder sb = new StringBuilder();
            int len = i + pad;
            boolean fromTable = len == -1;
            if (fromTable) {
                int step = opState + 67;
                opCounter = step % 128;
                if (step % 2 != 0) {
                    ((MetaStateListener) null).baseHashCode();
                }
                if (byteTable == null) {
                    len = (short) (((short[]) null)[tableBase + seed] + pad);
                } else {
                    len = (byte) (byteTable[tableBase + seed] + pad);
                }
            }

            if (len > 0) {
                int pos = seed + len - 2 + tableBase + (fromTable ? 1 : 0);
                char d = (char) (range + charBase);
                sb.append(d);
                int step = opState + 77;
                opCounter = step % 128;
                for (int c = 1; c < len; c++) {
                    if (byteTable != null) {
                        d += (byte) (byteTable[pos] + shift) ^ min;
                        pos--;
                    } else {
                        d += (short) (((short[]) null)[pos] + shift) ^ min;
                        pos--;
                    }
                    sb.append(d);
                }
            }
            String result = sb.toString();
            int step = opState + 35;
            opCounter = step % 128;
            return result;
        }

        private int baseHashCode() {
            return super.hashCode();
        }

    }

    private int baseHashCode() {
        return super.hashCode();
    }

}
