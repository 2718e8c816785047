/*
 * Previews the stations about to be added to a lineup, shows their count, and on the done button
 * hands the same list to LineupChangeReviewActivity.confirmAdditions. On a fresh start the
 * stations and button label come from the "ARG_STATIONS" and "ARG_BUTTON_TEXT" arguments; after
 * recreation they come from the saved bundle. updateList then pushes them into the adapter and the
 * views and sets the action bar title.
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

public class LineupChangeAddFragment extends Fragment {
    /**
     * Kept so the views are looked up and the button listener is attached only once.
     */
    View rootView = null;
    StationPreviewAdapter2 adapter = null;
    private TextView countText;
    private Button doneButton;
    /**
     * The label stays "Continue" until the arguments or the saved state replace it.
     */
    private String buttonText = "Continue";
    ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)  {

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_lineup_change_add, container, false);

            listView = rootView.findViewById(R.id.list_view);
            countText = rootView.findViewById(R.id.total_channel);
            doneButton = rootView.findViewById(R.id.done);

            doneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tap is ignored while the fragment has no activity. Otherwise it confirms
                    // the whole previewed list.
                    if (getActivity() != null) {
                        ((LineupChangeReviewActivity)getActivity()).confirmAdditions(stations);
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
        // starting fresh from its arguments. With saved state, onCreate has already restored stations
        // and buttonText.
        if (savedInstanceState == null) {
            if (adapter != null) {
                ((LineupChangeReviewActivity)getActivity()).updateActionBarTitle("Add New Channels");
                return;
            }

            Bundle args = getArguments();
            // updateList calls stations.size(), so ARG_STATIONS has to be present in the
            // arguments.
            stations = (List<Station>) args.getSerializable("ARG_STATIONS");
            // A missing ARG_BUTTON_TEXT falls back to "Continue".
            buttonText = args.getString("ARG_BUTTON_TEXT", "Continue");
        }

        updateList();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            stations = (List<Station>) savedInstanceState.getSerializable("stations");
            // onSaveInstanceState always writes this key, so the value is whatever the label was when state was
            // saved.
            buttonText = savedInstanceState.getString("buttonText");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The cast requires the held List implementation to be Serializable; otherwise it throws
        // ClassCastException.
        outState.putSerializable("stations", (Serializable) stations);
        outState.putString("buttonText", buttonText);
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

        // For example, 3 stations show as "3 new channels".
        String text = stations.size() + " new channels";
        countText.setText(text);
        doneButton.setText(buttonText);

        ((LineupChangeReviewActivity)getActivity()).updateActionBarTitle("Add New Channels");
    }
}
