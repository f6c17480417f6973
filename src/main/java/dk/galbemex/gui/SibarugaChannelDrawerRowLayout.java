package dk.galbemex.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Row of the channel drawer; the row of the channel the own user is in is marked.
 */
public class SibarugaChannelDrawerRowLayout extends LinearLayout {
    public int channelId;
    public boolean highlighted;

    public SibarugaChannelDrawerRowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void updateState() {
        MainActivity activity = getContext() instanceof MainActivity ? (MainActivity) getContext() : null;
        highlighted = activity != null && activity.getClient() != null && channelId == activity.getClient().getMyChannelID();
        setBackgroundColor(highlighted ? 0xFF1B3A4B : 0);
    }
}
