/*
 * Gathers static helpers, plus an abstract font-loading base whose subclasses supply the typeface
 * callbacks and factory methods. Avatar images go through decodeAvatarBitmap, which samples large
 * images down, and encodeAvatarBitmap, which fixes the size, picks PNG or JPEG through
 * compressBitmap and base64-encodes the bytes. Channel presentation calls build their JSON with
 * buildChannelJson, and all of them go through sendJsonRequest, which owns the HTTP connection and
 * maps errors to exceptions. The Parcel field writers share one framing scheme: beginParcelHeader
 * reserves a length slot, and finishParcelHeader fills it after the payload, so each begin is
 * paired with a finish. The other helpers style dialogs and controls, resolve theme attributes and
 * motion easing, compute RecyclerView scrollbar values, check permissions, and clear a framework
 * resource cache by reflection, with the reflective lookups cached in static fields.
 */
package unnamed;

import android.animation.TimeInterpolator;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.LongSparseArray;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.view.animation.PathInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.TooltipCompat;
import androidx.core.app.RemoteInput;
import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;
import androidx.core.content.res.FontResourcesParserCompat;
import androidx.core.graphics.PathParser;
import androidx.core.graphics.TypefaceCompatUtil;
import androidx.core.provider.FontsContractCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.material.resources.MaterialAttributes;
import com.google.android.material.shape.CornerFamily;
import com.google.android.material.shape.CornerTreatment;
import com.google.android.material.shape.CutCornerTreatment;
import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.material.shape.RoundedCornerTreatment;
import com.latimjong.tt5.R;

import dk.galbemex.gui.SibarugaAvatarCropActivity;

import java.util.Objects;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import kotlin.jvm.internal.ClassReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances exist only through subclasses, which implement the abstract font callbacks and
 * factories; every other member is static and needs no instance.
 */
public abstract class SibarugaUtils {
    public static Field cacheField;
    public static boolean cacheFieldLoaded;
    /**
     * Each reflective handle is paired with a Loaded flag that is set after the first lookup,
     * whether or not the lookup succeeded. A missing class or field is therefore looked up once
     * and afterwards stays null.
     */
    public static Class themedResourceCacheClass;
    public static boolean themedResourceCacheLoaded;
    public static Field unthemedEntriesField;
    public static boolean unthemedEntriesFieldLoaded;
    public static Field implField;
    public static boolean implFieldLoaded;
    public static volatile boolean initialized;

    public SibarugaUtils() {
    }

    /**
     * The int argument is ignored, so this behaves like the no-argument constructor.
     */
    public SibarugaUtils(int i) {}

    /**
     * Clears the unthemed-entries map of the ThemedResourceCache object passed in as resources,
     * reaching it by reflection. A missing class, a missing field or an unreadable value is logged
     * and the method returns quietly, so on a platform without this class the call does nothing.
     * The object must be an instance of that class, or Field.get throws IllegalArgumentException,
     * which is not caught here.
     */
    public static void flushThemedResourceCache(@NonNull final Object resources) {
        if (!themedResourceCacheLoaded) {
            try {
                themedResourceCacheClass = Class.forName("android.content.res.ThemedResourceCache");
            } catch (ClassNotFoundException e) {
                Log.e("ResourcesFlusher", "Could not find ThemedResourceCache class", e);
            }
            themedResourceCacheLoaded = true;
        }

        if (themedResourceCacheClass == null) {
            return;
        }

        if (!unthemedEntriesFieldLoaded) {
            try {
                unthemedEntriesField = themedResourceCacheClass.getDeclaredField("mUnthemedEntries");
                // setAccessible lets Field.get read the field whatever its access modifier.
                unthemedEntriesField.setAccessible(true);
            } catch (NoSuchFieldException e) {
                Log.e("ResourcesFlusher", "Could not retrieve ThemedResourceCache#mUnthemedEntries field", e);
            }
            unthemedEntriesFieldLoaded = true;
        }

        if (unthemedEntriesField == null) {
            return;
        }

        LongSparseArray<?> unthemedEntries;
        try {
            unthemedEntries = (LongSparseArray<?>) unthemedEntriesField.get(resources);
        } catch (IllegalAccessException e) {
            Log.e("ResourcesFlusher", "Could not retrieve value from ThemedResourceCache#mUnthemedEntries", e);
            unthemedEntries = null;
        }

        // A null value, whether from the field itself or from a failed read, is skipped. Otherwise
        // clear empties the map in place.
        if (unthemedEntries != null) {
            unthemedEntries.clear();
        }
    }

    /**
     * Decodes the image at avatarUri in two passes: first only the dimensions, then the pixels at
     * a power-of-two sample size that keeps each side at most 3200 pixels. The stream is opened a
     * second time because the first pass consumed it. A null URI or unreadable dimensions go to
     * throwState with a code string and return null. A failed pixel decode throws
     * IllegalArgumentException.
     */
    public static Bitmap decodeAvatarBitmap(SibarugaAvatarCropActivity activity, Uri avatarUri) throws IOException {
        if (avatarUri == null) {
            MarginInsetsListener.throwState("avatar_not_selected");
            return null;
        }

        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // inJustDecodeBounds fills outWidth and outHeight without allocating pixels, so even a
        // very large image costs no bitmap memory in this pass.
        bounds.inJustDecodeBounds = true;

        try (InputStream input = activity.getContentResolver().openInputStream(avatarUri)) {
            BitmapFactory.decodeStream(input, null, bounds);
        }

        // BitmapFactory sets these to -1 on a decode error, so non-positive values mean there is
        // no usable image header.
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            MarginInsetsListener.throwState("avatar_decode_failed");
            return null;
        }

        // The sample size doubles until both sides fit. For example, 8000 x 6000 needs 4: at 2 the
        // width is still 4000, and at 4 the image is 2000 x 1500.
        int maxDecodeSize = 3200;
        int sampleSize = 1;
        while (bounds.outWidth / sampleSize > maxDecodeSize
                || bounds.outHeight / sampleSize > maxDecodeSize) {
            sampleSize *= 2;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        // ARGB_8888 keeps a full alpha channel and 8 bits per color in the decoded bitmap.
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;

        Bitmap bitmap;

        try (InputStream input = activity.getContentResolver().openInputStream(avatarUri)) {
            bitmap = BitmapFactory.decodeStream(input, null, options);

            if (bitmap == null) {
                throw new IllegalArgumentException("avatar_decode_failed");
            }
        }

        return bitmap;
    }

    /**
     * Fetches one channel's presentation settings with a GET whose query carries the server id,
     * the channel id and the URL-encoded key. A null key is sent as an empty value. Failures
     * surface from sendJsonRequest, and the parsed body goes to ChannelPropResult.
     */
    public static ChannelPropResult getChannelPresentation(
            int serverId,
            @NonNull String token,
            @Nullable String channelKey,
            int channelId
    ) throws UnsupportedEncodingException, JSONException {
        // Only channel_key is encoded, because the ids are ints. A key such as "a b&c" becomes
        // "a+b%26c", so it cannot add extra query parameters.
        String path = "?server_id=" + serverId
                + "&channel_id=" + channelId
                + "&channel_key=" + URLEncoder.encode(
                channelKey == null ? "" : channelKey,
                "UTF-8");

        JSONObject body = sendJsonRequest(
                "GET",
                path,
                token,
                null);

        return new ChannelPropResult(body);
    }

