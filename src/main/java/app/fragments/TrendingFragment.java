/*
 * Displays trending programs in a vertical list with sticky headers and opens the guide for a
 * tapped program. TrendingActivity does the loading: onActivityCreated asks it to load unless data
 * can be reused, and the activity passes the results back through showPrograms, with showLoading
 * there to show the spinner meanwhile. onCreateView creates the view once and keeps rootView, so
 * the list and its adapter survive view recreation.
 */
package app.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.ProgramAdapter;
import app.recycler.ui.StickyHeaderDecoration;
import app.reminders.TimeUtils;

import com.dalvelor.models.ProgramFull;
import com.dalvelor.tvlistings.GuideActivity;
import com.dalvelor.tvlistings.R;
import com.dalvelor.tvlistings.DalveLorApplication;
import com.dalvelor.tvlistings.TrendingActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a list of trending programs. Loading is delegated to {@link TrendingActivity}.
 */
public class TrendingFragment extends Fragment {

    RecyclerView trendingList;

    /**
     * Built on the first showPrograms call, then reused.
     */
    ProgramAdapter trendingAdapter;

    View rootView = null;

    private List<ProgramFull> programs = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void showLoading() {
        View loadingPanel = rootView.findViewById(R.id.loading_panel);
        loadingPanel.setVisibility(View.VISIBLE);
    }

    /**
     * The first call builds the adapter with its click handler, poster setting and sticky headers;
     * later calls only swap in the list. Every call then refreshes, hides the loading panel and
     * toggles the empty-state view.
     */
    public void showPrograms(List<ProgramFull> list) {
        programs = list;

        if (trendingAdapter == null) {
            DalveLorApplication application = (DalveLorApplication)getActivity().getApplication();
            // Posters follow the application's ready state at the time the adapter is made.
            boolean showPosters = application.isReady();

            trendingAdapter = new ProgramAdapter(getActivity(), programs,
                new ProgramAdapter.OnProgramClickListener() {
                    @Override
                    public void onProgramClick(ProgramFull program, int position) {
                        String programId = program.getProgramId();

                        // Taps on items with program id "ads_small" do nothing. The episode id
                        // extra carries the program id only when season and episode are both above
                        // zero; season 2 with episode 0, for example, sends an empty string.
                        if (!"ads_small".equals(programId)) {
                            String scheduleId = "";

                            if (program.getSeason() > 0 && program.getEpisode() > 0) {
                                scheduleId = program.getProgramId();
                            }

                            long requestStartTime = program.getStartTime();

                            // Without a start time, the current time is sent as is, unlike the
                            // reminder list, which adds an offset.
                            if (requestStartTime <= 0) {
                                requestStartTime = TimeUtils.getCurrentTimeSeconds();
                            }

                            Intent intent = new Intent(getContext(), GuideActivity.class);
                            intent.putExtra("GUIDE_REQUEST_TYPE", "PROGRAM");
                            intent.putExtra("tvObjectId", program.getTvObjectId());
                            intent.putExtra("eprogramId", scheduleId);
                            intent.putExtra("programId", program.getProgramId());
                            intent.putExtra("stationId", program.getStationId());
                            intent.putExtra("requestStartTime", requestStartTime);

                            startActivity(intent);
                        }
                    }
                }
            );
            trendingAdapter.setShowPosters(showPosters);

            trendingList.setAdapter(trendingAdapter);
            trendingList.addItemDecoration(new StickyHeaderDecoration(trendingList, trendingAdapter));

        } else {
            trendingAdapter.setPrograms(programs);
        }

        trendingAdapter.notifyDataSetChanged();

        View loadingPanel = rootView.findViewById(R.id.loading_panel);
        loadingPanel.setVisibility(View.GONE);

        if (programs.size() == 0) {
            // The empty-state view is looked up in the activity's layout, not in rootView.
            getActivity().findViewById(R.id.no_data).setVisibility(View.VISIBLE);
        } else {
            getActivity().findViewById(R.id.no_data).setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // After recreation, the activity's list is reused, and an empty one leads to a reload.
        if (savedInstanceState != null) {
            programs = ((TrendingActivity)getActivity()).getPrograms();

            if (programs.size() > 0) {
                showPrograms(programs);
                return;
            }

        } else if (trendingAdapter != null) {
            return;
        }

        ((TrendingActivity)getActivity()).loadPrograms();
    }

	@Override
	public View onCreateView(
	        LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Keeping rootView means the list keeps its adapter and decoration when the view is
        // recreated.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_trending, container, false);
            trendingList = rootView.findViewById(R.id.trending_list_view);

            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            trendingList.setLayoutManager(layoutManager);
        }

		return rootView;
	}
	
}
