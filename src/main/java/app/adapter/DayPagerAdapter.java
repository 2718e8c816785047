/*
 * Supplies a ViewPager2 with seven pages. Each page is a new StationListingsFragment whose
 * arguments carry its page index as "activeDay" and the station id given to the constructor.
 */
package app.adapter;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import app.fragments.StationListingsFragment;

public class DayPagerAdapter extends FragmentStateAdapter {
    String stationId = "";

    public DayPagerAdapter(FragmentActivity activity, String stationId) {
        super(activity);
        this.stationId = stationId;
    }

    @Override
    public Fragment createFragment(int position) {
        // Return a NEW fragment instance in createFragment(int)
        Fragment fragment = new StationListingsFragment();
        // The page position becomes activeDay unchanged, so page 0 gets activeDay 0 and page 6
        // gets activeDay 6.
        Bundle args = new Bundle();
        args.putInt("activeDay", position);
        args.putString("STATION_ID", stationId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getItemCount() {
        return 7;
    }
}
