package com.akamai.thirdparty.wire;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotates proto message field.
 *
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ProtoField
{
	/**
	 * Tag used for serialization.
	 *
	 * @return the tag used for serialization.
	 */
	int tag();

	/**
	 * Type of the field.
	 *
	 * @return the type of the field.
	 */
	Message.Datatype type() default Message.Datatype.MESSAGE;

	/**
	 * Label for the field, i.e. optional, required, or repeated.
	 *
	 * @return the label applied to the field.
	 */
	Message.Label label() default Message.Label.OPTIONAL;

	/**
	 * Determines if the field is deprecated
	 *
	 * @return true if the field is deprecated
	 */
	boolean deprecated() default false;

	/**
	 * Determines if the field will be redacted in the output of toString().
	 *
	 * @return true if the field is to be redacted in the output of toString().
	 */
	boolean redacted() default false;
}
