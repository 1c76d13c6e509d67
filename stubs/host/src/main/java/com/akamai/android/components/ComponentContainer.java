// Stand-in for the host SDK's component framework: holds the host's objects by type and builds
// a component once all of its required dependencies are present.
package com.akamai.android.components;

import java.util.HashMap;
import java.util.Map;

public class ComponentContainer {

    private final Map<Class<?>, Object> instances = new HashMap<>();

    public <T> ComponentContainer put(Class<T> type, T instance) {
        instances.put(type, instance);
        return this;
    }

    public <T> T get(Class<T> type) {
        return type.cast(instances.get(type));
    }

    public <T> T build(Component<T> component) {
        for (Dependency dependency : component.getDependencies()) {
            if (!instances.containsKey(dependency.getType())) {
                throw new IllegalStateException("Missing dependency " + dependency.getType().getName());
            }
        }
        return component.getFactory().create(this);
    }
}
