/*
 * Abstract ArrayAdapter of Station items that passes its context and row layout to the superclass,
 * and leaves no-data messages, station replacement, refresh and current-time updates to
 * subclasses.
 */
package app.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.dalvelor.models.Station;

import java.util.List;

public abstract class BaseStationAdapter extends ArrayAdapter<Station> {


    public BaseStationAdapter(Context context, int layoutResourceId) {
        super(context, layoutResourceId);
    }

    abstract public void setNoDataMessage(String message);

    abstract public void setStations(List<Station> stations);

    abstract public void onRefresh();

    abstract public void updateCurrentTime();
}
