/*
 * Builds and drives a vertical panel that shows a channel's image and topic when nobody talks, or
 * the talking user's avatar, name, colour decoration and voice level when someone does. initViews
 * creates three stacked layers once, then hides everything through resetViews and resetAll; after
 * that, callers switch the panel with bindChannel or bindUser. Connection state comes from
 * MainActivity's activityState and its ChatHost service, where user audio is subscribed and
 * unsubscribed. Delayed work runs on a main-looper Handler. Attach moves the overlay into the
 * activity content root and records the current panel in a static weak reference; detach stops
 * every animation.
 */
package dk.galbemex.gui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.latimjong.tt5.R;

import dk.galbemex.Channel;
import dk.galbemex.TeamTalkBase;
import dk.galbemex.User;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;

import unnamed.AudioWaveView;
import unnamed.ChannelAvatarView;
import unnamed.ChannelImageCache;
import unnamed.ChatHost;
import unnamed.ColorNames;
import unnamed.ColorTag;
import unnamed.PanelRunnable;
import unnamed.ReactionLimiter;
import unnamed.RunnableTask;
import unnamed.ShimmerTextView;

/**
 * Panel yang menampilkan siapa yang sedang bicara.
 *
 * - Tidak bicara: logo channel beserta topik channel.
 * - Warga bicara: foto profil warga beserta namanya.
 */
public class SibarugaActiveSpeakerPanel extends LinearLayout {

    /**
     * Static weak reference to the most recently attached panel. It is set in onAttachedToWindow
     * and cleared on detach only while it still points to that panel, so an older panel's detach
     * cannot erase a newer panel's entry.
     */
    public static WeakReference activePanelRef = new WeakReference(null);
    /**
     * Bound to the main looper, so every posted runnable (attach, spin, pulse) runs on the UI
     * thread and can touch views directly.
     */
    public final Handler handler             = new Handler(Looper.getMainLooper());
    /**
     * Emptied by clearSpeakers, which onDetachedFromWindow calls.
     */
    public final HashSet speakingUsers = new HashSet();

    /**
     * Posted once per attach: onAttachedToWindow removes any pending copy before posting, and
     * detach removes it.
     */
    public final RunnableTask attachRunnable = new RunnableTask(11, this);

    /**
     * stopSpin removes spinRunnable from the handler; bindChannel schedules pulseRunnable 20
     * seconds ahead and stopPulse removes it.
     */
    public final Runnable spinRunnable      = new PanelRunnable(this, 0);
    public final Runnable pulseRunnable      = new PanelRunnable(this,1);

    /**
     * Uptime in milliseconds at construction, taken from SystemClock.uptimeMillis so it does not
     * jump with wall-clock changes.
     */
    public long createdAt;
    /**
     * resetTalkState clears these flags together with topicSeq, topicTime and lastSpeakerName.
     */
    public boolean hasLevel;
    public boolean hasRefreshed;
    public boolean hasTopic;
    public long topicTime;
    public int  topicSeq;
    public int retryCount;
    public boolean refreshQueued;
    public long refreshQueuedAt;
    public long lastRefreshAt;
    public boolean audioTestPlayback;
    /**
     * resetViews sets this back to 0, along with both clickable flags.
     */
    public int entryStage;
    public boolean nameClickable;
    public boolean labelClickable;

    public String lastSpeakerName = "";

    // Label atas: nama pengguna
    public ShimmerTextView nameLabel;
    /**
     * Right-aligned label at the end of the top row, 64dp wide, placed inside the name label's
     * side margin.
     */
    public TextView channelLabel;
    /**
     * resetViews zeroes both of these.
     */
    public int     pendingSeq;
    public long    lastClickTime;

