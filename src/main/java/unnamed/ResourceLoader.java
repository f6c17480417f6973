/*
 * Holds what is needed to load a font asset: an executor and FontCallback for results, the asset
 * name, a cache file, and a byte table chosen by SDK level. The constructor picks one
 * ColorMatrices table for API 24 through 33 and leaves byteTable null on every other level.
 * openFileStream opens the asset through its file descriptor. dispatch posts a DispatchTask
 * carrying a status and payload onto the executor.
 */
package unnamed;

import android.content.res.AssetManager;
import android.os.Build;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.util.concurrent.Executor;

public final class ResourceLoader {
    public final Executor executor;
    public final FontCallback listener;
    public final String assetName;
    public final File cacheFile;
    public boolean loaded = false;
    public final byte[] byteTable;
    public byte[] fontData;
    public FontFile[] fontFiles;

    public ResourceLoader(AssetManager assets, Executor executor, FontCallback listener, String assetName, File cacheFile) {
        this.executor = executor;
        this.listener = listener;
        this.assetName = assetName;
        this.cacheFile = cacheFile;

        int version = Build.VERSION.SDK_INT;

        byte[] colorMatrices = null;
        // Several levels share one table: API 29 falls in the 28 to 30 group and gets sdk28Table,
        // while API 34 skips the switch and byteTable stays null.
        if ((version >= 24) && (version <= 33)) {
            switch (version) {
                case 24:
                case 25:
                    colorMatrices = ColorMatrices.sdk24Table;
                    break;
                case 26:
                    colorMatrices = ColorMatrices.sdk26Table;
                    break;
                case 27:
                    colorMatrices = ColorMatrices.sdk27Table;
                    break;
                case 28:
                case 29:
                case 30:
                    colorMatrices = ColorMatrices.sdk28Table;
                    break;
                case 31:
                case 32:
                case 33:
                    colorMatrices = ColorMatrices.sdk31Table;
                    break;
                default:
                    break;
            }
        }
        this.byteTable = colorMatrices;
    }

    public final FileInputStream openFileStream(AssetManager assets, String assetName) throws IOException {
        try {
            // openFd works only for assets stored uncompressed; for a compressed asset the
            // exception message says so, and the listener is told before null is returned.
            return assets.openFd(assetName).createInputStream();
        } catch (FileNotFoundException e) {
            String msg = e.getMessage();

            if (msg != null && msg.contains("compressed")) {
                listener.onAssetCompressed();
            }

            // Callers get null for any asset that cannot be opened, compressed or not, so they
            // must check before reading.
            return null;
        }
    }

    public final void dispatch(int status, Serializable data) {
        DispatchTask runnable = new DispatchTask(this, status, data, 1);
        executor.execute(runnable);
    }
}
