/*
 * Holds descriptive data for one show as a serializable value: identifiers, title and synopsis,
 * year range, duration, rating, image location and network. It also carries cast, seasons and
 * image collections. The constructor fixes the scalar fields, while the collections and genres
 * start empty and are filled later through setters.
 */
package com.dalvelor.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Show implements Serializable
{

    private static final long serialVersionUID = -7858106989780742392L;

    /**
     * Starts as an empty list, so getCast never returns null unless setCast stores null. getCast
     * hands out this same list, so changes a caller makes to it show up here.
     */
    private List<CastMember> cast = new ArrayList<CastMember>();

    private int duration;

    private int endYear;

    /**
     * Defaults to empty because the constructor does not set it; only setGenres changes it.
     */
    private String genres = "";

    private List<Image> imageList = new ArrayList<Image>();

    private String longSynopsis;

    private String programId;

    private String rating;

    private int releaseYear;

    private List<Season> seasons = new ArrayList<Season>();

    private String stype;

    private String status;

    private String subTitle;

    private String title;

    private long autoId;

    private String imgDir;

    private String imgName;

    private String tvObjectId;

    private String network;

    /**
     * Stores every argument as given, without checks. The collections and genres keep their field
     * defaults.
     */
    public Show(
            String programId,
            String title,
            int releaseYear,
            String longSynopsis,
            int duration,
            String stype,
            String status,
            String rating,
            String subTitle,
            int endYear,
            String tvObjectId,
            long autoId,
            String imgDir,
            String imgName,
            String network)
    {

        this.programId = programId;
        this.title = title;
        this.releaseYear = releaseYear;
        this.longSynopsis = longSynopsis;
        this.duration = duration;
        this.stype = stype;
        this.status = status;
        this.rating = rating;
        this.subTitle = subTitle;
        this.endYear = endYear;
        this.tvObjectId = tvObjectId;
        this.autoId = autoId;
        this.imgDir = imgDir;
        this.imgName = imgName;
        this.network = network;
    }

    public List<CastMember> getCast()
    {

        return cast;
    }

    public int getDuration()
    {

        return duration;
    }

    public int getEndYear()
    {

        return endYear;
    }

    public String getGenres()
    {

        return genres;
    }

    public String getImgDir()
    {

        return imgDir;
    }

    public String getImgName()
    {

        return imgName;
    }

    public String getLongSynopsis()
    {

        return longSynopsis;
    }

    public String getNetwork()
    {

        return network;
    }

    public String getProgramId()
    {

        return programId;
    }

    public String getRating()
    {

        return rating;
    }

    public int getReleaseYear()
    {

        return releaseYear;
    }

    public List<Season> getSeasons()
    {

        return seasons;
    }

    public String getStype()
    {

        return stype;
    }

    public String getTitle()
    {

        return title;
    }

    public String getTvObjectId()
    {

        return tvObjectId;
    }

    /**
     * Replaces the list reference rather than copying it, so later changes to the caller's list
     * are seen by this show. setImageList and setSeasons behave the same way.
     */
    public void setCast(
            List<CastMember> cast)
    {

        this.cast = cast;
    }

    public void setGenres(
            String genres)
    {

        this.genres = genres;
    }

    public void setImageList(
            List<Image> imageList)
    {

        this.imageList = imageList;
    }

    public void setSeasons(
            List<Season> seasons)
    {

        this.seasons = seasons;
    }
}
