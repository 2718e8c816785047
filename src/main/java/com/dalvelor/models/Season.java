package com.dalvelor.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A Season holds its number and its episodes; the list is kept by reference, so changes to an
 * episode show through.
 */
public class Season implements Serializable {
    private static final long serialVersionUID = -2210684316540936721L;

    private int seasonNumber;
    private List<Episode> episodes;

    public Season() {
        this.seasonNumber = 0;
        this.episodes = new ArrayList<Episode>();
    }

    public Season(int seasonNumber, List<Episode> episodes) {
        this.seasonNumber = seasonNumber;
        this.episodes = episodes;
    }

    public int getSeasonNumber() {
        return seasonNumber;
    }

    public List<Episode> getEpisodes() {
        return episodes;
    }
}
