/*
 * Shows one program's details, filled in when GuideActivity calls bindProgramDetails rather than
 * when the view is created. Binding hides the loading panel and then either shows the no-data view
 * or fills the text fields, the cast rows and the related airings. After recreation,
 * onActivityCreated asks the activity to bind again.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.adapter.CastAdapter;

import com.dalvelor.models.Episode;
import com.dalvelor.models.GuideListing;
import com.dalvelor.models.Show;
import com.dalvelor.tvlistings.GuideActivity;
import com.dalvelor.tvlistings.R;

import java.util.List;

/**
 * Program page: the listing's title, episode, time, channel and description, the show's cast and
 * the show's next airings. The show line opens the show page (openGuideShowFragmentWithBackStack).
 */
public class GuideFragment extends Fragment {

    /**
     * Kept so bindProgramDetails can find its views; it is null until onCreateView runs, so
     * binding must come after that.
     */
    View rootView = null;

    public GuideFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_guide, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A recreated page has an empty view: bind it again from the retained data.
        if (savedInstanceState != null) {
            ((GuideActivity) getActivity()).onProgramLoaded();
        }
    }

    public void bindProgramDetails(Show show, Episode episode, GuideListing listing, List<GuideListing> related) {
        rootView.findViewById(R.id.loading_panel).setVisibility(View.GONE);
        // With no listing only the no-data view appears, and fields bound by an earlier call are
        // left as they were.
        if (listing == null) {
            rootView.findViewById(R.id.no_data).setVisibility(View.VISIBLE);
            return;
        }
        rootView.findViewById(R.id.no_data).setVisibility(View.GONE);
        ((GuideActivity) getActivity()).setTitleForFragment("FragmentGuide", listing.getFormattedStartDate());

        // "S2, E5: title", "Season 2: title", the subtitle alone, or the category.
        String episodeStr = "";
        // Worked cases: season 2, episode 5 and subtitle "Pilot" give "S2, E5: Pilot"; season 2,
        // episode 0 and no subtitle give "Season 2"; season 0 and no subtitle fall back to the
        // category.
        if (listing.getSeasonNumber() > 0) {
            episodeStr = listing.getEpisodeNumber() > 0
                    ? "S" + listing.getSeasonNumber() + ", E" + listing.getEpisodeNumber()
                    : "Season " + listing.getSeasonNumber();
        }
        if (!"".equals(listing.getSubtitle())) {
            episodeStr += ("".equals(episodeStr) ? "" : ": ") + listing.getSubtitle();
        }
        if ("".equals(episodeStr)) episodeStr = listing.getCategory();

        // The episode's long synopsis is used when there is an episode and its synopsis is
        // non-empty; otherwise the listing's copy text is used.
        String description = episode != null && !"".equals(episode.getLongSynopsis()) ? episode.getLongSynopsis() : listing.getCopyText();

        ((TextView) rootView.findViewById(R.id.program_title)).setText(listing.getTitle());
        ((TextView) rootView.findViewById(R.id.program_episode)).setText(episodeStr);
        ((TextView) rootView.findViewById(R.id.program_time)).setText(listing.getFormattedStartTime() + " - " + listing.getFormattedEndTime());
        ((TextView) rootView.findViewById(R.id.program_station)).setText(listing.getOnScreenCallSign());
        ((TextView) rootView.findViewById(R.id.program_airing_type)).setText(listing.getAiringType());
        ((TextView) rootView.findViewById(R.id.program_des)).setText(description);

        TextView showLink = rootView.findViewById(R.id.show_link);
        // The show link is visible only when a show was passed; its text is set below.
        showLink.setVisibility(show != null ? View.VISIBLE : View.GONE);

        LinearLayout castList = rootView.findViewById(R.id.cast_list);
        // Rows from a previous bind are removed first, so binding again does not duplicate them.
        castList.removeAllViews();
        if (show != null) {
            showLink.setText(show.getTitle());
            CastAdapter castAdapter = new CastAdapter(getContext(), show.getCast());
            for (int i = 0; i < castAdapter.getCount(); i++) {
                // CastAdapter only builds the rows: each getView gets a null convertView, so every
                // cast member gets a new view added to the layout.
                castList.addView(castAdapter.getView(i, null, castList));
            }
        }
        // The cast label is hidden both when there is no show and when its cast yields no rows.
        rootView.findViewById(R.id.cast_label).setVisibility(castList.getChildCount() > 0 ? View.VISIBLE : View.GONE);

        LinearLayout relatedList = rootView.findViewById(R.id.related_list);
        relatedList.removeAllViews();
        if (related != null) {
            for (GuideListing airing : related) {
                // Inflated with attachToRoot false and then added explicitly, so the row gets the
                // list's layout parameters without being attached twice.
                View row = getLayoutInflater().inflate(R.layout.listview_related_airing, relatedList, false);
                ((TextView) row.findViewById(R.id.related_date)).setText(airing.getFormattedStartDate());
                ((TextView) row.findViewById(R.id.related_time)).setText(airing.getFormattedStartTime() + " - " + airing.getFormattedEndTime());
                ((TextView) row.findViewById(R.id.related_station)).setText(airing.getOnScreenCallSign() + " " + airing.getAiringType());
                relatedList.addView(row);
            }
        }
        rootView.findViewById(R.id.related_label).setVisibility(relatedList.getChildCount() > 0 ? View.VISIBLE : View.GONE);
    }
}
