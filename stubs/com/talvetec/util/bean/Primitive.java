/*
 * Stand-in for the annotation of the talvetec-util library, which this project cannot have.
 * Compiled with the library for its callers, left out of its jar.
 */
package com.talvetec.util.bean;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a type whose values are shown and edited as one value, like a primitive.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Primitive {
}
