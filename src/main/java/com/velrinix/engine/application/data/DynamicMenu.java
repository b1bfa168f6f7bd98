package com.velrinix.engine.application.data;

import com.velrinix.engine.application.collection.NLData;

import java.io.Serializable;

/**
 * A menu entry of the configuration, with its children; passed to screens as a Serializable
 * extra.
 */
public interface DynamicMenu extends Serializable {

    /**
     * The kinds of menu entry, by the lowercase code of the "type" key. The code defines none yet,
     * so an entry's type is null.
     */
    enum Type {
        ;

        public final String code;

        Type(String code) {
            this.code = code;
        }
    }

    /**
     * @return The entry's "params" object, or null when it has none.
     */
    NLData getParamsData();
}
