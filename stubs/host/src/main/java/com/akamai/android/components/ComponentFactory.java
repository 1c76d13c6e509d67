// Stand-in for the host SDK's component framework: builds a component from its dependencies.
package com.akamai.android.components;

public interface ComponentFactory<T> {
    T create(ComponentContainer container);
}
