/*
 * Forwards typeface callbacks to the owner's FontHolder, refreshing it only when updateTypeface
 * reports a change, and does nothing while ignoreCallbacks is set.
 */
package unnamed;

import android.graphics.Typeface;

public final class TypefaceCallbackHolder extends SibarugaApi {
    public boolean ignoreCallbacks;
    public final Typeface typeface;
    public final FontOwner owner;

    public TypefaceCallbackHolder(FontOwner owner, Typeface typeFace) {
        this.typeface = typeFace;
        this.owner = owner;
    }

    /**
     * Ignores the mode value and reapplies the typeface given to the constructor.
     */
    @Override
    public void setUiMode(int i) {
        if (!this.ignoreCallbacks) {
            FontHolder fontHolder = (FontHolder) this.owner.fontHolder;
            if (fontHolder.updateTypeface(this.typeface)) {
                fontHolder.refresh(false);
            }
        }
    }

    /**
     * Uses the typeface passed in; the boolean flag is not read.
     */
    @Override
    public void setTypefaceStyle(Typeface typeface, boolean z) {
        if (!this.ignoreCallbacks) {
            FontHolder fontHolder = (FontHolder) this.owner.fontHolder;
            if (fontHolder.updateTypeface(typeface)) {
                fontHolder.refresh(false);
            }
        }
    }
}
