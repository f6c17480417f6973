package unnamed;

import android.content.Context;

import androidx.core.provider.FontsContractCompat;

/**
 * emoji2's font-request metadata loader, which emoji2 keeps private: its lock, context and callback,
 * and the fetch and clean-up steps that SwitchRunnable (tag 10) runs.
 */
public abstract class FontMetadataLoader {
    public final Object lock = new Object();
    public Context context;
    public ChangeEvent callback;

    public abstract FontsContractCompat.FontInfo fetchFonts() throws Exception;

    public abstract void cleanUp();
}
