/*
 * Serializable type holding a tab title and a Class reference, with no constructors or accessors.
 */
package com.dalvelor.models;

import java.io.Serializable;

public class GuideTab implements Serializable{
    private static final long serialVersionUID = -4207248801394178966L;

    private String title;
    private Class className;
}
