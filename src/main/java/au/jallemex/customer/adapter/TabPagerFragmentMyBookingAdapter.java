/*
 * Feeds the booking ViewPager with three kinds of list fragment and records the instance actually
 * attached at each position. getItem only creates new fragments. instantiateItem stores whatever
 * FragmentPagerAdapter returns, which can be a fragment the FragmentManager already held.
 * getFragment therefore gives the live fragment, or null for a position not yet instantiated.
 */
package au.jallemex.customer.adapter;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import au.jallemex.customer.fragment.mybooking.InProgressFragment;
import au.jallemex.customer.fragment.mybooking.PastFragment;
import au.jallemex.customer.fragment.mybooking.UpcomingFragment;

/**
 * The three booking tabs of the customer home: NEW (UpcomingFragment), IN PROGRESS
 * (InProgressFragment) and PAST (PastFragment). getFragment gives a tab's fragment once made.
 */
public class TabPagerFragmentMyBookingAdapter extends FragmentPagerAdapter {
    private final CharSequence[] titles;
    /**
     * Maps each position to its instantiated fragment; entries are overwritten, never removed.
     */
    private final SparseArray<Fragment> fragments = new SparseArray<>();

    public TabPagerFragmentMyBookingAdapter(FragmentManager fm, CharSequence[] titles) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.titles = titles;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Positions 0 and 1 are fixed. Every other position gets a new PastFragment, including any
        // beyond 2 when more titles are given.
        switch (position) {
            case 0:
                return new UpcomingFragment();
            case 1:
                return new InProgressFragment();
            default:
                return new PastFragment();
        }
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // The superclass reuses a fragment the FragmentManager already has for this position. The
        // result can therefore be an existing instance rather than the one getItem would build.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragments.put(position, fragment);
        return fragment;
    }

    public Fragment getFragment(int position) {
        // Null until instantiateItem has run for that position.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
