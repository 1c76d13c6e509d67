// Stand-in for the host SDK's component framework: a component's type, dependencies and factory.
package com.akamai.android.components;

import java.util.ArrayList;
import java.util.List;

public final class Component<T> {

    private final List<Dependency> dependencies;
    private final ComponentFactory<T> factory;
    private final ComponentInfo componentInfo;

    private Component(Builder<T> builder) {
        this.dependencies = builder.dependencies;
        this.factory = builder.factory;
        this.componentInfo = builder.componentInfo;
    }

    public static <T> Builder<T> builder(Class<T> type) {
        return new Builder<>();
    }

    public List<Dependency> getDependencies() {
        return dependencies;
    }

    public ComponentFactory<T> getFactory() {
        return factory;
    }

    public static final class Builder<T> {
        private final List<Dependency> dependencies = new ArrayList<>();
        private ComponentFactory<T> factory;
        private ComponentInfo componentInfo;

        public Builder<T> add(Dependency dependency) {
            dependencies.add(dependency);
            return this;
        }

        public Builder<T> factory(ComponentFactory<T> factory) {
            this.factory = factory;
            return this;
        }

        public Builder<T> componentInfo(ComponentInfo componentInfo) {
            this.componentInfo = componentInfo;
            return this;
        }

        public Component<T> build() {
            return new Component<>(this);
        }
    }
}
