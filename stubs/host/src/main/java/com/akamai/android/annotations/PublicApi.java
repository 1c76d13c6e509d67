// Stand-in for the host SDK's marker annotation: public API of a component.
package com.akamai.android.annotations;

public @interface PublicApi {
}
