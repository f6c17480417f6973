package dk.galbemex.gui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import unnamed.ClickActionHandler;

/**
 * The registration form's submit button: its click listener runs only while the form's consent
 * box (sibaruga_register_legal_consent) is ticked (ClickActionHandler mode 7).
 */
public class SibarugaConsentSubmitButton extends AppCompatButton {

    public SibarugaConsentSubmitButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        super.setOnClickListener(listener == null ? null : new ClickActionHandler(this, 7, listener));
    }
}
