/*
 * Hides its child channel options when the hosting activity was started with the moderator-editor
 * flag set, and shows them otherwise.
 */
package dk.galbemex.gui;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Kontainer opsi channel yang disembunyikan pada mode editor moderator.
 */
public class SibarugaAdminOnlyChannelOptions extends LinearLayout {

    public SibarugaAdminOnlyChannelOptions(Context ctx) {
        super(ctx);
    }

    // Disembunyikan bila activity dibuka dengan extra "sibaruga_moderator_editor".
    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        Activity activity = null;
        // Unwraps ContextWrapper layers until an Activity is found, because a view's context may
        // be a wrapper such as a theme wrapper. If no activity is found, the options stay visible.
        for (Context ctx = getContext(); ctx instanceof ContextWrapper; ctx = ((ContextWrapper) ctx).getBaseContext()) { if (ctx instanceof Activity) { activity = (Activity) ctx; break; } }
        boolean hideOnEditor = activity != null && activity.getIntent().getBooleanExtra("sibaruga_moderator_editor", false);
        // Visibility is recomputed on every attach.
        setVisibility(hideOnEditor ? GONE : VISIBLE);
    }

    public SibarugaAdminOnlyChannelOptions(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
    }
}
