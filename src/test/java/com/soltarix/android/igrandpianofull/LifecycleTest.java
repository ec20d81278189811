/*
 * Drives the activity's lifecycle from outside: the back button and its close confirmation, a
 * generic dialog fragment's result, pause and resume, phone call states and the volume broadcast.
 * Each case checks the engine messages it causes through sent(), and pause also checks that no
 * parameter listeners stay behind. Because answering Yes ends the JVM, that case runs PressYes in
 * a child JVM and reads its output, where a shutdown hook has printed the state left at exit.
 */
package com.soltarix.android.igrandpianofull;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import com.soltarix.android.dialogs.AlertDialogFragment;
import com.soltarix.android.dialogs.DialogCallback;
import com.soltarix.android.dialogs.DialogManager;
import com.soltarix.android.dialogs.DialogResult;

import com.soltarix.android.igrandpianofull.core.CoreController;
import com.soltarix.android.igrandpianofull.fragments.SoundboardFragment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Back and the close confirmation, pause and resume, phone calls and the volume keys. */
public class LifecycleTest extends AppTest {

    private static AlertDialog closeConfirm() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Null when no dialog has shown or the latest one is closed.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    @Test
    public void backAsksToCloseAndNoKeepsTheAppRunning() {
        start();
        activity.onBackPressed();
        idle(300);
        AlertDialog dialog = closeConfirm();
        assertNotNull("no close confirmation", dialog);
        assertEquals("Are you sure to close the app?", shadowOf(dialog).getMessage().toString());

        // Declining closes the dialog and leaves the activity running, the engine name in place
        // and no 211 sent.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(300);
        assertNull(closeConfirm());
        assertFalse(activity.isFinishing());
        assertEquals("standalone", CoreController.getInstance().getEngineName());
        assertTrue(sent(211).isEmpty());
    }

    @Test
    public void aDialogsAnswerCarriesItsReferenceAndTheTypedText() {
        start();
        Bundle args = new Bundle();
        args.putInt("DIALOG_ID", 7);
        args.putString("DIALOG_POS_BUTTON_TEXT", "Save");
        args.putBoolean("DIALOG_SHOW_EDIT", true);
        args.putInt("DIALOG_EDIT_MAX_LENGTH", 20);
        args.putInt("DIALOG_REFERENCE_INDEX", 3);
        AlertDialogFragment fragment = new AlertDialogFragment();
        fragment.setArguments(args);
        // A one-element array so that the anonymous callback can store the result in a final
        // local.
        final DialogResult[] answer = new DialogResult[1];
        fragment.withCallbacks(new DialogManager() {
            public void onResult(DialogCallback target, DialogResult result) { answer[0] = result; }
        }, null).show(activity.getFragmentManager(), null);
        idle(100);

        AlertDialog dialog = (AlertDialog) fragment.getDialog();
        // Types into the dialog's first EditText, the one that DIALOG_SHOW_EDIT adds.
        views(dialog.getWindow().getDecorView(), EditText.class).get(0).setText("My song");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        assertEquals("My song", answer[0].getText());
        // The result carries the typed text and DIALOG_REFERENCE_INDEX 3.
        assertEquals(3, answer[0].getIndex());
    }

    /** Run by yesShutsTheEngineLinkDownAndExits in a JVM of its own, since Yes ends the JVM. */
    public static class PressYes extends AppTest {
        @Test
        public void run() {
            start();
            // The hook runs when Yes ends the JVM, the only point where the state at exit can
            // still be seen; it prints the engine name, the activity and the messages sent.
            Runtime.getRuntime().addShutdownHook(new Thread(() -> System.out.println("exiting: engine "
                    + CoreController.getInstance().getEngineName() + ", activity "
                    + MainApp.getInstance().getLifecycleController().getActivity() + ", sent " + sent())));
            activity.onBackPressed();
            idle(300);
            closeConfirm().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle(300);
            // Reached only if the process is still alive after Yes.
            fail("still running after Yes");
        }
    }

