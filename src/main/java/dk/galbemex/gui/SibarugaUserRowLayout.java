/*
 * Renders one user row in a voice channel list: it draws an animated waveform behind its children
 * and a pulsing ring around the avatar view while the row is marked as talking, and keeps the
 * row's VIP, nickname, address and receive-block badges in step with cached data. setTalking
 * switches the talking state and the background. dispatchDraw then reschedules itself with
 * postInvalidateDelayed for as long as talking stays true, reading the live voice level from the
 * current activity's service. Static maps shared by every row cache names, status texts, VIP flags
 * and status retry deadlines by normalized callsign, while VIP visuals persist in private
 * preferences so isVipActive can restore them. Attach and detach reset the per-user fields, so a
 * reused row starts unbound.
 */
package dk.galbemex.gui;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.latimjong.tt5.R;

import dk.galbemex.User;

import java.util.concurrent.ConcurrentHashMap;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Locale;
import java.util.Set;

import unnamed.ChannelPermissions;
import unnamed.ChannelPolicy;
import unnamed.ChannelPolicyClient;
import unnamed.ColorNames;
import unnamed.ColorTag;
import unnamed.FeatureEntitlementCache;
import unnamed.LoginResult;
import unnamed.ModerationApi;
import unnamed.RunnableTask;
import unnamed.ChatHost;
import unnamed.StatusRequestTask;

public class SibarugaUserRowLayout extends RelativeLayout {
    public static final WeakReference<Object> EMPTY_ROW_REFERENCE = new WeakReference<>(null);
    public static final String EMPTY = "";
    /**
     * Concurrent collections keyed by normalized callsign and shared by every row; requestStatus
     * does its work on a separate thread, so they may be reached off the main thread.
     */
    public static final ConcurrentHashMap<String, String> names = new ConcurrentHashMap<>();
    public static final ConcurrentHashMap<String, String> statusTexts = new ConcurrentHashMap<>();
    public static final ConcurrentHashMap<String, Boolean> vipCache = new ConcurrentHashMap<>();
    /**
     * statusRetryTimes holds wall-clock millisecond deadlines before which requestStatus skips a
     * callsign; pendingStatusRequests holds callsigns whose request is still in flight.
     */
    public static final ConcurrentHashMap<String, Long> statusRetryTimes = new ConcurrentHashMap<>();
    public static final Set<String> pendingStatusRequests = Collections.newSetFromMap(new ConcurrentHashMap<>());

    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Rect drawRect = new Rect();
    public final RectF ringRect = new RectF();
    public final Matrix shaderMatrix = new Matrix();
    /**
     * Per-bar state for the 56 waveform bars: targetHeights is re-randomized at most every 64 ms,
     * and baseHeights eases toward it each frame; both are in 0..1 and are scaled later by the
     * maximum bar height.
     */
    public final float[] baseHeights = new float[56];
    public final float[] targetHeights = new float[56];

    public LinearGradient gradient;
    /**
     * Seed for the bar-height generator; it advances on every refresh and is never reset, so the
     * pattern keeps changing.
     */
    public int randomSeed = 1371175473;
    /**
     * level is the smoothed voice level that sets bar opacity and decides whether bars are drawn;
     * lastLevelUpdate is the uptime of the last bar refresh, with 0 meaning none yet.
     */
    public float level;
    public long lastLevelUpdate;
    public String nickname = EMPTY;
    public String statusText = EMPTY;
    public boolean talking;
    public boolean self;
    public boolean highlighted;
    public boolean attached;
    /**
     * stateSet stays false until setTalking has applied a state since the last attach or detach,
     * which forces the next call to set the background even if talking and self match the stored
     * values.
     */
    public boolean stateSet;
    public boolean speakingActive;
    public int boundUserId;
    public int pendingUserId;
    public long sessionId;
    public long lastActivityTime;
    public long speakStartTime;
    public long timestamp;

    public final RunnableTask invalidateTask;

    public SibarugaUserRowLayout(final Context context) {
        super(context);
        invalidateTask = new RunnableTask(19, this);
    }

