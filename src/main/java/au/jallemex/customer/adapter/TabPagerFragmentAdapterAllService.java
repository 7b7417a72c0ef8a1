/*
 * Feeds a ViewPager with one AllServiceFragment per tab title. Each fragment is built up front for
 * the service category at the same index of the activity's contractorServicesCategoriesList.
 * getItem hands back these prebuilt instances rather than new ones.
 * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT resumes only the visible page.
 */
package au.jallemex.customer.adapter;

import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import au.jallemex.customer.activity.AllServicesActivity;
import au.jallemex.customer.fragment.AllServiceFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * One AllServiceFragment per category tab, made once, so getItem returns the fragment that is
 * shown and the activity can filter and refresh it.
 */
public class TabPagerFragmentAdapterAllService extends FragmentPagerAdapter {
    private final CharSequence[] tabsTitle;
    /**
     * Filled once in the constructor, in tab order.
     */
    private final List<AllServiceFragment> fragments = new ArrayList<>();

    public TabPagerFragmentAdapterAllService(FragmentManager fm, CharSequence[] tabsTitle, AllServicesActivity activity, RelativeLayout rl_proceed, Toolbar toolbar, TextView tv_address_bar, boolean newServiceViewDisplayType) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.tabsTitle = tabsTitle;
        // Tab i is paired with category i. contractorServicesCategoriesList therefore needs at
        // least as many entries as tabsTitle, or get throws IndexOutOfBoundsException.
        for (int i = 0; i < tabsTitle.length; i++)
            fragments.add(AllServiceFragment.newInstance(activity, rl_proceed, toolbar, tv_address_bar,
                    activity.contractorServicesCategoriesList.get(i).getCategory_id(), newServiceViewDisplayType));
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only for a position it has no attached fragment for yet;
        // the prebuilt instance is returned.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // The count comes from the titles, which also set how many fragments were built.
        return tabsTitle.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabsTitle[position];
    }
}
