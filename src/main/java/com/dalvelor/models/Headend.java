/*
 * Serializable record describing a headend: id, device flag and name, display name, prime-time
 * value and type. Only the name and type can change after construction.
 */
package com.dalvelor.models;

import java.io.Serializable;

public class Headend implements Serializable {
    private String headendId;
    private String deviceFlag;
    private String deviceName;
    private String name;
    /**
     * primeTime is stored as a double and returned unchanged by getPrimeTime. No unit or
     * conversion is applied here.
     */
    private double primeTime;
    private String headendType;
    private static final long serialVersionUID = -2854131060488255937L;

    /**
     * Every string starts empty and primeTime starts at 0.0, so the getters never return null for
     * an object built this way.
     */
    public Headend() {
        this.headendId = "";
        this.deviceFlag = "";
        this.deviceName = "";
        this.name = "";
        this.primeTime = 0.0;
        this.headendType = "";
    }

    /**
     * Arguments are stored as given, so null arguments stay null.
     */
    public Headend(String headendId, String deviceFlag, String deviceName, String name, double primeTime, String headendType) {

        this.headendId = headendId;
        this.deviceFlag = deviceFlag;
        this.deviceName = deviceName;
        this.name = name;
        this.primeTime = primeTime;
        this.headendType = headendType;
    }

    public String getDeviceFlag() {
        return deviceFlag;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getHeadendId() {
        return headendId;
    }

    public String getHeadendType() {
        return headendType;
    }

    public String getName() {
        return name;
    }

    public double getPrimeTime() {
        return primeTime;
    }

    /**
     * headendType and name are the only fields with setters; the id and device fields are fixed
     * once constructed.
     */
    public void setHeadendType(String headendType) {
        this.headendType = headendType;
    }

    public void setName(String name) {
        this.name = name;
    }
}
