package com.galvolin.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a handler method that receives events of the given class or of its subclasses.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Handle {
	/**
	 * RUNTIME retention is needed because EventManagerImpl reads this annotation by reflection.
	 * The method must take exactly one parameter.
	 */
	Class<? extends Event> value();
}
