package dk.galbemex.gui;

import android.content.Context;
import android.util.AttributeSet;

import unnamed.ClickActionListener;
import unnamed.ActionBarTabTextView;

/**
 * Both constructors attach the same click listener, so inflated and code-built instances behave
 * alike.
 */
public class SibarugaLegalLinkTextView extends ActionBarTabTextView {

    public SibarugaLegalLinkTextView(Context context) {
        super(context, null);
        setOnClickListener(new ClickActionListener(5, this));
    }

    public SibarugaLegalLinkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new ClickActionListener(5, this));
    }

}
