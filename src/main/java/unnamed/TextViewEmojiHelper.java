/*
 * Routes TextView emoji and password-visibility calls to a PasswordVisibilityController only once
 * EmojiState.instance exists. Until then, filters and transformation methods pass through
 * unchanged, and updateState does nothing. setEnabled only records the flag on the controller, and
 * isEnabled reads it back.
 */
package unnamed;

import android.text.InputFilter;
import android.text.method.TransformationMethod;
import android.widget.TextView;

public final class TextViewEmojiHelper extends ColorMatrices {
    public final PasswordVisibilityController helper;

    public TextViewEmojiHelper(TextView view) {
        helper = new PasswordVisibilityController(view);
    }

    @Override
    public final boolean isEnabled() {
        return helper.passwordVisible;
    }

    @Override
    public final void updateState(boolean z) {
        boolean isInit = (EmojiState.instance != null);
        if (!isInit) {
            return;
        }
        helper.updateState(z);
    }

    @Override
    public final void setEnabled(boolean z) {
        boolean isInit = (EmojiState.instance != null);
        if (!isInit) {
            // Storing the flag while uninitialised lets isEnabled report it before the controller
            // takes over.
            helper.passwordVisible = z;
            return;
        }
        helper.setEnabled(z);
    }

    @Override
    public final TransformationMethod wrapTransformationMethod(TransformationMethod transformationMethod) {
        boolean isInit = (EmojiState.instance != null);
        if (!isInit) {
            return transformationMethod;
        }
        return helper.wrapTransformationMethod(transformationMethod);
    }

    @Override
    public final InputFilter[] wrapFilters(InputFilter[] inputFilterArr) {
        boolean isInit = (EmojiState.instance != null);
        if (!isInit) {
            return inputFilterArr;
        }
        return helper.wrapFilters(inputFilterArr);
    }
}
