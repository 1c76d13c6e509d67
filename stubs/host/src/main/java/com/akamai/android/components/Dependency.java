// Stand-in for the host SDK's component framework: a type a component needs from the container.
package com.akamai.android.components;

public final class Dependency {

    private final Class<?> type;

    private Dependency(Class<?> type) {
        this.type = type;
    }

    public static Dependency required(Class<?> type) {
        return new Dependency(type);
    }

    public Class<?> getType() {
        return type;
    }
}
