// Stand-in for the host SDK's marker annotation: internal to the host and its components.
package com.akamai.android.annotations;

public @interface AkamaiInternal {
}
