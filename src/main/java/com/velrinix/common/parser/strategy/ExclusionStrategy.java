package com.velrinix.common.parser.strategy;

import java.lang.reflect.Field;

/**
 * 行为数据编排排除策略<br>
 * <p/>
 * 
 */
public interface ExclusionStrategy {

    /**
     * 是否执行编排行为数据跳过类
     * 
     * @param clazz
     * @return
     */
    boolean skipClass(Class<?> clazz);

    /**
     * 是否执行编排行为数据跳过属性
     * 
     * @param field
     */
    boolean skipField(Field field);
}
