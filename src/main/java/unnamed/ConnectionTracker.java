/*
 * Binds and unbinds Android services for a caller. It refuses to bind into an installed package
 * that is in the stopped state, and it ignores the exceptions that unbinding can throw.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.google.android.gms.common.wrappers.Wrappers;

import java.util.NoSuchElementException;
import java.util.concurrent.Executor;

public final class ConnectionTracker {
    public static final Object LOCK = new Object();
    public static volatile ConnectionTracker INSTANCE = null;

    /**
     * Unbinding a connection that is not currently bound throws. These three exception types are
     * swallowed, so callers can unbind without checking first.
     */
    public final void unbindServiceSafely(Context context, ServiceConnection serviceConnectionCallback) {
        try {
            context.unbindService(serviceConnectionCallback);
        } catch (IllegalArgumentException | IllegalStateException | NoSuchElementException unused) {
        }
    }

    public final boolean bindServiceSafely(Context context, String str, Intent intent, ServiceConnection serviceConnectionCallback, Executor executor) {
        ComponentName component = intent.getComponent();
        if (component != null) {
            String packageName = component.getPackageName();
            "com.google.android.gms".equals(packageName);
            try {
                // Only intents with an explicit component are checked. If the package is not
                // found, the check is skipped and binding still goes ahead.
                if ((Wrappers.packageManager(context).getApplicationInfo(packageName, 0).flags & ApplicationInfo.FLAG_STOPPED) != 0) {
                    Log.w("ConnectionTracker", "Attempted to bind to a service in a STOPPED package.");
                    return false;
                }
            } catch (PackageManager.NameNotFoundException unused) {
            }
        }
        if (executor == null) {
            executor = null;
        }
        // From API 29, a non-null executor selects the overload that runs the connection callbacks
        // on that executor. Otherwise the older overload is used, with the same flags value.
        if (Build.VERSION.SDK_INT < 29 || executor == null) {
            return context.bindService(intent, serviceConnectionCallback, 4225);
        }
        return context.bindService(intent, 4225, executor, serviceConnectionCallback);
    }
}
