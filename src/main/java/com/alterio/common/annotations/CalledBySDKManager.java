/*
 * Runtime marker annotation for methods; it has no members, so only its presence on a method can
 * carry meaning.
 */
package com.alterio.common.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented   
@Inherited   
@Retention(RetentionPolicy.RUNTIME)   
@Target({ElementType.METHOD})  
public @interface CalledBySDKManager {

}
