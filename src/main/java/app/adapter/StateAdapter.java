/*
 * Shows a list of states with one title per row, reusing each row view and its cached TextView
 * through StateViewHolder.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dalvelor.models.State;
import com.dalvelor.tvlistings.R;

import java.util.List;

public class StateAdapter extends ArrayAdapter<State> {
    private Context context;
    /**
     * Shared with ArrayAdapter; getCount and getView index into it directly.
     */
    private List<State> states;

    public StateAdapter(Context context, List<State> items) {
        super(context, R.layout.listview_state_item, items);
        this.context = context;
        this.states = items;
    }

    static class StateViewHolder {
        public TextView title;

    }

    @Override
    public int getCount() {
        return this.states.size();
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater mInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final State state = this.states.get(position);

        // Only new rows are inflated and have their TextView looked up; recycled rows reuse the
        // holder stored in the view tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.listview_state_item, parent, false);
            final StateViewHolder holder = new StateViewHolder();
            holder.title = convertView.findViewById(R.id.title);
            convertView.setTag(holder);
        }

        StateViewHolder holder = (StateViewHolder) convertView.getTag();
        // Set on every call, because a recycled row still shows the previous state's text.
        holder.title.setText(state.getState());

        return convertView;
    }

}
