/*
 * Serializable holder for a country with an int id, a name and its list of State objects, readable
 * only through getters.
 */
package com.dalvelor.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Country implements Serializable {
    private static final long serialVersionUID = -4799795198973971794L;

    private int id;
    private String name;
    private List<State> states;

    /**
     * The no-argument form gives id 0, an empty name and a new empty list, so getStates returns a
     * list rather than null.
     */
    public Country() {
        this.id = 0;
        this.name = "";
        this.states = new ArrayList<State>();
    }

    public Country(int id, String name, List<State> states) {
        this.id = id;
        this.name = name;
        // The caller's list reference is stored as is, so changes made to that list later show
        // through getStates.
        this.states = states;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<State> getStates() {
        return states;
    }
}
