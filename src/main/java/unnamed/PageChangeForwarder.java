/*
 * Passes page selections to the owning PagerView's selectPage; scroll progress and scroll-state
 * changes are ignored.
 */
package unnamed;

public final class PageChangeForwarder implements PageChangeListener {
    public final PagerView owner;

    public PageChangeForwarder(PagerView pagerView) {
        this.owner = pagerView;
    }

    @Override
    public void onPageSelected(int i) {
        this.owner.selectPage(i);
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }

    @Override
    public void onPageScrolled(int i, float f) {
    }
}
