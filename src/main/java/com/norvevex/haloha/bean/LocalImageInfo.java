package com.norvevex.haloha.bean;

import java.io.Serializable;

/**
 * One image of a work waiting for its Qiniu upload: the upload key and token from the server, the
 * local file and whether it has been sent.
 */
public class LocalImageInfo implements Serializable {

    private static final long serialVersionUID = -1805310390786471593L;

    private String key;
    private String sig;
    private String localPath;
    private boolean uploaded;

    public String getKey() {
        return key;
    }

    public String getSig() {
        return sig;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public boolean isUploaded() {
        return uploaded;
    }

    public void setUploaded(boolean uploaded) {
        this.uploaded = uploaded;
    }
}
