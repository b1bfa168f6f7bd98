package com.norvevex.haloha.bean;

import java.io.Serializable;

/**
 * A Qiniu upload key and its upload token.
 */
public class ImageSign implements Serializable {

    private static final long serialVersionUID = 2893367236931012457L;

    private String key;
    private String sig;

    public String getKey() {
        return key;
    }

    public String getSig() {
        return sig;
    }
}
