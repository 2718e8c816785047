/*
 * Backs a RecyclerView of stations that can be reordered by drag, deactivated by swipe, and
 * toggled active or favorite by checkbox. Each holder binds one Station, writes checkbox changes
 * back to it and marks it edited. A press on a holder's handle starts a drag through the
 * HolderCallbacks listener. onSwiped and onMove change the shared list in place and notify the
 * RecyclerView, and onMove records in orderChanged that a move took place.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.recycler.ui.HolderCallbacks;
import app.recycler.ui.SwipeActions;
import app.recycler.ui.Swipeable;

import com.dalvelor.models.Station;
import com.dalvelor.tvlistings.R;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class StationRecyclerAdapter2 extends RecyclerView.Adapter<StationRecyclerAdapter2.StationViewHolder> implements SwipeActions {
    private List<Station> stations;
    private int layoutResId;
    private final HolderCallbacks stationListener;
    private Context context;
    private com.bumptech.glide.request.RequestOptions requestOptions = null;
    private com.bumptech.glide.request.transition.DrawableCrossFadeFactory transitionOptions = null;
    /**
     * Set by onMove when an item changes position and never cleared in this adapter, so it tells
     * whether any move happened since construction.
     */
    private boolean orderChanged = false;

    public class StationViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, Swipeable
    {
        private Context context;
        private RelativeLayout foregroundView;
        private final CheckBox checkBox, favoriteCheckBox;
        private final ImageView logoView, handleView;
        private final TextView titleText;
        private final TextView callSignText;

        public StationViewHolder(Context context, View itemView) {
            super(itemView);
            this.context = context;
            foregroundView = itemView.findViewById(R.id.view_foreground);
            logoView = itemView.findViewById(R.id.station_image);
            callSignText = itemView.findViewById(R.id.station_callsign);
            titleText = itemView.findViewById(R.id.station_title);
            checkBox = itemView.findViewById(R.id.check);

            // Both checkbox listeners read the station from the tag that bind sets, so a recycled
            // holder updates the station it now shows. Each listener also sets the edited flag.
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckBox cb = (CheckBox) v;
                    Station clickedStation = (Station) cb.getTag();

                    clickedStation.setStationActive(cb.isChecked() ? 1 : 0);
                    clickedStation.setEdited(true);
                }
            });

            favoriteCheckBox = itemView.findViewById(R.id.favorite);

            favoriteCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckBox cb = (CheckBox) v;
                    Station clickedStation = (Station) cb.getTag();

                    clickedStation.setStationFavorite(cb.isChecked() ? 1 : 0);
                    clickedStation.setEdited(true);
                }
            });

            handleView = itemView.findViewById(R.id.handle);
        }

        @Override
        public void onClick(View v) {

        }

        /**
         * Makes the row background transparent; onCleared sets it back to the listViewDivider
         * color.
         */
        @Override
        public void onSelected() {
            itemView.setBackgroundColor(android.graphics.Color.TRANSPARENT);
        }

        @SuppressLint("ClickableViewAccessibility")
        void bind(Station station) {
            checkBox.setTag(station);
            favoriteCheckBox.setTag(station);

            // Clearing the pending Glide load keeps an earlier logo request from landing on this
            // recycled view after the placeholder is shown.
            if (station.getStationImgName() == null || "".equals(station.getStationImgName())) {
                Drawable defaultImage = androidx.core.content.ContextCompat.getDrawable(context, R.drawable.tv_guide_blank_graphic);
                com.bumptech.glide.Glide.with(context).clear(logoView);
                logoView.setImageDrawable(defaultImage);
            } else {
                String stationImgUrl = context.getString(R.string.STATION_RESOURCE_URL) + station.getStationImgDir() + "/" + station.getStationImgName();
                com.bumptech.glide.Glide.with(context)
                        .load(stationImgUrl)
                        .apply(requestOptions)
                        .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade(transitionOptions))
                        .into(logoView);
            }

            // Whole numbers are padded to three digits, so 5.0 becomes "005". Other numbers use
            // String.valueOf with no padding, so 5.5 stays "5.5". A number of 0 or less gives no
            // number and no separator.
            String stationNum = (station.getStationNumber() > 0) ?
                        (((station.getStationNumber() % 1) == 0d) ?
                                String.format(Locale.US,"%03.0f", station.getStationNumber())	//No ".0"
                                : String.valueOf(station.getStationNumber())) : "";

            stationNum = !"".equals(stationNum) ? stationNum + " - " : "";

            callSignText.setText(stationNum + station.getCallSign());
            titleText.setText(station.getStationFullName());
            checkBox.setChecked(station.getStationActive() == 1);
            favoriteCheckBox.setChecked(station.getStationFavorite() == 1);

            // Replaced on every bind. On press it passes this holder to
            // stationListener.onStartDrag. Returning false leaves the touch unconsumed.
            handleView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if(event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                        stationListener.onStartDrag(StationViewHolder.this);
                    }
                    return false;
                }
            });
        }

        @Override
        public void onCleared() {
            itemView.setBackgroundColor(androidx.core.content.ContextCompat.getColor(context, R.color.listViewDivider));
        }

        @Override
        public View getForegroundView() {
            return foregroundView;
        }
    }

    /**
     * Logos here are fit-centered. The station list is kept by reference and shared with the
     * caller.
     */
    public StationRecyclerAdapter2(Context context, int layoutResId, List<Station> stations, HolderCallbacks listener) {
        this.context = context;
        this.stations = stations;
        this.layoutResId = layoutResId;
        this.stationListener = listener;
        requestOptions = new com.bumptech.glide.request.RequestOptions().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESOURCE).dontAnimate().fitCenter();
        com.bumptech.glide.request.transition.DrawableCrossFadeFactory.Builder builder = new com.bumptech.glide.request.transition.DrawableCrossFadeFactory.Builder();
        builder.setCrossFadeEnabled(true);
        transitionOptions = builder.build();
    }

    public List<Station> getStations() { return stations; }
    public boolean isOrderChanged() { return orderChanged; }

    @Override
    public void onBindViewHolder(StationViewHolder holder, int position) {
        holder.bind(stations.get(position));
    }

    @Override
    public StationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
        // Holders get the adapter's context, not the parent's, for Glide and resource lookups.
        return new StationViewHolder(context, view);
    }

    /**
     * Marks the station at the given position as active and refreshes its row.
     */
    public void activateStation(int position) {
        stations.get(position).setStationActive(1);
        notifyItemChanged(position);
    }

    /**
     * Clears and refills the shared list without notifying the RecyclerView.
     */
    public void replaceStations(List<Station> items) {
        stations.clear();
        stations.addAll(items);
    }

    @Override
    public void onSwiped(int position) {
        // A swipe only deactivates the station and redraws its row; the item stays in the list.
        // The listener gets the position and "DEACTIVATED " followed by the call sign for its undo
        // snackbar.
        final Station station = stations.get(position);
        station.setStationActive(0);
        station.setEdited(true);

        notifyItemChanged(position);
        stationListener.showUndoSnackbar(position, "DEACTIVATED " + station.getCallSign());
    }

    @Override
    public boolean onMove(int fromPosition, int toPosition) {
        // Adjacent swaps shift every item in between by one rather than exchanging the two ends.
        // Example: moving from 1 to 4 swaps 1-2, 2-3 and 3-4, so the dragged item lands at 4 and
        // the items formerly at 2 to 4 move up to 1 to 3.
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(stations, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(stations, i, i - 1);
            }
        }

        // The move is notified even when the positions are equal, but only a real change sets
        // orderChanged.
        notifyItemMoved(fromPosition, toPosition);

        if(fromPosition != toPosition) {
            orderChanged = true;
        }

        // Always returns true, so every requested move is accepted.
        return true;
    }

    @Override
    public int getItemCount() {
        return stations.size();
    }
}
