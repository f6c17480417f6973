/*
 * Serves several unrelated roles through one untyped delegate: it forwards menu events to a
 * presenter's callback, sends a request through a binder proxy, queries a content provider,
 * delivers permission results to fragments, reads and writes SharedPreferences, and checks a stack
 * of long scope markers. Each method casts delegate to the type its role needs, so an instance
 * supports only the methods that match the object it was built with. The constructors and the
 * factory choose that object, and getInstance shares one instance whose delegate is null. onResult
 * does not read delegate; it starts work on a fresh single-thread executor.
 */
package unnamed;

import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class MultiRoleHandler
    implements MenuEventCallback, ResultCallback2, CursorProvider, ResultConsumer, RepoLoader, ObjectBiConsumer {

    /**
     * Created lazily by getInstance with the no-argument constructor, so its delegate stays null.
     */
    public static MultiRoleHandler instance;
    public static final StateSnapshot EMPTY_STATE = new StateSnapshot(0, false, false, 0, 0);

    /**
     * Its type depends on the role. Every method casts it, so calling a method meant for another
     * role throws ClassCastException.
     */
    public Object delegate;

    // ── Constructors ──

    public MultiRoleHandler(Context context, int role) {
        // Role 10 keeps the default SharedPreferences for the preference methods. Every other role
        // keeps the application context rather than the context passed in.
        switch (role) {
            case 10: // default shared preferences
                this.delegate = PreferenceManager.getDefaultSharedPreferences(context);
                break;
            default:
                this.delegate = context.getApplicationContext();
        }
    }

    public MultiRoleHandler(BottomSheetBehavior behavior) {
        this.delegate = behavior;
        new RunnableTask(1, this);
    }

    public MultiRoleHandler() {}

    public MultiRoleHandler(Object delegate) {
        this.delegate = delegate;
    }

    // ── Static factory methods ──

    public static synchronized MultiRoleHandler getInstance() {
        // The method is synchronized on the class, so two threads cannot both see null here and
        // create two instances.
        if (instance == null) {
            instance = new MultiRoleHandler();
        }
        return instance;
    }

    public static MultiRoleHandler obtainCollectionItem(
            boolean selected, int rowIndex, int rowSpan, int colIndex, int colSpan) {
        // The platform call takes row index, row span, column index, column span, heading, then
        // selected, so the arguments are reordered from this method's signature. Heading is always
        // false.
        return new MultiRoleHandler(
                AccessibilityNodeInfo.CollectionItemInfo.obtain(
                        rowIndex, rowSpan, colIndex, colSpan, false, selected));
    }

    @Override
    public void notifyChanged(MenuData source, boolean anyChildren) {
        // A submenu event first closes the whole menu tree from its root. The event is then
        // forwarded.
        if (source instanceof SubMenuData) {
            ((SubMenuData) source).parentMenu.getRootMenu().close(false);
        }
        // delegate must be a MenuPresenterBase. If no callback is set, the event is dropped.
        MenuEventCallback listener = ((MenuPresenterBase) delegate).callback;
        if (listener != null) {
            listener.notifyChanged(source, anyChildren);
        }
    }

    @Override
    public void accept(Object arg1, Object arg2) {
        ApiClient mediaItem = (CredentialApiClient) arg1;
        TaskSource taskSource = (TaskSource) arg2;
        TaskResultBinder callback = new TaskResultBinder(taskSource, 0);
        ServiceProxy player = (ServiceProxy) mediaItem.getService();
        RequestData item = (RequestData) delegate;

        // The parcel holds the callback binder first and the request second. The receiving side
        // must read them in that order. The transaction code is 2.
        Parcel parcel = player.obtainParcel();
        int v2 = ParcelUtils.CLINIT_TRIGGER;
        parcel.writeStrongBinder(callback);
        ParcelUtils.writeParcelable(parcel, item);
        player.transact(parcel, 2);
    }

    @Override
    public void onResult(ChangeEvent listener) {
        NamedThreadFactory factory = new NamedThreadFactory("EmojiCompatInitializer");
        // Core size 0 with an unbounded queue gives at most one worker thread: tasks wait in the
        // queue and run one at a time, and the thread exits after 15 seconds idle.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(
                0, 1, 15L, TimeUnit.SECONDS, new LinkedBlockingDeque<>(), factory);
        executor.allowCoreThreadTimeOut(true);
        UiTaskRunnable r = new UiTaskRunnable(this, listener, executor, 2);
        executor.execute(r);
    }

    // ── CursorProvider ──

    @Override
    public Cursor query(Uri uri, String[] projection, String[] selectionArgs) {
        ContentProviderClient client = (ContentProviderClient) delegate;
        // No client gives null, the same result as a failed query, so callers must handle null.
        if (client == null) {
            return null;
        }
        try {
            // The selection is fixed to one placeholder, so the first entry of selectionArgs
            // supplies its value.
            return client.query(uri, projection, "query = ?", selectionArgs, null, null);
        } catch (RemoteException e) {
            Log.w("FontsProvider", "Unable to query the content provider", e);
            return null;
        }
    }

    @Override
    public void close() {
        ContentProviderClient client = (ContentProviderClient) delegate;
        if (client != null) {
            client.release();
        }
    }

    // ── Permission result delivery ──

    @Override
    public void deliverPermissionResult(Object result) {
        Map map = (Map) result;
        FragmentHost fragmentManager = (FragmentHost) delegate;
        // Keys and values come from the same map, so permission i pairs with granted[i]. Example:
        // {A=true, B=false} gives granted [0, -1], the platform's granted and denied codes.
        String[] permissions = (String[]) map.keySet().toArray(new String[0]);
        ArrayList<Boolean> results = new ArrayList<>(map.values());
        int[] granted = new int[results.size()];
        for (int i = 0; i < results.size(); i++) {
            granted[i] = results.get(i) ? 0 : -1;
        }

        // Requests are answered oldest first. An empty queue means no request matches this result,
        // so it is dropped with a warning.
        LaunchedRequest request = (LaunchedRequest) fragmentManager.launchedRequests.pollFirst();
        if (request == null) {
            Log.w("FragmentManager", "No permissions were requested for " + this);
            return;
        }

        String who = request.who;
        Fragment fragment = fragmentManager.fragmentStore.findByWho(who);
        // The fragment may no longer be in the store; in that case the result is logged and
        // discarded.
        if (fragment == null) {
            Log.w("FragmentManager", "Permission request result delivered for unknown Fragment " + who);
        } else {
            fragment.onRequestPermissionsResult(request.requestCode, permissions, granted);
        }
    }

    // ── Get typed preference value ──

    public Object getPreferenceValue(Object defaultValue, String key) {
        SharedPreferences prefs = (SharedPreferences) delegate;
        Object result;

        // The runtime type of defaultValue chooses the getter. A null defaultValue matches no
        // branch and throws NullPointerException at getClass below.
        if (defaultValue instanceof String) {
            result = prefs.getString(key, (String) defaultValue);
        } else if (defaultValue instanceof Integer) {
            result = prefs.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            result = prefs.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Float) {
            result = prefs.getFloat(key, (Float) defaultValue);
        } else if (defaultValue instanceof Long) {
            result = prefs.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Set) {
            result = prefs.getStringSet(key, (Set) defaultValue);
        } else {
            // Types not handled above, such as Double, reach this call. null is returned only if
            // the call returns normally.
            MarginInsetsListener.throwIllegalArgument(defaultValue.getClass(),
                    "Unsupported preference type: ");
            result = null;
        }
        return result;
    }

    // ── Put int preference ──

    public void putIntPreference(String key, Integer value) {
        SharedPreferences prefs = (SharedPreferences) delegate;
        SharedPreferences.Editor edit = prefs.edit();
        // A null value throws NullPointerException when it is unboxed here.
        edit.putInt(key, value);
        // apply updates the in-memory preferences at once and writes to disk in the background
        // without reporting failure.
        edit.apply();
    }

    @Override
    public boolean dispatchEvent(MenuData event) {
        MenuPresenterBase host = (MenuPresenterBase) delegate;
        // Events for the presenter's own menu are not forwarded, and false is returned. Any other
        // event is cast to SubMenuData, so a non-submenu event throws ClassCastException.
        if (event != host.menu) {
            MenuEntry entry = ((SubMenuData) event).item;
            MenuEventCallback listener = host.callback;
            if (listener != null) {
                return listener.dispatchEvent(event);
            }
        }
        return false;
    }

    // ── Scope stack checks ──

    public void assertScopeEnded() throws IOException {
        ArrayDeque stack = (ArrayDeque) delegate;
        // A non-empty stack means a scope was opened and never closed. The message reports the
        // depth and the top scope.
        if (!stack.isEmpty()) {
            throw new IOException("data item not completed, stackSize: " + stack.size() + " scope: " + peekScope());
        }
    }

    public void checkScope(long expectedScope) throws IOException {
        // Example: an empty stack peeks as 0, so checkScope(5) returns quietly. A top of -1 with
        // an expected scope of 5 throws.
        long actualScope = peekScope();
        if (actualScope != expectedScope) {
            // only a mismatch against scope -1 or -2 is an error
            if (actualScope != -1L) {
                if (actualScope != -2L) {
                    return;
                }
                actualScope = -2L;
            }
            throw new IOException("expected non-string scope or scope " + expectedScope
                    + " but found " + actualScope);
        }
    }

    public long peekScope() {
        ArrayDeque stack = (ArrayDeque) delegate;
        if (stack.isEmpty()) {
            // An empty stack reports scope 0 instead of throwing.
            return 0L;
        }
        // peek reads the head without removing it. Elements must be Long, or the unboxing cast
        // fails.
        return (long) stack.peek();
    }
}
