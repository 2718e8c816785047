/*
 * Serializable, mutable location record with zip code, city name and id, state, and country id.
 * Each field has a getter and a setter.
 */
package com.dalvelor.models;

import java.io.Serializable;

public class LocationInfo implements Serializable {
    private static final long serialVersionUID = -5563814615923461401L;
    /**
     * These fields are package-private, so other classes in com.dalvelor.models can read them
     * without the getters.
     */
    String zipCode, city, state;
    int cityId, countryId;

    /**
     * The no-argument form gives empty strings and zero ids, so a location can be built first and
     * then filled through the setters.
     */
    public LocationInfo() {
        this.zipCode = "";
        this.cityId = 0;
        this.city = "";
        this.state = "";
        this.countryId = 0;
    }

    /**
     * Defaults are assigned first and then replaced by the arguments. Null string arguments
     * therefore end up as null, not as empty strings.
     */
    public LocationInfo(String zipCode, int cityId, String city, String state, int countryId) {
        this.zipCode = "";
        this.cityId = 0;
        this.city = "";
        this.state = "";
        this.countryId = 0;
        this.zipCode = zipCode;
        this.cityId = cityId;
        this.city = city;
        this.state = state;
        this.countryId = countryId;
    }

    public String getCity() {
        return city;
    }

    public int getCityId() {
        return cityId;
    }

    public int getCountryId() {
        return countryId;
    }

    public String getState() {
        return state;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public void setCountryId(int countryId) {
        this.countryId = countryId;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }
}
