package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import dk.galbemex.TeamTalkBase;

import java.lang.reflect.Field;
import java.util.HashMap;

/**
 * Holds the state of the speaker ducking loop (RunnableTask 18): the voice volumes saved while
 * this client transmits.
 */
public final class VolumeController {
    public final Context context;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final RunnableTask task = new RunnableTask(18, this);
    public final HashMap<Integer, Integer> savedVolumes = new HashMap<>();
    public Field volumeField;
    public boolean ducking;

    public VolumeController(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Sets the voice stream (type 1) volume of one user.
     */
    public void setUserVolume(TeamTalkBase client, int userId, int volume) {
        client.setUserVolume(userId, 1, volume);
    }
}
