package com.velrinix.common.parser;

import com.velrinix.common.parser.reflect.Transmit;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One node of the parse tree handed to a TypeAdapter: the type to build, the key it is read under
 * and the annotations that steer the reading.
 */
public class Node {
    private static final Annotation[] NO_ANNOTATIONS = new Annotation[0];

    private final Type type;
    private final String key;
    private final Annotation[] annotations;

    /**
     * A root node: no key, so the adapter reads the current reader itself.
     */
    public Node(Type type) {
        this(type, null, null);
    }

    /**
     * A field node: read under the field name, with the field's annotations.
     */
    public Node(Field field) {
        this(field.getGenericType(), field.getName(), field.getAnnotations());
    }

    /**
     * An element node of a collection, map or array: no key, with the annotations passed down from
     * its parent.
     */
    public Node(Type type, Annotation[] annotations) {
        this(type, null, annotations);
    }

    private Node(Type type, String key, Annotation[] annotations) {
        this.type = type;
        this.key = key;
        this.annotations = annotations == null ? NO_ANNOTATIONS : annotations;
    }

    public Type type() {
        return type;
    }

    public String key() {
        return key;
    }

    @SuppressWarnings("unchecked")
    public <A extends Annotation> A getAnnotation(Class<A> annotationClass) {
        for (Annotation annotation : annotations) {
            if (annotation.annotationType() == annotationClass) {
                return (A) annotation;
            }
        }
        return null;
    }

    /**
     * The annotations whose type is marked {@code @Transmit(transmit = true)}; these are passed on
     * to the element nodes.
     */
    public Annotation[] getTransmittableAnnotations() {
        List<Annotation> result = new ArrayList<Annotation>();
        for (Annotation annotation : annotations) {
            Transmit transmit = annotation.annotationType().getAnnotation(Transmit.class);
            if (transmit != null && transmit.transmit()) {
                result.add(annotation);
            }
        }
        return result.toArray(new Annotation[result.size()]);
    }

    @Override
    public String toString() {
        return "Node{" +
                "type=" + type +
                ", key='" + key + '\'' +
                ", annotations=" + Arrays.toString(annotations) +
                '}';
    }
}
