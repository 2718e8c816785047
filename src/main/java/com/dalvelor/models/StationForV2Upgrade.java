/*
 * Carries the same station fields as Station plus a legacyStationId, as a serializable value built
 * either empty or from a full argument list. It exposes a few getters and no setters, so its
 * fields stay as constructed, apart from the package-private programs list. Equality and hashing
 * use stationId alone and ignore legacyStationId.
 */
package com.dalvelor.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class StationForV2Upgrade implements Serializable
{

    private static final long serialVersionUID = -4946909720289574752L;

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

    List<Program> programs;

    private long maxStartTime;

    /**
     * Held alongside stationId. The default constructor sets it to empty, and the full constructor
     * stores the caller's value unchecked.
     */
    private String legacyStationId;

    // Set defaults
    public StationForV2Upgrade()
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
        stationActive = 1;
        programs = new ArrayList<>();
        maxStartTime = 0;
        legacyStationId = "";
    }

    /**
     * Takes the Station parameter list in the same order, with legacyStationId appended last.
     * versionLastModify and version stay at 0, and programs starts as a new empty list.
     */
    public StationForV2Upgrade(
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
            int stationActive,
            String legacyStationId)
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
        this.legacyStationId = legacyStationId;
    }

    public String getCallSign()
    {

        return callSign;
    }

    public String getLegacyStationId()
    {

        return legacyStationId;
    }

    public String getStationFullName()
    {

        return stationFullName;
    }

    public String getStationId()
    {

        return stationId;
    }

    public String getStationImgDir()
    {

        return stationImgDir;
    }

    /**
     * Matches only other StationForV2Upgrade instances, or subclasses, by stationId, so it never
     * equals a Station with the same id. equals(null) returns false, and a null stationId on this
     * object throws NullPointerException.
     */
    @Override
    public boolean equals(
            Object o)
    {

        if (this == o)
        {
            return true;
        }

        if (!(o instanceof StationForV2Upgrade))
        {
            return false;
        }

        return stationId.equals(((StationForV2Upgrade) o).stationId);
    }

    public String getStationImgName()
    {

        return stationImgName;
    }

    public int getStationPopular()
    {

        return stationPopular;
    }

    /**
     * Consistent with equals: two objects with equal stationId values get equal hash codes,
     * whatever their legacyStationId.
     */
    @Override
    public int hashCode()
    {

        return stationId.hashCode();
    }

}
