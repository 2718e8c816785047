/*
 * Supplies one row per country for an adapter-backed list, showing only the country name. A row is
 * inflated only when none is recycled. Its title view is cached in a holder saved as the row's
 * tag, and the text is set again on every call.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dalvelor.models.Country;
import com.dalvelor.tvlistings.R;

import java.util.List;

public class CountryAdapter extends ArrayAdapter<Country> {
	private List<Country> countries;
	private Context context;

	public CountryAdapter(Context context, List<Country> countries) {

		super(context, R.layout.listview_country_item, countries);
		this.context = context;
		this.countries = countries;
	}

	@Override
	public int getCount() {
		return countries.size();
	}

	@Override
	public View getView(int position, View row, ViewGroup parent) {
		View v = row;
		CountryViewHolder holder = null;

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		Country item = countries.get(position);

		// Only a null row is inflated. Otherwise the holder saved in the tag at inflation is
		// reused, which requires every recycled row to come from this adapter.
		if (v == null) {

			v = inflater.inflate(R.layout.listview_country_item, parent, false);
			holder = new CountryViewHolder();

			holder.titleView 		= v.findViewById(R.id.title);

			v.setTag(holder);

		} else {
			holder = (CountryViewHolder) v.getTag();
		}

		holder.titleView.setText(item.getName());

		return v;
	}

	static class CountryViewHolder {

		public TextView titleView;

	}
}