    public ImageView avatarView;
    public ProgressBar progressBar;
    /**
     * This view is 170dp tall although its row is only 66dp; the row disables clipping so the wave
     * can overflow above and below.
     */
    public AudioWaveView audioLevelView;
    /**
     * pulseActive means a pulse is scheduled or running, and pulseIsRoot means it targets the root
     * channel. bindChannel compares both to avoid restarting the pulse, and stopPulse clears all
     * three fields.
     */
    public boolean pulseActive;
    public boolean pulseIsRoot;
    public int pulseCount;

    public int pulseStep;
    /**
     * Spin state; stopSpin clears it together with spinAnimator.
     */
    public boolean isSpinning;
    public String pendingUsername = "";
    public ValueAnimator spinAnimator;

    public String statusText = "";

    public ImageView pinIcon;

    /**
     * Not part of this layout: onAttachedToWindow reparents it into the activity content view so
     * it covers the whole screen.
     */
    public ReactionLimiter overlayView;
    public boolean speakerHighlighted;
    public ShimmerTextView userNameLabel;
    public boolean pendingRefresh;
    public int pendingIndex;
    public TextView statusLabel;
    /**
     * True between onAttachedToWindow and onDetachedFromWindow.
     */
    public boolean attached;

    /**
     * The current avatar animation, if any; stopPulse cancels it and sets the field to null.
     */
    public ValueAnimator levelAnimator;

    /**
     * Ring around the avatar; setDecoration(Color.TRANSPARENT, 0) is how the code hides it.
     */
    public SibarugaVipAvatarDecorationView vipDecoration;

    /**
     * Both constructors build the same view tree, so inflation from XML and creation in code
     * behave alike.
     */
    public SibarugaActiveSpeakerPanel(Context ctx) {
        super(ctx);
        initViews();
    }

    public SibarugaActiveSpeakerPanel(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        initViews();
    }

    // Channel root memakai kunci khusus, channel lain memakai path lengkapnya.
    public static String channelPathOrRoot(ChatHost helper, int channelId) {
        // With no TeamTalk instance the root check is skipped, and the root gets a name-based path
        // like any other channel.
        TeamTalkBase controller = helper.teamTalk;
        if (controller != null && channelId == controller.getRootChannelID()) {
            return "__ROOT__";
        }
        return buildChannelPath(helper, channelId);
    }

    // Menyusun path channel dari nama channel dan induknya (maksimal 64 tingkat).
    public static String buildChannelPath(ChatHost helper, int channelId) {
        StringBuilder parts = new StringBuilder();
        HashMap<Integer, Channel> channelMap = helper.channelsById;
        // Returns an empty string for a non-positive id or a missing map, and callers treat that
        // as no key.
        if (channelId <= 0 || channelMap == null) return "";
        Channel channel = channelMap.get(channelId);
        int guard = 0;
        // The guard caps the walk at 64 levels, so a parent cycle cannot loop forever. Example:
        // channel 7 "Music" under 3 "Lounge" under root 1 with an empty name gives
        // "/Lounge/Music", because the root's empty name adds nothing.
        while (channel != null && guard++ < 64) {
            String name = channel.szName == null ? "" : channel.szName.trim();
            if (!name.isEmpty()) parts.insert(0, "/" + name);
            int parentId = channel.nParentID;
            // A non-positive parent id marks the top of the tree.
            if (parentId <= 0) break;
            channel = channelMap.get(parentId);
        }
        // A chain of only unnamed channels, such as the root alone, yields "/", and so does an id
        // missing from the map.
        return parts.length() == 0 ? "/" : parts.toString();
    }

    // Bit 1 pada uUserState menandakan user sedang mengirim suara.
    public static boolean isUserSpeakingInChannel(User user, int channelId, int excludedUserId) {
        // Example: uUserState 3 has the lowest bit set, so a user in the channel counts as
        // speaking, while 2 does not. The user matching excludedUserId never counts.
        return user != null
                && user.nUserID != excludedUserId
                && user.nChannelID == channelId
                && (user.uUserState & 1) != 0;
    }

