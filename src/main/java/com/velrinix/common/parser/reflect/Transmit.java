/*
 * Meta-annotation placed on annotation types at runtime; its transmit flag is true on Format and
 * false on AutoFill and ElementValue, and defaults to false when omitted.
 */
package com.velrinix.common.parser.reflect;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 行为数据植入定义注解<br>
 * <p>
 * 1. 为行为数据编排实体标识的元注解，凡通过Transmit.class属性修饰的注解都被视为需要进行编排处理的节点<br>
 * 2. 节点属编排实体的作用在于其关联到一个编排行为，节点实体(注解对象)通过实现其行为完成行为数据编排流转
 * </p>
 * <p/>
 * 
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.ANNOTATION_TYPE })
public @interface Transmit {

    boolean transmit() default false;
}
