/*
 * Hosts the main screen as a FrameLayout and lazily adds four extra pieces to it: a full-size
 * GifView at the bottom of the stack, a column of channel-policy icons, a speaker text strip
 * placed after an existing panel, and a slide-in channel drawer. onAttachedToWindow creates a
 * single-thread executor, builds each piece through idempotent ensure/inflate methods and queues
 * delayed PresentationUpdateTask runnables on the main handler. onDetachedFromWindow clears every
 * queued callback, increments sessionGeneration, resets the views and shuts the executor down.
 * refreshSpeakerInfo hands the generation it read to a ChannelTask2 on the executor, so that value
 * no longer matches the field after a detach. resolveServerId caches the server id in a field and
 * in the "sibaruga_backend" preferences.
 */
package dk.galbemex.gui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.latimjong.tt5.R;

import dk.galbemex.Channel;
import dk.galbemex.UserAccount;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import androidx.core.view.ViewCompat;

import org.json.JSONException;

import unnamed.MarginInsetsListener;
import unnamed.SibarugaApi;
import unnamed.GifView;
import unnamed.SimpleClickListener;
import unnamed.PresentationClickListener;
import unnamed.PresentationLayoutRunnable;
import unnamed.PresentationUpdateTask;
import unnamed.ChannelPolicy;
import unnamed.ChannelTask2;
import unnamed.ChannelPolicyClient;
import unnamed.ServerEntry;

public class SibarugaPresentationLayout extends FrameLayout {

    /**
     * Bound to the main looper; onDetachedFromWindow removes every callback and message on it,
     * including the repeating update tasks.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Created on attach and shut down and nulled on detach; refreshSpeakerInfo does nothing while
     * it is null or shut down.
     */
    public ExecutorService executor;

    public GifView overlay;
    public LinearLayout iconContainer;
    public ImageView lockIcon;
    public ImageView rxBlockIcon;
    public ImageView txBlockIcon;
    public ImageView sendArrowIcon;

    public FrameLayout activeSpeakerFrame;
    public TextView activeSpeakerText;
    public android.view.View pendingView;

    public FrameLayout drawerRoot;
    public LinearLayout drawerPanel;
    public SibarugaDrawerChannelListView drawerChannelList;
    public TextView drawerAddRoot;

    /**
     * Zero means not yet resolved; resolveServerId fills it from preferences or from the server
     * list.
     */
    public int cachedServerId;
    public ValueAnimator slideAnimator;
    public String activeSpeakerName = "";
    /**
     * Starts at Integer.MIN_VALUE, which differs from the packed state of channel 0 or any small
     * positive channel id, so the first updateIcons call is not skipped.
     */
    public int lastIconState = Integer.MIN_VALUE;
    public int lastSpeakerId = -1;
    /**
     * Set from currentChannelId on attach and reset to Integer.MIN_VALUE on detach.
     */
    public int lastChannelId = Integer.MIN_VALUE;
    /**
     * Incremented on every detach; refreshSpeakerInfo reads it on the main thread and passes that
     * value to its background task.
     */
    public int sessionGeneration;
    public boolean attached;
    public static final int DEFAULT_VALUE = 0;

    /**
     * Kept as fields so onAttachedToWindow can remove earlier queued copies before posting them
     * again.
     */
    public final PresentationUpdateTask iconsRunnable = new PresentationUpdateTask(this, 0);

    public final PresentationUpdateTask speakerRunnable = new PresentationUpdateTask(this, 1);

    public SibarugaPresentationLayout(Context context) {
        super(context);
        initView();
    }

