/*
 * Pages RingtoneTabFragment instances in a ViewPager, giving each fragment its pager position as
 * the tab index. It records the FragmentManager tag of each instantiated page so the page can be
 * looked up later. getCount returns 1, so only position 0 exists, and that page loads category
 * "1".
 */
package app.ringtone.list;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import app.ringtone.fragment.RingtoneTabFragment;

import java.util.HashMap;
import java.util.Map;

public class RingtonePagerAdapter extends FragmentPagerAdapter {
    CharSequence[] titles;
    private FragmentManager fragmentManager;

    public RingtonePagerAdapter(FragmentManager fm, CharSequence[] titles) {
        super(fm);
        fragmentManager = fm;
        this.titles = titles;
    }

    /**
     * Maps each position to the tag the FragmentManager gave its page; getExistingFragment returns
     * null for positions not yet instantiated.
     */
    private Map<Integer, String> fragmentTags = new HashMap<>();

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes every notifyDataSetChanged treat the existing pages as gone, so the
        // pager rebuilds them.
        return POSITION_NONE;
    }

    @Override
    public Fragment getItem(int position) {
        RingtoneTabFragment frag = new RingtoneTabFragment();
        frag.setTabIndex(position);
        return frag;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object obj = super.instantiateItem(container, position);
        if (obj instanceof Fragment) {
            Fragment f = (Fragment) obj;
            String tag = f.getTag();
            fragmentTags.put(position, tag);
        }
        return obj;
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // titles needs an entry for every position below getCount.
        return titles[position];
    }

    public Fragment getExistingFragment(int position) {
        String tag = fragmentTags.get(position);
        return tag != null ? fragmentManager.findFragmentByTag(tag) : null;
    }
}
