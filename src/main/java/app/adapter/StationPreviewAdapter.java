/*
 * Shows a preview list of Station rows, each with a logo, the number plus call sign, the full name
 * and an active checkbox. Logos load through Glide with one RequestOptions and one cross-fade
 * factory, both built in the constructor and reused for every row. Rows are recycled through a
 * StationPreviewHolder kept in the view tag. Each bind re-tags the checkbox with its station, and
 * ticking the box sets that station's active flag to 1 or 0 in memory only. Stations marked as
 * edited show a disabled checkbox.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;
import com.dalvelor.models.Station;
import com.dalvelor.tvlistings.R;

import java.util.List;
import java.util.Locale;

public class StationPreviewAdapter extends ArrayAdapter<Station> {

  private Context context;
  private List<Station> stations;

  /**
   * Built once in the constructor: caches the decoded resource on disk, with no animation or
   * transformation applied.
   */
  RequestOptions option = null;
  /**
   * Cross-fade factory with cross-fade enabled, so the old image fades out while the new logo
   * fades in.
   */
  DrawableCrossFadeFactory transitionOptions = null;

  public StationPreviewAdapter(Context context, List<Station> stations) {
    super(context, R.layout.listview_custom_lineup_station_preview_item, stations);
    this.context = context;
    this.stations = stations;
    option = new RequestOptions()
        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
        .dontAnimate()
        .dontTransform();

    DrawableCrossFadeFactory.Builder builder = new DrawableCrossFadeFactory.Builder();
    builder.setCrossFadeEnabled(true);
    this.transitionOptions = builder.build();
  }

  public List<Station> getStations() {
    return stations;
  }

  /**
   * Replaces the contents in place rather than swapping the reference, so the list shared with
   * ArrayAdapter stays the same object; no notify call is made here.
   */
  public void replaceStations(List<Station> stations) {
    this.stations.clear();
    this.stations.addAll(stations);
  }

  @Override
  public int getCount() {
    return stations.size();
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {

    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    Station station = stations.get(position);

    final StationPreviewHolder holder;

    if (convertView == null) {

      convertView = inflater.inflate(R.layout.listview_custom_lineup_station_preview_item, parent, false);
      holder = new StationPreviewHolder();

      holder.image = convertView.findViewById(R.id.station_image);
      holder.callsign = convertView.findViewById(R.id.station_callsign);
      holder.title = convertView.findViewById(R.id.station_title);
      holder.checkBox = convertView.findViewById(R.id.check);
      holder.checkBox.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // Reads the station from the tag set on each bind, because this listener is created only
          // once per row view.
          Station tempStation = (Station) holder.checkBox.getTag();
          tempStation.setStationActive(((CheckBox) view).isChecked() ? 1 : 0);
        }
      });

      convertView.setTag(holder);
    } else {
      holder = (StationPreviewHolder) convertView.getTag();
    }

    holder.checkBox.setTag(station);

    String stationItemImageUrl = context.getString(R.string.STATION_RESOURCE_URL);
    // Only a non-empty image name builds a URL from the base string resource, the image directory
    // and the name. Otherwise any pending Glide load for this recycled ImageView is cleared before
    // the blank graphic is set, so an earlier row's logo can't land in it later.
    if (station.getStationImgName() != null && !"".equals(station.getStationImgName())) {
      stationItemImageUrl += station.getStationImgDir() + "/" + station.getStationImgName();
      Glide.with(context)
          .load(stationItemImageUrl).apply(option)
          .transition(DrawableTransitionOptions.withCrossFade(transitionOptions)).into(holder.image);
    } else {
      Glide.with(context).clear(holder.image);
      holder.image.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.tv_guide_blank_graphic));
    }

    // Whole numbers get no decimals and others get one, padded to width 3: 5.0 gives "005", and
    // 12.5 gives "12.5".
    String stationNum = station.getStationNumber() % 1 == 0 ? String.format(Locale.US, "%03.0f", station.getStationNumber()) : String.format(Locale.US, "%03.1f", station.getStationNumber());
    // A number of zero or below drops the prefix entirely, leaving only the call sign.
    stationNum = station.getStationNumber() > 0 ? stationNum + " - " : "";

    holder.callsign.setText(stationNum + station.getCallSign());
    holder.title.setText(station.getStationFullName());
    holder.checkBox.setChecked(station.getStationActive() == 1);

    // Edited stations can't be toggled here; the else branch re-enables the box because the row
    // view may be recycled from an edited station.
    if (station.isEdited()) {
      holder.checkBox.setEnabled(false);
    } else {
      holder.checkBox.setEnabled(true);
    }

    return convertView;
  }

  static class StationPreviewHolder {
    public ImageView image;
    public TextView callsign;
    public TextView title;
    public CheckBox checkBox;
  }
}
