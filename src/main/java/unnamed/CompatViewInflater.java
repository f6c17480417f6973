/*
 * Creates AppCompat versions of common widgets and, for other names, instantiates a view class by
 * reflection. Each create method builds one widget from a context and an attribute set. createView
 * resolves the class name and caches its constructor in a map shared by all instances, returning
 * null on any failure.
 */
package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.collection.SimpleArrayMap;

import com.latimjong.tt5.R;

import java.lang.reflect.Constructor;

public class CompatViewInflater {
    public static final Class[] constructorSignature;
    public static final int[] onClickAttrs;
    public static final int[] accessibilityHeadingAttrs;
    public static final int[] accessibilityPaneTitleAttrs;
    public static final int[] screenReaderFocusableAttrs;
    public static final String[] classPrefixes;
    public static final SimpleArrayMap constructorCache;
    
    public final Object[] constructorArgs;

    static {
        constructorSignature = new Class[]{Context.class, AttributeSet.class};
        onClickAttrs = new int[]{android.R.attr.onClick};
        accessibilityHeadingAttrs = new int[]{android.R.attr.accessibilityHeading};
        accessibilityPaneTitleAttrs = new int[]{android.R.attr.accessibilityPaneTitle};
        screenReaderFocusableAttrs = new int[]{android.R.attr.screenReaderFocusable};
        classPrefixes = new String[]{"android.widget.", "android.view.", "android.webkit."};
        // Static, so a constructor found by one inflater is reused by every other.
        constructorCache = new SimpleArrayMap(0);
    }
    
    public CompatViewInflater() {
        super();
        // Two slots matching the (Context, AttributeSet) signature; createView passes this array
        // straight to newInstance.
        this.constructorArgs = new Object[2];
    }

    
    public AppCompatTextView createTextView(Context context, AttributeSet attrs) {
        return new AppCompatTextView(context, attrs);
    }

    public AppCompatButton createButton(Context context, AttributeSet attrs) {
        // Unlike the other factories, this passes the theme's buttonStyle attribute as the default
        // style.
        return new AppCompatButton(context, attrs, R.attr.buttonStyle);
    }

    public AppCompatEditText createEditText(Context context, AttributeSet attrs) {
        return new AppCompatEditText(context, attrs);
    }

    public AppCompatCheckBox createCheckBox(Context context, AttributeSet attrs) {
        return new AppCompatCheckBox(context, attrs);
    }

    public AppCompatSpinner createSpinner(Context context, AttributeSet attrs) {
        return new AppCompatSpinner(context, attrs);
    }
    
    // Instantiates a view class by name through a cached (Context, AttributeSet) constructor.
    public final View createView(Context context, String name, String prefix) {
        SimpleArrayMap constructorCache = CompatViewInflater.constructorCache;
        // The lookup key is the unprefixed name.
        Constructor<? extends View> constructor = (Constructor<? extends View>) constructorCache.get(name);
        try {
            if (constructor == null) {
                // With prefix "android.widget." and name "Button" this yields
                // "android.widget.Button"; a null prefix means the name is used as given.
                String clazzName = prefix != null ? prefix.concat(name) : name;
                // Loads the class without running its static initializers; asSubclass throws if
                // the class is not a View, and the catch turns that into null.
                Class<? extends View> clazz = Class.forName(clazzName, false, context.getClassLoader()).asSubclass(View.class);
                constructor = clazz.getConstructor(constructorSignature);
                constructorCache.put(name, constructor);
            }
            constructor.setAccessible(true);
            return constructor.newInstance(constructorArgs);
        } catch (Exception e) {
            return null;
        }
    }
}
