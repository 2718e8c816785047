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
     * Fragment, show and station are kept for the confirm listener to read.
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
        androidx.appcompat.app.d.a_2 builder = new androidx.appcompat.app.d.a_2(fragment.n());
        // Only OK, through UnfollowConfirmListener, deletes the show's alarms and reminder; cancel
        // does nothing.
        builder.k(R.string.ok, new UnfollowConfirmListener(this));
        builder.h(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        builder.o("Remove Show");
        builder.f("Do you want to remove this show? This action will delete all your data including reminders, episode tracker,...");
        builder.a().show();
    }
}
