/*
 * Shows one reorderable list of works and submits its order to the presenter. The mode comes from
 * the "position" argument, or from a collection passed as param_parcelable_1, which forces
 * position 5. That mode picks the title, the empty text and the load request in getData. Rows can
 * be dragged through an ItemTouchHelper, and submit passes the adapter's current order and the
 * position to rankWorks. Results come back through two onResponse overloads. A "seq" result
 * broadcasts STUDIO_SEQ with the position and finishes the activity. Other results fill the list,
 * and collection lists are first turned into Work rows.
 */
package com.norvevex.haloha.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.norvevex.haloha.R;
import com.norvevex.haloha.adapter.SequenceWorkAdapter;
import com.norvevex.haloha.assist.QuickRecyclerDragCallBack;
import com.norvevex.haloha.bean.Image;
import com.norvevex.haloha.bean.RxBusPassenger;
import com.norvevex.haloha.bean.SubmitWorkSign;
import com.norvevex.haloha.bean.Work;
import com.norvevex.haloha.bean.WorkCollection;
import com.norvevex.haloha.composite.HeaderRecyclerView;
import com.norvevex.haloha.presenter.DemeanourPresenter;
import com.norvevex.haloha.presenter.DemeanourView;
import com.norvevex.haloha.response.CollectionListResponse;
import com.norvevex.haloha.response.WorkListResponse;
import com.norvevex.haloha.ui.activity.SecondActivity;
import com.norvevex.haloha.ui.fragment.base.HLBaseMVPFragment;
import com.velrinix.engine.application.manager.ConfigurationManager;

import gorden.rxbus2.RxBus;

import java.util.ArrayList;

