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
     * Fragment, show and station are kept for the confirm listener to read.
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
        androidx.appcompat.app.d.a_2 builder = new androidx.appcompat.app.d.a_2(fragment.n());
        // Only OK, through FollowConfirmListener, saves anything; cancel does nothing and the
        // dialog closes.
        builder.k(R.string.ok, new FollowConfirmListener(this));
        builder.h(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        builder.o("My Series");
        builder.f("Do you want to follow this show (add to My Series)?");

        builder.a().show();
    }
}
