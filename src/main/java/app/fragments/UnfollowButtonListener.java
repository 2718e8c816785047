/*
 * Shows a confirmation dialog when the unfollow button is tapped, warning that the show's data
 * will be removed. OK hands off to UnfollowConfirmListener, and Cancel only closes the dialog.
 */
package app.fragments;

import android.content.DialogInterface;
import android.view.View;

import com.dalvelor.models.Show;
import com.dalvelor.tvlistings.R;

/**
 * Process the UnFollow TV shows
 */
class UnfollowButtonListener implements View.OnClickListener {
    /**
     * Kept so that UnfollowConfirmListener can reach the fragment, show and station through this
     * listener.
     */
    final GuideShowFragment fragment;
    final Show show;
    final String stationId;

    UnfollowButtonListener(GuideShowFragment fragment, Show show, String stationId) {
        this.fragment = fragment;
        this.show = show;
        this.stationId = stationId;
    }

    @Override
    public void onClick(View view) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(fragment.getActivity());
        builder.setPositiveButton(R.string.ok, new UnfollowConfirmListener(this));
        // The empty handler adds the Cancel button, and the dialog closes itself when it is
        // pressed.
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        builder.setTitle("Remove Show");
        builder.setMessage("Do you want to remove this show? This action will delete all your data including reminders, episode tracker,...");
        builder.create().show();
    }
}
