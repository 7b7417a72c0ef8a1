package au.jallemex.customer.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * The pages of the booking wizard, in the order MakeBookingActivity lists them.
 */
public class CustomerMakeBookingViewPagerAdapter extends FragmentPagerAdapter {
    private final List<Fragment> fragments;

    public CustomerMakeBookingViewPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm, BEHAVIOR_SET_USER_VISIBLE_HINT);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    /**
     * The page at the position (the same instance as getItem).
     */
    public Fragment getFragment(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