    public SibarugaPresentationLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Gives each icon an 18dp square slot with a 3dp gap below it; does nothing if the container
     * or the icon is null.
     */
    public final void addIconView(ImageView icon) {
        if (iconContainer == null || icon == null) return;
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dpToPx(18), dpToPx(18));
        lp.bottomMargin = dpToPx(3);
        iconContainer.addView(icon, lp);
    }

    /**
     * Returns false unless the host is MainActivity, its state says connected and a client exists;
     * otherwise it fills a fresh UserAccount from the client and tests the value-8 bit of
     * uUserRights.
     */
    public final boolean hasAdminRights() {
        Context context = getContext();
        if (!(context instanceof MainActivity)) return false;
        MainActivity activity = (MainActivity) context;
        if (activity.activityState == null || !activity.activityState.connected || activity.getClient() == null) return false;
        UserAccount account = new UserAccount();
        activity.getClient().getMyUserAccount(account);
        return (account.uUserRights & 8) != 0;
    }

    /**
     * Inflates the drawer if needed and returns drawerChannelList.canModerate(channel); it adds
     * nothing to the list and returns false when the list view is absent from the layout.
     */
    public final boolean addChannelToDrawer(Channel channel) {
        inflateDrawer();
        return drawerChannelList != null && drawerChannelList.canModerate(channel);
    }

    /**
     * Slides the panel left by its own width over 160 ms and runs PresentationLayoutRunnable code
     * 1 when the animation ends. Before the first layout the width is 0, so 240dp is used instead.
     * Does nothing if the drawer is not visible.
     */
    public final void hideDrawer() {
        if (drawerRoot == null || drawerPanel == null || drawerRoot.getVisibility() != VISIBLE) return;
        int width = drawerPanel.getWidth() > 0 ? drawerPanel.getWidth() : dpToPx(240);
        drawerPanel.animate().translationX(-width).setDuration(160).withEndAction(new PresentationLayoutRunnable(this, 1)).start();
    }

    /**
     * Rounds to the nearest pixel: 18dp at density 2.75 gives 49.5 + 0.5 = 50 px.
     */
    public final int dpToPx(int dp) {
        float scale = getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Index 0 puts the overlay below every later child in drawing order; it starts GONE.
     */
    public final void ensureOverlay() {
        if (overlay != null) return;
        overlay = new GifView(getContext());
        overlay.setVisibility(GONE);
        addView(overlay, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * A null drawerPanel marks "not inflated". The layout is inflated without attaching so
     * listeners and sizes are set before addView. If the root is not a FrameLayout nothing is
     * stored, and the next call tries again.
     */
    public final void inflateDrawer() {
        if (drawerPanel != null) return;
        View inflated = LayoutInflater.from(getContext()).inflate(R.layout.sibaruga_channel_drawer, this, false);
        if (!(inflated instanceof FrameLayout)) return;

        drawerRoot = (FrameLayout) inflated;
        drawerPanel = drawerRoot.findViewById(R.id.sibaruga_channel_drawer_panel);
        drawerChannelList = drawerRoot.findViewById(R.id.sibaruga_channel_drawer_list);
        drawerAddRoot = drawerRoot.findViewById(R.id.sibaruga_channel_drawer_add_root);

        View closeButton = drawerRoot.findViewById(R.id.sibaruga_channel_drawer_close);
        drawerRoot.setOnClickListener(new PresentationClickListener(this, 0));
        if (drawerPanel != null) {
            // A clickable panel consumes taps inside itself, so only taps outside the panel reach
            // drawerRoot's listener.
            drawerPanel.setOnClickListener(new SimpleClickListener(2));
        }
        if (closeButton != null) {
            closeButton.setOnClickListener(new PresentationClickListener(this, 2));
        }

        if (drawerAddRoot != null) {
            drawerAddRoot.setOnClickListener(new PresentationClickListener(this, 3));
        }

        if (drawerPanel != null) {
            LayoutParams lp = (LayoutParams) drawerPanel.getLayoutParams();
            // The panel takes 68% of the screen width, truncated: 1080 px gives 734 px.
            lp.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.68f);
            lp.height = LayoutParams.MATCH_PARENT;
            lp.gravity = Gravity.START;
            drawerPanel.setLayoutParams(lp);
            ViewCompat.setOnApplyWindowInsetsListener(drawerPanel, new MarginInsetsListener(9));
        }

        addView(drawerRoot, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        drawerPanel.post(new PresentationLayoutRunnable(this, 0));
    }

    /**
     * Builds a 24dp-wide vertical column placed 3dp from the left and 50dp from the top. The icons
     * are added as lock, RX, TX and arrow, matching bits 1, 2, 4 and 8 in updateIcons. The
     * container and all its icons start GONE until updateIcons shows them.
     */
    public final void ensureIconContainer() {
        if (iconContainer != null) return;

        iconContainer = new LinearLayout(getContext());
        iconContainer.setOrientation(LinearLayout.VERTICAL);
        iconContainer.setGravity(Gravity.CENTER_HORIZONTAL);
        iconContainer.setClickable(false);
        iconContainer.setFocusable(false);
        iconContainer.setVisibility(GONE);

        lockIcon = createIcon(R.drawable.sibaruga_lock_closed, 0xFFFFD740, 0f, "Batasi Join aktif");
        // A tint of 0 keeps the drawable's own colors, because createIcon then clears the color
        // filter.
        rxBlockIcon = createIcon(R.drawable.sibaruga_rx_block_icon, 0, 0f, "Batasi RX aktif");
        txBlockIcon = createIcon(R.drawable.sibaruga_tx_block_icon, 0, 0f, "Auto Blokir TX aktif");
        sendArrowIcon = createIcon(R.drawable.sibaruga_send_arrow, 0xFF00E676, -90f, "Pindahkan user bicara ke atas aktif");

        addIconView(lockIcon);
        addIconView(rxBlockIcon);
        addIconView(txBlockIcon);
        addIconView(sendArrowIcon);

        LayoutParams lp = new LayoutParams(dpToPx(24), LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.TOP);
        lp.leftMargin = dpToPx(3);
        lp.topMargin = dpToPx(50);
        addView(iconContainer, lp);
    }

    /**
     * Returns early unless a view with id sibaruga_active_speaker_panel exists inside a
     * LinearLayout parent, so on other layouts both fields stay null. The new strip is 30dp tall
     * and starts GONE. Its text is wrap-width inside a clipping frame, so a moved translationX is
     * cut at the strip's edges; resetSpeakerPanel sets that translation back to 0.
     */
    public final void ensureActiveSpeakerPanel() {
        if (activeSpeakerFrame != null && activeSpeakerText != null) return;
        View originalPanel = findViewById(R.id.sibaruga_active_speaker_panel);
        if (originalPanel == null || !(originalPanel.getParent() instanceof LinearLayout)) return;

        LinearLayout parent = (LinearLayout) originalPanel.getParent();
        activeSpeakerFrame = new FrameLayout(getContext());
        activeSpeakerFrame.setBackgroundColor(Color.TRANSPARENT);
        activeSpeakerFrame.setClipChildren(true);
        activeSpeakerFrame.setClipToPadding(true);
        activeSpeakerFrame.setVisibility(GONE);

        activeSpeakerText = new TextView(getContext());
        activeSpeakerText.setSingleLine(true);
        activeSpeakerText.setGravity(Gravity.CENTER_VERTICAL);
        activeSpeakerText.setTextColor(0xFFFFC107);
        activeSpeakerText.setTextSize(14f);
        activeSpeakerText.setTypeface(activeSpeakerText.getTypeface(), android.graphics.Typeface.BOLD);
        activeSpeakerText.setPadding(dpToPx(12), 0, dpToPx(12), 0);

        FrameLayout.LayoutParams textLp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.CENTER_VERTICAL | Gravity.START);
        activeSpeakerFrame.addView(activeSpeakerText, textLp);

        // Insert the speaker strip directly below the original panel.
        int index = parent.indexOfChild(originalPanel);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dpToPx(30));
        parent.addView(activeSpeakerFrame, index + 1, lp);
    }

    public final void removePendingView() {
        if (pendingView != null) {
            removeView(pendingView);
            pendingView = null;
        }
    }

    /**
     * Called by both constructors. Writes rx_tx_audio_icon = false only when the key is missing,
     * so a value already saved is kept.
     */
    public final void initView() {
        setBackgroundResource(R.drawable.sibaruga_main_bg);
        setClipChildren(false);
        setClipToPadding(false);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        if (!preferences.contains("rx_tx_audio_icon")) {
            preferences.edit().putBoolean("rx_tx_audio_icon", false).apply();
        }
    }

    /**
     * Refuses to open while the service reports transmitting and shows a toast instead. The
     * adapter is re-bound and the add entry's visibility rechecked on every open, so a change in
     * admin rights shows up the next time the drawer opens.
     */
    public final void showDrawer() {
        Context context = getContext();
        if (context instanceof MainActivity) {
            MainActivity activity = (MainActivity) context;
            if (activity.getService() != null && activity.getService().isTransmitting()) {
                android.widget.Toast.makeText(getContext(), "Selesaikan TX terlebih dahulu", android.widget.Toast.LENGTH_SHORT).show();
                return;
            }
        }
        inflateDrawer();
        if (drawerRoot == null || drawerPanel == null || drawerRoot.getVisibility() == VISIBLE) return;

        if (getContext() instanceof MainActivity && drawerChannelList != null) {
            drawerChannelList.setAdapter(((MainActivity) getContext()).channelListAdapter);
        }
        if (drawerAddRoot != null) {
            drawerAddRoot.setVisibility(hasAdminRights() ? VISIBLE : GONE);
        }

        // Start off-screen to the left before sliding in.
        drawerPanel.animate().cancel();
        ViewGroup.LayoutParams lp = drawerPanel.getLayoutParams();
        // Width fallback runs from measured width, to the layout width set by inflateDrawer, to
        // 240dp; the panel must start fully off-screen before the drawer becomes visible.
        int width = drawerPanel.getWidth() > 0 ? drawerPanel.getWidth() : lp != null && lp.width > 0 ? lp.width : dpToPx(240);
        drawerPanel.setTranslationX(-width);
        drawerRoot.setVisibility(VISIBLE);
        drawerPanel.post(new PresentationLayoutRunnable(this, 2));
    }

    /**
     * A non-zero tint uses SRC_IN, which repaints every opaque pixel with that color and keeps the
     * drawable's alpha. Icons are not clickable or focusable, so touches pass through them, and
     * each starts GONE.
     */
    public final ImageView createIcon(int drawableRes, int tintColor, float rotation, String contentDescription) {
        ImageView icon = new ImageView(getContext());
        icon.setImageResource(drawableRes);
        if (tintColor != 0) {
            icon.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
        } else {
            icon.clearColorFilter();
        }
        icon.setRotation(rotation);
        icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        icon.setContentDescription(contentDescription);
        icon.setClickable(false);
        icon.setFocusable(false);
        icon.setVisibility(GONE);
        return icon;
    }

    /**
     * Any exception from the client checks counts as "not ready" and skips the refresh. A blank
     * guest_token also skips it.
     */
    public final void refreshSpeakerInfo() {
        if (executor == null || executor.isShutdown()) return;
        try {
            Context context = getContext();
            if (!(context instanceof MainActivity)) return;
            MainActivity activity = (MainActivity) context;
            if (activity.activityState == null || !activity.activityState.connected || activity.getClient() == null) return;
            if (activity.getClient().getMyUserID() <= 0) return;
        } catch (Exception ignored) {
            return;
        }

        SharedPreferences preferences = getContext().getSharedPreferences("sibaruga_backend", Context.MODE_PRIVATE);
        String token = preferences.getString("guest_token", "").trim();
        if (token.isEmpty()) return;

        // Channel id and generation are read here on the main thread, not inside the task, so the
        // task works with the values from the time it was queued.
        int channelId = currentChannelId();
        int generation = sessionGeneration;
        executor.execute(new ChannelTask2(this, token, channelId, generation, 1));
    }

    /**
     * A channel id of 0 or below yields no policy, which hides every icon. The per-channel cached
     * policy is tried first and the session policy second.
     */
    public final void updateIcons(int channelId) {
        ensureIconContainer();
        if (iconContainer == null) return;

        ChannelPolicy policy = channelId > 0 ? ChannelPolicyClient.getCachedPolicy(channelId) : null;
        if (policy == null && channelId > 0) {
            policy = ChannelPolicyClient.getCachedSessionPolicy(channelId);
        }

        int stateMask = 0;
        if (policy != null) {
            // Bits: 1 closed join, 2 RX block, 4 TX block, 8 move talkers up. Example: channel 5
            // with RX and TX blocking gives mask 6 and packed state (5 << 4) | 6 = 86.
            stateMask = (policy.closedNonCitizen ? 1 : DEFAULT_VALUE) | (policy.autoRxBlockNonCitizen ? 2 : DEFAULT_VALUE) | (policy.autoTxBlockNonCitizen ? 4 : DEFAULT_VALUE) | (policy.moveTalkingUsersToTop ? 8 : DEFAULT_VALUE);
        }
        // Channel id and flags together; skip the update when nothing changed.
        int newState = (channelId << 4) | stateMask;
        if (newState == lastIconState) return;
        lastIconState = newState;

        boolean showJoin = policy != null && policy.closedNonCitizen;
        boolean showRx = policy != null && policy.autoRxBlockNonCitizen;
        boolean showTx = policy != null && policy.autoTxBlockNonCitizen;
        boolean showSendUp = policy != null && policy.moveTalkingUsersToTop;

        lockIcon.setVisibility(showJoin ? VISIBLE : GONE);
        rxBlockIcon.setVisibility(showRx ? VISIBLE : GONE);
        txBlockIcon.setVisibility(showTx ? VISIBLE : GONE);
        sendArrowIcon.setVisibility(showSendUp ? VISIBLE : GONE);
        iconContainer.setVisibility(showJoin || showRx || showTx || showSendUp ? VISIBLE : GONE);
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A detach shuts the executor down, so a re-attach needs a new one.
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor();
        }
        ensureOverlay();
        ensureActiveSpeakerPanel();
        ensureIconContainer();
        inflateDrawer();
        // This is a fresh task instance, so the two removeCallbacks calls below do not cancel it;
        // only a detach does.
        mainHandler.postDelayed(new PresentationUpdateTask(this, 2), 250);
        attached = true;
        lastChannelId = currentChannelId();
        updateIcons(lastChannelId);
        // Removing before posting keeps a repeated attach from leaving two queued copies of each
        // runnable; icons first run after 1200 ms and the speaker after 250 ms.
        mainHandler.removeCallbacks(iconsRunnable);
        mainHandler.removeCallbacks(speakerRunnable);
        mainHandler.postDelayed(iconsRunnable, 1200);
        mainHandler.postDelayed(speakerRunnable, 250);
    }

    @Override
    public final void onDetachedFromWindow() {
        attached = false;
        // Clearing the handler first stops queued runnables from touching views that are reset
        // below.
        mainHandler.removeCallbacksAndMessages(null);
        sessionGeneration++;
        lastSpeakerId = -1;
        if (overlay != null) {
            overlay.clear();
        }
        setBackgroundResource(R.drawable.sibaruga_main_bg);
        resetSpeakerPanel();
        if (pendingView != null) {
            pendingView.setVisibility(GONE);
        }
        lastChannelId = Integer.MIN_VALUE;
        if (executor != null) {
            // shutdownNow interrupts a running task. Nulling the field makes refreshSpeakerInfo
            // return until the next attach.
            executor.shutdownNow();
        }
        executor = null;
        super.onDetachedFromWindow();
    }

    /**
     * Returns 0 when the host is not MainActivity or when any call throws, for example if there is
     * no client; updateIcons then hides all icons.
     */
    public final int currentChannelId() {
        try {
            Context context = getContext();
            if (context instanceof MainActivity) {
                return ((MainActivity) context).getClient().getMyChannelID();
            }
        } catch (Exception ignored) {
        }
        return 0;
    }

    /**
     * Looks in three places: the field, then the saved "active_server_id", then the server list
     * fetched with the token, matching the intent's "servername" trimmed and ignoring case. A
     * match is saved to the field and to preferences; with no match, or no servername, it returns
     * 0 and stores nothing. JSONException from the fetch is passed to the caller.
     */
    public final int resolveServerId(String token) throws JSONException {
        if (cachedServerId > 0) return cachedServerId;
        int cachedId = getContext().getSharedPreferences("sibaruga_backend", Context.MODE_PRIVATE).getInt("active_server_id", 0);
        if (cachedId > 0) {
            cachedServerId = cachedId;
            return cachedServerId;
        }

        // Fall back to matching the server name passed in the launch intent.
        Context context = getContext();
        if (context instanceof MainActivity) {
            String servername = ((MainActivity) context).getIntent().getStringExtra("servername");
            if (servername != null && !servername.trim().isEmpty()) {
                ArrayList<ServerEntry> servers = SibarugaApi.fetchServers(token);
                for (ServerEntry server : servers) {
                    if (server.name.equalsIgnoreCase(servername.trim())) {
                        cachedServerId = server.id;
                        getContext().getSharedPreferences("sibaruga_backend", Context.MODE_PRIVATE).edit().putInt("active_server_id", cachedServerId).apply();
                        return cachedServerId;
                    }
                }
            }
        }
        return 0;
    }

    /**
     * The animator is cancelled and its listeners removed before it is dropped, so no late update
     * moves the text after the reset. The text width is put back to WRAP_CONTENT and the strip is
     * hidden.
     */
    public final void resetSpeakerPanel() {
        if (slideAnimator != null) {
            slideAnimator.cancel();
            slideAnimator.removeAllUpdateListeners();
            slideAnimator = null;
        }
        activeSpeakerName = "";
        if (activeSpeakerText != null) {
            activeSpeakerText.setTranslationX(0f);
            activeSpeakerText.setText("");
            ViewGroup.LayoutParams lp = activeSpeakerText.getLayoutParams();
            if (lp != null) {
                lp.width = LayoutParams.WRAP_CONTENT;
                activeSpeakerText.setLayoutParams(lp);
            }
        }
        if (activeSpeakerFrame != null) {
            activeSpeakerFrame.setVisibility(GONE);
        }
    }
}
