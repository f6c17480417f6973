/*
 * Runnable with two jobs picked by constructor. Kind 1 refreshes one profile photo: it fetches the
 * profile, compares its photo URLs with those held in SibarugaProfileImageView's shared static
 * maps, downloads and rounds a new bitmap when needed, updates the cache, and sets or clears a
 * five-minute retry time. Kind 0 shows a toast built from the mutation type and then dismisses the
 * loading dialog.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import dk.galbemex.gui.SibarugaProfileImageView;

import java.util.concurrent.ConcurrentHashMap;

public final class ProfileRefreshTask implements Runnable {
    /**
     * target and payload hold an Activity and an AlertDialog for kind 0, or the image view and the
     * profile id for kind 1; run casts them by kind.
     */
    public final KeyEvent.Callback target;
    public final String name;
    public final Object payload;
    public final boolean force;

    public final int kind;

    public ProfileRefreshTask(final SibarugaProfileImageView target, final String name, final String profileId, final boolean force) {
        kind = 1;
        this.target = target;
        this.name = name;
        this.payload = profileId;
        this.force = force;
    }

    public ProfileRefreshTask(final String mutationType, final boolean online, final Activity activity, final AlertDialog loading) {
        kind = 0;
        this.name = mutationType;
        this.force = online;
        this.target = activity;
        this.payload = loading;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
        final String mutationType = name;
        final boolean online = force;
        final Activity activity = (Activity) target;
        final AlertDialog progress = (AlertDialog) payload;
        String message = mutationType + " berhasil diban.";
        // When not online, a further sentence is appended to the message.
        if (!online) {
            message = message + " BAN aktif, tetapi kick langsung perlu diperiksa.";
        }
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
        progress.dismiss();
        break;
            default:
        final View view = (SibarugaProfileImageView) target;
        final String profileId = (String) payload;
        final ConcurrentHashMap<String, Bitmap> cache = SibarugaProfileImageView.bitmapCache;
        final ConcurrentHashMap<String, Long> retryMap = SibarugaProfileImageView.retryAfterMap;
        final ConcurrentHashMap.KeySetView pending = SibarugaProfileImageView.pendingDownloads;
        final ConcurrentHashMap.KeySetView errors = SibarugaProfileImageView.failedCallsigns;
        try {
            final LoginResult r = ProfileLookup.fetchProfile(name, profileId);
            // Trimming makes a whitespace-only URL count as no photo; a null URL throws here,
            // lands in the catch and sets a retry when no usable bitmap is cached.
            final String newPhotoUrl = r.photoUrl.trim();
            final String newPendingUrl = r.pendingPhotoUrl.trim();
            final ConcurrentHashMap<String, String> photoUrlMap = SibarugaProfileImageView.unresolvedNames;
            final ConcurrentHashMap<String, String> pendingUrlMap = SibarugaProfileImageView.pendingNames;
            final String oldPhotoUrl = photoUrlMap.get(profileId);
            final String oldPendingUrl = pendingUrlMap.get(profileId);

            if (newPhotoUrl.isEmpty()) {
                // No photo: drop the cached bitmap and retry the lookup in five minutes.
                cache.remove(profileId);
                photoUrlMap.put(profileId, "");
                pendingUrlMap.put(profileId, newPendingUrl);
                retryMap.put(profileId, System.currentTimeMillis() + 300000L);
                // This branch leaves by break, so refreshViews below is not reached; the posted
                // BackgroundLoadTask runs on the view's thread instead.
                view.post(new BackgroundLoadTask(view, 22, profileId));
                break;
            }
            final Bitmap existing = cache.get(profileId);
            // The download is skipped when not forced, a live bitmap is cached and both URLs match
            // the stored ones, where a missing stored URL counts as empty.
            if (!force && existing != null && !existing.isRecycled() &&
                newPhotoUrl.equals(oldPhotoUrl == null ? "" : oldPhotoUrl) &&
                newPendingUrl.equals(oldPendingUrl == null ? "" : oldPendingUrl)) {
                retryMap.remove(profileId);
                break;
            }

            final Bitmap bitmap = SibarugaProfileImageView.downloadBitmap(newPhotoUrl);

            // A failed download keeps any live cached bitmap and sets a five-minute retry only
            // when none exists; like the other early breaks, it skips refreshViews.
            if (bitmap == null) {
                if (existing == null || existing.isRecycled()) {
                    retryMap.put(profileId, System.currentTimeMillis() + 300000L);
                }
                break;
            }

            final Bitmap round = SibarugaProfileImageView.toCircle(bitmap);
            // toCircle may hand back its input, which is recycled only when a new bitmap was made,
            // so the cached bitmap is never the recycled one.
            if (round != bitmap) bitmap.recycle();

            cache.put(profileId, round);
            photoUrlMap.put(profileId, newPhotoUrl);
            pendingUrlMap.put(profileId, newPendingUrl);
            retryMap.remove(profileId);
        } catch (Exception e) {
            // Any exception, the fetch's included, follows the same retry rule as a failed
            // download, and refreshViews still runs afterwards.
            final Bitmap existing = cache.get(profileId);
            if (existing == null || existing.isRecycled()) {
                retryMap.put(profileId, System.currentTimeMillis() + 300000L);
            }
        } finally {
            // On every path, early breaks included, the id leaves both the pending and the failed
            // sets.
            errors.remove(profileId);
            pending.remove(profileId);
        }
        // Reached only after a successful download or after an exception.
        SibarugaProfileImageView.refreshViews(profileId);
        break;
        }
    }
}
