package com.dalvelor.tvlistings;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager2.widget.ViewPager2;

import app.adapter.DayPagerAdapter;
import app.fragments.StationListingsFragment;
import app.reminders.TimeUtils;

import com.dalvelor.models.Station;
import com.google.android.material.tabs.TabLayoutMediator;

/**
 * One station's 7-day schedule, one page a day. Extras: STATION_ID (String), activeDay (int, the
 * page shown first).
 */
public class StationListingsActivity extends AppCompatActivity implements StationListingsFragment.StationCallback {
    /**
     * Set once any page has inserted its ad row, so the other pages insert none.
     */
    private volatile boolean adRowShown = false;
    private Station[] stationDays = new Station[7];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_station_listings);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // the loaded days are kept over a configuration change
        Object kept = getLastCustomNonConfigurationInstance();
        if (kept instanceof Station[])
            stationDays = (Station[]) kept;

        String stationId = getIntent().getStringExtra("STATION_ID");
        if (stationId == null)
            stationId = "";
        int activeDay = getIntent().getIntExtra("activeDay", 0);

        ViewPager2 pager = findViewById(R.id.day_pager);
        pager.setAdapter(new DayPagerAdapter(this, stationId));
        final String[] dayLabels = TimeUtils.getDayLabels()[1];
        new TabLayoutMediator(findViewById(R.id.day_tabs), pager,
                (tab, position) -> tab.setText(dayLabels[position])).attach();
        if (savedInstanceState == null && activeDay > 0 && activeDay < 7)
            pager.setCurrentItem(activeDay, false);
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        return stationDays;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDayLoaded(int day, Station station) {
        if (day >= 0 && day < 7)
            stationDays[day] = station;
        if (!"".equals(station.getCallSign()))
            setTitle(station.getCallSign());
    }

    @Override
    public Station getStationForDay(int day) {
        if (day >= 0 && day < 7 && stationDays[day] != null)
            return stationDays[day];
        return new Station();
    }

    public CharSequence getNoDataTitle() {
        return getText(R.string.schedule_no_data_title);
    }

    public CharSequence getNoDataDetails() {
        return getText(R.string.schedule_no_data_details);
    }

    public boolean isAdRowShown() {
        return adRowShown;
    }

    public void setAdRowShown(boolean adRowShown) {
        this.adRowShown = adRowShown;
    }
}
