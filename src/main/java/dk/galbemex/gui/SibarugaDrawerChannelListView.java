/*
 * Acts as a ListView for a channel drawer: it wraps the supplied adapter in a ChannelDrawerAdapter
 * and keeps per-channel backend data in static maps that every instance shares. A tap on a channel
 * goes to onChannelAction or showChannelDialog. Each picks an editor activity or a preview dialog
 * from the admin role in SharedPreferences and from cached permission, policy and channelControls
 * entries. requestChannelSync queues background work on a two-thread pool, throttled per channel
 * by lastSyncTimes and kept to one queued sync per channel by pendingChannelIds. The passes over
 * visible rows (sync, icons, badges) are skipped while a finger is down, and attach, detach and
 * setAdapter post or cancel refresh runnables on the main handler.
 */
package dk.galbemex.gui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.latimjong.tt5.R;

import dk.galbemex.Channel;
import dk.galbemex.UserAccount;

import java.util.concurrent.ConcurrentHashMap;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.ChannelDrawerAdapter;
import unnamed.ChannelImageCache;
import unnamed.ChannelInfo;
import unnamed.ChannelListRunnable;
import unnamed.ChannelLogoClickListener;
import unnamed.ChannelPermissions;
import unnamed.ChannelPolicy;
import unnamed.ChannelPolicyClient;
import unnamed.DialogShowListener2;
import unnamed.DrawerListUpdater;
import unnamed.ModerationApi;
import unnamed.MultiActionClickListener;
import unnamed.PreviewDismissListener;
import unnamed.RoundedOutlineProvider;
import unnamed.SibarugaUtils;
import unnamed.SwitchRunnable;
import unnamed.UiTask;

public class SibarugaDrawerChannelListView extends ListView
{
    /**
     * Cached ChannelInfo per channel ID. It is static, so every instance and the static name and
     * topic helpers read the same entries. requestChannelSync treats a present entry as current
     * until lastSyncTimes marks it stale.
     */
    public static final ConcurrentHashMap<Integer, ChannelInfo> channelControls = new ConcurrentHashMap<>();
    /**
     * Wall-clock milliseconds of the last sync per channel ID. requestChannelSync treats a missing
     * entry, or one at least 60,000 ms old, as stale.
     */
    public static final ConcurrentHashMap<Integer, Long> lastSyncTimes = new ConcurrentHashMap<>();
    /**
     * Channel IDs with a sync already queued. Set.add returning false is what stops a second
     * submission for the same channel.
     */
    public static final Set<Integer> pendingChannelIds = Collections.newSetFromMap(new ConcurrentHashMap<>());
    /**
     * Channel IDs whose sync was requested as forced. requestChannelSync marks the ID before any
     * throttle or duplicate check.
     */
    public static final Set<Integer> forcedChannelIds = Collections.newSetFromMap(new ConcurrentHashMap<>());
    /**
     * Two fixed workers, so at most two channel syncs run at once and the rest wait in the
     * executor's queue.
     */
    public static final ExecutorService syncExecutor = Executors.newFixedThreadPool(2);
    /**
     * Image view of the most recently built channel dialog. It is held weakly so a closed dialog's
     * view can still be collected. clearPreview reads it together with activeServerId and
     * currentChannelKey.
     */
    public static WeakReference<ImageView> previewViewRef = new WeakReference<ImageView>(null);
    public static int activeServerId;
    /**
     * Bound to the main looper, so posted refreshes run on the UI thread whichever thread posts
     * them.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public ChannelDrawerAdapter channelAdapter;
    /**
     * True between ACTION_DOWN and ACTION_UP or ACTION_CANCEL. The visible-row passes return early
     * while it is set.
     */
    public boolean touching;
    /**
     * Read and cleared in dispatchTouchEvent when the finger lifts. While it is set, one refresh
     * runnable is posted on release.
     */
    public boolean pendingRefresh;
    public boolean pendingUpdate;
    public boolean attached;
    /**
     * Both timestamps are reset to zero on every attach.
     */
    public long refreshStartMs;
    public long retryStartMs;
    /**
     * Removed on detach along with the other two runnables, so none of them runs after the view
     * leaves the window.
     */
    public final Runnable deferredRefresh = new ChannelListRunnable(this, 5);
    /**
     * Each setAdapter call removes this runnable and reposts it with a 150 ms delay. Several calls
     * within 150 ms therefore produce a single run.
     */
    public final DrawerListUpdater adapterRefresh = new DrawerListUpdater(this, 0);
    public final DrawerListUpdater attachRefresh = new DrawerListUpdater(this, 1);
    /**
     * Snapshot of the channel shown in the latest preview dialog. The key starts empty, so
     * clearPreview does nothing until a dialog has been built.
     */
    public static String currentChannelKey = "";
    public static String currentChannelName = "";
    public static String currentChannelTopic = "";
    public static int channelIconRes;

