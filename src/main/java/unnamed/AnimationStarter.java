/*
 * Starts one queued batch of list-item animations and then drops that batch from its
 * ListItemAnimator. The mode picks the batch kind: 0 runs moves, 1 runs change cross-fades, and
 * any other value runs fade-in additions. Each holder is first added to the animator's matching
 * in-flight list, and then a ViewPropertyAnimator is started whose listener receives the same
 * animator and holder. Once every item has been started, the batch list is emptied and taken out
 * of the animator's pending list.
 */
package unnamed;

import android.view.View;
import android.view.ViewPropertyAnimator;

import java.util.ArrayList;

public final class AnimationStarter implements Runnable {
    public final int mode;

    public final ListItemAnimator animator;
    /**
     * Raw list whose element type depends on mode: ItemViewState for 0, ChangeItemState for 1,
     * BaseViewHolder otherwise.
     */
    public final ArrayList items;

    public AnimationStarter(ListItemAnimator listItemAnimator, ArrayList arrayList, int mode) {
        this.mode = mode;
        this.animator = listItemAnimator;
        this.items = arrayList;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                ArrayList arrayList = this.items;
                int size = arrayList.size();
                final ListItemAnimator itemAnimator = this.animator;
                for (int index = 0; index < size; index++) {
                    ItemViewState itemViewState = (ItemViewState) arrayList.get(index);
                    final BaseViewHolder baseViewHolder = itemViewState.item;
                    final int left = itemViewState.left;
                    final int top = itemViewState.top;
                    final int right = itemViewState.right;
                    final int bottom = itemViewState.bottom;
                    final View view = baseViewHolder.itemView;
                    // Each delta is the difference of a stored pair, e.g. left 10 and right 40
                    // give deltaX 30. Only a non-zero delta sets a translation target, and both
                    // deltas are passed to the listener.
                    final int deltaX = right - left;
                    final int deltaY = bottom - top;
                    if (deltaX != 0) {
                        // View.animate() returns the same animator for a view, so this target and
                        // the one below belong to the animation started after them.
                        view.animate().translationX(0.0f);
                    }
                    if (deltaY != 0) {
                        view.animate().translationY(0.0f);
                    }
                    final ViewPropertyAnimator animate = view.animate();
                    // The holder is tracked in moveAnimations before start(), so it is already
                    // registered when the listener runs.
                    itemAnimator.moveAnimations.add(baseViewHolder);
                    animate.setDuration(itemAnimator.moveDuration).setListener(new MoveAnimationListener(itemAnimator, baseViewHolder, deltaX, view, deltaY, animate)).start();
                }
                // Clearing waits until the loop, which read size once, has started every item; the
                // emptied list is then removed from movesList.
                arrayList.clear();
                itemAnimator.movesList.remove(arrayList);
                return;
            case 1:
                ArrayList arrayList2 = this.items;
                int size2 = arrayList2.size();
                final ListItemAnimator itemAnimator2 = this.animator;
                for (int index = 0; index < size2; index++) {
                    ChangeItemState changeState = (ChangeItemState) arrayList2.get(index);
                    ArrayList changeAnimations = itemAnimator2.changeAnimations;
                    long duration = itemAnimator2.changeDuration;
                    BaseViewHolder oldHolder = changeState.oldHolder;
                    // Either holder may be null; a side without a view gets no animation and is
                    // not added to changeAnimations.
                    View oldView = oldHolder == null ? null : oldHolder.itemView;
                    BaseViewHolder newHolder = changeState.newHolder;
                    final View newView = newHolder != null ? newHolder.itemView : null;
                    if (oldView != null) {
                        final ViewPropertyAnimator oldAnimator = oldView.animate().setDuration(duration);
                        changeAnimations.add(changeState.oldHolder);
                        // The old view slides by the toX-fromX and toY-fromY differences while
                        // fading to alpha 0; e.g. fromX 0 and toX 120 move it 120 pixels right.
                        oldAnimator.translationX(changeState.toX - changeState.fromX);
                        oldAnimator.translationY(changeState.toY - changeState.fromY);
                        oldAnimator.alpha(0.0f).setListener(new ChangeAnimationListener(itemAnimator2, changeState, oldAnimator, oldView, 0)).start();
                    }
                    if (newView != null) {
                        final ViewPropertyAnimator newAnimator = newView.animate();
                        changeAnimations.add(changeState.newHolder);
                        // The new view returns to zero translation and full opacity over the same
                        // duration; listener flag 1 marks the new side and 0 the old.
                        newAnimator.translationX(0.0f).translationY(0.0f).setDuration(duration).alpha(1.0f).setListener(new ChangeAnimationListener(itemAnimator2, changeState, newAnimator, newView, 1)).start();
                    }
                }
                arrayList2.clear();
                itemAnimator2.changesList.remove(arrayList2);
                return;
            default:
                ArrayList arrayList4 = this.items;
                int size3 = arrayList4.size();
                int index = 0;
                // The exit check sits at the top of the loop, so an empty batch is cleared and
                // removed at once without touching addAnimations.
                while (true) {
                    final ListItemAnimator itemAnimator3 = this.animator;
                    if (index >= size3) {
                        arrayList4.clear();
                        itemAnimator3.additionsList.remove(arrayList4);
                        return;
                    }
                    final BaseViewHolder baseViewHolder4 = (BaseViewHolder) arrayList4.get(index);
                    final View view5 = baseViewHolder4.itemView;
                    final ViewPropertyAnimator animate3 = view5.animate();
                    itemAnimator3.addAnimations.add(baseViewHolder4);
                    animate3.alpha(1.0f).setDuration(itemAnimator3.addDuration).setListener(new AddAnimationListener(itemAnimator3, baseViewHolder4, view5, animate3)).start();
                    index++;
                }
        }
    }
}
