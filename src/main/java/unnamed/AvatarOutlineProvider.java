package unnamed;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * Round outline of an avatar view, for clipping it to a circle.
 */
public final class AvatarOutlineProvider extends ViewOutlineProvider {
    public final ChannelAvatarView view;

    public AvatarOutlineProvider(ChannelAvatarView view) {
        this.view = view;
    }

    @Override
    public void getOutline(View target, Outline outline) {
        outline.setOval(0, 0, target.getWidth(), target.getHeight());
    }
}
