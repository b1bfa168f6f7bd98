package com.velrinix.common.parser.reader;

import java.util.List;
import java.util.Map;

/**
 * 数据读取器规范
 * <p/>
 * 
 */
public interface Reader {

    /**
     * 根据相对路径，定位到相对子数据结点
     * 
     * @param root
     * @param path
     * @return
     */
    Reader getReader(Reader root, String[] path);

    /**
     * 获取当前结点相对名为<code>name</code>的子数据结点
     * 
     * @param name
     * @return
     */
    Reader getReader(String name);

    /**
     * 获取当前结点相对名为<code>name</code>的若干子数据结点
     * 
     * @param name
     * @return
     */
    List<Reader> getReaders(String name);

    /**
     * 获取当前结点相对名为<code>name</code>的若干子数据结点
     * 
     * @param name
     * @return
     */
    Map<String, Reader> getReadersMap(String name);

    /**
     * 获取当前结点相对名为<code>name</code>的节点里存储的字符串值
     * 
     * @param name
     * @return
     */
    String getString(String name);

}
