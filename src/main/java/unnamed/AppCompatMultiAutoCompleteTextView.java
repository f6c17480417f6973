/*
 * A multi-token autocomplete text field with compat background tinting, compound-drawable tinting
 * and emoji handling. The constructor applies the drop-down background, then builds the background
 * tint helper, the compound-drawable helper and k4. Each reads the same attribute set and default
 * style. The overrides below forward background, compound-drawable, text-appearance and
 * key-listener changes to these helpers, so tints are reapplied after each change. The support
 * tint getters and setters delegate to the helpers.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.method.KeyListener;
import android.text.method.NumberKeyListener;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.MultiAutoCompleteTextView;

import com.latimjong.tt5.R;

public final class AppCompatMultiAutoCompleteTextView extends MultiAutoCompleteTextView implements TintableCompoundDrawables {
    public static final int[] popupAttrs = {android.R.attr.popupBackground};
    public final BackgroundTintHelper backgroundHelper;
    public final CompoundDrawableTintHelper compoundDrawableHelper;
    public final k4 emojiHelper;

    public AppCompatMultiAutoCompleteTextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet, R.attr.autoCompleteTextViewStyle);
        EmojiCompatLoader.load(context);
        EmojiTextViewHelper2.apply(this, getContext());
        TypedArrayWrapper typedArrayWrapper = TypedArrayWrapper.obtainStyledAttributes(getContext(), attributeSet, popupAttrs, R.attr.autoCompleteTextViewStyle);
        // The drop-down background is replaced only when the popupBackground attribute has a
        // value; otherwise the widget keeps its own.
        if (((TypedArray) typedArrayWrapper.typedArray).hasValue(0)) {
            setDropDownBackgroundDrawable(typedArrayWrapper.getDrawable(0));
        }
        typedArrayWrapper.recycle();
        BackgroundTintHelper backgroundTintHelper = new BackgroundTintHelper(this);
        this.backgroundHelper = backgroundTintHelper;
        backgroundTintHelper.loadFromAttributes(attributeSet, R.attr.autoCompleteTextViewStyle);
        CompoundDrawableTintHelper compoundDrawableTintHelper = new CompoundDrawableTintHelper(this);
        this.compoundDrawableHelper = compoundDrawableTintHelper;
        compoundDrawableTintHelper.loadFromAttributes(attributeSet, R.attr.autoCompleteTextViewStyle);
        compoundDrawableTintHelper.applyCompoundDrawablesTints();
        k4 emojiEditHelper = new k4(this, 3);
        this.emojiHelper = emojiEditHelper;
        emojiEditHelper.loadFromAttributes(attributeSet, R.attr.autoCompleteTextViewStyle);
        // A NumberKeyListener is left as it is, and the constructor returns before any wrapping.
        KeyListener keyListener = getKeyListener();
        if (keyListener instanceof NumberKeyListener) {
            return;
        }
        // Focusable, clickable and long-clickable flags and the input type are captured before the
        // key listener is replaced and restored afterwards, so swapping the listener does not
        // change them.
        boolean zIsFocusable = isFocusable();
        boolean zIsClickable = isClickable();
        boolean zIsLongClickable = isLongClickable();
        int inputType = getInputType();
        KeyListener newKeyListener = emojiEditHelper.getKeyListener(keyListener);
        // When k4 hands back the same listener there is nothing to replace, so the saved state is
        // not touched.
        if (newKeyListener == keyListener) {
            return;
        }
        // super is called directly so the listener that is already wrapped does not go through
        // this class's setKeyListener override and k4 a second time.
        super.setKeyListener(newKeyListener);
        setRawInputType(inputType);
        setFocusable(zIsFocusable);
        setClickable(zIsClickable);
        setLongClickable(zIsLongClickable);
    }

    @Override
    public final void drawableStateChanged() {
        super.drawableStateChanged();
        // The null checks in these overrides cover calls made while the superclass constructor is
        // still running, before the helper fields are assigned.
        BackgroundTintHelper backgroundTintHelper = this.backgroundHelper;
        if (backgroundTintHelper != null) {
            backgroundTintHelper.applySupportBackgroundTint();
        }
        CompoundDrawableTintHelper compoundDrawableTintHelper = this.compoundDrawableHelper;
        if (compoundDrawableTintHelper != null) {
            compoundDrawableTintHelper.applyCompoundDrawablesTints();
        }
    }

    public ColorStateList getSupportBackgroundTintList() {
        BackgroundTintHelper backgroundTintHelper = this.backgroundHelper;
        if (backgroundTintHelper != null) {
            return backgroundTintHelper.getSupportBackgroundTintList();
        }
        return null;
    }

    public PorterDuff.Mode getSupportBackgroundTintMode() {
        BackgroundTintHelper backgroundTintHelper = this.backgroundHelper;
        if (backgroundTintHelper != null) {
            return backgroundTintHelper.getSupportBackgroundTintMode();
        }
        return null;
    }

    public ColorStateList getSupportCompoundDrawablesTintList() {
        return this.compoundDrawableHelper.getCompoundDrawablesTintList();
    }

    public PorterDuff.Mode getSupportCompoundDrawablesTintMode() {
        return this.compoundDrawableHelper.getCompoundDrawablesTintMode();
    }

    @Override
    public final InputConnection onCreateInputConnection(EditorInfo editorInfo) {
        // ShapeTransform updates the editor info using the base connection. The connection
        // returned comes from k4, which gets that base connection and the editor info.
        InputConnection inputConnectionOnCreateInputConnection = super.onCreateInputConnection(editorInfo);
        ShapeTransform.updateEditorInfo(editorInfo, inputConnectionOnCreateInputConnection, this);
        return this.emojiHelper.onCreateInputConnection(inputConnectionOnCreateInputConnection, editorInfo);
    }

    @Override
    public void setBackgroundDrawable(Drawable drawable) {
        super.setBackgroundDrawable(drawable);
        BackgroundTintHelper backgroundTintHelper = this.backgroundHelper;
        if (backgroundTintHelper != null) {
            backgroundTintHelper.onSetBackgroundDrawable();
        }
    }

    @Override
    public void setBackgroundResource(int i) {
        super.setBackgroundResource(i);
        BackgroundTintHelper backgroundTintHelper = this.backgroundHelper;
        if (backgroundTintHelper != null) {
            backgroundTintHelper.onSetBackgroundResource(i);
        }
    }

    @Override
    public final void setCompoundDrawables(Drawable drawable, Drawable drawable2, Drawable drawable3, Drawable drawable4) {
        super.setCompoundDrawables(drawable, drawable2, drawable3, drawable4);
        CompoundDrawableTintHelper compoundDrawableTintHelper = this.compoundDrawableHelper;
        if (compoundDrawableTintHelper != null) {
            compoundDrawableTintHelper.applyCompoundDrawablesTints();
        }
    }

    @Override
    public final void setCompoundDrawablesRelative(Drawable drawable, Drawable drawable2, Drawable drawable3, Drawable drawable4) {
        super.setCompoundDrawablesRelative(drawable, drawable2, drawable3, drawable4);
        CompoundDrawableTintHelper compoundDrawableTintHelper = this.compoundDrawableHelper;
        if (compoundDrawableTintHelper != null) {
            compoundDrawableTintHelper.applyCompoundDrawablesTints();
        }
    }

    @Override
    public void setDropDownBackgroundResource(int i) {
        // The resource id is resolved to a drawable through ChangeEvent.getDrawable and passed on
        // to setDropDownBackgroundDrawable.
        setDropDownBackgroundDrawable(ChangeEvent.getDrawable(getContext(), i));
    }

    public void setEmojiCompatEnabled(boolean z) {
        this.emojiHelper.setEnabled(z);
    }

    @Override
    public void setKeyListener(KeyListener keyListener) {
        // Every listener set from outside passes through k4 before it reaches the TextView.
        super.setKeyListener(this.emojiHelper.getKeyListener(keyListener));
    }

    public void setSupportBackgroundTintList(ColorStateList colorStateList) {
        BackgroundTintHelper backgroundTintHelper = this.backgroundHelper;
        if (backgroundTintHelper != null) {
            backgroundTintHelper.setSupportBackgroundTintList(colorStateList);
        }
    }

    public void setSupportBackgroundTintMode(PorterDuff.Mode mode) {
        BackgroundTintHelper backgroundTintHelper = this.backgroundHelper;
        if (backgroundTintHelper != null) {
            backgroundTintHelper.setSupportBackgroundTintMode(mode);
        }
    }

    @Override
    public void setSupportCompoundDrawablesTintList(ColorStateList colorStateList) {
        // The new list is applied to the drawables at once, without waiting for the next
        // drawable-state change; the mode setter below does the same.
        CompoundDrawableTintHelper compoundDrawableTintHelper = this.compoundDrawableHelper;
        compoundDrawableTintHelper.setCompoundDrawablesTintList(colorStateList);
        compoundDrawableTintHelper.applyCompoundDrawablesTints();
    }

    @Override
    public void setSupportCompoundDrawablesTintMode(PorterDuff.Mode mode) {
        CompoundDrawableTintHelper compoundDrawableTintHelper = this.compoundDrawableHelper;
        compoundDrawableTintHelper.setCompoundDrawablesTintMode(mode);
        compoundDrawableTintHelper.applyCompoundDrawablesTints();
    }

    @Override
    public final void setTextAppearance(Context context, int i) {
        super.setTextAppearance(context, i);
        // The text appearance is forwarded so the compound-drawable helper can read its values
        // from that appearance as well.
        CompoundDrawableTintHelper compoundDrawableTintHelper = this.compoundDrawableHelper;
        if (compoundDrawableTintHelper != null) {
            compoundDrawableTintHelper.onSetTextAppearance(context, i);
        }
    }
}
