/*
 * Serializable holder for an image's directory, file name, pixel width and height, and a type
 * string. It has no accessors.
 */
package com.dalvelor.models;

import java.io.Serializable;

public class Image implements Serializable {
    private static final long serialVersionUID = 6818165573740492880L;

    String imgDir;
    String imgName;
    int imgWidth;
    int imgHeight;
    String vhType;

    public Image(String imgDir, String imgName, int imgWidth, int imgHeight, String vhType) {
        this.imgDir = "";
        this.imgName = "";
        this.imgWidth = 0;
        this.imgHeight = 0;
        // "V" is only a starting value: the vhType argument below always replaces it, even when
        // that argument is null.
        this.vhType = "V";

        this.imgDir = imgDir;
        this.imgName = imgName;
        this.imgWidth = imgWidth;
        this.imgHeight = imgHeight;
        this.vhType = vhType;
    }
}
