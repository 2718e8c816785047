/*
 * Lists a location's headends grouped under "Antenna", "Cable" and "Satellite" header rows, and
 * passes a tapped headend, together with the location, to the host LineupActivity2. On a fresh
 * start it asks the activity to load headends for the postal code and city id in its arguments.
 * The activity hands the result back through showHeadends, which regroups the rows and calls
 * refreshViews. refreshViews builds the adapter once over the shared headends list, hides the
 * loading panel, sets the title from locationInfo and toggles the empty-state view. The host must
 * be a LineupActivity2, because the click handler, onActivityCreated and refreshViews all cast
 * getActivity() to it.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import app.adapter.HeadendAdapter;

import com.dalvelor.models.Headend;
import com.dalvelor.models.LocationInfo;
import com.dalvelor.tvlistings.LineupActivity2;
import com.dalvelor.tvlistings.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows headends grouped under unselectable header rows. headends and locationInfo survive
 * recreation through the bundle keys written in onSaveInstanceState and read back in onCreate.
 */
public class HeadendListFragment extends Fragment {
    /**
     * Created once in refreshViews from the headends list. onActivityCreated also treats it as the
     * sign that the list has already been shown.
     */
    HeadendAdapter adapter = null;
    /**
     * Kept across view recreation, so onCreateView inflates the layout and wires the click
     * listener only once and afterwards returns the same view.
     */
    View rootView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)  {

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_headend, container, false);

            listView = rootView.findViewById(R.id.headend_list_view);
            listView.setOnItemClickListener(
                    new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                            // position is used directly as an index into headends, header rows
                            // included.
                            Headend h = headends.get(position);
                            // header rows only group the list and cannot be selected
                            if (h != null && !"header".equals(h.getHeadendType())) {
                                ((LineupActivity2) getActivity()).onHeadendSelected(h, locationInfo);
                            }
                        }
                    });
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With saved headends, onCreate has already restored them and locationInfo, so the views are
        // rebuilt without loading again; none saved (still loading) loads them again.
        if (savedInstanceState != null && headends.size() > 0) {
             refreshViews();
        } else if(adapter == null) {
            Bundle args = getArguments();

            // A missing key falls back to an empty string rather than null.
            String postalCode = args.getString("PARAM_ZIPCODE", "");
            String cityId = args.getString("PARAM_CITY_ID", "");

            ((LineupActivity2) getActivity()).loadHeadends(postalCode, cityId);
        } else {
            // Reached when the adapter already exists and there is no saved list to rebuild from.
            // The list is already in place, so only the title last computed by refreshViews is put
            // back.
            LineupActivity2 activity = (LineupActivity2)getActivity();
            activity.setTitleAndSubtitle(titleText, "");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // These keys must match the ones written in onSaveInstanceState.
            headends = (List<Headend>) savedInstanceState.getSerializable("headends");
            locationInfo = (LocationInfo) savedInstanceState.getSerializable("locationInfo");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("headends", (Serializable) headends);
        outState.putSerializable("locationInfo", locationInfo);
    }

    ListView listView;
    /**
     * Flattened rows: each header Headend is followed by its members. showHeadends empties and
     * refills this same list object.
     */
    private List<Headend> headends = new ArrayList<Headend>();
    private LocationInfo locationInfo = null;
    /**
     * Last title built in refreshViews, reused by onActivityCreated when nothing is reloaded.
     */
    private String titleText = "";

    /**
     * Buckets newHeadends by type, ignoring case. A headend whose type is not cable, satellite or
     * broadcast is dropped and never shown.
     */
    public void showHeadends(List<Headend> newHeadends, LocationInfo newLocationInfo)
    {
        locationInfo = newLocationInfo;
        // Cleared in place rather than reassigned, so the list object that refreshViews passed to
        // the adapter is the one that gets refilled.
        headends.clear();

        List<Headend> cable = new ArrayList<Headend>();
        List<Headend> satellite = new ArrayList<Headend>();
        List<Headend> broadcast = new ArrayList<Headend>();

        for (Headend headend : newHeadends) {
            if ("cable".equalsIgnoreCase(headend.getHeadendType())) {
                cable.add(headend);
            } else if ("satellite".equalsIgnoreCase(headend.getHeadendType())) {
                satellite.add(headend);
            } else if ("broadcast".equalsIgnoreCase(headend.getHeadendType())) {
                broadcast.add(headend);
            }
        }

        // Groups are emitted in the order broadcast, cable, satellite, and each is headed only
        // when it is non-empty. For example, [cable A, broadcast B, satellite C, cable D] becomes
        // [Antenna, B, Cable, A, D, Satellite, C].
        if (broadcast.size() > 0) {
            Headend header = new Headend();
            header.setName("Antenna");
            // The type "header" is what the click handler checks to ignore these rows.
            header.setHeadendType("header");
            headends.add(header);
            headends.addAll(broadcast);
        }

        if (cable.size() > 0) {
            Headend header = new Headend();
            header.setName("Cable");
            header.setHeadendType("header");
            headends.add(header);
            headends.addAll(cable);
        }

        if (satellite.size() > 0) {
            Headend header = new Headend();
            header.setName("Satellite");
            header.setHeadendType("header");
            headends.add(header);
            headends.addAll(satellite);
        }

        refreshViews();
    }

    private void refreshViews() {
        // Built only on the first call. Later calls reuse the adapter and rely on
        // notifyDataSetChanged to redraw the refilled list.
        if (adapter == null) {
            adapter = new HeadendAdapter(getActivity(), headends);
        }

        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        View loadingPanel = rootView.findViewById(R.id.loading_panel);
        loadingPanel.setVisibility(View.GONE);

        if (locationInfo != null) {
            // The city and state parts are skipped when empty. City "Springfield", zip "12345" and
            // state "IL" give "Springfield - 12345 (IL)"; an empty city and state give just
            // "12345".
            titleText = ("".equals(locationInfo.getCity()) ? "" : locationInfo.getCity() + " - ") + locationInfo.getZipCode() +
                    ("".equals(locationInfo.getState()) ? "" : " (" + locationInfo.getState() + ")");

            LineupActivity2 activity = (LineupActivity2) getActivity();
            activity.setTitleAndSubtitle(titleText, "");
        }

        // This also shows the no-data view when every input headend had an unrecognised type.
        if (headends.size() == 0) {
            rootView.findViewById(R.id.no_data).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.no_data).setVisibility(View.GONE);
        }
    }

}
