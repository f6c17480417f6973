/*
 * Shows text as usual, except that one exact empty-server message is replaced with another,
 * including text set from layout attributes.
 */
package dk.galbemex.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

public class SibarugaEmptyServerTextView
        extends AppCompatTextView
{
    public SibarugaEmptyServerTextView(Context context)
    {
        super(context, null);
    }

    public SibarugaEmptyServerTextView(
            Context context,
            AttributeSet attrs)
    {
        super(context, attrs);
    }

    // Swaps the empty-server message for a different one.
    @Override
    public final void setText(CharSequence text, TextView.BufferType type)
    {
        // contentEquals compares characters, so a Spanned or StringBuilder holding the same text
        // also matches. Null text passes through unchanged.
        if (text != null && "Belum ada server Sibaruga yang tersedia".contentEquals(text))
            text = "Belum ada server tersedia atau offline";

        super.setText(text, type);
    }
}
