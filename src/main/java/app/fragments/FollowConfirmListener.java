/*
 * Runs when OK is pressed in the follow dialog. It saves a new show reminder row with default
 * options, shows a toast, marks the fragment as following and redraws its follow controls. All
 * show and station data comes from the FollowButtonListener that created this listener.
 */
package app.fragments;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.widget.Toast;

import app.database.ReminderDao;

/**
 * Process the OK button for the confirmation dialog when users follow a TV show (add to My Series)
 */
class FollowConfirmListener implements DialogInterface.OnClickListener {

    final FollowButtonListener listener;

    FollowConfirmListener(FollowButtonListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // The defaults turn automatic reminders on, cover all episodes rather than only new ones,
        // and include watched episodes. The lead time is 15 * 60 = 900 seconds, which the
        // fragment's settings field shows as 15 minutes.
        ContentValues values = new ContentValues();
        values.put("parentProgramId", listener.show.getProgramId());
        values.put("tvObjectId", listener.show.getTvObjectId());
        values.put("stationId", listener.stationId);
        values.put("showTitle", listener.show.getTitle());
        values.put("showDes", listener.show.getLongSynopsis());
        values.put("showImgDir", listener.show.getImgDir());
        values.put("showImgName", listener.show.getImgName());
        values.put("showReleaseYear", listener.show.getReleaseYear());
        values.put("autoSetReminder", 1);
        values.put("onlyNewEpisode", 0);
        values.put("includeWatchedEpisode", 1);
        values.put("showReminderBefore", 15 * 60);

        //write to database
        ReminderDao reminderDao = new ReminderDao(listener.fragment.getActivity().getBaseContext());
        reminderDao.openDatabase();
        reminderDao.saveShowReminder(values);
        reminderDao.closeDatabase();

        Toast.makeText(listener.fragment.getActivity().getBaseContext(), "Added to My Series successfully!", Toast.LENGTH_LONG).show();
        // following must be true before updateFollowButton runs, because that method uses it to
        // show the unfollow button and to load the settings section from the row just saved.
        listener.fragment.following = true;

        // reset the update reminder time
        listener.fragment.resetUpdateReminder();

        // update follow button again
        listener.fragment.updateFollowButton(listener.show, listener.stationId);
    }
}
