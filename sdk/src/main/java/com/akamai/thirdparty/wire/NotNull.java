/*
 * Declares a marker annotation visible only inside this package.
 */
package com.akamai.thirdparty.wire;

@interface NotNull
{
}
