/*
 * Turns volume-change broadcasts into a music-stream volume fraction for a VolumeListener. At
 * construction it also registers a CallStateListener with the telephony service, so call events
 * reach the same listener. The listener field is package-visible because CallStateListener reads
 * it.
 */
package com.soltarix.android.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class IKBroadcastReceiver extends BroadcastReceiver
{
    private Context context;
    VolumeListener listener;

    public IKBroadcastReceiver( Context context )
    {
        this.context = context;

        TelephonyManager telManager = ( TelephonyManager ) this.context
                .getSystemService( Context.TELEPHONY_SERVICE );

        telManager.listen( new CallStateListener( this ) , PhoneStateListener.LISTEN_CALL_STATE );
    }

    @Override
    public void onReceive( Context context , Intent intent )
    {
        if( intent.getAction( ).equals( "android.media.VOLUME_CHANGED_ACTION" ) )
        {
            notifyVolume( context );
        }
    }

    private void notifyVolume( Context context )
    {
        AudioManager audio = ( AudioManager ) context.getSystemService( Context.AUDIO_SERVICE );
        float max = audio.getStreamMaxVolume( AudioManager.STREAM_MUSIC );
        float current = audio.getStreamVolume( AudioManager.STREAM_MUSIC );
        // Guards against dividing by zero; a stream at 7 of 15 reports about 0.47.
        if( max > 0 )
        {
            float percentage = current / max;
            // With no listener set, the level is read but dropped.
            if( listener != null )
            {
                listener.onVolumeChanged( percentage );
            }
        }
    }

    /**
     * Lets a caller push the current level without waiting for a broadcast.
     */
    public final void refreshVolume( Context context )
    {
        notifyVolume( context );
    }

    public final void setListener( VolumeListener l )
    {
        listener = l;
    }
}
