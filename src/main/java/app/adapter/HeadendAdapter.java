/*
 * Shows a list of Headend objects in which entries whose type is "header" become section titles
 * and the rest become ordinary rows. getItemViewType and getViewTypeCount together declare two row
 * kinds, so the list only hands getView a recycled view of the same kind. That lets each branch
 * cast the recycled view's tag to HeadendHolder and reuse it with the matching layout.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dalvelor.models.Headend;
import com.dalvelor.tvlistings.R;

import java.util.List;

public class HeadendAdapter extends ArrayAdapter<Headend> {

    private Context context;
    private List<Headend> headends;

    public HeadendAdapter(Context context, List<Headend> headends) {
        super(context, R.layout.listview_headend_item, headends);
        this.context = context;
        this.headends = headends;
    }

    @Override
    public int getCount() {
        return headends.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 is a header row and 0 an ordinary headend; the comparison is case-sensitive, and
        // a null type counts as ordinary.
        if ("header".equals(this.headends.get(position).getHeadendType())) {
            return 1;
        }
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        Headend headend = headends.get(position);
        int type = getItemViewType(position);
        final HeadendHolder holder;
        if (type == 1) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.listview_standard_header_item, parent, false);
                holder = new HeadendHolder();
                holder.title = convertView.findViewById(R.id.title);
                convertView.setTag(holder);
            } else {
                holder = (HeadendHolder) convertView.getTag();
            }
            holder.title.setText(headend.getName());
        } else {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.listview_headend_item, parent, false);
                holder = new HeadendHolder();
                holder.title = convertView.findViewById(R.id.title);
                convertView.setTag(holder);
            } else {
                holder = (HeadendHolder) convertView.getTag();
            }
            // Appends the device name after a space when it isn't empty: name "Cable" with device
            // "Box" gives "Cable Box", while an empty device name leaves just "Cable".
            holder.title.setText(headend.getName() + (("".equals(headend.getDeviceName())) ? "" : " " + headend.getDeviceName()));

        }


        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the number of distinct values getItemViewType returns, 0 and 1.
        return 2;
    }

    static class HeadendHolder {
        public TextView title;
    }
}
