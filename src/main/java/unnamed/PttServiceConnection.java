/*
 * Bridges push-to-talk broadcasts to a bound ChatHost service and turns transmission on when
 * allowed. register creates one shared instance and registers its receiver for the ptt down and up
 * actions. onServiceConnected stores the service taken from the binder. updatePtt starts
 * transmitting unless the service is missing, PTT is already active, the safety lock is on, the
 * user's status mode blocks it or the channel blocks transmit. The flags pendingStart, pttActive
 * and wasTalking carry state between the receiver, the connection callbacks and updatePtt.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;

import androidx.core.content.ContextCompat;

import dk.galbemex.TeamTalkBase;
import dk.galbemex.User;
import dk.galbemex.gui.SibarugaPttButton;
import dk.galbemex.gui.ThemeApplication;

import java.lang.reflect.Field;

public final class PttServiceConnection
        implements ServiceConnection {

    /**
     * Set once by register; nothing in this class clears it.
     */
    public static PttServiceConnection instance;

    public final Context appContext;

    public final MultiBroadcastReceiver receiver =
            new MultiBroadcastReceiver(1, this);

    public ChatHost service;

    public boolean connecting;
    public boolean connected;

    public boolean pendingStart;
    public boolean pttActive;
    public boolean wasTalking;

    public PttServiceConnection(ThemeApplication application) {

        appContext = application.getApplicationContext();
    }

    public static synchronized void register(ThemeApplication application) {

        // Because the method is synchronized and returns early, the receiver is registered only
        // once.
        if (instance != null) return;

        instance = new PttServiceConnection(application);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.talkpod.ptt.down");
        filter.addAction("com.talkpod.ptt.up");

        Context context = instance.appContext;
        MultiBroadcastReceiver receiver = instance.receiver;

        if (Build.VERSION.SDK_INT >= 33) {

            // From API 26 on, registration goes through ContextCompat with the exported flag, so
            // broadcasts from other apps can reach the receiver.
            ContextCompat.registerReceiver(
                    context,
                    receiver,
                    filter,
                    ContextCompat.RECEIVER_EXPORTED
            );

        } else if (Build.VERSION.SDK_INT >= 26) {

            ContextCompat.registerReceiver(
                    context,
                    receiver,
                    filter,
                    ContextCompat.RECEIVER_EXPORTED
            );

        } else {

            // Older versions pass no permission and a null scheduler, so onReceive runs on the
            // main thread.
            context.registerReceiver(
                    receiver,
                    filter,
                    null,
                    null
            );
        }
    }

    public void updatePtt() {

        if (service == null) {

            return;
        }

        // An earlier call already started PTT. Returning here keeps wasTalking from being
        // overwritten.
        if (pttActive) {

            return;
        }

        if (SibarugaPttButton.isSafetyLocked(appContext)) {

            return;
        }

        TeamTalkBase teamtalk = getTeamTalk();

        boolean blocked = false;

        if (teamtalk != null) {

            // The own user is looked up in the service's map by the client's own user id.
            User user =
                    (User) service.usersById.get(teamtalk.getMyUserID());

            // A low status-mode byte of 1 for the own user blocks transmission, as does the
            // channel check below.
            if (
                    user != null &&
                            ((user.nStatusMode &
                                    0xff) == 1)
            ) {

                blocked = true;
            }
        }

        if (
                blocked ||
                        SibarugaPttButton.isTxBlockedOnChannel(
                                service,
                                getTeamTalk()
                        )
        ) {

            // When blocked, any pending start is dropped and transmission is switched off, so the
            // user does not stay on air.
            pendingStart = false;

            if (service.isTransmitting()) {

                service.setTransmitting(false);
            }

            pttActive = false;
            wasTalking = false;

            return;
        }

        // Records whether transmission was already on, so it is switched on below only when it was
        // off.
        wasTalking = service.isTransmitting();

        // Voice activation is switched off before transmitting by PTT.
        if (service.isVoiceActivated()) {

            service.setVoiceActivated(false);
        }

        if (!wasTalking) {

            service.setTransmitting(true);
        }

        pttActive = true;
    }

    public TeamTalkBase getTeamTalk() {

        if (service == null) {

            return null;
        }

        // The client instance is read from the service's teamTalk field by reflection.
        try {

            // Any reflection failure returns null, which makes updatePtt skip the user-status
            // check.
            Field field =
                    ChatHost.class.getDeclaredField("teamTalk");

            field.setAccessible(true);

            return (TeamTalkBase)
                    field.get(service);

        } catch (Exception ignored) {

            return null;
        }
    }

    @Override
    public void onServiceConnected(
            ComponentName name,
            IBinder binder
    ) {

        connecting = false;
        // connected is set even when the binder is not a ServiceBinder; service is then null.
        connected = true;

        if (binder instanceof ServiceBinder) {

            service =
                    ((ServiceBinder) binder).service;

        } else {

            service = null;
        }

        // If pendingStart is set, updatePtt runs now that a service exists, unless the safety lock
        // is on.
        if (
                pendingStart &&
                        service != null &&
                        !SibarugaPttButton.isSafetyLocked(
                                appContext
                        )
        ) {

            updatePtt();
        }
    }

    @Override
    public void onServiceDisconnected(
            ComponentName name
    ) {

        // pendingStart is left as it is, so a later onServiceConnected can still act on it.
        service = null;

        connected = false;
        connecting = false;

        pttActive = false;
        wasTalking = false;
    }
}
