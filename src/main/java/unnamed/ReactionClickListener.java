/*
 * Handles a tap on one reaction in a dialog. Non-VIP users get an explanatory dialog. For VIP
 * users the dialog is dismissed, and the reaction goes through the activity's ReactionDispatcher
 * after checks on the index, client, service, channel, cooldown and any in-flight request. A
 * 6-second timeout (ChannelTask2 kind 3) is armed before a ReactionAuthorizeTask is handed to the
 * dispatcher's shared executor.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.widget.Toast;

import dk.galbemex.gui.MainActivity;

import java.util.concurrent.RejectedExecutionException;

public final class ReactionClickListener implements View.OnClickListener {
   public final boolean isVip;
   public final MainActivity activity;
   /**
    * Index into ChangeEvent.featureNames, used only to name the feature in the non-VIP message.
    */
   public final int tierIndex;
   public final AlertDialog dialog;
   public final int reactionIndex;

   public ReactionClickListener(boolean isVip, MainActivity activity, int tierIndex, AlertDialog dialog, int reactionIndex) {
      this.isVip = isVip;
      this.activity = activity;
      this.tierIndex = tierIndex;
      this.dialog = dialog;
      this.reactionIndex = reactionIndex;
   }

   @Override
   public final void onClick(View view) {
      boolean vip = this.isVip;
      MainActivity activity = this.activity;
      if (!vip) {
         (new AlertDialog.Builder(activity)).setTitle("FASILITAS VIP").setMessage(ChangeEvent.featureNames[this.tierIndex] + " tersedia untuk member VIP. VIP juga memperoleh animasi premium, badge, efek profil, dan cooldown khusus di semua channel—tanpa hak moderasi.").setPositiveButton("MENGERTI", null).show();
      } else {
         this.dialog.dismiss();
         int reaction = this.reactionIndex;
         // Outside 1 to 40, or without a client or service, the tap does nothing beyond dismissing
         // the dialog.
         if (reaction >= 1 && reaction <= 40 && activity.getClient() != null && activity.getService() != null) {
            int channelId = activity.getClient().getMyChannelID();
            int userId = activity.getClient().getMyUserID();
            // Server id from preferences, 0 when none is stored; it is passed on either way.
            int serverId = activity.getSharedPreferences("sibaruga_backend", 0).getInt("active_server_id", 0);
            if (channelId <= 0) {
               Toast.makeText(activity, "Belum berada di channel", Toast.LENGTH_SHORT).show();
            } else {
               ReactionDispatcher dispatcher = activity.reactionDispatcher;
               ReactionCallback callback = new ReactionCallback(activity, channelId, userId, serverId, reaction);
               Handler handler = dispatcher.mainHandler;
               if (reaction >= 1 && reaction <= 40) {
                  // Reactions 11-20 and 31-40 share a separate cooldown slot.
                  int cooldownSlot;
                  if ((reaction < 11 || reaction > 20) && (reaction < 31 || reaction > 40)) {
                     cooldownSlot = 0;
                  } else {
                     cooldownSlot = 1;
                  }

                  // windowStamps hold elapsedRealtime deadlines per slot, e.g. reaction 15 or 35
                  // uses slot 1 and 5 or 25 uses slot 0. The wait is rounded up to whole seconds:
                  // 1500 ms remaining shows 2, and 1000 ms shows 1.
                  long remaining = dispatcher.windowStamps[cooldownSlot] - SystemClock.elapsedRealtime();
                  if (remaining > 0L) {
                     callback.onResult("", "Tunggu " + (remaining + 999L) / 1000L + " detik untuk reaksi berikutnya");
                     return;
                  }

                  // Only one authorization runs at a time; a tap while one is active does nothing
                  // and shows no message.
                  if (!dispatcher.active) {
                     Context appContext = activity.getApplicationContext();
                     String token = ReactionDispatcher.getGuestToken(appContext);
                     int generation = dispatcher.generation;
                     dispatcher.active = true;
                     // Incrementing sequence makes timeouts from earlier requests stale, while the
                     // generation is captured unchanged.
                     int sequence = dispatcher.sequence + 1;
                     dispatcher.sequence = sequence;
                     ChannelTask2 timeout = new ChannelTask2(dispatcher, generation, sequence, callback, 3);
                     // The timeout is armed before the task is submitted. If the executor rejects
                     // the task, the catch removes the timeout, clears active and reports busy.
                     handler.postDelayed(timeout, 6000L);

                     try {
                        ReactionDispatcher.executor.execute(new ReactionAuthorizeTask(dispatcher, serverId, channelId, userId, reaction, appContext, token, generation, sequence, timeout, callback, cooldownSlot));
                     } catch (RejectedExecutionException e) {
                        handler.removeCallbacks(timeout);
                        dispatcher.active = false;
                        callback.onResult("", "Reaksi sedang sibuk. Coba lagi sebentar.");
                     }
                  }
               }
            }
         }

      }
   }
}
