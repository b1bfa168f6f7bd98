package com.velrinix.engine.application.data;

import com.velrinix.engine.application.collection.NLMutablePrimitive;

import java.util.List;
import java.util.Map;

/**
 * The configuration bundled with the app: params by name, pages by id, tab lists by tag.
 */
public interface BuiltInConfiguration {

    interface Page {

        String getClassName();
    }

    interface Tab {
    }

    /**
     * Resolves a param for a page or tab, given the page's or tab's own params.
     */
    interface ParamsResolver {

        String resolveParam(String key, Map<String, NLMutablePrimitive> params);
    }

    Map<String, Page> getPages();

    Map<String, List<Tab>> getTabs();

    Map<String, NLMutablePrimitive> getParams();
}
