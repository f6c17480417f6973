/*
 * Shows either the current channel's image or a speaker's callsign avatar in one round image view,
 * and chooses its scale for each case. setImageResource is the main entry point: the channel
 * drawables start loadChannelAvatar through a posted task, and the person drawables pick a speaker
 * and call showCallAvatar. Images that load later come back through setTag and setImageBitmap.
 * Those two methods use currentCallTag, lastChannelTag, appliedBitmap and the one-shot
 * skipNextBitmap flag to decide whether an image is dropped, reused or applied. While a speaker
 * avatar is shown (currentCallTag is not empty), channel loading stops and tags for other keys are
 * rejected.
 */
package unnamed;

import android.content.Context;
import androidx.appcompat.widget.AppCompatImageView;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.latimjong.tt5.R;

import dk.galbemex.Channel;
import dk.galbemex.User;
import dk.galbemex.gui.MainActivity;
import dk.galbemex.gui.SibarugaActiveSpeakerPanel;
import dk.galbemex.gui.SibarugaProfileImageView;
import dk.galbemex.gui.ThemeApplication;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Avatar kanal/pembicara: gambar kanal aktif (tag "channel:") atau
 * avatar callsign pembicara (tag "call:").
 */
public final class ChannelAvatarView extends AppCompatImageView {
    /**
     * Scale used for plain resources, speaker avatars, and any image shown during audio test
     * playback.
     */
    private static final float CHANNEL_DOT_MIN_SCALE    = 1.0F;
    /**
     * Scale applied only to a channel bitmap, and only when audio test playback is off.
     */
    private static final float SPEAKER_CHANNEL_SCALE    = 1.75F;

    /**
     * Holds the "call:" tag while a speaker avatar is shown and is empty otherwise;
     * loadChannelAvatar returns early while it is not empty.
     */
    public String currentCallTag = "";
    /**
     * The "channel:" tag of the last channel bitmap applied; it is compared with appliedBitmap so
     * the same image is not set twice.
     */
    public String lastChannelTag = "";
    /**
     * One-shot flag set by a rejected setTag; the next setImageBitmap call clears it and drops
     * that bitmap.
     */
    public boolean skipNextBitmap;
    /**
     * The fallback resource that loadChannelAvatar passes on; it is updated whenever one of the
     * three channel drawables is set.
     */
    public int     defaultResId  = R.drawable.channel_orange;
    /**
     * When true, setStageScale keeps the scale at 1.0 even for channel bitmaps.
     */
    public boolean audioTestPlayback;
    /**
     * The channel bitmap currently shown, or null when the image is not a channel bitmap.
     */
    public Bitmap  appliedBitmap;

    public ChannelAvatarView(Context context) {
        super(context);
        // The image is clipped to the outline supplied by ClipOutlineProvider.
        setClipToOutline(true);
        setOutlineProvider(new ClipOutlineProvider());
    }

    private void setStageScale(boolean channelAvatar) {
        float scale = (channelAvatar && !audioTestPlayback)
                ? SPEAKER_CHANNEL_SCALE
                : CHANNEL_DOT_MIN_SCALE;
        // Each axis is set only when its value differs, so the view is not changed again when the
        // scale is already right.
        if (Float.compare(getScaleX(), scale) != 0) setScaleX(scale);
        if (Float.compare(getScaleY(), scale) != 0) setScaleY(scale);
    }

    /**
     * Clears all call and channel state before showing the resource at normal scale, so a later
     * bitmap is not taken for a duplicate.
     */
    public final void resetToResource(int resId) {
        currentCallTag = "";
        skipNextBitmap = false;
        lastChannelTag = "";
        appliedBitmap  = null;
        setStageScale(false);
        super.setImageResource(resId);
        setScaleType(ImageView.ScaleType.FIT_CENTER);
    }

    public final void showCallAvatar(int resId, String callsign) {
        // Turns off test playback first, so the speaker avatar is never left at a scale forced by
        // test mode.
        setAudioTestPlaybackMode(false);
        String key = SibarugaProfileImageView.normalizeCallsign(callsign);
        String tag = key.isEmpty() ? "" : "call:" + key;
        // An empty key removes the view tag and shows the plain resource, leaving no call tag to
        // block channel loading.
        if (tag.isEmpty()) {
            currentCallTag = "";
            skipNextBitmap = false;
            super.setTag(null);
            super.setImageResource(resId);
            return;
        }
        // A new speaker gets the resource as a placeholder and loses its channel state. For the
        // same speaker only the scale is reset and the current image stays.
        if (!tag.equals(currentCallTag)) {
            currentCallTag = tag;
            skipNextBitmap = false;
            lastChannelTag = "";
            appliedBitmap  = null;
            setStageScale(false);
            super.setImageResource(resId);
        } else {
            setStageScale(false);
        }
        // The loader is called each time, even for the same speaker, so the avatar can be
        // refreshed.
        AvatarLoader.loadCallAvatar(getContext(), this, key);
    }

