/*
 * Flattens a list of help sections into one list of SectionItem rows when constructed, and shows
 * each item's value. Items named "section" use a separate section layout and cannot be clicked,
 * while all other items use the normal help layout. The flat items list, not the groups passed to
 * the superclass, drives getCount and getView, so later changes to the groups are not shown unless
 * flattenItems runs again.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dalvelor.models.SectionList;
import com.dalvelor.tvlistings.R;

import java.util.ArrayList;
import java.util.List;

public class HelpAdapter extends ArrayAdapter<SectionList> {

  private Context context;
  private List<SectionList> groups;
  private List<SectionList.SectionItem> items = new ArrayList<>();

  public HelpAdapter(Context context, List<SectionList> groups) {
    super(context, R.layout.listview_help_item, groups);
    this.context = context;
    this.groups = groups;

    flattenItems();
  }

  private void flattenItems() {
    // Clearing first keeps a repeat call from duplicating items; group order, and item order
    // within each group, are kept.
    items.clear();

    for (SectionList group : groups) {
      for (SectionList.SectionItem item: group.getItems()) {
        items.add(item);
      }
    }
  }

  /**
   * Returns the internal list itself, so a caller that changes it changes what the adapter shows.
   */
  public List<SectionList.SectionItem> getItems() {
    return this.items;
  }

  @Override
  public int getCount() {
    return items.size();
  }

  @Override
  public int getItemViewType(int position) {
    if ("section".equals(this.items.get(position).getName())) {
      return 1;
    }
    return 0;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {

    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    SectionList.SectionItem item = items.get(position);
    int type = getItemViewType(position);
    int layoutRes = R.layout.listview_help_item;
    if (type == 1) {
      layoutRes = R.layout.listview_help_section_item;
    }

    final HelpHolder holder;
    if (convertView == null) {
      convertView = inflater.inflate(layoutRes, parent, false);
      holder = new HelpHolder();
      holder.title = convertView.findViewById(R.id.title);
      convertView.setTag(holder);
    } else {
      holder = (HelpHolder) convertView.getTag();
    }

    holder.title.setText(item.getValue());

    return convertView;
  }

  @Override
  public int getViewTypeCount() {
    return 2;
  }

  @Override
  public boolean isEnabled(int position) {
    // Section headings can't be tapped; every other item stays clickable.
    return !items.get(position).getName().equals("section");
  }

  static class HelpHolder {
    public TextView title;
  }
}
