/*
 * Runs when OK is pressed in the unfollow dialog. It deletes the show's alarms and reminder row,
 * clears the fragment's following flag, reschedules reminders and redraws the follow controls.
 */
package app.fragments;

import android.content.DialogInterface;
import android.widget.Toast;

import app.database.ReminderDao;
import app.reminders.TimeUtils;
import app.reminders.ReminderScheduler;

/**
 * Process the OK button for the confirmation dialog when users unfollow a TV show (remove from My Series)
 */
class UnfollowConfirmListener implements DialogInterface.OnClickListener {
    final UnfollowButtonListener listener;

    UnfollowConfirmListener(UnfollowButtonListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        //remove show reminder
        ReminderDao reminderDao = new ReminderDao(listener.fragment.getActivity().getBaseContext());
        reminderDao.openDatabase();
        // Alarms are deleted before the reminder row. Both deletes are keyed by show and station,
        // and the alarm delete also receives the current time in seconds.
        reminderDao.deleteShowAlarms(listener.show.getTvObjectId(),listener.stationId, TimeUtils.getCurrentTimeSeconds());
        reminderDao.deleteShowReminder(listener.show.getTvObjectId(),listener.stationId);
        reminderDao.closeDatabase();

        Toast.makeText(listener.fragment.getActivity().getBaseContext(), "Remove show successfully!", Toast.LENGTH_LONG).show();
        // following must be false before updateFollowButton runs, so that it shows the follow
        // button and hides the settings section.
        listener.fragment.following = false;

        //reschedule alarm
        ReminderScheduler reminderScheduler = new ReminderScheduler(listener.fragment.getContext());
        // Rescheduling runs only after both database deletes have finished and the DAO is closed.
        reminderScheduler.rescheduleReminders();

        // update follow button
        listener.fragment.updateFollowButton(listener.show, listener.stationId);
    }
}
