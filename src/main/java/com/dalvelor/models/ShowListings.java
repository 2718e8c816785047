/*
 * Groups the Program listings of one show on one station, keyed by the tv object and station
 * identifiers and carrying the show's image location. It is serializable and has no setters.
 */
package com.dalvelor.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ShowListings implements Serializable
{

    private static final long serialVersionUID = -7565013894159243201L;

    private String tvObjectId;

    private String stationId;

    private List<Program> listings;

    private String showImgDir;

    private String showImgName;

    /**
     * Gives empty strings and an empty list, so getListings never returns null here. The other
     * constructor instead keeps the caller's list reference as given, null included.
     */
    public ShowListings()
    {
        tvObjectId = "";
        stationId = "";
        showImgDir = "";
        showImgName = "";
        listings = new ArrayList<>();
    }

    public ShowListings(
            String tvObjectId,
            String stationId,
            String showImgDir,
            String showImgName,
            List<Program> listings)
    {

        this.tvObjectId = tvObjectId;
        this.stationId = stationId;
        this.showImgDir = showImgDir;
        this.showImgName = showImgName;
        this.listings = listings;
    }

    public List<Program> getListings()
    {

        return listings;
    }

    public String getStationId()
    {

        return stationId;
    }

    public String getTvObjectId()
    {

        return tvObjectId;
    }

}
