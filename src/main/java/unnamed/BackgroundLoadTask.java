package unnamed;

import android.widget.Toast;

import dk.galbemex.gui.MainActivity;
import dk.galbemex.gui.SibarugaChannelListView;
import dk.galbemex.gui.SibarugaMainActivity;
import dk.galbemex.gui.SibarugaProfileImageView;
import dk.galbemex.gui.SibarugaServerListActivity;

/**
 * Posted or background work selected by id: 19 the member identity sync (payload: guest token),
 * 22 redraw of the profile images of a callsign, 24 a fetched session policy for the room, 26 the
 * connect of the server list to the voice login it got for the tapped server, 28 a confirmed
 * session permission of the user dialog (target: the task, payload: the room; off the main thread).
 */
public final class BackgroundLoadTask implements Runnable {
    public final Object target;
    public final int id;
    public final Object payload;

    public BackgroundLoadTask(Object target, int id, Object payload) {
        this.target = target;
        this.id = id;
        this.payload = payload;
    }

    @Override
    public void run() {
        switch (id) {
            case 19: {
                SibarugaMainActivity activity = (SibarugaMainActivity) target;
                String token = (String) payload;
                try {
                    AdSettings profile = ApiClient.fetchMe(token);
                    activity.runOnUiThread(new UiTaskRunnable(activity, token, profile, 8));
                } catch (Exception ignored) {
                } finally {
                    activity.identitySyncRunning = false;
                }
                break;
            }
            case 22:
                SibarugaProfileImageView.refreshViews((String) payload);
                break;
            case 24: {
                MainActivity activity = (MainActivity) target;
                ChannelPolicyClient.applyRxBlock(activity, (ChannelPolicy) payload);
                SibarugaChannelListView.notifyRolesChanged(activity);
                break;
            }
            case 26:
                ((SibarugaServerListActivity) target).connectToServer((ServerEntry) payload);
                break;
            case 28: {
                MainActivity activity = (MainActivity) payload;
                String message;
                try {
                    ((IoJsonTask) target).run();
                    message = "Izin sesi diberikan";
                } catch (Exception e) {
                    message = "Gagal: " + e.getMessage();
                }
                String shown = message;
                activity.runOnUiThread(() -> Toast.makeText(activity, shown, Toast.LENGTH_SHORT).show());
                break;
            }
        }
    }
}
