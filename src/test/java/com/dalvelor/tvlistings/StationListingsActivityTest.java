/*
 * Checks the per-channel listings screen against the listings server that the rule runs, using a
 * database that holds one station, WABC (id 10001), before each test. Each test opens
 * StationListingsActivity with the station id and a day index (0 for today), then reads the page
 * that is on screen. That page is the StationListingsFragment in the RESUMED state. Rows are
 * inflated through the adapter, and the stored programs, reminders and scheduled alarms are read
 * back through ReminderDao, DatabaseHolder and ShadowAlarmManager. The tests cover the first
 * fetch, a day filled by the home screen's partial update, adding a reminder, skipping the fetch
 * for recently synced days, and a server that cannot be reached. One test checks that waiting on
 * BackgroundTask returns after success and after failure.
 */
package com.dalvelor.tvlistings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import org.robolectric.RuntimeEnvironment;

import app.database.DatabaseHolder;
import app.database.LineupUpdateTask;
import app.database.ReminderDao;
import app.database.StationDao;
import app.fragments.StationListingsFragment;
import app.reminders.BackgroundTask;
import app.reminders.TimeUtils;

import com.dalvelor.models.Program;
import com.dalvelor.models.Reminder;
import com.dalvelor.models.Station;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class StationListingsActivityTest {
    @Rule
    public final SavedLineup.Server server = new SavedLineup.Server();
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The holder is released here and again in the Server rule's after step, so each test's
        // StationDao opens the database anew.
        DatabaseHolder.release();
        Station station = new Station();
        station.setStationId("10001");
        station.setCallSign("WABC");
        station.setStationNumber(7);
        StationDao stationDao = new StationDao(context, true);
        stationDao.openDatabase();
        stationDao.insertStations(Collections.singletonList(station));
        stationDao.closeDatabase();
    }

    private StationListingsActivity open(int activeDay) {
        Intent intent = new Intent(context, StationListingsActivity.class);
        intent.putExtra("STATION_ID", "10001");
        intent.putExtra("activeDay", activeDay);
        return Robolectric.buildActivity(StationListingsActivity.class, intent).setup().get();
    }

    /** The list of the page on screen, once its programs are shown. */
    private ListView shownList(StationListingsActivity activity) throws InterruptedException {
        // Several StationListingsFragment instances can be in the fragment manager at once; only
        // the resumed one is the page on screen. Its list gets an adapter once programs (or the
        // no-data state) are shown.
        SavedLineup.waitFor(() -> resumedPage(activity) != null && resumedPage(activity).getView() != null
                && ((ListView) resumedPage(activity).getView().findViewById(R.id.list_view)).getAdapter() != null);
        return resumedPage(activity).getView().findViewById(R.id.list_view);
    }

    private static Fragment resumedPage(StationListingsActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (f instanceof StationListingsFragment && f.getLifecycle().getCurrentState() == Lifecycle.State.RESUMED)
                return f;
        return null;
    }

    private static String titleAt(ListView list, int position) {
        // Passing null as the recycled view makes the adapter inflate a new row for any position,
        // so titles can be read without scrolling.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.schedule_title)).getText().toString().trim();
    }

    private List<Program> storedPrograms(int day) {
        ReminderDao dao = new ReminderDao(context);
        dao.openDatabase();
        // Covers the day from 00:00 to 23:59 of the given day index, in seconds.
        List<Program> programs = dao.getProgramsInRange("10001", TimeUtils.getTimeSeconds(day, 0, 0), TimeUtils.getTimeSeconds(day, 23, 59));
        dao.closeDatabase();
        return programs;
    }

    @Test
    public void openingAChannelShowsTodaysProgramsFromTheServer() throws Exception {
        StationListingsActivity activity = open(0);
        ListView list = shownList(activity);

        assertEquals("WABC", activity.getTitle().toString());
        // today's schedule A of 10001 starts with "The Long Road" at 00:00
        assertEquals("The Long Road", titleAt(list, 0));
        assertEquals("Galaxy Patrol", titleAt(list, 1));
        // 14 airings a day plus the one ad row
        assertEquals(15, list.getAdapter().getCount());
        // the sync stored the 7 days (a day's range also holds the airing of the day before that ends at 00:00)
        assertEquals(TimeUtils.getTimeSeconds(0, 0, 0), storedPrograms(0).get(0).getStartTime());
        // For day 6 the count is the 14 airings of that day plus the airing of day 5 that ends at
        // 00:00, which makes 15.
        assertEquals(15, storedPrograms(6).size());
    }

    @Test
    public void aChannelThatTheHomeUpdateStoredStillListsTheWholeDay() throws Exception {
        // the home list's update opened at 20:00 stores today's last 4 hours
        MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();
        Map<String, String> params = new HashMap<>();
        params.put("numberNextDays", "0");
        params.put("numberNextHours", "4");
        params.put("currentTime", String.valueOf(TimeUtils.getTimeSeconds(0, 20, 0)));
        LineupUpdateTask.startUpdate(main, params);
        // UTILS_MAX_UPDATED_TIME reads 0 until the update finishes and records a time, which marks
        // the partial store as done.
        SavedLineup.waitFor(() -> context.getSharedPreferences("UTILS_PREFERENCE", Context.MODE_PRIVATE).getLong("UTILS_MAX_UPDATED_TIME", 0) > 0);

        ListView list = shownList(open(0));
        assertEquals("The Long Road", titleAt(list, 0));
        // The first row at 00:00 and the full 15 rows show that the 20:00 to 24:00 store did not
        // stand in for the whole day.
        assertEquals(15, list.getAdapter().getCount());
    }

    @Test
    public void reminderFromTheContextMenuIsSavedAndArmed() throws Exception {
        StationListingsActivity activity = open(1);
        ListView list = shownList(activity);
        int position = 2;
        // Assumes the stored programs of day 1 come in the same order as the list rows.
        Program program = storedPrograms(1).get(position);

        // long press on a row, then "15 minutes before"
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        assertTrue(row.performLongClick());
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        // Item 3 of the long-press menu is "15 minutes before", which is stored as 900 seconds.
        shadowOf(menu).clickOnItem(3);
        shadowOf(Looper.getMainLooper()).idle();

        ReminderDao dao = new ReminderDao(context);
        dao.openDatabase();
        List<Reminder> reminders = dao.getAllReminders();
        dao.closeDatabase();
        assertEquals(1, reminders.size());
        assertEquals(program.getProgramAutoId(), reminders.get(0).getProgramAutoId());
        assertEquals(900, reminders.get(0).getReminderBefore());
        assertEquals("1", reminders.get(0).getParentProgramId());

        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        assertEquals(1, alarms.getScheduledAlarms().size());
        // The alarm time is in milliseconds: for a start of 36000 s, (36000 - 900) * 1000 =
        // 35100000.
        assertEquals((program.getStartTime() - 900) * 1000, alarms.getScheduledAlarms().get(0).triggerAtTime);
    }

    @Test
    public void aDayAlreadySyncedIsNotFetchedAgainUntilItIsOld() throws Exception {
        StationListingsActivity first = open(0);
        shownList(first);
        first.finish();

        // a local change shows whether the next visit fetched the day again
        ReminderDao dao = new ReminderDao(context);
        dao.openDatabase();
        ContentValues cv = new ContentValues();
        cv.put("programTitle", "Kept");
        // Renames every stored program of the station directly through the shared database. If the
        // next visit fetched the day again, the title would be the server's title instead of
        // "Kept".
        DatabaseHolder.getInstance().open().update("program", cv, "stationId = ?", new String[]{"10001"});
        DatabaseHolder.getInstance().close();
        dao.closeDatabase();

        assertEquals("Kept", titleAt(shownList(open(0)), 0));

        // stored more than 12 hours ago: fetched again
        ContentValues old = new ContentValues();
        // 43201 seconds is 12 hours (43200 s) plus one, so the station's version row looks just
        // past 12 hours old.
        old.put("versionLastModify", TimeUtils.getCurrentTimeSeconds() - 43201);
        DatabaseHolder.getInstance().open().update("version", old, "stationId = ?", new String[]{"10001"});
        DatabaseHolder.getInstance().close();

        assertEquals("The Long Road", titleAt(shownList(open(0)), 0));
    }

    @Test
    public void withTheServerUnreachableTheDayShowsItsNoDataPanel() throws Exception {
        // With the server stopped, the request fails. shownList still returns because the page
        // sets up its list even without data.
        server.stop();
        StationListingsActivity activity = open(0);
        shownList(activity);

        View page = resumedPage(activity).getView();
        assertEquals(View.VISIBLE, page.findViewById(R.id.announce).getVisibility());
        assertEquals("No listings", ((TextView) page.findViewById(R.id.announce_title)).getText().toString());
        // Started again so that the rest of the run has a server.
        server.start();
    }

    /** What the call gives, failing if it is still waiting after 5 seconds. */
    private static <R> R within5s(Callable<R> call) throws Exception {
        // Runs the call on a daemon thread so that a call that never returns cannot keep the JVM
        // alive. get throws TimeoutException after 5 seconds, and ExecutionException if the call
        // threw.
        FutureTask<R> future = new FutureTask<>(call);
        Thread thread = new Thread(future);
        thread.setDaemon(true);
        thread.start();
        return future.get(5, TimeUnit.SECONDS);
    }

    /** A caller waiting on a schedule's background work comes back once the work is over, also when it ended first or failed. */
    @Test
    public void waitingOnBackgroundWorkEndsOnceItIsOver() throws Exception {
        // Set from onPostExecute on the main looper; waitFor idles that looper until it flips.
        AtomicBoolean delivered = new AtomicBoolean();
        BackgroundTask<Integer, Integer> task = new BackgroundTask<Integer, Integer>() {
            @Override
            protected Integer doInBackground(Integer... days) {
                if (days[0] < 0) throw new IllegalArgumentException("no such day");
                return days[0];
            }

            @Override
            protected void onPostExecute(Integer result) {
                delivered.set(true);
            }
        };
        task.execute(3);
        SavedLineup.waitFor(delivered::get);
        assertEquals(Integer.valueOf(3), within5s(task::getResult));

        // The IllegalArgumentException thrown for day -1 must not leave executeSync, and the call
        // must return within 5 seconds; otherwise within5s throws and the test fails.
        within5s(() -> task.executeSync(-1));
    }
}