    public final void loadChannelAvatar() {
        final int fallbackRes = defaultResId;
        if (!currentCallTag.isEmpty())
            return;

        final MainActivity mainActivity = ThemeApplication.getCurrentActivity();
        if (mainActivity == null || mainActivity.getService() == null || mainActivity.getService().teamTalk == null)
            return;

        int myChannelID = mainActivity.getService().teamTalk.getMyChannelID();
        final Channel channel = (Channel) mainActivity.getService().channelsById.get(myChannelID);
        // If the channel ID is not positive or the channel is not in the map, the view falls back
        // to the default drawable.
        if (myChannelID <= 0 || channel == null) {
            currentCallTag = "";
            skipNextBitmap = false;
            super.setTag(null);
            resetToResource(fallbackRes);
            return;
        }

        SharedPreferences prefs = getContext().getSharedPreferences(
                "sibaruga_backend",
                Context.MODE_PRIVATE);
        final int serverId = prefs.getInt("active_server_id", 0);
        // Without a positive stored server ID, nothing is loaded and the current image stays.
        if (serverId <= 0)
            return;

        HashMap<Integer, Channel> channels = mainActivity.getService().channelsById;
        int rootChannelID = mainActivity.getClient().getRootChannelID();
        final String channelPath;
        if (channel.nChannelID != rootChannelID) {
            // Path nama kanal dari root, naik lewat parent paling banyak 32 tingkat
            ArrayList<String> names = new ArrayList<>();
            Channel current = channel;
            int depth = 0;
            // Each step moves to the parent, skips blank names, and stops at the root, at a
            // missing parent, or after 32 levels. For example, "Lobby" whose parent "Main" sits
            // under the root gives the list [Lobby, Main], which is reversed and joined as
            // "Main/Lobby".
            while (current != null && current.nChannelID != rootChannelID) {
                if (depth++ >= 32)
                    break;
                String name = current.szName == null ? "" : current.szName.trim();
                if (!name.isEmpty())
                    names.add(name);
                current = channels.get(current.nParentID);
            }
            Collections.reverse(names);
            StringBuilder builder = new StringBuilder();
            for (int index = 0; index < names.size(); index++) {
                if (index > 0)
                    builder.append("/");
                builder.append(names.get(index));
            }
            channelPath = builder.toString();
        } else {
            // The root channel has no path of names, so it uses a fixed key.
            channelPath = "__ROOT__";
        }
        // A path made only of blank names is empty, and then no image is requested.
        if (channelPath.isEmpty())
            return;

        ChannelImageCache.loadChannelImage(
                getContext(),
                this,
                serverId,
                channel.nChannelID,
                channelPath,
                channel.szName,
                channel.szTopic,
                fallbackRes,
                null
        );
    }

    /**
     * The scale is recomputed only on a real change: a channel bitmap counts when no call tag is
     * set and appliedBitmap is not null.
     */
    public void setAudioTestPlaybackMode(boolean enabled) {
        if (audioTestPlayback == enabled)
            return;
        audioTestPlayback = enabled;
        setStageScale(currentCallTag.isEmpty() && appliedBitmap != null);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        // Drops the bitmap that follows a tag rejected by setTag.
        if (skipNextBitmap) {
            skipNextBitmap = false;
            return;
        }
        Object tag = getTag();
        String channelTag = "";
        if (tag instanceof String) {
            String tagStr = (String) tag;
            if (tagStr.startsWith("channel:")) {
                channelTag = tagStr;
            }
        }

        // Sub-kanal: custom image from cache
        boolean isChannelAvatar = !channelTag.isEmpty();
        if (currentCallTag.isEmpty() && isChannelAvatar) {
            // The same channel tag with the same bitmap instance only refreshes the scale, so the
            // image is not set again.
            if (channelTag.equals(lastChannelTag) && bitmap == appliedBitmap) {
                setStageScale(true);
                return;
            }
            super.setImageBitmap(bitmap);
            lastChannelTag = channelTag;
            appliedBitmap  = bitmap;
            setStageScale(true);
            return;
        }

        // Any other bitmap, such as a speaker avatar or an untagged image, clears the channel
        // state and uses scale 1.0.
        super.setImageBitmap(bitmap);
        lastChannelTag = "";
        appliedBitmap  = null;
        setStageScale(false);
    }

