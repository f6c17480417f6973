/*
 * Serves two roles chosen by the constructor. Built with a view, it reads button drawable and tint
 * attributes from XML and reapplies a stored tint list and mode to a CompoundButton's button
 * drawable or a checkable view's check mark. Built without arguments, it acts as a saved-state
 * registry: providers are appended by key to a linked map, and a restored bundle is handed out
 * once per key. Calling a method of one role on an instance built for the other fails its cast.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.TextView;

public final class CompoundButtonTintHelper {
   public Object tintMode;
   // Button tint list, or the restored state bundle when used as a saved-state registry.
   public Parcelable savedState;
   public boolean hasButtonTint;
   public boolean restored;
   // The tinted view, or the provider map when created without a view.
   public final Object view;
   // Also marks restored state as available when used as a saved-state registry.
   public boolean hasButtonTintMode;

   public CompoundButtonTintHelper(TextView view) {
      this.savedState = null;
      this.tintMode = null;
      this.hasButtonTint = false;
      this.hasButtonTintMode = false;
      this.view = view;
   }

   public CompoundButtonTintHelper() {
      this.view = new SavedStateMap();
      this.restored = true;
   }

   /**
    * Only the CompoundButton role may call this; the drawable and tint values go straight onto the
    * view and aren't recorded in the hasButtonTint flags.
    */
   public void loadFromAttributes(AttributeSet attrs, int defStyleAttr) {
      CompoundButton button = (CompoundButton)this.view;
      Context context = button.getContext();
      int[] attrIds = CompoundButtonAttrs.compoundButton;
      TypedArrayWrapper typedArrayWrapper = TypedArrayWrapper.obtainStyledAttributes(context, attrs, attrIds, defStyleAttr);
      TypedArray typedArray = (TypedArray)typedArrayWrapper.typedArray;
      ViewAttributeHelper.saveAttributeData(button, button.getContext(), attrIds, attrs, (TypedArray)typedArrayWrapper.typedArray, defStyleAttr);

      try {
         drawableSet: {
            // Index 1 is preferred; index 0 is used when index 1 is missing, holds resource 0, or
            // its drawable can't be found.
            if (typedArray.hasValue(1)) {
               int resourceId = typedArray.getResourceId(1, 0);
               if (resourceId != 0) {
                  // Falls back to the plain button attribute when this drawable can't be loaded.
                  try {
                     button.setButtonDrawable(ChangeEvent.getDrawable(button.getContext(), resourceId));
                     break drawableSet;
                  } catch (Resources.NotFoundException ignored) {
                  }
               }
            }

            if (typedArray.hasValue(0)) {
               int fallbackId = typedArray.getResourceId(0, 0);
               if (fallbackId != 0) {
                  Drawable d2 = ChangeEvent.getDrawable(button.getContext(), fallbackId);
                  CompoundButton checkBox = (CompoundButton)this.view;
                  checkBox.setButtonDrawable(d2);
               }
            }
         }

         if (typedArray.hasValue(2)) {
            ColorStateList tintList = typedArrayWrapper.getColorStateList(2);
            ((CompoundButton)this.view).setButtonTintList(tintList);
         }

         if (typedArray.hasValue(3)) {
            int modeValue = typedArray.getInt(3, -1);
            PorterDuff.Mode mode = TintModeConverter.parseTintMode(modeValue, null);
            ((CompoundButton)this.view).setButtonTintMode(mode);
         }
      } finally {
         // In finally so the typed array is recycled even when a drawable load or setter throws.
         typedArrayWrapper.recycle();
      }

   }

   public void applyButtonTint() {
      CompoundButton view = (CompoundButton)this.view;
      Drawable drawable;
      tinted: {
         drawable = ChangeEvent.getButtonDrawable(view);
         // Nothing to do without a drawable or without any stored tint; the labeled block lets the
         // tint path continue only when both hold.
         if (drawable != null && (this.hasButtonTint || this.hasButtonTintMode)) {
            // Wrapping and mutating gives this view its own drawable state, so the tint doesn't
            // spread to other drawables loaded from the same resource.
            drawable = ChangeEvent.wrap(drawable).mutate();
            break tinted;
         }

         return;
      }

      if (this.hasButtonTint) {
         Object tmp = this.savedState;
         drawable.setTintList((ColorStateList)tmp);
      }

      if (this.hasButtonTintMode) {
         Object tmp = this.tintMode;
         drawable.setTintMode((PorterDuff.Mode)tmp);
      }

      if (drawable.isStateful()) {
         // The wrapped drawable doesn't carry the view's current state, so copying it keeps the
         // checked or pressed look until the next state change.
         drawable.setState(view.getDrawableState());
      }

      view.setButtonDrawable(drawable);
   }

   public void applyCheckMarkTint() {
      SibarugaCheckableView view = (SibarugaCheckableView)this.view;
      Drawable checkMarkDrawable = view.getCheckMarkDrawable();
      // Same steps as applyButtonTint, applied to the check mark of a SibarugaCheckableView.
      if (checkMarkDrawable != null && (this.hasButtonTint || this.hasButtonTintMode)) {
         Drawable drawable = ChangeEvent.wrap(checkMarkDrawable);
         Drawable mutate = drawable.mutate();
         if (this.hasButtonTint) {
            Object tmp = this.savedState;
            mutate.setTintList((ColorStateList)tmp);
         }

         if (this.hasButtonTintMode) {
            Object tmp = this.tintMode;
            mutate.setTintMode((PorterDuff.Mode)tmp);
         }

         if (mutate.isStateful()) {
            mutate.setState(view.getDrawableState());
         }

         view.setCheckMarkDrawable(mutate);
      }
   }

   public void registerSavedStateProvider(String key, SavedStateSource provider) {
      SavedStateMap map = (SavedStateMap)this.view;
      // A new key is appended at the tail so providers stay in registration order, with size,
      // start and end updated together.
      MapNode node = map.get(key);
      Object existing;
      if (node != null) {
         existing = node.value;
      } else {
         node = new MapNode(key, provider);
         ++map.size;
         MapNode last = map.end;
         if (last == null) {
            map.start = node;
            map.end = node;
         } else {
            last.next = node;
            node.previous = last;
            map.end = node;
         }

         existing = null;
      }

      // A duplicate key keeps the first provider and reports the failure through
      // ArgumentChecks.fail; the new provider isn't stored.
      if ((SavedStateSource)existing != null) {
         ArgumentChecks.fail("SavedStateProvider with the given key is already registered");
      }
   }

   public Bundle consumeRestoredStateForKey(String key) {
      Bundle bundle = null;
      // hasButtonTintMode marks restored state as available; before that, the call fails through
      // StateChecks.fail and otherwise returns null.
      if (this.hasButtonTintMode) {
         Bundle state = (Bundle)this.savedState;
         if (state != null) {
            Bundle result = state.getBundle(key);
            Bundle current = (Bundle)this.savedState;
            if (current != null) {
               current.remove(key);
            }

            Bundle remaining = (Bundle)this.savedState;
            // Each key is removed after reading, so it can be consumed once, and an emptied bundle
            // is dropped. Example: with "a" and "b" restored, consuming "a" returns a's bundle,
            // consuming "b" returns b's and clears savedState, and consuming "a" again returns
            // null.
            if (remaining != null && !remaining.isEmpty()) {
               bundle = result;
            } else {
               this.savedState = null;
               bundle = result;
            }
         }

         return bundle;
      } else {
         StateChecks.fail("You can consumeRestoredStateForKey only after super.onCreate of corresponding component");
         return null;
      }
   }
}
