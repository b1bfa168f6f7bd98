/*
 * Compares an old and a new Category list for DiffUtil, treating two entries as the same item when
 * their category abbreviations are equal strings.
 */
package com.norvevex.haloha.assist;

import android.support.v7.util.DiffUtil;
import android.text.TextUtils;

import com.norvevex.haloha.bean.Category;

import java.util.List;

public class DiffCallBack extends DiffUtil.Callback {

    private List<Category> mOldDatas, mNewDatas;

    public DiffCallBack(List<Category> oldDatas, List<Category> newDatas) {
        mOldDatas = oldDatas;
        mNewDatas = newDatas;
    }

    @Override
    public int getOldListSize() {
        // A null list counts as empty, so DiffUtil asks for no positions in it and the get calls
        // below are not reached for that list.
        return mOldDatas != null ? mOldDatas.size() : 0;
    }

    @Override
    public int getNewListSize() {
        return mNewDatas != null ? mNewDatas.size() : 0;
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        return TextUtils.equals(mOldDatas.get(oldItemPosition).getCategoryAbbr(), mNewDatas.get(newItemPosition).getCategoryAbbr());
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        // This uses the same abbreviation test as areItemsTheSame, so a matched pair is always
        // reported as unchanged and DiffUtil sends no change update for it.
        return TextUtils.equals(mOldDatas.get(oldItemPosition).getCategoryAbbr(), mNewDatas.get(newItemPosition).getCategoryAbbr());
    }
}
