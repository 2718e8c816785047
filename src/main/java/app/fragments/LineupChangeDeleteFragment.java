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

/**
 * Lists stations about to be removed. The done button hands the current stations list to
 * confirmRemovals.
 */
public class LineupChangeDeleteFragment extends Fragment {
    View rootView = null;
    StationPreviewAdapter2 adapter = null;
    private TextView countText;
    private Button doneButton;
    ListView listView;

    @Override
    public View o0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)  {

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_lineup_change_delete, container, false);

            listView = (ListView) rootView.findViewById(R.id.list_view);
            countText = (TextView) rootView.findViewById(R.id.total_channel);
            doneButton = (Button) rootView.findViewById(R.id.done);

            doneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (n() != null) {
                        ((LineupChangeReviewActivity)n()).confirmRemovals(stations);
                    }
                }
            });
        }
        return rootView;
    }

    @Override
    public void e0(Bundle savedInstanceState) {
        super.e0(savedInstanceState);
        // Without saved state, the fragment is either already showing (only the title is reset) or
        // reads stations from its arguments. With saved state, k0 has already restored stations.
        if (savedInstanceState == null) {
            if (adapter != null) {
                ((LineupChangeReviewActivity)n()).updateActionBarTitle("Delete Channels");
                return;
            }

            Bundle args = s();
            stations = (List<Station>) args.getSerializable("ARG_STATIONS");
        }

        updateList();
    }

    @Override
    public void k0(Bundle savedInstanceState) {
        super.k0(savedInstanceState);
        if (savedInstanceState != null) {
            // This key must match the one written in G0.
            stations = (List<Station>) savedInstanceState.getSerializable("stations");
        }
    }

    @Override
    public void G0(Bundle outState) {
        super.G0(outState);
        outState.putSerializable("stations", (Serializable) stations);
    }

    private List<Station> stations;

    private void updateList() {
        // The first call builds the adapter. Later calls swap the stations into the existing one.
        if (adapter == null) {
            adapter = new StationPreviewAdapter2(n(), stations);
        } else {
            adapter.replaceStations(stations);
        }

        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // For example, 4 stations read "4 channels".
        String text = stations.size() + " channels";

        countText.setText(text);

        ((LineupChangeReviewActivity)n()).updateActionBarTitle("Delete Channels");
    }
}
