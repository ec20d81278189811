/*
 * Stand-in for SapaProcessor of Samsung's professional-audio SDK, which no registry serves: one
 * client of the device's audio service, running an engine there. Setting it up and (de)activating it
 * are control commands to the service; commands and queries go to its engine through the client's
 * natives in SapaServiceInternal, and the engine's messages come back, under the client's object id,
 * to the listeners set here.
 */
package com.samsung.android.sdk.professionalaudio;

import android.content.Context;
import android.util.AndroidRuntimeException;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class SapaProcessor
{
    /** The package of the device's jam monitor, whose processor may register before the service runs. */
    private static final String JAM_MONITOR_PACKAGE = "com.samsung.android.sdk.professionalaudio.utility.jammonitor";
    /** How long a query waits for the engine's answer, in milliseconds. */
    private static final long QUERY_TIMEOUT = 1000;
    private static final AtomicInteger sNextObjectId = new AtomicInteger(1);

    private final int mObjectId;
    private final String mName;
    private final boolean mIsJamMonitor;
    private final String mPlugin;
    private final String mArguments;
    private SapaProcessor.StatusListener mStatusListener;
    /** How many registrations with the service hold the client. */
    private int mRefCount = 0;
    private long mRequestCount = 0;

    /**
     * plugin names the installed plug-in the client runs (null: the calling app's own engine);
     * arguments are its start arguments, such as "skipautoconnect" (the service leaves its ports
     * unconnected).
     */
    public SapaProcessor(Context context, String plugin, SapaProcessor.StatusListener statusListener, String arguments)
    {
        mObjectId = sNextObjectId.getAndIncrement();
        mName = (plugin != null ? plugin : context.getPackageName()) + "." + mObjectId;
        mIsJamMonitor = JAM_MONITOR_PACKAGE.equals(context.getPackageName());
        mPlugin = plugin;
        mStatusListener = statusListener;
        mArguments = arguments;
    }

    final int getObjectId()
    {
        return mObjectId;
    }

    /** The client's name in the audio service. */
    public final String getName()
    {
        return mName;
    }

    final boolean isJamMonitor()
    {
        return mIsJamMonitor;
    }

    final void incRef()
    {
        mRefCount++;
    }

    final void decRef()
    {
        mRefCount--;
    }

    final SapaProcessor.StatusListener getStatusListener()
    {
        return mStatusListener;
    }

    /** A control command about this client. */
    private ApaCommand clientCommand(String command)
    {
        ApaCommand apaCommand = new ApaCommand(command);
        try
        {
            apaCommand.mInputs.put((new JSONObject()).put("clientname", mName));
        }
        catch(JSONException jsonexception)
        {
            jsonexception.printStackTrace();
        }
        return apaCommand;
    }

    /** Called by the service once the client is set up: hands it the plug-in and arguments. */
    final boolean init()
    {
        ApaCommand command = clientCommand("initclient");
        try
        {
            command.mInputs.put((new JSONObject()).put("arguments", mArguments));
            if(mPlugin != null)
                command.mInputs.put((new JSONObject()).put("plugin", mPlugin));
        }
        catch(JSONException jsonexception)
        {
            jsonexception.printStackTrace();
        }
        return SapaServiceInternal.getInstance().execute(command).result();
    }

    public final void activate()
    {
        if(!SapaServiceInternal.getInstance().execute(clientCommand("activate")).result())
            throw new AndroidRuntimeException("fail to activate " + mName);
    }

    public final void deactivate()
    {
        if(!SapaServiceInternal.getInstance().execute(clientCommand("deactivate")).result())
            throw new AndroidRuntimeException("fail to deactivate " + mName);
    }

    public final void sendCommand(String command)
    {
        if(SapaServiceInternal.native_sendCommand(mObjectId, command) != SapaServiceInternal.RETURN_OK)
            throw new AndroidRuntimeException("fail to send a command to " + mName);
    }

    /**
     * The engine's answer to a query. type is the kind of data asked for; the engine tells it from
     * the query, so it is not sent. Each request carries its own number, so that a late answer is
     * not taken for the next one's.
     */
    public final ByteBuffer queryData(String query, int type)
    {
        long request;
        synchronized(this)
        {
            request = ++mRequestCount;
        }
        return SapaServiceInternal.native_request(mObjectId, query, QUERY_TIMEOUT, request);
    }

    public final void setStatusListener(SapaProcessor.StatusListener listener)
    {
        mStatusListener = listener;
        SapaServiceInternal.getInstance().setClientStatusListener(Integer.valueOf(mObjectId), listener);
    }

    public final void setMessageListener(SapaProcessor.MessageListener listener)
    {
        SapaServiceInternal.getInstance().setClientMessageListener(Integer.valueOf(mObjectId), listener);
    }

    public interface AudioDeviceControlListener
    {
        void onControlChanged(int device, int state);
    }

    public interface MessageListener
    {
        void onDataReceived(int type, ByteBuffer data);

        void onMessageReceived(int type, String message);
    }

    public interface StatusListener
    {
        void onKilled();
    }
}
