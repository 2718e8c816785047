/*
 * Previews the stations about to be removed from a lineup, shows their count, and on the done
 * button hands the same list to LineupChangeReviewActivity.confirmRemovals. On a fresh start the
 * list comes from the "ARG_STATIONS" argument; after recreation it comes from the saved bundle.
 * updateList fills the adapter, updates the count text and sets the action bar title.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.adapter.StationPreviewAdapter2;

import com.dalvelor.models.Station;
import com.dalvelor.tvlistings.LineupChangeReviewActivity;
import com.dalvelor.tvlistings.R;

import java.io.Serializable;
import java.util.List;

public class LineupChangeDeleteFragment extends Fragment {
    /**
     * Kept so the views are looked up and the button listener is attached only once.
     */
    View rootView = null;
    StationPreviewAdapter2 adapter = null;
    private TextView countText;
    private Button doneButton;
    ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)  {

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_lineup_change_delete, container, false);

            listView = rootView.findViewById(R.id.list_view);
            countText = rootView.findViewById(R.id.total_channel);
            doneButton = rootView.findViewById(R.id.done);

            doneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tap is ignored while the fragment has no activity. Otherwise it confirms
                    // the whole previewed list.
                    if (getActivity() != null) {
                        ((LineupChangeReviewActivity)getActivity()).confirmRemovals(stations);
                    }
                }
            });
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without saved state, the fragment is either already showing (only the title is reset) or
        // reads stations from its arguments. With saved state, onCreate has already restored stations.
        if (savedInstanceState == null) {
            if (adapter != null) {
                ((LineupChangeReviewActivity)getActivity()).updateActionBarTitle("Delete Channels");
                return;
            }

            Bundle args = getArguments();
            // updateList calls stations.size(), so ARG_STATIONS has to be present in the
            // arguments.
            stations = (List<Station>) args.getSerializable("ARG_STATIONS");
        }

        updateList();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // This key must match the one written in onSaveInstanceState.
            stations = (List<Station>) savedInstanceState.getSerializable("stations");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The cast requires the held List implementation to be Serializable; otherwise it throws
        // ClassCastException.
        outState.putSerializable("stations", (Serializable) stations);
    }

    private List<Station> stations;

    /**
     * The first call builds the adapter. Later calls give the current list to replaceStations
     * instead of building a new one.
     */
    private void updateList() {
        if (adapter == null) {
            adapter = new StationPreviewAdapter2(getActivity(), stations);
        } else {
            adapter.replaceStations(stations);
        }

        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // For example, 5 stations show as "5 channels".
        String text = stations.size() + " channels";

        countText.setText(text);

        ((LineupChangeReviewActivity)getActivity()).updateActionBarTitle("Delete Channels");
    }
}
