package dk.galbemex.gui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import dk.galbemex.User;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

import unnamed.ChannelListLoadTask;
import unnamed.ChannelPathUtil;
import unnamed.ChannelPolicy;
import unnamed.ClickActionHandler;
import unnamed.IntHolder;
import unnamed.RunnableTask;
import unnamed.SortedUserAdapter;
import unnamed.UserRowLongClickListener;

/**
 * The room's user list. Its adapter is shown through a SortedUserAdapter, which orders the users
 * by role and presence rank; ranks are kept under "serverKey|channelId|nickname".
 */
public class SibarugaChannelListView extends ListView {
    public static final ConcurrentHashMap<String, IntHolder> rankCache = new ConcurrentHashMap<>();
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * When each user appeared in the own channel, by presence key.
     */
    public final HashMap<String, Long> refreshStartMs = new HashMap<>();
    public SortedUserAdapter channelAdapter;
    /**
     * The own join waiting for a policy that ranks the own user; ordering stays frozen meanwhile.
     */
    public int pendingChannelId;
    public long pendingSince;
    public String pendingUsername = "";
    public boolean loading;
    public String my_nick = "";
    public final RunnableTask reloadTask = new RunnableTask(13, this);

    public SibarugaChannelListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemLongClickListener(new UserRowLongClickListener(this));
        setOnItemClickListener((parent, view, position, id) -> new ClickActionHandler(
                channelAdapter.wrappedAdapter, 4, getItemAtPosition(position)).onClick(view));
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        channelAdapter = adapter == null ? null : new SortedUserAdapter(adapter, this);
        super.setAdapter(channelAdapter);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        handler.removeCallbacks(reloadTask);
        handler.post(reloadTask);
    }

    @Override
    public void onDetachedFromWindow() {
        handler.removeCallbacks(reloadTask);
        super.onDetachedFromWindow();
    }

    public MainActivity getMainActivity() {
        return getContext() instanceof MainActivity ? (MainActivity) getContext() : null;
    }

    /**
     * Fetches the moderation state and policy of the own channel in the background, one fetch at a
     * time; join forces fresh copies.
     */
    public void reload(boolean join) {
        MainActivity activity = getMainActivity();
        int channelId = activity == null || activity.getClient() == null ? 0 : activity.getClient().getMyChannelID();
        if (loading || channelId <= 0) return;
        loading = true;
        my_nick = getMyNickname();
        new Thread(new ChannelListLoadTask(this, join, getContext().getApplicationContext(), channelId,
                ChannelPathUtil.getChannelPath(activity, channelId)), "sibaruga-channel-list").start();
    }

    /**
     * Ranks of that channel are taken again from the new policy.
     */
    public void applyChannelPolicy(int channelId, ChannelPolicy policy) {
        String prefix = serverKey() + "|" + channelId + "|";
        rankCache.keySet().removeIf(key -> key.startsWith(prefix));
    }

    /**
     * Shows the own row talking at once, before the service reports it.
     */
    public void setTalking(boolean talking) {
        MainActivity activity = getMainActivity();
        int myUserId = activity == null || activity.getClient() == null ? 0 : activity.getClient().getMyUserID();
        for (int i = 0; i < getChildCount(); i++) {
            View row = getChildAt(i);
            if (row instanceof SibarugaUserRowLayout && myUserId > 0 && ((SibarugaUserRowLayout) row).boundUserId == myUserId) {
                ((SibarugaUserRowLayout) row).setTalking(talking);
            }
        }
    }

    public String serverKey() {
        return String.valueOf(getContext().getSharedPreferences("sibaruga_backend", Context.MODE_PRIVATE).getInt("active_server_id", 0));
    }

    public String getNickname(User user) {
        return user.szNickname == null ? "" : user.szNickname.trim();
    }

    public String presenceKey(User user) {
        String nickname = getNickname(user);
        return nickname.isEmpty() ? "" : serverKey() + "|" + user.nChannelID + "|" + nickname;
    }

    public String getMyNickname() {
        MainActivity activity = getMainActivity();
        if (activity == null || activity.getService() == null || activity.getClient() == null) return "";
        User me = activity.getService().usersById.get(activity.getClient().getMyUserID());
        return me == null ? "" : getNickname(me);
    }

    public String findCurrentUsername() {
        MainActivity activity = getMainActivity();
        return activity instanceof SibarugaMainActivity ? ((SibarugaMainActivity) activity).resolveUsername() : "";
    }

    public boolean isOwnChannel(int channelId) {
        MainActivity activity = getMainActivity();
        return activity != null && activity.getClient() != null && channelId > 0 && channelId == activity.getClient().getMyChannelID();
    }

    public boolean isChannelSuppressed(int channelId) {
        return channelId > 0 && channelId == pendingChannelId;
    }

    public boolean shouldSkipRankCache(User user) {
        return isChannelSuppressed(user.nChannelID);
    }

    /**
     * Re-sorts the room list after roles changed.
     */
    public static void notifyRolesChanged(MainActivity activity) {
        View view = activity.findViewById(com.latimjong.tt5.R.id.listChannels);
        if (view instanceof SibarugaChannelListView && ((SibarugaChannelListView) view).channelAdapter != null) {
            ((SibarugaChannelListView) view).channelAdapter.notifyDataSetChanged();
        }
    }
}
