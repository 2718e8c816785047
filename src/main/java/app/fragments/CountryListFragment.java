/*
 * Lists countries and leads the user down to a single city for lineup setup. The countries come
 * from the hosting LineupConfigActivity, and onActivityCreated shows them once the activity holds
 * them. A tap chooses the next step from the country's states: one state with one city is selected
 * at once, one state with several cities opens the city list, and several states open the state
 * list. onCreateView inflates and wires the view only once, then reuses rootView.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import app.adapter.CountryAdapter;

import com.dalvelor.models.City;
import com.dalvelor.models.Country;
import com.dalvelor.models.State;
import com.dalvelor.tvlistings.LineupConfigActivity;
import com.dalvelor.tvlistings.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a country list.
 */
public class CountryListFragment extends Fragment {
    ListView listView;

    View rootView = null;

    CountryAdapter adapter = null;

    private List<Country> countries = new ArrayList<>();

    /**
     * The adapter is built from the first list only; later calls reuse it, store the new list in
     * countries for click lookups, refresh, and toggle the empty-state view.
     */
    void showCountries(List<Country> list) {
        countries = list;

        if (adapter == null) {
            adapter = new CountryAdapter(getContext(), list);
        }

        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        View pBar = rootView.findViewById(R.id.loading_panel);
        pBar.setVisibility(View.GONE);

        if (list.size() == 0) {
            rootView.findViewById(R.id.no_data).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.no_data).setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LineupConfigActivity activity = (LineupConfigActivity)getActivity();

        // The countries the activity holds: loaded at its start, or restored on recreation.
        if (savedInstanceState != null || activity.getCountries() != null) {
            if (activity.getCountries() != null) {
                showCountries(activity.getCountries());
                // The activity is notified as if the countries had just been loaded.
                activity.onCountriesLoaded(activity.getCountries());
            }
        }
    }

	@Override
	public View onCreateView(
	        LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_country, container, false);
            listView = rootView.findViewById(R.id.country_list_view);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(
                        AdapterView<?> parent, View view, int position, long id) {
                    // The position indexes countries, and a country whose states are null ignores
                    // the tap.
                    Country country = countries.get(position);

                    List<State> states = country.getStates();

                    if (states != null) {
                        // For example, one state with three cities opens a three-city list, while
                        // two states open the state list whatever their cities.
                        if (states.size() == 1) {
                            State state = states.get(0);

                            if (state.getCities().size() == 1) {
                                City city = state.getCities().get(0);
                                ((LineupConfigActivity) getActivity()).onLocationSelected("", String.valueOf(city.getId()));
                            } else {
                                ((LineupConfigActivity) getActivity()).showCities(state.getCities());
                            }

                        } else {
                            ((LineupConfigActivity) getActivity()).showStates(states);
                        }
                    }
                }

            });
        }
		
		return rootView;
	}
	
}
