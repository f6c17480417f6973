package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Runs the target (an address preview: AddressFormTask in mode 3, AddressPreviewUpdater in mode 6)
 * after each change of the text.
 */
public final class TextChangeDispatcher implements TextWatcher {
    public final Object target;

    public TextChangeDispatcher(int mode, Object target) {
        this.target = target;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        ((Runnable) target).run();
    }
}
