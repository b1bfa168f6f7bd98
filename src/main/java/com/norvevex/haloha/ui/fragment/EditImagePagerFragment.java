/*
 * Shows the fragment_edit_image_pager layout and adds no behaviour beyond HLBaseFragment.
 */
package com.norvevex.haloha.ui.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvevex.haloha.R;
import com.norvevex.haloha.ui.fragment.base.HLBaseFragment;

public class EditImagePagerFragment extends HLBaseFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_edit_image_pager,container,false);
    }
}
