/*
 * Named set of string key/value pairs whose map is created on the first put; a later put with the
 * same key replaces the value.
 */
package com.cyvorio.rc.modules.paper.attrs;

import java.util.HashMap;

public class Attributes {
    private String name;
    private HashMap<String, String> values;

    public Attributes(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public void put(String key, String value) {
        if (this.values == null) {
            this.values = new HashMap<String, String>();
        }

        this.values.put(key, value);
    }

    public String get(String key) {
        // Returns "" while nothing has been put, but null for a missing key once the map exists.
        return this.values == null ? "" : this.values.get(key);
    }
}
