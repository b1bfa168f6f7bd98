/*
 * Holds one menu node filled by the menu parser in this package, which writes the package fields
 * directly; only the params accessor is exposed here. Nodes link upward through parent, downward
 * through children, and sideways to an optional recommend node.
 */
package com.velrinix.engine.application.data.impl;

import com.velrinix.engine.application.collection.NLData;
import com.velrinix.engine.application.collection.NLMutablePrimitive;
import com.velrinix.engine.application.data.DynamicMenu;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A menu entry as DefaultDynamicMenuParser fills it.
 */
public class DefaultDynamicMenu implements DynamicMenu {

    private static final long serialVersionUID = -3202957066584453585L;

    /**
     * An image by its local name and its remote address; either may be null.
     */
    public static class DefaultDynamicPath implements Serializable {

        private static final long serialVersionUID = 6588834357963187329L;

        final String local;
        final String remote;

        /**
         * Both values are stored as given, with no check that either one is set.
         */
        public DefaultDynamicPath(String local, String remote) {
            this.local = local;
            this.remote = remote;
        }
    }

    DynamicMenu.Type type;
    String id;
    String provider;
    String uiComponent;
    NLMutablePrimitive title;
    NLMutablePrimitive description;
    DefaultDynamicPath primaryImage;
    DefaultDynamicPath secondaryImage;
    NLData params;
    DefaultDynamicMenu parent;
    DefaultDynamicMenu recommend;
    ArrayList<DynamicMenu> children;

    @Override
    public NLData getParamsData() {
        return params;
    }
}
