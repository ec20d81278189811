/*
 * Connects the app's audio engine to the SAPA professional audio framework, either standalone or
 * as a plugin launched by a host app. Processor creation is queued: activity and service callbacks
 * add create requests, and AtomsListCheckForCreate turns them into processors once the
 * SapaAppService bridge is connected and the SapaService is started. Live processors are tracked
 * in mAtoms together with their app info. One of them is the editing processor, which receives
 * commands and queries while the main activity is active. Dismissing the last processor
 * disconnects the bridge and stops the service, and a new bridge is then held back until a timeout
 * passes.
 */
package com.soltarix.android.enginelink;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.soltarix.android.igrandpianofull.R;
import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.professionalaudio.Sapa;
import com.samsung.android.sdk.professionalaudio.SapaProcessor;
import com.samsung.android.sdk.professionalaudio.SapaService;
import com.samsung.android.sdk.professionalaudio.SapaService.Parameters;
import com.samsung.android.sdk.professionalaudio.app.SapaActionDefinerInterface;
import com.samsung.android.sdk.professionalaudio.app.SapaApp;
import com.samsung.android.sdk.professionalaudio.app.SapaAppInfo;
import com.samsung.android.sdk.professionalaudio.app.SapaAppService;
import com.samsung.android.sdk.professionalaudio.app.SapaAppStateListener;
import com.samsung.android.sdk.professionalaudio.app.SapaConnectionNotSetException;
import com.samsung.android.sdk.professionalaudio.app.SapaServiceConnectListener;
import com.samsung.android.sdk.professionalaudio.widgets.FloatingController;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.locks.ReentrantLock;

