/*
 * Parcelable bundle of badge display settings: colours, resource ids, text, descriptions, sizes,
 * offsets, alpha and visibility. Boxed fields use null to mean unset. The no-argument constructor
 * sets the defaults, and writeToParcel flattens every field in one fixed order, with CREATOR
 * supplied by a shared ParcelCreator.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

public final class BadgeStyle implements Parcelable {
    public static final Parcelable.Creator<BadgeStyle> CREATOR = new ParcelCreator(4);
    public Integer verticalOffset;
    public Integer textHorizontalOffset;
    public Integer textVerticalOffset;
    public Integer extraHorizontalOffset;
    public Boolean clampToParent;
    public int resId;
    public Integer backgroundColor;
    public Integer textColor;
    public Integer textAppearanceResId;
    public Integer shapeResId;
    public Integer shapeOverlayResId;
    public Integer textShapeResId;
    public Integer textShapeOverlayResId;
    public String text;
    public Locale locale;
    public CharSequence contentDescription;
    public CharSequence emptyContentDescription;
    public int pluralsResId;
    public int overflowDescriptionResId;
    public Integer gravity;
    public Integer width;
    public Integer height;
    public Integer textWidth;
    public Integer textHeight;
    public Integer horizontalOffset;
    public int alpha;
    public int number;
    public int maxCharacterCount;
    public int maxNumber;
    public Boolean visible;

    /**
     * Starts fully opaque (alpha 255) and visible, with number and both maximum fields at -2.
     */
    public BadgeStyle() {
        alpha = 255;
        number = -2;
        maxCharacterCount = -2;
        maxNumber = -2;
        visible = Boolean.TRUE;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // The write order is the parcel layout. Code that reads a BadgeStyle back must consume the
        // fields in exactly this sequence, so adding or moving a field means changing both sides.
        dest.writeInt(resId);
        // Boxed values go through writeSerializable so that null survives the round trip.
        dest.writeSerializable(backgroundColor);
        dest.writeSerializable(textColor);
        dest.writeSerializable(textAppearanceResId);
        dest.writeSerializable(shapeResId);
        dest.writeSerializable(shapeOverlayResId);
        dest.writeSerializable(textShapeResId);
        dest.writeSerializable(textShapeOverlayResId);
        dest.writeInt(alpha);
        dest.writeString(text);
        dest.writeInt(number);
        dest.writeInt(maxCharacterCount);
        dest.writeInt(maxNumber);
        // Descriptions are written as plain strings, so any spans or styling in the CharSequence
        // are dropped.
        dest.writeString(contentDescription != null ? contentDescription.toString() : null);
        dest.writeString(emptyContentDescription != null ? emptyContentDescription.toString() : null);
        dest.writeInt(pluralsResId);
        dest.writeSerializable(gravity);
        dest.writeSerializable(width);
        dest.writeSerializable(height);
        dest.writeSerializable(textWidth);
        dest.writeSerializable(textHeight);
        dest.writeSerializable(horizontalOffset);
        dest.writeSerializable(verticalOffset);
        dest.writeSerializable(extraHorizontalOffset);
        dest.writeSerializable(textHorizontalOffset);
        dest.writeSerializable(textVerticalOffset);
        dest.writeSerializable(visible);
        dest.writeSerializable(locale);
        dest.writeSerializable(clampToParent);
    }

    /**
     * Sets no fields, so alpha, number and both maximum fields stay 0 and visible stays null,
     * unlike the no-argument constructor.
     */
    public BadgeStyle(int marker) {}
}
