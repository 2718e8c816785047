/*
 * Serializable snapshot of a lineup: stations, show reminders, tracked episodes, headend and
 * location data, sort setting, lineup version and a timestamp. Each setter replaces a whole field,
 * and the list getters return the stored lists, so changes through them alter this object.
 * getFormattedTime turns the stored time, kept in seconds, into readable English text.
 */
package com.dalvelor.models;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TransferObject implements Serializable {

    /**
     * A fixed id lets objects serialized earlier still load after compatible class changes;
     * changing it makes previously serialized data fail to deserialize.
     */
    private static final long serialVersionUID = -5686118512640577518L;

    private boolean customLineup = false;
    private boolean hasDataCustomLineup = false;
    private List<Station> stations = new ArrayList<Station>();
    private List<ShowReminder> showReminders = new ArrayList<ShowReminder>();
    private String primarySorting = "";
    private int lineupVersion = 0;
    private Headend headend = new Headend();
    private LocationInfo locationInfo = new LocationInfo();
    private String headendTitle = "";
    /**
     * Epoch time in seconds, not milliseconds, and zero until setTime is called; getFormattedTime
     * scales it by 1000, so setTime(90) becomes 90000 ms.
     */
    private long time = 0;
    private List<Episode> showTracker = new ArrayList<Episode>();

    public String getFormattedTime() {
        // A new formatter is built on each call with the US locale, so month names and the AM/PM
        // marker stay English whatever the device language; it uses the default time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d, yyyy 'at' h:mm a", Locale.US);
        return dateFormat.format(new Date(time * 1000));
    }

    public Headend getHeadend() {
        return headend;
    }

    public String getHeadendTitle() {
        return headendTitle;
    }

    public int getLineupVersion() {
        return lineupVersion;
    }

    public LocationInfo getLocationInfo() {
        return locationInfo;
    }

    public String getPrimarySorting() {
        return primarySorting;
    }

    public List<ShowReminder> getShowReminders() {
        return showReminders;
    }

    public List<Episode> getShowTracker() {
        return showTracker;
    }

    public List<Station> getStations() {
        return stations;
    }

    public boolean isCustomLineup() {
        return customLineup;
    }

    public boolean isHasDataCustomLineup() {
        return hasDataCustomLineup;
    }

    public void setCustomLineup(boolean customLineup) {
        this.customLineup = customLineup;
    }

    public void setHasDataCustomLineup(boolean hasDataCustomLineup) {
        this.hasDataCustomLineup = hasDataCustomLineup;
    }

    public void setHeadend(Headend headend) {
        this.headend = headend;
    }

    public void setHeadendTitle(String headendTitle) {
        this.headendTitle = headendTitle;
    }

    public void setLineupVersion(int lineupVersion) {
        this.lineupVersion = lineupVersion;
    }

    public void setLocationInfo(LocationInfo locationInfo) {
        this.locationInfo = locationInfo;
    }

    public void setPrimarySorting(String primarySorting) {
        this.primarySorting = primarySorting;
    }

    public void setShowReminders(List<ShowReminder> showReminders) {
        this.showReminders = showReminders;
    }

    public void setShowTracker(List<Episode> showTracker) {
        this.showTracker = showTracker;
    }

    public void setStations(List<Station> stations) {
        this.stations = stations;
    }

    public void setTime(long time) {
        this.time = time;
    }

}