    // Menyimpan path dan password channel ke preferensi dengan awalan yang diberikan.
    public static void saveChannelPrefs(SharedPreferences prefs, String prefix, ChatHost helper, int channelId) {
        // Writes nothing when the channel is unknown or its path comes back empty.
        Channel channel = helper.channelsById.get(channelId);
        if (channel == null) return;
        String path = buildChannelPath(helper, channelId);
        if (path.isEmpty()) return;
        String password = channel.szPassword == null ? "" : channel.szPassword;
        // Both keys go in one edit so they are applied together; apply() writes to disk
        // asynchronously.
        prefs.edit()
                .putString(prefix.concat("_path"), path)
                .putString(prefix.concat("_password"), password)
                .apply();
    }

    // Kunci preferensi per server, diturunkan dari hash nama server.
    public static String serverPrefsKey(MainActivity act) {
        // A missing or blank server name shares the key for "default".
        String serverDisplayName = act.getIntent().getStringExtra("servername");
        if (serverDisplayName == null || serverDisplayName.trim().isEmpty()) serverDisplayName = "default";
        // Trimming and lower-casing with Locale.ROOT make " Alpha " and "alpha" map to the same
        // key on every device locale.
        return "server_"
                + Integer.toHexString(serverDisplayName.trim().toLowerCase(Locale.ROOT).hashCode());
    }

    public final MainActivity getMainActivity() {
        Context context = getContext();
        // Only a direct MainActivity context is recognised; a wrapped context returns null, and
        // callers then skip connection-dependent work.
        if (context instanceof MainActivity) {
            return (MainActivity) context;
        }
        return null;
    }

