/*
 * Maps each runtime permission the app uses to a message string and holds back new permission
 * requests while any constant has a request in flight. checkAndRequest checks one permission and
 * then does one of three things: it shows its message when a rationale is due, issues the request,
 * or queues it behind the request already pending. handlePermissionResult clears the flag,
 * resolves the result from the request code and issues the next queued request. The requested
 * flags and the static queue are shared across all constants, so every permission result must be
 * routed through handlePermissionResult or queued requests are never sent.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.latimjong.tt5.R;

import java.util.concurrent.ConcurrentLinkedQueue;

public enum AppPermission {
  RECORD_AUDIO(Manifest.permission.RECORD_AUDIO, R.string.permission_audioinput),
  MODIFY_AUDIO_SETTINGS(Manifest.permission.MODIFY_AUDIO_SETTINGS, R.string.permission_audiomodify),
  INTERNET(Manifest.permission.INTERNET, R.string.permission_internet),
  VIBRATE(Manifest.permission.VIBRATE, R.string.permission_vibrate),
  READ_EXTERNAL_STORAGE(Manifest.permission.READ_EXTERNAL_STORAGE, R.string.permission_filetx),
  WRITE_EXTERNAL_STORAGE(Manifest.permission.WRITE_EXTERNAL_STORAGE, R.string.permission_filerx),
  READ_MEDIA_IMAGES(Manifest.permission.READ_MEDIA_IMAGES, R.string.permission_imagetx),
  READ_MEDIA_VIDEO(Manifest.permission.READ_MEDIA_VIDEO, R.string.permission_videotx),
  READ_MEDIA_AUDIO(Manifest.permission.READ_MEDIA_AUDIO, R.string.permission_audiotx),
  WAKE_LOCK(Manifest.permission.WAKE_LOCK, R.string.permission_wake_lock),
  READ_PHONE_STATE(Manifest.permission.READ_PHONE_STATE, R.string.permission_read_phone_state),
  /**
   * BLUETOOTH_CONNECT is chosen on API 31 (S) and later and the legacy BLUETOOTH permission below
   * that, decided once when the enum is initialised.
   */
  BLUETOOTH(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
          ? Manifest.permission.BLUETOOTH_CONNECT
          : Manifest.permission.BLUETOOTH, R.string.permission_bluetooth),
  POST_NOTIFICATIONS(Manifest.permission.POST_NOTIFICATIONS, R.string.permission_post_notifications);

  private AppPermission(String permission, int messageId) {
    this.permission = permission;
    this.messageId = messageId;
    this.requested = false;
  }

  /**
   * A false return does not mean denied: the request may just have been issued or queued. quiet
   * only suppresses the rationale toast.
   */
  public boolean checkAndRequest(Activity activity, boolean quiet) {
    boolean granted = ColorMatrices.checkPermission(activity.getBaseContext(),
            permission) == PackageManager.PERMISSION_GRANTED;
    if(!granted) {
      // When a rationale is due, only the toast is shown and no request is made, so the caller has
      // to call again later.
      if(ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
        if(!quiet)
          Toast.makeText(activity.getBaseContext(), messageId, Toast.LENGTH_LONG).show();
      }
      else {
        // Only one request at a time; others wait in the queue.
        for (AppPermission p : AppPermission.values()) {
          // Every constant is checked, including this one, so a repeat call for a permission whose
          // own request is pending is queued as well.
          if (p.requested) {
              pendingRequests.offer(this);
              return granted;
          }
        }

        // The request code is ordinal + 1, so it is never 0. For example, RECORD_AUDIO sends 1 and
        // POST_NOTIFICATIONS sends 13. handlePermissionResult subtracts 1 to map the code back.
        ActivityCompat.requestPermissions(activity , new String[] {permission}, this.ordinal() + 1);
        requested = true;
      }
    }

    return granted;
  }

  /**
   * Returns the constant whose request was granted, or null when it was denied or the code is not
   * one of this enum's.
   */
  public static AppPermission handlePermissionResult(AppCompatActivity activity, int requestCode, 
        int[] grantResults) {
    AppPermission appPerm = null;
    // With 13 constants, only codes 1 to 13 map back. Any other code leaves appPerm null, but the
    // queue still advances below.
    if(requestCode > 0 && requestCode <= AppPermission.values().length)
      appPerm = AppPermission.values()[requestCode - 1];

    // Each request carries a single permission, so only the first result is read. An empty array
    // counts as not granted.
    boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
    if(appPerm != null) {
      appPerm.requested = false;
      if(granted) {
        appPerm = AppPermission.values()[requestCode - 1];
      }
      else {
        if(ActivityCompat.shouldShowRequestPermissionRationale(activity, appPerm.permission))
            Toast.makeText(activity.getBaseContext(), appPerm.messageId, Toast.LENGTH_LONG).show();
        appPerm = null;
      }
    }

    // The next queued request is issued whatever the outcome above was. The cast is needed because
    // the queue is raw.
    AppPermission nextAppPerm =(AppPermission) pendingRequests.poll();
    if(nextAppPerm != null) {
      ActivityCompat.requestPermissions(activity , new String[] {nextAppPerm.permission},
        nextAppPerm.ordinal() + 1);
      nextAppPerm.requested = true;
    }

    return appPerm;
  }

  /**
   * The string passed to the platform permission APIs. messageId is the string resource shown in
   * the rationale toast.
   */
  public final String permission;
  public final int messageId;
  public boolean requested;

  /**
   * FIFO of constants waiting for the in-flight request to finish. Entries are added in
   * checkAndRequest and taken out one per result.
   */
  public static final ConcurrentLinkedQueue pendingRequests = new ConcurrentLinkedQueue();
}
