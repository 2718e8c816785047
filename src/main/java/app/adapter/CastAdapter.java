/*
 * Fills an adapter-backed list with one row per cast member, showing the member's name and role.
 * getView inflates a row only when no recycled view is given. It keeps the two text views in a
 * holder stored as the row's tag, and on every call sets both texts from the member at that
 * position.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dalvelor.models.CastMember;
import com.dalvelor.tvlistings.R;

import java.util.List;

public class CastAdapter extends ArrayAdapter<CastMember> {
	private List<CastMember> casts;
	private Context context;

	public CastAdapter(Context context, List<CastMember> casts) {

		super(context, R.layout.listview_cast, casts);
		this.context = context;
		this.casts = casts;
	}

	@Override
	public int getCount() {
		return casts.size();
	}

	@Override
	public View getView(int position, View row, ViewGroup parent) {
		View v = row;
		CastViewHolder holder = null;

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		CastMember cast = casts.get(position);

		// A recycled row already carries its holder in the tag, so findViewById runs only once for
		// each inflated row and never on reuse.
		if (v == null) {

			v = inflater.inflate(R.layout.listview_cast, parent, false);
			holder = new CastViewHolder();

			holder.nameView   = v.findViewById(R.id.name);
			holder.roleView   = v.findViewById(R.id.role);

			v.setTag(holder);

		} else {
			holder = (CastViewHolder) v.getTag();
		}

		holder.nameView.setText(cast.getName());
		holder.roleView.setText(cast.getRole());

		return v;
	}

	static class CastViewHolder {

		public TextView nameView;
		public TextView roleView;

	}
}
