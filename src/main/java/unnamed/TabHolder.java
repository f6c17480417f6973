/*
 * Holds a TabLayout reference together with a mutable enabled flag that starts false.
 */
package unnamed;

import com.google.android.material.tabs.TabLayout;

public final class TabHolder {
  public final TabLayout tabLayout;
  public boolean enabled;

  public TabHolder(TabLayout tabLayout) {
    this.tabLayout = tabLayout;
  }
}
