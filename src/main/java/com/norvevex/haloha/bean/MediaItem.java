package com.norvevex.haloha.bean;

import java.io.Serializable;

/**
 * Element of MediaListResponse. No member of it is read.
 */
public class MediaItem implements Serializable {

    private static final long serialVersionUID = -6466146356498934931L;
}
