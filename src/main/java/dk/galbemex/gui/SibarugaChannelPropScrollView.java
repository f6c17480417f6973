package dk.galbemex.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import unnamed.SwitchRunnable;

/**
 * Root of the channel screen. In the moderator editor it locks the voice-only fields once
 * attached (SwitchRunnable 15).
 */
public class SibarugaChannelPropScrollView extends ScrollView {

    public SibarugaChannelPropScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        post(new SwitchRunnable(15, this));
    }

    /**
     * The field stays visible but can't be changed.
     */
    public final void lockField(int id) {
        View field = findViewById(id);
        if (field != null) {
            field.setEnabled(false);
            field.setAlpha(0.5f);
        }
    }
}
