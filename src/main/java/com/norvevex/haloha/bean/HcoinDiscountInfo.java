/*
 * Holds two lists of DiscountInfo entries, discounts and items; the getters and setters store and
 * return the given list references as they are, with no copying or null checks.
 */
package com.norvevex.haloha.bean;

import java.util.ArrayList;

public class HcoinDiscountInfo {
    private ArrayList<DiscountInfo> discounts;
    private ArrayList<DiscountInfo> items;

    public ArrayList<DiscountInfo> getDiscounts() {
        return discounts;
    }

    public void setDiscounts(ArrayList<DiscountInfo> discounts) {
        this.discounts = discounts;
    }

    public ArrayList<DiscountInfo> getItems() {
        return items;
    }

    public void setItems(ArrayList<DiscountInfo> items) {
        this.items = items;
    }
}
