/*
 * Supplies one row per city for an adapter-backed list, showing only the city name. A row is
 * inflated only when none is recycled. Its title view is kept in a holder in the row's tag, and
 * the text is reset on each call.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dalvelor.models.City;
import com.dalvelor.tvlistings.R;

import java.util.List;

public class CityAdapter extends ArrayAdapter<City> {

	private List<City> cities;
	private Context context;

	public CityAdapter(Context context, List<City> cityList) {

		super(context, R.layout.listview_city_item, cityList);
		this.context = context;
		this.cities = cityList;
	}

	@Override
	public int getCount() {
		// The count comes from the same list object passed to the superclass, so both see the same
		// items.
		return cities.size();
	}

	@Override
	public View getView(int position, View row, ViewGroup parent) {
		View v = row;
		CityViewHolder holder = null;

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		City item = cities.get(position);

		if (v == null) {

			v = inflater.inflate(R.layout.listview_city_item, parent, false);
			holder = new CityViewHolder();

			holder.titleView 		= v.findViewById(R.id.title);

			v.setTag(holder);

		} else {
			holder = (CityViewHolder) v.getTag();
		}

		holder.titleView.setText(item.getName());

		return v;
	}

	static class CityViewHolder {

		public TextView titleView;

	}
}
