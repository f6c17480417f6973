/*
 * Floating badge that shows a user's avatar and display name in a rounded pill at the top-start
 * corner. The constructor builds the pill hidden and scaled to 75%. showUser resolves the name and
 * colour and replaces any queued entry with the new one. It then cancels a running animation and
 * posts a BadgeAnimator, given this view, to run later on the UI thread.
 */
package unnamed;

import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.latimjong.tt5.R;

import dk.galbemex.User;
import dk.galbemex.gui.MainActivity;
import dk.galbemex.gui.SibarugaProfileImageView;

import java.util.ArrayDeque;
import java.util.Locale;

public final class UserBadgeView extends FrameLayout {
  public final LinearLayout container;
  public final TextView nameView;
  public final SibarugaProfileImageView avatarView;
  
  /**
   * Pending badge entries. showUser clears it before each offer, so each call leaves only its own
   * entry.
   */
  public final ArrayDeque queue = new ArrayDeque();
  /**
   * Checked by showUser to cancel a running animation before posting a new one.
   */
  public boolean animating;
  public View verticalAnchor;

  public UserBadgeView(MainActivity activity) {
        super(activity, null);
        // With clipping off, children may draw past this frame's bounds and padding.
        setClipChildren(false);
        setClipToPadding(false);
        setClickable(false);
        setFocusable(false);
        // The badge is decorative: it is not clickable, not focusable and hidden from
        // accessibility services.
        setImportantForAccessibility(FrameLayout.IMPORTANT_FOR_ACCESSIBILITY_NO);

        container = new LinearLayout(activity);
        container.setOrientation(LinearLayout.HORIZONTAL);
        // The avatar and name line up on one centre line.
        container.setGravity(Gravity.CENTER_VERTICAL);
        container.setPadding(dp(5), dp(2), dp(7), dp(2));
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(-1207959552);
        gradientDrawable.setCornerRadius(dp(13));
        // The stroke stays at least 1 px even where dp(1) rounds to 0, for example at density 0.4.
        gradientDrawable.setStroke(Math.max(1, dp(1)), -1722417167);
        container.setBackground(gradientDrawable);

        avatarView = new SibarugaProfileImageView(activity);
        avatarView.setImageResource(R.drawable.man_blue);
        container.addView(avatarView, new LinearLayout.LayoutParams(dp(24), dp(24)));

        nameView = new TextView(activity);
        nameView.setSingleLine(true);
        nameView.setMaxWidth(dp(150));
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        nameView.setTextSize(11.0f);
        nameView.setTypeface(nameView.getTypeface(), Typeface.BOLD);
        
        // The name width is capped by setMaxWidth and ellipsized at the end.
        LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        nameParams.leftMargin = dp(5);
        container.addView(nameView, nameParams);

        // The badge sits at the top-start corner with a fixed 30 dp height.
        addView(container, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, dp(30), Gravity.TOP | Gravity.START));

        // Starts shrunk to 75% and invisible, and stays hidden until an animation shows it.
        container.setScaleX(0.75f);
        container.setScaleY(0.75f);
        container.setVisibility(View.INVISIBLE);
    }

  public final int dp(int n) {
    // Rounds to the nearest pixel. Example: 13 dp at density 2.625 is 34.125, plus 0.5 gives
    // 34.625, truncated to 34.
    return (int) ((((float) n) * getResources().getDisplayMetrics().density) + 0.5f);
  }

  public final void showUser(User user, boolean smallImage) {
    // A null user or a blank display name returns early and leaves any current badge and queue
    // untouched.
    if (user == null) {
      return;
    }
    String displayName = MicGainConverter.getDisplayName(getContext(), user);
    if (displayName == null || displayName.trim().isEmpty()) {
      return;
    }
    String callsign = SibarugaProfileImageView.normalizeCallsign(user.szUsername);
    int color = (user.nStatusMode & 255) == 1 ? -7697782 : -15863; // status mode 1 -> grey, otherwise amber
    // The lookup key is trimmed and upper-cased with Locale.ROOT, so the match does not depend on
    // the device locale.
    ColorTag colorTag = (ColorTag) ColorNames.colorsByName.get(callsign.trim().toUpperCase(Locale.ROOT));
    if ((user.nStatusMode & 255) != 1 && colorTag != null) { // outside status mode 1 a tagged name uses its own colour
      color = ColorNames.colorForName(colorTag.name);
    }
    // Clearing first drops any badge still waiting, so rapid calls show only the latest user.
    queue.clear();
    queue.offer(new BadgeEntry(displayName.trim(), callsign, color, smallImage));
    if (animating) { //Si ya hay una animación en curso se cancela
       container.animate().cancel();
       // Hiding the pill and clearing the flag lets the new animator start from the hidden state
       // rather than mid-animation.
       container.setVisibility(View.INVISIBLE);
       animating = false;
    }
    // Posting defers the animation to the view's message queue until after this call returns.
    post(new BadgeAnimator(this, 0));
  }
  
  public void setVerticalAnchor(View verticalAnchor) {
    this.verticalAnchor = verticalAnchor;
  }
}
