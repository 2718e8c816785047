/*
 * Robolectric tests of the startup check that compares the saved lineup version with the server's
 * and reviews the changes. The @Before seeds preferences for a finished cable setup at lineup
 * version 1 and stores six stations. The first test lets MainActivity open
 * LineupChangeReviewActivity and steps through its added page and then its dropped page. It then
 * checks the stored version, the station rows and the listings of a fresh MainActivity. The second
 * test stores version 2 before starting and expects MainActivity to start no other activity.
 */
package com.dalvelor.tvlistings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import app.database.StationDao;

import com.dalvelor.models.Station;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class LineupChangeReviewTest {
    @Rule
    public final SavedLineup.Server server = new SavedLineup.Server();
    private final Context context = ApplicationProvider.getApplicationContext();

    @Before
    public void savedCableLineupOfVersion1() {
        // These are the same keys and values that a completed setup writes (see LineupSetupTest).
        // MainActivity therefore takes its main path instead of redirecting to lineup setup.
        // Version 1 is below the version the review later stores.
        context.getSharedPreferences("UTILS_PREFERENCE", Context.MODE_PRIVATE).edit()
                .putString("STARTUP_CONFIG", "STARTUP_VALUE_MAIN")
                .putString("UTILS_HEADEND_ID", "NY10001CABLE")
                .putString("UTILS_DEVICE_FLAG", "16777216")
                .putInt("STARTUP_CHECK_LINEUP_VERSION", 1)
                .commit();
        List<Station> stations = new ArrayList<>();
        // The seeded ids skip 10003 and 10008. The review is expected to report 10008 as added and
        // 10006 as dropped.
        for (String id : new String[] {"10001", "10002", "10004", "10005", "10006", "10007"}) {
            Station station = new Station();
            station.setStationId(id);
            stations.add(station);
        }
        // Each DAO use is bracketed by openDatabase and closeDatabase, here and in the assertions
        // below.
        StationDao dao = new StationDao(context);
        dao.openDatabase();
        dao.insertStations(stations);
        dao.closeDatabase();
    }

    @Test
    public void newerServerLineupIsReviewedAndApplied() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The wait peeks rather than takes, so the started intent stays queued for
        // getNextStartedActivity below.
        SavedLineup.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        // the home update has stored the saved channels' next hours
        SavedLineup.waitFor(() -> main.findViewById(R.id.loading_panel).getVisibility() == View.GONE);
        // getNextStartedActivity removes the intent from the shadow's queue, so it can be read
        // only once.
        Intent review = shadowOf(main).getNextStartedActivity();
        assertEquals(LineupChangeReviewActivity.class.getName(), review.getComponent().getClassName());

        // The review activity is built from the captured intent so that whatever extras
        // MainActivity put in it reach the screen.
        LineupChangeReviewActivity activity = Robolectric.buildActivity(LineupChangeReviewActivity.class, review).setup().get();
        SavedLineup.waitFor(() -> activity.findViewById(R.id.list_view) != null);
        ListView added = activity.findViewById(R.id.list_view);
        assertEquals("1 new channels", ((TextView) activity.findViewById(R.id.total_channel)).getText().toString());
        assertEquals("10008", ((Station) added.getAdapter().getItem(0)).getStationId());
        // The first "done" moves from the added page to the dropped page. The view ids are reused,
        // so the list is looked up again afterwards.
        activity.findViewById(R.id.done).performClick();

        // The wait ends when total_channel switches to the dropped page's wording, "1 channels".
        SavedLineup.waitFor(() -> "1 channels".equals(((TextView) activity.findViewById(R.id.total_channel)).getText().toString()));
        ListView dropped = activity.findViewById(R.id.list_view);
        assertEquals("10006", ((Station) dropped.getAdapter().getItem(0)).getStationId());
        activity.findViewById(R.id.done).performClick();

        // The second "done" finishes the review and starts MainActivity again.
        assertTrue(activity.isFinishing());
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(2, context.getSharedPreferences("UTILS_PREFERENCE", Context.MODE_PRIVATE)
                .getInt("STARTUP_CHECK_LINEUP_VERSION", 0));
        StationDao dao = new StationDao(context);
        dao.openDatabase();
        assertTrue(dao.stationExists("10008"));
        assertFalse(dao.stationExists("10006"));
        // The count is 6 seeded, plus 10008, minus 10006, which gives 6.
        assertEquals(6, dao.countStations());
        dao.closeDatabase();

        // the added channel shows what airs now
        MainActivity next = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        SavedLineup.waitFor(() -> next.findViewById(R.id.loading_panel).getVisibility() == View.GONE);
        // Every station, the new 10008 included, must have programs once the rebuilt home screen
        // finishes loading.
        for (Station station : next.getStations()) {
            assertFalse(station.getStationId(), station.getPrograms().isEmpty());
        }
    }

    @Test
    public void unchangedVersionOpensNothing() throws Exception {
        // @Before runs first, so this overwrites its version 1 with the server's version 2 before
        // MainActivity starts.
        context.getSharedPreferences("UTILS_PREFERENCE", Context.MODE_PRIVATE).edit()
                .putInt("STARTUP_CHECK_LINEUP_VERSION", 2).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // No view change marks "nothing happened", so the loop idles the main looper 30 times with
        // 50 ms sleeps, about 1.5 s. This gives background work time to post back before the
        // assertion.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
