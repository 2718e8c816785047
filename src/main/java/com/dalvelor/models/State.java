/*
 * Pairs a state name with its list of City entries as a serializable value. The no-argument form
 * gives an empty name and an empty list, while the other constructor keeps the caller's list
 * reference.
 */
package com.dalvelor.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class State implements Serializable
{

    private static final long serialVersionUID = 205924155640086258L;

    private String state;

    private List<City> cities;

    public State()
    {
        this.state = "";
        this.cities = new ArrayList<>();
    }

    public State(
            String state,
            List<City> cities)
    {

        this.state = state;
        this.cities = cities;
    }

    public List<City> getCities()
    {

        return cities;
    }

    public String getState()
    {

        return state;
    }

}
