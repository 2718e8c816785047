/*
 * A serializable id and name for a city. The no-argument constructor gives id 0 and an empty name,
 * and there are no setters.
 */
package com.dalvelor.models;

import java.io.Serializable;

/**
 * A City holds an id and a name.
 */
public class City implements Serializable {
    private static final long serialVersionUID = 3120853717046294117L;

    private int id;
    private String name;

    public City() {
        this.id = 0;
        this.name = "";
    }

    public City(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
