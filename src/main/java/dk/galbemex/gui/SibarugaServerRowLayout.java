/*
 * Implements a server list row that restyles itself only when inflated inside
 * SibarugaServerListActivity. After inflation it styles the icon, name and summary and moves the
 * text block to the right of the icon. On each layout pass it asks ServerIconLoader for an icon by
 * the row's current name, and it wraps click listeners in ClickActionHandler. In any other
 * activity it behaves as a plain RelativeLayout.
 */
package dk.galbemex.gui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.latimjong.tt5.R;

import unnamed.ClickActionHandler;
import unnamed.ServerIconLoader;

public class SibarugaServerRowLayout extends RelativeLayout {

    public SibarugaServerRowLayout(Context context) {
        super(context);
    }

    public SibarugaServerRowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void onFinishInflate() {
        super.onFinishInflate();
        if (!(getContext() instanceof SibarugaServerListActivity)) {
            return;
        }

        // Each view is null-checked below, so a layout lacking one of them still inflates.
        ImageView icon = (ImageView) findViewById(R.id.servericon);
        TextView name = (TextView) findViewById(R.id.server_name);
        TextView info = (TextView) findViewById(R.id.server_summary);

        if (icon != null) {
            icon.setVisibility(View.VISIBLE);
            icon.setImageResource(R.drawable.teamtalk_green);
            icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            icon.setBackgroundColor(Color.TRANSPARENT);
        }
        if (info != null) {
            info.setVisibility(View.VISIBLE);
            info.setTextSize(8f);
            info.setMaxLines(1);
            info.setTextColor(0xFFFFC857);
            info.setAlpha(0.68f);
        }
        // The name's parent is taken as the text container. Its layout params are cast to
        // RelativeLayout.LayoutParams, so that parent has to sit directly inside this layout.
        if (name != null && name.getParent() instanceof View) {
            View textWrap = (View) name.getParent();
            LayoutParams lp = (LayoutParams) textWrap.getLayoutParams();
            lp.removeRule(ALIGN_PARENT_START);
            lp.addRule(RelativeLayout.END_OF, R.id.servericon);
            lp.addRule(ALIGN_PARENT_END);
            lp.addRule(CENTER_VERTICAL);
            lp.setMarginStart(dp(8));
            textWrap.setLayoutParams(lp);
            name.setTextSize(12f);
            name.setTextColor(0xFFFFC857);
            name.setAlpha(1.0f);
        }

        setMinimumHeight(dp(40));
        // Padding in dp: 6 left, 2 top, 32 right, 2 bottom.
        setPadding(dp(6), dp(2), dp(32), dp(2));
        setBackgroundResource(R.drawable.sibaruga_server_row);
        setClickable(true);
        setFocusable(true);
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Runs on every layout pass, so a row whose name text changes gets the matching icon on
        // its next layout; a blank name keeps the current icon.
        super.onLayout(changed, left, top, right, bottom);
        if (!(getContext() instanceof SibarugaServerListActivity)) {
            return;
        }
        TextView name = (TextView) findViewById(R.id.server_name);
        ImageView icon = (ImageView) findViewById(R.id.servericon);
        if (name == null || icon == null || name.getText() == null) {
            return;
        }
        String serverName = name.getText().toString().trim();
        if (!serverName.isEmpty()) {
            ServerIconLoader.loadIcon(getContext(), icon, serverName);
        }
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        // Null listeners, and listeners set in other activities, pass through unwrapped, so
        // clearing the listener still works.
        if (listener != null && getContext() instanceof SibarugaServerListActivity) {
            super.setOnClickListener(new ClickActionHandler(this, 12, listener));
        } else {
            super.setOnClickListener(listener);
        }
    }

    /**
     * Rounds to the nearest pixel; for example, 8 dp at density 2.0 gives 16.5, which truncates to
     * 16 px.
     */
    public final int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
