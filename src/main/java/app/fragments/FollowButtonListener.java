/*
 * Shows a confirmation dialog when the follow button is tapped. Pressing OK hands off to
 * FollowConfirmListener, which saves the show and refreshes the owning GuideShowFragment. Cancel
 * only closes the dialog.
 */
package app.fragments;

import android.content.DialogInterface;
import android.view.View;

import com.dalvelor.models.Show;
import com.dalvelor.tvlistings.R;

/**
 * Process the Follow TV shows
 */
class FollowButtonListener implements View.OnClickListener {
    /**
     * The fragment, show and station are kept so that FollowConfirmListener can read them through
     * this listener when OK is pressed.
     */
    final GuideShowFragment fragment;
    final Show show;
    final String stationId;

    FollowButtonListener(GuideShowFragment fragment, Show show, String stationId) {
        this.fragment = fragment;
        this.show = show;
        this.stationId = stationId;
    }

    @Override
    public void onClick(View view) {
        // add to my series
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(fragment.getActivity());
        builder.setPositiveButton(R.string.ok, new FollowConfirmListener(this));
        // The empty handler still adds a Cancel button, and AlertDialog dismisses itself after any
        // button press.
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        builder.setTitle("My Series");
        builder.setMessage("Do you want to follow this show (add to My Series)?");

        builder.create().show();
    }
}
