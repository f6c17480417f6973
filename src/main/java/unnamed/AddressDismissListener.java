package unnamed;

import android.content.DialogInterface;

/** Closing the required address dialog lets the next required-address check run. */
public final class AddressDismissListener implements DialogInterface.OnDismissListener {
    public final boolean required;

    public AddressDismissListener(boolean required) {
        this.required = required;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (required) AddressDialogs.addressRequestRunning.set(false);
    }
}
