/*
 * A header bar that wires its channels and more buttons to HeaderMenuClickListener once it is
 * attached, and manages a sliding panel of menu rows. Each row added through addItem is a styled
 * TextView whose click goes to PanelClickListener with its menu item id. slideOutPanel animates
 * the rows away and then runs MainHeaderRunnable. Helpers check whether the hosting MainActivity's
 * service is transmitting, forward a menu id to the activity's options-menu handling, and find the
 * enclosing SibarugaPresentationLayout.
 */
package dk.galbemex.gui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.latimjong.tt5.R;

import unnamed.HeaderMenuClickListener;
import unnamed.MainHeaderRunnable;
import unnamed.PanelClickListener;

public class SibarugaMainHeader extends LinearLayout {

    /**
     * Never assigned in this class; it must be set before addItem is called, which uses it without
     * a null check.
     */
    public LinearLayout itemContainer;
    public FrameLayout panel;

    public SibarugaMainHeader(Context context) {
        super(context);
    }

    public SibarugaMainHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The buttons are looked up on attach, when inflated children exist; a missing view simply
        // gets no listener.
        View channels = findViewById(R.id.sibaruga_header_channels);
        View more = findViewById(R.id.sibaruga_header_more);

        if (channels != null) {
            channels.setOnClickListener(new HeaderMenuClickListener(this, 0));
        }

        if (more != null) {
            more.setOnClickListener(new HeaderMenuClickListener(this, 1));
        }
    }

    public final void addItem(int menuItemId, String label) {
        TextView item = createItemView(label);
        item.setOnClickListener(new PanelClickListener(this, menuItemId, 1));
        itemContainer.addView(item);
    }

    public final void slideOutPanel() {
        if (panel == null || itemContainer == null || panel.getVisibility() != VISIBLE) {
            return;
        }

        float offset = itemContainer.getWidth() > 0
                ? itemContainer.getWidth()
                : dpToPx(240);

        // Moves the rows right by the container's own width, or 240 dp if it has not been laid out
        // yet, over 160 ms, and runs MainHeaderRunnable when the animation ends.
        itemContainer.animate()
                .translationX(offset)
                .setDuration(160)
                .withEndAction(new MainHeaderRunnable(this, 0))
                .start();
    }

    public final boolean blockIfTransmitting() {
        Context context = getContext();
        MainActivity main = context instanceof MainActivity ? (MainActivity) context : null;
        // Returns false when the context is not a MainActivity or it has no service, so the caller
        // may go ahead.
        boolean busy = main != null && main.getService() != null && main.getService().isTransmitting();
        if (busy) {
            Toast.makeText(
                    getContext(),
                    "Selesaikan TX terlebih dahulu",
                    Toast.LENGTH_SHORT
            ).show();
        }
        return busy;
    }

    // Routes the item through the activity's options menu handling
    public final void selectMenuItem(int menuItemId) {
        Context context = getContext();
        MainActivity main = context instanceof MainActivity ? (MainActivity) context : null;
        if (main != null) {
            // The popup is never shown; it only holds an inflated copy of the main menu so the id
            // can be turned into a MenuItem.
            PopupMenu popup = new PopupMenu(getContext(), this);
            main.getMenuInflater().inflate(R.menu.main, popup.getMenu());
            MenuItem item = popup.getMenu().findItem(menuItemId);
            if (item != null) {
                main.onOptionsItemSelected(item);
            }
        }
    }

    /**
     * Walks up through every ancestor and returns the nearest match, or null if none.
     */
    public final SibarugaPresentationLayout findPresentationLayout() {
        ViewParent parent = getParent();
        while (parent != null) {
            if (parent instanceof SibarugaPresentationLayout) {
                return (SibarugaPresentationLayout) parent;
            }
            parent = parent.getParent();
        }
        return null;
    }

    public final int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 240 dp at density 2.75 gives
        // 660.5, which becomes 660.
        return (int) (dp * density + 0.5f);
    }

    public final TextView createItemView(String label) {
        TextView item = new TextView(getContext());
        item.setText(label);
        item.setTextColor(0xFFFFFFFF);
        item.setTextSize(12);
        item.setGravity(Gravity.CENTER_VERTICAL);
        item.setPadding(dpToPx(20), 0, dpToPx(16), 0);
        item.setBackground(new ColorDrawable(0xFF000000));

        LayoutParams params = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                dpToPx(50)
        );
        // The 1 px bottom gap lets the container's background show as a divider between rows.
        params.setMargins(0, 0, 0, 1);
        item.setLayoutParams(params);

        return item;
    }

}
