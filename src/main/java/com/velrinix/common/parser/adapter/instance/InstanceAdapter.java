package com.velrinix.common.parser.adapter.instance;

import com.velrinix.common.parser.exception.ParserException;

import java.lang.reflect.Type;

/**
 * 解释对象容器类，解释器在对参数进行赋值之前，需要生成一个此类型的对象，
 * 解释器赋值具体的的参数后，最终返回给调用者。
 *
 * note:这种类型的对象在创建之后直接返回给调用者获取对应的参数信息。
 *
 * @param <T> 实例化的目标类型的对象
 */
public interface InstanceAdapter<T> {

    /**
     * 是否可以创建该类型的实例
     * @param type to create the instance.
     * @return true if can be instanced and created,otherwise return false.
     */
    boolean match(Type type);

    /**
     * 生成指定类型的实例
     * @param type to create the instance.
     * @param data the data referer to the type.
     * @return the instance which is created.
     * @throws ParserException throw when errors occurs during creating the instance.
     */
    T newInstance(Type type, String data) throws ParserException;
}
