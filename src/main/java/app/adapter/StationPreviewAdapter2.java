/*
 * Fills a ListView with station rows showing a Glide-loaded logo, a formatted number with call
 * sign, the full name and an active checkbox. The adapter holds the caller's list itself. Ticking
 * a row's checkbox writes the active flag straight back to the Station bound to that row.
 */
package app.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvelor.models.Station;
import com.dalvelor.tvlistings.R;

import java.util.List;
import java.util.Locale;

public class StationPreviewAdapter2 extends ArrayAdapter<Station> {

    private List<Station> stations;
    private Context context;
    com.bumptech.glide.request.RequestOptions requestOptions = null;
    com.bumptech.glide.request.transition.DrawableCrossFadeFactory transitionOptions = null;

    static class ViewHolder {
        public TextView callSignText;
        public TextView titleText;
        public ImageView logoView;
        public CheckBox checkBox;
    }

    public StationPreviewAdapter2(Context context, List<Station> stations) {
        super(context, R.layout.listview_station_preview_item, stations);
        this.context = context;
        // Kept by reference: replaceStations clears and refills this same list, so the caller's
        // list changes with it.
        this.stations = stations;
        // Logos are disk-cached as decoded resources and shown without animation or
        // transformation. The cross-fade factory built below supplies the transition.
        requestOptions = new com.bumptech.glide.request.RequestOptions().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESOURCE).dontAnimate().dontTransform();
        com.bumptech.glide.request.transition.DrawableCrossFadeFactory.Builder builder = new com.bumptech.glide.request.transition.DrawableCrossFadeFactory.Builder();
        builder.setCrossFadeEnabled(true);
        transitionOptions = builder.build();
    }

    public List<Station> getStations() { return stations; }

    public void replaceStations(List<Station> items) {
        stations.clear();
        stations.addAll(items);
    }

    @Override
    public int getCount() {
        return stations.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View vi = convertView;

        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final Station station = this.stations.get(position);

        if(vi == null) {
            vi = inflater.inflate(R.layout.listview_station_preview_item, parent, false);

            holder = new ViewHolder();
            holder.logoView = vi.findViewById(R.id.station_image);
            holder.callSignText = vi.findViewById(R.id.station_callsign);
            holder.titleText = vi.findViewById(R.id.station_title);
            holder.checkBox = vi.findViewById(R.id.check);

            // The listener is attached once per inflated row and reads the station from the
            // checkbox tag. Every getView call resets that tag, so a recycled row always updates
            // the station it currently shows.
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckBox cb = (CheckBox) v;
                    Station clickedStation = (Station) cb.getTag();
                    clickedStation.setStationActive(cb.isChecked() ? 1 : 0);
                }
            });

            vi.setTag(holder);
            holder.checkBox.setTag(station);
        } else {
            holder = (ViewHolder) vi.getTag();
            holder.checkBox.setTag(station);
        }

        // With no image name, the placeholder graphic is shown. Any Glide load still pending for
        // this recycled view is cleared first, so it cannot replace the placeholder later.
        if (station.getStationImgName() == null || "".equals(station.getStationImgName())) {
            Drawable defaultImage = androidx.core.content.ContextCompat.getDrawable(context, R.drawable.tv_guide_blank_graphic);
            com.bumptech.glide.Glide.with(context).clear(holder.logoView);
            holder.logoView.setImageDrawable(defaultImage);
        } else {
            String stationImgUrl = context.getString(R.string.STATION_RESOURCE_URL) + station.getStationImgDir() + "/" + station.getStationImgName();
            com.bumptech.glide.Glide.with(context)
                    .load(stationImgUrl)
                    .apply(requestOptions)
                    .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade(transitionOptions))
                    .into(holder.logoView);
        }

        // Whole numbers are zero-padded to three digits, so 7.0 becomes "007". Other numbers keep
        // one decimal and already meet width three, so 7.1 stays "7.1" and 12.5 becomes "12.5".
        String stationNum = (((station.getStationNumber() % 1) == 0d ? String.format(Locale.US,"%03.0f", station.getStationNumber())	//No ".0"
                : String.format(Locale.US,"%03.1f",station.getStationNumber()))) ;

        // Stations numbered 0 or less show only the call sign.
        String num = (station.getStationNumber() > 0) ? stationNum + " - " : "";
        holder.callSignText.setText(num + station.getCallSign());
        holder.titleText.setText(station.getStationFullName());
        // setChecked does not fire the click listener, so binding never marks the station as
        // changed.
        holder.checkBox.setChecked(station.getStationActive() == 1);

        return vi;
    }
}
