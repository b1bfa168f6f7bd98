/*
 * Runtime field annotation carrying a radix, pattern and time zone, with defaults of -1 and empty
 * strings, and marked Transmit with transmit true.
 */
package com.velrinix.common.parser.reflect;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 行为数据树输入输出配置注解
 * <p/>
 * 
 */
@Transmit(transmit = true)
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD })
public @interface Format {

    int radix() default -1;

    String pattern() default "";

    String timeZone() default "";
}
