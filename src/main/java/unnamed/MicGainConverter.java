package unnamed;

import android.content.Context;
import android.preference.PreferenceManager;

import dk.galbemex.Channel;
import dk.galbemex.SoundLevel;
import dk.galbemex.User;

/**
 * Voice user helpers: display names, channel transmit rights and the 0..100 scales of gain and
 * volume (the default level sits at 50).
 */
public final class MicGainConverter {

    /**
     * Pseudo user id that a classroom channel lists to grant a stream to everyone.
     */
    public static final int EVERYONE = 65535;

    /**
     * The nickname, or the username when "showusernames_checkbox" is set or the nickname is blank.
     */
    public static String getDisplayName(Context context, User user) {
        String nickname = user.szNickname == null ? "" : user.szNickname.trim();
        String username = user.szUsername == null ? "" : user.szUsername.trim();
        boolean showUsername = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("showusernames_checkbox", false);
        return (showUsername && !username.isEmpty()) || nickname.isEmpty() ? username : nickname;
    }

    /**
     * A channel that is not a classroom (type bit 4) lets everyone transmit. A classroom channel
     * lets a user transmit a stream type only if its transmit list holds that type for the user or
     * for everyone.
     */
    public static boolean hasUserRight(User user, Channel channel, int streamType) {
        if ((channel.uChannelType & 4) == 0) {
            return true;
        }
        if (channel.transmitUsers == null) {
            return false;
        }
        for (int[] entry : channel.transmitUsers) {
            if ((entry[0] == user.nUserID || entry[0] == EVERYONE) && (entry[1] & streamType) == streamType) {
                return true;
            }
        }
        return false;
    }

    public static int gainToPercent(int gain) {
        return toPercent(gain, SoundLevel.SOUND_GAIN_DEFAULT, SoundLevel.SOUND_GAIN_MAX);
    }

    public static int volumeToPercent(int volume) {
        return toPercent(volume, SoundLevel.SOUND_VOLUME_DEFAULT, SoundLevel.SOUND_VOLUME_MAX);
    }

    /**
     * Inverse of volumeToPercent: 50 gives the default volume, 100 the maximum.
     */
    public static int toVolume(int percent) {
        int def = SoundLevel.SOUND_VOLUME_DEFAULT;
        return percent <= 50 ? percent * def / 50 : def + (percent - 50) * (SoundLevel.SOUND_VOLUME_MAX - def) / 50;
    }

    public static int toPercent(int level, int def, int max) {
        int percent = level <= def ? level * 50 / def : 50 + (level - def) * 50 / (max - def);
        return Math.max(0, Math.min(100, percent));
    }
}
