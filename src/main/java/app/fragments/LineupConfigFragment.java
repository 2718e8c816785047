/*
 * Hosts a two-page tabbed pager for choosing a lineup location: page 0 is a ZipCodeFragment and
 * page 1 is a CountryListFragment. Switching to page 1 hides the keyboard and, when
 * LineupConfigActivity has no countries yet, asks it to load them. setCountries passes a country
 * list to both pages, and getZipCode reads the zip code from page 0. Both methods find the pages
 * by the tags "f0" and "f1", which FragmentStateAdapter builds from "f" plus the item id; by
 * default the item id is the position.
 */
package app.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.dalvelor.models.Country;
import com.dalvelor.tvlistings.LineupConfigActivity;
import com.dalvelor.tvlistings.R;

import java.util.List;

public class LineupConfigFragment extends Fragment {

    /**
     * Stays null until onCreateView runs; setCountries does nothing before then.
     */
    private ViewPager2 viewPager = null;
    View rootView = null;
    private ConfigPagerAdapter pagerAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Unlike the other fragments, this inflates a new view and builds a new adapter on every
        // call.
        rootView = inflater.inflate(R.layout.fragment_lineup_config, container, false);

        viewPager = (ViewPager2) rootView.findViewById(R.id.pager);

        pagerAdapter = new ConfigPagerAdapter(this);

        viewPager.setAdapter(pagerAdapter);
        // With only two pages, a limit of 3 keeps both pages created while either is showing, so
        // the tag lookups below can reach the page that is off screen.
        viewPager.setOffscreenPageLimit(3);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // For index 1, the soft keyboard left open on the zip code page is hidden.
                // loadCountries runs when the activity has no countries yet.
                if (position == 1) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // There is nothing to hide when no view has focus.
                    if (getActivity().getCurrentFocus() != null) {
                        imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }

                    LineupConfigActivity activity = (LineupConfigActivity) getActivity();
                    List<Country> countries = activity.getCountries();
                    // Only null triggers a load; an empty list already held is not fetched again.
                    if (countries == null) {
                        activity.loadCountries();
                    }

                }
            }
        });

        TabLayout tabLayout = rootView.findViewById(R.id.sliding_tabs);

        // Labels follow createFragment: position 0 is the zip code page and 1 is the country list.
        // Any other position is labelled like 0, matching the default case there.
        new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> {
            if (position == 0) {
                tab.setText("United States");
            } else if ( position == 1) {
                tab.setText("Other Countries");
            } else {
                tab.setText("United States");
            }
        }).attach();

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The title is set only on a fresh start, and only once onCreateView has built the
        // adapter.
        if (savedInstanceState == null && pagerAdapter != null) {
            //default tab
            ((LineupConfigActivity) getActivity()).setTitleAndSubtitle(getResources().getString(R.string.title_activity_zip_code), "");
        }
    }

    public String getZipCode() {
        String zipCode = "";
        // Returns an empty string when page 0 has not been created yet.
        Fragment p = getChildFragmentManager().findFragmentByTag("f0");
        if (p != null) {
            // The cast holds because createFragment puts a ZipCodeFragment at position 0.
            ZipCodeFragment fragment = (ZipCodeFragment) p;
            zipCode = fragment.getZipCode();
        }

        return zipCode;
    }

    public void setCountries(List<Country> countries) {
        if (viewPager != null) {
            // Each page is updated only if it already exists; a page not yet created gets nothing
            // from this call.
            Fragment p = getChildFragmentManager().findFragmentByTag("f0");
            if (p != null) {
                ZipCodeFragment fragment = (ZipCodeFragment) p;
                fragment.updateRegionButton(countries);
            }

            p = getChildFragmentManager().findFragmentByTag("f1");
            if (p != null) {
                CountryListFragment fragment = (CountryListFragment) p;
                fragment.showCountries(countries);
            }
        }
    }

    public static class ConfigPagerAdapter extends FragmentStateAdapter {
        /**
         * Sets both the number of pages and the number of tabs.
         */
        private static int PAGE_COUNT = 2;

        ConfigPagerAdapter(Fragment fragment) { super(fragment); }

        @Override
        public Fragment createFragment(int position) {
            Fragment fragment;

            // Positions outside 0 and 1 fall to the default case and get a ZipCodeFragment.
            switch(position){

                case 0:
                    fragment = new ZipCodeFragment();
                    break;
                case 1:
                    fragment = new CountryListFragment();
                    break;
                default:
                    fragment = new ZipCodeFragment();
                    break;
            }


            return fragment;
        }

        @Override
        public int getItemCount() {
            return PAGE_COUNT;
        }


    }
}