    /**
     * Scales only the overlay's alpha by fraction, then passes the scaled overlay and
     * backgroundColor to ColorMath.blendColors in that order.
     */
    public static int withAlphaScale(
            float fraction,
            int backgroundColor,
            int overlayColor) {
        // The overlay's own alpha is scaled by fraction and rounded, so alpha 200 at 0.5 gives
        // 100. A fraction outside 0..1 can give a value outside 0..255.
        int overlayAlpha = Color.alpha(overlayColor);

        int scaledOverlay = ColorMath.withAlpha(
                overlayColor,
                Math.round(overlayAlpha * fraction));

        return ColorMath.blendColors(scaledOverlay, backgroundColor);
    }

    /**
     * Throws IllegalArgumentException with no message when expression is false.
     */
    public static void checkArgument(boolean expression) {
        if (!expression) {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Unlike checkArgument, a failure goes to MarginInsetsListener.throwState with the caller's
     * message.
     */
    public static void checkCondition(@NonNull String message, boolean condition) {
        if (!condition) {
            MarginInsetsListener.throwState(message);
        }
    }

    /**
     * TextUtils.isEmpty treats null and a zero-length string alike, so a string of spaces still
     * passes.
     */
    public static void checkNotEmpty(String string) {
        if (TextUtils.isEmpty(string)) {
            MarginInsetsListener.throwState("Given String is empty or null");
        }
    }

    public static void checkNotEmptyWithMessage(@Nullable String string, @NonNull String message) {
        if (TextUtils.isEmpty(string)) {
            MarginInsetsListener.throwState(message);
        }
    }

    /**
     * Throws NullPointerException with a fixed message when object is null, and otherwise does
     * nothing.
     */
    public static <T> void checkNotNull(@Nullable T object) {
        if (object == null) {
            throw new NullPointerException("null reference");
        }
    }

    public static <T> void checkNotNullWithMessage(@Nullable T reference, @NonNull String message) {
        if (reference == null) {
            throw new NullPointerException(message);
        }
    }

    /**
     * Adds the running_text fields to the common channel fields and sends them as a PUT with an
     * empty query. Null strings become empty strings because JSONObject.put with a null value
     * removes the key instead of storing it, so the server receives every field.
     */
    public static ChannelPropResult updateRunningText(@NonNull String token, int server_id, int channel_id, String key,
                                               boolean active, String message, String starts_at, String ends_at) throws JSONException {
        JSONObject body = buildChannelJson(server_id, key, "running_text", channel_id);
        body.put("active", active);
        body.put("message", message == null ? "" : message);
        body.put("starts_at", starts_at == null ? "" : starts_at);
        body.put("ends_at", ends_at == null ? "" : ends_at);
        return new ChannelPropResult(sendJsonRequest("PUT", "", token, body));
    }

    /**
     * Has the same shape as updateRunningText, plus a title and a display time for the overlay.
     */
    public static ChannelPropResult updateOverlay(@NonNull String token, int server_id, int channel_id, String key,
                                           boolean active, String title, String message, int seconds, String starts_at, String ends_at) throws JSONException {
        JSONObject body = buildChannelJson(server_id, key, "overlay", channel_id);
        body.put("active", active);
        body.put("title", title == null ? "" : title);
        body.put("message", message == null ? "" : message);
        // display_seconds is clamped to 3..3600: 0 becomes 3, 5000 becomes 3600, and 30 stays 30.
        body.put("display_seconds", Math.max(3, Math.min(3600, seconds)));
        body.put("starts_at", starts_at == null ? "" : starts_at);
        body.put("ends_at", ends_at == null ? "" : ends_at);
        return new ChannelPropResult(sendJsonRequest("PUT", "", token, body));
    }


    /**
     * Starts a length-prefixed field: a header int with fieldId in the low 16 bits and all high
     * bits set, then a zero placeholder for the length. It returns the position just after the
     * placeholder, which finishParcelHeader needs to patch the length. fieldId must fit in 16
     * bits, since the higher bits are already set by the mask.
     */
    public static int beginParcelHeader(@NonNull Parcel dest, int fieldId) {
        dest.writeInt(0xFFFF0000 | fieldId);
        dest.writeInt(0);
        return dest.dataPosition();
    }

    /**
     * Seeks 4 bytes back from startOffset to the placeholder, writes the payload size there, then
     * returns to the end. Example: header at 100, placeholder at 104, startOffset 108, payload
     * ending at 120; 12 is written at 104 and the position goes back to 120. Nested pairs work
     * because each one keeps its own startOffset.
     */
    public static void finishParcelHeader(@NonNull Parcel dest, int startOffset) {
        int endOffset = dest.dataPosition();
        dest.setDataPosition(startOffset - 4);
        dest.writeInt(endOffset - startOffset);
        dest.setDataPosition(endOffset);
    }

    /**
     * Loads a font resource by copying it to a temporary file, since Typeface.createFromFile needs
     * a path. Failing to get the temp file, to copy it or to build the typeface returns null. Once
     * the file has been obtained, the finally block deletes it on every path.
     */
    public Typeface createFromResourceFile(Context context, Resources resources, int id, String path, int style) {
        File tmpFile = TypefaceCompatUtil.getTempFile(context);
        if (tmpFile == null) {
            return null;
        }
        try {
            if (!TypefaceCompatUtil.copyToFile(tmpFile, resources, id)) {
                return null;
            }
            return Typeface.createFromFile(tmpFile.getPath());
        } catch (RuntimeException e) {
            return null;
        } finally {
            tmpFile.delete();
        }
    }

    /**
     * This is a subclass callback; postCallback delivers it on the main thread.
     */
    public abstract void onFontRequestFailed(int reason);

    /**
     * This is a subclass callback that receives a typeface once it has been loaded.
     */
    public abstract void onFontRetrieved(Typeface typeface);

    public abstract Typeface createFromFontFamily(
            Context context, FontResourcesParserCompat.FontFamilyFilesResourceEntry family, Resources resources, int style);

    public abstract Typeface createFromFontInfo(
            Context context, FontsContractCompat.FontInfo[] entries, int style);

    /**
     * Maps a CornerFamily value to a corner treatment. Any value other than CUT, including unknown
     * values, gives a rounded corner.
     */
    public static CornerTreatment createStrategy(int cornerFamily) {
        if (cornerFamily == CornerFamily.ROUNDED) {
            return new RoundedCornerTreatment();
        } else if (cornerFamily == CornerFamily.CUT) {
            return new CutCornerTreatment();
        } else {
            return new RoundedCornerTreatment();
        }
    }

    public static SharedPreferences getAppPreferences(Context context) {
        StringBuilder sb = new StringBuilder();
        sb.append(context.getPackageName());
        sb.append("_preferences");
        // package + "_preferences" is the file used by the default shared preferences, so both
        // read the same store.
        return context.getSharedPreferences(sb.toString(), Context.MODE_PRIVATE);
    }

    public static boolean isRtl(@NonNull View view) {
        return view.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * Accepts exactly 64 lowercase hex digits. Uppercase letters, null or any other length return
     * false, so the same digits in "ABC…" form fail while "abc…" passes.
     */
    public static boolean isValidHash(String hash) {
        if (hash == null || hash.length() != 64) return false;
        for (int i = 0; i < hash.length(); i++) {
            char c = hash.charAt(i);
            if ((c < '0' || c > '9') && (c < 'a' || c > 'f')) return false;
        }
        return true;
    }

    /**
     * Only a valid 64-digit hash is wrapped in the stage marker; anything else goes to throwState
     * and returns null.
     */
    public static String wrapReactionReceipt(String receipt) {
        if (isValidHash(receipt)) {
            return StringUtils.concat("[[SIBARUGA_STAGE_V2:", receipt, "]]");
        }
        MarginInsetsListener.throwState("Invalid reaction receipt");
        return null;
    }

    /**
     * On API 30 and above, both branches hand off to WindowCompat. Older versions edit the decor
     * view's systemUiVisibility directly: fitting clears the 0x700 bits, not fitting sets them,
     * and all other bits are kept.
     */
    public static void setDecorFitsSystemWindows(@NonNull Window window, boolean decorFitsSystemWindows) {
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt >= 35) {
            WindowCompat.setDecorFitsSystemWindows(window, decorFitsSystemWindows);
            return;
        }
        if (sdkInt >= 30) {
            WindowCompat.setDecorFitsSystemWindows(window, decorFitsSystemWindows);
            return;
        }
        View decorView = window.getDecorView();
        int systemUiVisibility = decorView.getSystemUiVisibility();
        decorView.setSystemUiVisibility(decorFitsSystemWindows ? systemUiVisibility & ~0x700 : systemUiVisibility | 0x700);
    }

    public static void setTooltipText(@NonNull View view, @Nullable CharSequence tooltipText) {
        if (Build.VERSION.SDK_INT >= 26) {
            view.setTooltipText(tooltipText);
            return;
        }
        // Below API 26 the tooltip handler's pending and shown tooltips are private to AppCompat,
        // which sets and removes the tooltip itself.
        TooltipCompat.setTooltipText(view, tooltipText);
    }

    /**
     * Colors in these styling helpers are packed ARGB ints. Padding is given in dp and rounded to
     * pixels by dpToPx, so it scales with screen density.
     */
    public static void styleActionLabel(TextView view) {
        view.setBackgroundResource(R.drawable.sibaruga_modern_action_bg);
        view.setTextColor(-657416);
        view.setTextSize(11f);
        view.setPadding(dpToPx(view, 8), dpToPx(view, 6), dpToPx(view, 8), dpToPx(view, 6));
    }

    /**
     * highlighted changes only the text color. The minimum height and width are zeroed so that the
     * padding alone sets the button's size, and the side padding is 10 dp instead of the label's
     * 8.
     */
    public static void styleButton(Button button, boolean highlighted) {
        button.setBackgroundResource(R.drawable.sibaruga_modern_action_bg);
        button.setTextColor(highlighted ? -8849665 : -657416);
        button.setTextSize(11f);
        button.setAllCaps(false);
        button.setMinHeight(0);
        button.setMinWidth(0);
        button.setPadding(dpToPx(button, 10), dpToPx(button, 6), dpToPx(button, 10), dpToPx(button, 6));
    }

    /**
     * Restyles an AlertDialog's window, panel, title, message and its positive and negative
     * buttons. A null dialog, window or decor view skips the matching part. The panel, title and
     * message views are found by framework id name at runtime; getIdentifier returns 0 for an
     * unknown name, and that view is then left unchanged.
     */
    public static void styleDialog(AlertDialog alertDialog) {
        if (alertDialog != null) {
            Window window = alertDialog.getWindow();
            if (window != null) {
                // With a transparent window background, the drawable set on parentPanel is the
                // only visible background.
                window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                // The width is 84% of the screen width, and the height wraps the content.
                window.setLayout((int) (alertDialog.getContext().getResources().getDisplayMetrics().widthPixels * 0.84f), ViewGroup.LayoutParams.WRAP_CONTENT);
                View decorView = window.getDecorView();
                if (decorView != null) {
                    int parentPanelId = decorView.getResources().getIdentifier("parentPanel", "id", "android");
                    View parentPanel = parentPanelId == 0 ? null : decorView.findViewById(parentPanelId);
                    if (parentPanel != null) {
                        parentPanel.setBackgroundResource(R.drawable.sibaruga_modern_card_bg);
                    }
                    int titleId = decorView.getResources().getIdentifier("alertTitle", "id", "android");
                    TextView titleView = titleId == 0 ? null : (TextView) decorView.findViewById(titleId);
                    if (titleView != null) {
                        titleView.setTextColor(-657416);
                        titleView.setTextSize(15f);
                        // Bold is applied on top of the current typeface.
                        titleView.setTypeface(titleView.getTypeface(), Typeface.BOLD);
                    }
                    int messageId = decorView.getResources().getIdentifier("message", "id", "android");
                    TextView messageView = messageId != 0 ? (TextView) decorView.findViewById(messageId) : null;
                    if (messageView != null) {
                        messageView.setTextColor(-5787211);
                        messageView.setTextSize(11.5f);
                    }
                }
            }
            // The positive button is styled as the highlighted action.
            Button positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            Button negativeButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            // Each button is styled only if getButton returned it, so a dialog without one of
            // these buttons is still handled.
            if (positiveButton != null) {
                styleButton(positiveButton, true);
            }
            if (negativeButton != null) {
                styleButton(negativeButton, false);
            }
        }
    }

    /**
     * The hint uses the same color as the dialog message text, and the padding is converted from
     * dp like the buttons'.
     */
    public static void styleInputField(EditText input) {
        input.setBackgroundResource(R.drawable.sibaruga_dialog_input_bg);
        input.setTextColor(-657416);
        input.setHintTextColor(-5787211);
        input.setTextSize(12f);
        input.setPadding(dpToPx(input, 10), dpToPx(input, 7), dpToPx(input, 10), dpToPx(input, 7));
    }

    /**
     * Maps the integer tint-mode codes listed here to PorterDuff modes. Any other code, negative
     * or unknown, returns defaultValue.
     */
    public static PorterDuff.Mode toPorterDuffMode(int tintMode, PorterDuff.Mode defaultValue) {
        switch (tintMode) {
            case 3:
                return PorterDuff.Mode.SRC_OVER;
            case 5:
                return PorterDuff.Mode.SRC_IN;
            case 9:
                return PorterDuff.Mode.SRC_ATOP;
            case 14:
                return PorterDuff.Mode.MULTIPLY;
            case 15:
                return PorterDuff.Mode.SCREEN;
            case 16:
                return PorterDuff.Mode.ADD;
            default:
                return defaultValue;
        }
    }

    /**
     * Returns the boxed wrapper class for a primitive Kotlin class reference, and the class itself
     * otherwise. The switch on the name's hashCode narrows the choice, and each case still checks
     * equals because different strings can share a hash. A name with no matching case falls
     * through and returns the primitive class.
     */
    public static final Class primitiveToWrapper(ClassReference kotlinClassRef) {
        Class cls = kotlinClassRef.getJClass();
        if (cls.isPrimitive()) {
            String name = cls.getName();
            switch (name.hashCode()) {
                case -1325958191:
                    if (name.equals("double")) {
                        return Double.class;
                    }
                    break;
                case 104431:
                    if (name.equals("int")) {
                        return Integer.class;
                    }
                    break;
                case 3039496:
                    if (name.equals("byte")) {
                        return Byte.class;
                    }
                    break;
                case 3052374:
                    if (name.equals("char")) {
                        return Character.class;
                    }
                    break;
                case 3327612:
                    if (name.equals("long")) {
                        return Long.class;
                    }
                    break;
                case 3625364:
                    if (name.equals("void")) {
                        return Void.class;
                    }
                    break;
                case 64711720:
                    if (name.equals("boolean")) {
                        return Boolean.class;
                    }
                    break;
                case 97526364:
                    if (name.equals("float")) {
                        return Float.class;
                    }
                    break;
                case 109413500:
                    if (name.equals("short")) {
                        return Short.class;
                    }
                    break;
            }
        }
        return cls;
    }

    /**
     * Float.parseFloat trims surrounding whitespace, so " 0.25" parses, while a non-number throws
     * NumberFormatException. Values outside 0..1, such as 1.2, are rejected.
     */
    public static float parseControlPoint(@NonNull String[] strings, int index) {
        float value = Float.parseFloat(strings[index]);

        if (value < 0 || value > 1) {
            throw new IllegalArgumentException(
                    "Motion easing control point value must be between 0 and 1; instead got: " + value
            );
        }

        return value;
    }

    /**
     * A new main-looper Handler is made on each call, so this can be called from any thread. The
     * callback runs later on the main thread, not before this method returns.
     */
    public void postCallback(final int typefaceStyle) {
        new Handler(Looper.getMainLooper()).post(() -> onFontRequestFailed(typefaceStyle));
    }

    /**
     * The base implementation always throws; only a subclass that overrides it can serve a list of
     * fonts.
     */
    public Typeface createFromFontInfoFallback(Context context, List<FontsContractCompat.FontInfo> fonts, int style) {
        throw new IllegalStateException("createFromFontInfoWithFallback must only be called on API 29+");
    }

    /**
     * The prefix includes "(", so "paths(…)" is not taken as "path". For example,
     * "cubic-bezier(0,0,1,1)" matches "cubic-bezier".
     */
    public static boolean isFunctionCall(@NonNull String value, @NonNull String functionName) {
        return value.startsWith(functionName.concat("(")) && value.endsWith(")");
    }

    /**
     * Reads a motion easing theme attribute as an interpolator, and returns defaultValue when the
     * attribute is missing. The resolved value must be a string. A function form,
     * cubic-bezier(x1,y1,x2,y2) or path(data), is parsed here; any other string is treated as an
     * interpolator resource and loaded by its resourceId.
     */
    @Nullable
    public static TimeInterpolator resolveMotionEasing(
            @NonNull Context context,
            int easingAttr,
            @Nullable TimeInterpolator defaultValue) {
        TypedValue easingValue = new TypedValue();

        // Passing true resolves references, so an attribute that points at a resource yields that
        // resource's value and resourceId.
        if (!context.getTheme().resolveAttribute(
                easingAttr,
                easingValue,
                true
        )) {
            return defaultValue;
        }

        if (easingValue.type != TypedValue.TYPE_STRING) {
            MarginInsetsListener.throwState(
                    "Motion easing theme attribute must be an @interpolator resource for ?attr/motionEasing*Interpolator attributes or a string for ?attr/motionEasing* attributes."
            );
            return null;
        }

        String easingString = String.valueOf(easingValue.string);

        // A string that is in neither function form is treated as a resource file name, so the
        // interpolator is loaded from easingValue.resourceId.
        if (!isFunctionCall(easingString, "cubic-bezier")
                && !isFunctionCall(easingString, "path")) {
            return AnimationUtils.loadInterpolator(context, easingValue.resourceId);
        }

        if (isFunctionCall(easingString, "cubic-bezier")) {
            // 13 is the length of "cubic-bezier(", and the final ")" is dropped:
            // "cubic-bezier(0.4,0,0.2,1)" yields "0.4,0,0.2,1", which gives four points.
            String[] controlPoints = easingString
                    .substring(13, easingString.length() - 1)
                    .split(",");

            // split drops trailing empty strings, so "1,2,3," counts as 3, and an extra value
            // gives 5; both are rejected.
            if (controlPoints.length != 4) {
                throw new IllegalArgumentException(
                        "Motion easing theme attribute must have 4 control points if using bezier curve format; instead got: "
                                + controlPoints.length
                );
            }

            float controlX1 = parseControlPoint(controlPoints, 0);
            float controlY1 = parseControlPoint(controlPoints, 1);
            float controlX2 = parseControlPoint(controlPoints, 2);
            float controlY2 = parseControlPoint(controlPoints, 3);

            return new PathInterpolator(
                    controlX1,
                    controlY1,
                    controlX2,
                    controlY2
            );
        }

        if (isFunctionCall(easingString, "path")) {
            // 5 is the length of "path("; the text between it and the closing ")" is SVG path
            // data.
            String pathData = easingString.substring(5, easingString.length() - 1);
            Path path = new Path();
            PathParser.PathDataNode[] pathSegments = PathParser.createNodesFromPathData(pathData);

            // Errors from nodesToPath are passed on through throwRuntime, with the path data in
            // the message.
            try {
                PathParser.PathDataNode.nodesToPath(pathSegments, path);
            } catch (RuntimeException e) {
                MarginInsetsListener.throwRuntime("Error in parsing " + pathData, e);
                return null;
            }

            return new PathInterpolator(path);
        }

        MarginInsetsListener.throwState("Invalid motion easing type: " + easingString);
        return null;
    }

    /**
     * Resolves attrId from the view's theme as a color or int: a resource reference is loaded
     * through ContextCompat.getColor, and a literal value is taken from data. If the theme lacks
     * the attribute, it throws, naming the view's class and the attribute's resource name so the
     * theme can be fixed.
     */
    public static int requireThemeAttrInt(@NonNull View view, int attrId) {
        Context context = view.getContext();
        Context themeContext = view.getContext();
        String canonicalName = view.getClass().getCanonicalName();
        TypedValue typedValue = MaterialAttributes.resolve(themeContext, attrId);
        if (typedValue != null) {
            int resourceId = typedValue.resourceId;
            return resourceId != 0 ? ContextCompat.getColor(context, resourceId) : typedValue.data;
        }
        throw new IllegalArgumentException(String.format("%1$s requires a value for the %2$s attribute to be set in your app theme. You can either set the attribute in your theme or update your theme to inherit from Theme.MaterialComponents (or a descendant).", canonicalName, themeContext.getResources().getResourceName(attrId)));
    }

    /**
     * Resolves the attribute the same way as requireThemeAttrInt, but a missing attribute returns
     * 0, so a caller cannot tell that case from a resolved value of 0.
     */
    public static int resolveThemeInt(@NonNull Context context, int attrId) {
        TypedValue typedValue = MaterialAttributes.resolve(context, attrId);
        Integer value = typedValue != null ? typedValue.resourceId != 0 ? Integer.valueOf(ContextCompat.getColor(context, typedValue.resourceId)) : Integer.valueOf(typedValue.data) : null;
        return value != null ? value.intValue() : 0;
    }

    public static void updateParentOffset(
            @NonNull View view,
            @NonNull MaterialShapeDrawable drawable) {
        // Only drawables with the elevation overlay enabled need their ancestors' elevation, so
        // the others skip the walk up the view tree.
        if (drawable.isElevationOverlayEnabled()
        ) {
            ViewParent parent = view.getParent();
            float parentElevation = 0;
            // Sums the elevation of every View ancestor and stops at the first parent that is not
            // a View.
            while (parent instanceof View) {
                View parentView = (View) parent;
                parentElevation += ViewCompat.getElevation(parentView);
                parent = parentView.getParent();
            }
            // The drawable updates only when the summed offset changes, so repeated calls with an
            // unchanged layout do nothing.
            drawable.setParentAbsoluteElevation(parentElevation);
        }
    }

    /**
     * An empty list returns without effect. For a non-empty list, getClass on the first element
     * throws NullPointerException if that element is null; otherwise throwClassCast is reached.
     */
    public static void firstElementGuard(List<?> list) {
        Iterator<?> it = list.iterator();
        if (it.hasNext()) {
            it.next().getClass();
            MarginInsetsListener.throwClassCast();
        }
    }

    /**
     * Compares loopers by identity. A thread without a looper has a null myLooper, so it never
     * matches and appears as "null current looper" in the message.
     */
    public static void checkOnLooper(@NonNull Handler handler) {
        Looper currentLooper = Looper.myLooper();
        Looper targetLooper = handler.getLooper();

        if (currentLooper != targetLooper) {
            String currentName = currentLooper != null
                    ? currentLooper.getThread().getName()
                    : "null current looper";

            throw new IllegalStateException(
                    "Must be called on "
                            + targetLooper.getThread().getName()
                            + " thread, but got "
                            + currentName
                            + ".");
        }
    }

    /**
     * Every write*Field helper writes nothing for a null value, so no header appears and a reader
     * sees the field as absent. A present value is framed by beginParcelHeader and
     * finishParcelHeader.
     */
    public static void writeByteArrayField(
            @NonNull Parcel dest,
            int fieldId,
            @Nullable byte[] field) {
        if (field == null) {
            return;
        }

        int startOffset = beginParcelHeader(dest, fieldId);
        dest.writeByteArray(field);
        finishParcelHeader(dest, startOffset);
    }

    public static void writeParcelableField(
            @NonNull Parcel dest,
            int fieldId,
            @Nullable Parcelable field,
            int parcelableFlags) {
        if (field == null) {
            return;
        }

        int startOffset = beginParcelHeader(dest, fieldId);
        field.writeToParcel(dest, parcelableFlags);
        finishParcelHeader(dest, startOffset);
    }

    public static void writeStringField(
            @NonNull Parcel dest,
            int fieldId,
            @Nullable String field) {
        if (field == null) {
            return;
        }

        int startOffset = beginParcelHeader(dest, fieldId);
        dest.writeString(field);
        finishParcelHeader(dest, startOffset);
    }

    /**
     * Adding 0.5 before the int cast rounds positive values to the nearest pixel: 7 dp at density
     * 1.5 is 10.5, which gives 11.
     */
    public static int dpToPx(@NonNull View view, int dp) {
        float density = view.getResources().getDisplayMetrics().density;
        return (int) ((dp * density) + 0.5f);
    }

    /**
     * Unlike dpToPx, this keeps fractional pixels and takes a Context rather than a View.
     */
    public static float dpToPxFloat(@NonNull Context context, int dp) {
        return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp,
                context.getResources().getDisplayMetrics());
    }

    /**
     * Packs two values into one int, with val2 in the high 16 bits and val1 in the low 16, so 3
     * and 2 give 0x00020003. val1 must be non-negative and fit in 16 bits, or it spills into
     * val2's half.
     */
    public static void writeIntPair(@NonNull Parcel dest, int val1, int val2) {
        dest.writeInt((val2 << 16) | val1);
    }

    /**
     * Builds the option bundle for a Google ID token sign-in request. The nonce and the
     * hosted-domain filter are stored as null, so those keys exist but carry no value, and
     * auto-select is turned on.
     */
    public static final Bundle createSignInRequestBundle() {
        Bundle googleIdTokenRequestOptions = new Bundle();

        googleIdTokenRequestOptions.putString(
                "com.google.android.libraries.identity.googleid.siwg.BUNDLE_KEY_SERVER_CLIENT_ID",
                "YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com"
        );

        googleIdTokenRequestOptions.putString(
                "com.google.android.libraries.identity.googleid.siwg.BUNDLE_KEY_NONCE",
                null
        );

        googleIdTokenRequestOptions.putString(
                "com.google.android.libraries.identity.googleid.siwg.BUNDLE_KEY_HOSTED_DOMAIN_FILTER",
                null
        );

        googleIdTokenRequestOptions.putBoolean(
                "com.google.android.libraries.identity.googleid.siwg.BUNDLE_KEY_AUTO_SELECT_ENABLED",
                true
        );

        googleIdTokenRequestOptions.putString(
                "com.google.android.libraries.identity.googleid.BUNDLE_KEY_GOOGLE_ID_TOKEN_SUBTYPE",
                "com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_SIWG_CREDENTIAL"
        );

        return googleIdTokenRequestOptions;
    }

    /**
     * Reads the presence int written before the object: 0 means null, and any other value calls
     * the creator on the bytes that follow. The writer must use the same flag-then-object layout.
     */
    @Nullable
    public static Object readNullableParcelable(
            @NonNull Parcel parcel,
            @NonNull Parcelable.Creator<?> creator) {
        int exists = parcel.readInt();

        if (exists != 0) {
            return creator.createFromParcel(parcel);
        }

        return null;
    }

    /**
     * Checks a permission for this process in two stages. If the runtime permission check returns
     * denied, the result is PERMISSION_DENIED. Otherwise, on API 23 and above, the permission is
     * mapped to its app op, and a permission with no op is granted. A mapped op must be
     * MODE_ALLOWED, or the result is PERMISSION_DENIED_APP_OP.
     */
    public static int checkAppPermission(@NonNull Context context, @NonNull String permission) {
        int pid = android.os.Process.myPid();
        int uid = android.os.Process.myUid();
        String packageName = context.getPackageName();

        if (context.checkPermission(permission, pid, uid)
                == PackageManager.PERMISSION_DENIED) {
            return PackageManager.PERMISSION_DENIED;
        } else {
            String op;

            if (Build.VERSION.SDK_INT >= 23) {
                op = AppOpsManager.permissionToOp(permission);
            } else {
                op = null;
            }

            if (op != null) {
                int opResult;

                // Without a package name, the first package that shares the uid is used, and a uid
                // with no packages is denied.
                if (packageName == null) {
                    String[] packages = context.getPackageManager().getPackagesForUid(uid);
                    if (packages == null || packages.length <= 0) {
                        return PackageManager.PERMISSION_DENIED;
                    }
                    packageName = packages[0];
                }

                if (android.os.Process.myUid() == uid
                        && Objects.equals(context.getPackageName(), packageName)) {
                    // On API 29 and above, the op is first checked for the Binder calling uid and,
                    // if allowed, checked again for this uid under the context's op package name;
                    // both checks must allow it. checkOpNoThrow only reads the mode.
                    if (Build.VERSION.SDK_INT >= 29) {
                        AppOpsManager appOps = CompatUtil.getAppOpsManager(context);
                        int callingUid = Binder.getCallingUid();

                        opResult = appOps != null
                                ? appOps.checkOpNoThrow(op, callingUid, packageName)
                                : AppOpsManager.MODE_IGNORED;

                        if (opResult == AppOpsManager.MODE_ALLOWED) {
                            packageName = CompatUtil.getOpPackageName(context);
                            opResult = appOps != null
                                    ? appOps.checkOpNoThrow(op, uid, packageName)
                                    : AppOpsManager.MODE_IGNORED;
                        }
                    } else if (Build.VERSION.SDK_INT >= 23) {
                        // On API 23 to 28, noteProxyOpNoThrow is used, which records the op as
                        // well as returning its mode.
                        opResult = context.getSystemService(AppOpsManager.class).noteProxyOpNoThrow(
                                op,
                                packageName
                        );
                    } else {
                        opResult = AppOpsManager.MODE_IGNORED;
                    }
                } else if (Build.VERSION.SDK_INT >= 23) {
                    opResult = context.getSystemService(AppOpsManager.class).noteProxyOpNoThrow(
                            op,
                            packageName
                    );
                } else {
                    opResult = AppOpsManager.MODE_IGNORED;
                }

                if (opResult != AppOpsManager.MODE_ALLOWED) {
                    return PermissionChecker.PERMISSION_DENIED_APP_OP;
                }
            }

            return PackageManager.PERMISSION_GRANTED;
        }
    }

    /**
     * Two nulls are equal through ==, and a null a with a non-null b returns false without calling
     * equals.
     */
    public static boolean equalsNullable(@Nullable Object a, @Nullable Object b) {
        if (a == b) {
            return true;
        }

        return a != null && a.equals(b);
    }

    /**
     * Picks the font closest to the requested style: weight 400, or 700 when BOLD is set, and
     * italic when ITALIC is set. For BOLD|ITALIC, a 400 italic entry scores 600 and a 700 upright
     * entry scores 1, so the upright entry wins. Ties keep the earlier entry because the
     * comparison is strict, and an empty array returns null.
     */
    public static FontsContractCompat.FontInfo findClosestFont(FontsContractCompat.FontInfo[] entries, int style) {
        int targetWeight = (style & Typeface.BOLD) == 0 ? 400 : 700;
        boolean italic = (style & Typeface.ITALIC) != 0;
        FontsContractCompat.FontInfo best = null;
        int bestScore = Integer.MAX_VALUE;
        for (FontsContractCompat.FontInfo entry : entries) {
            // Weight distance counts double; an italic mismatch adds one.
            int score = Math.abs(entry.getWeight() - targetWeight) * 2 + (entry.isItalic() == italic ? 0 : 1);
            if (best == null || bestScore > score) {
                best = entry;
                bestScore = score;
            }
        }
        return best;
    }

    /**
     * Searches each child's subtree in child order and returns the first match. Unlike
     * view.findViewById, it never returns the view itself, and a view that is not a group gives
     * null.
     */
    public static View findViewInChildren(View view, int id) {
        if (!(view instanceof ViewGroup)) {
            return null;
        }
        ViewGroup group = (ViewGroup) view;
        int childCount = group.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View found = group.getChildAt(i).findViewById(id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Returns the size of the scrollbar thumb. Without smooth scrolling, it is the number of items
     * spanned by start and end; positions 10 and 14 give 5. With smooth scrolling, it is the pixel
     * distance from start's decorated start to end's decorated end, capped at the total space. No
     * children, no items or a null view give 0.
     */
    public static int computeScrollExtent(
            @NonNull RecyclerView.State state,
            @NonNull OrientationHelper helper,
            View start,
            View end,
            @NonNull RecyclerView.LayoutManager layoutManager,
            boolean smoothScrollbarEnabled) {
        if (layoutManager.getChildCount() == 0 ||
                state.getItemCount() == 0 || start == null || end == null) {
            return 0;
        } else {
            if (!smoothScrollbarEnabled) {
                return Math.abs(layoutManager.getPosition(start) - layoutManager.getPosition(end)) + 1;
            } else {
                int decoratedEnd = helper.getDecoratedEnd(end);
                int decoratedStart = helper.getDecoratedStart(start);
                return Math.min(helper.getTotalSpace(), (decoratedEnd - decoratedStart));
            }
        }
    }

    /**
     * Returns the thumb position, in the same units as computeScrollExtent and computeScrollRange,
     * and gives 0 in the same empty cases. Smooth example: 10 items before, and 5 visible items
     * spanning 500 px, give 100 px per item and 1000. Adding the start padding of 0 minus a
     * first-child start of -30 gives 1030.
     */
    public static int computeScrollOffset(@NonNull RecyclerView.State state, @NonNull OrientationHelper orientationHelper, View firstVisibleChild, View lastVisibleChild, @NonNull RecyclerView.LayoutManager layoutManager, boolean smoothScrollbarEnabled, boolean reverseLayout) {
        if (layoutManager.getChildCount() == 0 || state.getItemCount() == 0 || firstVisibleChild == null || lastVisibleChild == null) {
            return 0;
        }
        int minPosition = Math.min(layoutManager.getPosition(firstVisibleChild), layoutManager.getPosition(lastVisibleChild));
        int maxPosition = Math.max(layoutManager.getPosition(firstVisibleChild), layoutManager.getPosition(lastVisibleChild));
        // reverseLayout counts the items after the last visible one; otherwise it counts those
        // before the first. With 50 items and visible positions 10..14, that is 35 or 10.
        int itemsBefore = reverseLayout ? Math.max(0, (state.getItemCount() - maxPosition) - 1) : Math.max(0, minPosition);
        // With smoothScrollbarEnabled false the offset is a number of items, not pixels.
        if (!smoothScrollbarEnabled) {
            return itemsBefore;
        }
        // Scales the item count by the average pixel size of one visible item, then adds the start
        // padding minus the first child's start.
        return Math.round((itemsBefore * (Math.abs(orientationHelper.getDecoratedEnd(lastVisibleChild) - orientationHelper.getDecoratedStart(firstVisibleChild)) / ((Math.abs(layoutManager.getPosition(firstVisibleChild) - layoutManager.getPosition(lastVisibleChild)) + 1) * 1.0f))) + (orientationHelper.getStartAfterPadding() - orientationHelper.getDecoratedStart(firstVisibleChild)));
    }

    /**
     * Returns the total scroll length. With smooth scrolling, the visible pixel span divided by
     * the visible item count is multiplied by the total item count; 500 px over 5 items with 50
     * items gives 5000. The cast truncates any fraction.
     */
    public static int computeScrollRange(RecyclerView.State state, OrientationHelper helper, View startChild,
                                          View endChild, RecyclerView.LayoutManager recyclerLayoutManager, boolean smoothScrollbarEnabled) {
        if (recyclerLayoutManager.getChildCount() != 0 && state.getItemCount() != 0 && startChild != null && endChild != null) {
            if (!smoothScrollbarEnabled) {
                // Without smoothScrollbarEnabled the range is just the item count.
                return state.getItemCount();
            }
            return (int) (((helper.getDecoratedEnd(endChild) - helper.getDecoratedStart(startChild)) / (Math.abs(recyclerLayoutManager.getPosition(startChild) - recyclerLayoutManager.getPosition(endChild)) + 1.0f)) * state.getItemCount());
        }
        return 0;
    }

    /**
     * Behaves like checkCondition with the arguments in the same order: throwState is reached only
     * when condition is false.
     */
    public static void checkState(String message, boolean condition) {
        if (condition) {
            return;
        }
        MarginInsetsListener.throwState(message);
    }

    public static void writeBundleField(
            @NonNull Parcel dest,
            int fieldId,
            @Nullable Bundle field) {
        if (field == null) {
            return;
        }

        int startOffset = beginParcelHeader(dest, fieldId);
        dest.writeBundle(field);
        finishParcelHeader(dest, startOffset);
    }

    /**
     * Writes the element count, then for each element either 0 for null or a length-prefixed
     * payload. For a present element, a 1 is written as a placeholder and overwritten with the
     * payload size once the element is written, the same back-patching that finishParcelHeader
     * uses. Elements are written with flags 0, and an element that is not Parcelable makes the
     * cast throw ClassCastException.
     */
    public static void writeParcelableListField(
            @NonNull Parcel dest,
            int fieldId,
            @Nullable List list) {
        if (list == null) {
            return;
        }

        int startOffset = beginParcelHeader(dest, fieldId);
        int listSize = list.size();
        dest.writeInt(listSize);

        for (int i = 0; i < listSize; ++i) {
            Parcelable field = (Parcelable) list.get(i);

            if (field == null) {
                dest.writeInt(0);
            } else {
                int lengthOffset = dest.dataPosition();
                dest.writeInt(1);

                int dataStartOffset = dest.dataPosition();
                field.writeToParcel(dest, 0);

                int dataEndOffset = dest.dataPosition();
                dest.setDataPosition(lengthOffset);
                dest.writeInt(dataEndOffset - dataStartOffset);
                dest.setDataPosition(dataEndOffset);
            }
        }

        finishParcelHeader(dest, startOffset);
    }

    /**
     * Uses the same per-element layout as writeParcelableListField, but passes parcelableFlags to
     * each element.
     */
    public static void writeParcelableArrayField(
            @NonNull Parcel dest,
            int fieldId,
            @Nullable Parcelable[] field,
            int parcelableFlags) {
        if (field == null) {
            return;
        }

        int startOffset = beginParcelHeader(dest, fieldId);
        int arrayLength = field.length;
        dest.writeInt(arrayLength);

        for (int i = 0; i < arrayLength; ++i) {
            Parcelable arrayElement = field[i];

            if (arrayElement == null) {
                dest.writeInt(0);
            } else {
                int lengthOffset = dest.dataPosition();
                dest.writeInt(1);

                int dataStartOffset = dest.dataPosition();
                arrayElement.writeToParcel(dest, parcelableFlags);

                int dataEndOffset = dest.dataPosition();
                dest.setDataPosition(lengthOffset);
                dest.writeInt(dataEndOffset - dataStartOffset);
                dest.setDataPosition(dataEndOffset);
            }
        }

        finishParcelHeader(dest, startOffset);
    }

    /**
     * Rebuilds RemoteInput objects from bundles keyed by resultKey, label, choices,
     * allowFreeFormInput, extras and allowedDataTypes. A null array returns null, and a null
     * element throws NullPointerException when it is read. The edit-choices setting is always
     * auto, whatever the bundle holds.
     */
    public static RemoteInput[] parseRemoteInputs(@Nullable Bundle[] bundles) {
        if (bundles == null) {
            return null;
        }
        RemoteInput[] remoteInputs = new RemoteInput[bundles.length];
        for (int i = 0; i < bundles.length; i++) {
            Bundle bundle = bundles[i];
            ArrayList<String> allowedDataTypes = bundle.getStringArrayList("allowedDataTypes");
            // A set drops duplicate data types before each one is allowed on the builder.
            HashSet dataTypes = new HashSet();
            if (allowedDataTypes != null) {
                Iterator<String> it = allowedDataTypes.iterator();
                while (it.hasNext()) {
                    dataTypes.add(it.next());
                }
            }
            // RemoteInput's own constructor is not public; its builder takes the same values.
            RemoteInput.Builder builder = new RemoteInput.Builder(bundle.getString("resultKey")).setLabel(bundle.getCharSequence("label")).setChoices(bundle.getCharSequenceArray("choices")).setAllowFreeFormInput(bundle.getBoolean("allowFreeFormInput")).setEditChoicesBeforeSending(RemoteInput.EDIT_CHOICES_BEFORE_SENDING_AUTO).addExtras(bundle.getBundle("extras"));
            for (Object dataType : dataTypes) {
                builder.setAllowDataType((String) dataType, true);
            }
            remoteInputs[i] = builder.build();
        }
        return remoteInputs;
    }

    public static void deliverResult(
            @NonNull Status status,
            @Nullable Object object,
            @NonNull TaskCompletionSource taskSource) {
        // A status code of zero or less completes the task with object. Otherwise the error type
        // depends only on whether the status has a resolution.
        if (status.getStatusCode() <= 0) {
            taskSource.setResult(object);
        } else if (status.getResolution() != null) {
            taskSource.setException(new ResolvableApiException(status));
        } else {
            taskSource.setException(new ApiException(status));
        }

    }

    /**
     * Turns a bitmap into a base64 payload at 384 x 384. Opaque images become JPEG at quality 84.
     * An image with any pixel whose alpha is not 255 becomes PNG, and if the PNG exceeds 245760
     * bytes (240 KiB) it is scaled to 256 and then to 192 pixels square; the 192 result is used
     * whatever its size. A null input goes to throwState and returns null.
     */
    public static AvatarPayload encodeAvatarBitmap(@Nullable Bitmap input) {
        byte[] bytes;
        Bitmap resultBitmap;
        if (input != null) {
            // Se bitmap sudah 384x384, tidak perlu di-scale ulang.
            if (input.getWidth() != 384 || input.getHeight() != 384) {
                resultBitmap = Bitmap.createScaledBitmap(input, 384, 384, true);
            } else {
                resultBitmap = input;
            }

            // Bitmap.hasAlpha only says the bitmap can hold alpha. The scan checks the actual
            // pixels, so a fully opaque ARGB image still goes to JPEG.
            boolean hasAlpha = false;
            if ((resultBitmap != null) && resultBitmap.hasAlpha()) {
                int width = resultBitmap.getWidth();
                int height = resultBitmap.getHeight();
                int[] rowPixels = new int[width];
                for (int y = 0; y < height; y++) {
                    // Reads one row at a time, so the buffer only needs to hold one row of pixels.
                    resultBitmap.getPixels(rowPixels, 0, width, 0, y, width, 1);
                    for (int x = 0; x < width; x++) {
                        if ((rowPixels[x] >>> 24) != 255) {
                            hasAlpha = true;
                            break;
                        }
                    }
                }
            }

            if (hasAlpha) {
                bytes = compressBitmap(resultBitmap, Bitmap.CompressFormat.PNG, 100);
                if (bytes.length > 245760) {
                    Bitmap scaled = Bitmap.createScaledBitmap(resultBitmap, 256, 256, true);
                    // The caller's input bitmap is never recycled. Only intermediate bitmaps made
                    // here are recycled, and only when scaling produced a new one.
                    if (scaled != resultBitmap) {
                        if (resultBitmap != input) {
                            resultBitmap.recycle();
                        }
                        resultBitmap = scaled;
                    }
                    bytes = compressBitmap(resultBitmap, Bitmap.CompressFormat.PNG, 100);
                }
                if (bytes.length > 245760) {
                    Bitmap scaled = Bitmap.createScaledBitmap(resultBitmap, 192, 192, true);
                    if (scaled != resultBitmap) {
                        if (resultBitmap != input) {
                            resultBitmap.recycle();
                        }
                        resultBitmap = scaled;
                    }
                    bytes = compressBitmap(resultBitmap, Bitmap.CompressFormat.PNG, 100);
                }
            } else {
                bytes = compressBitmap(resultBitmap, Bitmap.CompressFormat.JPEG, 84);
            }
            // NO_WRAP keeps the encoded text on one line.
            String encoded = Base64.encodeToString(bytes, Base64.NO_WRAP);
            return new AvatarPayload(resultBitmap, 15, encoded);
        } else {
            MarginInsetsListener.throwState("avatar_decode_failed");
            return null;
        }
    }

    /**
     * Compresses into memory. On failure, throwState is called with a fixed code and null is
     * returned.
     */
    public static byte[] compressBitmap(Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        boolean compressed = bitmap.compress(format, quality, baos);
        if (compressed) {
            return baos.toByteArray();
        } else {
            MarginInsetsListener.throwState("avatar_compress_failed");
            return null;
        }
    }

    /**
     * Holds the fields common to every channel update. A null key becomes an empty string so that
     * the key is always present.
     */
    @NonNull
    public static JSONObject buildChannelJson(int serverId, @Nullable String channelKey, @NonNull String kind, int channelId) throws JSONException {
        JSONObject root = new JSONObject();
        root.put("server_id", serverId);
        root.put("channel_id", channelId);
        root.put("channel_key", channelKey == null ? "" : channelKey);
        root.put("kind", kind);
        return root;
    }

    /**
     * Sends one request to the channel presentation endpoint, with query appended to the base path
     * and the result passed through AppContext.backendUrl. It returns the parsed JSON body of a
     * 2xx response. Any IOException becomes an IllegalStateException with a fixed message. An
     * empty body or a non-2xx status also throws IllegalStateException, and a body that is not
     * JSON throws JSONException.
     */
    public static JSONObject sendJsonRequest(
            @NonNull String method,
            @NonNull String query,
            @Nullable String token,
            @Nullable JSONObject body) throws JSONException {
        String requestUrl = AppContext.backendUrl("https://app.example/api/v1/channels/presentation".concat(query));

        try {
            URL url = new URL(requestUrl);
            HttpURLConnection connection =
                    (HttpURLConnection) url.openConnection();

            try {
                // Timeouts are in milliseconds: 8 s to connect and 10 s for each read.
                connection.setConnectTimeout(8000);
                connection.setReadTimeout(10000);
                connection.setRequestMethod(method);
                connection.setRequestProperty("Accept", "application/json");

                // A null or empty token sends no Authorization header.
                if (token != null && !token.isEmpty()) {
                    connection.setRequestProperty(
                            "Authorization",
                            "Bearer " + token
                    );
                }

                AppContext.applyCommonHeaders(connection);

                // Output is enabled only when there is a body, so requests without one, such as
                // the GET, send no payload.
                if (body != null) {
                    connection.setDoOutput(true);
                    connection.setRequestProperty(
                            "Content-Type",
                            "application/json; charset=utf-8"
                    );

                    byte[] payload = body.toString()
                            .getBytes(StandardCharsets.UTF_8);

                    try (OutputStream output =
                                 connection.getOutputStream()) {
                        output.write(payload);
                    }
                }

                int status = connection.getResponseCode();

                // A non-2xx response is read from the error stream, which can be null; the body is
                // then empty and leads to the "HTTP status" exception.
                InputStream stream =
                        status >= 200 && status < 300
                                ? connection.getInputStream()
                                : connection.getErrorStream();

                StringBuilder raw = new StringBuilder();

                if (stream != null) {
                    try (BufferedReader reader = new BufferedReader(
                            new InputStreamReader(
                                    stream,
                                    StandardCharsets.UTF_8
                            ))) {
                        String line;

                        // readLine drops line breaks, and the pieces are joined directly, which
                        // still yields valid JSON text.
                        while ((line = reader.readLine()) != null) {
                            raw.append(line);
                        }
                    }
                }

                if (raw.length() == 0) {
                    throw new IllegalStateException(
                            "HTTP " + status
                    );
                }

                // The body is parsed before the status check, so an error response can supply its
                // "error" field as the exception message.
                JSONObject response =
                        new JSONObject(raw.toString());

                if (status < 200 || status >= 300) {
                    throw new IllegalStateException(
                            response.optString(
                                    "error",
                                    "HTTP " + status
                            )
                    );
                }

                return response;
            } finally {
                // disconnect runs on every path, including after an exception.
                connection.disconnect();
            }
        } catch (IOException e) {
            // Only IOException is caught here, so the IllegalStateException and JSONException
            // thrown inside pass through unchanged.
            throw new IllegalStateException(
                    "server tidak dapat dihubungi"
            );
        }
    }
}
