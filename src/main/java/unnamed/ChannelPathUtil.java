package unnamed;

import android.os.Handler;
import android.os.Looper;

import dk.galbemex.Channel;
import dk.galbemex.gui.MainActivity;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.concurrent.Executors;

/**
 * Helper untuk query channel path dari TeamTalk.
 */
public abstract class ChannelPathUtil {

    static {
        new Handler(Looper.getMainLooper());
        Executors.newFixedThreadPool(3);
        new WeakReference<>(null);
    }

    /**
     * Query full channel path dari TeamTalk channel tree.
     * Traverse parent chain untuk build full path.
     *
     * @param activity  MainActivity
     * @param channelId Channel ID
     * @return Full path seperti "/Rumpi/Musik/" atau "" jika tidak ada
     */
    public static String getChannelPath(MainActivity activity, int channelId) {
        if (activity.getService() == null || channelId <= 0) {
            return "";
        }
        HashMap channels = activity.getService().channelsById;
        if (channels == null) {
            return "";
        }

        final int MAX_DEPTH = 32;
        StringBuilder pathBuilder = new StringBuilder();
        int current = channelId;
        int depth = 0;

        // Traverse dari channel ke root, build path dari belakang
        while (current > 0 && depth++ < MAX_DEPTH) {
            Channel chan = (Channel) channels.get(current);
            // Also stops at a parent ID missing from the map, keeping the part already built.
            if (chan == null || chan.nParentID == 0) break;

            // Ambil nama channel (safe dari null)
            String name = (chan.szName == null) ? "" : chan.szName.trim();
            // Blank names are skipped and add no separator.
            if (!name.isEmpty()) {
                // Sisipkan di awal path dengan separator
                pathBuilder.insert(0, "/".concat(name));
            }

            current = chan.nParentID;
        }

        // Fallback: pakai nama channel itu sendiri
        if (pathBuilder.length() == 0) {
            Channel leaf = (Channel) channels.get(channelId);
            if (leaf != null) {
                String leafName = (leaf.szName == null) ? "" : leaf.szName.trim();
                if (!leafName.isEmpty()) {
                    pathBuilder.append('/').append(leaf.szName.trim());
                }
            }
        }

        // Pastikan path diakhiri '/'
        if (pathBuilder.length() > 0 && pathBuilder.charAt(pathBuilder.length() - 1) != '/') {
            pathBuilder.append('/');
        }

        return pathBuilder.toString();
    }

}
