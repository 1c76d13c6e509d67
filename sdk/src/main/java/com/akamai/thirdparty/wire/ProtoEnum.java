package com.akamai.thirdparty.wire;

import androidx.annotation.Keep;

import com.akamai.android.annotations.AkamaiInternal;

/**
 * Interface to define the behavior required for Proto Enum types.
 */
@AkamaiInternal
@Keep
public interface ProtoEnum
{
	/**
	 * Get proto enum value.
	 *
	 * @return the int value of the enum.
	 */
	@AkamaiInternal
	@Keep
	int getValue();
}
