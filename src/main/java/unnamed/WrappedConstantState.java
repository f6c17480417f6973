/*
 * Lets a wrapped drawable be recreated from shared constant state. Each newDrawable variant builds
 * a new WrappedDrawable and asks the delegate for a fresh inner drawable with the same arguments.
 * It stores that drawable as the wrapper's content and attaches the wrapper's callback.
 * Configuration and theme queries are forwarded to the delegate unchanged.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public final class WrappedConstantState extends Drawable.ConstantState {

    public final Drawable.ConstantState delegate;

    public WrappedConstantState(Drawable.ConstantState wrapped) {
        this.delegate = wrapped;
    }

    @Override
    public final Drawable newDrawable() {
        WrappedDrawable drawable = new WrappedDrawable(null, 0);
        (drawable.wrapped = delegate.newDrawable()).setCallback(drawable.callback);
        return drawable;
    }

    @Override
    public final Drawable newDrawable(Resources res) {
        WrappedDrawable drawable = new WrappedDrawable(null, 0);
        (drawable.wrapped = delegate.newDrawable(res)).setCallback(drawable.callback);
        return drawable;
    }

    @Override
    public final Drawable newDrawable(Resources res, Resources.Theme theme) {
        WrappedDrawable drawable = new WrappedDrawable(null, 0);
        (drawable.wrapped = delegate.newDrawable(res, theme)).setCallback(drawable.callback);
        return drawable;
    }

    @Override
    public final int getChangingConfigurations() {
        return delegate.getChangingConfigurations();
    }

    @Override
    public final boolean canApplyTheme() {
        return delegate.canApplyTheme();
    }
}