public class StudioSequenceFragment extends HLBaseMVPFragment<DemeanourPresenter> implements DemeanourView,
        SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener, View.OnClickListener {

    private SequenceWorkAdapter worksAdapter;
    private HeaderRecyclerView rvCollection;
    private SwipeRefreshLayout swLayout;
    private View vEmpty;
    private int position;
    private WorkCollection colleciton;
    private ItemTouchHelper mItemTouchHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RxBus.get().register(this);
        // getInt returns 0 when the key is missing, which selects master mode.
        position = getArguments().getInt("position");
        colleciton = getArguments().getParcelable("param_parcelable_1");
        if (colleciton != null) {
            // 5 matches none of isMaster, isCollection, isMiem or isMenu, so only the
            // collection-work-list branches apply. For example, position 1 plus a collection
            // becomes 5 and loads that collection's works, not the collection list.
            position = 5;
        }
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_message_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The collection check comes first here, in initViews and in getData, so a passed
        // collection always wins.
        if (isCollectionWorkList()) {
            setTitle(colleciton.getCname());
        } else if (isCollection()) {
            setTitle(ConfigurationManager.NLConfigurations.NLLocalization.getString("ui.portfolio"));
        } else if (isMaster()) {
            setTitle(ConfigurationManager.NLConfigurations.NLLocalization.getString("ui.master.work"));
        } else if (isMenu()) {
            setTitle(ConfigurationManager.NLConfigurations.NLLocalization.getString("ui.menu"));

        } else if (isMiem()) {
            setTitle(ConfigurationManager.NLConfigurations.NLLocalization.getString("ui.demeanour"));
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_submit_works, menu);
        menu.findItem(R.id.action_submit).setTitle(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.submit"));
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_submit) {
            // Sends the adapter's live list in its dragged order, with position telling the
            // presenter which list it is.
            getPresenter().rankWorks(worksAdapter.getData(),position);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected DemeanourPresenter onLoadPresenter() {
        return new DemeanourPresenter();
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        swLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.sw_layout);
        swLayout.setOnRefreshListener(this);
        rvCollection = (HeaderRecyclerView) rootView.findViewById(R.id.rv_collection);
        worksAdapter = new SequenceWorkAdapter(new ArrayList<Work>());
        vEmpty = LayoutInflater.from(getActivity()).inflate(R.layout.view_error, rvCollection, false);
        TextView tvError = (TextView) vEmpty.findViewById(R.id.tv_error);
        // No branch handles master mode, so its empty view keeps the layout's own text.
        if (isCollectionWorkList()) {
            tvError.setText(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.empty"));
        } else if (isCollection()) {
            tvError.setText(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.empty.collection"));
        } else if (isMiem()) {
            tvError.setText(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.empty"));
        } else if (isMenu()) {
            tvError.setText(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.empty"));
        }
        rvCollection.setAdapter(worksAdapter);
        // The drag callback is attached to the RecyclerView, and the adapter is given the same
        // helper.
        mItemTouchHelper = new ItemTouchHelper(new QuickRecyclerDragCallBack());
        mItemTouchHelper.attachToRecyclerView(rvCollection);
        worksAdapter.bindTouchHelper(mItemTouchHelper);
        // The first load happens here rather than in onResume.
        getData();
    }

    /**
     * Dispatches one request per mode. A position such as 4 matches nothing and loads nothing.
     */
    private void getData() {
        if (isCollectionWorkList()) {
            getPresenter().getStudioCollectionWrokList(colleciton);
        } else if (isMaster()) {
            getPresenter().getMasterWorkList(1);
        } else if (isCollection()) {
            getPresenter().getCollectionList();
        } else if (isMiem()) {
            getPresenter().getDemeanourDetail();
        } else if (isMenu()) {
            getPresenter().getStudioMenu();
        }
    }

    @Override
    public void hideLoading() {
        super.hideLoading();
        swLayout.setRefreshing(false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onConnectError(String errorMessage) {
        showMessage(errorMessage);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RxBus.get().unRegister(this);
    }

    @Override
    public void onRefresh() {
        // A refresh repeats the initial request for the current mode.
        getData();
    }

    @Override
    public void onLoadMoreRequested() {
        getPresenter().getNextPage();
    }

    @Override
    public void onClick(View view) {
        WorkCollection data = (WorkCollection) view.getTag(R.id.tag_item);
        switch (view.getId()) {
            case R.id.btn_submit:
                SecondActivity.actionStart(getActivity(), SecondActivity.Page.ADD_STUDIO_COLLECTION);
                break;
            case R.id.card_item:
                sendEvent("move_work");
                break;
        }
    }

    @Override
    public void onMediaSignGeted(ArrayList<SubmitWorkSign> data) {

    }

    @Override
    public void onResponse(WorkListResponse data, String type) {
        // A "seq" result means the submitted order was accepted. Its payload is the int position,
        // so StudioCollectionListFragment.onMoveSuccess, which requires a Work, ignores it.
        if (TextUtils.equals("seq",type)) {
            RxBusPassenger rxBusPassenger = new RxBusPassenger(RxBusPassenger.RxBusType.STUDIO_SEQ,position);
            RxBus.get().send(rxBusPassenger);
            getActivity().finish();
        } else {
            // The empty view is set before the data, so an empty result shows it.
            worksAdapter.setEmptyView(vEmpty);
            worksAdapter.setNewData(data.getData());

        }
    }

    @Override
    public void onResponse(CollectionListResponse data, String type) {
        // Each collection becomes a Work whose single Image is keyed by the cover, with cid from
        // pid, title from cname and description from pdesc. The same adapter, drag handling and
        // rankWorks can then serve collections too.
        ArrayList<WorkCollection> orgData = (ArrayList<WorkCollection>) data.getData();
        ArrayList<Work> dataList = new ArrayList<>();
        for (WorkCollection item : orgData) {
            Work work = new Work();
            ArrayList<Image> imgs = new ArrayList<>();
            Image image = new Image();
            image.setKey(item.getCover());
            imgs.add(image);
            work.setImgs(imgs);
            work.setCid(item.getPid());
            work.setWtitle(item.getCname());
            work.setWdesc(item.getPdesc());
            dataList.add(work);
        }
        worksAdapter.setEmptyView(vEmpty);
        worksAdapter.setNewData(dataList);
    }

    /**
     * Only position is stored, so an instance built here never enters collection-work-list mode.
     */
    public static StudioSequenceFragment getInstance(int positon) {
        StudioSequenceFragment collectionListFragment = new StudioSequenceFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("position", positon);
        collectionListFragment.setArguments(bundle);
        return collectionListFragment;
    }

    /**
     * Position codes: 0 is master, 1 is collection, 2 is miem and 3 is menu. A non-null collection
     * takes precedence over all of them.
     */
    public boolean isMaster() {
        return position == 0;
    }

    public boolean isCollection() {
        return position == 1;
    }

    public boolean isCollectionWorkList() {
        return colleciton != null;
    }

    public boolean isMiem() {
        return position == 2;
    }

    public boolean isMenu() {
        return position == 3;
    }

    @Override
    protected String getPageName() {
        return "FavoriteList";
    }
}
