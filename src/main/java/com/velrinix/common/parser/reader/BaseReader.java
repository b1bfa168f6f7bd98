/*
 * Walks a reader tree from a root, one getReader(name) call per path segment; a null path returns
 * the root, and any missing step returns null.
 */
package com.velrinix.common.parser.reader;

/**
 * 一个行为数据读取器
 * <p/>
 * 
 */
public abstract class BaseReader implements Reader {

    public Reader getReader(Reader root, String[] path) {
        if (root == null) {
            return null;
        }
        if (path == null) {
            return root;
        }
        Reader node = root;
        for (String name : path) {
            node = node.getReader(name);
            if (node == null) {
                return null;
            }
        }
        return node;
    }
}
