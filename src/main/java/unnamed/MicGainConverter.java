package unnamed;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

import dk.galbemex.Channel;
import dk.galbemex.SoundLevel;
import dk.galbemex.User;

/**
 * Voice user helpers: the name a user is shown by, a user's right to send a stream type in a
 * channel, and the volume and gain scales of the client against 0..100 sliders and percentages.
 * On the sliders 50 is the client's default volume.
 */
public final class MicGainConverter {
    /** The user name when the "show user names" setting is on, else null. */
    public static String getNicknameOverride(Context context, User user) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("showusernames_checkbox", false) ? user.szUsername : null;
    }

    /** The override, else the nickname, else the user name; trimmed. */
    public static String getDisplayName(Context context, User user) {
        if (user == null) return "";
        String name = getNicknameOverride(context, user);
        if (name == null || name.trim().isEmpty()) name = user.szNickname;
        if (name == null || name.trim().isEmpty()) name = user.szUsername;
        return name == null ? "" : name.trim();
    }

    /**
     * Stream type bits: 1 voice, 2 video, 12 media file, 16 desktop, 64 channel text. A classroom
     * channel (type bit 4) allows only the streams it lists for the user; other channels allow all.
     */
    public static boolean hasUserRight(User user, Channel channel, int streamType) {
        if (user == null || channel == null || (channel.uChannelType & 4) == 0) return true;
        Integer allowed = channel.transmitUsers.get(user.nUserID);
        return allowed != null && (allowed & streamType) == streamType;
    }

    public static int gainToPercent(int gain) {
        return Math.max(0, Math.min(100, gain * 100 / SoundLevel.SOUND_GAIN_DEFAULT));
    }

    public static int volumeToPercent(int volume) {
        return volume * 100 / SoundLevel.SOUND_VOLUME_DEFAULT;
    }

    public static int volumeToProgress(int volume) {
        return Math.max(0, Math.min(100, volume * 50 / SoundLevel.SOUND_VOLUME_DEFAULT));
    }

    public static int toVolume(int progress) {
        return progress * SoundLevel.SOUND_VOLUME_DEFAULT / 50;
    }

    /** Puts the server as JSON under the extra named after ServerEntry's class, as ServerEntryActivity reads it. */
    public static Intent withServerEntry(Intent intent, ServerEntry entry) {
        return intent.putExtra(ServerEntry.class.getName(), new Gson().toJson(entry));
    }
}
