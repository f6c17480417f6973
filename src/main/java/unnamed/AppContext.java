package unnamed;

import android.content.Context;

import java.net.HttpURLConnection;

/**
 * Application context holder, set by ThemeApplication, and the request hooks shared by the backend
 * clients.
 */
public abstract class AppContext {
    public static Context context;

    /**
     * Points the backend base URLs named in the code at another host: the system property
     * sibaruga.backend.url (for example "http://127.0.0.1:8080/api/v1") replaces everything up to
     * and including "/api/v1". Without the property the URL stays as given.
     */
    public static String backendUrl(String url) {
        String base = System.getProperty("sibaruga.backend.url", "").trim();
        int api = url.indexOf("/api/v1");
        if (base.isEmpty() || api < 0) return url;
        return base + url.substring(api + "/api/v1".length());
    }

    /**
     * Names the client on every backend request, e.g. "Sibaruga-Android/1.0".
     */
    public static void applyCommonHeaders(HttpURLConnection connection) {
        String version = "";
        try {
            if (context != null) {
                version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            }
        } catch (Exception ignored) {
        }
        connection.setRequestProperty("User-Agent", "Sibaruga-Android/" + (version == null ? "" : version));
    }
}
