/*
 * Holds the built-in configuration as three maps that DefaultBuiltInConfigurationParser fills
 * directly through package access. The getters hand out those same live maps.
 */
package com.velrinix.engine.application.data.impl;

import com.velrinix.engine.application.collection.NLMutablePrimitive;
import com.velrinix.engine.application.data.BuiltInConfiguration;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A BuiltInConfiguration as DefaultBuiltInConfigurationParser fills it. Pages and tabs are made by
 * the factories given to the parser, which tell them how to resolve params.
 */
public class DefaultBuiltInConfiguration implements BuiltInConfiguration {

    public abstract static class AbstractTab implements BuiltInConfiguration.Tab, Serializable {

        private static final long serialVersionUID = 8406744318092913497L;

        /**
         * Each tab subclass decides how its params are resolved. The parser only creates tabs
         * through the factory and groups them by tag, setting no fields on them.
         */
        protected abstract ParamsResolver getParamsResolver();
    }

    public abstract static class AbstractPage implements BuiltInConfiguration.Page, Serializable {

        private static final long serialVersionUID = -2690302627342883802L;

        /**
         * Package-private so the parser in this package can set it from the class attribute; null
         * when the element has none.
         */
        String className;

        @Override
        public String getClassName() {
            return className;
        }

        /**
         * Each page subclass supplies the resolver for its own params.
         */
        protected abstract ParamsResolver getParamsResolver();
    }

    public interface AbstractTabsFactory {

        AbstractTab newInstance();
    }

    public interface AbstractPagesFactory {

        AbstractPage newInstance();
    }

    /**
     * LinkedHashMaps keep the document order of first appearance. A repeated page id or param name
     * replaces the value but keeps its place.
     */
    final Map<String, Page> pages = new LinkedHashMap<>();
    final Map<String, List<Tab>> tabs = new LinkedHashMap<>();
    final Map<String, NLMutablePrimitive> params = new LinkedHashMap<>();

    @Override
    public Map<String, Page> getPages() {
        return pages;
    }

    @Override
    public Map<String, List<Tab>> getTabs() {
        return tabs;
    }

    @Override
    public Map<String, NLMutablePrimitive> getParams() {
        return params;
    }
}
