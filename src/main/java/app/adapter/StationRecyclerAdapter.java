/*
 * RecyclerView adapter for an editable station list with swipe-to-delete and undo, drag reordering
 * and per-station active toggles. The SwipeActions methods change the shared stations list and
 * notify the RecyclerView. A swipe pushes the station onto a stack and asks HolderCallbacks to
 * show an undo snackbar, restoreStation pops it back, and onMove shifts the item and marks the
 * order as changed. Callers read getStations, getRemovedStations and isOrderChanged to learn what
 * was edited. Each view holder binds one station, loads its logo through Glide with the shared
 * options, and starts a drag from its handle through the callback.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.StationInfoDialog;
import app.recycler.ui.HolderCallbacks;
import app.recycler.ui.SwipeActions;
import app.recycler.ui.Swipeable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;
import com.dalvelor.models.Station;
import com.dalvelor.tvlistings.R;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Stack;

public class StationRecyclerAdapter extends RecyclerView.Adapter<StationRecyclerAdapter.StationViewHolder> implements SwipeActions {

  private Context context;
  private List<Station> stations;
  private int layoutResId;
  private final HolderCallbacks callback;
  /**
   * Shared by every holder: disk-caches the decoded resource and fits the logo inside the view,
   * without animation.
   */
  RequestOptions option = null;
  DrawableCrossFadeFactory transitionOptions = null;
  /**
   * Last-in-first-out record of swiped stations, so each undo restores the most recent removal;
   * replaceStations empties it.
   */
  private Stack<Station> removedStations = new Stack<>();
  /**
   * Set once any move changes a position, and never reset in this adapter.
   */
  private boolean orderChanged = false;

  public StationRecyclerAdapter(Context context, int layoutResId, List<Station> stations, HolderCallbacks callback) {
    this.context = context;
    this.stations = stations;
    this.layoutResId = layoutResId;
    this.callback = callback;

    option = new RequestOptions()
        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
        .dontAnimate()
        .fitCenter();

    DrawableCrossFadeFactory.Builder builder = new DrawableCrossFadeFactory.Builder();
    builder.setCrossFadeEnabled(true);
    this.transitionOptions = builder.build();
  }


  /**
   * Inserts at the front without notifying the RecyclerView, so the visible rows don't update from
   * this call alone.
   */
  public void prependStation(Station station) {
    stations.add(0, station);
  }

  public List<Station> getStations() {
    return stations;
  }

  public List<Station> getRemovedStations() {
    return removedStations;
  }

  public boolean isOrderChanged() {
    return orderChanged;
  }

  @Override
  public void onBindViewHolder(StationViewHolder holder, int position) {
    holder.bind(this.stations.get(position));
  }

  @Override
  public StationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View v = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
    // Holders get the adapter's context, which they use for Glide loads, colors and string
    // resources.
    return new StationViewHolder(context, v);
  }


  /**
   * Pops the most recently swiped station whatever position is passed, so the position is expected
   * to come from that same swipe's undo; an empty stack does nothing.
   */
  public void restoreStation(int position) {

    if (removedStations.size() > 0) {

      Station restoredStation = removedStations.pop();

      stations.add(position, restoredStation);
      notifyItemInserted(position);
    }

  }

  /**
   * Refills the list in place and drops the undo history, since stacked stations belong to the old
   * contents; it does not notify the RecyclerView or reset orderChanged.
   */
  public void replaceStations(List<Station> stations) {
    this.stations.clear();
    this.stations.addAll(stations);
    this.removedStations.clear();
  }

  /**
   * Passes the station as a serializable argument and casts the context to AppCompatActivity to
   * reach its fragment manager; any other kind of context throws ClassCastException.
   */
  public void showInfoDialog(Station station) {

    StationInfoDialog fragment = new StationInfoDialog();
    Bundle args = new Bundle();
    args.putSerializable("DIALOG_STATION_OBJECT", station);
    fragment.setArguments(args);
    fragment.show(((AppCompatActivity) context).getSupportFragmentManager(), "StationInfoDialogFragment");

  }

  @Override
  public void onSwiped(int position) {
    // The station is stacked before removal, so the undo snackbar can later hand restoreStation
    // this same position.
    Station removedStation = stations.get(position);

    removedStations.push(removedStation);
    stations.remove(position);

    notifyItemRemoved(position);

    callback.showUndoSnackbar(position, "DELETED " + removedStation.getCallSign());
  }

  @Override
  public boolean onMove(int fromPosition, int toPosition) {
    // Adjacent swaps move the dragged station and shift each item between the two positions by
    // one: moving 1 to 3 in [A,B,C,D] gives [A,C,D,B].
    if (fromPosition < toPosition) {
      for (int i = fromPosition; i < toPosition; i++) {
        Collections.swap(stations, i, i + 1);
      }
    } else {
      for (int i = fromPosition; i > toPosition; i--) {
        Collections.swap(stations, i, i - 1);
      }
    }
    notifyItemMoved(fromPosition, toPosition);

    // A drag reported with the same start and end leaves the flag unchanged.
    if (fromPosition != toPosition) {
      orderChanged = true;
    }
    return true;
  }

  @Override
  public int getItemCount() {
    return stations.size();
  }

  public class StationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, Swipeable {

    private final ImageView stationImage;
    private final TextView callsign;
    private final TextView titleView;

    private final CheckBox checkBox;
    private final ImageButton editButton;
    private final ImageView handle;
    private Context context;
    private RelativeLayout foreground;

    public StationViewHolder(Context context, View itemView) {
      super(itemView);
      this.context = context;
      foreground = itemView.findViewById(R.id.view_foreground);
      stationImage = itemView.findViewById(R.id.station_image);
      callsign = itemView.findViewById(R.id.station_callsign);
      titleView = itemView.findViewById(R.id.station_title);
      checkBox = itemView.findViewById(R.id.check);
      checkBox.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // Also marks the station as edited; that flag is what StationPreviewAdapter checks to
          // disable its checkbox.
          Station tempStation = (Station) checkBox.getTag();
          tempStation.setStationActive(((CheckBox) view).isChecked() ? 1 : 0);
          tempStation.setEdited(true);
        }
      });

      editButton = itemView.findViewById(R.id.edit_info);
      editButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // The station comes from the button tag set in bind, because the holder is reused for
          // other positions.
          Station station = (Station) editButton.getTag();
          showInfoDialog(station);
        }
      });

      handle = itemView.findViewById(R.id.handle);
    }

    @SuppressLint("ClickableViewAccessibility")
    void bind(Station station) {
      this.checkBox.setTag(station);
      this.editButton.setTag(station);

      String stationItemImageUrl = context.getString(R.string.STATION_RESOURCE_URL);
      // Only a non-empty image name builds the logo URL. Otherwise the pending Glide load is
      // cleared before the blank graphic is set, so a recycled holder can't show a previous
      // station's logo.
      if (station.getStationImgName() != null && !"".equals(station.getStationImgName())) {
        stationItemImageUrl += station.getStationImgDir() + "/" + station.getStationImgName();
        Glide.with(context)
            .load(stationItemImageUrl).apply(option)
            .transition(DrawableTransitionOptions.withCrossFade(transitionOptions)).into(stationImage);

      } else {
        Glide.with(context).clear(stationImage);
        stationImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.tv_guide_blank_graphic));
      }

      // Whole numbers get no decimals; otherwise one or two decimals depending on the fraction
      String stationNum = "";
      if (station.getStationNumber() % 1 == 0) {
        stationNum = String.format(Locale.US, "%03.0f", station.getStationNumber());
      } else {
        String decimalValue = "";
        try {
          // Reads the fraction digits from the double's string form: 12.25 gives "25" and two
          // decimals ("12.25"), while 7.5 gives "5" and one decimal ("7.5"); longer fractions are
          // rounded to two.
          decimalValue = String.valueOf(station.getStationNumber()).split("\\.")[1];
          if (decimalValue.length() > 1) {
            stationNum = String.format(Locale.US, "%04.2f", station.getStationNumber());
          } else {
            stationNum = String.format(Locale.US, "%03.1f", station.getStationNumber());
          }
        } catch (Exception ex) {
          ex.printStackTrace();
          stationNum = String.format(Locale.US, "%03.1f", station.getStationNumber());
        }
      }
      // Zero or negative numbers drop the prefix, leaving only the call sign.
      stationNum = station.getStationNumber() > 0 ? stationNum + " - " : "";

      callsign.setText(stationNum + station.getCallSign());
      titleView.setText(station.getStationFullName());
      checkBox.setChecked(station.getStationActive() == 1);

      // A new touch listener is set on every bind. Pressing down on the handle starts a drag
      // through the callback, and returning false leaves the touch for other handlers.
      handle.setOnTouchListener(new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
          if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {

            callback.onStartDrag(StationViewHolder.this);
          }
          return false;
        }
      });
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void onSelected() {
      // The background changes while a swipe or drag is active and is set back when cleared;
      // getForegroundView exposes this same layout.
      foreground.setBackgroundColor(ContextCompat.getColor(context, R.color.colorBackground));
    }

    @Override
    public void onCleared() {
      foreground.setBackgroundColor(ContextCompat.getColor(context, R.color.listViewDivider));
    }

    @Override
    public View getForegroundView() {
      return foreground;
    }
  }
}
