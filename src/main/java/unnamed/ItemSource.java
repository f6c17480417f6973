package unnamed;

import java.util.Set;

/**
 * Only the contract is given here. The untyped sets in update and getTags carry no element rule.
 */
public interface ItemSource {
  public boolean isActive();

  public String getName();

  public void setTitle(String title);

  public boolean isEmpty();

  public void reset();

  public void update(PendingCall pendingCall, Set set);

  public NameVersion[] getItems();

  public int getCount();

  public Set getTags();

  public boolean isReady();

  public void setFilter(ResultCallback filter);

  public void addListener(ItemConsumer listener);
}
