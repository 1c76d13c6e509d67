// Stand-in for the host SDK's options: the string values the host was configured with.
package com.akamai.android;

import java.util.HashMap;
import java.util.Map;

public class AkaOptions {

    private final Map<String, String> values;

    public AkaOptions(Map<String, String> values) {
        this.values = new HashMap<>(values);
    }

    public String getValue(String key) {
        return values.get(key);
    }
}
