/*
 * Sets up process-wide state when the application starts. It forces night mode, publishes the
 * application context through AppContext, rewrites a fixed set of preferences and seeds others,
 * then starts a volume task and registers the PTT service connection and an activity tracker. A
 * static weak reference holds the current MainActivity so other code can reach it without keeping
 * it alive. getCurrentActivity reads that reference, and clearActivityState turns transmitting off
 * through that activity's state.
 */
package dk.galbemex.gui;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatDelegate;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

import unnamed.ActivityState;
import unnamed.ActivityTracker;
import unnamed.AppContext;
import unnamed.PttServiceConnection;
import unnamed.RunnableTask;
import unnamed.SibarugaUtils;
import unnamed.VolumeController;

public class ThemeApplication extends Application {
    /**
     * Bound to the main looper, so runnables posted to it run on the UI thread whichever thread
     * posts them.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Starts empty, so getCurrentActivity returns null until an activity is stored here; the cast
     * there throws if anything other than a MainActivity is stored.
     */
    public static WeakReference currentActivity = new WeakReference(null);
    /**
     * Weak keys let entries drop out once their key objects are no longer referenced elsewhere.
     */
    public final WeakHashMap observers = new WeakHashMap();

    /**
     * Acts only on an activity that is neither finishing nor destroyed, and stops the service's
     * transmitting only when the state exists, is bound and it still transmits.
     */
    public static void clearActivityState(MainActivity activityarg) {
        // An activity that is finishing or destroyed is skipped, so a late call after finish()
        // does nothing.
        if (!activityarg.isFinishing() && !activityarg.isDestroyed()) {
            ActivityState state = activityarg.activityState;
            // The && chain short-circuits, so getService() is reached only for a non-null,
            // connected state.
            if (state != null && state.connected && state.getService().isTransmitting()) {
                activityarg.activityState.getService().setTransmitting(false);
            }
        }
    }

    public static MainActivity getCurrentActivity() {
        // Returns null before any activity is stored or once the stored one has been collected.
        return (MainActivity) currentActivity.get();
    }

    @Override
    public final void onCreate() {
        SharedPreferences.Editor prefsReset;
        // Night mode (2) for every screen; setDefaultNightMode re-applies it to the live ones.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        super.onCreate();
        // Set before the helpers below are called, so any of them that read AppContext.context
        // find it already filled.
        AppContext.context = getApplicationContext();
        // The same preferences object serves both the contains() checks and the editor below.
        SharedPreferences localSharedPreferences = SibarugaUtils.getAppPreferences(this);
        // Options reset on every start; the rest are only seeded when missing
        prefsReset = localSharedPreferences.edit();
        prefsReset.putBoolean("showusernames_checkbox", false);
        prefsReset.putBoolean("movetalk_checkbox", false);
        prefsReset.putBoolean("auto_join_root_checkbox", false);
        // Text, channel, broadcast and voice subscriptions start on each launch, while video,
        // desktop and media file start off.
        prefsReset.putBoolean("sub_txtmsg_checkbox", true);
        prefsReset.putBoolean("sub_chanmsg_checkbox", true);
        prefsReset.putBoolean("sub_bcastmsg_checkbox", true);
        prefsReset.putBoolean("sub_voice_checkbox", true);
        prefsReset.putBoolean("sub_video_checkbox", false);
        prefsReset.putBoolean("sub_desktop_checkbox", false);
        prefsReset.putBoolean("sub_mediafile_checkbox", false);
        // Every sound and icon toggle from here through the mute option is forced off at each
        // launch, whatever the user chose last time.
        prefsReset.putBoolean("userjoin_icon", false);
        prefsReset.putBoolean("userleft_icon", false);
        prefsReset.putBoolean("server_lost_audio_icon", false);
        prefsReset.putBoolean("voiceact_audio_icon", false);
        prefsReset.putBoolean("voiceact_triggered_icon", false);
        prefsReset.putBoolean("intercept_audio_icon", false);
        prefsReset.putBoolean("typing_icon", false);
        prefsReset.putBoolean("private_message_audio_icon", false);
        prefsReset.putBoolean("channel_message_audio_icon", false);
        prefsReset.putBoolean("channel_message_sent_audio_icon", false);
        prefsReset.putBoolean("broadcast_message_audio_icon", false);
        prefsReset.putBoolean("files_updated_audio_icon", false);
        prefsReset.putBoolean("transmitready_icon", false);
        prefsReset.putBoolean("userloggedin_icon", false);
        prefsReset.putBoolean("userloggedoff_icon", false);
        prefsReset.putBoolean("mute_speakers_on_tx_checkbox", false);
        // contains() reads the stored values, not this editor, so each seed applies only on first
        // run or after the key was removed; a user who turned keep-screen-on off keeps that
        // choice, while a fresh install gets true.
        if (!localSharedPreferences.contains("keep_screen_on_checkbox")) {
            prefsReset.putBoolean("keep_screen_on_checkbox", true);
        }
        if (!localSharedPreferences.contains("rx_tx_audio_icon")) {
            prefsReset.putBoolean("rx_tx_audio_icon", false);
        }
        if (!localSharedPreferences.contains("sibaruga_hard_mute_speaker_tx")) {
            prefsReset.putBoolean("sibaruga_hard_mute_speaker_tx", true);
        }
        if (!localSharedPreferences.contains("sibaruga_teamtalk_rx_tx_percent")) {
            // Stored as an int, unlike the boolean keys around it, so it must be read with getInt.
            prefsReset.putInt("sibaruga_teamtalk_rx_tx_percent", 50);
        }
        if (!localSharedPreferences.contains("speakerphone_checkbox")) {
            prefsReset.putBoolean("speakerphone_checkbox", false);
        }
        if (!localSharedPreferences.contains("voiceprocessing_checkbox")) {
            prefsReset.putBoolean("voiceprocessing_checkbox", false);
        }
        if (!localSharedPreferences.contains("bluetooth_headset_checkbox")) {
            prefsReset.putBoolean("bluetooth_headset_checkbox", false);
        }
        if (!localSharedPreferences.contains("sibaruga_ptt_key_enabled")) {
            prefsReset.putBoolean("sibaruga_ptt_key_enabled", true);
        }
        if (!localSharedPreferences.contains("sibaruga_ptt_background")) {
            prefsReset.putBoolean("sibaruga_ptt_background", true);
        }
        // apply() updates the in-memory values at once and writes to disk in the background, so
        // later readers see them without startup blocking on the write.
        prefsReset.apply();
        VolumeController starter = new VolumeController(this);
        Handler starterHandler = starter.handler;
        RunnableTask starterTask = starter.task;
        // Removing before posting leaves at most one pending copy of this task in the handler's
        // queue.
        starterHandler.removeCallbacks(starterTask);
        // The task runs later on that handler's thread, not inside onCreate.
        starterHandler.post(starterTask);
        PttServiceConnection.register(this);
        // From here on the tracker receives lifecycle callbacks for every activity in this
        // process.
        registerActivityLifecycleCallbacks(new ActivityTracker(this));
    }

}
