/*
 * Serializable airing record that joins program data (ids, titles, season, episode, start and end
 * times in epoch seconds) with station data (number, call sign, logo location) and show data
 * (type, network, duration, genres, show image location). Instances come from the empty
 * constructor, the field-by-field copy constructor or the positional constructor, which leaves
 * genres empty. getDayLabel compares the start date with day bounds from TimeUtils to produce
 * relative labels such as "TODAY". A few setters allow ids, title, station data and genres to be
 * filled in later.
 */
package com.dalvelor.models;

import app.reminders.TimeUtils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ProgramFull implements Serializable {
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
    private double stationNumber;
    private String onScreenCallSign;
    private String stationImageDir;
    private String stationImageName;
    private String stype;
    private String genres;
    private String network;
    private int sduration;
    private String showImageDir;
    private String showImageName;

    private static final long serialVersionUID = -4491029468680293969L;

    /**
     * Every string starts empty and every number starts at 0, so the getters return no nulls on an
     * object built this way.
     */
    public ProgramFull() {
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
        this.stationNumber = 0;
        this.onScreenCallSign = "";
        this.stationImageDir = "";
        this.stationImageName = "";
        this.stype = "";
        this.genres = "";
        this.network = "";
        this.sduration = 0;
        this.showImageDir = "";
        this.showImageName = "";
    }

    /**
     * Copies each field through the source's getters. The strings are shared by reference, which
     * is harmless because String is immutable, and primitives are copied by value.
     */
    public ProgramFull(ProgramFull programFull) {
        this.programId = programFull.getProgramId();
        this.programTitle = programFull.getProgramTitle();
        this.programSubtitle = programFull.getProgramSubtitle();
        this.programAiringType = programFull.getProgramAiringType();
        this.programCategory = programFull.getProgramCategory();
        this.programRating = programFull.getProgramRating();
        this.season = programFull.getSeason();
        this.episode = programFull.getEpisode();
        this.startTime = programFull.getStartTime();
        this.endTime = programFull.getEndTime();
        this.tvObjectId = programFull.getTvObjectId();
        this.stationId = programFull.getStationId();
        this.parentProgramId = programFull.getParentProgramId();
        this.programAutoId = programFull.getProgramAutoId();
        this.stationNumber = programFull.getStationNumber();
        this.onScreenCallSign = programFull.getOnScreenCallSign();
        this.stationImageDir = programFull.getStationImageDir();
        this.stationImageName = programFull.getStationImageName();
        this.stype = programFull.getStype();
        this.genres = programFull.getGenres();
        this.network = programFull.getNetwork();
        this.sduration = programFull.getSduration();
        this.showImageDir = programFull.getShowImageDir();
        this.showImageName = programFull.getShowImageName();
    }

    /**
     * Parameter order (stype, network, sduration) differs from the field order, so callers must
     * match this signature exactly. genres has no parameter.
     */
    public ProgramFull(String programId, String programTitle, String programSubtitle, String programAiringType,
                       String programCategory, String programRating, int season, int episode, long startTime, long endTime,
                       String tvObjectId, String stationId, String parentProgramId, long programAutoId, double stationNumber,
                       String onScreenCallSign, String stationImageDir, String stationImageName, String stype,
                       String network, int sduration, String showImageDir, String showImageName) {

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
        this.stationNumber = stationNumber;
        this.onScreenCallSign = onScreenCallSign;
        this.stationImageDir = stationImageDir;
        this.stationImageName = stationImageName;
        this.stype = stype;
        this.network = network;
        this.sduration = sduration;
        // genres is forced empty here and can be set only through setGenres afterward.
        this.genres = "";
        this.showImageDir = showImageDir;
        this.showImageName = showImageName;
    }

    public String getTvObjectId() {
        return tvObjectId;
    }

    public void setGenres(String genres) {
        this.genres = genres;
    }

    public void setOnScreenCallSign(String onScreenCallSign) {
        this.onScreenCallSign = onScreenCallSign;
    }

    public void setProgramId(String programId) {
        this.programId = programId;
    }

    public void setProgramTitle(String programTitle) {
        this.programTitle = programTitle;
    }

    public void setStationId(String stationId) {
        this.stationId = stationId;
    }

    public void setStationNumber(double stationNumber) {
        this.stationNumber = stationNumber;
    }

    /**
     * Chooses a label for the start day by comparing formatted date strings, so all day boundaries
     * follow the JVM default time zone.
     */
    public String getDayLabel() { //Yesterday, Today, Tomorrow, weekday name or actual date
        SimpleDateFormat sdf = new SimpleDateFormat("MMMM d, yyyy", Locale.US);
        // The start date as a full date string, for example month name, day and year. This string
        // is returned when no relative label applies.
        String airingDateChk = sdf.format(new Date(startTime * 1000));

        long yesterdayStartMilli = TimeUtils.getYesterdayStartMillis();
        long dayAfterTomorrowEndMilli = TimeUtils.getDayAfterTomorrowEndMillis();
        // Relative labels are tried only when the start time in milliseconds lies within the
        // TimeUtils bounds; outside them the full date is returned.
        if (startTime * 1000 >= yesterdayStartMilli && startTime * 1000 <= dayAfterTomorrowEndMilli) {
            // Each branch checks whether the start falls on the same calendar day as a reference
            // instant. Yesterday is checked first, then the current day, then tomorrow.
            if (airingDateChk.equals(sdf.format(new Date(yesterdayStartMilli)))) {
                return "YESTERDAY";
            } else if (airingDateChk.equals(sdf.format(new Date()))) {
                return "TODAY";
            } else if (airingDateChk.equals(sdf.format(new Date(TimeUtils.getTomorrowStartMillis())))) {
                return "TOMORROW";
            } else if (airingDateChk.equals(sdf.format(new Date(dayAfterTomorrowEndMilli)))) {
                return new SimpleDateFormat("EEEE", Locale.US).format(new Date(this.startTime * 1000));
            }
        }
        // Reached when the start is outside the window or, inside it, matches none of the
        // reference dates. For example, a start after the window yields the full date string.
        return airingDateChk;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getEpisode() {
        return episode;
    }

    public String getGenres() {
        return genres;
    }

    public String getAmPm() {
        return new SimpleDateFormat("a", Locale.US).format(new Date(startTime * 1000));
    }

    /**
     * 12-hour clock without a marker. getAmPm supplies the "AM" or "PM" that goes with it.
     */
    public String getFormattedStartClock() {
        return new SimpleDateFormat("h:mm", Locale.US).format(new Date(startTime * 1000));
    }

    public String getNetwork() {
        return network;
    }

    public String getOnScreenCallSign() {
        return onScreenCallSign;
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

    /**
     * sduration is stored and returned unchanged, with no unit conversion applied here.
     */
    public int getSduration() {
        return sduration;
    }

    public int getSeason() {
        return season;
    }

    public String getShowImageDir() {
        return showImageDir;
    }

    public String getShowImageName() {
        return showImageName;
    }

    /**
     * Raw start time in seconds. The formatting getters in this class multiply it by 1000 before
     * building a Date.
     */
    public long getStartTime() {
        return startTime;
    }

    public String getStationId() {
        return stationId;
    }

    public String getStationImageDir() {
        return stationImageDir;
    }

    public String getStationImageName() {
        return stationImageName;
    }

    public double getStationNumber() {
        return stationNumber;
    }

    public String getStype() {
        return stype;
    }
}
