package com.dalvelor.tvlistings;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import app.database.ReminderDao;
import app.fragments.ShowReminderFragment;

import com.dalvelor.models.ShowReminder;

import java.util.ArrayList;
import java.util.List;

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
        if (showFragment.hasShows()) {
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
        reminderDao.closeDatabase();
        showFragment.showShows(reminders);
    }
}
