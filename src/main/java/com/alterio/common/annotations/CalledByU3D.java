package com.alterio.common.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标志方法可以被Unity调用
 * */
@Documented   
@Inherited   
@Retention(RetentionPolicy.RUNTIME)   
@Target({ElementType.METHOD})  
public @interface CalledByU3D {

}
