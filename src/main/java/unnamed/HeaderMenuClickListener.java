/*
 * One click handler shared by the main header's menu controls, with kind choosing the action: 0
 * opens the presentation layout's drawer, 1 rebuilds the side menu and slides it in, 2 and 3 slide
 * it out, and any other kind slides it out and selects the server browser item. Kind 1 builds a
 * dimmed full-screen panel holding an item column on the right and stores both in the header's
 * panel and itemContainer fields, which the slide-out paths then act on. The menu's own overlay,
 * close and disconnect controls are further instances of this class with other kinds. Kinds 0, 1
 * and the default do nothing while blockIfTransmitting returns true.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.latimjong.tt5.R;

import dk.galbemex.Channel;
import dk.galbemex.gui.MainActivity;
import dk.galbemex.gui.SibarugaMainHeader;
import dk.galbemex.gui.SibarugaPresentationLayout;

public final class HeaderMenuClickListener implements View.OnClickListener {

    public final SibarugaMainHeader header;

    public final int kind;

    public HeaderMenuClickListener(final SibarugaMainHeader header, final int kind) {
        this.kind = kind;
        this.header = header;
    }

    @Override
    public final void onClick(final View v) {
        switch (kind) {
            case 0:
        if (header.blockIfTransmitting()) return;
        final SibarugaPresentationLayout pl = header.findPresentationLayout();
        if (pl != null) pl.showDrawer();
        break;
            case 1:
        if (header.blockIfTransmitting()) {
            return;
        }
        if (header.blockIfTransmitting()) {
            return;
        }

        // The old panel is detached before a new one is built, so repeated opens do not stack
        // overlays in the layout.
        if (header.panel != null) {
            final ViewParent parent = header.panel.getParent();
            if (parent instanceof ViewGroup) ((ViewGroup) parent).removeView(header.panel);
        }

        // Cleared first so that, when no presentation layout is found, the check further down sees
        // null and the menu does not open.
        header.panel = null;
        header.itemContainer = null;

        final SibarugaPresentationLayout presentationLayout = header.findPresentationLayout();
        if (presentationLayout != null) {
            // Dimmed overlay; tapping it closes the side menu.
            header.panel = new FrameLayout(header.getContext());
            header.panel.setBackgroundColor(0x66000000);
            header.panel.setVisibility(View.GONE);
            header.panel.setClickable(true);
            // Kind 2 means a tap on the dimmed area slides the menu out.
            header.panel.setOnClickListener(new HeaderMenuClickListener(header, 2));

            header.itemContainer = new LinearLayout(header.getContext());
            header.itemContainer.setOrientation(LinearLayout.VERTICAL);
            header.itemContainer.setBackgroundColor(0xFF000000);
            // Being clickable, the column takes its own taps, so they do not fall through to the
            // overlay's close listener.
            header.itemContainer.setClickable(true);
            header.itemContainer.setOnClickListener(new SimpleClickListener(1));
            header.itemContainer.setElevation(header.dpToPx(12));

            LinearLayout menuHeader = new LinearLayout(header.getContext());
            menuHeader.setOrientation(LinearLayout.HORIZONTAL);
            menuHeader.setGravity(Gravity.CENTER_VERTICAL);
            menuHeader.setPadding(header.dpToPx(16), header.dpToPx(10), header.dpToPx(8), header.dpToPx(10));
            menuHeader.setBackgroundColor(0xFF151515);

            TextView menuTitle = new TextView(header.getContext());
            menuTitle.setText("MENU");
            menuTitle.setTextColor(0xFFFFFFFF);
            menuTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            menuTitle.setTypeface(menuTitle.getTypeface(), Typeface.BOLD);
            menuHeader.addView(menuTitle, new LinearLayout.LayoutParams(0, header.dpToPx(46), 1));

            TextView closeMenu = new TextView(header.getContext());
            closeMenu.setText("✕");
            closeMenu.setTextColor(0xFFFFFFFF);
            closeMenu.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            closeMenu.setGravity(Gravity.CENTER);
            // Kind 3 means the close mark slides the menu out as well.
            closeMenu.setOnClickListener(new HeaderMenuClickListener(header, 3));
            menuHeader.addView(closeMenu, new LinearLayout.LayoutParams(header.dpToPx(46), header.dpToPx(46)));
            header.itemContainer.addView(menuHeader, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ));

            header.addItem(R.id.action_settings, "PENGATURAN");

            Context menuContext = header.getContext();
            MainActivity menuActivity = menuContext instanceof MainActivity ? (MainActivity) menuContext : null;
            Channel menuChannel = null;
            // EDIT PROFIL and the channel items need a MainActivity context that is connected, has
            // a service and a client, and whose client reports a channel id above zero that is
            // found in channelsById.
            if (menuActivity != null && menuActivity.activityState != null && menuActivity.activityState.connected && menuActivity.getService() != null && menuActivity.getClient() != null) {
                int menuChannelId = menuActivity.getClient().getMyChannelID();
                if (menuChannelId > 0) menuChannel = (Channel) menuActivity.getService().channelsById.get(menuChannelId);
            }
            if (menuChannel != null) header.addItem(R.id.action_statusnick, "EDIT PROFIL");
            header.addItem(R.id.action_member_vip, "MEMBER VIP");
            SibarugaPresentationLayout menuDrawer = header.findPresentationLayout();
            // The four channel items also need addChannelToDrawer to return true for that channel.
            if (menuChannel != null && menuDrawer != null && menuDrawer.addChannelToDrawer(menuChannel)) {
                header.addItem(R.id.action_channel_logo, "LOGO CH");
                header.addItem(R.id.action_channel_topic_policy, "TOPIK & KEBIJAKAN CH");
                header.addItem(R.id.action_channel_overlay, "PESAN OVERLAY CH");
                header.addItem(R.id.action_channel_running_text, "RUNNING TEXT CH");
            }
            header.addItem(R.id.action_online_users, "ONLINE USERS");

            View disconnectItem = header.createItemView("PUTUSKAN KONEKSI");
            // Kind 4 falls to the default branch: close the menu, then select the server browser
            // action.
            disconnectItem.setOnClickListener(new HeaderMenuClickListener(header, 4));
            header.itemContainer.addView(disconnectItem);

            // Column width is 58% of the screen width, truncated; on a 1080-pixel-wide display
            // that is 1080 × 0.58 = 626.4, so 626 pixels.
            int drawerWidth = (int) (header.getResources().getDisplayMetrics().widthPixels * 0.58f);
            FrameLayout.LayoutParams dlp = new FrameLayout.LayoutParams(
                drawerWidth,
                ViewGroup.LayoutParams.MATCH_PARENT,
                Gravity.END
            );

            header.panel.addView(header.itemContainer, dlp);
            ViewCompat.setOnApplyWindowInsetsListener(header.itemContainer, new MarginInsetsListener(8));

            presentationLayout.addView(header.panel, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            ));
            header.itemContainer.post(new MainHeaderRunnable(header, 2));
        }

        // Nothing more happens when no panel was built or the menu is already visible, so a second
        // tap does not restart the slide.
        if (header.panel == null || header.itemContainer == null || header.panel.getVisibility() == View.VISIBLE) return;

        // Stops any running animation on the column before its start position is set.
        header.itemContainer.animate().cancel();

        // Start off-screen to the right before sliding in.
        ViewGroup.LayoutParams lp = header.itemContainer.getLayoutParams();
        // The start offset is the measured width, else the layout width, else 240 dp; a column
        // built just now has width 0, so on a 1080-pixel display it starts 626 pixels to the
        // right.
        float startX = header.itemContainer.getWidth() > 0
                      ? header.itemContainer.getWidth()
                      : (lp != null && lp.width > 0 ? lp.width : header.dpToPx(240));

        header.itemContainer.setTranslationX(startX);
        header.panel.setVisibility(View.VISIBLE);
        // The slide itself runs from a posted MainHeaderRunnable after the panel has been made
        // visible.
        header.itemContainer.post(new MainHeaderRunnable(header, 1));
        break;
            case 2:
        header.slideOutPanel();
        break;
            case 3:
        header.slideOutPanel();
        break;
            default:
        if (header.blockIfTransmitting()) return;
        header.slideOutPanel();
        header.selectMenuItem(R.id.action_server_browser);
        break;
        }
    }
}
