/*
 * Lists station search results with a logo, call sign, full name and an add button. getView binds
 * each row from the stations list and stores the Station in both button tags, so the listeners
 * created once per row act on whichever station the row now shows. The add button switches to a
 * disabled button and opens AddChannelDialog through showAddDialog, while the disabled button only
 * shows a toast that the station is already on the lineup. On each bind, the station's isEdited
 * flag decides which button is visible.
 */
package app.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.dialog.AddChannelDialog;

import com.dalvelor.models.Station;
import com.dalvelor.tvlistings.R;

import java.util.List;

public class StationSearchAdapter extends ArrayAdapter<Station> {
    /**
     * Built once and reused for every logo: it caches the decoded resource on disk, skips the
     * default animation and fits the image inside the view.
     */
    com.bumptech.glide.request.RequestOptions requestOptions = null;
    com.bumptech.glide.request.transition.DrawableCrossFadeFactory crossFade = null;
    private Context context;
    private List<Station> stations;


    public StationSearchAdapter(Context context, List<Station> items) {
        super(context, R.layout.listview_search_station_item, items);
        this.context = context;
        this.stations = items;
        this.requestOptions = new com.bumptech.glide.request.RequestOptions().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESOURCE).dontAnimate().fitCenter();


        com.bumptech.glide.request.transition.DrawableCrossFadeFactory.Builder factory = new com.bumptech.glide.request.transition.DrawableCrossFadeFactory.Builder();
        factory.setCrossFadeEnabled(true);
        this.crossFade = factory.build();
    }

    static class StationViewHolder {
        public ImageView image;
        public TextView callsign;
        public TextView title;
        public ImageButton addButton;
        public ImageButton addDisabledButton;
    }

    /**
     * Changes the list shared with ArrayAdapter in place and sends no change notification. Passing
     * the adapter's own list would clear it before the copy, leaving it empty.
     */
    public void setStations(List<Station> stations) {
        this.stations.clear();
        this.stations.addAll(stations);
    }

    /**
     * The station is stored under DIALOG_STATION_OBJECT. The cast requires the constructor's
     * context to be an AppCompatActivity, or it throws ClassCastException.
     */
    public void showAddDialog(Station station){
        AddChannelDialog dialogFragment = new AddChannelDialog();

        Bundle bundle = new Bundle();
        bundle.putSerializable("DIALOG_STATION_OBJECT", station);
        dialogFragment.setArguments(bundle);
        // Back presses and outside touches do not dismiss the dialog.
        dialogFragment.setCancelable(false);
        dialogFragment.show(((androidx.appcompat.app.AppCompatActivity) this.context).getSupportFragmentManager(), "AddStationDialogFragment");
    }

    @Override
    public int getCount() {
        return stations.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final Station station = stations.get(position);

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.listview_search_station_item, parent, false);
            final StationViewHolder holder = new StationViewHolder();
            holder.image = convertView.findViewById(R.id.station_image);
            holder.callsign = convertView.findViewById(R.id.station_callsign);
            holder.title = convertView.findViewById(R.id.station_title);
            holder.addButton = convertView.findViewById(R.id.add);
            holder.addButton.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    Station clickedStation = (Station) holder.addButton.getTag();
                    // Swaps to the disabled button at once, so a second tap shows the toast.
                    // addDisabledButton is assigned further down, before any click can arrive. The
                    // next bind resets both buttons from isEdited.
                    holder.addButton.setVisibility(View.GONE);
                    holder.addDisabledButton.setVisibility(View.VISIBLE);

                    showAddDialog(clickedStation);
                }
            });

            holder.addDisabledButton = convertView.findViewById(R.id.add_disabled);
            holder.addDisabledButton.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    Station clickedStation = (Station) holder.addDisabledButton.getTag();
                    Toast.makeText(context, clickedStation.getCallSign() + " already exists on your lineup!", Toast.LENGTH_LONG).show();
                }
            });

            convertView.setTag(holder);
        }

        StationViewHolder holder = (StationViewHolder) convertView.getTag();
        // Both buttons carry the station, because each listener reads its own button's tag.
        holder.addButton.setTag(station);
        holder.addDisabledButton.setTag(station);

        // Only the image name is checked; the directory is appended as it is. The URL is the
        // STATION_RESOURCE_URL string resource, then the directory, a slash and the file name.
        if(station.getStationImgName() != null && !"".equals(station.getStationImgName()) ) {
            String imageUrl = context.getString(R.string.STATION_RESOURCE_URL) + station.getStationImgDir() + "/" + station.getStationImgName();

            com.bumptech.glide.Glide
                    .with(context)
                    .load(imageUrl)
                    .apply(requestOptions)
                    .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade(crossFade))
                    .into(holder.image);
        }else{
            // Clearing cancels any load still pending on this recycled view, so an earlier
            // station's logo cannot replace the blank graphic.
            com.bumptech.glide.Glide.with(context).clear(holder.image);
            holder.image.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(context, R.drawable.tv_guide_blank_graphic));
        }

        holder.callsign.setText(station.getCallSign());
        holder.title.setText("Title: " + station.getStationFullName());

        // An edited station shows the disabled button, whose tap only shows the toast.
        if(station.isEdited()){
            holder.addButton.setVisibility(View.GONE);
            holder.addDisabledButton.setVisibility(View.VISIBLE);
        }else{
            holder.addButton.setVisibility(View.VISIBLE);
            holder.addDisabledButton.setVisibility(View.GONE);
        }

        return convertView;
    }
}
