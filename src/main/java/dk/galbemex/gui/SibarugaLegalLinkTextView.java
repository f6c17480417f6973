/*
 * A text view that, in both constructors, installs an IndexedClickListener built with index 5 and
 * itself to handle its own taps.
 */
package dk.galbemex.gui;

import android.content.Context;
import android.util.AttributeSet;

import unnamed.IndexedClickListener;
import androidx.appcompat.widget.AppCompatTextView;

public class SibarugaLegalLinkTextView extends AppCompatTextView {

    public SibarugaLegalLinkTextView(Context context) {
        super(context, null);
        setOnClickListener(new IndexedClickListener(5, this));
    }

    public SibarugaLegalLinkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new IndexedClickListener(5, this));
    }

}
