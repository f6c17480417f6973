/*
 * Handles a tap in a dialog shown by the avatar crop activity. In mode 0, button index 0 opens a
 * camera app that writes into a fresh temp file shared through the app's file provider, and any
 * other index opens the system document picker for images. Both paths start an activity for a
 * result, with request code 7102 for the camera and 7101 for the picker. Any other mode finishes
 * the activity, but only when it holds no pending crop.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import dk.galbemex.gui.SibarugaAvatarCropActivity;

import java.io.File;

public final class AvatarSourceListener implements DialogInterface.OnClickListener {
    /**
     * Selects the branch in onClick: 0 is the source-choice dialog, and every other value takes
     * the default branch.
     */
    public final int mode;
    public final SibarugaAvatarCropActivity activity;

    public AvatarSourceListener(SibarugaAvatarCropActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            // Dismissing here closes the screen only when nothing is waiting to be cropped, so a
            // crop in progress keeps the activity open.
            default:
                if (activity.cropState.pendingCrop == null) {
                    activity.finish();
                }
                break;
            case 0:
                if (which == 0) {
                    SibarugaAvatarCropActivity activity = this.activity;
                    try {
                        // The camera output goes into its own subfolder of the cache directory.
                        // Failing to create it throws, which the catch below turns into a toast.
                        File cacheDir = new File(activity.getCacheDir(), "sibaruga-avatar-camera");
                        if (!cacheDir.exists() && !cacheDir.mkdirs()) {
                            throw new IllegalStateException("camera_cache_failed");
                        }
                        // The temp file and its URI are stored on the activity rather than
                        // locally, so they stay reachable after startActivityForResult returns.
                        activity.cameraTempFile = File.createTempFile("image-", ".jpg", cacheDir);
                        // The authority is the package name plus ".fileprovider". getUriForFile
                        // throws if no provider with that authority covers the file, and the catch
                        // handles that too.
                        activity.cameraUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", this.activity.cameraTempFile);
                        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, this.activity.cameraUri);
                        takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        this.activity.startActivityForResult(takePictureIntent, 7102);
                    } catch (Exception e) {
                        Toast.makeText(activity, "Aplikasi kamera tidak tersedia", Toast.LENGTH_LONG).show();
                    }
                } else {
                    // CATEGORY_OPENABLE limits the picker to documents that can be opened as
                    // streams, and the type limits it to images.
                    Intent galleryIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                    galleryIntent.addCategory(Intent.CATEGORY_OPENABLE);
                    galleryIntent.setType("image/*");
                    galleryIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    activity.startActivityForResult(galleryIntent, 7101);
                }
                break;
        }
    }
}
