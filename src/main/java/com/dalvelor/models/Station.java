/*
 * Describes one broadcast station as a serializable value: identity, names and number, image
 * location, several int-valued flags and ordering, version and modification stamps, and an edited
 * marker. It also holds the station's Program list with a maximum start time. Equality and hashing
 * depend only on stationId, so hash-based collections treat two stations with the same id as one
 * entry, whatever their other fields. Most fields have setters, so the object can be updated in
 * place after construction.
 */
package com.dalvelor.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Station implements Serializable
{

    private static final long serialVersionUID = 7741205162629171833L;

    /**
     * Neither constructor sets this field, so it stays at 0 until setVersionLastModify stores a
     * value. The full constructor likewise leaves version at 0.
     */
    private long versionLastModify;

    private boolean edited = false;

    private String stationId;

    private int filterNumber;

    private String stationFullName;

    private String callSign;

    private double stationNumber;

    private int stationIsHD;

    private String stationImgDir;

    private String stationImgName;

    private int stationPopular;

    private int stationSponsored;

    private int stationOrder;

    private long version;

    private long stationLastModify;

    private int stationFavorite;

    private int stationActive;

    /**
     * Package-private rather than private, so classes in this package can reach the list directly
     * as well as through getPrograms.
     */
    List<Program> programs;

    /**
     * Starts at 0 in both constructors and changes only through setMaxStartTime; nothing here
     * recomputes it from programs.
     */
    private long maxStartTime;

    // Set defaults
    public Station()
    {
        stationId = "";
        filterNumber = 0;
        stationFullName = "";
        callSign = "";
        stationNumber = 0.0;
        stationIsHD = 0;
        stationImgDir = "";
        stationImgName = "";
        stationPopular = 0;
        stationSponsored = 0;
        stationOrder = 0;
        version = 0;
        stationLastModify = 0;
        stationFavorite = 0;
        // The only int field that defaults to 1; every other one starts at 0.
        stationActive = 1;
        programs = new ArrayList<>();
        maxStartTime = 0;
    }

    /**
     * Stores arguments unchecked and gives each station its own new empty programs list, so
     * stations built here never share one.
     */
    public Station(
            String stationId,
            int filterNumber,
            String stationFullName,
            String callSign,
            double stationNumber,
            int stationIsHD,
            String stationImgDir,
            String stationImgName,
            int stationPopular,
            int stationSponsored,
            int stationOrder,
            long stationLastModify,
            int stationFavorite,
            int stationActive)
    {

        this.stationId = stationId;
        this.filterNumber = filterNumber;
        this.stationFullName = stationFullName;
        this.callSign = callSign;
        this.stationNumber = stationNumber;
        this.stationIsHD = stationIsHD;
        this.stationImgDir = stationImgDir;
        this.stationImgName = stationImgName;
        this.stationPopular = stationPopular;
        this.stationSponsored = stationSponsored;
        this.stationOrder = stationOrder;
        this.stationLastModify = stationLastModify;
        this.stationFavorite = stationFavorite;
        this.stationActive = stationActive;
        this.programs = new ArrayList<>();
        this.maxStartTime = 0;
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

    public void setStationIsHD(
            int stationIsHD)
    {

        this.stationIsHD = stationIsHD;
    }

    public void setStationLastModify(
            long stationLastModify)
    {

        this.stationLastModify = stationLastModify;
    }

    public void setStationNumber(
            double stationNumber)
    {

        this.stationNumber = stationNumber;
    }

    public void setStationOrder(
            int stationOrder)
    {

        this.stationOrder = stationOrder;
    }

    public void setStationPopular(
            int stationPopular)
    {

        this.stationPopular = stationPopular;
    }

    public void setStationSponsored(
            int stationSponsored)
    {

        this.stationSponsored = stationSponsored;
    }

    public void setVersion(
            long version)
    {

        this.version = version;
    }

    public void setVersionLastModify(
            long versionLastModify)
    {

        this.versionLastModify = versionLastModify;
    }

    public String getCallSign()
    {

        return callSign;
    }

    public int getFilterNumber()
    {

        return filterNumber;
    }

    public long getMaxStartTime()
    {

        return maxStartTime;
    }

    public List<Program> getPrograms()
    {

        return programs;
    }

    public int getStationActive()
    {

        return stationActive;
    }

    /**
     * Returns true when the other object is a Station, or a subclass of it, with the same
     * stationId. instanceof is false for null, so equals(null) returns false. A null stationId on
     * this object throws NullPointerException.
     */
    @Override
    public boolean equals(
            Object o)
    {

        if (this == o)
        {
            return true;
        }

        if (!(o instanceof Station))
        {
            return false;
        }

        return stationId.equals(((Station) o).stationId);
    }

    public int getStationFavorite()
    {

        return stationFavorite;
    }

    public String getStationFullName()
    {

        return stationFullName;
    }

    public String getStationId()
    {

        return stationId;
    }

    /**
     * Matches equals by hashing stationId alone. Because setStationId changes this value, a
     * station stored in a HashSet or used as a HashMap key must not have its id changed there, or
     * lookups will miss it.
     */
    @Override
    public int hashCode()
    {

        return stationId.hashCode();
    }

    public String getStationImgDir()
    {

        return stationImgDir;
    }

    public String getStationImgName()
    {

        return stationImgName;
    }

    public int getStationIsHD()
    {

        return stationIsHD;
    }

    public double getStationNumber()
    {

        return stationNumber;
    }

    public int getStationOrder()
    {

        return stationOrder;
    }

    public int getStationPopular()
    {

        return stationPopular;
    }

    public long getVersion()
    {

        return version;
    }

    public long getVersionLastModify()
    {

        return versionLastModify;
    }

    public boolean isEdited()
    {

        return edited;
    }

    public void setCallSign(
            String callSign)
    {

        this.callSign = callSign;
    }

    /**
     * Starts false and changes only through this setter. equals and hashCode ignore it.
     */
    public void setEdited(
            boolean edited)
    {

        this.edited = edited;
    }

    public void setFilterNumber(
            int filterNumber)
    {

        this.filterNumber = filterNumber;
    }

    public void setMaxStartTime(
            long maxStartTime)
    {

        this.maxStartTime = maxStartTime;
    }

    /**
     * Keeps the given list reference rather than a copy, so the caller and this station share one
     * list.
     */
    public void setPrograms(
            List<Program> programs)
    {

        this.programs = programs;
    }

    public void setStationActive(
            int stationActive)
    {

        this.stationActive = stationActive;
    }

    public void setStationFavorite(
            int stationFavorite)
    {

        this.stationFavorite = stationFavorite;
    }

    public void setStationFullName(
            String stationFullName)
    {

        this.stationFullName = stationFullName;
    }

    public void setStationId(
            String stationId)
    {

        this.stationId = stationId;
    }

}
