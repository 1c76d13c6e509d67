/*
 * Registers mPulse with the component container. The factory builds MPulse by passing the
 * container's AkaOptions and Context to the options-based initializer, which reads the license key
 * and server URL from those options. Both are declared as required dependencies, so the container
 * has to supply them before create runs. The component info tags the component with the package
 * name and the core build version.
 */
package com.akamai.mpulse.android;

import android.content.Context;

import androidx.annotation.Keep;

import com.akamai.android.AkaOptions;
import com.akamai.android.annotations.AkamaiInternal;
import com.akamai.android.components.Component;
import com.akamai.android.components.ComponentContainer;
import com.akamai.android.components.ComponentFactory;
import com.akamai.android.components.ComponentInfo;
import com.akamai.android.components.ComponentRegistrar;
import com.akamai.android.components.Dependency;
import com.akamai.android.sdk.Logger;
import com.akamai.mpulse.core.MPulseInternal;

/**
 * A registrar class for mPulse
 */
@Keep
@AkamaiInternal
public class MPulseRegistrar implements ComponentRegistrar {

    @Keep
    @AkamaiInternal
    @Override
    public Component<?> getComponent() {
        Logger.dd("MpulseRegistrar : getComponent()");
        ComponentFactory<MPulse> componentFactory = new ComponentFactory<MPulse>() {

            @Override
            public MPulse create(ComponentContainer container) {
                // The initializer taking AkaOptions is package-private, so this factory has to
                // stay in the com.akamai.mpulse.android package.
                return MPulse.initializeWithAPIKey(container.get(AkaOptions.class),container.get(Context.class));
            }
        };
        return Component.builder(MPulse.class)
                .add(Dependency.required(Context.class))
                .add(Dependency.required(AkaOptions.class))
                .factory(componentFactory)
                .componentInfo(new ComponentInfo("com.akamai.mpulse.android", MPulseInternal.MPULSE_BUILD_VERSION_NUMBER))
                .build();
    }
}
