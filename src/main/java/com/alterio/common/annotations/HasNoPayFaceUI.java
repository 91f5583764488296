/*
 * Runtime marker for an SDK's pay(int, Context) method: SDKManager.setHasPayFace reads it, and
 * when it is present, payment requests call pay directly instead of opening PayFace.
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
public @interface HasNoPayFaceUI {

}
