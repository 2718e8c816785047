/*
 * Mutable, serializable record of one scheduled airing: ids, title, subtitle, airing type,
 * category, rating, season and episode, and start and end times in epoch seconds. Most fields have
 * setters, so an instance can be built empty and filled in. A group of getters formats the start
 * or end time in different clock styles using US locale markers. All formatting uses the JVM
 * default time zone.
 */
package com.dalvelor.models;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Program implements Serializable {
    private String programId;
    private String programTitle;
    private String programSubtitle;
    private String programAiringType;
    private String programCategory;
    private String programRating;
    private int season;
    private int episode;
    private long startTime;
    private long endTime;
    private String tvObjectId;
    private String stationId;
    private String parentProgramId;
    private long programAutoId;

    private static final long serialVersionUID = 5369575041660644765L;

    /**
     * Every string starts empty and every number starts at 0, so a program built this way formats
     * its times as the epoch instant.
     */
    public Program() {
        this.programId = "";
        this.programTitle = "";
        this.programSubtitle = "";
        this.programAiringType = "";
        this.programCategory = "";
        this.programRating = "";
        this.season = 0;
        this.episode = 0;
        this.startTime = 0;
        this.endTime = 0;
        this.tvObjectId = "";
        this.stationId = "";
        this.parentProgramId = "";
        this.programAutoId = 0;
    }

    /**
     * Arguments are stored positionally, so callers must pass startTime before endTime, both in
     * seconds.
     */
    public Program(String programId, String programTitle, String programSubtitle, String programAiringType,
                   String programCategory, String programRating, int season, int episode, long startTime, long endTime,
                   String tvObjectId, String stationId, String parentProgramId, long programAutoId) {

        this.programId = programId;
        this.programTitle = programTitle;
        this.programSubtitle = programSubtitle;
        this.programAiringType = programAiringType;
        this.programCategory = programCategory;
        this.programRating = programRating;
        this.season = season;
        this.episode = episode;
        this.startTime = startTime;
        this.endTime = endTime;
        this.tvObjectId = tvObjectId;
        this.stationId = stationId;
        this.parentProgramId = parentProgramId;
        this.programAutoId = programAutoId;
    }

    public void setProgramCategory(String programCategory) {
        this.programCategory = programCategory;
    }

    public void setProgramId(String programId) {
        this.programId = programId;
    }

    public void setProgramRating(String programRating) {
        this.programRating = programRating;
    }

    public void setProgramSubtitle(String programSubtitle) {
        this.programSubtitle = programSubtitle;
    }

    public void setProgramTitle(String programTitle) {
        this.programTitle = programTitle;
    }

    public void setSeason(int season) {
        this.season = season;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setStationId(String stationId) {
        this.stationId = stationId;
    }

    public void setTvObjectId(String tvObjectId) {
        this.tvObjectId = tvObjectId;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getEpisode() {
        return episode;
    }

    /**
     * Start seconds are scaled to milliseconds. The result is a 12-hour time with a space before
     * the marker, for example "9:05 PM".
     */
    public String getFormattedStartTime() {
        return new SimpleDateFormat("h:mm a", Locale.US).format(new Date(startTime * 1000));
    }

    /**
     * Produces a compact lowercase marker form from the start time.
     */
    public String getStartTimeLowerCase() {
        // Without a space before the marker, "h:mma" formats a 9:05 evening start as "9:05PM".
        String time = new SimpleDateFormat("h:mma", Locale.US).format(new Date(startTime * 1000));
        // Dropping the last character and lowercasing turns "9:05PM" into "9:05p", and "11:30AM"
        // into "11:30a". This relies on the US marker always ending in "M".
        return time.substring(0, time.length() - 1).toLowerCase();
    }

    /**
     * "HH" gives a zero-padded 24-hour hour, so a 9:05 evening start becomes "21:05" and a morning
     * one becomes "09:05".
     */
    public String getFormattedStartTime24() {
        return new SimpleDateFormat("HH:mm", Locale.US).format(new Date(startTime * 1000));
    }

    /**
     * Same 24-hour pattern, applied to endTime.
     */
    public String getFormattedEndTime24() {
        return new SimpleDateFormat("HH:mm", Locale.US).format(new Date(endTime * 1000));
    }

    /**
     * Same 12-hour-with-marker format as getFormattedStartTime, but for endTime.
     */
    public String getFormattedEndTime() {
        return new SimpleDateFormat("h:mm a", Locale.US).format(new Date(endTime * 1000));
    }

    /**
     * Returns only "AM" or "PM" for the start time. Combined with getFormattedStartClock it gives
     * a clock and marker that can be shown separately.
     */
    public String getAmPm() {
        return new SimpleDateFormat("a", Locale.US).format(new Date(startTime * 1000));
    }

    /**
     * Start time as a 12-hour clock with no marker, for example "9:05". This drops the AM/PM
     * distinction unless getAmPm is shown next to it.
     */
    public String getFormattedStartClock() {
        return new SimpleDateFormat("h:mm", Locale.US).format(new Date(startTime * 1000));
    }

    public String getParentProgramId() {
        return parentProgramId;
    }

    public String getProgramAiringType() {
        return programAiringType;
    }

    public long getProgramAutoId() {
        return programAutoId;
    }

    public String getProgramCategory() {
        return programCategory;
    }

    public String getProgramId() {
        return programId;
    }

    public String getProgramRating() {
        return programRating;
    }

    public String getProgramSubtitle() {
        return programSubtitle;
    }

    public String getProgramTitle() {
        return programTitle;
    }

    public int getSeason() {
        return season;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getStationId() {
        return stationId;
    }

    public String getTvObjectId() {
        return tvObjectId;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setEpisode(int episode) {
        this.episode = episode;
    }

    public void setParentProgramId(String parentProgramId) {
        this.parentProgramId = parentProgramId;
    }

    public void setProgramAiringType(String programAiringType) {
        this.programAiringType = programAiringType;
    }

    public void setProgramAutoId(long programAutoId) {
        this.programAutoId = programAutoId;
    }
}
