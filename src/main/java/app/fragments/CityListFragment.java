/*
 * Lists the cities passed in the fragment arguments under "ARG_CITIES" and reports the tapped
 * city's id to the hosting LineupConfigActivity. onCreateView inflates the view and wires the
 * click handler only once, keeping rootView when the view is recreated; onActivityCreated fills
 * the list only while no adapter exists.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import app.adapter.CityAdapter;

import com.dalvelor.models.City;
import com.dalvelor.tvlistings.LineupConfigActivity;
import com.dalvelor.tvlistings.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows city list UI.
 */
public class CityListFragment extends Fragment {
    ListView listView;

    View rootView = null;

    CityAdapter adapter = null;

    private List<City> cities = new ArrayList<>();

    /**
     * Keeps the list in cities so that clicks index the same data. The adapter is made once; each
     * call reattaches and refreshes it, hides the loading panel, sets the step title and toggles
     * the empty-state view.
     */
    private void showCities(List<City> list) {
        cities = list;

        if (adapter == null) {
            adapter = new CityAdapter(getActivity(), list);
        }

        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        View pBar = rootView.findViewById(R.id.loading_panel);
        pBar.setVisibility(View.GONE);

        ((LineupConfigActivity)getActivity()).showStepTitle("Select City", "");

        if (list.size() == 0) {
            rootView.findViewById(R.id.no_data).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.no_data).setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (adapter == null) {
            // The arguments must carry this key, and its value must be a List of City.
            List<City> list = (List<City>) this.getArguments().getSerializable("ARG_CITIES");
            showCities(list);
        }
    }

	@Override
	public View onCreateView(
	        LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_city, container, false);
            listView = rootView.findViewById(R.id.city_list_view);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(
                        AdapterView<?> parent, View view, int position, long id) {
                    // The click position indexes cities directly; the city id is sent as text,
                    // with an empty string as the first argument.
                    City city = cities.get(position);
                    if (city != null) {
                        ((LineupConfigActivity) getActivity()).onLocationSelected("",
                                String.valueOf(city.getId()));
                    }
                }

            });
        }
		
		return rootView;
	}
	
}