    @Test
    public void yesShutsTheEngineLinkDownAndExits() throws Exception {
        // A new JVM with this JVM's java binary and class path runs PressYes through JUnitCore,
        // with Robolectric's preinstrumented jars off.
        Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "-cp", System.getProperty("java.class.path"), "-Drobolectric.usePreinstrumentedJars=false",
                "org.junit.runner.JUnitCore", PressYes.class.getName()).redirectErrorStream(true).start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = process.getInputStream()) {
            // All output is read before waitFor, so the child never blocks on a full pipe.
            in.transferTo(out);
        }
        String output = out.toString();
        // Exit code 0 is required, with the child's output as the failure message.
        assertEquals(output, 0, process.waitFor());
        // The engine name and activity must both be null by the time the hook runs.
        assertTrue(output, output.contains("exiting: engine null, activity null, sent "));
    }

    /** The parameter listeners the core controller still holds. */
    private static int paramListeners() throws Exception {
        // Reads the controller's private "listeners" map by reflection; renaming that field fails
        // here at run time.
        return ((Map<?, ?>) field(CoreController.getInstance(), "listeners")).size();
    }

    @Test
    public void pauseStopsAndReleasesTheScreenAndResumeBringsItBack() throws Exception {
        start();
        lifecycle.pause();
        idle(300);
        // Pausing sends one 211, drops the activity and leaves no listeners.
        assertEquals(Arrays.asList("211;0;0.0;0"), sent(211));
        assertNull(MainApp.getInstance().getLifecycleController().getActivity());
        assertEquals("listeners left after pause", 0, paramListeners());

        lifecycle.resume();
        // Three seconds for the resumed activity to come back.
        idle(3000);
        assertSame(activity, MainApp.getInstance().getLifecycleController().getActivity());
        touch(activity, 45, 27, 50);
        idle(300);
        // After the touch at (45, 27), the fragment tagged CURRENT_FRAGMENT must be a
        // SoundboardFragment.
        assertTrue(activity.getFragmentManager().findFragmentByTag("CURRENT_FRAGMENT") instanceof SoundboardFragment);
    }

    private static TelephonyManager phone() {
        return (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
    }

    @Test
    public void aRingingCallStopsPlaybackAndRecording() {
        start();
        shadowOf(phone()).setCallState(TelephonyManager.CALL_STATE_RINGING, "5550100");
        idle(100);
        // A ringing call sends one 211 and one 212.
        assertEquals(Arrays.asList("211;0;0.0;0"), sent(211));
        assertEquals(Arrays.asList("212;0;0.0;0"), sent(212));
    }

    @Test
    public void anAnsweredCallStopsThemTooAndItsEndSendsNothing() {
        start();
        shadowOf(phone()).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "5550100");
        idle(100);
        shadowOf(phone()).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        idle(100);
        // An answered call sends one 211 and one 212, and its end adds no further message.
        assertEquals(Arrays.asList("211;0;0.0;0"), sent(211));
        assertEquals(Arrays.asList("212;0;0.0;0"), sent(212));
    }

    /** What the volume keys do: the music stream's level changes and the system says so. */
    private static void volumeKeys(int level) {
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, level, 0);
        // The broadcast is sent by hand with no extras; the receiver has to read the new level
        // from the audio manager.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION"));
        idle(100);
    }

    @Test
    public void volumeKeysLeaveALocalEngineAlone() {
        start();
        volumeKeys(7);
        // With no launch flag set, a volume change sends no 104.
        assertTrue(sent(104).isEmpty());
    }

    @Test
    public void volumeKeysSetTheEngineVolumeInASapaStandaloneLaunch() {
        start();
        // What AppEngine.initialize records when Sapa launched the app.
        CoreController.getInstance().setLaunchFromSapa(true);
        // The launch flag is set first, as initialize would record it; 30.3 reaches the message as
        // 30.
        volumeKeys(7);
        // 7 of 15 scaled to 65: 30.3
        assertEquals(Arrays.asList("104;30;0.0;0"), sent(104));
    }
}
