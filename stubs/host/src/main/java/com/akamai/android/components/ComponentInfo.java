// Stand-in for the host SDK's component framework: a component's name and version.
package com.akamai.android.components;

public class ComponentInfo {

    private final String name;
    private final String version;

    public ComponentInfo(String name, String version) {
        this.name = name;
        this.version = version;
    }
}
