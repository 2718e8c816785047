package com.dalvelor.models;

import java.util.ArrayList;
import java.util.List;

public class NamedListGroup {

    private String title = "";
    private List<GroupEntry> entries = new ArrayList<GroupEntry>();

    /**
     * The table argument is not used; only columnName becomes the title.
     */
    public NamedListGroup(String table, String columnName) {
        this.title = columnName;
    }

    /**
     * Entries keep insertion order and allow duplicates; the values list is stored as given, not
     * copied.
     */
    public void add(String columnName, List<String> values) {
        entries.add(new GroupEntry(columnName, values));
    }

    public List<GroupEntry> getEntries() {
        return entries;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Non-static inner class, so every entry holds a reference to its enclosing group.
     */
    public class GroupEntry {

        private String name = "";
        private List<String> values = new ArrayList<String>();

        public GroupEntry(String name, List<String> values) {
            this.name = name;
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