    // Inisialisasi seluruh view panel.
    public final void initViews() {
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        // Clipping is off on the panel so children such as the audio wave may draw outside it.
        setPadding(dp(8), 0, dp(8), 0);
        setClipChildren(false);
        setClipToPadding(false);
        setBackgroundColor(Color.TRANSPARENT);

        // --- Layer 1 - Label atas: nama + label kanan ---
        FrameLayout topArea = new FrameLayout(getContext());
        topArea.setElevation(dp(4));

        nameLabel = new ShimmerTextView(getContext());
        nameLabel.setGravity(Gravity.CENTER);
        nameLabel.setTextColor(0xFFFFC857);
        nameLabel.setTextSize(15f);
        nameLabel.setSingleLine(true);
        nameLabel.setEllipsize(TextUtils.TruncateAt.END);
        nameLabel.setTypeface(nameLabel.getTypeface(), Typeface.BOLD);
        // The 68dp margin on each side keeps the centred name clear of the 64dp channel label on
        // the right while keeping it centred.
        FrameLayout.LayoutParams nlParams = new FrameLayout.LayoutParams(-1, dp(28), Gravity.CENTER);
        nlParams.setMargins(dp(68), 0, dp(68), 0);
        topArea.addView(nameLabel, nlParams);

        channelLabel = new TextView(getContext());
        channelLabel.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
        channelLabel.setTextColor(0xFF78F6FF);
        channelLabel.setTextSize(13f);
        channelLabel.setTypeface(channelLabel.getTypeface(), Typeface.BOLD);
        FrameLayout.LayoutParams clParams = new FrameLayout.LayoutParams(dp(64), dp(28), Gravity.CENTER_VERTICAL | Gravity.END);
        topArea.addView(channelLabel, clParams);

        addView(topArea, new LayoutParams(-1, dp(28)));

        // --- Layer 2 - Area avatar tengah: avatar, audio view, progress Audio Test ---
        FrameLayout avatarArea = new FrameLayout(getContext());
        avatarArea.setClipChildren(false);
        avatarArea.setClipToPadding(false);
        // The avatar row is 66dp tall but holds 170dp children; clipping is disabled here and in
        // avatarFrame so they overflow instead of being cut.
        addView(avatarArea, new LayoutParams(-1, dp(66)));

        audioLevelView = new AudioWaveView(getContext());
        FrameLayout.LayoutParams alvParams = new FrameLayout.LayoutParams(-1, dp(170), Gravity.CENTER);
        avatarArea.addView(audioLevelView, alvParams);
        progressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setIndeterminate(false);
        // Progress runs from 0 to 1000 and the bar starts hidden; resetAll sets it back to 0 and
        // GONE.
        progressBar.setMax(1000);
        progressBar.setProgress(0);
        progressBar.setProgressTintList(ColorStateList.valueOf(0xFF00E5FF));
        progressBar.setProgressBackgroundTintList(ColorStateList.valueOf(0x443A4A52));
        progressBar.setVisibility(GONE);
        progressBar.setContentDescription("Durasi rekaman Audio Test");

        FrameLayout.LayoutParams progressParams = new FrameLayout.LayoutParams(-1, dp(4), Gravity.BOTTOM);
        progressParams.setMargins(dp(12), 0, dp(12), 0);
        avatarArea.addView(progressBar, progressParams);

        FrameLayout avatarFrame = new FrameLayout(getContext());
        avatarFrame.setClipChildren(false);
        avatarFrame.setClipToPadding(false);
        avatarArea.addView(avatarFrame, new FrameLayout.LayoutParams(dp(170), dp(170), Gravity.CENTER));

        // A ChannelAvatarView is stored in an ImageView-typed field, so later code checks
        // instanceof before using its extra methods.
        avatarView = new ChannelAvatarView(getContext());
        avatarView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        avatarView.setImageResource(R.drawable.man_blue);
        FrameLayout.LayoutParams avatarParams = new FrameLayout.LayoutParams(dp(52), dp(52), Gravity.CENTER);
        avatarView.setElevation(dp(3));
        avatarFrame.addView(avatarView, avatarParams);

        // The 70dp decoration is centred on the 52dp avatar, leaving a 9dp band on each side.
        vipDecoration = new SibarugaVipAvatarDecorationView(getContext());
        FrameLayout.LayoutParams vipParams = new FrameLayout.LayoutParams(dp(70), dp(70), Gravity.CENTER);
        avatarFrame.addView(vipDecoration, vipParams);

        pinIcon = new ImageView(getContext());
        pinIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        pinIcon.setContentDescription("Daftar warga channel aktif");
        // INVISIBLE, unlike GONE, keeps the icon's space reserved in the frame.
        pinIcon.setVisibility(INVISIBLE);
        pinIcon.setElevation(dp(4));
        FrameLayout.LayoutParams pinParams = new FrameLayout.LayoutParams(dp(35), dp(35), Gravity.TOP | Gravity.END);
        pinParams.topMargin = dp(1);
        pinParams.rightMargin = dp(4);
        avatarArea.addView(pinIcon, pinParams);

        // --- Layer Animasi: ReactionLimiter (ditambahkan ke root activity saat panel terpasang) ---
        overlayView = new ReactionLimiter(getContext());
        overlayView.setElevation(dp(12));

        // --- Layer 3 - Label bawah: nama pengguna + topik/status ---
        userNameLabel = new ShimmerTextView(getContext());
        userNameLabel.setGravity(Gravity.CENTER);
        userNameLabel.setTextColor(0xFF78F6FF);
        userNameLabel.setTextSize(16f);
        userNameLabel.setTypeface(userNameLabel.getTypeface(), Typeface.BOLD);
        userNameLabel.setElevation(dp(4));
        addView(userNameLabel, new LayoutParams(-1, -2));

        statusLabel = new TextView(getContext());
        statusLabel.setGravity(Gravity.CENTER);
        statusLabel.setTextColor(0xFF78F6FF);
        statusLabel.setTextSize(13f);
        statusLabel.setIncludeFontPadding(false);
        statusLabel.setElevation(dp(4));
        LayoutParams statusParams = new LayoutParams(-1, -2);
        statusParams.topMargin = -dp(4);
        statusParams.bottomMargin = dp(1);
        addView(statusLabel, statusParams);

        // The constructor ends with both resets, so every label, icon, avatar and level view
        // starts hidden.
        createdAt = SystemClock.uptimeMillis();
        resetViews();
        resetAll();
    }

