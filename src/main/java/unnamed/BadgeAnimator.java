/*
 * Plays queued badge entries on a UserBadgeView one at a time. Mode 0 takes the next entry from
 * the view's queue, fills the name, colour and avatar, and hides the container before posting a
 * BackgroundLoadTask. Mode 1 fades the container out after a 2000 ms delay over 240 ms and then
 * runs mode 2. Mode 2, like any value other than 0 or 1, resets the container, clears the
 * animating flag and posts mode 0 again, so the queue drains in order. The view's animating flag
 * keeps a second entry from starting while one is on screen.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

import com.latimjong.tt5.R;

import dk.galbemex.gui.SibarugaProfileImageView;

public final class BadgeAnimator implements Runnable {

    public final int mode;
    public final UserBadgeView owner;

    public BadgeAnimator(UserBadgeView view, int mode) {
        this.mode = mode;
        this.owner = view;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                UserBadgeView view = owner;
                SibarugaProfileImageView avatar = view.avatarView;
                TextView nameView = view.nameView;
                View container = view.container;
                // An entry already on screen makes this a no-op; the reset step posts mode 0 again
                // once that entry is finished.
                if (view.animating) break;

                BadgeEntry next = (BadgeEntry)view.queue.poll();
                if (next == null) break;

                String identity = next.callsign;
                view.animating = true;

                nameView.setText(next.label);
                nameView.setTextColor(next.color);
                // The default image is set first so the avatar does not keep the previous entry's
                // picture; an empty callsign clears any profile, and any other callsign loads that
                // profile.
                avatar.setImageResource(R.drawable.man_blue);
                if (identity.isEmpty()) avatar.clearProfile();
                else avatar.setProfileCallsign(identity);

                // Cancelling a running fade and restoring full alpha keeps a half-faded state from
                // the last entry out of the new one.
                container.animate().cancel();
                container.setAlpha(1f);
                container.setVisibility(View.INVISIBLE);
                container.post(new BackgroundLoadTask(view, 16, next));
                break;
            }
            case 1: {
                UserBadgeView view = owner;
                view.container.animate()
                        .alpha(0f)
                        .setStartDelay(2000L)
                        .setDuration(240)
                        .withEndAction(new BadgeAnimator(view, 2))
                        .start();
                break;
            }
            default: {
                UserBadgeView view = owner;
                View container = view.container;
                container.animate().cancel();
                container.setVisibility(View.INVISIBLE);
                container.setAlpha(1f);
                view.animating = false;
                // Posting rather than calling directly starts the next entry on a later pass of
                // the view's message queue, after this reset has finished.
                view.post(new BadgeAnimator(view, 0));
                break;
            }
        }
    }
}
