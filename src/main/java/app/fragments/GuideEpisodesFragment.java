/*
 * Lists the episodes of one season passed as the "ARG_SEASON" argument. onActivityCreated hands it
 * to setSeason, which creates the adapter once, sets the activity title to "Season N" and shows
 * no_data when the season is null or has no episodes.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import app.adapter.EpisodeAdapter;

import com.dalvelor.models.Season;
import com.dalvelor.tvlistings.GuideActivity;
import com.dalvelor.tvlistings.R;

public class GuideEpisodesFragment extends Fragment {

    ListView episodesListView;
    EpisodeAdapter adapter = null;
    View rootView = null;
    private Season season = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_guide_episodes, container, false);
        episodesListView = rootView.findViewById(R.id.episodes_list_view);

        return rootView;
    }

    public void setSeason(Season season) {
        this.season = season;
        if(null != season){
            // The adapter is created only on the first non-null season; later calls reattach it
            // and refresh it.
            if(adapter == null){
                adapter = new EpisodeAdapter(getActivity(), season.getEpisodes());
            }
            episodesListView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            ((GuideActivity)getActivity()).setTitleForFragment("FragmentGuideEpisodes", "Season " + season.getSeasonNumber());
        }

        // The loading panel is hidden in every case, including a null season.
        rootView.findViewById(R.id.loading_panel).setVisibility(View.GONE);
        if((null != season) && (season.getEpisodes().size() != 0)) {
            rootView.findViewById(R.id.no_data).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.no_data).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getArguments must not be null; a missing season still shows the no_data view.
        Bundle bundle = getArguments();
        season = (Season) bundle.getSerializable("ARG_SEASON");
        setSeason(season);
    }
}
