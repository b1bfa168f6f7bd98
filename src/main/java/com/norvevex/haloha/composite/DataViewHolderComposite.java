/*
 * Contract for an object that takes a single data item of type T.
 */
package com.norvevex.haloha.composite;

public interface DataViewHolderComposite<T> {
    void setData(T data);
}