    public SibarugaUserRowLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        invalidateTask = new RunnableTask(19, this);
    }

    /**
     * Hides the top badge and turns off the avatar's own voice ring on every call, while this row
     * draws its ring itself in dispatchDraw; the background and redraw are applied only when the
     * talking or self flags change.
     */
    public final void setTalking(boolean talking) {
        if (!talking) {
            speakingActive = false;
        }

        MainActivity mainActivity = ThemeApplication.getCurrentActivity();
        // Self means the bound user id is positive and equals the client's own user id; with no
        // activity or client, the row counts as not self.
        boolean isSelf = mainActivity != null
                && mainActivity.getClient() != null
                && boundUserId > 0
                && boundUserId == mainActivity.getClient().getMyUserID();

        int backgroundRes = isSelf ? R.drawable.sibaruga_user_self_bg : android.R.color.transparent;

        TextView talkingTopBadge = findViewById(R.id.sibaruga_talking_top_badge);
        if (talkingTopBadge != null) {
            talkingTopBadge.setVisibility(GONE);
        }

        SibarugaProfileImageView avatar = findViewById(R.id.usericon);
        if (avatar != null) {
            avatar.setVoiceRingActive(false);
        }

        // Reads the old this.talking before it is overwritten below, so the ring's phase restarts
        // only on a false-to-true change or on the first call after attach.
        if (talking && (!stateSet || !this.talking)) {
            speakStartTime = SystemClock.uptimeMillis();
        }

        // Nothing changed, so the background reset and invalidate are skipped; the badge and
        // avatar ring were already hidden above.
        if (stateSet && this.talking == talking && self == isSelf) {
            return;
        }

        stateSet = true;
        this.talking = talking;
        self = isSelf;
        setBackgroundResource(backgroundRes);
        invalidate();
    }

    @Override
    public final void dispatchDraw(final Canvas canvas) {

        // The waveform is drawn before super.dispatchDraw so that child views paint over it; it
        // runs only while talking and once layout has given a non-zero size.
        if (talking && getWidth() > 0 && getHeight() > 0) {
            final Paint paint = linePaint;
            final float[] base = baseHeights;
            final float[] target = targetHeights;
            final Matrix matrix = shaderMatrix;
            final MainActivity currentActivity = ThemeApplication.getCurrentActivity();

            final ChatHost sheetController =
                    currentActivity == null ? null : currentActivity.getService();

            float targetLevel = 0f;
            // The host's voice level counts only when this row's user is the one the host reports
            // as talking and the level was updated within the last 180 ms; otherwise the target is
            // 0 and the bars fade out.
            if (sheetController != null
                    && boundUserId > 0
                    && boundUserId == sheetController.talkingUserId
                    && SystemClock.uptimeMillis() - sheetController.voiceLevelTime <= 180L) {
                targetLevel = sheetController.voiceLevel;
            }

            final float currentLevel = level;
            // Smoothing is asymmetric: the level closes 86% of the gap when rising and 44% when
            // falling. Going from 0 toward 1 it reads 0.86 and then about 0.98, and it decays over
            // several frames.
            level = currentLevel + (targetLevel - currentLevel) * (targetLevel > currentLevel ? 0.86f : 0.44f);

            final long level2 = SystemClock.uptimeMillis();
            // Bar targets are regenerated at most every 64 ms of uptime, so between refreshes the
            // bars only ease toward fixed targets.
            if (lastLevelUpdate == 0L || level2 - lastLevelUpdate >= 64L) {
                float sum = 0f;

                // Tinggi batang acak dari generator kongruensial linear.
                for (int i = 0; i < 56; ++i) {
                    randomSeed = randomSeed * 1664525 + 1013904223;
                    float value = ((randomSeed >>> 8) & 0xFFFFFF) / 16777216f;
                    // Each raw height lies between 0.24 and just under 1.2; a second draw above
                    // 0.94 adds 0.38, so about 6% of the bars spike.
                    value = 0.24f + value * 0.96f;

                    randomSeed = randomSeed * 1664525 + 1013904223;
                    final float burst = ((randomSeed >>> 8) & 0xFFFFFF) / 16777216f;

                    if (burst > 0.94f) {
                        value += 0.38f;
                    }

                    target[i] = value;
                    sum += value;
                }

                final float mean = sum / 56f;

                // A level below 0.06 gives zero energy; above that, the range is rescaled to 0..1
                // and raised to the power 1.65. A target level of 0.53 gives 0.5, then 0.5^1.65 ≈
                // 0.319, and energy ≈ 0.261.
                final float lowLevel = Math.max(0f, Math.min(1f, (targetLevel - 0.06f) / 0.94f));
                float energy = 0.82f * (float) Math.pow(lowLevel, 1.65f);
                energy = Math.max(0f, Math.min(0.82f, energy));

                // Scaling by energy/mean makes the bars average to the energy before clamping, so
                // overall height follows loudness while the random shape survives.
                final float normalize = mean > 0f ? energy / mean : 0f;

                for (int i = 0; i < 56; ++i) {
                    target[i] = Math.max(0f, Math.min(1f, target[i] * normalize));
                }

                lastLevelUpdate = level2;
            }

            // At a near-silent level the bars are skipped, but polling continues every 32 ms so
            // they reappear when speech resumes.
            if (level <= 0.008f) {
                postInvalidateDelayed(32L);
            } else {
                if (gradient != null) {
                    matrix.reset();
                    // Shifting the shader by (uptime mod 3600)/3600 of the width moves the
                    // gradient one full row width every 3.6 seconds.
                    matrix.setTranslate(level2 % 3600L / 3600f * getWidth(), 0f);
                    gradient.setLocalMatrix(matrix);
                }

                final float centerY = getHeight() * 0.5f;
                final float centerX = getWidth() * 0.5f;
                // 56 bars spaced width/55 apart place the first at x=0 and the last at the right
                // edge.
                final float step = getWidth() / 55f;
                // The bar half-height is capped at 31 dp or 43% of the row height, whichever is
                // smaller; alpha runs from 72 at level 0 to 160 at level 1.
                final float maxHeight = Math.min(31f * getResources().getDisplayMetrics().density, getHeight() * 0.43f);
                final int alpha = (int) (72f + level * 88f);

                for (int i = 0; i < 56; ++i) {
                    final float smoothTarget = target[i];
                    // Each bar rises by 58% and falls by 28% of its gap per frame.
                    base[i] += (smoothTarget - base[i]) * (smoothTarget > base[i] ? 0.58f : 0.28f);

                    final float positionX = i * step;
                    final float distance = Math.min(1f, Math.abs(positionX - centerX) / Math.max(1f, centerX));

                    // Focus dims bars toward the sides, from 1 at the centre to 0.16 at either
                    // edge; alpha is floored at 10 so edge bars stay faintly visible.
                    final float focus = 1f - 0.84f * (float) Math.pow(distance, 1.55f);

                    paint.setAlpha(Math.max(10, (int) (alpha * focus)));

                    final float minLine = 1.2f * (float) getResources().getDisplayMetrics().density;
                    // lineHeight is a half-length, so each bar spans twice it around the centre,
                    // with a 1.2 dp minimum so silent bars still show as short ticks.
                    final float lineHeight = minLine + maxHeight * base[i];

                    canvas.drawLine(
                            positionX,
                            centerY - lineHeight,
                            positionX,
                            centerY + lineHeight,
                            paint
                    );
                }

                postInvalidateDelayed(32L);
            }
        }

        super.dispatchDraw(canvas);

        // The ring is drawn after the children so it sits over the avatar; its bounds come from
        // the avatar's drawing rect mapped into this layout's coordinates.
        if (talking) {
            final RectF ringBounds = ringRect;
            final Paint ringPaint2 = ringPaint;
            final Rect avatarRect = drawRect;
            final View avatar2 = findViewById(R.id.usericon);

            if (avatar2 != null && avatar2.getWidth() > 0 && avatar2.getHeight() > 0) {
                avatar2.getDrawingRect(avatarRect);
                offsetDescendantRectToMyCoords(avatar2, avatarRect);

                final float density = getResources().getDisplayMetrics().density;
                final float centerX = avatarRect.exactCenterX();
                final float centerY = avatarRect.exactCenterY();
                // The stroke is 5.2% of the avatar's smaller side but at least 1.7 dp, and the
                // radius is inset by 1.25 strokes to keep the arcs inside the avatar. A 96 px
                // avatar at density 2 gives a stroke of about 4.99 px and a radius of about 41.8
                // px.
                final float strokeMin = Math.max(1.7f * density, Math.min(avatarRect.width(), avatarRect.height()) * 0.052f);
                final float radius = Math.min(avatarRect.width(), avatarRect.height()) * 0.5f - strokeMin * 1.25f;

                ringBounds.set(
                        centerX - radius,
                        centerY - radius,
                        centerX + radius,
                        centerY + radius
                );

                ringPaint2.setStyle(Paint.Style.STROKE);
                ringPaint2.setStrokeCap(Paint.Cap.ROUND);

                final long now = SystemClock.uptimeMillis();
                // The phase advances one radian every 115 ms after speakStartTime, and each arc is
                // offset by 0.83 radians, so the pulse travels around the ring.
                final float rotateAnim = (now - speakStartTime) / 115.0f;

                // 18 arcs of 11.5° placed every 20° from the top leave 8.5° gaps; stroke width
                // varies from 0.78 to 1.26 strokes, and arcs with a pulse above 0.62 take the
                // other colour.
                for (int i = 0; i < 18; ++i) {
                    final float pulse = (float) (Math.sin(i * 0.83f + rotateAnim) * 0.5 + 0.5);

                    ringPaint2.setStrokeWidth(strokeMin * (0.78f + pulse * 0.48f));

                    ringPaint2.setColor(pulse > 0.62f ? -10166 : -11141135);

                    canvas.drawArc(
                            ringBounds,
                            -90f + i * 20f,
                            11.5f,
                            false,
                            ringPaint2
                    );
                }

                // The ring redraws every 42 ms while talking is set and the avatar has a size.
                postInvalidateDelayed(42L);
            }
        }
    }

    public final SharedPreferences getPreferences() {
        // One private preferences file shared by every row; it holds the guest token, account data
        // and stored VIP visuals.
        return getContext().getSharedPreferences("sibaruga_backend", Context.MODE_PRIVATE);
    }

    /**
     * Starts at most one background status fetch per callsign: it returns early for an empty
     * callsign, before the retry deadline, or while a request for the same callsign is pending.
     */
    public final void requestStatus(final String callsign, final String displayName, final TextView statusView) {
        final String normalizedCallsign = SibarugaProfileImageView.normalizeCallsign(callsign);
        if (normalizedCallsign.isEmpty()) {
            return;
        }

        // The binding and session are captured now and passed to the task, so it receives the
        // values the row had when the request started.
        final int requestUserId = boundUserId;
        final long requestSessionId = sessionId;
        final long now = System.currentTimeMillis();
        final Long retryAt = statusRetryTimes.get(normalizedCallsign);

        if (retryAt != null && retryAt > now) {
            return;
        }

        // add is atomic on the concurrent set, so two rows asking for the same callsign cannot
        // both pass this check.
        if (!pendingStatusRequests.add(normalizedCallsign)) {
            return;
        }

        // The deadline is set before the token check and the thread start, so even a request that
        // stops below blocks retries for 15 seconds unless cacheUserInfo clears it.
        statusRetryTimes.put(normalizedCallsign, now + 15_000L);

        final String token = getPreferences().getString("guest_token", EMPTY).trim();
        if (token.isEmpty()) {
            // Only the pending mark is removed here; the 15-second deadline stays.
            pendingStatusRequests.remove(normalizedCallsign);
            return;
        }

        final Thread thread = new Thread(
                new StatusRequestTask(
                        this,
                        token,
                        normalizedCallsign,
                        requestUserId,
                        requestSessionId,
                        displayName,
                        statusView
                ),
                "sibaruga-status-" + normalizedCallsign
        );

        thread.start();
    }

    /**
     * Keys share the prefix "vip_visual_" plus callsign: "known" marks the callsign as stored,
     * "active" holds the flag, and crown, colour and aura are kept only while active. result is
     * read only when active. vipCache is not updated here, so isVipActive keeps any value it
     * already cached.
     */
    public final void saveVipVisual(final String callsign, final boolean active, final LoginResult result) {
        final String normalizedCallsign = SibarugaProfileImageView.normalizeCallsign(callsign);
        if (normalizedCallsign.isEmpty()) {
            return;
        }

        final SharedPreferences preferences = getPreferences();
        final String prefix = "vip_visual_" + normalizedCallsign + "_";

        final SharedPreferences.Editor editor = preferences.edit()
                .putBoolean(prefix + "known", true)
                .putBoolean(prefix + "active", active);

        if (active) {
            editor.putInt(prefix + "crown", result.crownIndex)
                    .putString(prefix + "color", result.colorName)
                    .putInt(prefix + "aura", result.auraIndex);
        } else {
            editor.remove(prefix + "crown")
                    .remove(prefix + "color")
                    .remove(prefix + "aura");
        }

        // apply updates the in-memory preferences at once and writes to disk asynchronously.
        editor.apply();
    }

    /**
     * Returns the stored callsign trimmed and upper-cased, or an empty string unless the account
     * type is "member"; a missing type counts as "guest".
     */
    public final String getMemberCallsign() {
        final SharedPreferences preferences = getPreferences();

        final String accountType = preferences.getString("account_type", "guest");
        if (!"member".equals(accountType)) {
            return EMPTY;
        }

        final String callsign = preferences.getString("member_callsign", EMPTY);
        return callsign == null ? EMPTY : callsign.trim().toUpperCase(Locale.ROOT);
    }

    public int getBoundUserId() {
        return boundUserId;
    }

    /**
     * Strips a leading "ALAMAT" label in any case, plus any following spaces or colons, so
     * "Alamat: Jl 5" shows as "Jl 5". An empty result uses INVISIBLE, which keeps the view's space
     * in the layout.
     */
    public static void setAddressText(final TextView addressView, final String rawAddress) {
        String address = rawAddress == null ? EMPTY : rawAddress.trim();

        if (address.toUpperCase(Locale.ROOT).startsWith("ALAMAT")) {
            address = address.substring(6).replaceFirst("^[\\s:]+", "").trim();
        }

        if (address.isEmpty()) {
            addressView.setText(EMPTY);
            addressView.setVisibility(INVISIBLE);
            return;
        }

        addressView.setText(address);
        addressView.setVisibility(VISIBLE);
    }

    public final void setAddressBadgeVisible(final boolean visible) {
        final TextView addressBadge = findViewById(R.id.sibaruga_vip_address_badge);
        if (addressBadge != null) {
            addressBadge.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    /**
     * Looks up a colour tag by trimmed, upper-cased name only when premium is active. The tag's
     * red and alpha fields become the decoration's crown and ring indices; with no tag, 0 and 0
     * are passed, which hides the decoration.
     */
    public final void updateNicknameStyle(final String baseName, final boolean premiumActive) {
        final SibarugaVipAvatarDecorationView avatarDecoration =
                findViewById(R.id.sibaruga_vip_avatar_decoration);

        final ColorTag colorTag = premiumActive
                ? ColorNames.colorsByName.get(baseName.trim().toUpperCase(Locale.ROOT))
                : null;

        if (avatarDecoration != null) {
            avatarDecoration.setDecoration(
                    colorTag == null ? 0 : colorTag.red,
                    colorTag == null ? 0 : colorTag.alpha
            );
        }

        final TextView nicknameView = findViewById(R.id.nickname);
        if (nicknameView != null) {
            final int textColor;
            final MainActivity mainActivity = ThemeApplication.getCurrentActivity();
            final User boundUser = mainActivity == null || mainActivity.getService() == null || boundUserId <= 0
                    ? null
                    : mainActivity.getService().usersById.get(boundUserId);

            // Precedence: a bound user whose status mode has 1 in the low byte gets grey
            // regardless of VIP; otherwise there is a default colour when no tag exists, else the
            // tag's named colour. The colour is set only when it differs.
            if (boundUser != null && (boundUser.nStatusMode & 0xFF) == 1) {
                textColor = 0xFF8A8A8A;
            } else if (colorTag == null) {
                textColor = 0xFFFFC209;
            } else {
                textColor = ColorNames.colorForName(colorTag.name);
            }

            if (nicknameView.getCurrentTextColor() != textColor) {
                nicknameView.setTextColor(textColor);
            }
        }
    }

    /**
     * As long as vipCache lacks the callsign, stored state is read from preferences and cached. An
     * active entry also registers crown, colour (default "cyan") and aura in ColorNames, while an
     * inactive one removes its colour entry. A cached value wins; otherwise the account
     * entitlement is used only when the fallback is allowed, else the result is false.
     */
    public final boolean isVipActive(final String candidateCallsign, final boolean allowAccountEntitlementFallback) {
        final String callsign = SibarugaProfileImageView.normalizeCallsign(candidateCallsign);
        if (!callsign.isEmpty() && !vipCache.containsKey(callsign)) {
            final String normalizedCallsign = SibarugaProfileImageView.normalizeCallsign(callsign);
            if (!normalizedCallsign.isEmpty()) {
                final SharedPreferences preferences = getPreferences();
                final String prefix = "vip_visual_" + normalizedCallsign + "_";

                if (preferences.contains(prefix + "known")) {
                    final boolean active = preferences.getBoolean(prefix + "active", false);
                    vipCache.put(normalizedCallsign, active);

                    if (active) {
                        ColorNames.putColor(
                                preferences.getInt(prefix + "crown", 0),
                                normalizedCallsign,
                                preferences.getString(prefix + "color", "cyan"),
                                preferences.getInt(prefix + "aura", 0)
                        );
                    } else {
                        final String key = normalizedCallsign.trim().toUpperCase(Locale.ROOT);
                        if (!key.isEmpty()) {
                            ColorNames.colorsByName.remove(key);
                        }
                    }
                }
            }
        }
        if (!callsign.isEmpty() && vipCache.containsKey(callsign)) {
            return Boolean.TRUE.equals(vipCache.get(callsign));
        }

        return allowAccountEntitlementFallback && FeatureEntitlementCache.isVip(getContext());
    }

    /**
     * Attaching clears the binding and talking state so the next setTalking always applies. The
     * task is removed before posting, so only one copy is queued.
     */
    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        speakingActive = false;
        stateSet = false;
        self = false;
        timestamp = 0L;
        boundUserId = 0;
        handler.removeCallbacks(invalidateTask);
        handler.post(invalidateTask);
    }

    @Override
    public final void onDetachedFromWindow() {
        attached = false;
        speakingActive = false;
        stateSet = false;
        self = false;
        timestamp = 0L;
        handler.removeCallbacks(invalidateTask);
        nickname = EMPTY;
        statusText = EMPTY;
        highlighted = false;
        boundUserId = 0;
        lastActivityTime = 0L;
        super.onDetachedFromWindow();
    }

    @Override
    public final void onSizeChanged(final int width, final int height, final int oldWidth, final int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        final float gradientWidth = Math.max(
                (int) (120f * getResources().getDisplayMetrics().density + 0.5f),
                width * 0.72f
        );
        gradient = new LinearGradient(
                0f, 0f, gradientWidth, 0f,
                new int[]{-11141135, -10166, -11731086, -11141135},
                new float[]{0f, 0.34f, 0.68f, 1f},
                Shader.TileMode.MIRROR
        );
        final Paint paint = linePaint;
        paint.setShader(gradient);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(1.7f * getResources().getDisplayMetrics().density);
    }

    /**
     * Depth-first, pre-order search that checks the root itself first and returns the first panel
     * found, or null.
     */
    public static SibarugaActiveSpeakerPanel findSpeakerPanel(final View root) {
        if (root instanceof SibarugaActiveSpeakerPanel) {
            return (SibarugaActiveSpeakerPanel) root;
        }

        if (root instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); ++i) {
                final SibarugaActiveSpeakerPanel found = findSpeakerPanel(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Takes the upper-cased text before the first " - ", so "ab1cd - Someone" yields
     * normalizeCallsign("AB1CD"); no separator, or one at the very start, gives an empty string.
     */
    public static String callsignOf(final String value) {
        final String text = value == null ? EMPTY : value.trim().toUpperCase(Locale.ROOT);
        final int split = text.indexOf(" - ");
        if (split <= 0) {
            return EMPTY;
        }
        return SibarugaProfileImageView.normalizeCallsign(text.substring(0, split));
    }

    /**
     * A non-blank cached name for the normalized callsign wins; otherwise the trimmed fallback is
     * returned, with null treated as empty.
     */
    public static String displayName(final String candidateCallsign, final String fallback) {
        final String callsign = SibarugaProfileImageView.normalizeCallsign(candidateCallsign);
        if (!callsign.isEmpty() && names.containsKey(callsign)) {
            final String value = names.get(callsign);
            if (value != null && !value.trim().isEmpty()) {
                return value.trim();
            }
        }

        final String raw = fallback == null ? EMPTY : fallback.trim();
        return raw.isEmpty() ? EMPTY : raw;
    }

    /**
     * A null argument leaves the existing entry unchanged, while an empty string overwrites it.
     */
    public static void cacheUserInfo(final String callsign, final String displayName, final String statusText) {
        final String normalizedCallsign = SibarugaProfileImageView.normalizeCallsign(callsign);
        if (normalizedCallsign.isEmpty()) {
            return;
        }
        if (displayName != null) {
            names.put(normalizedCallsign, displayName.trim());
        }
        if (statusText != null) {
            statusTexts.put(normalizedCallsign, statusText.trim());
        }
        // Status baru boleh diminta lagi tanpa menunggu jeda.
        statusRetryTimes.remove(normalizedCallsign);
    }

    /**
     * Shows the receive-block badge only when there is a host, a user in a positive channel and a
     * cached policy, preferring the session policy over the general one.
     */
    public final void updateRxBlockBadge(final ChatHost sheet,
                                         final User user,
                                         final String accountName,
                                         final int myUserId) {
        final ImageView badge = findViewById(R.id.sibaruga_rx_block_badge);
        if (badge == null) {
            return;
        }

        if (sheet == null || user == null || user.nChannelID <= 0) {
            badge.setVisibility(GONE);
            return;
        }

        ChannelPolicy policy = ChannelPolicyClient.getCachedSessionPolicy(user.nChannelID);
        if (policy == null) {
            policy = ChannelPolicyClient.getCachedPolicy(user.nChannelID);
        }
        if (policy == null) {
            badge.setVisibility(GONE);
            return;
        }

        final boolean self = user.nUserID == myUserId;
        // For the local user the member callsign is tried first, then the user's own username,
        // then the callsign parsed from accountName.
        String username = self ? getMemberCallsign() : SibarugaProfileImageView.normalizeCallsign(user.szUsername);
        if (username.isEmpty()) {
            username = SibarugaProfileImageView.normalizeCallsign(user.szUsername);
        }
        if (username.isEmpty()) {
            username = callsignOf(accountName);
        }

        final Set<Integer> homeMembership = user.nChannelID > 0
                ? (Set<Integer>) ChannelPolicyClient.homeMemberships.get(ChannelPolicyClient.normalizeUsername(username))
                : null;
        final boolean homeCitizenSnapshot = homeMembership != null && homeMembership.contains(user.nChannelID);
        // The user is a citizen if the home membership lists this channel, the policy names them
        // as a citizen, or they are self with selfCitizen set.
        final boolean citizen = homeCitizenSnapshot
                || policy.citizenUsernames.contains(ChannelPolicyClient.normalizeUsername(username))
                || (self && policy.selfCitizen);

        final ChannelPermissions permissions = ModerationApi.getCachedModeration(user.nChannelID);
        final boolean moderator = permissions != null
                && permissions.moderatorUsernames.contains(ModerationApi.normalizeKey(username));

        final boolean accountAuthorized = self && (
                policy.selfAuthority || policy.sessionAllowRx || policy.canManagePolicy
        );
        // Auto-blocking spares citizens, moderators and an authorized self, but a name on the
        // explicit block list is blocked regardless.
        final boolean blocked = (policy.autoRxBlockNonCitizen && !citizen && !moderator && !accountAuthorized)
                || policy.rxBlockedUsernames.contains(ChannelPolicyClient.normalizeUsername(username));

        badge.setVisibility(blocked ? VISIBLE : GONE);
    }
}
