/*
 * Lists regions for lineup setup in a ListView, taking them from the fragment arguments under
 * "ARG_STATES". Tapping a state with exactly one city selects that city at once through
 * LineupConfigActivity.onLocationSelected. A state with several cities hands its list to
 * showCities, and a state whose city list is null does nothing. The inflated view is kept in
 * rootView and returned again when the view is recreated.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import app.adapter.StateAdapter;

import com.dalvelor.models.City;
import com.dalvelor.models.State;
import com.dalvelor.tvlistings.LineupConfigActivity;
import com.dalvelor.tvlistings.R;

import java.util.ArrayList;
import java.util.List;

public class StateListFragment extends Fragment {
    View rootView = null;
    ListView stateListView;
    StateAdapter stateAdapter = null;
    private List<State> states = new ArrayList<State>();

    public StateListFragment(){

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view and its click listener are created only once. Later onCreateView calls return
        // the same rootView.
        if(rootView==null) {
            View newView = inflater.inflate(R.layout.fragment_state, container, false);
            rootView = newView;

            stateListView = newView.findViewById(R.id.state_list_view);
            stateListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The position indexes states, which showStates sets to the list given to the
                    // adapter when it is first built.
                    State state = states.get(position);
                    List<City> cities = state.getCities();
                    if (cities != null) {
                        // For a single city, the activity receives an empty string first and the
                        // city id as a string second, for example "" and "42".
                        if (cities.size() == 1) {
                            City city = cities.get(0);
                            ((LineupConfigActivity) StateListFragment.this.getActivity()).onLocationSelected("", String.valueOf(city.getId()));
                        } else {
                            ((LineupConfigActivity) StateListFragment.this.getActivity()).showCities(cities);
                        }
                    }
                }
            });
        }

        return rootView;
    }

    private void showStates(List<State> states){
        this.states = states;
        // The adapter is built once from the first list, and later calls reuse it.
        if(stateAdapter==null){
            stateAdapter = new StateAdapter(this.getActivity(),states);
        }
        stateListView.setAdapter(stateAdapter);
        stateAdapter.notifyDataSetChanged();
        rootView.findViewById(R.id.loading_panel).setVisibility(View.GONE);
        ((LineupConfigActivity)this.getActivity()).setTitleAndSubtitle("Select Region", "");

        // An empty list shows the no-data view instead of a blank list.
        if(states.size()==0){
            rootView.findViewById(R.id.no_data).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.no_data).setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading runs only when no adapter exists yet. The arguments bundle must carry a
        // serialized List of State, and the cast is unchecked.
        if(stateAdapter==null){
            Bundle bundle = this.getArguments();
            states  = (List<State>)bundle.getSerializable("ARG_STATES");
            showStates(states);
        }
    }
}
