/*
 * Runs the password-recovery request in steps. Mode 0 posts the e-mail address to
 * /auth/recovery/request; on success it queues a mode 1 copy of itself on the UI thread, with the
 * returned request id in the email field. Mode 1 hides the loading indicator, says a code was sent
 * if the address is registered, and opens the verify-code dialog. Any other mode says the code is
 * wrong or expired and reopens that dialog.
 */
package unnamed;

import dk.galbemex.gui.SibarugaServerListActivity;

import org.json.JSONObject;

public final class RecoveryRequestTask implements Runnable {
   public final int mode;
   public final SibarugaServerListActivity activity;
   // the e-mail address in mode 0, the recovery request id otherwise
   public final String email;

   public RecoveryRequestTask(SibarugaServerListActivity activity, String email, int mode) {
      this.mode = mode;
      this.activity = activity;
      this.email = email;
   }

   @Override
   public final void run() {
      int mode = this.mode;
      String email = this.email;
      SibarugaServerListActivity activity = this.activity;
      switch (mode) {
      case 0: {
         try {
            JSONObject body = new JSONObject();
            body.put("email", email);
            String requestId = SibarugaApi.requestJson("POST", "/auth/recovery/request", null, body).getString("request_id");
            activity.runOnUiThread(new RecoveryRequestTask(activity, requestId, 1));
         } catch (Exception e) {
            // A failed request or a reply without request_id (getString throws) goes to
            // ServerErrorNotifier with code 6 on the UI thread.
            activity.runOnUiThread(new ServerErrorNotifier(activity, e, 6));
         }
         return;
      }
      case 1: {
         activity.showLoading(false);
         activity.showToast("Jika email terdaftar, kode telah dikirim.");
         activity.showVerifyCodeDialog(email);
         return;
      }
      default: {
         activity.showLoading(false);
         activity.showToast("Kode salah atau kedaluwarsa.");
         activity.showVerifyCodeDialog(email);
         return;
      }
      }
   }
}
