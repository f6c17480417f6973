package unnamed;

import dk.galbemex.gui.ChannelPropActivity;

/**
 * Both the save result and any Exception from SibarugaUtils.updateOverlay are always posted through
 * runOnUiThread, so run() itself can execute on any thread.
 */
public final class ChannelSaveRunnable implements Runnable {
    public final ChannelPropActivity activity;
    public final String channelName;
    public final int channelId;
    public final int parentId;
    public final String password;

    /**
     * Constructor arguments are stored in the same order they are later passed to
     * SibarugaUtils.updateOverlay. i is channelId and i2 is parentId.
     */
    public ChannelSaveRunnable(ChannelPropActivity channelPropActivity, String str, int i, int i2, String str2, boolean z, String str3, String str4, int i3, String str5, String str6) {
        this.activity = channelPropActivity;
        this.channelName = str;
        this.channelId = i;
        this.parentId = i2;
        this.description = str2;
        this.hidden = z;
        this.password = str3;
        this.operatorPassword = str4;
        this.maxUsers = i3;
        this.topic = str5;
        this.codec = str6;
    }

    public final String description;
    public final boolean hidden;
    public final String operatorPassword;
    public final int maxUsers;
    public final String topic;
    public final String codec;

    @Override
    public final void run() {
        ChannelPropActivity channelPropActivity = this.activity;
        String str = this.channelName;
        int i = this.channelId;
        int i2 = this.parentId;
        String str2 = this.description;
        boolean z = this.hidden;
        String str3 = this.password;
        String str4 = this.operatorPassword;
        int i3 = this.maxUsers;
        String str5 = this.topic;
        String str6 = this.codec;
        int i4 = ChannelPropActivity.defaultFlags;
        try {
            channelPropActivity.runOnUiThread(new ChannelPropUpdateTask(channelPropActivity, i2, SibarugaUtils.updateOverlay(str, i, i2, str2, z, str3, str4, i3, str5, str6), 2));
        } catch (Exception e) {
            channelPropActivity.runOnUiThread(new ChannelSaveErrorToast(channelPropActivity, e, 2));
        }
    }
}
