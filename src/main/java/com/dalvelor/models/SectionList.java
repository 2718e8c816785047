/*
 * Keeps an ordered list of name/value SectionItems whose first element is a header item named
 * "section" that carries the section name. add appends after it, and getItems returns the same
 * list object.
 */
package com.dalvelor.models;

import java.util.ArrayList;
import java.util.List;

/**
 * Section list data.
 */
public class SectionList {

    private List<SectionItem> items = new ArrayList<SectionItem>();

    public SectionList(String section, List<SectionItem> items) {
        // The header is inserted into the caller's list itself, so that list must be non-null and
        // modifiable, and it gains the header too.
        this.items = items;
        // Marks the beginning of the list with a header item carrying the section name
        this.items.add(0, new SectionItem("section", section));
    }

    public void add(String name, String value) {
        items.add(new SectionItem(name, value));
    }

    public List<SectionItem> getItems() {
        return items;
    }

    public class SectionItem {

        private String name = "";
        private String value = "";

        public SectionItem(String name, String value) {
            this.name = name;
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        public String getName() {
            return name;
        }
    }
}
