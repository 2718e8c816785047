/*
 * Serializable summary of a saved transfer: its backing file, headend and location data,
 * custom-lineup flag, timestamp and station count.
 */
package com.dalvelor.models;

import java.io.File;
import java.io.Serializable;

public class TransferObjectInformation implements Serializable {

    private static final long serialVersionUID = -315524863490767636L;

    private File file;
    private boolean customLineup;
    private String headendTitle;
    private Headend headend;
    private LocationInfo locationInfo;
    private long time;
    private int totalStation;

}
