/*
 * Forwards phone call state to the receiver's volume listener: a ringing call and an off-hook call
 * both raise onCallActive, while an idle state or a missing listener does nothing.
 */
package com.soltarix.android.utils;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

final class CallStateListener extends PhoneStateListener
{
	private IKBroadcastReceiver receiver;

	CallStateListener( IKBroadcastReceiver receiver )
	{
		super( );
		this.receiver = receiver;
	}

	@Override
	public final void onCallStateChanged( int state , String incomingNumber )
	{
		if( receiver.listener == null )
			return;
		if( state == TelephonyManager.CALL_STATE_OFFHOOK )
			receiver.listener.onCallActive( );
		else if( state == TelephonyManager.CALL_STATE_RINGING )
			receiver.listener.onCallActive( );
		else if( state == TelephonyManager.CALL_STATE_IDLE )
		{
			// nothing to do when the call ends
		}
	}
}
