/*
 * Shows program search results in a RecyclerView with sticky headers and opens a program's guide
 * page when an entry is tapped. The hosting SearchActivity runs the search for the search_key
 * argument and hands the results back through showPrograms, which builds the adapter on first use
 * and toggles the loading, welcome and no-data panels. The results list is saved with the instance
 * state and shown again directly on restore, without a new search.
 */
package app.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.ProgramListAdapter;
import app.recycler.ui.StickyHeaderDecoration;
import app.reminders.TimeUtils;

import com.dalvelor.models.ProgramFull;
import com.dalvelor.tvlistings.GuideActivity;
import com.dalvelor.tvlistings.R;
import com.dalvelor.tvlistings.SearchActivity;
import com.dalvelor.tvlistings.DalveLorApplication;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Program search results. The list is saved with a Serializable cast in onSaveInstanceState, which throws
 * ClassCastException if the list passed to showPrograms is not Serializable.
 */
public class SearchFragment extends Fragment {
    View rootView = null;
    private List<ProgramFull> programs = new ArrayList<ProgramFull>();
    ProgramListAdapter adapter;
    RecyclerView recyclerView;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("programs", (Serializable) programs);
    }

    /**
     * Unlike the first start in onActivityCreated, this shows the loading panel before asking the
     * activity to search; an empty key hides loading and shows the welcome panel instead.
     */
    public void refreshSearchState() {
        Bundle arguments = getArguments();
        String searchKey = arguments.getString("search_key", "");
        if (searchKey.length() > 0) {
            rootView.findViewById(R.id.loading_panel).setVisibility(View.VISIBLE);
            ((SearchActivity) getActivity()).runSearch(searchKey);
        } else {
            rootView.findViewById(R.id.loading_panel).setVisibility(View.GONE);
            rootView.findViewById(R.id.welcome).setVisibility(View.VISIBLE);
        }
    }

    public void showPrograms(final List<ProgramFull> programs) {

        // The caller's list is kept by reference, not copied, and is the list the adapter
        // receives.
        this.programs = programs;

        if (adapter == null) {
            
            // Poster display is decided once, when the adapter is built; later showPrograms calls
            // do not check it again.
            boolean showPoster = ((DalveLorApplication) getActivity().getApplication()).isReady();
            adapter = new ProgramListAdapter(getActivity(), this.programs, new ProgramListAdapter.ProgramClickListener() {
                @Override
                public void onItemClick(ProgramFull program, int position) {
                    // Null entries and entries whose program id is "ads_small" open nothing.
                    if (program != null && !"ads_small".equals(program.getProgramId())) {
                        
                        String eProgramId = "";
                        // An episode id is passed only when both season and episode are positive,
                        // e.g. season 2 episode 5 sends the program id, season 0 sends an empty
                        // string.
                        if (program.getSeason() > 0 && program.getEpisode() > 0) {
                            eProgramId = program.getProgramId();
                        }
                        
                        long requestStartTime = program.getStartTime();
                        // A missing or non-positive start time falls back to the current time in
                        // seconds.
                        if (requestStartTime <= 0) {
                            requestStartTime = TimeUtils.getCurrentTimeSeconds();
                        }
                        
                        Intent intent = new Intent(getContext(), GuideActivity.class);
                        // extra data
                        intent.putExtra("GUIDE_REQUEST_TYPE", "PROGRAM");
                        intent.putExtra("tvObjectId", program.getTvObjectId());
                        intent.putExtra("eprogramId", eProgramId);
                        intent.putExtra("programId", program.getProgramId());
                        intent.putExtra("stationId", program.getStationId());
                        intent.putExtra("requestStartTime", requestStartTime);

                        // start activity
                        startActivity(intent);
                    }
                }
            });
            adapter.setPosterEnabled(showPoster);
            recyclerView.setAdapter(adapter);
            // The sticky-header decoration is added only together with the first adapter, so
            // repeated results do not stack decorations.
            recyclerView.addItemDecoration(new StickyHeaderDecoration(recyclerView, adapter));

        } else {

            adapter.setPrograms(this.programs);
        }
        adapter.notifyDataSetChanged();
        // Any result, empty or not, hides both the loading and welcome panels; the no-data panel
        // below then reports emptiness.
        rootView.findViewById(R.id.loading_panel).setVisibility(View.GONE);
        rootView.findViewById(R.id.welcome).setVisibility(View.GONE);

        if (this.programs.size() == 0) {
            // no_data is looked up through getActivity(), not through rootView like the other panels.
            getActivity().findViewById(R.id.no_data).setVisibility(View.VISIBLE);
        } else {
            getActivity().findViewById(R.id.no_data).setVisibility(View.GONE);
        }

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            // The unchecked cast relies on onSaveInstanceState having stored a list of ProgramFull
            // under "programs".
            programs = (List<ProgramFull>)savedInstanceState.getSerializable("programs");
            showPrograms(this.programs);
        } else {
            // A search starts only when no adapter exists yet, so results already on screen are
            // not fetched again.
            if (adapter == null) {
                Bundle arguments = getArguments();
                String searchKey = arguments.getString("search_key", "");
                if (searchKey.length() > 0) {
                    ((SearchActivity) getActivity()).runSearch(searchKey);
                } else {
                    rootView.findViewById(R.id.loading_panel).setVisibility(View.GONE);
                    rootView.findViewById(R.id.welcome).setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view is inflated once per fragment instance and reused if onCreateView runs again,
        // so recyclerView and its vertical layout manager are set up only once.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_search, container, false);

            recyclerView = rootView.findViewById(R.id.search_list_view);

            LinearLayoutManager llm = new LinearLayoutManager(getActivity());
            llm.setOrientation(RecyclerView.VERTICAL);
            recyclerView.setLayoutManager(llm);
        }
        
        return rootView;
    }
}
