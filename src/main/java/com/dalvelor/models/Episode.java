/*
 * Serializable record of one TV episode: ids, title, synopsis, season and episode numbers,
 * duration and an air date held as epoch seconds. getFormattedAirDate turns that air date into a
 * display string, and the watched flag is kept apart from the constructor data and changed only
 * through setWatched.
 */
package com.dalvelor.models;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Episode implements Serializable {
    private int duration;
    private int episodeNumber;
    private String longSynopsis;
    private long originalAirDate;
    private int seasonNumber;
    private String title;
    private String tvObjectId;
    private String programId;
    /**
     * autoId is set only by the constructors and has no getter here.
     */
    private long autoId;

    private static final long serialVersionUID = -4250692469254309734L;
    /**
     * Neither constructor touches this flag, so every new Episode starts unwatched until
     * setWatched(true).
     */
    private boolean isWatched = false;

    public Episode() {
        this.tvObjectId = "";
        this.programId = "";
        this.title = "";
        this.duration = 0;
        this.longSynopsis = "";
        this.originalAirDate = 0;
        this.seasonNumber = 0;
        this.episodeNumber = 0;
        this.autoId = 0;
    }

    public Episode(String tvObjectId, String programId, String title, int duration, String longSynopsis,
                   long originalAirDate, int seasonNumber, int episodeNumber, long autoId) {
        this.tvObjectId = tvObjectId;
        this.programId = programId;
        this.title = title;
        this.duration = duration;
        this.longSynopsis = longSynopsis;
        this.originalAirDate = originalAirDate;
        this.seasonNumber = seasonNumber;
        this.episodeNumber = episodeNumber;
        this.autoId = autoId;
    }

    public int getDuration() {
        return duration;
    }

    public int getEpisodeNumber() {
        return episodeNumber;
    }

    public String getLongSynopsis() {
        return longSynopsis;
    }

    public long getOriginalAirDate() {
        return originalAirDate;
    }

    /**
     * originalAirDate is in seconds, so it is multiplied by 1000 for Date; both operands are long,
     * so the product does not overflow int range.
     */
    public String getFormattedAirDate() {
        // A zero or negative air date yields an empty string instead of a 1970-based date.
        if (originalAirDate > 0) {
            // The pattern gives a two-digit day, a short US month name followed by a literal dot,
            // and a four-digit year, in the JVM default time zone.
            return new SimpleDateFormat("dd MMM. yyyy", Locale.US).format(new Date(originalAirDate * 1000));
        } else {
            return "";
        }
    }

    public int getSeasonNumber() {
        return seasonNumber;
    }

    public String getTitle() {
        return title;
    }

    public String getTvObjectId() {
        return tvObjectId;
    }

    public boolean isWatched() {
        return isWatched;
    }

    public void setEpisodeNumber(int episodeNumber) {
        this.episodeNumber = episodeNumber;
    }

    public void setSeasonNumber(int seasonNumber) {
        this.seasonNumber = seasonNumber;
    }

    public void setTvObjectId(String tvObjectId) {
        this.tvObjectId = tvObjectId;
    }

    public void setWatched(boolean watched) {
        isWatched = watched;
    }
}
