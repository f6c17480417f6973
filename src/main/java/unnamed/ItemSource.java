/*
 * Interface for a source that reports whether it is active, empty or ready, along with its name,
 * count, tags and Feature items. It accepts a title, a filter and a sign-out listener, and it can
 * be reset or updated with an IAccountAccessor and a set.
 */
package unnamed;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.IAccountAccessor;

import java.util.Set;

public interface ItemSource {
  public boolean isActive();

  public String getName();

  public void setTitle(String title);

  public boolean isEmpty();

  public void reset();

  public void update(IAccountAccessor pendingCall, Set set);

  public Feature[] getItems();

  public int getCount();

  public Set getTags();

  public boolean isReady();

  public void setFilter(ResultCallback filter);

  public void addListener(BaseGmsClient.SignOutCallbacks listener);
}
