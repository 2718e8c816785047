/*
 * Robolectric tests of MainActivity's main list, run after SavedLineup.save has stored a lineup.
 * They check that every saved channel shows the program airing at start time, and that a menu item
 * toggles between two adapters. They also check that listings stored past now are not fetched
 * again, and that a stopped server yields the error text. start() is the shared entry: it waits
 * for the loading panel to hide before returning, so tests read the list only after loading ends.
 */
package com.dalvelor.tvlistings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.test.core.app.ApplicationProvider;

import app.adapter.ChannelGuideAdapter;
import app.adapter.StationListAdapter;
import app.fragments.MainListFragment;
import app.reminders.TimeUtils;

import com.dalvelor.models.Station;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.util.List;

/** The main screen: the saved lineup's channels with what airs now. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public final SavedLineup.Server server = new SavedLineup.Server();
    /**
     * The fields are set fresh for every test by setUp.
     */
    private Context context;
    private SharedPreferences prefs;
    private List<Station> stations;

    @Before
    public void setUp() throws Exception {
        context = ApplicationProvider.getApplicationContext();
        prefs = context.getSharedPreferences("UTILS_PREFERENCE", Context.MODE_PRIVATE);
        // save returns the stations it stored, and station() searches this list.
        stations = SavedLineup.save(context);
    }

    /** Starts the app and waits until the main list shows the channels. */
    private MainActivity start() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The panel is found once and polled until it is GONE.
        View loadingPanel = activity.findViewById(R.id.loading_panel);
        SavedLineup.waitFor(() -> loadingPanel.getVisibility() == View.GONE);
        return activity;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * The lookup is by call sign because rows show the call sign in channel_caption. An unknown
     * sign throws AssertionError, so a row for an unsaved channel fails the test.
     */
    private Station station(String callSign) {
        for (Station station : stations) {
            if (station.getCallSign().equals(callSign)) {
                return station;
            }
        }
        throw new AssertionError("no station " + callSign);
    }

    @Test
    public void startsWithTheMainList() throws Exception {
        MainActivity activity = start();
        // setup() runs the activity through to RESUMED.
        assertEquals(Lifecycle.State.RESUMED, activity.getLifecycle().getCurrentState());
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.main_list_fragment);
        assertTrue(fragment instanceof MainListFragment);
        assertTrue(fragment.isAdded());
    }

    @Test
    public void showsEachChannelWithItsCurrentProgram() throws Exception {
        // now is read before the activity starts, so titleAt gives the program airing at that
        // instant.
        long now = TimeUtils.getCurrentTimeSeconds();
        MainActivity activity = start();

        ListView list = activity.findViewById(R.id.main_list_view);
        ListAdapter adapter = list.getAdapter();
        assertTrue(adapter instanceof StationListAdapter);
        int channels = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            // View type 1 is the ad row. It is skipped and not counted, so the count must equal
            // the number of saved stations.
            if (adapter.getItemViewType(i) == 1) {
                continue; // the ad row
            }
            View row = adapter.getView(i, null, list);
            Station station = station(text(row, R.id.channel_caption));
            // The first child of program_list is the program airing now.
            View now0 = ((ViewGroup) row.findViewById(R.id.program_list)).getChildAt(0);
            String title = text(now0, R.id.schedule_title);
            // startsWith lets the row's title text run on past the expected title.
            assertTrue(title, title.startsWith(SavedLineup.titleAt(context, station.getStationId(), now)));
            channels++;
        }
        assertEquals(stations.size(), channels);
        // what is stored now covers the time of this start
        assertTrue(prefs.getLong("UTILS_MAX_UPDATED_TIME", 0) > now);
    }

    @Test
    public void menuSwitchesToCompactModeAndBack() throws Exception {
        long now = TimeUtils.getCurrentTimeSeconds();
        MainActivity activity = start();
        // The same menu item toggles the mode; the second call at the end switches back.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_home_mode));

        ListView list = activity.findViewById(R.id.main_list_view);
        assertTrue(list.getAdapter() instanceof ChannelGuideAdapter);
        View row = list.getAdapter().getView(0, null, list);
        Station station = station(text(row, R.id.channel_caption));
        assertTrue(text(row, R.id.schedule_title).startsWith(SavedLineup.titleAt(context, station.getStationId(), now)));
        // Compact rows add an "up next" section with a non-blank title.
        assertEquals(View.VISIBLE, row.findViewById(R.id.upnext_section).getVisibility());
        assertTrue(text(row, R.id.upnext_title).trim().length() > 0);

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_home_mode));
        assertTrue(list.getAdapter() instanceof StationListAdapter);
    }

    @Test
    public void listingsStoredAheadAreNotFetchedAgain() throws Exception {
        // Listings are marked as stored up to one hour ahead, which covers the start time.
        long storedUntil = TimeUtils.getCurrentTimeSeconds() + 3600;
        prefs.edit().putLong("UTILS_MAX_UPDATED_TIME", storedUntil).commit();
        MainActivity activity = start();

        // nothing was fetched: the channels show no programs and the stored time stays
        ListView list = activity.findViewById(R.id.main_list_view);
        View row = list.getAdapter().getView(0, null, list);
        // Since nothing was fetched, rows show home_no_programs, and the stored time is left
        // exactly as written.
        assertEquals(context.getString(R.string.home_no_programs), text(row, R.id.inform_text));
        assertEquals(storedUntil, prefs.getLong("UTILS_MAX_UPDATED_TIME", 0));
    }

    @Test
    public void serverUnreachableShowsTheNoDataMessage() throws Exception {
        // The server stops before start, so the first fetch fails and rows show home_error_server.
        server.stop();
        MainActivity activity = start();

        ListView list = activity.findViewById(R.id.main_list_view);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(context.getString(R.string.home_error_server), text(row, R.id.inform_text));
    }
}
