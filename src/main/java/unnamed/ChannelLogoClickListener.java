/*
 * Starts the channel-logo crop flow when a channel's logo is tapped. The click records which
 * channel is being edited (request code, label, name and topic) on the main activity. It then
 * launches the avatar crop activity for a result under request code 7211. The recorded fields stay
 * on the activity after this listener returns.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import dk.galbemex.Channel;
import dk.galbemex.gui.MainActivity;
import dk.galbemex.gui.SibarugaAvatarCropActivity;
import dk.galbemex.gui.SibarugaDrawerChannelListView;
import dk.galbemex.gui.SibarugaMainActivity;

import java.util.concurrent.ConcurrentHashMap;

public final class ChannelLogoClickListener implements View.OnClickListener {
    public final Channel channel;
    public final MainActivity activity;
    public final String channelLabel;
    public final int requestCode;

    public ChannelLogoClickListener(
            int requestCode,
            Channel channel,
            MainActivity activity,
            SibarugaDrawerChannelListView channelListView,
            String channelLabel
    ) {
        this.activity = activity;
        this.requestCode = requestCode;
        this.channelLabel = channelLabel;
        this.channel = channel;
    }

    @Override
    public final void onClick(View view) {
        ConcurrentHashMap controls = SibarugaDrawerChannelListView.channelControls;

        SibarugaMainActivity activity = (SibarugaMainActivity)this.activity;

        String name = SibarugaDrawerChannelListView.channelName(this.channel);
        String source = SibarugaDrawerChannelListView.channelTopic(this.channel);

        // While the activity reports that it is transmitting, nothing is recorded or launched, so
        // the previous logo fields stay unchanged.
        if (activity.rejectIfTransmitting()) {
            return;
        }

        activity.logoChannelId = this.requestCode;
        activity.logoChannelKey = this.channelLabel;
        // A null name or topic is stored as an empty string, so this listener never sets these two
        // activity fields to null.
        activity.logoChannelName = name != null ? name : "";
        activity.logoChannelSource = source != null ? source : "";

        Intent intent = new Intent(activity, SibarugaAvatarCropActivity.class);

        intent.putExtra("sibaruga_crop_title", "Crop Logo Channel");

        activity.startActivityForResult(intent, 7211);
    }
}
