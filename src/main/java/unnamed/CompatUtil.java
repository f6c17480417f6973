/*
 * Static helpers that wrap Android platform calls. They cover dp-to-pixel conversion, window and
 * inset setup chosen by activity and layout type, notification, remote-input and LocusId
 * accessors, foreground-service start, and layout suppression. Most methods forward one call to
 * the platform object they are given, so the caller must be on an API level that provides it.
 * applyWindowInsets is the main logic: it picks one of several padding strategies and installs an
 * insets listener that carries each view's original padding. suppressLayoutSupported is the one
 * piece of shared state; it records whether suppressLayout failed once on an older platform.
 */
package unnamed;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Notification;
import android.app.RemoteInput;
import android.content.Context;
import android.content.LocusId;
import android.content.res.Resources;
import android.graphics.Insets;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.latimjong.tt5.R;

import dk.galbemex.gui.PreferencesActivity;
import dk.galbemex.gui.SibarugaGlobalBackgroundLayout;
import dk.galbemex.gui.SibarugaPresentationLayout;
import dk.galbemex.gui.TextMessageActivity;

public abstract class CompatUtil {
   public static LocusId toLocusId(String id) {
      return new LocusId(id);
   }

   /**
    * Rounds to the nearest pixel; for example, 14 dp at density 2.625 gives 36.75, which becomes
    * 37.
    */
   public static int dpToPx(Activity activity, int dp) {
      float density = activity.getResources().getDisplayMetrics().density;
      return Math.round(dp * density);
   }

   /**
    * Picks an inset strategy for the activity. Preferences screens get fitted system windows and
    * solid backgrounds. Content whose first child is a presentation or global-background layout
    * goes edge to edge with transparent bars and a listener on that child. Any other content gets
    * a padding listener on the content root. Every listener is built with the view's current
    * padding, so it should be called after the content view is set.
    */
   public static void applyWindowInsets(Activity activity) {
      Window window = activity.getWindow();
      // The preferences screen keeps the system bars outside its content and forces a fixed colour
      // on the window, navigation bar, content and list views.
      if (activity instanceof PreferencesActivity) {
         SibarugaUtils.setDecorFitsSystemWindows(window, true);
         window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
         window.setBackgroundDrawable(new ColorDrawable(-16777216));
         window.setNavigationBarColor(-16777216);
         // Either view may be absent from the layout, so each is only coloured when it is found.
         View contentView = activity.findViewById(android.R.id.content);
         if (contentView != null) {
            contentView.setBackgroundColor(-16777216);
         }

         View list = activity.findViewById(android.R.id.list);
         if (list != null) {
            list.setBackgroundColor(-16777216);
         }
      } else {
         View rootView = activity.findViewById(android.R.id.content);
         if (rootView instanceof ViewGroup) {
            ViewGroup rootGroup = (ViewGroup) rootView;
            // An empty content group skips this block and reaches the fallback on the content root
            // at the end.
            if (rootGroup.getChildCount() != 0) {
               View child = rootGroup.getChildAt(0);
               boolean isPresentation = child instanceof SibarugaPresentationLayout;
               boolean isGlobalBackground = child instanceof SibarugaGlobalBackgroundLayout;
               boolean isTextMessage = activity instanceof TextMessageActivity;
               // Ordinary layouts keep the system's bar handling; only the content root's padding
               // is adjusted for insets.
               if (!isPresentation && !isGlobalBackground) {
                  int left = rootView.getPaddingLeft();
                  int top = rootView.getPaddingTop();
                  int right = rootView.getPaddingRight();
                  int bottom = rootView.getPaddingBottom();
                  // The padding is read before the listener is installed, so the listener knows
                  // the base values that insets are added to.
                  InsetPaddingApplier applier = new InsetPaddingApplier(left, top, right, bottom);
                  ViewCompat.setOnApplyWindowInsetsListener(rootView, applier);
                  // Requesting insets makes the new listener run now instead of waiting for the
                  // next inset change.
                  ViewCompat.requestApplyInsets(rootView);
                  return;
               }

               // From here the window draws behind the system bars, with the bar colours
               // transparent so the layout shows through.
               SibarugaUtils.setDecorFitsSystemWindows(window, false);
               window.clearFlags(1024);
               window.setStatusBarColor(0);
               window.setNavigationBarColor(0);
               // Contrast enforcement exists only from API 29, so it is turned off just on those
               // devices.
               if (Build.VERSION.SDK_INT >= 29) {
                  window.setStatusBarContrastEnforced(false);
                  window.setNavigationBarContrastEnforced(false);
               }

               int sdk = Build.VERSION.SDK_INT;
               WindowInsetsControllerCompat barsController;
               // WindowInsetsControllerCompat picks its implementation for the device's API level.
               // The status bar appearance is set before the navigation bar's.
               if (sdk >= 35) {
                  barsController = new WindowInsetsControllerCompat(window, window.getDecorView());
               } else if (sdk >= 30) {
                  barsController = new WindowInsetsControllerCompat(window, window.getDecorView());
               } else if (sdk >= 26) {
                  barsController = new WindowInsetsControllerCompat(window, window.getDecorView());
               } else if (sdk >= 23) {
                  barsController = new WindowInsetsControllerCompat(window, window.getDecorView());
               } else {
                  barsController = new WindowInsetsControllerCompat(window, window.getDecorView());
               }

               // False asks for light bar icons, which suit dark content drawn behind transparent
               // bars.
               barsController.setAppearanceLightStatusBars(false);
               barsController.setAppearanceLightNavigationBars(false);
               if (isPresentation) {
                  ViewGroup presentation = (ViewGroup) child;
                  // A presentation layout with no children falls through to the generic child
                  // listener below.
                  if (presentation.getChildCount() > 0) {
                     // The outer layout loses its padding and stops clipping, so the inner view's
                     // captured padding carries the inset offset alone.
                     child.setPadding(0, 0, 0, 0);
                     presentation.setClipToPadding(false);
                     presentation.setClipChildren(false);
                     View inner = presentation.getChildAt(0);
                     int left = inner.getPaddingLeft();
                     int top = inner.getPaddingTop();
                     int right = inner.getPaddingRight();
                     int bottom = inner.getPaddingBottom();
                     PresentationInsetsListener listener = new PresentationInsetsListener(inner, left, top, right, bottom, activity, (SibarugaPresentationLayout) child);
                     ViewCompat.setOnApplyWindowInsetsListener(child, listener);
                     ViewCompat.requestApplyInsets(child);
                     return;
                  }
               }

               int left = child.getPaddingLeft();
               int top = child.getPaddingTop();
               int right = child.getPaddingRight();
               int bottom = child.getPaddingBottom();
               // The top bar may not exist in this layout, in which case null is passed to the
               // listener.
               View topBar = activity.findViewById(R.id.sibaruga_transparent_topbar);
               if (child instanceof ViewGroup) {
                  ViewGroup childGroup = (ViewGroup) child;
                  childGroup.setClipToPadding(false);
                  childGroup.setClipChildren(false);
               }

               // Text-message activities are flagged so the listener can treat them differently,
               // and the child stops clipping so content can extend into the padded area.
               InsetsPaddingListener listener = new InsetsPaddingListener(isTextMessage, top, activity, bottom, left, right, topBar);
               ViewCompat.setOnApplyWindowInsetsListener(child, listener);
               ViewCompat.requestApplyInsets(child);
               return;
            }
         }

         // Reached when the content root is not a ViewGroup or has no children; nothing is done if
         // the root itself is missing.
         if (rootView != null) {
            int left = rootView.getPaddingLeft();
            int top = rootView.getPaddingTop();
            int right = rootView.getPaddingRight();
            int bottom = rootView.getPaddingBottom();
            InsetPaddingApplier applier = new InsetPaddingApplier(left, top, right, bottom);
            ViewCompat.setOnApplyWindowInsetsListener(rootView, applier);
            ViewCompat.requestApplyInsets(rootView);
         }
      }
   }

