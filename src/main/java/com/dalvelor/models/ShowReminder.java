/*
 * Holds a show-level reminder setup as a serializable value. It carries show and station identity
 * and display data, int-valued options for watched episodes, auto-set reminders and new episodes
 * only, a reminder offset, a last-updated stamp and a next-airing text. Instances start empty or
 * as a copy of another, and every field can then be changed through its setter. No method derives
 * anything; all behaviour is storage.
 */
package com.dalvelor.models;

import java.io.Serializable;

public class ShowReminder implements Serializable
{

    /**
     * Fixed stream version. Changing it makes previously serialized show reminders fail to
     * deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = -2848341981531765933L;

    private String parentProgramId;

    private String tvObjectId;

    private String stationId;

    private String showTitle;

    private String showDes;

    private int releaseYear;

    /**
     * The three option fields are ints copied unchanged. The class enforces no range, so any value
     * a caller stores is kept as is.
     */
    private int includeWatchedEpisode;

    private int autoSetReminder;

    private int onlyNewEpisode;

    private long reminderBefore;

    /**
     * Stored and returned unchanged; nothing here converts or compares it.
     */
    private long lastUpdated;

    private String showImgDir;

    private String showImgName;

    private String onScreenCallSign;

    private double stationNumber;

    private String stationImgDir;

    private String stationImgName;

    /**
     * Plain text set only by its setter. Unlike the day labels in Reminder, it is not computed
     * from any time field here.
     */
    private String nextAiringDescription;

    /**
     * Sets strings to empty and numbers to zero, so each getter returns a non-null value until a
     * setter stores null.
     */
    public ShowReminder()
    {
        parentProgramId = "";
        tvObjectId = "";
        stationId = "";
        showTitle = "";
        showDes = "";
        releaseYear = 0;
        includeWatchedEpisode = 0;
        autoSetReminder = 0;
        onlyNewEpisode = 0;
        reminderBefore = 0;
        lastUpdated = 0;
        showImgDir = "";
        showImgName = "";
        onScreenCallSign = "";
        stationNumber = 0.0;
        stationImgDir = "";
        stationImgName = "";
        nextAiringDescription = "";
    }

    /**
     * Copies all eighteen fields through getters. They are strings or primitives, so the copy
     * shares no mutable state with the source. A null argument throws NullPointerException.
     */
    public ShowReminder(
            ShowReminder showReminder)
    {

        this.parentProgramId = showReminder.getParentProgramId();
        this.tvObjectId = showReminder.getTvObjectId();
        this.stationId = showReminder.getStationId();
        this.showTitle = showReminder.getShowTitle();
        this.showDes = showReminder.getShowDes();
        this.releaseYear = showReminder.getReleaseYear();
        this.includeWatchedEpisode = showReminder.getIncludeWatchedEpisode();
        this.autoSetReminder = showReminder.getAutoSetReminder();
        this.onlyNewEpisode = showReminder.getOnlyNewEpisode();
        this.reminderBefore = showReminder.getReminderBefore();
        this.lastUpdated = showReminder.getLastUpdated();
        this.showImgDir = showReminder.getShowImgDir();
        this.showImgName = showReminder.getShowImgName();
        this.onScreenCallSign = showReminder.getOnScreenCallSign();
        this.stationNumber = showReminder.getStationNumber();
        this.stationImgDir = showReminder.getStationImgDir();
        this.stationImgName = showReminder.getStationImgName();
        this.nextAiringDescription = showReminder.getNextAiringDescription();
    }

    /**
     * Like every setter here, stores the value unchecked, including a null that the default
     * constructor otherwise avoids.
     */
    public void setReminderBefore(
            long reminderBefore)
    {

        this.reminderBefore = reminderBefore;
    }

    public void setShowDes(
            String showDes)
    {

        this.showDes = showDes;
    }

    public void setShowImgDir(
            String showImgDir)
    {

        this.showImgDir = showImgDir;
    }

    public void setShowImgName(
            String showImgName)
    {

        this.showImgName = showImgName;
    }

    public void setShowTitle(
            String showTitle)
    {

        this.showTitle = showTitle;
    }

    public void setStationId(
            String stationId)
    {

        this.stationId = stationId;
    }

    public void setStationImgDir(
            String stationImgDir)
    {

        this.stationImgDir = stationImgDir;
    }

    public void setStationImgName(
            String stationImgName)
    {

        this.stationImgName = stationImgName;
    }

    public void setStationNumber(
            double stationNumber)
    {

        this.stationNumber = stationNumber;
    }

    public void setTvObjectId(
            String tvObjectId)
    {

        this.tvObjectId = tvObjectId;
    }

    public int getAutoSetReminder()
    {

        return autoSetReminder;
    }

    public int getIncludeWatchedEpisode()
    {

        return includeWatchedEpisode;
    }

    public long getLastUpdated()
    {

        return lastUpdated;
    }

    public String getNextAiringDescription()
    {

        return nextAiringDescription;
    }

    public String getOnScreenCallSign()
    {

        return onScreenCallSign;
    }

    public int getOnlyNewEpisode()
    {

        return onlyNewEpisode;
    }

    public String getParentProgramId()
    {

        return parentProgramId;
    }

    public int getReleaseYear()
    {

        return releaseYear;
    }

    public long getReminderBefore()
    {

        return reminderBefore;
    }

    public String getShowDes()
    {

        return showDes;
    }

    public String getShowImgDir()
    {

        return showImgDir;
    }

    public String getShowImgName()
    {

        return showImgName;
    }

    public String getShowTitle()
    {

        return showTitle;
    }

    public String getStationId()
    {

        return stationId;
    }

    public String getStationImgDir()
    {

        return stationImgDir;
    }

    public String getStationImgName()
    {

        return stationImgName;
    }

    public double getStationNumber()
    {

        return stationNumber;
    }

    public String getTvObjectId()
    {

        return tvObjectId;
    }

    /**
     * Changing a copy made with the copy constructor leaves the source untouched, because each
     * setter replaces only this object's field.
     */
    public void setAutoSetReminder(
            int autoSetReminder)
    {

        this.autoSetReminder = autoSetReminder;
    }

    public void setIncludeWatchedEpisode(
            int includeWatchedEpisode)
    {

        this.includeWatchedEpisode = includeWatchedEpisode;
    }

    public void setLastUpdated(
            long lastUpdated)
    {

        this.lastUpdated = lastUpdated;
    }

    public void setNextAiringDescription(
            String nextAiringDescription)
    {

        this.nextAiringDescription = nextAiringDescription;
    }

    public void setOnScreenCallSign(
            String onScreenCallSign)
    {

        this.onScreenCallSign = onScreenCallSign;
    }

    public void setOnlyNewEpisode(
            int onlyNewEpisode)
    {

        this.onlyNewEpisode = onlyNewEpisode;
    }

    public void setParentProgramId(
            String parentProgramId)
    {

        this.parentProgramId = parentProgramId;
    }

    public void setReleaseYear(
            int releaseYear)
    {

        this.releaseYear = releaseYear;
    }

}
