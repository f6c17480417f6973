/*
 * Wraps another callback of the same base type. When a typeface arrives, the loader first applies
 * it to the stored paint, and then the same typeface and flag are forwarded to the delegate.
 * setUiMode is forwarded unchanged.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;

public final class TypefaceCallbackWrapper extends SibarugaApi {
    public final Context context;
    public final TextPaint paint;
    public final SibarugaApi delegate;
    public final TypefaceLoader loader;

    public TypefaceCallbackWrapper(TypefaceLoader loader, Context context, TextPaint textPaint, SibarugaApi delegate) {
        this.loader = loader;
        this.context = context;
        this.paint = textPaint;
        this.delegate = delegate;
    }

    @Override // unnamed.SibarugaApi
    public final void setUiMode(int mode) {
        this.delegate.setUiMode(mode);
    }

    @Override // unnamed.SibarugaApi
    public final void setTypefaceStyle(Typeface typeface, boolean synchronous) {
        TypefaceLoader typefaceLoader = this.loader;
        Context context = this.context;
        TextPaint textPaint = this.paint;
        // The paint is updated before the delegate is called, so both changes happen within one
        // delivery.
        typefaceLoader.applyTypeface(context, textPaint, typeface);
        this.delegate.setTypefaceStyle(typeface, synchronous);
    }
}
