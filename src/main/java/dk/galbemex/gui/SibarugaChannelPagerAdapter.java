package dk.galbemex.gui;

import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;

/**
 * Adapter for a ViewPager in the room layout. The room layout has no pager (MainActivity.viewPager
 * stays null), so it has no pages.
 */
public class SibarugaChannelPagerAdapter extends PagerAdapter {
    public SibarugaChannelPagerAdapter(SibarugaMainActivity activity, FragmentManager fragmentManager) {
    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
