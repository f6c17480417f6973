/*
 * An action mode that shows its title, subtitle, custom view and title-optional flag through an
 * ActionBarContextView, and sends menu work through callback. invalidate re-runs
 * callback.prepareMode, item clicks go to the callback's delegate, and finish calls
 * callback.destroyMode. The finished flag makes finish take effect only once, and the custom view
 * is held weakly.
 */
package unnamed;

import android.content.Context;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.ActionBarContextView;

import java.lang.ref.WeakReference;

public final class ActionModeImpl extends ActionModeBase implements MenuCallback {
   public Context context;
   public ActionBarContextView actionBarView;
   public ConstructorConstructor callback;
   /**
    * Weak reference so this mode does not keep the custom view alive; null when no view is set, so
    * getCustomView returns null both when unset and once the view is collected.
    */
   public WeakReference customViewRef;
   /**
    * Set by finish so that callback.destroyMode runs at most once; later finish calls do nothing.
    */
   public boolean finished;
   public ToolbarWidget menu;

   @Override
   public final void finish() {
      if (!this.finished) {
         this.finished = true;
         this.callback.destroyMode(this);
      }
   }

   @Override
   public final View getCustomView() {
      WeakReference ref = this.customViewRef;
      View view;
      if (ref != null) {
         view = (View)ref.get();
      } else {
         view = null;
      }

      return view;
   }

   @Override
   public final ToolbarWidget getMenu() {
      return this.menu;
   }

   @Override
   public final MenuInflater getMenuInflater() {
      // A new inflater is built on each call, from the context view's context rather than the
      // stored context field.
      return new AppMenuInflater(this.actionBarView.getContext());
   }

   @Override
   public final boolean onMenuItemSelected(ToolbarWidget menu, MenuItem item) {
      // The delegate is cast to NotificationBuilder, so a delegate of any other type fails with
      // ClassCastException.
      return ((NotificationBuilder)this.callback.delegate).onItemClicked(this, item);
   }

   @Override
   public final CharSequence getSubtitle() {
      return this.actionBarView.getSubtitle();
   }

   @Override
   public final CharSequence getTitle() {
      return this.actionBarView.getTitle();
   }

   @Override
   public final void invalidate() {
      this.callback.prepareMode(this, this.menu);
   }

   @Override
   public final void onDestroyActionMode(ToolbarWidget menu) {
      // Re-prepares the menu through invalidate, then shows the overflow menu only when the
      // context view has a presenter in its e field.
      this.invalidate();
      OverflowMenuPresenter presenter = this.actionBarView.e;
      if (presenter != null) {
         presenter.showOverflowMenu();
      }

   }

   @Override
   public final boolean isTitleOptional() {
      // Reads the view's t field, not the titleOptionalHint that setTitleOptional records.
      return this.actionBarView.t;
   }

   @Override
   public final void setCustomView(View view) {
      this.actionBarView.setCustomView(view);
      WeakReference ref;
      if (view != null) {
         ref = new WeakReference<>(view);
      } else {
         ref = null;
      }

      this.customViewRef = ref;
   }

   @Override
   public final void setSubtitleResource(int resId) {
      // The resource variants resolve the string with the stored context and then go through the
      // CharSequence setters.
      this.setSubtitle(this.context.getString(resId));
   }

   @Override
   public final void setSubtitle(CharSequence subtitle) {
      this.actionBarView.setSubtitle(subtitle);
   }

   @Override
   public final void setTitleResource(int resId) {
      this.setTitle(this.context.getString(resId));
   }

   @Override
   public final void setTitle(CharSequence title) {
      this.actionBarView.setTitle(title);
   }

   @Override
   public final void setTitleOptional(boolean optional) {
      this.titleOptionalHint = optional;
      this.actionBarView.setTitleOptional(optional);
   }
}
