/*
 * Base class for wrapping a Window.Callback. Each overridden method is final and passes its
 * arguments unchanged to wrapped, returning its result. Subclasses therefore cannot alter these
 * paths, only add their own members. Construction needs a non-null callback.
 */
package unnamed;

import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.KeyboardShortcutGroup;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SearchEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

import java.util.List;

/**
 * Forwards all methods to the associated Window.Callback.
 */
public
abstract class WindowCallbackDelegate implements Window.Callback {

  /**
   * Set once in the constructor; every call in this class goes through it.
   */
  public final Window.Callback wrapped;

  /**
   * A null callback is rejected with an IllegalArgumentException, so wrapped is never null
   * afterwards.
   */
  public WindowCallbackDelegate(Window.Callback callback) {
    if (callback == null) {
      // checkArgument(false, ...) throws IllegalArgumentException, so the following throw is never
      // reached; it only ends this branch for the compiler.
      androidx.core.util.Preconditions.checkArgument(false, "Window callback is required");
      throw null;
    }
    this.wrapped = callback;
  }

  @Override
  public final boolean dispatchGenericMotionEvent(MotionEvent event) {
    // Boolean results are returned as they are, so whether an event is consumed is decided by
    // wrapped alone.
    return wrapped.dispatchGenericMotionEvent(event);
  }

  @Override
  public final boolean dispatchKeyShortcutEvent(KeyEvent event) {
    return wrapped.dispatchKeyShortcutEvent(event);
  }

  @Override
  public final boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
    return wrapped.dispatchPopulateAccessibilityEvent(event);
  }

  @Override
  public final boolean dispatchTouchEvent(MotionEvent event) {
    return wrapped.dispatchTouchEvent(event);
  }

  @Override
  public final boolean dispatchTrackballEvent(MotionEvent event) {
    return wrapped.dispatchTrackballEvent(event);
  }

  @Override
  public final void onActionModeFinished(ActionMode mode) {
    wrapped.onActionModeFinished(mode);
  }

  @Override
  public final void onActionModeStarted(ActionMode mode) {
    wrapped.onActionModeStarted(mode);
  }

  @Override
  public final void onAttachedToWindow() {
    wrapped.onAttachedToWindow();
  }

  @Override
  public final void onContentChanged() {
    wrapped.onContentChanged();
  }

  @Override
  public final boolean onCreatePanelMenu(int featureId, Menu menu) {
    // Whether the panel menu is shown or a menu item is handled is likewise left to the wrapped
    // callback's return value.
    return wrapped.onCreatePanelMenu(featureId, menu);
  }

  @Override
  public final View onCreatePanelView(int featureId) {
    // Returns whatever wrapped returns, including null.
    return wrapped.onCreatePanelView(featureId);
  }

  @Override
  public final void onDetachedFromWindow() {
    wrapped.onDetachedFromWindow();
  }

  @Override
  public final boolean onMenuItemSelected(int featureId, MenuItem item) {
    return wrapped.onMenuItemSelected(featureId, item);
  }

  @Override
  public final boolean onMenuOpened(int featureId, Menu menu) {
    return wrapped.onMenuOpened(featureId, menu);
  }

  @Override
  public final void onPanelClosed(int featureId, Menu menu) {
    wrapped.onPanelClosed(featureId, menu);
  }

  @Override
  public final void onPointerCaptureChanged(boolean hasCapture) {
    wrapped.onPointerCaptureChanged(hasCapture);
  }

  @Override
  public final void onProvideKeyboardShortcuts(
      List<KeyboardShortcutGroup> data,
      Menu menu,
      int deviceId
  ) {
    // The list, menu and device ID go through untouched; any shortcut groups are added to data by
    // wrapped.
    wrapped.onProvideKeyboardShortcuts(data, menu, deviceId);
  }

  @Override
  public final boolean onSearchRequested() {
    return wrapped.onSearchRequested();
  }

  @Override
  public final void onWindowAttributesChanged(WindowManager.LayoutParams attrs) {
    wrapped.onWindowAttributesChanged(attrs);
  }

  @Override
  public final void onWindowFocusChanged(boolean hasFocus) {
    wrapped.onWindowFocusChanged(hasFocus);
  }

  @Override
  public final ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
    // Both overloads return the wrapped callback's ActionMode, which may be null; the second also
    // passes its int argument through.
    return wrapped.onWindowStartingActionMode(callback);
  }

  @Override
  public final boolean onSearchRequested(SearchEvent searchEvent) {
    // The overload taking a SearchEvent forwards separately from the one without arguments, so
    // each reaches its own counterpart on wrapped.
    return wrapped.onSearchRequested(searchEvent);
  }

  @Override
  public final ActionMode onWindowStartingActionMode(ActionMode.Callback callback, int i) {
    return wrapped.onWindowStartingActionMode(callback, i);
  }

}
