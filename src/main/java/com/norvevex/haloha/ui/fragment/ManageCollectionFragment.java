/*
 * Edits one work collection: creates it, renames it, or deletes it through
 * ManageCollectionPresenter. This fragment acts as the CollectionManageView that receives the
 * presenter's results. The arguments supply the page mode and an optional WorkCollection; with no
 * collection the complete action adds a new one, otherwise it updates the existing one by its cid.
 * Delete asks for confirmation first. After a successful response, it broadcasts COLLECTION_DELETE
 * or COLLECTION_UPDATE on RxBus with the returned collection, then closes the host activity.
 */
package com.norvevex.haloha.ui.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatButton;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.norvevex.haloha.R;
import com.norvevex.haloha.bean.RxBusPassenger;
import com.norvevex.haloha.bean.WorkCollection;
import com.norvevex.haloha.presenter.CollectionManageView;
import com.norvevex.haloha.presenter.ManageCollectionPresenter;
import com.norvevex.haloha.response.CollectionResponse;
import com.norvevex.haloha.ui.activity.SecondActivity;
import com.norvevex.haloha.ui.fragment.base.HLBaseMVPFragment;
import com.velrinix.engine.application.manager.ConfigurationManager;

import gorden.rxbus2.RxBus;

/**
 * 描述：收藏夹管理页（修改名称、删除）
 */
public class ManageCollectionFragment extends HLBaseMVPFragment<ManageCollectionPresenter>
        implements CollectionManageView, View.OnClickListener {

    private SecondActivity.Page page;
    private EditText etTitle;
    private WorkCollection collection;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Requires arguments to be set; the page mode and the collection are read from two
        // different keys.
        page = (SecondActivity.Page) getArguments().getSerializable("hl.key.page");
        //传过来收藏夹数据
        collection = (WorkCollection) getArguments().getParcelable("nl.key.parcelable");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_create_collection, container, false);
    }

    @Override
    protected ManageCollectionPresenter onLoadPresenter() {
        return new ManageCollectionPresenter();
    }

    @Override
    protected void initViews(View root, Bundle savedInstance) {
        etTitle = (EditText) root.findViewById(R.id.et_title);
        etTitle.setHint(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.change.collection.name"));
        AppCompatButton btDelete = (AppCompatButton) root.findViewById(R.id.tv_delete);
        btDelete.setText(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.delete"));
        // A null collection means create mode, so the field stays empty and only shows the hint.
        if (collection != null) {
            etTitle.setText(collection.getCname());
        }
        btDelete.setOnClickListener(this);
        // The button is hidden only on the add page; on any other page it stays visible even
        // without a collection, and onClick then does nothing.
        if (page == SecondActivity.Page.PAGE_ADD_COLLECTION) { //是创建目录页面
            btDelete.setVisibility(View.GONE);
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first removes the host's items, so only this fragment's complete action is
        // shown.
        menu.clear();
        inflater.inflate(R.menu.activity_create_collection, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_complete) {//完成
            String collectionName = etTitle.getText().toString();
            // An empty name consumes the event without a request; a name of only spaces still
            // passes, because isEmpty checks length only.
            if (TextUtils.isEmpty(collectionName)) {
                showMessage(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.message.input.name"));
                return true;
            }
            if (collection == null) {
                getPresenter().addCollection(collectionName);
            } else {
                getPresenter().updateCollection(collection.getCid(), collectionName);
            }
        }
        // The event still reaches the super method after a request is sent, and its result is what
        // gets returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onConnectError(String errorData) {
        showMessage(errorData);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_delete) {
            if (collection != null) {
                String string1 = ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.delete.fav.cate");
                String string2 = ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.ok");
                String string3 = ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.cancel");
                // The listener paired with the OK label deletes by cid; the cancel listener does
                // nothing, so the dialog just closes.
                showAlertDialog(string1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getPresenter().deleteCollection(collection.getCid());
                    }
                }, string2, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }, string3);
            }
        }
    }

    @Override
    public void response(CollectionResponse response, String action) {
        // A failed response leaves the screen open and shows nothing here.
        if (response.isSuccess()) {
            WorkCollection collection = response.getData();
            // Only the action "del" counts as a delete; an add or a rename both go out as
            // COLLECTION_UPDATE. The local variable shadows the field, so subscribers get the
            // server's copy.
            if (TextUtils.equals("del", action)) {
                RxBus.get().send(new RxBusPassenger(RxBusPassenger.RxBusType.COLLECTION_DELETE, collection));
            } else {
                RxBus.get().send(new RxBusPassenger(RxBusPassenger.RxBusType.COLLECTION_UPDATE, collection));
            }
            // Finishes only after the event is sent, so listeners receive it before the page
            // closes.
            getActivity().finish();
        }
    }
}
