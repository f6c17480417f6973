package dk.galbemex.gui;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.latimjong.tt5.R;

import java.io.File;

import unnamed.AvatarSourceListener;
import unnamed.SibarugaUtils;
import unnamed.SwitchRunnable;
import unnamed.ZoomableImageView;

/**
 * Picks a photo from the camera or the gallery and crops it square. The result (RESULT_OK) carries
 * the cropped image as Base64 in the extra "sibaruga_avatar_base64" (SibarugaUtils.encodeAvatarBitmap).
 * The extra "sibaruga_crop_title" names what is cropped.
 */
public class SibarugaAvatarCropActivity extends AppCompatActivity {
    public File cameraTempFile;
    public Uri cameraUri;
    public ZoomableImageView cropState;
    public String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sibaruga_avatar_crop);
        title = getIntent().getStringExtra("sibaruga_crop_title");
        if (title == null) title = "Crop Foto Profil";
        ((TextView) findViewById(R.id.sibaruga_crop_title)).setText(title);
        cropState = findViewById(R.id.sibaruga_crop_view);
        findViewById(R.id.sibaruga_crop_source).setOnClickListener(v -> showSourceDialog());
        findViewById(R.id.sibaruga_crop_cancel).setOnClickListener(v -> finish());
        findViewById(R.id.sibaruga_crop_save).setOnClickListener(v -> save());
        showSourceDialog();
    }

    /** Camera or gallery; BATAL leaves unless a photo is already being cropped. */
    public void showSourceDialog() {
        new AlertDialog.Builder(this).setTitle(title).setItems(new String[]{"Kamera", "Galeri"}, new AvatarSourceListener(this, 0))
                .setNegativeButton("BATAL", new AvatarSourceListener(this, 1)).setCancelable(false).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != 7101 && requestCode != 7102) return;
        Uri picked = requestCode == 7102 ? cameraUri : data == null ? null : data.getData();
        if (resultCode != RESULT_OK || picked == null) {
            if (cropState.pendingCrop == null) finish();
            return;
        }
        cropState.pendingCrop = picked;
        // The frame is known once the view is laid out.
        cropState.post(new SwitchRunnable(14, this));
    }

    public void onLayoutReady() {
        try {
            cropState.setImage(SibarugaUtils.decodeAvatarBitmap(this, cropState.pendingCrop));
        } catch (Exception e) {
            Toast.makeText(this, "Foto tidak dapat dibuka: " + SibarugaServerListActivity.localizeError(e), Toast.LENGTH_LONG).show();
            if (cropState.image == null) {
                cropState.pendingCrop = null;
                showSourceDialog();
            }
        }
    }

    public void save() {
        if (cropState.image == null) {
            showSourceDialog();
            return;
        }
        String base64 = SibarugaUtils.encodeAvatarBitmap(cropState.crop()).base64;
        setResult(RESULT_OK, new Intent().putExtra("sibaruga_avatar_base64", base64));
        finish();
    }
}
