/*
 * Abstract base for list-backed popup menus. It supplies a static helper that measures adapter
 * items to choose a popup width, declares the configuration setters subclasses must implement, and
 * fixes three presenter callbacks as no-ops. Its item-click handler unwraps the list's adapter and
 * hands the clicked item, this popup and a flag value to the wrapped adapter's b field.
 */
package unnamed;

import android.content.Context;
import android.graphics.Rect;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.PopupWindow;

public abstract class ListPopupBase implements y30, MenuPresenterCallback, AdapterView.OnItemClickListener {
  public Rect bounds;

  /**
   * Measures each item with unspecified specs and returns the widest, capped at spec. For example,
   * widths 100, 250, 180 with spec 200 return 200 as soon as the second item is measured. An empty
   * adapter returns 0.
   */
  public static int measureMaxItemWidth(
      ListAdapter adapter, Context context, int spec) {
    final int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    final int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

    // Adapters can return different views for different items within a list,
    // so every item is measured.

    int maxWidth = 0;
    // itemView is passed back to getView as a recycled view, and is reset to null whenever the
    // view type changes, so a view is only reused for items of the same type.
    View itemView = null;
    int itemType = 0;
    FrameLayout tempViewGroup = null;

    final int count = adapter.getCount();
    for (int i = 0; i < count; i++) {
      final int positionType = adapter.getItemViewType(i);
      if (positionType != itemType) {
        itemType = positionType;
        itemView = null;
      }

      // A single FrameLayout is created lazily and reused as the parent argument for every getView
      // call.
      if (tempViewGroup == null) {
        tempViewGroup = new FrameLayout(context);
      }
      itemView = adapter.getView(i, itemView, tempViewGroup);
      itemView.measure(widthMeasureSpec, heightMeasureSpec);

      final int itemWidth = itemView.getMeasuredWidth();

      if (itemWidth >= spec) {
        return spec;
      } else if (itemWidth > maxWidth) {
        maxWidth = itemWidth;
      }
    }

    return maxWidth;
  }

  public abstract void setMenu(ToolbarWidget menu);

  /**
   * Fixed as no-ops: initForMenu does nothing, and both submenu callbacks return false.
   */
  @Override
  public final void initForMenu(Context context, ToolbarWidget menu) {

  }

  @Override
  public final boolean onSubMenuSelected(ft subMenu) {
    return false;
  }

  @Override
  public final boolean onOpenSubMenu(ft subMenu) {
    return false;
  }

  public abstract void setAnchorView(View menu);

  public abstract void setOverlapAnchor(boolean anchor);

  public abstract void setHorizontalOffset(int x);

  public abstract void setVerticalOffset(int y);

  public abstract void setOnDismissListener(PopupWindow.OnDismissListener listener);

  public abstract void setForceShowIcon(boolean show);

  public abstract void setGravity(int gravity);

  @Override
  public final void onItemClick(AdapterView<?> parent, View v, int position, long id) {
    // The item is read from the outer adapter at the raw position, while the HeaderViewListAdapter
    // wrapper is only stripped to reach the zs instance.
    ListAdapter adapter = (ListAdapter)parent.getAdapter();
    zs menuAdapter;
    if (adapter instanceof HeaderViewListAdapter) {
      HeaderViewListAdapter heading = (HeaderViewListAdapter)adapter;
      menuAdapter = (zs)heading.getWrappedAdapter();
    } else {
      menuAdapter = (zs)adapter;
    }

    MenuItem specializedMenuItem = (MenuItem)adapter.getItem(position);
    // Passes 4 when this popup is also a LayoutListenerHolder, otherwise 0.
    int flags = (this instanceof LayoutListenerHolder) ? 4 : 0;
    menuAdapter.b.q(specializedMenuItem, this, flags);
  }
}
