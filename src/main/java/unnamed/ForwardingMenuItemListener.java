/*
 * Adapts a menu click to one of two targets. Mode 0 reflectively invokes a Method on receiver;
 * mode 1 wraps the item through MenuItemMapper and passes it to another click listener.
 */
package unnamed;

import android.view.MenuItem;

import java.lang.reflect.Method;

public final class ForwardingMenuItemListener implements MenuItem.OnMenuItemClickListener {

    public static final Class<?>[] PARAM_TYPES = {MenuItem.class};
    public final int mode;

    public Object delegate;
    public Object receiver;

    /**
     * In reflective mode, delegate must be set to a Method and receiver to its target before the
     * first click.
     */
    public ForwardingMenuItemListener() {
        this.mode = 0;
    }

    public ForwardingMenuItemListener(MenuItemMapper menuItemMapper, MenuItem.OnMenuItemClickListener onMenuItemClickListener) {
        this.mode = 1;
        this.delegate = menuItemMapper;
        this.receiver = onMenuItemClickListener;
    }

    @Override // android.view.MenuItem.OnMenuItemClickListener
    public final boolean onMenuItemClick(MenuItem item) {
        switch (this.mode) {
            case 0:
                Method method = (Method) this.delegate;
                try {
                    // Only a primitive boolean return is passed through; any other return type
                    // counts as handled. Every failure is rethrown wrapped in RuntimeException.
                    if (method.getReturnType() == Boolean.TYPE) {
                        return ((Boolean) method.invoke(this.receiver, item)).booleanValue();
                    }
                    method.invoke(this.receiver, item);
                    return true;
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            default:
                return ((MenuItem.OnMenuItemClickListener) this.receiver).onMenuItemClick(((MenuItemMapper) this.delegate).wrapMenuItem(item));
        }
    }
}
