package com.dalvelor.tvlistings;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import app.database.ReminderDao;
import app.fragments.CalendarFragment;
import app.reminders.TimeUtils;

import com.dalvelor.models.Reminder;

import java.util.ArrayList;
import java.util.List;

/**
 * The program reminders by day. Swiped reminders are only marked in the list; they are deleted
 * (row and alarm) when the screen is left.
 */
public class CalendarActivity extends AppCompatActivity {
    private CalendarFragment calendarFragment;
    private List<Reminder> reminders = new ArrayList<>();
    /**
     * The reminders that have already started; they come first, so the list opens at the first
     * upcoming one.
     */
    private int startedCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lists);
        setTitle(R.string.menu_reminders);

        FragmentManager fm = getSupportFragmentManager();
        calendarFragment = (CalendarFragment) fm.findFragmentByTag("fragmentCalendar");
        if (calendarFragment == null) {
            calendarFragment = new CalendarFragment();
            fm.beginTransaction().add(R.id.container, calendarFragment, "fragmentCalendar").commit();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (calendarFragment.hasReminders()) {
            calendarFragment.clearReminders();
            refreshReminders();
        }
    }

    public List<Reminder> getReminders() {
        return reminders;
    }

    public int getStartedCount() {
        return startedCount;
    }

    public void refreshReminders() {
        ReminderDao reminderDao = new ReminderDao(this);
        reminderDao.openDatabase();
        reminders = reminderDao.getAllReminders();
        reminderDao.closeDatabase();

        long now = TimeUtils.getCurrentTimeSeconds();
        startedCount = 0;
        for (Reminder reminder : reminders) {
            if (reminder.getStartTime() < now) {
                startedCount++;
            }
        }
        calendarFragment.showReminders(reminders, startedCount);
    }
}
