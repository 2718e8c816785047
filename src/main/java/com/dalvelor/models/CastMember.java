/*
 * A serializable name and role pair for a cast member. The no-argument constructor gives empty
 * strings rather than nulls, and there are no setters, so values stay as constructed.
 */
package com.dalvelor.models;

import java.io.Serializable;

/**
 * A CastMember holds a name and the role played.
 */
public class CastMember implements Serializable {
    private static final long serialVersionUID = 6474036651508093842L;

    private String name;
    private String role;

    public CastMember() {
        this.name = "";
        this.role = "";
    }

    public CastMember(String name, String role) {
        this.name = name;
        this.role = role;
    }

    public String getName() {
        return name;
    }

    public String getRole() {
        return role;
    }
}
