package com.dalvelor.tvlistings;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import app.database.ReminderDao;
import app.fragments.ShowReminderFragment;
import app.reminders.TimeUtils;

import com.dalvelor.models.Reminder;
import com.dalvelor.models.ShowReminder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The followed shows by channel. Swiped shows are unfollowed when the screen is left.
 */
public class ShowActivity extends AppCompatActivity {
    private ShowReminderFragment showFragment;
    private List<ShowReminder> reminders = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lists);
        setTitle(R.string.menu_shows);

        FragmentManager fm = getSupportFragmentManager();
        showFragment = (ShowReminderFragment) fm.findFragmentByTag("fragmentShow");
        if (showFragment == null) {
            showFragment = new ShowReminderFragment();
            fm.beginTransaction().add(R.id.container, showFragment, "fragmentShow").commit();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (showFragment.hasRemovedReminders()) {
            showFragment.saveAndScheduleReminders();
            refreshReminders();
        }
    }

    /**
     * The show page (request 2001) may have unfollowed the show or changed its reminders.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2001) {
            refreshReminders();
        }
    }

    public List<ShowReminder> getReminders() {
        return reminders;
    }

    public void refreshReminders() {
        ReminderDao reminderDao = new ReminderDao(this);
        reminderDao.openDatabase();
        reminders = reminderDao.getShowRemindersWithStation();
        // Each show's next airing: the day and time of its first upcoming reminder.
        boolean use24Hour = "24".equals(getSharedPreferences("UTILS_PREFERENCE", MODE_PRIVATE).getString("pref_time_format", "6"));
        for (ShowReminder show : reminders) {
            Reminder next = reminderDao.getNextReminder(TimeUtils.getCurrentTimeSeconds(), show.getTvObjectId(), show.getStationId());
            if (next != null) {
                show.setNextAiringDescription(next.getAiringDayLabel() + " "
                        + new SimpleDateFormat(use24Hour ? "HH:mm" : "h:mm a", Locale.US).format(new Date(next.getStartTime() * 1000L)));
            }
        }
        reminderDao.closeDatabase();
        showFragment.showShows(reminders);
    }
}
