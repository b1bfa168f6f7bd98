package com.velrinix.common.parser.reflect;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 行为数据树输入输出流转结点值(对象类属性基本数据对象)注解
 * <p>
 * 1. 示例<br>
 * <code>
 * private static class OutputRoot {<br>
 * &nbsp; &nbsp; &nbsp;&nbsp; &nbsp; &nbsp; &nbsp;@Element<br>
 * &nbsp; &nbsp; &nbsp;&nbsp; &nbsp; &nbsp; &nbsp;private Integer age;<br>
 * &nbsp; &nbsp; &nbsp;&nbsp; &nbsp; &nbsp; &nbsp;@Element<br>
 * &nbsp; &nbsp; &nbsp;&nbsp; &nbsp; &nbsp; &nbsp;@ElementValue<br>
 * &nbsp; &nbsp; &nbsp;&nbsp; &nbsp; &nbsp; &nbsp;private String sex;<br>
 * &nbsp; &nbsp; &nbsp;&nbsp;}<br>
 * </code>
 * </p>
 * 
 */
@Transmit(transmit = false)
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD })
public @interface ElementValue {

}