public class EngineLinkSapa extends EngineLink
    implements SapaServiceConnectListener,
               SapaActionDefinerInterface
{
    /**
     * Shared UTF-8 decoder used by bb_to_str to turn query replies into strings.
     */
    static private Charset charset = Charset.forName("UTF-8");
    static private CharsetDecoder decoder = charset.newDecoder();
    /**
     * Caller package recorded for the standalone create request, which lets it be told apart from
     * host-supplied caller packages.
     */
    private static final String STANDALONE_CODE = "ik.standalone";
    
    /**
     * Bundle key under which the listener's status string is saved into a plugin's app info and
     * read back when the plugin processor is created.
     */
    private static final String IKPLUGININFO = "IKPLUGININFO";

// MARK: ctor
    
    public EngineLinkSapa()
    {
        super();
        // Created once and registered on every new bridge built in checkCreateConnectionBridge, so
        // deactivation events always reach the same owner.
        mSapaAppStateListener = new EngineLinkSapa$AppStateListener(this);
    }

// MARK: EngineLink overrides
    
    @Override
    public final void mainActivityResume(Activity activity)
    {
        // Marking the activity active re-enables sendCommand and the queries, which do nothing
        // while this flag is false.
        mMainActivityActive = true;
        // A running service means the link was already up, so USB control is re-probed and the
        // host is reported as started again.
        if (mSapaService != null) {
            hasUsbAudioControl();
            mainListener.onHostStarted();
        }
        // A plugin activity edits the processor whose instance id matches the app info in its own
        // intent, so switching between plugin instances follows the resumed activity.
        if (IsActivityPlugin(activity)) {
            SapaAppInfo appInfo = SapaAppInfo.getAppInfo(activity.getIntent());
            mEditingProcessor = AtomsListProcessorFromInfo(appInfo);

        } else {
            mEditingProcessor = mStandaloneProcessor;
            
            // A pause recorded by mainActivityPause for the standalone activity is turned into a
            // focus-gained notice here, and the flag is cleared so the notice is sent once.
            if (mStandaloneActivityPendingPaused) {
                mStandaloneActivityPendingPaused = false;
                if (mainListener != null) {
                    mainListener.onHostFocusGained();
                }
            }
        }
        mainListener.onHostResumed();
    }

    /**
     * A plugin pause saves the editing processor's state into its app info before the activity
     * goes inactive; a standalone pause is only recorded, so the later resume can report focus
     * regained.
     */
    @Override
    public final void mainActivityPause(Activity activity) {
        new StringBuilder("mainActivityPause (hash ").append(activity.hashCode()).append(")");
        if (activity != null) {
            if (IsActivityPlugin(activity)) {
                saveProcessorConfiguration(mEditingProcessor);
            } else {
                mStandaloneActivityPendingPaused = true;
            }
        }
        new StringBuilder("mainActivityPaused (hash ").append(activity.hashCode()).append(")");
        mMainActivityActive = false;
    }

    /**
     * Plugin and standalone teardown differ. A plugin activity drops its editing reference and
     * unbinds its service but leaves its processor alive for the host. The standalone activity
     * dismisses its own processor, which may stop the whole link if no other processor is left.
     */
    @Override
    public final void mainActivityDestroy(Activity activity) {
        if (IsActivityPlugin(activity)) {
            if (mEditingProcessor != mStandaloneProcessor) {
                mEditingProcessor = null;
            }
            if (mAppServiceConnection != null) {
                try {
                    // Unbinding can throw, for example when the service was never bound, so the
                    // exception is swallowed and the reference is cleared in either case.
                    activity.unbindService(mAppServiceConnection);
                } catch (Exception e) {
                }
                mAppServiceConnection = null;
            }
        } else {
            if (mEditingProcessor == mStandaloneProcessor) {
                mEditingProcessor = null;
            }
            if (mStandaloneProcessor != null) {
                dismissSapaProcessor(mStandaloneProcessor);
                mStandaloneProcessor = null;
            }
            mStandaloneActivityPendingPaused = false;
        }
    }

    /**
     * A plugin launch binds the service, selects the processor already created for this instance
     * and shows the floating controller. A standalone launch queues a create request whose
     * processor becomes both the standalone and the editing processor once the bridge is
     * connected.
     */
    @Override
    public final boolean onMainActivityCreate(Activity activity, Intent intent, int options)
    {
        mApplicationContext = activity.getApplicationContext();
        final String instanceId = InstanceIdFromActivityIntent(activity);
        
        Intent startedFromIntent = activity.getIntent();
        if (IsActivityPlugin(activity)) {
            // Binding leads to AppServiceConnection.onServiceConnected, which processes the create
            // requests queued by the service.
            DoBindService(activity, intent);
            SapaAppInfo appInfo = SapaAppInfo.getAppInfo(startedFromIntent);
            assert (appInfo != null);
            mEditingProcessor = AtomsListProcessorFromInfo(appInfo);
            assert(mEditingProcessor != null);
            setupFloatingController(activity, R.id.jam_control);
        } else {
            // ensure there is a processor open as standalone and set editingProcessor to that.
            AddCreateAtomWithIntent(startedFromIntent, STANDALONE_CODE);
            
            hideFloatingController(activity, R.id.jam_control);
        }
        return true;
    }
    
    /**
     * A new intent re-targets editing: a plugin intent selects that instance's processor and marks
     * the activity active, while any other intent returns to the standalone processor and cancels
     * a pending pause notice.
     */
    @Override
    public final boolean onMainActivityNewIntent(Activity activity, Intent intent) {
        if (IsIntentPlugin(intent)) {
            SapaAppInfo appInfo = SapaAppInfo.getAppInfo(intent);
            assert (appInfo != null );
// get the processor linked to that ID and make it the active one
            mEditingProcessor = AtomsListProcessorFromInfo(appInfo);
            mMainActivityActive = true;
            assert (mEditingProcessor != null);
            if (mainListener != null) {
                mainListener.onHostFocusGained();
            }
        } else {
            mStandaloneActivityPendingPaused = false;
            mEditingProcessor = mStandaloneProcessor;
            if (mainListener != null) {
                mainListener.onHostFocusGained();
            }
        }

        return true;
    }

// MARK: EngineLink engine and activity commands

    @Override
    public final void sendCommand(String sEnginePath) {
        // Commands reach the processor only while an editing processor exists and the activity is
        // active; otherwise they are silently dropped.
        if (mEditingProcessor != null && mMainActivityActive) {
            try {
                mEditingProcessor.sendCommand(sEnginePath);
            } catch (Exception e) {
                // Any failure here ends the process through HadExceptionOnEditingProcessor.
                HadExceptionOnEditingProcessor(e);
            }
        } else {
        }
    }

    /**
     * Returns the reply to a query decoded as UTF-8, or an empty string when nothing can be
     * queried, decoding fails or the processor throws.
     */
    @Override
    public final String queryStringData(String sEnginePath) {
        if (mEditingProcessor != null && mMainActivityActive) {
            try {
                ByteBuffer data = mEditingProcessor.queryData(sEnginePath, 0);
                if (data.capacity()>= 0) {
                    return bb_to_str(data);
                }
            } catch (Exception e) {
                HadExceptionOnEditingProcessor(e);
            }
        }
        return "";
    }

    /**
     * Fire-and-forget form of queryEditingData: the reply buffer is discarded.
     */
    @Override
    public final void sendQuery(String sEnginePath) {
        queryEditingData(sEnginePath, 0);
    }

    /**
     * Returns the raw reply buffer from the editing processor, or null when it is inactive or
     * absent or the query fails; javaType is not used.
     */
    @Override
    public final ByteBuffer queryEditingData(String sEnginePath, int javaType) {
        if (mEditingProcessor != null && mMainActivityActive) {
            try {
                ByteBuffer data = mEditingProcessor.queryData(sEnginePath, 0);
                return data;
            } catch (Exception e) {
                HadExceptionOnEditingProcessor(e);
                return null;
            }
        }
        return null;
    }
    
    /**
     * Sends the "*" command to the editing processor under the same active-state gate and failure
     * handling as sendCommand.
     */
    @Override
    public final void requestRefresh()
    {
        if (mEditingProcessor != null && mMainActivityActive) {
            try {
                mEditingProcessor.sendCommand("*");
            } catch (Exception e) {
                HadExceptionOnEditingProcessor(e);
            }
        }
    }

    /**
     * The service start intent carries the SAPA state. An activation queues a create request
     * tagged with the host's caller package, and a deactivation shuts down the matching processor.
     * A null intent or any other state does nothing beyond storing the application context.
     */
    @Override
    public final void mainServiceStartCommand(Intent intent, int flags, int startId, Service service)
    {
        mApplicationContext = service.getApplicationContext();
        String callerPackage = intent!= null ? intent.getStringExtra("com.samsung.android.sdk.professionalaudio.key.callerpackagename") : null;
        if (intent == null) {
            // nothing to process without an intent
            
        } else {
            int status = SapaAppInfo.getState(intent);
            final SapaAppInfo appInfo = SapaAppInfo.getAppInfo(intent);
            
            if (status == 1) {
                // app activated
                AddCreateAtomWithIntent(intent, callerPackage);
                
            } else if (status == 2) {
                // app deactivated
                Bundle cfg = intent.getExtras();
                String instanceId = null;
                if (cfg != null) {
                    instanceId = cfg.getString("com.samsung.android.sdk.professionalaudio.sapaappinfo.instanceid");
                }
                assert(appInfo != null);
                ShutdownAsPlugin(service, appInfo, instanceId);
                
            } else {
            }
        }
    }

    /**
     * Records the running service and processes any create requests that were queued before it
     * existed.
     */
    @Override
    public final void mainServiceCreated(Service service)
    {
        mCurrentService = service;
        AtomsListCheckForCreate();
    }
    
    /**
     * Same as mainServiceCreated, for the bind path.
     */
    @Override
    public final void mainServiceBound(Service service)
    {
        mCurrentService = service;
        AtomsListCheckForCreate();
    }
    
    /**
     * Reports USB audio control as false only when the service parameters give 2. A value of 1,
     * any other value, no service, or a failed read all give true. As a side effect,
     * mErrorGettingSapaProperties stays true unless the parameters were actually read, and
     * checkCreateSapaService uses that flag to decide whether the link is up.
     */
    @Override
    public final boolean hasUsbAudioControl()
    {
        boolean bResult = true;
        mErrorGettingSapaProperties = true;
        if (mSapaService != null) {
            try {
                SapaService.Parameters sapParams = mSapaService.getParameters();
                if (sapParams != null) {
                    mErrorGettingSapaProperties = false;
                    int usbAudioControl = sapParams.getUSBAudioControl();
                    if (usbAudioControl == 2) {
                        bResult = false;
                    } else if (usbAudioControl == 1) {
                        bResult = true;
                    }
                }
            } catch(Exception e) {
                // On an exception the error flag stays set and the listener is told the link is
                // down.
                mainListener.onLinkDisconnected();
            }
        }
        return bResult;
    }
    
    @Override
    public final void onEngineIdle()
    {
        // nothing to do here
    }
    
    /**
     * Resolves the editing processor to its app info and then to its instance id. A standalone
     * processor is stored with a null app info, so it yields null, as does having no editing
     * processor.
     */
    @Override
    public final String getEditingInstanceId()
    {
        String ret = null;
        if (mEditingProcessor != null) {
            SapaAppInfo info = AtomsListAppInfoFromProcessor(mEditingProcessor);
            if (info != null) {
                SapaApp app = info.getApp();
                if (app != null) {
                    ret = app.getInstanceId();
                }
            }
        }
        return ret;
    }

// STATIC
    
    private static String bb_to_str(ByteBuffer buffer)
    {
        // The decoder reads from position to limit and advances the position. The original
        // position is restored afterwards, so the caller can read the same buffer again. Malformed
        // UTF-8 makes decode throw, which yields an empty string.
        String data = "";
        try {
            int old_position = buffer.position();
            data = decoder.decode(buffer).toString();
            // reset buffer's position to its original so it is not altered:
            buffer.position(old_position);
        } catch (Exception e){
            e.printStackTrace();
            return "";
        }
        return data;
    }


// MARK: internal
    
    private ArrayList mAtoms = new ArrayList();
    /**
     * Pending create requests. Handled requests are disabled, not removed, so each request is
     * acted on once. mAtoms above holds one EngineLinkSapa$AppInfoProcessorAtoms per live
     * processor.
     */
    private ArrayList mCreateAtoms = new ArrayList();

    /**
     * Queues a create request and tries to process it immediately. If the bridge is not yet
     * connected, the request waits for onServiceConnected or a service bind to run
     * AtomsListCheckForCreate again.
     */
    private void AddCreateAtomWithIntent(Intent intent, String callerPackage)
    {
        EngineLinkSapa$AppInfoCreateAtoms newAtom = new EngineLinkSapa$AppInfoCreateAtoms(this);
        newAtom.intent = intent;
        newAtom.enabled = true;
        newAtom.callerPackage = callerPackage;
        mCreateAtoms.add(newAtom);
        AtomsListCheckForCreate();
    }
    
    /**
     * Linear search by processor identity (==), returning the first matching entry's app info;
     * returns null when the processor is not tracked or was tracked without app info.
     */
    private SapaAppInfo AtomsListAppInfoFromProcessor(SapaProcessor sapaProcessor)
    {
        SapaAppInfo ret = null;
        for (int i = 0; i != mAtoms.size(); ++i) {
            if (((EngineLinkSapa$AppInfoProcessorAtoms)mAtoms.get(i)).processor==sapaProcessor) {
                ret = ((EngineLinkSapa$AppInfoProcessorAtoms)mAtoms.get(i)).appInfo;
                break;
            }
        }
        return ret;
    }
    
    /**
     * An intent counts as a plugin launch exactly when SapaAppInfo can be read from it; a null
     * intent is never a plugin.
     */
    private boolean IsIntentPlugin(Intent intent)
    {
        return (intent != null ? (SapaAppInfo.getAppInfo(intent) != null) : false);
    }

    private boolean IsActivityPlugin(Activity activity)
    {
        return IsIntentPlugin(activity.getIntent());
    }

    private String InstanceIdFromActivityIntent(Activity activity)
    {
        return InstanceIdFromIntent(activity.getIntent());
    }
    
    /**
     * Walks intent, app info, app and instance id in turn, returning an empty string as soon as
     * any link is missing.
     */
    private String InstanceIdFromIntent(Intent intent)
    {
        String sInstanceId = "";
        if (intent != null) {
            SapaAppInfo sapaAppInfo = SapaAppInfo.getAppInfo(intent);
            if (sapaAppInfo != null) {
                SapaApp sapaApp = sapaAppInfo.getApp();
                if (sapaApp != null) {
                    String sAppId = sapaApp.getInstanceId();
                    if (sAppId != null) {
                        sInstanceId = sAppId;
                    }
                }
            }
        }
        return sInstanceId;
    }
    
    /**
     * Finds a processor by the instance id of the given app info, skipping entries without app
     * info, so the standalone processor is never returned here. The first match wins, and null
     * means no match or a null appInfo.
     */
    private SapaProcessor AtomsListProcessorFromInfo(SapaAppInfo appInfo)
    {
        SapaProcessor ret = null;
        if (appInfo != null) {
            String appId = appInfo.getApp().getInstanceId();
            for (int i = 0; i != mAtoms.size(); ++i) {
                if (((EngineLinkSapa$AppInfoProcessorAtoms)mAtoms.get(i)).appInfo != null)
                    if (((EngineLinkSapa$AppInfoProcessorAtoms)mAtoms.get(i)).appInfo.getApp().getInstanceId().contentEquals(appId)) {
                        ret = ((EngineLinkSapa$AppInfoProcessorAtoms)mAtoms.get(i)).processor;
                        break;
                    }
            }
        }
        return ret;
    }
    
    /**
     * Same instance-id search as AtomsListProcessorFromInfo, but starting from the id string. A
     * null id returns null without searching.
     */
    final SapaProcessor AtomsListProcessorFromInstance(String appInstance)
    {
        SapaProcessor ret = null;
        if (appInstance != null) {
            for (int i = 0; i != mAtoms.size(); ++i) {
                if (((EngineLinkSapa$AppInfoProcessorAtoms)mAtoms.get(i)).appInfo != null) {
                    String instance = ((EngineLinkSapa$AppInfoProcessorAtoms)mAtoms.get(i)).appInfo.getApp().getInstanceId();
                    if (instance.contentEquals(appInstance)) {
                        ret = ((EngineLinkSapa$AppInfoProcessorAtoms)mAtoms.get(i)).processor;
                        break;
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Matches the stored caller package of each entry in list order and returns the first hit's
     * processor.
     */
    final SapaProcessor AtomsListProcessorForCallerPackage(String callerPackage)
    {
        SapaProcessor ret = null;
        if (callerPackage != null) {
            for (int i = 0; i != mAtoms.size(); ++i) {
                String compare = ((EngineLinkSapa$AppInfoProcessorAtoms)mAtoms.get(i)).callerPackage;
                if (compare.contentEquals(callerPackage)) {
                    ret = ((EngineLinkSapa$AppInfoProcessorAtoms)mAtoms.get(i)).processor;
                    break;
                }
            }
        }
        return ret;
    }


    /**
     * Looks the closing plugin up by its app info first and falls back to the instance id taken
     * from the intent extras. At most one processor is dismissed per call.
     */
    private void ShutdownAsPlugin(Service service, SapaAppInfo appInfo, String appId)
    {
/// this is a plugin closing
        SapaProcessor sapaProcessor = AtomsListProcessorFromInfo(appInfo);
        if (sapaProcessor != null ) {
            dismissSapaProcessor(sapaProcessor);
        } else if (appId != null) {
            sapaProcessor = AtomsListProcessorFromInstance(appId);
            if (sapaProcessor != null) {
                dismissSapaProcessor(sapaProcessor);
            } else {
            }
        }
    }

// MARK: internal thread tasks

    private void HadExceptionOnEditingProcessor(Exception e)
    {
        // An exception from the editing processor is treated as fatal. The reference is dropped,
        // the listener hears onHostStopped, and System.exit(0) ends the process.
        mEditingProcessor = null;
        mainListener.onHostStopped();
        System.exit(0);
    }

///// MARK SAPA callbacks
    
    private SapaAppService mConnectionBridge = null;
    
    /**
     * Listener for app deactivation, attached to each bridge when the bridge is created.
     */
    private SapaAppStateListener mSapaAppStateListener;
    
    /**
     * Milliseconds a new bridge must wait after the previous one was disconnected.
     */
    private static final int SERVICE_CONNECT_TIMEOUT = 3000;
    /**
     * Started by checkCreateSapaService and stopped when the last processor is dismissed.
     * Processors are registered on it, and hasUsbAudioControl reads its parameters.
     */
    private SapaService mSapaService = null;
    private Service mCurrentService = null;

    /**
     * Package-private so ProcessorMessageListener can compare against it. It is the target of
     * commands and queries, and it may be null between plugin creation and activity resume.
     */
    SapaProcessor mEditingProcessor = null;
    /**
     * The processor created from a create request without plugin app info; it stays set until the
     * standalone activity is destroyed.
     */
    private SapaProcessor mStandaloneProcessor = null;
    /**
     * Set by the bridge's onServiceConnected and cleared on disconnect or teardown. Create
     * requests are processed only while this is true.
     */
    private boolean mConnectionBridgeIsConnected = false;
    /**
     * Package-private so AppServiceConnection can clear it on disconnect; non-null means
     * mainActivityDestroy should unbind it.
     */
    ServiceConnection mAppServiceConnection = null;
    /**
     * Gates every command and query; set by resume, new intents and processor creation, cleared by
     * pause.
     */
    private boolean mMainActivityActive = false;
    /**
     * Absolute time in epoch milliseconds before which checkCreateConnectionBridge will not build
     * a new bridge; 0 means no wait.
     */
    private long mDestroyingConnectionTimeout = 0;
    /**
     * Written by hasUsbAudioControl and read right after it by checkCreateSapaService.
     */
    private boolean mErrorGettingSapaProperties = false;
    private Context mApplicationContext = null;
    /**
     * Set when the standalone activity pauses, so that the next standalone resume or new intent
     * reports focus gained.
     */
    private boolean mStandaloneActivityPendingPaused = false;
    
    /**
     * The null check is repeated under the lock, so when two callers race, only one stops the
     * service and clears the field.
     */
    private void SafeServiceStop()
    {
        if (mSapaService != null) {
            final ReentrantLock lock = mutex;
            lock.lock();
            try {
                if (mSapaService != null) {
                    mSapaService.stop(false);
                    mSapaService = null;
                }
            } finally {
                lock.unlock();
            }
        }
    }

    /**
     * Fields are cleared under the lock before the bridge is told to disconnect, so a concurrent
     * check sees no bridge. The teardown also arms the reconnect delay.
     */
    private void SafeDisconnectConnectionBridge()
    {
        if (mConnectionBridge != null) {
            final ReentrantLock lock = mutex;
            lock.lock();
            try {
                if (mConnectionBridge != null) {
                    final SapaAppService appService = mConnectionBridge;
                    mConnectionBridge = null;
                    mConnectionBridgeIsConnected = false;
                    appService.disconnect();
                    appService.removeActionDefiner();
                    appService.removeConnectionListener(this);
                    // a new bridge may not be created until this timeout has passed
                    mDestroyingConnectionTimeout = (new Date().getTime() + SERVICE_CONNECT_TIMEOUT);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                lock.unlock();
            }
        }
    }
    
    /**
     * Order matters here. The app info lookup needs the entry still in mAtoms, so removal from the
     * host's active apps and deactivation come before AtomsListRemoveProcessor. A bridge failure
     * caught below skips the rest, leaving the entry in the list.
     */
    final void dismissSapaProcessor(SapaProcessor processor)
    {
        if (processor != null) {
            try {
                SapaAppInfo appInfo = AtomsListAppInfoFromProcessor(processor);
                assert (appInfo != null);
                if (appInfo != null) {
                    mConnectionBridge.removeFromActiveApps(appInfo.getApp());
                }
                processor.deactivate();
                if (mSapaService != null)
                    mSapaService.unregister(processor);
                AtomsListRemoveProcessor(processor);
                
                // Once no processor is left, the link is fully torn down. The next create request
                // then rebuilds the bridge after the timeout, and restarts the service.
                if (mAtoms.size()==0) {
                    SafeDisconnectConnectionBridge();
                    if (mSapaService != null) {
                        SafeServiceStop();
                    }
                }
            } catch (SapaConnectionNotSetException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Removes only the first entry for the processor and returns at once, so the index loop never
     * continues over a shifted list.
     */
    private void AtomsListRemoveProcessor(SapaProcessor processor)
    {
        for (int i = 0; i != mAtoms.size(); ++i) {
            if (((EngineLinkSapa$AppInfoProcessorAtoms)mAtoms.get(i)).processor==processor) {
                mAtoms.remove(i);
                return;
            }
        }
    }
    
    /**
     * Update-or-insert keyed by processor identity: an existing entry gets the new app info and
     * caller package; otherwise a new entry is appended.
     */
    private void AtomsListSetInfoForProcessor(SapaProcessor sapaProcessor, SapaAppInfo appInfo, String callerPackage)
    {
        for (int i = 0; i != mAtoms.size(); ++i) {
            if (((EngineLinkSapa$AppInfoProcessorAtoms)mAtoms.get(i)).processor==sapaProcessor) {
                ((EngineLinkSapa$AppInfoProcessorAtoms)mAtoms.get(i)).appInfo = appInfo;
                ((EngineLinkSapa$AppInfoProcessorAtoms)mAtoms.get(i)).callerPackage = callerPackage;
                return;
            }
        }
        EngineLinkSapa$AppInfoProcessorAtoms atom = new EngineLinkSapa$AppInfoProcessorAtoms(this);
        atom.processor = sapaProcessor;
        atom.appInfo = appInfo;
        atom.callerPackage = callerPackage;
        mAtoms.add(atom);
    }
    

    /**
     * A plugin processor gets the "skipautoconnect" argument and is reported to the host; a
     * standalone one gets empty arguments. Only the three caught exception types report
     * onLinkDisconnected; others propagate.
     */
    private void createSapaProcessor(SapaAppInfo appInfo, String sCallerPackage)
    {
        String args = "";
        if (appInfo != null) {
            args = "skipautoconnect";
        }
        assert(mSapaService != null);
        
        // The processor is built on the application context, so it does not hold a reference to
        // any activity.
        SapaProcessor sapaProcessor = new SapaProcessor(mApplicationContext, null, null, args);
        
        boolean error = false;
        try {
            mSapaService.register(sapaProcessor);
            sapaProcessor.activate();
            sapaProcessor.setStatusListener(new EngineLinkSapa$ProcessorStatusListener(this));
            // The listener keeps its own processor, so messages from processors other than the
            // editing one can be dropped.
            EngineLinkSapa$ProcessorMessageListener messageListener = new EngineLinkSapa$ProcessorMessageListener(this);
            messageListener.processor = sapaProcessor;
            sapaProcessor.setMessageListener(messageListener);
            
            if (appInfo != null) {
                // The host needs the processor's ports in the app info before the app is added to
                // the bridge's active apps.
                appInfo.setPortFromSapaProcessor(sapaProcessor);
                
                // added to the engine's active apps list
                mConnectionBridge.addActiveApp(appInfo);
                new StringBuilder("  sapaProcessor added to list as ").append(appInfo.getApp().getInstanceId());

                AtomsListSetInfoForProcessor(sapaProcessor, appInfo, sCallerPackage);
                
                // The new processor is made the editing one for a moment, so onEngineRequested
                // and onPluginInitialize act on it.
                mEditingProcessor = sapaProcessor;
                mMainActivityActive = true;
                
                mainListener.onEngineRequested(EngineLink.LINK_MODE);
                /// use the configuration arrived as bundle in the appinfo
                SapaAppInfo savedInfo = AtomsListAppInfoFromProcessor(mEditingProcessor);
                if (savedInfo != null && savedInfo.getConfiguration() != null) {
                    String svCfg = savedInfo.getConfiguration().getString(IKPLUGININFO);
                    mainListener.onPluginInitialize(svCfg);
                } else {
                    mainListener.onPluginInitialize(null);
                }
                // Editing is cleared after initialization. The plugin activity selects its
                // processor by instance id when it is created, resumed or given a new intent.
                mEditingProcessor = null;
            } else {
                AtomsListSetInfoForProcessor(sapaProcessor, appInfo, sCallerPackage);
                
                // The standalone processor stays the editing one, so commands work at once without
                // waiting for an activity callback.
                mStandaloneProcessor = sapaProcessor;
                mEditingProcessor = sapaProcessor;
                mMainActivityActive = true;
                
                mainListener.onEngineRequested(EngineLink.LINK_MODE);
                mainListener.onStandaloneInitialize();
            }

        } catch (InvalidParameterException e) {
            e.printStackTrace();
            error = true;
        } catch (InstantiationException e) {
            e.printStackTrace();
            error = true;
        } catch (SapaConnectionNotSetException e) {
            e.printStackTrace();
            error = true;
        }

        // Only the three caught failure kinds set the flag; the listener hears onLinkDisconnected
        // once per failed creation.
        if (error ) {
            if (mainListener != null) {
                mainListener.onLinkDisconnected();
            }
        }
    }
    
    /**
     * The controller is looked up by view id in the plugin activity. It is given the current
     * bridge, made visible and raised above other views; a zero id or a missing view does nothing.
     */
    private void setupFloatingController(Activity currentActivity, final int resid)
    {
        FloatingController floatingController = null;

        if (resid != 0)
            floatingController = (FloatingController) currentActivity.findViewById(resid);
        if (floatingController != null) {
            floatingController.setSapaAppService(mConnectionBridge);
            floatingController.setVisibility(View.VISIBLE);
            floatingController.bringToFront();
        } else {
        }
    }
    /**
     * Standalone runs keep the controller's view in the layout but invisible.
     */
    private void hideFloatingController(Activity currentActivity, final int resid)
    {
        FloatingController floatingController = null;
        
        if (resid != 0)
            floatingController = (FloatingController) currentActivity.findViewById(resid);
        if (floatingController != null) {
            floatingController.setVisibility(View.INVISIBLE);
        }
    }
    
    /**
     * Asks the listener for its state string and stores it under IKPLUGININFO in the processor's
     * app info, then pushes that info to the host through the bridge. Nothing is saved when the
     * string is null or the processor has no app info.
     */
    private void saveProcessorConfiguration(SapaProcessor processor)
    {
        String vCfg = mainListener.onStatusRequested();
        if (vCfg != null) {
            Bundle bundle = new Bundle();
            bundle.putString(IKPLUGININFO, vCfg);
            
            SapaAppInfo appInfo = AtomsListAppInfoFromProcessor(processor);
            if (appInfo != null) {
                appInfo.setConfiguration(bundle);
                try {
                    mConnectionBridge.changeAppInfo(appInfo);
                } catch (SapaConnectionNotSetException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    /**
     * Package-private so ConnectionCheckTask can clear it; while true, scheduleCheckConnection
     * posts no further retry.
     */
    boolean connectionCheckScheduled = false;
    
    /**
     * Central driver for the create queue. With enabled requests but no connected bridge, it only
     * starts the connection; the bridge's onServiceConnected calls back here. Otherwise every
     * enabled request is turned into a processor in queue order.
     */
    final void AtomsListCheckForCreate()
    {
        boolean createRequest = AtomsListHasCreate();
        if (createRequest && !mConnectionBridgeIsConnected) {
            // the bridge has to be connected before processors can be created
            checkCreateConnectionBridge();
        } else {
            for (int i = 0; i != mCreateAtoms.size(); ++i) {
                EngineLinkSapa$AppInfoCreateAtoms atom = (EngineLinkSapa$AppInfoCreateAtoms)mCreateAtoms.get(i);
                if (atom.enabled) {
                    // The request is disabled before creation, so it is handled once even if
                    // creation fails or this method is re-entered from a callback.
                    atom.enabled = false;
                    if (IsIntentPlugin(atom.intent)) {
                        createSapaProcessor(SapaAppInfo.getAppInfo(atom.intent), atom.callerPackage);
                    } else {
                        assert(mCurrentService != null);
                        createSapaProcessor(null, atom.callerPackage);/// standalone
                    }
                }
            }
        }
    }
    
    /**
     * True when at least one queued request is still enabled.
     */
    private boolean AtomsListHasCreate()
    {
        boolean ret = false;
        for (int i = 0; i != mCreateAtoms.size(); ++i) {
            if (((EngineLinkSapa$AppInfoCreateAtoms)mCreateAtoms.get(i)).enabled) {
                ret = true;
                break;
            }
        }
        return ret;
    }
    
    /**
     * While a retry is pending, extra calls do nothing. Each scheduled retry first reports the
     * link as disconnected, then runs ConnectionCheckTask 200 ms later on the calling thread's
     * looper.
     */
    private void scheduleCheckConnection()
    {
        if (!connectionCheckScheduled) {
            connectionCheckScheduled = true;
            mainListener.onLinkDisconnected();
            new android.os.Handler().postDelayed(new EngineLinkSapa$ConnectionCheckTask(this), 200);
        }
    }
    
    /**
     * Builds and connects a new bridge only when none exists. The bridge's connect result arrives
     * later through onServiceConnected. The SapaService check runs on every path except the
     * delayed-retry one.
     */
    final void checkCreateConnectionBridge()
    {
        if (mConnectionBridge == null) {
            mConnectionBridgeIsConnected = false;
            // For example, a bridge torn down at 10,000 ms sets the timeout to 13,000. A call at
            // 11,500 gives -1,500, so a retry is scheduled, and retries continue every 200 ms
            // until the clock reaches 13,000.
            if ((new Date().getTime() - mDestroyingConnectionTimeout) < 0) {
                // previous bridge is still being destroyed, retry later
                scheduleCheckConnection();
                return;
            } else {
                try {
                    mConnectionBridge = new SapaAppService(mApplicationContext);
                    mConnectionBridge.addConnectionListener(this);
                    mConnectionBridge.setActionDefiner(this);
                    mConnectionBridge.addAppStateListener(mSapaAppStateListener);
                    mConnectionBridge.connect();
                } catch (Exception e) {
                    // A failed bridge setup leaves no bridge, so the next create check tries
                    // again.
                    mConnectionBridge = null;
                    if (this.mainListener != null) {
                        this.mainListener.onLinkDisconnected();
                    }
                }
            }
        }
        checkCreateSapaService();
    }
    
    
    /**
     * Starts the SAPA service once, then probes its parameters through hasUsbAudioControl. If the
     * parameters cannot be read, the link is reported down and the reference is dropped so a later
     * check starts over. Otherwise the link is reported connected and the host started whatever
     * the USB result.
     */
    private void checkCreateSapaService()
    {
        
        if (mSapaService == null) {

            Sapa sapaPackage = new Sapa();
            try {
                sapaPackage.initialize(mApplicationContext);
                mSapaService = new SapaService();
                mSapaService.start(0);
                boolean hasControl = hasUsbAudioControl();
                if (mErrorGettingSapaProperties) {
                    mainListener.onLinkDisconnected();
                    mSapaService = null;
                } else {
                    if (hasControl) {
                        mainListener.onLinkConnected();
                        mainListener.onHostStarted();
                    } else {
                        mainListener.onLinkConnected();
                        mainListener.onHostStarted();
                    }
                }
                
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (SsdkUnsupportedException e) {
                this.mainListener.onHostStopped();
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (Exception e) {
                this.mainListener.onLinkDisconnected();
                e.printStackTrace();
            }
        }
    }

    /**
     * Guards the teardown of the service and the bridge in SafeServiceStop and
     * SafeDisconnectConnectionBridge.
     */
    private final ReentrantLock mutex = new ReentrantLock();
    
    /**
     * Stores the new connection before binding, so mainActivityDestroy can unbind it; a failed
     * bind is ignored and the reference is kept.
     */
    private void DoBindService(Activity activity, Intent intent)
    {
        boolean mIsBound = false;
        mAppServiceConnection = new EngineLinkSapa$AppServiceConnection(this);
        mIsBound = activity.bindService(intent, mAppServiceConnection, Context.BIND_AUTO_CREATE);
        if (!mIsBound) {
            // binding failed
        }
    }

    
// MARK SapaServiceConnectListener
    
    @Override
    public void onServiceDisconnected()
    {
        // Pending create requests wait until onServiceConnected sets the flag again.
        mConnectionBridgeIsConnected = false;
    }
    
    @Override
    public void onServiceConnected() {
        // A connected bridge releases any create requests queued while it was connecting.
        mConnectionBridgeIsConnected = true;
        AtomsListCheckForCreate();
    }
// MARK SapaAppActionDefiner

    /**
     * Defines the runnable body to be executed upon matching an action
     * received through a broadcast event.
     * @param sapaApp - reference to the requesting application.
     * @param data - extra data set upon by the requesting application.
     * @return the runnable to be executed.
     */
    @Override
    public Runnable getActionDefinition(SapaApp sapaApp, String data)
    {
        // No actions are defined: null is returned for every app and data value.
        return null;
    }
}