    @Override
    public void setImageResource(int resId) {
        // The three channel drawables become the new fallback and end any speaker display.
        if (resId == R.drawable.channel_orange
                || resId == R.drawable.channel_pink
                || resId == R.drawable.channel_green) {
            currentCallTag = "";
            skipNextBitmap = false;
            defaultResId   = resId;
            Object tag = getTag();
            // An applied channel bitmap stays on screen as long as the tag is still a "channel:"
            // tag. Only when there is no such bitmap does the resource replace the image.
            if (!(tag instanceof String)
                    || !((String) tag).startsWith("channel:")
                    || appliedBitmap == null) {
                lastChannelTag = "";
                appliedBitmap  = null;
                setStageScale(false);
                super.setImageResource(resId);
            }
            // A SwitchRunnable is posted to this view's queue after the state above is set.
            post(new SwitchRunnable(22, this));
            return;
        }

        // The two person drawables start a priority search: the user value read from the panel,
        // then the local user while transmitting, then a talking user in the same channel.
        if (resId == R.drawable.man_green || resId == R.drawable.man_blue) {
            final MainActivity mainActivity = ThemeApplication.getCurrentActivity();

            if (mainActivity != null
                    && mainActivity.getService() != null
                    && mainActivity.getService().teamTalk != null) {

                int myUserID    = mainActivity.getService().teamTalk.getMyUserID();
                int myChannelID = mainActivity.getService().teamTalk.getMyChannelID();
                HashMap<Integer, User> users = mainActivity.getService().usersById;

                if (users != null) {
                    // 1. Pembicara aktif dari panel
                    SibarugaActiveSpeakerPanel p =
                            (SibarugaActiveSpeakerPanel) ActiveSpeakerPanels.panelRef.get();
                    int activeSpeakerUID = 0;
                    if (p != null) {
                        // Reads the panel's int field named w through reflection and treats it as
                        // a user ID. Any failure leaves 0, which skips this step.
                        try {
                            Field f = SibarugaActiveSpeakerPanel.class
                                    .getDeclaredField("w");
                            f.setAccessible(true);
                            activeSpeakerUID = f.getInt(p);
                        } catch (Exception ignored) {}
                    }
                    if (activeSpeakerUID > 0) {
                        User active = users.get(activeSpeakerUID);
                        if (active != null) {
                            // When that user is the local user, the stored member username is used
                            // for member accounts, and an empty string is used for any other
                            // account type.
                            if (activeSpeakerUID == myUserID) {
                                SharedPreferences sp = getContext()
                                        .getSharedPreferences("sibaruga_backend",
                                                Context.MODE_PRIVATE);
                                String accountType = sp.getString(
                                        "account_type",
                                        "guest");
                                String nick = "member".equals(accountType)
                                        ? sp.getString("member_username", "").trim()
                                        : "";
                                showCallAvatar(resId, nick);
                                return;
                            }
                            // A remote user is shown only when they are in the same channel as the
                            // local user.
                            if (active.nChannelID == myChannelID) {
                                showCallAvatar(resId,
                                        SibarugaProfileImageView.normalizeCallsign(active.szUsername));
                                return;
                            }
                        }
                    }

                    // 2. Own avatar while transmitting
                    if (mainActivity.getService().isTransmitting()) {
                        String nick = "";
                        User myUser = users.get(myUserID);
                        if (myUser != null) nick = myUser.szNickname;
                        SharedPreferences sp = getContext()
                                .getSharedPreferences("sibaruga_backend",
                                        Context.MODE_PRIVATE);
                        String accountType = sp.getString(
                                "account_type",
                                "guest");
                        // This assignment replaces the nickname taken from the user map, so only
                        // the account type and the stored username decide what is shown.
                        nick = "member".equals(accountType)
                                ? sp.getString("member_username", "").trim()
                                : "";
                        showCallAvatar(resId, nick);
                        return;
                    }

                    // 3. First remote user talking in same channel (user state bit 1)
                    for (User user : users.values()) {
                        if (user != null
                                && user.nUserID != myUserID
                                && user.nChannelID == myChannelID
                                && (user.uUserState & 1) != 0) {
                            showCallAvatar(resId,
                                    SibarugaProfileImageView.normalizeCallsign(user.szUsername));
                            return;
                        }
                    }
                }
            }

            // Tidak ada kandidat — biarkan tampilan sebelumnya
            if (!currentCallTag.isEmpty()) return;
            super.setImageResource(resId);
            return;
        }

        super.setImageResource(resId);
    }

    @Override
    public void setTag(Object tag) {
        // Only while a speaker avatar is shown are "call:", "nick:" and "channel:" tags for other
        // keys refused. The view keeps its tag, and the bitmap that follows is dropped.
        if (tag instanceof String && !currentCallTag.isEmpty()) {
            String tagStr = (String) tag;
            if (tagStr.startsWith("call:")
                    || tagStr.startsWith("nick:")
                    || tagStr.startsWith("channel:")) {
                if (!currentCallTag.equals(tagStr)) {
                    skipNextBitmap = true;
                    return;
                }
            }
        }
        // An accepted tag cancels any pending skip, so an earlier rejection cannot drop this key's
        // bitmap.
        skipNextBitmap = false;
        super.setTag(tag);
    }
}
