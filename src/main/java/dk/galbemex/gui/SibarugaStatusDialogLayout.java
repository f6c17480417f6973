/*
 * Linear layout that, once attached to a window, posts a SwitchRunnable with code 23 and itself to
 * its own message queue, so it runs after the current attach pass.
 */
package dk.galbemex.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import unnamed.SwitchRunnable;

public class SibarugaStatusDialogLayout extends LinearLayout {
    public static final int DEFAULT_STYLE = 0;

    public SibarugaStatusDialogLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SibarugaStatusDialogLayout(Context context) {
        super(context);
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        post(new SwitchRunnable(23, this));
    }
}
