package com.norvevex.haloha.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;

/**
 * A recharge option: a fixed amount shown as text (item type 1), or the field for a typed amount
 * (item type 0) with name as its hint.
 */
public class DiscountInfo implements MultiItemEntity, Serializable {

    private static final long serialVersionUID = 7385218744090622641L;

    private String name;
    private int amount;
    private boolean isText;

    public String getName() {
        return name;
    }

    public int getAmount() {
        return amount;
    }

    public boolean isText() {
        return isText;
    }

    @Override
    public int getItemType() {
        return isText ? 1 : 0;
    }
}