    public final SibarugaPresentationLayout findPresentationLayout() {
        // Walks up the parent chain and returns the nearest SibarugaPresentationLayout ancestor,
        // or null when there is none or the panel is detached.
        for (ViewParent parent = getParent(); parent != null; parent = parent.getParent()) {
            if (parent instanceof SibarugaPresentationLayout) {
                return (SibarugaPresentationLayout) parent;
            }
        }
        return null;
    }

    // Username akun member, atau callsign bila username kosong; kosong untuk tamu.
    public final String getAccountUsername() {
        SharedPreferences prefs = getBackendPrefs();
        // A missing account type counts as guest.
        if (!"member".equals(prefs.getString("account_type", "guest"))) return "";
        String username = prefs.getString("member_username", "").trim();
        return username.isEmpty() ? prefs.getString("member_callsign", "").trim() : username;
    }

    public final String getDisplayName() {
        SharedPreferences prefs = getBackendPrefs();
        // Members fall back from display name to name to username; if all are blank,
        // getAccountUsername returns the callsign. Guests get their stored nickname, which may be
        // empty.
        if ("member".equals(prefs.getString("account_type", "guest"))) {
            String displayName = prefs.getString("member_display_name", "").trim();
            if (!displayName.isEmpty()) return displayName;
            displayName = prefs.getString("member_display_name", "").trim();
            if (!displayName.isEmpty()) return displayName;
            displayName = prefs.getString("member_name", "").trim();
            if (!displayName.isEmpty()) return displayName;
            displayName = prefs.getString("member_username", "").trim();
            return displayName.isEmpty() ? getAccountUsername() : displayName;
        }
        return prefs.getString("guest_nickname", "").trim();
    }

    public final SharedPreferences getBackendPrefs() {
        return getContext().getSharedPreferences("sibaruga_backend", Context.MODE_PRIVATE);
    }

    public final void stopAudioTestPlayback() {
        // Returns early when playback mode is already off, so repeated calls do nothing.
        if (!audioTestPlayback) return;
        audioTestPlayback = false;
        if (avatarView instanceof ChannelAvatarView) {
            ((ChannelAvatarView) avatarView).setAudioTestPlaybackMode(false);
        }
    }

    // Mengembalikan label atas dan ikon daftar warga ke kondisi awal.
    public final void resetViews() {
        // Stops the spin first so the pin icon's rotation is reset before the icon is hidden.
        stopSpin();
        entryStage = 0;
        labelClickable = false;
        nameClickable = false;
        // Listeners are removed as well as the flags, so taps on a cleared label do nothing.
        nameLabel.setOnClickListener(null);
        nameLabel.setOnLongClickListener(null);
        nameLabel.setClickable(false);
        nameLabel.setLongClickable(false);
        nameLabel.setText("");
        nameLabel.setVisibility(INVISIBLE);
        channelLabel.setText("");
        channelLabel.setVisibility(INVISIBLE);

        pendingSeq = 0;
        lastClickTime = 0L;
        if (pinIcon != null) {
            pinIcon.setOnClickListener(null);
            pinIcon.setOnLongClickListener(null);
            pinIcon.setVisibility(INVISIBLE);
        }
    }

