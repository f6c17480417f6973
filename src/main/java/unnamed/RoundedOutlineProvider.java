/*
 * Gives a view a rounded-rectangle outline covering its full current width and height. The corner
 * radius is the list view's dp conversion of radiusIndex. The outline is rebuilt on every
 * getOutline call, so it follows size changes.
 */
package unnamed;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

import dk.galbemex.gui.SibarugaDrawerChannelListView;

import java.util.concurrent.ConcurrentHashMap;

public final class RoundedOutlineProvider extends ViewOutlineProvider {
    public final SibarugaDrawerChannelListView listView;
    public final int radiusIndex;

    public RoundedOutlineProvider(SibarugaDrawerChannelListView sibarugaDrawerChannelListView, int i) {
        this.radiusIndex = i;
        this.listView = sibarugaDrawerChannelListView;
    }

    @Override
    public final void getOutline(View view, Outline outline) {
        int width = view.getWidth();
        int height = view.getHeight();
        ConcurrentHashMap concurrentHashMap = SibarugaDrawerChannelListView.channelControls;
        outline.setRoundRect(0, 0, width, height, this.listView.dp(this.radiusIndex));
    }
}
