package com.akamai.mpulse.core;

import androidx.annotation.Keep;

import com.akamai.android.annotations.PublicApi;

@Keep
@PublicApi
public class MPulseMetricTimerOptions {
    /**
     * Where a timer or metric goes when it is sent while an action is in progress.
     */
    @PublicApi
    @Keep
    public enum DuringAction {
        SEND_DIRECT_BEACON,
        INCLUDE_ON_ACTION_BEACON
    }

    /**
     * What happens when a timer or metric with the same name has already been recorded during the
     * action.
     */
    @PublicApi
    @Keep
    public enum OnActionDuplicate {
        OVERWRITE,
        IGNORE,
        SUM,
        SEND_DIRECT_BEACON
    }

    /**
     * Details the action to be take when an action with the specified name has already been started.
     */
    public OnActionDuplicate onActionDuplicate;
    /**
     * Whether a timer or metric sent while an action is in progress goes out as a direct beacon
     * or is included on the action beacon.
     */
    public DuringAction duringAction;
}
