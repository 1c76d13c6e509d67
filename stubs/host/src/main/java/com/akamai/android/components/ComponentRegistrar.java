// Stand-in for the host SDK's component framework: what a component library hands the host.
package com.akamai.android.components;

public interface ComponentRegistrar {
    Component<?> getComponent();
}