    public final int dp(int v) {
        // Rounds to the nearest pixel. At density 2.0, dp(8) is 8*2+0.5=16.5, truncated to 16; at
        // density 1.5, dp(3) is 4.5+0.5=5.0, which gives 5.
        return (int)(v * getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Undoes the translation and rotation that animations apply, returning the avatar to its
     * resting position.
     */
    public final void resetAvatarTransform() {
        if (avatarView == null) return;
        avatarView.setTranslationX(0f);
        avatarView.setTranslationY(0f);
        avatarView.setRotation(0f);
        avatarView.setRotationY(0f);
    }

    public final void resetTalkState() {
        hasLevel = false;
        hasRefreshed = false;
        hasTopic = false;
        topicSeq = 0;
        topicTime = 0L;
        lastSpeakerName = "";
    }

    public final void clearSpeakers() {
        speakingUsers.clear();
        pendingRefresh = false;
        speakerHighlighted = false;
        pendingIndex = 0;
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        activePanelRef = new WeakReference(this);
        // Memindahkan overlayView ke root activity (android.R.id.content) agar tampil di atas seluruh konten.
        MainActivity act = getMainActivity();
        if (act != null && overlayView != null) {
            View root = act.findViewById(android.R.id.content);
            if (root instanceof ViewGroup) {
                // The overlay is first removed from any earlier parent, because ViewGroup.addView
                // throws if the child already has one; this also covers reattachment.
                ViewParent oldParent = overlayView.getParent();
                if (oldParent instanceof ViewGroup) {
                    ((ViewGroup) oldParent).removeView(overlayView);
                }
                ((ViewGroup) root).addView(overlayView, new ViewGroup.LayoutParams(-1, -1));
                // Brought to the front so it draws above content added earlier.
                overlayView.bringToFront();
            }
        }
        attached = true;
        // Removing before posting keeps at most one pending attachRunnable after repeated
        // attaches.
        handler.removeCallbacks(attachRunnable);
        handler.post(attachRunnable);
    }

    @Override
    public final void onDetachedFromWindow() {
        if (activePanelRef.get() == this) activePanelRef.clear();
        if (overlayView != null) {
            // The overlay is cleared and hidden but stays in the activity root; the next attach
            // reparents it again.
            overlayView.clearOverlay();
            overlayView.setVisibility(GONE);
        }
        attached = false;
        handler.removeCallbacks(attachRunnable);
        // Stops the level tracking, test playback, pulse and spin, and clears the speakers, so no
        // handler callback or animator outlives the detached view.
        stopAudioLevel();
        stopAudioTestPlayback();
        stopPulse();
        stopSpin();
        clearSpeakers();
        super.onDetachedFromWindow();
    }

    // Mengembalikan area avatar dan label bawah ke kondisi awal.
    public final void resetAll() {
        // Playback and pulse stop before the avatar is hidden, so no animation keeps moving a
        // hidden view.
        stopAudioTestPlayback();
        if (progressBar != null) {
            progressBar.setProgress(0);
            progressBar.setVisibility(GONE);
        }
        stopPulse();
        avatarView.setVisibility(INVISIBLE);
        if (vipDecoration != null) vipDecoration.setDecoration(Color.TRANSPARENT, 0);
        userNameLabel.setText("");
        userNameLabel.setVisibility(INVISIBLE);
        statusLabel.setText("");
        statusLabel.setVisibility(INVISIBLE);
        stopAudioLevel();
        audioLevelView.setActive(false);
        audioLevelView.setVisibility(INVISIBLE);
    }

    // Menampilkan logo dan topik channel saat tidak ada yang bicara.
    public final void bindChannel(ChatHost helper, int channelId) {
        HashMap<Integer,Channel> channels = helper.channelsById;

        // Resets the avatar's call-avatar state so a previous user's tag does not carry over to
        // the channel image.
        if (avatarView instanceof ChannelAvatarView) {
            ((ChannelAvatarView) avatarView).currentCallTag = "";
            ((ChannelAvatarView) avatarView).skipNextBitmap = false;
        }
        if (vipDecoration != null) vipDecoration.setDecoration(Color.TRANSPARENT, 0);
        avatarView.setImageResource(R.drawable.channel_orange);

        // Loading an image needs a positive active server id, a known channel and a non-empty key;
        // otherwise the orange icon set just above remains.
        int serverId = getBackendPrefs().getInt("active_server_id", 0);
        String imageChannelKey = channelPathOrRoot(helper, channelId);
        Channel channelObj = channels.get(channelId);
        if (channelObj != null && serverId > 0 && !imageChannelKey.isEmpty()) {
            // Password-protected channels fall back to the pink icon.
            int fallbackIcon = channelObj.bPassword ? R.drawable.channel_pink : R.drawable.channel_orange;
            ChannelImageCache.loadChannelImage(getContext(), avatarView, serverId, channelId, imageChannelKey, channelObj.szName, channelObj.szTopic, fallbackIcon, null);
        }
        // The avatar is shown only when a bitmap for this server and key is already cached at this
        // point.
        boolean hasAvatar = ChannelImageCache.isBitmapCached(serverId, imageChannelKey);
        avatarView.setVisibility(hasAvatar ? VISIBLE : INVISIBLE);
        // True when the channel is the root; a change in this value restarts the pulse.
        boolean ringTarget = helper.teamTalk != null && channelId == helper.teamTalk.getRootChannelID();
        if (hasAvatar) {
            // Animasi baru dimulai hanya bila belum berjalan atau target root/non-root berubah.
            if (avatarView != null && (!pulseActive || pulseIsRoot != ringTarget)) {
                stopPulse();
                pulseActive = true;
                pulseIsRoot = ringTarget;
                pulseCount = 0;
                resetAvatarTransform();
                handler.removeCallbacks(pulseRunnable);
                // The camera distance sets the perspective of 3D rotations such as rotationY,
                // which resetAvatarTransform clears.
                avatarView.setCameraDistance(dp(700));
                // The first pulse fires 20 seconds after binding; the removeCallbacks just above
                // ensures only one is queued.
                handler.postDelayed(pulseRunnable, 20_000L);
            }
        } else {
            stopPulse();
        }

        userNameLabel.setText("");
        userNameLabel.setVisibility(INVISIBLE);
        String topic = "";
        Channel channel = channels.get(channelId);

        // Starts from the channel's trimmed topic, which is empty when missing or blank.
        if (channel != null && channel.szTopic != null && !channel.szTopic.trim().isEmpty()) {
            topic = channel.szTopic.trim();
        }
        // When the image cache holds a channel name for this key, the cached "channel_topic:"
        // value replaces the server topic.
        if (ChannelImageCache.hasChannelName(serverId, getContext(), imageChannelKey)) {
            topic = ChannelImageCache.cachedValue(getContext(), serverId, imageChannelKey, ChannelImageCache.channelImageUrls, "channel_topic:");
        }
        statusLabel.setText(topic);
        // The status line is shown only for a non-empty topic.
        statusLabel.setVisibility(topic.isEmpty() ? INVISIBLE : VISIBLE);
        // With nobody talking, the audio subscription and the wave are turned off.
        stopAudioLevel();
        audioLevelView.setActive(false);
        audioLevelView.setVisibility(INVISIBLE);
    }

    // Menampilkan avatar, nama, dan level suara warga yang sedang bicara.
    public final void bindUser(User user, String title, boolean talking) {
        // Ends any test playback and channel pulse before showing the user.
        stopAudioTestPlayback();
        stopPulse();
        if (avatarView instanceof ChannelAvatarView) {
            // The callsign is the user's normalized username, and empty for a null user.
            String callsign = user == null ? "" : SibarugaProfileImageView.normalizeCallsign(user.szUsername);
            MainActivity myAct = getMainActivity();
            if (myAct != null && myAct.activityState != null && myAct.activityState.connected) {
                ChatHost myHelper = myAct.activityState.getService();
                // Untuk diri sendiri, pakai username akun member bila ada.
                if (myHelper != null && myHelper.teamTalk != null && user != null && user.nUserID == myHelper.teamTalk.getMyUserID()) {
                    String accountUsername = getAccountUsername();
                    if (!accountUsername.isEmpty()) callsign = accountUsername;
                }
            }
            ((ChannelAvatarView) avatarView).showCallAvatar(R.drawable.man_green, callsign.trim());
        } else {
            avatarView.setImageResource(R.drawable.man_green);
        }
        avatarView.setVisibility(VISIBLE);
        String rawCallsign = user == null ? "" : SibarugaProfileImageView.normalizeCallsign(user.szUsername);
        // Colour tags are looked up by upper-cased callsign using Locale.ROOT. With no tag, the
        // decoration stays transparent and the label keeps its default colour.
        ColorTag userColorTag = (ColorTag) ColorNames.colorsByName.get(rawCallsign.trim().toUpperCase(Locale.ROOT));
        if (vipDecoration != null) vipDecoration.setDecoration(userColorTag == null ? 0 : userColorTag.red, userColorTag == null ? 0 : userColorTag.alpha);
        // Mode status 1 = away.
        boolean isAway = user != null && (user.nStatusMode & 0xFF) == 1;
        // Away users are shown in grey whatever their colour tag.
        userNameLabel.setTextColor(isAway ? 0xFF8A8A8A : (userColorTag == null ? 0xFF78F6FF : ColorNames.colorForName(userColorTag.name)));
        userNameLabel.setText(title);
        userNameLabel.setVisibility(VISIBLE);
        statusLabel.setText("");
        statusLabel.setVisibility(INVISIBLE);

        MainActivity act = getMainActivity();
        ChatHost helper = (act != null && act.activityState != null && act.activityState.connected)
                ? act.activityState.getService() : null;
        // Audio is subscribed only when connected, the user exists and talking is true; otherwise
        // the level is set to zero.
        if (helper != null && user != null && talking) {
            helper.subscribeUserAudio(user.nUserID);
            // Level suara hanya dipakai bila milik user ini dan belum lebih dari 180 ms.
            float level = (user.nUserID > 0 && user.nUserID == helper.talkingUserId
                    && (SystemClock.uptimeMillis() - helper.voiceLevelTime) <= 180L) ? helper.voiceLevel : 0f;
            audioLevelView.setAudioLevel(level);
        } else {
            audioLevelView.setAudioLevel(0f);
        }
        audioLevelView.setVisibility(VISIBLE);
        // After bindUser the wave is always visible, but it animates only while talking.
        audioLevelView.setActive(talking);
    }

    /**
     * Can be called repeatedly: it clears the pulse flags, drops the queued pulse, cancels any
     * running animator and resets the avatar transform.
     */
    public final void stopPulse() {
        pulseActive = false;
        pulseIsRoot = false;
        pulseCount = 0;
        handler.removeCallbacks(pulseRunnable);
        // The animator is taken out of the field before cancel(), so the field is already null if
        // cancel runs listeners.
        ValueAnimator anim = levelAnimator;
        levelAnimator = null;
        if (anim != null) anim.cancel();
        resetAvatarTransform();
    }

    /**
     * Clears the spin flag and pending username, drops queued spin work and returns the pin icon
     * to its unrotated state.
     */
    public final void stopSpin() {
        isSpinning = false;
        pendingUsername = "";
        handler.removeCallbacks(spinRunnable);
        ValueAnimator anim = spinAnimator;
        spinAnimator = null;
        if (anim != null) anim.cancel();
        if (pinIcon != null) pinIcon.setRotationY(0f);
    }

    public final void stopAudioLevel() {
        // Unsubscribes only when connected; the wave level is zeroed either way.
        MainActivity act = getMainActivity();
        ChatHost helper = (act != null && act.activityState != null && act.activityState.connected)
                ? act.activityState.getService() : null;
        if (helper != null) helper.unsubscribeAudio();
        audioLevelView.setAudioLevel(0f);
    }
}
