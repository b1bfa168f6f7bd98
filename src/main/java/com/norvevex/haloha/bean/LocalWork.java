package com.norvevex.haloha.bean;

import java.io.Serializable;

/**
 * One work in a LocalWorks cache. No member of it is read.
 */
public class LocalWork implements Serializable {

    private static final long serialVersionUID = 5046613787163340318L;
}
