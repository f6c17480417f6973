/*
 * Supplies accessibility information for one of two hosts, chosen by mode. With mode 0 the host is
 * a CheckableImageButton whose checkable and checked flags are copied into events and node info.
 * With any other mode it is a ViewPager that is reported as scrollable and can be paged by
 * accessibility actions. Each branch casts the host, so the constructor must receive the matching
 * view or a ClassCastException follows.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.internal.CheckableImageButton;

public final class ViewAccessibilityDelegate extends BaseAccessibilityDelegate {
    /**
     * Selects the branch in every override; performAccessibilityAction pages the ViewPager only
     * for 1, so other non-zero values get pager events and node info but default action handling.
     */
    public final int mode;
    public final View host;

    public ViewAccessibilityDelegate(View view, int i) {
        super();
        this.mode = i;
        this.host = view;
    }

    @Override
    public final void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
        int mode = this.mode;
        View view = this.host;
        switch (mode) {
            case 0:
                super.onInitializeAccessibilityEvent(host, event);
                event.setChecked(((CheckableImageButton) view).checked);
                return;
            default:
                ViewPager viewPager = (ViewPager) view;
                super.onInitializeAccessibilityEvent(host, event);
                event.setClassName("androidx.viewpager.widget.ViewPager");
                boolean z = false;
                PageAdapter pageAdapter = viewPager.mAdapter;
                if (pageAdapter != null) {
                    if (pageAdapter.getCount() > 1) {
                        z = true;
                    }
                }
                event.setScrollable(z);
                // 4096 is AccessibilityEvent.TYPE_VIEW_SCROLLED; for it the item count and current
                // page are reported, with from and to both mCurItem, e.g. page 2 of 5 gives count
                // 5, from 2, to 2; without an adapter nothing is set.
                if (event.getEventType() == 4096) {
                    PageAdapter currentAdapter = viewPager.mAdapter;
                    if (currentAdapter != null) {
                        event.setItemCount(currentAdapter.getCount());
                        event.setFromIndex(viewPager.mCurItem);
                        event.setToIndex(viewPager.mCurItem);
                    }
                    return;
                }
                return;
        }
    }

    @Override
    public final void onInitializeAccessibilityNodeInfo(View host, NodeInfoWrapper info) {
        int mode = this.mode;
        View view = this.host;
        View.AccessibilityDelegate baseDelegate = this.originalDelegate;
        switch (mode) {
            case 0:
                AccessibilityNodeInfo nodeInfo = info.nodeInfo;
                baseDelegate.onInitializeAccessibilityNodeInfo(host, nodeInfo);
                CheckableImageButton checkableImageButton = (CheckableImageButton) view;
                nodeInfo.setCheckable(checkableImageButton.checkable);
                nodeInfo.setChecked(checkableImageButton.checked);
                return;
            default:
                AccessibilityNodeInfo nodeInfo2 = info.nodeInfo;
                baseDelegate.onInitializeAccessibilityNodeInfo(host, nodeInfo2);
                nodeInfo2.setClassName("androidx.viewpager.widget.ViewPager");
                ViewPager viewPager = (ViewPager) view;
                PageAdapter pageAdapter = viewPager.mAdapter;
                boolean z = true;
                // No adapter or a single page is not scrollable; a count of 2 or more is.
                if (pageAdapter == null || pageAdapter.getCount() <= 1) {
                    z = false;
                }
                nodeInfo2.setScrollable(z);
                // 4096 and 8192 are ACTION_SCROLL_FORWARD and ACTION_SCROLL_BACKWARD, offered only
                // in directions the pager can still move, so the first page offers no backward
                // action and the last page no forward one.
                if (viewPager.canScrollHorizontally(1)) {
                    nodeInfo2.addAction(4096);
                }
                if (viewPager.canScrollHorizontally(-1)) {
                    nodeInfo2.addAction(8192);
                    return;
                }
                return;
        }
    }

    @Override
    public boolean performAccessibilityAction(View host, int action, Bundle args) {
        switch (this.mode) {
            case 1:
                ViewPager viewPager = (ViewPager) this.host;
                // The superclass gets the first chance; paging happens only when it reports the
                // action as unhandled.
                boolean result = super.performAccessibilityAction(host, action, args);
                if (!result) {
                    if (action != 4096) {
                        if (action != 8192 || !viewPager.canScrollHorizontally(-1)) {
                            return false;
                        }
                        // A backward action on page 3 moves to page 2; on the first page
                        // canScrollHorizontally(-1) is false, so false is returned above.
                        viewPager.setCurrentItem(viewPager.mCurItem - 1);
                        result = true;
                    } else if (!viewPager.canScrollHorizontally(1)) {
                        return false;
                    } else {
                        viewPager.setCurrentItem(viewPager.mCurItem + 1);
                        result = true;
                    }
                }
                return result;
            default:
                return super.performAccessibilityAction(host, action, args);
        }
    }
}