   public static Insets createInsets(int left, int top, int right, int bottom) {
      return Insets.of(left, top, right, bottom);
   }

   public static void rebaseTheme(Resources.Theme theme) {
      theme.rebase();
   }

   public static boolean getAllowSystemContextualActions(Notification notification) {
      return notification.getAllowSystemGeneratedContextualActions();
   }

   public static Notification.BubbleMetadata getBubbleMetadata(Notification notification) {
      return notification.getBubbleMetadata();
   }

   public static int getEditChoicesBeforeSending(RemoteInput input) {
      return input.getEditChoicesBeforeSending();
   }

   public static String getLocusIdString(LocusId locusId) {
      return locusId.getId();
   }

   public static LocusId getNotificationLocusId(Notification notification) {
      return notification.getLocusId();
   }

   public static String getOpPackageName(Context context) {
      return context.getOpPackageName();
   }

   public static AppOpsManager getAppOpsManager(Context context) {
      return context.getSystemService(AppOpsManager.class);
   }

   public static void setAllowSystemContextualActions(Notification.Builder builder, boolean allow) {
      builder.setAllowSystemGeneratedContextualActions(allow);
   }

   public static void setBubbleMetadata(Notification.Builder builder, Notification.BubbleMetadata metadata) {
      builder.setBubbleMetadata(metadata);
   }

   public static void setActionContextual(Notification.Action.Builder actionBuilder, boolean value) {
      actionBuilder.setContextual(value);
   }

   public static void setEditChoicesBeforeSending(RemoteInput.Builder remoteInputBuilder, int choices) {
      remoteInputBuilder.setEditChoicesBeforeSending(choices);
   }

   /**
    * The argument is cast to LocusId, so passing any other type throws ClassCastException.
    */
   public static void setLocusId(Notification.Builder notificationBuilder, Object locusId) {
      notificationBuilder.setLocusId((LocusId)locusId);
   }

   /**
    * Shared across all callers and set false after the first NoSuchMethodError, so later calls
    * below API 29 skip the attempt.
    */
   public static boolean suppressLayoutSupported = true;

   /**
    * Starts the foreground service with notification id 1 and -1 as the third argument; the legacy
    * variant makes exactly the same call.
    */
   public static void startForegroundCompat(ChatHost service, Notification notification) {
      service.startForeground(
         1,
         notification,
         -1
      );
   }

   public static void startForegroundCompatLegacy(ChatHost service, Notification notification) {
      service.startForeground(
         1,
         notification,
         -1
      );
   }

   /**
    * On API 29 and later, suppressLayout is called directly. On older devices it is tried once,
    * and if the method is missing the error is swallowed and the call becomes a no-op from then
    * on.
    */
   public static void setLayoutSuppressed(ViewGroup group, boolean suppressed) {
      if (Build.VERSION.SDK_INT >= 29) {
         group.suppressLayout(suppressed);
         return;
      }
      if (!suppressLayoutSupported) return;
      try {
         group.suppressLayout(suppressed);
      } catch (NoSuchMethodError e) {
         suppressLayoutSupported = false;
      }
   }
}
