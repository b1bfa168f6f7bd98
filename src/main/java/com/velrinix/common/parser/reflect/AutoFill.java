/*
 * Runtime field annotation; DefaultExclusionStrategy skips a field whose ignore() is true.
 */
package com.velrinix.common.parser.reflect;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 行为数据树输入输出流转结点(对象类属性对象)注解
 * <p/>
 * 
 */
@Transmit(transmit = false)
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD })
public @interface AutoFill {

    // Defaults to false, so annotating a field without setting this keeps it in processing.
    boolean ignore() default false;

    /**
     * 指定数据树结点关键字
     * 
     * @return
     */
    String key() default "";

    /**
     * 指定数据树结点路径
     * 
     * @return
     */
    String[] path() default {};

}