    /**
     * Inflation constructor. Both constructors set a one-pixel divider and pass null for the item
     * click and long-click listeners, leaving the ListView with no item listeners of its own.
     */
    public SibarugaDrawerChannelListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setDividerHeight(1);
        setOnItemClickListener(null);
        setOnItemLongClickListener(null);
    }

    public SibarugaDrawerChannelListView(Context context)
    {
        super(context);
        setDividerHeight(1);
        setOnItemClickListener(null);
        setOnItemLongClickListener(null);
    }

    @Override
    public void setAdapter(ListAdapter adapter)
    {
        // A null adapter unregisters the old wrapper's observer and clears both adapters,
        // returning before any refresh is scheduled. Passing the adapter that is already wrapped
        // keeps the wrapper and rebuilds it. Any other adapter gets a new ChannelDrawerAdapter,
        // after the old observer is removed so the old inner adapter stops notifying a discarded
        // wrapper.
        ChannelDrawerAdapter previous = channelAdapter;
        if (adapter == null)
        {
            if (previous != null)
            {
                // Any exception from unregistering is swallowed, because the wrapper is dropped
                // either way.
                try
                {
                    previous.wrappedAdapter.unregisterDataSetObserver(
                            previous.dataObserver);
                }
                catch (Exception ignored)
                {
                }
            }
            channelAdapter = null;
            super.setAdapter(null);
            return;
        }

        // Same wrapped adapter: rebuild the existing wrapper in place
        // instead of replacing it.
        if (previous != null && previous.wrappedAdapter == adapter)
        {
            // Here channelAdapter is still previous, so the notify makes the ListView redraw rows
            // from the rebuilt data.
            previous.rebuildChannels();
            channelAdapter.notifyDataSetChanged();
        }
        else
        {
            if (previous != null)
            {
                try
                {
                    previous.wrappedAdapter.unregisterDataSetObserver(
                            previous.dataObserver);
                }
                catch (Exception ignored)
                {
                }
            }
            channelAdapter = new ChannelDrawerAdapter(this, adapter);
            super.setAdapter(channelAdapter);
        }
        mainHandler.removeCallbacks(adapterRefresh);
        mainHandler.postDelayed(adapterRefresh, 150);
    }

    @Override
    public final void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // Timestamps are reset so each attach starts its refresh timing fresh.
        attached = true;
        refreshStartMs = 0;
        retryStartMs = 0;
        // Defer the first refresh to the next main-loop message.
        mainHandler.removeCallbacks(attachRefresh);
        mainHandler.post(attachRefresh);
    }

    @Override
    public final void onDetachedFromWindow()
    {
        // Cleared before the callbacks are removed, so any code checking attached during teardown
        // already sees the view as gone.
        attached = false;
        mainHandler.removeCallbacks(attachRefresh);
        mainHandler.removeCallbacks(adapterRefresh);
        mainHandler.removeCallbacks(deferredRefresh);
        super.onDetachedFromWindow();
    }

    public static String channelName(Channel channel)
    {
        ChannelInfo cachedInfo = channelControls.get(channel.nChannelID);
        if (cachedInfo != null
                && cachedInfo.channelName != null
                && !cachedInfo.channelName.trim().isEmpty())
            return cachedInfo.channelName.trim();

        return channel.szName == null ? "" : channel.szName.trim();
    }

    public static String channelTopic(Channel channel)
    {
        ChannelInfo cachedInfo = channelControls.get(channel.nChannelID);
        if (cachedInfo != null
                && cachedInfo.topic != null
                && !cachedInfo.topic.trim().isEmpty())
            return cachedInfo.topic.trim();

        return channel.szTopic == null ? "" : channel.szTopic.trim();
    }

    /**
     * ROOT maps to "__ROOT__". Otherwise the adapter's path is used when it is non-empty. Failing
     * that, the path is built from the service's channelsById by walking nParentID. The result is
     * "" when there is no MainActivity or service, and callers read "" as backend not ready.
     */
    public final String channelPath(Channel channel)
    {
        // ROOT always maps to a fixed key.
        if (isRootChannel(channel))
            return "__ROOT__";

        if (channelAdapter != null)
        {
            String path = channelAdapter.getChannelPath(channel);
            if (path != null && !path.isEmpty())
                return path;
        }

        MainActivity owner = getMainActivity();
        if (owner == null || owner.getService() == null)
            return "";

        ArrayList<String> segments = new ArrayList<>();
        HashMap<Integer, Channel> map = owner.getService().channelsById;
        int rootId = owner.getClient().getRootChannelID();
        // The guard allows at most 32 steps, so a cycle in nParentID cannot loop forever. The walk
        // also stops when a parent ID is missing from the map.
        int guard = 0;

        // Walk up to ROOT, at most 32 levels deep.
        while (channel != null && channel.nChannelID != rootId && guard++ < 32)
        {
            // Blank names are skipped, so the joined path never holds an empty segment.
            String name = channel.szName == null ? "" : channel.szName.trim();

            if (!name.isEmpty())
                segments.add(name);

            channel = map.get(channel.nParentID);
        }

        // Segments are collected leaf-first and reversed here. With ROOT(1) ← "Games"(5) ←
        // "Quiz"(9), the list [Quiz, Games] becomes "Games/Quiz".
        Collections.reverse(segments);

        StringBuilder path = new StringBuilder();
        for (Iterator<String> i = segments.iterator(); i.hasNext();)
        {
            path.append(i.next());
            if (i.hasNext())
                path.append("/");
        }

        return path.toString();
    }

    public final boolean isRootChannel(Channel channel)
    {
        MainActivity owner = getMainActivity();
        return owner != null
                && owner.getClient() != null
                && channel.nChannelID == owner.getClient().getRootChannelID();
    }

    public final boolean isAdmin()
    {
        SharedPreferences prefs = getContext().getSharedPreferences(
                "sibaruga_backend",
                Context.MODE_PRIVATE);
        return "admin".equalsIgnoreCase(
                prefs.getString("member_role", ""));
    }

    /**
     * Any one source grants moderation: the admin role, moderator or channel-editor permission, a
     * policy with canManagePolicy, or a cached admin or moderator edit flag.
     */
    public final boolean canModerate(Channel channel)
    {
        // A null channel returns false before the admin check, so even an admin gets false here.
        if (channel == null)
            return false;
        if (isAdmin())
            return true;

        ChannelPermissions permissions = ModerationApi.getCachedModeration(
                channel.nChannelID);
        if (permissions != null && (permissions.isModerator || permissions.canEditChannel))
            return true;

        ChannelPolicy policy = ChannelPolicyClient.getCachedPolicy(
                channel.nChannelID);
        if (policy != null && policy.canManagePolicy)
            return true;

        ChannelInfo info = channelControls.get(channel.nChannelID);
        return info != null && (info.isGlobalAdmin || info.canEditChannel);
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent event)
    {
        if (event != null)
        {
            int action = event.getActionMasked();

            if (action == MotionEvent.ACTION_DOWN)
            {
                touching = true;
            }
            else if (action == MotionEvent.ACTION_UP
                    || action == MotionEvent.ACTION_CANCEL)
            {
                touching = false;

                // The deferred refresh is posted once, after the finger lifts. Clearing the flag
                // first keeps a later ACTION_UP or ACTION_CANCEL from posting it again.
                if (pendingRefresh)
                {
                    pendingRefresh = false;
                    post(new ChannelListRunnable(this, 6));
                }
            }
        }

        // The event is always passed on unchanged; the touch tracking never consumes it.
        return super.dispatchTouchEvent(event);
    }

    /**
     * The branches run in order: ROOT for a non-admin, missing backend context, admin, cached
     * canEditChannel, cached policy, cached ChannelInfo, and finally nothing cached. The first one
     * that matches returns.
     */
    public final void onChannelAction(final Channel channel)
    {
        int serverId = getActiveServerId();
        String path = channelPath(channel);

        // This runs before the backend-context check, so a non-admin tapping ROOT gets the toast
        // even when the server ID or path is missing.
        if (isRootChannel(channel) && !isAdmin())
        {
            Toast.makeText(
                    getContext(),
                    "ROOT hanya dapat dikelola Admin Global",
                    Toast.LENGTH_SHORT).show();
            return;
        }

        // serverId is 0 when no active server is stored in the preferences.
        if (serverId <= 0 || path.isEmpty())
        {
            MainActivity owner = getMainActivity();
            if (owner != null)
            {
                new AlertDialog.Builder(owner)
                        .setTitle(channel.szName != null
                                ? channel.szName
                                : "Aksi Channel")
                        .setMessage("Info channel tersedia, tetapi konteks Backend belum siap. "
                                + "Kontrol moderasi akan aktif setelah sinkronisasi server selesai.")
                        .setPositiveButton("TUTUP", null)
                        .show();
            }
            return;
        }

        // The admin path requests no sync, and openAdminEditor may still stop with a dialog when
        // the connected account lacks the native rights.
        if (isAdmin())
        {
            openAdminEditor(channel, serverId, path);
            return;
        }

        // Only canEditChannel opens the editor here. moderator alone, which canModerate accepts,
        // does not.
        ChannelPermissions permissions = ModerationApi.getCachedModeration(channel.nChannelID);
        if (permissions != null && permissions.canEditChannel)
        {
            openModeratorEditor(channel, serverId, path);
            requestChannelSync(channel, false);
            return;
        }

        ChannelPolicy policy = ChannelPolicyClient.getCachedPolicy(channel.nChannelID);

        if (policy != null && policy.canManagePolicy)
        {
            openModeratorEditor(channel, serverId, path);
            requestChannelSync(channel, false);
            return;
        }

        ChannelInfo info = channelControls.get(channel.nChannelID);

        // Whichever editor opens, or if the toast shows, an unforced sync follows, so the cached
        // entry is refreshed once it is 60 s old.
        if (info != null)
        {
            if (info.isGlobalAdmin)
                openAdminEditor(channel, serverId, path);
            else if (info.canEditChannel)
                openModeratorEditor(channel, serverId, path);
            else
                Toast.makeText(
                        getContext(),
                        "Tidak memiliki izin mengedit channel ini",
                        Toast.LENGTH_SHORT).show();

            requestChannelSync(channel, false);
            return;
        }

        Toast.makeText(
                getContext(),
                "Menyinkronkan kontrol CH…",
                Toast.LENGTH_SHORT).show();

        // Nothing is cached here, so the sync is forced. It is then queued even though
        // lastSyncTimes may say the last one is recent.
        requestChannelSync(channel, true);
    }

    public final void showJoinDenied(Channel channel)
    {
        new AlertDialog.Builder(getContext())
                .setTitle("Tidak Dapat Bergabung")
                .setMessage("Anda tidak memiliki izin atau server menolak "
                        + "untuk bergabung ke channel "
                        + channel.szName
                        + ".")
                .setPositiveButton("TUTUP", null)
                .show();
    }

    public final void showChannelDialog(Channel channel)
    {
        int serverId = getActiveServerId();
        String channelKey = channelPath(channel);
        String guestToken = getGuestToken();
        boolean backendReady = serverId > 0 && !channelKey.isEmpty() && !guestToken.isEmpty();
        boolean canEditLogo = backendReady && isAdmin();
        ChannelPermissions permissions = ModerationApi.getCachedModeration(channel.nChannelID);
        if (backendReady && permissions != null && (permissions.isModerator || permissions.canEditChannel))
            canEditLogo = true;
        ChannelInfo info = channelControls.get(channel.nChannelID);
        if (backendReady && info != null && info.canManageLogo)
            canEditLogo = true;
        MainActivity owner = getMainActivity();

        if (owner != null)
        {
            LinearLayout content = new LinearLayout(owner);
            content.setOrientation(LinearLayout.VERTICAL);
            content.setGravity(Gravity.CENTER_HORIZONTAL);
            content.setPadding(dp(12), dp(9), dp(12), dp(7));

            ImageView photo = new ImageView(owner);
            photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Password-protected channels fall back to the pink drawable and others to the orange
            // one.
            int fallbackRes = channel.bPassword
                    ? R.drawable.channel_pink
                    : R.drawable.channel_orange;
            photo.setClipToOutline(true);
            photo.setOutlineProvider(new RoundedOutlineProvider(this, 6));
            int screenWidth = getResources().getDisplayMetrics().widthPixels;
            // The image is 66% of (screen width − 64 dp), clamped to 120–190 dp. At density 2 on a
            // 1080 px screen: (1080 − 128) × 0.66 = 628, min(380, 628) = 380, max(240, 380) = 380
            // px square.
            int imageWidth = Math.max(
                    dp(120),
                    Math.min(dp(190), (int) ((screenWidth - dp(64)) * 0.66f)));
            ChannelImageCache.loadChannelImage(
                    owner,
                    photo,
                    serverId,
                    channel.nChannelID,
                    channelKey,
                    channelName(channel),
                    channelTopic(channel),
                    fallbackRes,
                    null);
            LinearLayout.LayoutParams photoParams = new LinearLayout.LayoutParams(
                    imageWidth, imageWidth);
            photoParams.gravity = Gravity.CENTER_HORIZONTAL;
            content.addView(photo, photoParams);
            // These statics let clearPreview evict this channel's cached image and update this
            // view. Each new dialog overwrites them, so only the latest preview is tracked.
            previewViewRef = new WeakReference<ImageView>(photo);
            activeServerId = serverId;
            currentChannelKey = channelKey;
            currentChannelName = channelName(channel);
            currentChannelTopic = channelTopic(channel);
            channelIconRes = fallbackRes;

            TextView name = new TextView(owner);
            name.setText(
                    channel.szName == null
                            ? ""
                            : channel.szName.trim());
            name.setTextColor(0xFF78F6FF);
            name.setTextSize(15f);
            name.setTypeface(name.getTypeface(), Typeface.BOLD);
            name.setGravity(Gravity.CENTER);
            name.setPadding(0, dp(8), 0, dp(1));
            content.addView(name, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            TextView topic = new TextView(owner);
            String topicText = channelTopic(channel);
            topic.setText(topicText.isEmpty()
                    ? "Tanpa topik"
                    : topicText);
            topic.setTextColor(0xFFF0C94C);
            topic.setTextSize(11f);
            topic.setGravity(Gravity.CENTER);
            topic.setPadding(0, 0, 0, dp(8));
            content.addView(topic, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            if (canEditLogo && owner instanceof SibarugaMainActivity)
            {
                LinearLayout actions = new LinearLayout(owner);
                actions.setOrientation(LinearLayout.HORIZONTAL);
                actions.setGravity(Gravity.CENTER);

                TextView replace = new TextView(owner);
                replace.setText("GANTI / UPLOAD");
                replace.setTextColor(0xFFFFFFFF);
                replace.setTypeface(replace.getTypeface(), Typeface.BOLD);
                replace.setGravity(Gravity.CENTER);
                SibarugaUtils.styleActionLabel(replace);

                TextView delete = new TextView(owner);
                delete.setText("HAPUS LOGO");
                delete.setTextColor(0xFFFFFFFF);
                delete.setTypeface(delete.getTypeface(), Typeface.BOLD);
                delete.setGravity(Gravity.CENTER);
                SibarugaUtils.styleActionLabel(delete);

                // Two equal-weight buttons with a 3 dp margin on their inner sides leave a 6 dp
                // gap between them.
                LinearLayout.LayoutParams params =
                        new LinearLayout.LayoutParams(
                                0,
                                dp(36),
                                1f);
                params.setMargins(0, 0, dp(3), 0);

                LinearLayout.LayoutParams deleteParams =
                        new LinearLayout.LayoutParams(
                                0,
                                dp(36),
                                1f);
                deleteParams.setMargins(dp(3), 0, 0, 0);

                actions.addView(replace, params);
                actions.addView(delete, deleteParams);
                content.addView(
                        actions,
                        new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));

                replace.setOnClickListener(new ChannelLogoClickListener(serverId, channel, owner, SibarugaDrawerChannelListView.this, channelKey));

                delete.setOnClickListener(new MultiActionClickListener(serverId, channel, owner, SibarugaDrawerChannelListView.this, channelKey));
            }

            AlertDialog preview = new AlertDialog.Builder(owner)
                    .setTitle("Channel")
                    .setView(content)
                    .setPositiveButton(
                            "TUTUP",
                            null)
                    .create();

            preview.setOnDismissListener(new PreviewDismissListener(photo, 0));
            preview.setOnShowListener(new DialogShowListener2(preview, 1));
            preview.show();
        }

        // The sync is requested even when no dialog could be built, as long as the backend context
        // is ready.
        if (backendReady)
            requestChannelSync(channel, false);
    }

    public final void requestChannelSync(final Channel channel, final boolean forced)
    {
        // Does nothing unless there is a server ID, a path and a guest token. An unforced call is
        // skipped while channelControls has an entry and the last sync is under 60,000 ms old. For
        // example, with the last sync at 100,000 and now at 150,000, the 50,000 ms difference is
        // not stale and the call is skipped. At 160,000 it is stale. A channel with no cached
        // entry always goes ahead whatever the time.
        final int channelId = channel.nChannelID;
        int serverId = getActiveServerId();
        final String channelKey = channelPath(channel);
        String guestToken = getGuestToken();

        if (serverId <= 0 || channelKey.isEmpty() || guestToken.isEmpty())
            return;

        // The ID is added before the throttle and duplicate checks, so it is marked even when no
        // new task is submitted.
        if (forced)
            forcedChannelIds.add(channelId);

        Long lastSync = lastSyncTimes.get(channelId);

        boolean stale = lastSync == null
                || System.currentTimeMillis() - lastSync >= 60_000L;

        if (!forced
                && channelControls.containsKey(channelId)
                && !stale)
        {
            return;
        }

        // Only one sync per channel is queued at a time.
        if (!pendingChannelIds.add(channelId))
            return;

        final int finalServerId = serverId;
        final String finalGuestToken = guestToken;
        final Channel finalChannel = channel;
        syncExecutor.execute(new UiTask(SibarugaDrawerChannelListView.this, channelId, channelKey, finalGuestToken, finalServerId, finalChannel));
    }

    public final void syncVisibleChannels()
    {
        if (touching || channelAdapter == null)
            return;

        int first = getFirstVisiblePosition();

        for (int i = 0; i < getChildCount(); i++)
        {
            Channel channel = channelAdapter.getChannelAt(first + i);
            if (channel != null)
                requestChannelSync(channel, false);
        }
    }

    public final void updateVisibleBadges()
    {
        if (touching || channelAdapter == null)
            return;

        int first = getFirstVisiblePosition();

        for (int i = 0; i < getChildCount(); i++)
        {
            Channel channel = channelAdapter.getChannelAt(first + i);
            View row = getChildAt(i);

            if (channel != null && row != null)
                updateHomeBadge(row, channel);
        }
    }

    public final void updateVisibleIcons()
    {
        if (touching || channelAdapter == null)
            return;

        int serverId = getActiveServerId();
        if (serverId <= 0)
            return;

        int first = getFirstVisiblePosition();

        for (int i = 0; i < getChildCount(); i++)
        {
            Channel channel = channelAdapter.getChannelAt(first + i);
            View row = getChildAt(i);

            if (channel == null || row == null)
                continue;

            ImageView icon =
                    row.findViewById(R.id.channelicon);

            if (icon == null)
                continue;

            if (isRootChannel(channel))
            {
                // ROOT always gets the launcher icon first, and loadChannelImage may replace it. Its
                // channel code is hidden.
                String rootKey = channelPath(channel);
                // Set before the load, so the row shows the launcher icon until loadChannelImage
                // changes it.
                icon.setImageResource(
                        R.mipmap.ic_launcher_sibaruga);

                ChannelImageCache.loadChannelImage(
                        getContext(),
                        icon,
                        serverId,
                        channel.nChannelID,
                        rootKey,
                        channelName(channel),
                        channelTopic(channel),
                        R.mipmap.ic_launcher_sibaruga,
                        null);

                TextView code =
                        row.findViewById(R.id.channelcode);
                if (code != null)
                {
                    code.setText("");
                    code.setVisibility(View.GONE);
                }

                continue;
            }

            String channelKey = channelPath(channel);
            if (channelKey.isEmpty())
                continue;

            int fallbackRes = channel.bPassword
                    ? R.drawable.channel_pink
                    : R.drawable.channel_orange;

            // Unlike the dialog, this passes the raw szName and szTopic rather than the cached
            // values from channelName and channelTopic.
            ChannelImageCache.loadChannelImage(
                    getContext(),
                    icon,
                    serverId,
                    channel.nChannelID,
                    channelKey,
                    channel.szName,
                    channel.szTopic,
                    fallbackRes,
                    new ChannelListRunnable(this, 1));

            TextView code =
                    row.findViewById(R.id.channelcode);
            if (code != null)
            {
                code.setText(
                        ChannelImageCache.resolveChannelCode(
                                getContext(),
                                serverId,
                                channel.nChannelID,
                                channelKey));
            }

            updateHomeBadge(row, channel);
        }
    }

    public final void updateHomeBadge(View row, Channel channel)
    {
        ImageView badge = row.findViewById(
                R.id.sibaruga_channel_home_badge);

        if (badge == null)
            return;

        if (isRootChannel(channel))
        {
            badge.setVisibility(View.GONE);
            return;
        }

        ChannelPolicy own =
                ChannelPolicyClient.getCachedPolicy(channel.nChannelID);

        boolean highlight = own != null && own.selfCitizen;

        int channelId = channel.nChannelID;

        if (channelId > 0)
        {
            if (ChannelPolicyClient.selfHomeChannelIds.contains(channelId)
                    || ChannelPolicyClient.selfModeratedChannelIds.contains(channelId))
            {
                highlight = true;
            }
            else
            {
                // Linear scan over every cached policy, done for each visible row. It stops at the
                // first match.
                for (ChannelPolicy policy
                        : (java.util.Collection<ChannelPolicy>) ChannelPolicyClient.policyCache.values())
                {
                    if (policy != null
                            && policy.selfHomeChannelIds.contains(channelId))
                    {
                        highlight = true;
                        break;
                    }
                }
            }
        }

        badge.setVisibility(
                highlight ? View.VISIBLE : View.GONE);
    }

    public final void openAdminEditor(
            Channel channel,
            int serverId,
            String channelKey)
    {
        // Checks again for a host activity and the admin role, so a call from any path is refused
        // for non-admins.
        Context context = getMainActivity();
        if (context == null || !isAdmin())
            return;

        MainActivity owner = getMainActivity();
        boolean nativeEligible = false;

        if (owner != null && owner.getClient() != null)
        {
            UserAccount account = new UserAccount();
            // If the account cannot be read, nativeEligible stays false and the mismatch dialog is
            // shown.
            if (owner.getClient().getMyUserAccount(account))
            {
                // administrator user type
                boolean nativeAdmin =
                        (account.uUserType & 2) != 0;

                // modify-channels user right
                boolean canModifyChannels =
                        (account.uUserRights & 8) != 0;

                nativeEligible = nativeAdmin || canModifyChannels;
            }
        }

        if (!nativeEligible)
        {
            new AlertDialog.Builder(getContext())
                    .setTitle("Hak Global Admin Belum Selaras")
                    .setMessage("Backend mengenali akun ini sebagai Global Admin, "
                            + "tetapi akun TeamTalk yang sedang aktif bukan "
                            + "Administrator dan belum memiliki hak MODIFY CHANNELS. "
                            + "Atur Mapping TeamTalk Global Admin pada server di "
                            + "Backend, lalu reconnect.")
                    .setPositiveButton("TUTUP", null)
                    .show();
            return;
        }

        // The editor receives the TeamTalk channel ID along with the backend server ID and channel
        // key.
        Intent intent = new Intent(
                context,
                ChannelPropActivity.class)
                .putExtra("channelid", channel.nChannelID)
                .putExtra("sibaruga_server_id", serverId)
                .putExtra("sibaruga_channel_key", channelKey);

        context.startActivity(intent);
    }

    public final void openModeratorEditor(
            Channel channel,
            int serverId,
            String channelKey)
    {
        // Does no rights check of its own; callers decide who gets here. The extras match
        // openAdminEditor's, plus a flag set to true.
        Context context = getMainActivity();
        if (context == null)
            return;

        Intent intent = new Intent(
                context,
                ChannelPropActivity.class)
                .putExtra("channelid", channel.nChannelID)
                .putExtra("sibaruga_moderator_editor", true)
                .putExtra("sibaruga_server_id", serverId)
                .putExtra("sibaruga_channel_key", channelKey);

        context.startActivity(intent);
    }

    public final MainActivity getMainActivity()
    {
        Context context = getContext();

        return context instanceof MainActivity
                ? (MainActivity) context
                : null;
    }

    public final String getGuestToken()
    {
        SharedPreferences prefs = getContext().getSharedPreferences(
                "sibaruga_backend",
                Context.MODE_PRIVATE);

        String token = prefs.getString("guest_token", "");
        return token == null ? "" : token.trim();
    }

    public final int dp(int dp)
    {
        return (int) (
                dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    public final boolean checkTxInProgress()
    {
        MainActivity owner = getMainActivity();
        boolean busy = owner != null
                && owner.getService() != null
                && owner.getService().isTransmitting();

        if (busy)
            Toast.makeText(
                    getContext(),
                    "Selesaikan TX terlebih dahulu",
                    Toast.LENGTH_SHORT).show();

        return busy;
    }

    public static void clearPreview()
    {
        ImageView view = previewViewRef.get();

        if (view != null
                && activeServerId > 0
                && !currentChannelKey.isEmpty())
        {
            String cacheKey =
                    ChannelImageCache.channelKey(
                            activeServerId,
                            currentChannelKey);

            ChannelImageCache.bitmapCache.remove(cacheKey);
            ChannelImageCache.channelImageUrls.remove(cacheKey);
            ChannelImageCache.pendingRequests.remove(cacheKey);

            view.post(new SwitchRunnable(16, view));
        }
    }

    public final int getActiveServerId()
    {
        SharedPreferences prefs = getContext().getSharedPreferences(
                "sibaruga_backend",
                Context.MODE_PRIVATE);
        return prefs.getInt("active_server_id", 0);
    }

}
