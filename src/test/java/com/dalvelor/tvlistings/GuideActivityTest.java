/*
 * Robolectric tests open GuideActivity with the extras other screens send and check the program
 * page, the show page, sharing, the calendar insert intent, following a show, and the reminder
 * sync. Pages load from the rule's local server, so each test waits on a view's text or visibility
 * before asserting. Reminder checks read the reminders database through ReminderDao and wait for
 * UTILS_LAST_UPDATE_REMINDER to become non-zero once a sync finishes; syncShowReminders clears
 * that value first, so the wait covers a new run. Alarm checks compare trigger times held by the
 * shadow AlarmManager.
 */
package com.dalvelor.tvlistings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.test.core.app.ApplicationProvider;

import app.database.ReminderDao;
import app.database.ReminderSyncTask;
import app.fragments.GuideEpisodesFragment;

import com.dalvelor.models.Reminder;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Program and show pages, share, calendar; following a show and its automatic reminders. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class GuideActivityTest {
    /**
     * The application context, used for intents, preferences, DAOs and system services.
     */
    private final Context context = ApplicationProvider.getApplicationContext();
    /**
     * Rule running the server the pages load from; tests stop and start it to force the error
     * panel.
     */
    @Rule
    public final SavedLineup.Server server = new SavedLineup.Server();
    /** Kitchen Quest (T102, NEW, 2 seasons) airs on WABC (10001) at 9:00 every day. */
    private final long start = LocalDate.now().plusDays(1).atTime(9, 0).atZone(ZoneId.systemDefault()).toEpochSecond();

    /** The intent StationListingsFragment sends for a tapped program. */
    private GuideActivity openProgram() throws InterruptedException {
        // The program and episode ids are empty, and requestStartTime is in seconds.
        Intent intent = new Intent(context, GuideActivity.class)
                .putExtra("GUIDE_REQUEST_TYPE", "PROGRAM").putExtra("tvObjectId", "T102")
                .putExtra("eprogramId", "").putExtra("programId", "").putExtra("stationId", "10001")
                .putExtra("requestStartTime", start);
        GuideActivity activity = Robolectric.buildActivity(GuideActivity.class, intent).setup().get();
        // The page fills in after its request returns, so the title is awaited rather than read at
        // once.
        SavedLineup.waitFor(() -> text(activity, R.id.program_title).equals("Kitchen Quest"));
        return activity;
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Takes every upcoming reminder and keeps only those of the given show.
     */
    private static List<Reminder> reminders(Context context, String tvObjectId) {
        ReminderDao dao = new ReminderDao(context);
        dao.openDatabase();
        List<Reminder> all = dao.getUpcomingReminders(0);
        dao.closeDatabase();
        all.removeIf(r -> !tvObjectId.equals(r.getTvObjectId()));
        return all;
    }

    @Test
    public void programPageShowsTitleEpisodeCastAndRelatedAirings() throws Exception {
        GuideActivity activity = openProgram();

        // An episode line looks like "S1, E3: Title"; the line itself is the failure message.
        assertTrue(text(activity, R.id.program_episode), text(activity, R.id.program_episode).matches("S\\d+, E\\d+: .+"));
        // A 9:00 start and a one-hour length give 9:00 AM - 10:00 AM.
        assertEquals("9:00 AM - 10:00 AM", text(activity, R.id.program_time));
        assertEquals("WABC", text(activity, R.id.program_station));
        assertTrue(((LinearLayout) activity.findViewById(R.id.cast_list)).getChildCount() > 0);
        LinearLayout related = activity.findViewById(R.id.related_list);
        assertTrue(related.getChildCount() > 0);
        // the same day's 16:00 airing on WABC is among the next airings
        boolean found = false;
        for (int i = 0; i < related.getChildCount(); i++) {
            View row = related.getChildAt(i);
            // The |= keeps the flag set once any row matches, so order does not matter.
            found |= ((TextView) row.findViewById(R.id.related_station)).getText().toString().equals("WABC NEW")
                    && ((TextView) row.findViewById(R.id.related_time)).getText().toString().equals("4:00 PM - 5:00 PM");
        }
        assertTrue(found);
    }

    @Test
    public void showPageListsSeasonsAndStoresWatchedEpisode() throws Exception {
        GuideActivity activity = openProgram();
        activity.findViewById(R.id.show_link).performClick();
        ListView seasons = activity.findViewById(R.id.season_list_view);
        SavedLineup.waitFor(() -> seasons.getAdapter() != null);
        assertEquals(2, seasons.getAdapter().getCount());

        // Row 0 is season 1; tapping it opens the episodes fragment and sets the action bar
        // subtitle.
        seasons.performItemClick(null, 0, 0);
        Fragment episodes = activity.getSupportFragmentManager().findFragmentByTag("fragmentGuideEpisodes");
        assertTrue(episodes instanceof GuideEpisodesFragment);
        ListView episodeList = episodes.getView().findViewById(R.id.episodes_list_view);
        assertEquals("Season 1", activity.getSupportActionBar().getSubtitle());
        View row = episodeList.getAdapter().getView(0, null, episodeList);
        ((CheckBox) row.findViewById(R.id.check)).performClick();

        ReminderDao dao = new ReminderDao(context);
        dao.openDatabase();
        // Checking season 1's first row stores that episode under the key "1-1".
        assertEquals(Boolean.TRUE, dao.getWatchedEpisodes("T102").get("1-1"));
        dao.closeDatabase();

        // a tap on the partly watched season's box marks the whole season watched
        CheckBox season = seasons.getAdapter().getView(0, null, seasons).findViewById(R.id.check);
        // Only one episode is watched, so the season box is unchecked; tapping it marks the rest,
        // such as "1-3".
        assertFalse(season.isChecked());
        season.performClick();
        dao.openDatabase();
        assertEquals(Boolean.TRUE, dao.getWatchedEpisodes("T102").get("1-3"));
        dao.closeDatabase();
    }

    @Test
    public void shareSendsTheCardImage() throws Exception {
        GuideActivity activity = openProgram();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_share));
        // The chooser starts only after the card image is written, so the test waits for it.
        SavedLineup.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Kitchen Quest", send.getStringExtra(Intent.EXTRA_SUBJECT));
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The image is served through the app's FileProvider from images/image.png in the cache
        // directory, which must be non-empty.
        assertEquals("content://com.dalvelor.tvlistings.fileprovider/images/image.png", image.toString());
        assertTrue(new File(context.getCacheDir(), "images/image.png").length() > 0);
        shadowOf(Looper.getMainLooper()).idle();
        // After idling, the processing dialog shown while the image is made is gone.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("ProcessingDialogFragment"));
    }

    /** The device's calendar, with no events yet. */
    public static class EmptyCalendar extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return new MatrixCursor(projection);
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void calendarOffersInsertWithProgramTimes() throws Exception {
        // Registered under the calendar authority, with read permission granted, so the page's
        // calendar lookup reaches this provider.
        Robolectric.buildContentProvider(EmptyCalendar.class).create(CalendarContract.AUTHORITY);
        shadowOf((android.app.Application) context).grantPermissions(Manifest.permission.READ_CALENDAR);
        GuideActivity activity = openProgram();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_calendar));

        Intent insert = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals(CalendarContract.Events.CONTENT_URI, insert.getData());
        assertEquals(start * 1000, insert.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        // One hour past the start: a 9:00 airing ends at 10:00, both in milliseconds.
        assertEquals((start + 3600) * 1000, insert.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
        assertEquals("Kitchen Quest", insert.getStringExtra(CalendarContract.Events.TITLE));
        // The channel number appears as two digits, 7 as 07.
        assertEquals("WABC (07)", insert.getStringExtra(CalendarContract.Events.EVENT_LOCATION));
    }

    @Test
    public void followingShowStoresItAndSetsRemindersForNextAirings() throws Exception {
        // The intent ShowReminderFragment sends for a followed show.
        Intent intent = new Intent(context, GuideActivity.class).putExtra("GUIDE_REQUEST_TYPE", "SHOW")
                .putExtra("tvObjectId", "T102").putExtra("stationId", "10001");
        // The controller is kept so the test can pause, stop and destroy the page later.
        ActivityController<GuideActivity> page = Robolectric.buildActivity(GuideActivity.class, intent).setup();
        GuideActivity activity = page.get();
        View follow = activity.findViewById(R.id.follow_button);
        SavedLineup.waitFor(() -> follow.getVisibility() == View.VISIBLE);

        follow.performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.follow_button_on).getVisibility());
        ReminderDao dao = new ReminderDao(context);
        dao.openDatabase();
        assertTrue(dao.hasShowReminder("T102", "10001"));
        dao.closeDatabase();

        // Following starts the reminder sync; the value turns non-zero once it finishes.
        SavedLineup.waitFor(() -> context.getSharedPreferences("UTILS_PREFERENCE", 0).getLong("UTILS_LAST_UPDATE_REMINDER", 0) > 0);
        List<Reminder> auto = reminders(context, "T102");
        // 9:00 and 16:00 on WABC for the coming 7 days
        assertTrue(auto.size() >= 13);
        // Start times are in seconds, hence the division of the current millisecond time.
        assertTrue(auto.stream().allMatch(r -> "10001".equals(r.getStationId()) && r.getStartTime() > System.currentTimeMillis() / 1000));

        // automatic reminders off: leaving the page removes them and their alarms
        activity.findViewById(R.id.check_auto_alert).performClick();
        // The auto-alert change takes effect as the page is torn down, which runs another sync.
        page.pause().stop().destroy();
        SavedLineup.waitFor(() -> context.getSharedPreferences("UTILS_PREFERENCE", 0).getLong("UTILS_LAST_UPDATE_REMINDER", 0) > 0);
        assertTrue(reminders(context, "T102").isEmpty());
        assertTrue(alarmTimes().isEmpty());
    }

    @Test
    public void unreachableServerShowsErrorAndRetryLoads() throws Exception {
        server.stop();
        Intent intent = new Intent(context, GuideActivity.class)
                .putExtra("GUIDE_REQUEST_TYPE", "PROGRAM").putExtra("tvObjectId", "T102")
                .putExtra("eprogramId", "").putExtra("programId", "").putExtra("stationId", "10001")
                .putExtra("requestStartTime", start);
        GuideActivity activity = Robolectric.buildActivity(GuideActivity.class, intent).setup().get();
        View announce = activity.findViewById(R.id.announce);
        SavedLineup.waitFor(() -> announce.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.announce_no_service), text(activity, R.id.announce_title));

        server.start();
        activity.findViewById(R.id.announce_retry_button).performClick();
        assertEquals(View.GONE, announce.getVisibility());
        SavedLineup.waitFor(() -> text(activity, R.id.program_title).equals("Kitchen Quest"));
    }

    /** The automatic reminders' sync, as the show page starts it after a change. */
    private void syncShowReminders() throws InterruptedException {
        // Cleared first so the wait below ends only when this sync finishes.
        context.getSharedPreferences("UTILS_PREFERENCE", 0).edit().putLong("UTILS_LAST_UPDATE_REMINDER", 0).commit();
        ReminderSyncTask.startSync(context, null);
        SavedLineup.waitFor(() -> context.getSharedPreferences("UTILS_PREFERENCE", 0).getLong("UTILS_LAST_UPDATE_REMINDER", 0) > 0);
    }

    private Set<Long> alarmTimes() {
        Set<Long> times = new HashSet<>();
        // Only trigger times are kept; alarms at the same time count once.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            times.add(alarm.triggerAtTime);
        }
        return times;
    }

    @Test
    public void newEpisodesOnlyAndLeadTimeApplyToRemindersAlreadySet() throws Exception {
        ReminderDao dao = new ReminderDao(context);
        dao.openDatabase();
        // Both shows follow WABC with automatic reminders on, all episodes, watched ones included,
        // 900 seconds (15 minutes) ahead.
        for (String show : new String[]{"T102", "T103"}) { // Kitchen Quest airs NEW, Galaxy Patrol does not
            ContentValues values = new ContentValues();
            values.put("tvObjectId", show);
            values.put("stationId", "10001");
            // The parent id is "SH" plus the id's digits, T102 giving SH102.
            values.put("parentProgramId", "SH" + show.substring(1));
            values.put("autoSetReminder", 1);
            values.put("onlyNewEpisode", 0);
            values.put("includeWatchedEpisode", 1);
            values.put("showReminderBefore", 900);
            dao.saveShowReminder(values);
        }
        dao.closeDatabase();
        syncShowReminders();
        // While all episodes count, Galaxy Patrol still gets reminders.
        assertFalse(reminders(context, "T103").isEmpty());

        // the show page's setters: new episodes only, Kitchen Quest 30 minutes before
        dao.openDatabase();
        // Both shows switch to new episodes only, and Kitchen Quest's lead time becomes 1800
        // seconds.
        dao.setOnlyNewEpisode("T102", true);
        dao.setOnlyNewEpisode("T103", true);
        dao.setShowReminderBefore("T102", 1800);
        dao.closeDatabase();
        syncShowReminders();
        // Galaxy Patrol never airs NEW, so its reminders are removed.
        assertTrue(reminders(context, "T103").isEmpty());
        List<Reminder> kept = reminders(context, "T102");
        assertFalse(kept.isEmpty());
        Set<Long> moved = new HashSet<>();
        for (Reminder reminder : kept) {
            assertEquals(1800, reminder.getReminderBefore());
            // Each expected alarm is the start minus 1800 seconds, in milliseconds: a 9:00 airing
            // rings at 8:30.
            moved.add((reminder.getStartTime() - 1800) * 1000);
        }
        // the alarms ring 30 minutes before Kitchen Quest's airings, none for Galaxy Patrol
        assertEquals(2, alarmTimes().size());
        // Every scheduled trigger time is one of those computed from Kitchen Quest's reminders.
        assertTrue(moved.containsAll(alarmTimes()));
    }
}
