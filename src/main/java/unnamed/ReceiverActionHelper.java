/*
 * Holder whose two untyped fields mean different things depending on which constructor built it,
 * and each method casts them to the types it expects. With a ClientHandler, owner holds the
 * registered broadcast receiver; with a Context, data caches menu-item wrappers. With a
 * ViewOperation and a CancellationToken, the pair tracks one pending token, and the String and
 * Bundle form keeps them as given. Calling a method on an instance built for another purpose fails
 * with a ClassCastException.
 */
package unnamed;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import java.util.Set;

public abstract class ReceiverActionHelper {
    public Object owner;
    public Object data;

    public abstract IntentFilter getIntentFilter();

    public abstract int getMode();

    public abstract void refresh();

    public ReceiverActionHelper(String str, Bundle bundle) {
        // Throws NullPointerException for a null bundle before any field is set.
        bundle.getClass();
        this.owner = str;
        this.data = bundle;
    }

    /**
     * Does nothing when no receiver is held; an IllegalArgumentException, which Android throws for
     * a receiver that isn't registered, is ignored, and owner is cleared in both cases.
     */
    public void unregister() {
        PttBroadcastReceiver pttBroadcastReceiver = (PttBroadcastReceiver) this.owner;
        if (pttBroadcastReceiver != null) {
            try {
                ((ClientHandler) this.data).contextWrapper.unregisterReceiver(pttBroadcastReceiver);
            } catch (IllegalArgumentException unused) {
            }
            this.owner = null;
        }
    }

    public void releaseListener() {
        ViewOperation operation = (ViewOperation) this.owner;
        CancellationToken token = (CancellationToken) this.data;
        Set pendingTokens = operation.pendingTokens;
        // finish runs only when this call removed the token and left the set empty; an absent or
        // already removed token changes nothing.
        if (pendingTokens.remove(token) && pendingTokens.isEmpty()) {
            operation.finish();
        }
    }

    public MenuItem wrapMenuItem(MenuItem menuItem) {
        if (menuItem instanceof WrappableMenuItem) {
            WrappableMenuItem wrappableItem = (WrappableMenuItem) menuItem;
            // The cache is created on first use, so each wrappable item gets one wrapper that
            // later calls reuse; other menu items are returned unchanged.
            if (((SmallMap) this.data) == null) {
                this.data = new SmallMap(0);
            }
            MenuItem wrapper = (MenuItem) ((SmallMap) this.data).get(wrappableItem);
            if (wrapper == null) {
                wrapper = new MenuItemMapper((Context) this.owner, wrappableItem);
                ((SmallMap) this.data).put(wrappableItem, wrapper);
            }
            return wrapper;
        }
        return menuItem;
    }

    public boolean matchesVisibility() {
        // 2 = visible, 3 = gone, 4 = invisible (a fully transparent visible view counts as invisible)
        int i;
        ViewOperation operation = (ViewOperation) this.owner;
        View view = operation.host.view;
        view.getClass();
        if (view.getAlpha() == 0.0f && view.getVisibility() == 0) {
            i = 4;
        } else {
            int visibility = view.getVisibility();
            if (visibility == 0) {
                i = 2;
            } else if (visibility == 4) {
                i = 4;
            } else if (visibility != 8) {
                // Any other visibility value is reported through Checks.fail and counts as no
                // match.
                Checks.fail(EditTextUtils.joinNumber(visibility, "Unknown visibility "));
                return false;
            } else {
                i = 3;
            }
        }
        int i2 = operation.state;
        // Equal states match, and so does any pair where neither side is 2: a gone view (3)
        // against state 4 returns true, a visible view (2) against state 4 returns false.
        return i == i2 || !(i == 2 || i2 == 2);
    }

    public void register() {
        // Unregistering first keeps at most one registration and leaves owner null, so every call
        // whose filter has actions creates a new receiver below.
        unregister();
        IntentFilter intentFilter = getIntentFilter();
        // A filter with no actions leaves nothing registered.
        if (intentFilter.countActions() == 0) {
            return;
        }
        if (((PttBroadcastReceiver) this.owner) == null) {
            this.owner = new PttBroadcastReceiver(0, this);
        }
        ((ClientHandler) this.data).contextWrapper.registerReceiver((PttBroadcastReceiver) this.owner, intentFilter);
    }

    public ReceiverActionHelper(Context context) {
        this.owner = context;
    }

    public ReceiverActionHelper(ViewOperation operation, CancellationToken token) {
        this.owner = operation;
        this.data = token;
    }

    public ReceiverActionHelper(ClientHandler clientHandler) {
        this.data = clientHandler;
    }
}
