/*
 * Robolectric tests of reminder alarms. Each test saves reminders through ReminderScheduler with
 * remind() and then inspects the shadow AlarmManager, the posted notification or the stored rows.
 * They cover a fired alarm's trigger time, notification and back stack, the limit of two armed
 * alarms, and re-arming after a boot broadcast. DatabaseHolder is released before and after each
 * test, so each test's DAOs open the database afresh.
 */
package com.dalvelor.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import app.database.DatabaseHolder;
import app.database.ReminderDao;
import app.reminders.ReminderScheduler;
import app.reminders.TimeUtils;

import com.dalvelor.models.Reminder;
import com.dalvelor.tvlistings.GuideActivity;
import com.dalvelor.tvlistings.StationListingsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ReminderAlarmTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private ShadowAlarmManager alarms;
    /**
     * Read once per instance; JUnit builds a new instance for every test, so each test computes
     * its expected times from its own fixed now.
     */
    private final long now = TimeUtils.getCurrentTimeSeconds();

    @Before
    public void setUp() {
        DatabaseHolder.release();
        alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    @After
    public void tearDown() {
        DatabaseHolder.release();
    }

    /** A reminder as the schedule's context menu saves it, for a program starting in hours. */
    private Reminder remind(long autoId, int hours, int minutesBefore) {
        Reminder reminder = new Reminder();
        reminder.setProgramId("EP" + autoId);
        reminder.setStationId("10001");
        reminder.setProgramTitle("Show " + autoId);
        reminder.setTvObjectId("T10" + autoId);
        reminder.setSeason(2);
        reminder.setEpisode(5);
        // 3600L keeps the product in long arithmetic. For hours 2 the program starts at now + 7200
        // and ends 1800 seconds later.
        reminder.setStartTime(now + hours * 3600L);
        reminder.setEndTime(now + hours * 3600L + 1800);
        reminder.setProgramAutoId(autoId);
        // minutesBefore is how far ahead of the start the alarm is set, as the trigger times
        // checked below show.
        new ReminderScheduler(context).saveReminder(reminder, minutesBefore);
        return reminder;
    }

    private List<Reminder> rows() {
        ReminderDao dao = new ReminderDao(context);
        dao.openDatabase();
        List<Reminder> rows = dao.getAllReminders();
        dao.closeDatabase();
        return rows;
    }

    @Test
    public void firedAlarmPostsANotificationThatOpensTheProgram() {
        Reminder reminder = remind(7, 2, 10);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // remind(7, 2, 10) starts at now + 7200, and ten minutes earlier is now + 6600.
        // AlarmManager times are in milliseconds, hence (start - 600) * 1000.
        assertEquals((reminder.getStartTime() - 600) * 1000, alarm.triggerAtTime);

        alarms.fireAlarm(alarm);
        // Firing only delivers the alarm's intent; draining the main looper lets the queued work
        // post the notification.
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        assertEquals("NOTIFICATION_CHANNEL_DEFAULT", notification.getChannelId());
        assertEquals("Show 7", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Season 2, Episode 5", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());

        // the tap opens the program page over the channel's schedule
        Intent[] stack = shadowOf(notification.contentIntent).getSavedIntents();
        Intent top = stack[stack.length - 1];
        assertEquals(GuideActivity.class.getName(), top.getComponent().getClassName());
        assertEquals("PROGRAM", top.getStringExtra("GUIDE_REQUEST_TYPE"));
        assertEquals("EP7", top.getStringExtra("programId"));
        assertEquals("EP7", top.getStringExtra("eprogramId"));
        assertEquals("T107", top.getStringExtra("tvObjectId"));
        assertEquals("10001", top.getStringExtra("stationId"));
        assertEquals(reminder.getStartTime(), top.getLongExtra("requestStartTime", 0));
        assertEquals(StationListingsActivity.class.getName(), stack[stack.length - 2].getComponent().getClassName());
    }

    @Test
    public void onlyTheTwoEarliestRemindersAreArmed() {
        remind(1, 1, 0);
        remind(2, 2, 0);
        remind(3, 3, 0);

        // getNextScheduledAlarm removes the earliest alarm on each call, so the two calls below
        // see the 1-hour reminder and then the 2-hour one. With 0 minutes before, each trigger
        // equals the start.
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(2, scheduled.size());
        assertEquals((now + 3600) * 1000, alarms.getNextScheduledAlarm().triggerAtTime);
        assertEquals((now + 7200) * 1000, alarms.getNextScheduledAlarm().triggerAtTime);
        List<Reminder> rows = rows();
        // parentProgramId reads "1" on the two armed rows and "0" on the third, unarmed one.
        assertEquals("1", rows.get(0).getParentProgramId());
        assertEquals("1", rows.get(1).getParentProgramId());
        assertEquals("0", rows.get(2).getParentProgramId());
    }

    @Test
    public void bootArmsTheRemindersAgain() {
        remind(1, 1, 5);
        remind(2, 2, 5);
        // a reboot loses the alarms
        while (alarms.getNextScheduledAlarm() != null) { }

        // setPackage limits delivery of the boot broadcast to this app's package.
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(context.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();

        // Both reminders are armed again with their five-minute lead, so the stored minutesBefore
        // outlasts the lost alarms.
        assertEquals((now + 3600 - 300) * 1000, alarms.getNextScheduledAlarm().triggerAtTime);
        assertEquals((now + 7200 - 300) * 1000, alarms.getNextScheduledAlarm().triggerAtTime);
    }
}
