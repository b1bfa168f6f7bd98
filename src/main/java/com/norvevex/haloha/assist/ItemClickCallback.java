/*
 * Callback that receives a clicked view together with its Work item.
 */
package com.norvevex.haloha.assist;

import android.view.View;

import com.norvevex.haloha.bean.Work;

public interface ItemClickCallback {
    void onItemClick(View view, Work work);
}
