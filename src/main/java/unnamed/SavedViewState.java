/*
 * Mutable holder for view state: a saved bundle, presenter and menu state, scroll offsets, size,
 * status flags and related views. It has no behavior, and fields keep Java defaults until
 * assigned.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;

public final class SavedViewState {
    
    public Bundle savedInstanceState;
    
    public MenuPresenterState menuView;
    
    public Presenter presenter;
    
    public int scrollX;
    
    public int scrollY;
    
    public int width;
    
    public int height;
    
    public boolean restored;
    
    public View titleView;
    
    public View iconView;
    
    public boolean expanded;
    
    public boolean attached;
    
    public boolean visible;
    
    public boolean dirty;
    
    public ToolbarWidget toolbar;
    
    public AdapterWrapper adapter;
    
    public SavedViewState() {}
}
