/*
 * Robolectric tests of the reminders screen (CalendarActivity) and the followed-shows screen
 * (ShowActivity). Each reminder is saved through ReminderScheduler, which also schedules an alarm
 * for it. Tests therefore count AlarmManager's scheduled alarms alongside ReminderDao rows. A
 * swipe removes only the row and shows a snackbar. The stored reminder and its alarm go when the
 * activity pauses, and UNDO before that keeps them.
 */
package com.dalvelor.tvlistings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import app.adapter.ReminderListAdapter;
import app.database.DatabaseHolder;
import app.database.ReminderDao;
import app.database.StationDao;
import app.recycler.ui.SwipeTouchCallback;
import app.reminders.ReminderScheduler;
import app.reminders.TimeUtils;

import com.dalvelor.models.Reminder;
import com.dalvelor.models.ShowReminder;
import com.dalvelor.models.Station;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

/** The reminders list and the followed shows: listed, swiped away (deleted when leaving), UNDO. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ReminderListsTest {
    private final Context context = ApplicationProvider.getApplicationContext();

    @After
    public void releaseDatabase() {
        DatabaseHolder.release();
    }

    /**
     * Ids derive from autoId: 1 gives program "EP1" and object "T101", and 3 gives "T103". Each
     * airing lasts 1800 seconds.
     */
    private Reminder reminder(String title, long autoId, long start) {
        Reminder reminder = new Reminder();
        reminder.setProgramId("EP" + autoId);
        reminder.setStationId("10001");
        reminder.setTvObjectId("T10" + autoId);
        reminder.setProgramTitle(title);
        reminder.setProgramAutoId(autoId);
        reminder.setStartTime(start);
        reminder.setEndTime(start + 1800);
        new ReminderScheduler(context).saveReminder(reminder, 5);
        return reminder;
    }

    /**
     * The holder at that position must already be laid out, or this throws.
     */
    private static String text(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    private List<Reminder> savedReminders() {
        ReminderDao dao = new ReminderDao(context);
        dao.openDatabase();
        List<Reminder> all = dao.getAllReminders();
        dao.closeDatabase();
        return all;
    }

    private int alarms() {
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size();
    }

    @Test
    public void remindersAreListedUnderTheirDay() {
        // getTimeSeconds(1, 10, 0) is later shown as "Tomorrow 10:00 AM". The two reminders
        // therefore fall on different days, each under its own header.
        Reminder first = reminder("Galaxy Patrol", 1, TimeUtils.getTimeSeconds(1, 10, 0));
        Reminder second = reminder("City Desk", 2, TimeUtils.getTimeSeconds(3, 21, 0));

        CalendarActivity screen = SavedLineup.openFromMenu(CalendarActivity.class, R.id.action_reminders).get();
        RecyclerView list = screen.findViewById(R.id.calendar_list_view);

        // There are four rows: a day header and then its reminder, for each day.
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals(first.getAiringDayLabel(), text(list, 0, R.id.title));
        assertEquals("Galaxy Patrol", text(list, 1, R.id.title));
        assertEquals(second.getAiringDayLabel(), text(list, 2, R.id.title));
        assertEquals("City Desk", text(list, 3, R.id.title));

        // the list's view built anew lists them again
        SavedLineup.rebuildView(screen, screen.getSupportFragmentManager().findFragmentByTag("fragmentCalendar"));
        // The rebuilt view holds a new RecyclerView, so it is looked up again.
        assertEquals(4, ((RecyclerView) screen.findViewById(R.id.calendar_list_view)).getAdapter().getItemCount());
    }

    @Test
    public void swipeAndLeaveDeletesTheReminderAndItsAlarm() {
        reminder("Galaxy Patrol", 1, TimeUtils.getCurrentTimeSeconds() + 7200);
        reminder("City Desk", 2, TimeUtils.getCurrentTimeSeconds() + 3 * 86400);
        // Each saved reminder scheduled one alarm.
        assertEquals(2, alarms());

        ActivityController<CalendarActivity> screen = Robolectric.buildActivity(CalendarActivity.class).setup();
        RecyclerView list = screen.get().findViewById(R.id.calendar_list_view);
        // Position 1 is the first reminder, since position 0 is its day header. The swipe drops
        // the row count from 4 to 3, but the database still holds both reminders.
        SavedLineup.swipe(list, 1);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("DELETED Galaxy Patrol", ((TextView) screen.get().findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString());
        assertEquals(2, savedReminders().size());

        // The pause commits the deletion, removing the reminder and its alarm and leaving City
        // Desk.
        screen.pause();
        assertEquals(1, savedReminders().size());
        assertEquals("City Desk", savedReminders().get(0).getProgramTitle());
        assertEquals(1, alarms());
    }

    @Test
    public void undoKeepsTheReminder() {
        reminder("Galaxy Patrol", 1, TimeUtils.getCurrentTimeSeconds() + 7200);

        ActivityController<CalendarActivity> screen = Robolectric.buildActivity(CalendarActivity.class).setup();
        RecyclerView list = screen.get().findViewById(R.id.calendar_list_view);
        SavedLineup.swipe(list, 1);
        // The only day keeps its header, so one row is left. UNDO brings back the reminder row.
        assertEquals(1, list.getAdapter().getItemCount());
        screen.get().findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.getAdapter().getItemCount());

        // The pause after UNDO deletes nothing: the reminder and its alarm stay.
        screen.pause();
        assertEquals(1, savedReminders().size());
        assertEquals(1, alarms());
    }

    @Test
    public void onlyReminderRowsCanBeSwiped() {
        reminder("Galaxy Patrol", 1, TimeUtils.getCurrentTimeSeconds() + 7200);
        RecyclerView list = Robolectric.buildActivity(CalendarActivity.class).setup().get().findViewById(R.id.calendar_list_view);
        // A fresh callback over the list's adapter is asked for flags. The header row gets none
        // and a reminder row gets left and right swipes.
        SwipeTouchCallback callback = new SwipeTouchCallback((ReminderListAdapter) list.getAdapter(), false);

        assertEquals(0, callback.getMovementFlags(list, list.findViewHolderForAdapterPosition(0)));
        assertEquals(ItemTouchHelper.Callback.makeMovementFlags(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT),
                callback.getMovementFlags(list, list.findViewHolderForAdapterPosition(1)));

        // Swiping the header through the helper leaves both rows.
        SavedLineup.swipe(list, 0);
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void followedShowsAreListedByChannelAndSwipeUnfollows() {
        StationDao stations = new StationDao(context, true);
        stations.openDatabase();
        // Call signs and numbers let the show screen label channel headers, e.g. 4 becomes "(04)".
        stations.insertStations(Arrays.asList(station("10001", "WABC", 7), station("10004", "SPTHD", 4)));
        stations.closeDatabase();
        ReminderDao dao = new ReminderDao(context);
        dao.openDatabase();
        dao.saveShowReminders(Arrays.asList(show("T103", "10001", "Galaxy Patrol"), show("T106", "10004", "Football Tonight")));
        dao.closeDatabase();
        // Auto id 3 gives tvObjectId T103 on 10001, matching the followed Galaxy Patrol.
        reminder("Galaxy Patrol", 3, TimeUtils.getTimeSeconds(1, 10, 0));
        // and a reminder of the same show on the other channel
        Reminder other = new Reminder();
        // This reminder has the same tvObjectId as the followed show, but on 10004, where no
        // follow of T103 exists.
        other.setStationId("10004");
        other.setTvObjectId("T103");
        other.setProgramAutoId(4);
        other.setStartTime(TimeUtils.getTimeSeconds(2, 10, 0));
        new ReminderScheduler(context).saveReminder(other, 5);
        // the automatic reminders were synced a moment ago: the main screen starts no sync
        context.getSharedPreferences("UTILS_PREFERENCE", 0).edit().putLong("UTILS_LAST_UPDATE_REMINDER", TimeUtils.getCurrentTimeSeconds()).commit();

        ActivityController<ShowActivity> screen = SavedLineup.openFromMenu(ShowActivity.class, R.id.action_shows);
        RecyclerView list = screen.get().findViewById(R.id.show_list_view);
        // There are two channel headers, each with its show, ordered by channel number: SPTHD 4
        // before WABC 7.
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("SPTHD (04)", text(list, 0, R.id.title));
        assertEquals("Football Tonight", text(list, 1, R.id.title));
        assertEquals("WABC (07)", text(list, 2, R.id.title));
        assertEquals("Galaxy Patrol", text(list, 3, R.id.title));
        // each show's next airing: the first of its upcoming reminders
        assertEquals("No upcoming airing", text(list, 1, R.id.call_sign));
        // Galaxy Patrol's next airing comes from its reminder at day 1, 10:00. Football Tonight
        // has no reminder, so it shows the fallback text.
        assertEquals("Tomorrow 10:00 AM", text(list, 3, R.id.call_sign));

        // Position 3 is Galaxy Patrol on WABC. The pause commits the unfollow.
        SavedLineup.swipe(list, 3);
        screen.pause();
        dao.openDatabase();
        List<ShowReminder> left = dao.getAllShowReminders();
        dao.closeDatabase();
        assertEquals(1, left.size());
        assertEquals("T106", left.get(0).getTvObjectId());
        // Only the SPTHD header and Football Tonight remain.
        assertEquals(2, list.getAdapter().getItemCount());
        // unfollowed on WABC only: the reminder on SPTHD stays, with its alarm
        assertEquals(1, savedReminders().size());
        assertEquals("10004", savedReminders().get(0).getStationId());
        // The T103 reminder on 10004 keeps its alarm.
        assertEquals(1, alarms());
    }

    /**
     * The number is a double; 7 shows as "(07)" in headers.
     */
    private static Station station(String id, String callSign, double number) {
        Station station = new Station();
        station.setStationId(id);
        station.setCallSign(callSign);
        station.setStationNumber(number);
        return station;
    }

    private static ShowReminder show(String tvObjectId, String stationId, String title) {
        ShowReminder show = new ShowReminder();
        show.setTvObjectId(tvObjectId);
        show.setStationId(stationId);
        show.setShowTitle(title);
        return show;
    }
}
