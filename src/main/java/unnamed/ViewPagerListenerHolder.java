/*
 * Implements PageChangeListener while keeping the ViewPager passed to its constructor.
 */
package unnamed;

import androidx.viewpager.widget.ViewPager;

public final class ViewPagerListenerHolder implements PageChangeListener {
   public final ViewPager pager;

   public ViewPagerListenerHolder(ViewPager pager) {
      this.pager = pager;
   }
}
