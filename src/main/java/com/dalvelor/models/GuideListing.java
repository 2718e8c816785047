/*
 * Serializable record of one guide airing: program ids and text, season and episode numbers, start
 * and end times in epoch seconds, and station data such as call sign, number and logo location.
 * The constructors first set every field to an empty or zero default and then copy in their
 * arguments. Several getters format the start or end time for display. stationNumber has no
 * constructor parameter and is filled only through setStationNumber.
 */
package com.dalvelor.models;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class GuideListing implements Serializable {
    private String parentProgramId;
    private String programId;
    private String title;
    private String subtitle;
    private String copyText;
    private int seasonNumber;
    private int episodeNumber;
    private long startTimeUTC;
    private long endTimeUTC;
    private String airingType;
    private String category;
    private String tvObjectId;
    private String rating;
    private String stationId;
    private long autoId;
    private String onScreenCallSign;
    private double stationNumber;
    private String stationImageDir;
    private String stationImageName;

    private static final long serialVersionUID = -225009964273463229L;

    /**
     * Full form: all fields except stationNumber come from the arguments. stationNumber stays 0
     * until setStationNumber is called.
     */
    public GuideListing(String parentProgramId, String programId, String title, String subtitle, String copyText,
                        int seasonNumber, int episodeNumber, long startTimeUTC, long endTimeUTC, String airingType,
                        String category, String tvObjectId, String rating, String stationId, long autoId,
                        String onScreenCallSign, String stationImageDir, String stationImageName) {
        // Each field is set to an empty or zero default before the arguments overwrite it. For
        // stationNumber, which has no parameter, this default is the value that remains.
        this.parentProgramId = "";
        this.programId = "";
        this.title = "";
        this.subtitle = "";
        this.copyText = "";
        this.seasonNumber = 0;
        this.episodeNumber = 0;
        this.startTimeUTC = 0;
        this.endTimeUTC = 0;
        this.airingType = "";
        this.category = "";
        this.tvObjectId = "";
        this.rating = "";
        this.stationId = "";
        this.autoId = 0;
        this.onScreenCallSign = "";
        this.stationNumber = 0;
        this.stationImageDir = "";
        this.stationImageName = "";

        this.parentProgramId = parentProgramId;
        this.programId = programId;
        this.title = title;
        this.subtitle = subtitle;
        this.copyText = copyText;
        this.seasonNumber = seasonNumber;
        this.episodeNumber = episodeNumber;
        this.startTimeUTC = startTimeUTC;
        this.endTimeUTC = endTimeUTC;
        this.airingType = airingType;
        this.category = category;
        this.tvObjectId = tvObjectId;
        this.rating = rating;
        this.stationId = stationId;
        this.autoId = autoId;
        this.onScreenCallSign = onScreenCallSign;
        this.stationImageDir = stationImageDir;
        this.stationImageName = stationImageName;
    }

    /**
     * Short form for an airing with only timing and station data. Program ids, texts, numbers,
     * category, rating, tvObjectId and image fields keep their empty or zero defaults.
     */
    public GuideListing(long startTimeUTC, long endTimeUTC, String airingType, String stationId, long autoId,
                        String onScreenCallSign) {
        this.parentProgramId = "";
        this.programId = "";
        this.title = "";
        this.subtitle = "";
        this.copyText = "";
        this.seasonNumber = 0;
        this.episodeNumber = 0;
        this.startTimeUTC = 0;
        this.endTimeUTC = 0;
        this.airingType = "";
        this.category = "";
        this.tvObjectId = "";
        this.rating = "";
        this.stationId = "";
        this.autoId = 0;
        this.onScreenCallSign = "";
        this.stationNumber = 0;
        this.stationImageDir = "";
        this.stationImageName = "";

        // Only these six fields take argument values; everything set above stays at its default.
        this.startTimeUTC = startTimeUTC;
        this.endTimeUTC = endTimeUTC;
        this.airingType = airingType;
        this.stationId = stationId;
        this.autoId = autoId;
        this.onScreenCallSign = onScreenCallSign;
    }

    public String getAiringType() {
        return airingType;
    }

    public long getAutoId() {
        return autoId;
    }

    public String getCategory() {
        return category;
    }

    public String getCopyText() {
        return copyText;
    }

    /**
     * Start time is in seconds, so it is scaled to milliseconds. "EE h:mm a" gives a short US
     * weekday, a 12-hour clock and an AM/PM marker in the default time zone.
     */
    public String getFormattedStartDayTime() {
        // A new SimpleDateFormat is built on every call, so no formatter instance is shared
        // between calls.
        return new SimpleDateFormat("EE h:mm a", Locale.US).format(new Date(startTimeUTC * 1000));
    }

    /**
     * Same seconds-to-milliseconds scaling. The pattern gives a short month, the day, a four-digit
     * year and a short weekday in parentheses.
     */
    public String getFormattedStartDate() {
        return new SimpleDateFormat("MMM d, yyyy (EEE)", Locale.US).format(new Date(startTimeUTC * 1000));
    }

    public long getEndTimeUTC() {
        return endTimeUTC;
    }

    public int getEpisodeNumber() {
        return episodeNumber;
    }

    /**
     * 12-hour clock with marker for the start time. The hour has no leading zero because the
     * pattern uses "h".
     */
    public String getFormattedStartTime() {
        return new SimpleDateFormat("h:mm a", Locale.US).format(new Date(startTimeUTC * 1000));
    }

    /**
     * Same format as getFormattedStartTime, applied to endTimeUTC. Both times share the same
     * default time zone, so the two strings line up.
     */
    public String getFormattedEndTime() {
        return new SimpleDateFormat("h:mm a", Locale.US).format(new Date(endTimeUTC * 1000));
    }

    public String getOnScreenCallSign() {
        return onScreenCallSign;
    }

    public String getParentProgramId() {
        return parentProgramId;
    }

    public String getProgramId() {
        return programId;
    }

    public String getRating() {
        return rating;
    }

    public int getSeasonNumber() {
        return seasonNumber;
    }

    public long getStartTimeUTC() {
        return startTimeUTC;
    }

    public String getStationId() {
        return stationId;
    }

    public double getStationNumber() {
        return stationNumber;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTitle() {
        return title;
    }

    public String getTvObjectId() {
        return tvObjectId;
    }

    public void setOnScreenCallSign(String onScreenCallSign) {
        this.onScreenCallSign = onScreenCallSign;
    }

    /**
     * This setter is the only way stationNumber gets a value other than 0, since neither
     * constructor takes it.
     */
    public void setStationNumber(double stationNumber) {
        this.stationNumber = stationNumber;
    }
}
