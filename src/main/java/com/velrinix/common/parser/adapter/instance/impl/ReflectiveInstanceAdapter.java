/*
 * Creates the object a parser fills for an ordinary class by calling its no-argument constructor,
 * and reports any failure as a ParserException.
 */
package com.velrinix.common.parser.adapter.instance.impl;

import com.velrinix.common.parser.adapter.instance.InstanceAdapter;
import com.velrinix.common.parser.exception.ParserException;

import java.lang.reflect.Type;

/**
 * 普通类型的实例构建器，用法为某个类型提供最为基本的实例对象。
 * 默认的类型适配器
 */
public class ReflectiveInstanceAdapter implements InstanceAdapter<Object> {



    @Override
    public boolean match(Type type) {
        boolean match = false;
        // Only a plain Class qualifies: isAssignableFrom rejects primitives such as int.class, and
        // arrays, enums, interfaces and annotations are excluded, while an abstract class still
        // passes here and fails later in newInstance.
        if (type != null && type instanceof Class<?>) {
            match = Object.class.isAssignableFrom((Class<?>) type)
                    && !((Class<?>) type).isArray()
                    && !((Class<?>) type).isEnum()
                    && !((Class<?>) type).isInterface()
                    && !((Class<?>) type).isAnnotation();
        }
        return match;
    }

    @Override
    public Object newInstance(Type type, String data) throws ParserException {

        try {
            // Class.newInstance needs an accessible nullary constructor: a missing one or an
            // abstract class raises InstantiationException, a private one raises
            // IllegalAccessException, and both are wrapped below.
            return ((Class<?>) type).newInstance();
        } catch (InstantiationException e) {
            throw new ParserException(
                    "there are some errors occurred, while creating the instance of type"
                            + " " + "\"" + type + "\"" + ", maybe you should add a InstanceCreator for this type.",
                    e);
        } catch (IllegalAccessException e) {
            throw new ParserException(
                    "there are some errors occurred, while creating the instance of type"
                            + " " + "\"" + type + "\"" + ", maybe you should add a InstanceCreator for this type.",
                    e);
        }
    }
}
