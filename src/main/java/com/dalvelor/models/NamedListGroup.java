/*
 * Groups named string lists under one title. add wraps each name and list in a GroupEntry and
 * appends it in call order. getEntries returns the backing list itself, so callers read and change
 * the same entries.
 */
package com.dalvelor.models;

import java.util.ArrayList;
import java.util.List;

public class NamedListGroup {

    private String title = "";
    private List<GroupEntry> entries = new ArrayList<GroupEntry>();

    /**
     * The id argument is not used; only the title is kept.
     */
    public NamedListGroup(String id, String title) {
        this.title = title;
    }

    public void add(String name, List<String> values) {
        entries.add(new GroupEntry(name, values));
    }

    public List<GroupEntry> getEntries() {
        return entries;
    }

    public String getTitle() {
        return title;
    }

    public class GroupEntry {

        private String name = "";
        private List<String> values = new ArrayList<String>();

        public GroupEntry(String name, List<String> values) {
            this.name = name;
            // Keeps the caller's list reference rather than a copy, so later changes to that list
            // show through getValues.
            this.values = values;
        }

        public List<String> getValues() {
            return values;
        }

        public String getName() {
            return name;
        }
    }
}
