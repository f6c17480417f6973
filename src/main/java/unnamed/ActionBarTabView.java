/*
 * Displays one tab of a tab bar. The constructor takes its background from the tab style.
 * updateTitle shows the text from tabInfo in a title view that is created on first use. onMeasure
 * caps the tab's width at the owning TabBarView's maxTabWidth. Accessibility events and node info
 * report the ActionBar tab class name. The constructor calls updateTitle once, and later calls
 * refresh the title after tabInfo changes.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.LinearLayout;

import com.latimjong.tt5.R;

public final class ActionBarTabView extends LinearLayout {
    public ActionBarTabTextView titleView;
    public final TabBarView tabBar;
    public TabInfo tabInfo;

    public ActionBarTabView(TabBarView tabBarView, Context context, TabInfo tabInfo, boolean z) {
        super(context, null, R.attr.actionBarTabStyle);
        this.tabBar = tabBarView;
        int[] iArr = {android.R.attr.background};
        this.tabInfo = tabInfo;
        // The background attribute is read with the tab style as the default style and applied
        // only when it has a value, so an unset theme value keeps the LinearLayout's own
        // background; the wrapper is recycled right after reading.
        TypedArrayWrapper typedArrayWrapper = TypedArrayWrapper.obtainStyledAttributes(context, null, iArr, R.attr.actionBarTabStyle);
        if (((TypedArray) typedArrayWrapper.typedArray).hasValue(0)) {
            setBackgroundDrawable(typedArrayWrapper.getDrawable(0));
        }
        typedArrayWrapper.recycle();
        if (z) {
            setGravity(8388627);
        }
        updateTitle();
    }

    public final void updateTitle() {
        TabInfo tabInfo = this.tabInfo;
        // The getClass call makes a null tabInfo throw a NullPointerException here, before any
        // view work starts.
        tabInfo.getClass();
        CharSequence charSequence = tabInfo.text;
        boolean zIsEmpty = TextUtils.isEmpty(charSequence);
        ActionBarTabTextView actionBarTabTextView = this.titleView;
        // Non-empty text creates the title view once and reuses it afterwards. Empty or null text
        // hides an existing title view and clears its text instead of removing it, so a later
        // non-empty title shows the same child again.
        if (!zIsEmpty) {
            if (actionBarTabTextView == null) {
                ActionBarTabTextView actionBarTabTextView2 = new ActionBarTabTextView(getContext(), null, R.attr.actionBarTabTextStyle);
                actionBarTabTextView2.setEllipsize(TextUtils.TruncateAt.END);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-2, -2);
                layoutParams.gravity = 16;
                actionBarTabTextView2.setLayoutParams(layoutParams);
                addView(actionBarTabTextView2);
                this.titleView = actionBarTabTextView2;
                actionBarTabTextView = actionBarTabTextView2;
            }
            actionBarTabTextView.setText(charSequence);
            this.titleView.setVisibility(0);
        } else if (actionBarTabTextView != null) {
            actionBarTabTextView.setVisibility(8);
            this.titleView.setText((CharSequence) null);
        }
        // The tooltip is cleared on every title update, whatever the text.
        ViewUtils.setTooltipText(this, null);
    }

    @Override
    public final void onInitializeAccessibilityEvent(AccessibilityEvent accessibilityEvent) {
        super.onInitializeAccessibilityEvent(accessibilityEvent);
        accessibilityEvent.setClassName("androidx.appcompat.app.ActionBar$Tab");
    }

    @Override
    public final void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo accessibilityNodeInfo) {
        super.onInitializeAccessibilityNodeInfo(accessibilityNodeInfo);
        accessibilityNodeInfo.setClassName("androidx.appcompat.app.ActionBar$Tab");
    }

    @Override
    public final void onMeasure(int i, int i2) {
        super.onMeasure(i, i2);
        TabBarView tabBarView = this.tabBar;
        // A maxTabWidth of zero or less means no cap. If the first pass measures wider than the
        // cap, a second pass forces exactly the cap width: a tab measured at 300 with a cap of 240
        // ends up 240 wide, and the height spec is passed through unchanged.
        if (tabBarView.maxTabWidth > 0) {
            int measuredWidth = getMeasuredWidth();
            int i3 = tabBarView.maxTabWidth;
            if (measuredWidth > i3) {
                super.onMeasure(View.MeasureSpec.makeMeasureSpec(i3, 1073741824), i2);
            }
        }
    }

    @Override
    public final void setSelected(boolean z) {
        // Only a change from unselected to selected sends the selection accessibility event;
        // selecting an already selected tab, or deselecting, sends none.
        boolean z2 = isSelected() != z;
        super.setSelected(z);
        if (z2 && z) {
            sendAccessibilityEvent(4);
        }
    }
}
