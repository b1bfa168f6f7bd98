package com.norvevex.haloha.bean;

import java.io.Serializable;

/**
 * Paging block of a list answer. Page-number lists echo the requested page in current; cursor
 * lists echo the requested time in currtime and give the cursor of the following page in next
 * (0 when there is none).
 */
public class Page implements Serializable {

    private static final long serialVersionUID = 2137436523402906431L;

    private int current;
    private int count;
    private int total;
    private long next;
    private long currtime;

    public int getCurrent() {
        return current;
    }

    public int getCount() {
        return count;
    }

    public int getTotal() {
        return total;
    }

    public long getNext() {
        return next;
    }

    public long getCurrtime() {
        return currtime;
    }
}
