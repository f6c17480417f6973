package unnamed;

import android.widget.Toast;

import dk.galbemex.gui.MainActivity;
import dk.galbemex.gui.SibarugaChannelListView;
import dk.galbemex.gui.SibarugaGlobalBackgroundLayout;
import dk.galbemex.gui.SibarugaMainActivity;
import dk.galbemex.gui.SibarugaPresentationLayout;
import dk.galbemex.gui.SibarugaProfileImageView;
import dk.galbemex.gui.SibarugaServerListActivity;

/**
 * Posted or background work selected by id: 17 the global background load (payload: guest token),
 * 20 the end of a presentation notice (payload: its view), 21 the start of the speaker strip's scroll
 * (payload: the text), 19 the member identity sync (payload: guest token),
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
            case 17: {
                // The global background: its settings and image, or the default when there is none.
                SibarugaGlobalBackgroundLayout layout = (SibarugaGlobalBackgroundLayout) target;
                ImageOptions options = null;
                BitmapResult media = null;
                try {
                    options = NoticeDisplayRunnable.backgroundOf(SibarugaApi.requestJson("GET", "/backgrounds/global", (String) payload, null));
                    if (options != null && options.id != layout.loadedId) media = GifView.decode(SibarugaGlobalBackgroundLayout.fetchBytes(options.url));
                } catch (Exception ignored) {
                }
                if (media != null) {
                    layout.handler.post(media.movie != null ? new UiTaskRunnable(layout, options, media.movie, 6) : new UiTaskRunnable(layout, options, media.bitmap, 7));
                } else if (options != null && options.id == layout.loadedId) {
                    ImageOptions settings = options;
                    layout.handler.post(() -> {
                        if (layout.applySettings(settings)) layout.invalidate();
                    });
                } else {
                    layout.handler.post(layout::resetBackground);
                }
                break;
            }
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
            case 20: {
                // The notice overlay's time is up, unless another one replaced it.
                SibarugaPresentationLayout layout = (SibarugaPresentationLayout) target;
                if (layout.pendingView == payload) layout.removePendingView();
                break;
            }
            case 21: {
                // The speaker strip scrolls only a text wider than its frame.
                SibarugaPresentationLayout layout = (SibarugaPresentationLayout) target;
                if (layout.activeSpeakerText == null || layout.activeSpeakerFrame == null) break;
                int width = (int) Math.ceil(layout.activeSpeakerText.getPaint().measureText((String) payload));
                if (width > layout.activeSpeakerFrame.getWidth()) new ViewUpdateTask(layout, (String) payload, width).run();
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
