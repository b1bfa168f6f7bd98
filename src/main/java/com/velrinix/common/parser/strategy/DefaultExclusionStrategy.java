/*
 * Decides which fields and classes are left out of processing: fields that are null, final or
 * static, or marked AutoFill(ignore = true), and annotation types.
 */
package com.velrinix.common.parser.strategy;

import com.velrinix.common.parser.Parser;
import com.velrinix.common.parser.reflect.AutoFill;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * 默认的行为数据编排排除策略<br>
 * 1. 不能修改的属性<br>
 * 2. 忽略的属性<br>
 * <p/>
 * 
 */
public class DefaultExclusionStrategy implements ExclusionStrategy {

    public boolean skipField(Field field) {
        if (field == null) {
            return true;
        }
        // Final and static fields are rejected before the annotation is read, so ignore makes no
        // difference for them and no log line is written.
        if (Modifier.isFinal(field.getModifiers())) {
            return true;
        }
        if (Modifier.isStatic(field.getModifiers())) {
            return true;
        }
        AutoFill anno = field.getAnnotation(AutoFill.class);
        boolean skip = anno != null && anno.ignore();
        if (skip) {
            Parser.getLogger().info("skip field -> field:{}", field);
        }
        return skip;
    }

    /*
     * (non-Javadoc)
     * @see
     * com.velrinix.common.parser.strategy.ExclusionStrategy#skipClass(java
     * .lang.Class)
     */
    public boolean skipClass(Class<?> clazz) {
        return clazz.isAnnotation();
    }

}
