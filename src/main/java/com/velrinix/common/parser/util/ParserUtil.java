/*
 * Static helpers that read element, key and value types out of reflected generic types, returning
 * null whenever the input is not the expected shape. Array components are reduced to a Class
 * through erase, while the list, set and map helpers return the declared type argument as a Type
 * so nested generics survive.
 */
package com.velrinix.common.parser.util;

import java.lang.reflect.Array;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 行为编排工具类
 * <p/>
 * 
 */
public class ParserUtil {

    private ParserUtil(){}

    /**
     * 获取一个数组的成员(目字)类型
     * 
     * @param componentType
     * @return
     */
    public static Class<?> getArrayComponentType(Type componentType) {
        if (componentType == null) {
            return null;
        }
        // A plain array class gives its component directly: String[].class returns String.class,
        // and int[][].class returns int[].class.
        if (componentType instanceof Class && ((Class<?>) componentType).isArray()) {
            return ((Class<?>) componentType).getComponentType();
        }
        if (componentType instanceof GenericArrayType) {
            // A generic array such as List<String>[] gives List.class, because the component is
            // erased to its raw class.
            return erase(((GenericArrayType) componentType).getGenericComponentType());
        }
        return null;
    }

    /**
     * Reduces a Type to a Class: parameterized types to their raw type, generic arrays to the
     * array class of the erased component, type variables to their first bound; for T extends
     * Number, T[] erases to Number[].class. Other Type kinds, such as wildcards, give null.
     */
    private static Class<?> erase(Type type) {
        if (type instanceof Class) {
            return (Class<?>) type;
        }
        if (type instanceof ParameterizedType) {
            return erase(((ParameterizedType) type).getRawType());
        }
        if (type instanceof GenericArrayType) {
            // A zero-length array is created only to obtain its runtime array class.
            return Array.newInstance(erase(((GenericArrayType) type).getGenericComponentType()), 0).getClass();
        }
        if (type instanceof TypeVariable) {
            // An unbounded variable has Object as its single bound, so it erases to Object.class.
            return erase(((TypeVariable<?>) type).getBounds()[0]);
        }
        return null;
    }

    /**
     * 获取一个集合()成员的类型
     * 
     * @param componentType
     * @return
     */
    public static Type getSetComponentType(Type componentType) {
        if (componentType == null) {
            return null;
        }
        if (componentType instanceof ParameterizedType) {
            Type rawType = ((ParameterizedType) componentType).getRawType();
            Class<?> rawTypeClazz = rawType == null || !(rawType instanceof Class) ? null : (Class<?>) rawType;
            // Subtypes count too: HashSet<Foo> yields Foo. A raw Set.class is not a
            // ParameterizedType, so it yields null.
            if (Set.class.isAssignableFrom(rawTypeClazz)) {
                Type actualTypeArguments[] = ((ParameterizedType) componentType).getActualTypeArguments();
                if (actualTypeArguments != null && actualTypeArguments.length > 0) {
                    return ((ParameterizedType) componentType).getActualTypeArguments()[0];
                }
            }
        }
        return null;
    }

    /**
     * 获取一个列表(目字)成员的类型
     * 
     * @param componentType
     * @return
     */
    public static Type getListComponentType(Type componentType) {
        if (componentType == null) {
            return null;
        }
        if (componentType instanceof ParameterizedType) {
            Type rawType = ((ParameterizedType) componentType).getRawType();
            Class<?> rawTypeClazz = rawType == null || !(rawType instanceof Class) ? null : (Class<?>) rawType;
            // Any List subtype qualifies, so ArrayList<Foo> yields Foo; the argument is returned
            // unerased, so List<Map<String, Integer>> yields Map<String, Integer>.
            if (List.class.isAssignableFrom(rawTypeClazz)) {
                Type actualTypeArguments[] = ((ParameterizedType) componentType).getActualTypeArguments();
                if (actualTypeArguments != null && actualTypeArguments.length > 0) {
                    return ((ParameterizedType) componentType).getActualTypeArguments()[0];
                }
            }
        }
        return null;
    }

    /**
     * 获取一个映射(成员)键的类型
     * 
     * @param componentType
     * @return
     */
    public static Type getMapKeyType(Type componentType) {
        if (componentType == null) {
            return null;
        }
        if (componentType instanceof ParameterizedType) {
            Type rawType = ((ParameterizedType) componentType).getRawType();
            Class<?> rawTypeClazz = rawType == null || !(rawType instanceof Class) ? null : (Class<?>) rawType;
            if (Map.class.isAssignableFrom(rawTypeClazz)) {
                Type actualTypeArguments[] = ((ParameterizedType) componentType).getActualTypeArguments();
                if (actualTypeArguments != null && actualTypeArguments.length >= 1) {
                    // Index 0 is taken from the type's own arguments: Map<String, Integer> yields
                    // String.
                    return ((ParameterizedType) componentType).getActualTypeArguments()[0];
                }
            }
        }
        return null;
    }

    /**
     * 获取一个映射(成员)值的类型
     * 
     * @param componentType
     * @return
     */
    public static Type getMapValueType(Type componentType) {
        if (componentType == null) {
            return null;
        }
        if (componentType instanceof ParameterizedType) {
            Type rawType = ((ParameterizedType) componentType).getRawType();
            Class<?> rawTypeClazz = rawType == null || !(rawType instanceof Class) ? null : (Class<?>) rawType;
            if (Map.class.isAssignableFrom(rawTypeClazz)) {
                Type actualTypeArguments[] = ((ParameterizedType) componentType).getActualTypeArguments();
                // Index 1 needs at least two arguments: Map<String, Integer> yields Integer, while
                // a Map subtype declaring one type argument yields null.
                if (actualTypeArguments != null && actualTypeArguments.length >= 2) {
                    return ((ParameterizedType) componentType).getActualTypeArguments()[1];
                }
            }
        }
        return null;
    }
}
