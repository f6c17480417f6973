package dk.galbemex.gui;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import unnamed.MenuLongClickListener;

/**
 * The PTT controls. A long press hides them and keeps them hidden ("locked") across restarts;
 * tapping the action bar brings them back.
 */
public class SibarugaCollapsiblePanel extends LinearLayout {
    public final SharedPreferences prefs;
    public boolean hidden;
    public boolean expanded = true;

    public SibarugaCollapsiblePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        hidden = prefs.getBoolean("sibaruga_ptt_panel_hidden", false);
        setOnLongClickListener(new MenuLongClickListener(this, 1, prefs));
        if (hidden) hidePanel();
    }

    public void hidePanel() {
        expanded = false;
        setVisibility(GONE);
    }

    public boolean isLocked() {
        return hidden;
    }

    public void setLocked(boolean locked) {
        hidden = locked;
        prefs.edit().putBoolean("sibaruga_ptt_panel_hidden", locked).apply();
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
