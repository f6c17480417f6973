/*
 * Builds the strip placed at the start of a TextInputLayout: a checkable icon button followed by a
 * prefix text view, laid out horizontally. The constructor reads tint, icon, size, scale type and
 * prefix settings from the wrapped TypedArray by index, then adds both children. Visibility
 * changes flow from setStartIconDrawable to setStartIconVisible to updateVisibility, which hides
 * the whole strip only when neither child is shown. The prefix padding is recomputed on icon
 * visibility changes and on every measure, using the icon's state and the paddings of the layout's
 * e field.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.material.internal.CheckableImageButton;
import com.google.android.material.textfield.TextInputLayout;
import com.latimjong.tt5.R;

public final class StartIconLayout extends LinearLayout {

  public final TextInputLayout textInputLayout;
  public final ActionBarTabTextView prefixTextView;

  public final CheckableImageButton startIconView;
  public View.OnLongClickListener startIconLongClickListener;

  public ColorStateList startIconTintList;
  public PorterDuff.Mode startIconTintMode;
  public ImageView.ScaleType startIconScaleType;

  public int startIconSize;

  public CharSequence prefixText;
  public boolean prefixSuppressed;

  public StartIconLayout(TextInputLayout textInputLayout, TypedArrayWrapper arr) {
    super(textInputLayout.getContext());
    this.textInputLayout = textInputLayout;

    // Starts hidden; updateVisibility near the end of the constructor sets the real state.
    setVisibility(GONE);
    setOrientation(HORIZONTAL);
    setLayoutParams(
        new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.START));

    startIconView =
        (CheckableImageButton)
            LayoutInflater.from(getContext())
                .inflate(R.layout.design_text_input_start_icon, this, false);
    // Only on API 22 and older, the button gets a ripple background built with a 4 dp value.
    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
      startIconView.setBackground(
          RippleDrawables.createRippleBackground(
              startIconView.getContext(), (int) ViewUtils.dpToPxFloat(startIconView.getContext(), 4)));
    }
    prefixTextView = new ActionBarTabTextView(getContext(), null);

    // A large font scale removes the icon's end margin, which also shrinks getStartOffset.
    if (SibarugaApi.hasLargeFontScale(getContext())) {
      ((MarginLayoutParams) startIconView.getLayoutParams()).setMarginEnd(0);
    }

    final View.OnLongClickListener listener = this.startIconLongClickListener;
    startIconView.setOnClickListener(null);
    SibarugaApi.configureClickable(startIconView, listener);
    this.startIconLongClickListener = null;
    startIconView.setOnLongClickListener(null);
    SibarugaApi.configureClickable(startIconView, null);

    TypedArray attributes = (TypedArray) arr.wrapped;
    // Tint list and mode are read before the drawable at 66, so setStartIconDrawable already tints
    // with them. The content description (65) and checkable flag (64, default true) are applied
    // only when that drawable is present.
    if (attributes.hasValue(69)) {
      startIconTintList = SibarugaApi.getColorStateList(getContext(), arr, 69);
    }
    if (attributes.hasValue(70)) {
      startIconTintMode = ViewUtils.toPorterDuffMode(attributes.getInt(70, -1), null);
    }
    if (attributes.hasValue(66)) {
      setStartIconDrawable(arr.getDrawable(66));
      if (attributes.hasValue(65)) {
        CharSequence description = attributes.getText(65);
        // A reference comparison that skips the set when the same object is already there.
        if (startIconView.getContentDescription() != description) {
          startIconView.setContentDescription(description);
        }
      }
      startIconView.setCheckable(attributes.getBoolean(64, true));
    }

    // Defaults to the minimum touch-target dimension. The field starts at 0, so a size of 0 leaves
    // the button's minimum dimensions untouched.
    int startIconSize =
        attributes.getDimensionPixelSize(
            67, getResources().getDimensionPixelSize(R.dimen.mtrl_min_touch_target_size));
    if (startIconSize < 0) {
      throw new IllegalArgumentException("startIconSize cannot be less than 0");
    }
    if (startIconSize != this.startIconSize) {
      this.startIconSize = startIconSize;
      startIconView.setMinimumWidth(startIconSize);
      startIconView.setMinimumHeight(startIconSize);
    }
    if (attributes.hasValue(68)) {
      startIconScaleType = SibarugaApi.toScaleType(attributes.getInt(68, -1));
      startIconView.setScaleType(startIconScaleType);
    }

    prefixTextView.setVisibility(GONE);
    prefixTextView.setId(R.id.textinput_prefix_text);
    prefixTextView.setLayoutParams(
        new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    prefixTextView.setAccessibilityLiveRegion(View.ACCESSIBILITY_LIVE_REGION_POLITE);
    TextAppearanceUtils.setTextAppearance(attributes.getResourceId(60, 0), this.prefixTextView);
    if (attributes.hasValue(61)) {
      prefixTextView.setTextColor(arr.getColorStateList(61));
    }
    CharSequence prefix = attributes.getText(59);
    // An empty prefix is stored as null so that updateVisibility hides the prefix view, though the
    // empty text is still set on it.
    this.prefixText = TextUtils.isEmpty(prefix) ? null : prefix;
    prefixTextView.setText(prefix);

    updateVisibility();
    addView(startIconView);
    addView(prefixTextView);
  }

  /**
   * Horizontal space taken before the input text. For example, padding 0 plus prefix start padding
   * 0 plus a visible 48 px icon with an 8 px end margin gives 56. It uses the measured width, so
   * it is meaningful only after a measure pass.
   */
  public final int getStartOffset() {
    int startIconAndStartPadding =
        startIconView.getVisibility() == VISIBLE
            ? startIconView.getMeasuredWidth()
                + ((MarginLayoutParams) startIconView.getLayoutParams()).getMarginEnd()
            : 0;
    return getPaddingStart()
        + prefixTextView.getPaddingStart()
        + startIconAndStartPadding;
  }

  public final void setStartIconDrawable(Drawable startIconDrawable) {
    startIconView.setImageDrawable(startIconDrawable);
    if (startIconDrawable != null) {
      // The tint is applied before the icon is made visible, then refreshed against the layout's
      // drawable states.
      SibarugaApi.tintIcon(
          textInputLayout,
          startIconView,
          startIconTintList,
          startIconTintMode);
      setStartIconVisible(true);
      SibarugaApi.tintIconWithStates(
          textInputLayout,
          startIconView,
          startIconTintList);
    } else {
      // A null drawable hides the icon and clears its click listeners and content description.
      setStartIconVisible(false);
      final View.OnLongClickListener listener = this.startIconLongClickListener;
      startIconView.setOnClickListener(null);
      SibarugaApi.configureClickable(startIconView, listener);
      this.startIconLongClickListener = null;
      startIconView.setOnLongClickListener(null);
      SibarugaApi.configureClickable(startIconView, null);
      if (startIconView.getContentDescription() != null) {
        startIconView.setContentDescription(null);
      }
    }
  }

  public final void setStartIconVisible(boolean visible) {
    // Acts only on an actual change, so padding and visibility are not recomputed redundantly.
    if ((startIconView.getVisibility() == VISIBLE) != visible) {
      startIconView.setVisibility(visible ? VISIBLE : GONE);
      updatePrefixPadding();
      updateVisibility();
    }
  }

  public final void updatePrefixPadding() {
    // Nothing is done until the e field is set; onMeasure retries on every pass.
    if (textInputLayout.e == null) {
      return;
    }
    // The start padding is 0 beside a visible icon, otherwise it matches e's start padding. Top
    // and bottom come from e's compound padding, and the end padding is a fixed dimension
    // separating the prefix from the text.
    this.prefixTextView.setPaddingRelative(
        startIconView.getVisibility() == VISIBLE
            ? 0
            : this.textInputLayout.e.getPaddingStart(),
        this.textInputLayout
            .e
            .getCompoundPaddingTop(),
        getContext()
            .getResources()
            .getDimensionPixelSize(R.dimen.material_input_text_to_prefix_suffix_padding),
        this.textInputLayout
            .e
            .getCompoundPaddingBottom());
  }

  public final void updateVisibility() {
    final int newVisibility = (prefixText == null || prefixSuppressed) ? GONE : VISIBLE;
    // The container stays visible while either the icon or the prefix is visible.
    setVisibility(startIconView.getVisibility() == VISIBLE || newVisibility == VISIBLE ? VISIBLE : GONE);
    prefixTextView.setVisibility(newVisibility);
    textInputLayout.q();
  }

  @Override
  public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    // Re-applied after each measure, so the padding follows e's current compound padding.
    updatePrefixPadding();
  }
}
