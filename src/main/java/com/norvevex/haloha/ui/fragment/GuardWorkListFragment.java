/*
 * Shows a paged, pull-to-refresh list of works in a fragment whose mode is set by the page value
 * in its arguments. The mode picks the title, the empty text, whether long-press actions exist and
 * which presenter call a confirmed delete makes. The presenter fetches pages and hands them back
 * through response(), which replaces or appends adapter data and, for the user's own list, shows a
 * count header. RxBus events, registered in onCreate and unregistered in onDestroy, reload or
 * patch the list. workDelte holds the last tapped or long-pressed work and is shared by the menu,
 * the delete dialog and several bus handlers.
 */
package com.norvevex.haloha.ui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.norvevex.haloha.R;
import com.norvevex.haloha.adapter.WorksAdapter;
import com.norvevex.haloha.application.manager.CollectionManager;
import com.norvevex.haloha.application.manager.ShareDataManager;
import com.norvevex.haloha.bean.RxBusPassenger;
import com.norvevex.haloha.bean.StudioInfo;
import com.norvevex.haloha.bean.UserInfo;
import com.norvevex.haloha.bean.Work;
import com.norvevex.haloha.bean.WorkCollection;
import com.norvevex.haloha.presenter.WorksListPresenter;
import com.norvevex.haloha.presenter.WorksListView;
import com.norvevex.haloha.response.CollectionResponse;
import com.norvevex.haloha.response.WorkListResponse;
import com.norvevex.haloha.ui.activity.SecondActivity;
import com.norvevex.haloha.ui.fragment.base.HLBaseMVPFragment;
import com.norvevex.haloha.utils.UIUtils;
import com.velrinix.engine.application.manager.ConfigurationManager.NLConfigurations.NLLocalization;

import gorden.rxbus2.RxBus;
import gorden.rxbus2.Subscribe;

import java.util.ArrayList;

/**
 * Acts as the view for WorksListPresenter, as the swipe-refresh listener and as the adapter's
 * load-more listener, so all three feed requests into the same presenter.
 */
public class GuardWorkListFragment extends HLBaseMVPFragment<WorksListPresenter> implements WorksListView, SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {
    private RecyclerView rvList;
    private SwipeRefreshLayout swLayout;
    private WorksAdapter worksAdapter;
    private UserInfo userInfo;
    private TextView tvCount;
    private View vEmpty;
    private View vError;
    /**
     * Last work the user tapped or long-pressed. The WORK_DELETE, COLLECTION_REMOVE and
     * WORK_DES_UPGRADE bus handlers act on it, so it must be set before those events arrive.
     */
    private Work workDelte;
    private WorkCollection collection;
    /**
     * Only activity results carrying this request code are read in onActivityResult.
     */
    private static final int REQUEST_CODE = 0x01AB;
    /**
     * Page mode read from the arguments. The mode checks below compare it with SecondActivity.Page
     * values, and a null page matches none of them.
     */
    private SecondActivity.Page page;
    /**
     * Running total for the header. It is seeded from the server's paging count on each first page
     * and lowered by one per delete.
     */
    private int workCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            userInfo = bundle.getParcelable("nl.key.parcelable");
            page = (SecondActivity.Page) bundle.getSerializable("hl.key.page");
            collection = bundle.getParcelable("param_parcelable_1");
        }
        // Registers before the first request is made, so bus events can reach the handler while
        // that load is still in flight.
        RxBus.get().register(this);
        // The first load is always getGuardList page 1, whatever the page mode. onRefresh repeats
        // the same call.
        getPresenter().getGuardList(1);
        if (isGuarded()) {
            setTitle(getString(R.string.work_guarded));
        } else {
            setTitle(NLLocalization.getString("myGuard"));
        }
    }

    private boolean isGuarded() {
        return page == SecondActivity.Page.WORK_GUARDED;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreate, so on the favorites page this activity title is set after the one
        // chosen there.
        if (isCollectionList()) {
            getActivity().setTitle(NLLocalization.getString("hl.ui.my.favorite"));
        }
    }

    private boolean isCollectionList() {
        return SecondActivity.Page.COLLECTION_WORK_LIST_PAGE == page;
    }

    private boolean isStudioCollectionWorkList() {
        return SecondActivity.Page.STUDIO_COLLECTION_WORK_LIST_PAGE == page;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_works_list, container, false);
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        rvList = (RecyclerView) view.findViewById(R.id.rv_list);
        swLayout = (SwipeRefreshLayout) view.findViewById(R.id.sw_layout);
        swLayout.setOnRefreshListener(this);


        // The views are kept in fields and inflated only once, so they survive view recreation.
        // Both come from the same error layout and differ only in their text.
        if (vError==null){
            vError = LayoutInflater.from(getActivity()).inflate(R.layout.view_error_work, swLayout, false);
        }
        if (vEmpty == null) {
            vEmpty = LayoutInflater.from(getActivity()).inflate(R.layout.view_error_work, swLayout, false);
        }
        TextView tvEmpty = (TextView) vEmpty.findViewById(R.id.tv_error);
        if (isCollectionList()) {
            tvEmpty.setText(NLLocalization.getString("hl.ui.empty.collection"));
        } else {
            tvEmpty.setText(NLLocalization.getString("hl.ui.empty"));
        }
        TextView tvError = (TextView) vError.findViewById(R.id.tv_error);
        tvError.setText(NLLocalization.getString("hl.ui.nomore"));
        // Recreate the adapter, keeping any data already loaded
        if (worksAdapter == null){
            worksAdapter = new WorksAdapter(null);
        }else{
            worksAdapter = new WorksAdapter(worksAdapter.getData());
        }
        worksAdapter.setHasCoin(true);
        // Binds load-more to rvList. Reaching the end of the list then calls onLoadMoreRequested,
        // which asks the presenter for the next page.
        worksAdapter.setOnLoadMoreListener(this, rvList);
        View vLoading = LayoutInflater.from(getActivity()).inflate(R.layout.view_loading, rvList, false);
        // The loading view stays as the empty view until the first response, where it is swapped
        // for vEmpty.
        worksAdapter.setEmptyView(vLoading);

        worksAdapter.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the Work stored on the clicked view under tag_item and keeps it in
                // workDelte for later bus events. A work flagged as deleted only shows a message
                // and never opens the detail page.
                workDelte = (Work) v.getTag(R.id.tag_item);
                if (workDelte.isDeleted()) {
                    showMessage(NLLocalization.getString("ui.work.delete"));
                    return;
                }
                SecondActivity.actionStart(getActivity(), SecondActivity.Page.WORK_DETAIL, workDelte);
            }
        });
        // Long-press menus exist only on the user's own work or life list, favorites and a studio
        // collection list. Other modes get no long-press handler.
        if (isMyWorkList() || isCollectionList() || isStudioCollectionWorkList()) {
            worksAdapter.setOnItemChildLongClickListener(new BaseQuickAdapter.OnItemChildLongClickListener() {
                @Override
                public boolean onItemChildLongClick(BaseQuickAdapter adapter, View view, int position) {
                    workDelte = (Work) view.getTag(R.id.tag_item);
                    if (workDelte.isDeleted()) {
                        showMessage(NLLocalization.getString("ui.work.delete"));
                        return false;
                    }
                    showPupMenu(view, workDelte);
                    return false;
                }
            });
        }
        rvList.setAdapter(worksAdapter);

        // Inflated here but attached as a header only in response(), and only for the viewer's own
        // list.
        tvCount = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.header_work_list, swLayout, false);
    }
    /**
     * Builds the long-press menu for one work. The order of the visibility steps matters:
     * favorites first hides edit and move, but the studio check that follows decides move's final
     * visibility, so a user with a studio still sees move on favorites.
     */
    private void showPupMenu(View v,Work work){
        PopupMenu popupMenu = new PopupMenu(getActivity(),v);
       popupMenu.getMenuInflater().inflate(R.menu.pup_menu_work,popupMenu.getMenu());
        popupMenu.getMenu().findItem(R.id.action_edit).setTitle(NLLocalization.getString("hl.ui.edit"));

        // Move is labelled as a copy when the work is not yet in a collection, and as a move when
        // it is.
        if(!work.belongToCollection()) {
            popupMenu.getMenu().findItem(R.id.action_move).setTitle(NLLocalization.getString("copyToStudioCollection"));
        }else{
            popupMenu.getMenu().findItem(R.id.action_move).setTitle(NLLocalization.getString("moveToStudioCollection"));

        }
        if (isCollectionList()){
            popupMenu.getMenu().findItem(R.id.action_edit).setVisible(false);
            popupMenu.getMenu().findItem(R.id.action_move).setVisible(false);
        }
        UserInfo currentUser = ShareDataManager.getDefault().getUserInfo();
        if (currentUser!=null&&currentUser.hasStudio()){

            popupMenu.getMenu().findItem(R.id.action_move).setVisible(true);

        }else{
            popupMenu.getMenu().findItem(R.id.action_move).setVisible(false);
        }
        if(isStudioCollectionWorkList()){
            // These two items exist only on a studio collection list and are added at run time
            // with ids from resources, so the switch below can match them.
            popupMenu.getMenu().add(Menu.NONE,R.id.action_set_cover,Menu.NONE, NLLocalization.getString("setAsCover"));
            popupMenu.getMenu().add(Menu.NONE,R.id.action_sequence,Menu.NONE,NLLocalization.getString("sequence"));
        }

        popupMenu.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()){
                case R.id.action_delete:
                    showPupwindowDelete(work);
                    break;
                case R.id.action_edit:
                    SecondActivity.actionStart(getActivity(), SecondActivity.Page.EDIT_DES, work);
                    break;
                case R.id.action_move:
                    SecondActivity.actionStart(getActivity(), SecondActivity.Page.STUDIO_COLLECTION_LIST_PAGE, work);
                    break;
                case R.id.action_set_cover:
                    // Uses the key of the work's first image as the new cover, so the work needs
                    // at least one image or get(0) throws.
                    getPresenter().updateCollectionCover(work.getImgs().get(0).getKey());
                    break;
                case R.id.action_sequence:
                    // Opens the sequence page with a fresh StudioInfo and the collection passed in
                    // through the arguments.
                    SecondActivity.actionStart(getActivity(), SecondActivity.Page.STUDIO_SEQUENCE,new StudioInfo(),collection);
                    break;
            }
            return true;
        });
        popupMenu.show();
    }

    /**
     * Asks for confirmation, then picks the presenter call from the page mode. In any other mode,
     * confirming does nothing.
     */
    private void showPupwindowDelete(final Work delteWork) {
        String msg = NLLocalization.getString("hl.ui.delete.work");
        if (isCollectionList()) {
            msg = NLLocalization.getString("hl.ui.delete.favorite");
        }
        showAlertDialog(NLLocalization.getString("hl.ui.notice"), msg, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (isMyWorkList()) {
                    getPresenter().deleteWork(delteWork);
                } else if (isCollectionList()) {
                    getPresenter().removeFromFavorite(delteWork);
                } else if (isStudioCollectionWorkList()) {
                    getPresenter().deleteWorkFromCollection(delteWork);
                }
            }
        }, NLLocalization.getString("hl.ui.ok"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }, NLLocalization.getString("hl.ui.cancel"));

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes and results, and null data, go straight to super.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String title = data.getStringExtra("title");
                String des = data.getStringExtra("des");
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void hideLoading() {
        super.hideLoading();
        // Stops the pull-to-refresh spinner whenever the base class hides loading, so both
        // refreshes and ordinary loads end it.
        swLayout.setRefreshing(false);
    }

    @Override
    public void onConnectError(String msg) {
        // Connection errors are shown by the adapter, not as a dialog.
        worksAdapter.setError(msg);
    }

    @Override
    protected WorksListPresenter onLoadPresenter() {
        return new WorksListPresenter();
    }

    @Override
    public void response(WorkListResponse response) {
        // The cast needs getData to return an ArrayList, otherwise a ClassCastException is thrown.
        ArrayList<Work> work = (ArrayList<Work>) response.getData();
        // From the first response on, an empty list shows the empty text instead of the loading
        // view.
        worksAdapter.setEmptyView(vEmpty);
        // An empty first page clears the list. An empty later page leaves the data as it is and
        // ends loading more.
        if (work == null || work.size() == 0) {
            if (response.isFirstPage()) {
                worksAdapter.setNewData(null);
            } else {
                worksAdapter.loadMoreEnd(true);
            }
        } else {
            if (response.isFirstPage()) {
                worksAdapter.setNewData(work);
                // The header appears when no user was passed in or the user is the signed-in one.
                // For example, a paging count of 12 sets workCount to 12 and the header text to
                // the worksCount format filled with 12.
                if (userInfo == null || UIUtils.isSelf(userInfo.getHaloha_id())) {
                    worksAdapter.setHeaderView(tvCount);
                    workCount = response.getPaging().getCount();
                    tvCount.setText(String.format(NLLocalization.getString("worksCount"), response.getPaging().getCount()));
                }
            } else {
                worksAdapter.addData(work);
            }
            // Ends the current load-more request, and then also ends paging when the server marks
            // this page as the last one.
            worksAdapter.loadMoreComplete();
            if (response.isLastPage()) {
                worksAdapter.loadMoreEnd(true);
            }
        }
    }

    /**
     * Only a result of 0 counts as success. The STUDIO_SEQ event sent with it is answered by the
     * STUDIO_SEQ branch of CollectionUpdate, which refreshes the list.
     */
    @Override
    public void moveSuccess(int result) {
        if (result == 0) {
            showMessage(NLLocalization.getString("setSuccess"));
            RxBus.get().send(new RxBusPassenger(RxBusPassenger.RxBusType.STUDIO_SEQ,collection));
        }
    }

    @Override
    public void onWorkDeleted(Work work) {
        // Matching goes through Work.equals. The header count drops by one from the server total
        // after each delete.
        int pos = worksAdapter.getData().indexOf(work);
        // A work not found in the list changes neither the data nor the count. When it is found, a
        // workCount of 12 becomes 11 and the header is rewritten with 11.
        if (pos >= 0) {
            worksAdapter.getData().remove(pos);
            worksAdapter.notifyDataSetChanged();
            workCount--;
            updateWorkCount(workCount);
        }
        if(isStudioCollectionWorkList()){
            // On a studio collection list, other STUDIO_SEQ subscribers are told a work left the
            // collection, whether or not it was found here.
            RxBus.get().send(new RxBusPassenger(RxBusPassenger.RxBusType.STUDIO_SEQ,work));
        }
    }

    private void updateWorkCount(int count) {
        tvCount.setText(String.format(NLLocalization.getString("worksCount"), count));
    }

    @Override
    public void onWorkLiked(Work work) {
        // Only redraws the rows. The list itself is not changed here.
        worksAdapter.notifyDataSetChanged();
    }

    @Override
    public void onFavoriteResponse(CollectionResponse response, Work work) {
        // Removes the unfavorited work the same way onWorkDeleted does, but leaves workCount and
        // the header untouched.
        int pos = worksAdapter.getData().indexOf(work);
        if (pos >= 0) {
            worksAdapter.getData().remove(pos);
            worksAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh always reloads the guard list from page 1.
        getPresenter().getGuardList(1);
    }

    /**
     * Dispatches each bus event by type, and only one branch runs per event. Several branches act
     * only in certain page modes, and the ones that find a row by position go through Work.equals.
     */
    @Subscribe
    public void CollectionUpdate(RxBusPassenger busPassenger) {
        Object data = busPassenger.getPassenger();
        if (busPassenger.getType() == RxBusPassenger.RxBusType.LOGOUT) {
            worksAdapter.setNewData(null);
        } else if (busPassenger.getType() == RxBusPassenger.RxBusType.LOGIN) {
            // After login, reloads page 1 through getdata, not getGuardList.
            getPresenter().getdata(1);
        } else if (busPassenger.getType() == RxBusPassenger.RxBusType.WORK_DELETE) {
            if (workDelte != null) {
                int pos = worksAdapter.getData().indexOf(workDelte);
                if (pos >= 0) {
                    worksAdapter.getData().remove(pos);
                    worksAdapter.notifyDataSetChanged();
                }
            }
        } else if (busPassenger.getType() == RxBusPassenger.RxBusType.COLLECTION_REMOVE && page == SecondActivity.Page.COLLECTION_WORK_LIST_PAGE) {
            // Refreshes only when a work was picked from this list earlier.
            if (workDelte != null) {
                getPresenter().refresh();
            }
        } else if (busPassenger.getType() == RxBusPassenger.RxBusType.COLLECTION_UPDATE) {
            if (data instanceof WorkCollection && page == SecondActivity.Page.COLLECTION_WORK_LIST_PAGE) {
                getActivity().setTitle(((WorkCollection) data).getCname());
                if (collection != null)
                    collection.setCname(((WorkCollection) data).getCname());
                // Rebuilds the options menu so it reflects the new collection name.
                getActivity().supportInvalidateOptionsMenu();
            }
        } else if (busPassenger.getType() == RxBusPassenger.RxBusType.COLLECTION_DELETE) {
            if (data instanceof WorkCollection && page == SecondActivity.Page.COLLECTION_WORK_LIST_PAGE) {
                getActivity().setTitle(NLLocalization.getString("hl.ui.my.favorite"));
                // Drops the deleted collection from the shared CollectionManager list and clears
                // the presenter's category id before fetching page 1, so the page falls back to
                // the plain favorites list.
                CollectionManager.getInstance().getCollections().remove(collection);
                collection = null;
                getPresenter().setCategoryId(null);
                getPresenter().getdata(1);
                getActivity().supportInvalidateOptionsMenu();
            }

        } else if (busPassenger.getType() == RxBusPassenger.RxBusType.WORK_LIST) {
            getPresenter().getMyWorkList(1);
        } else if (busPassenger.getType() == RxBusPassenger.RxBusType.LIFE_LIST) {
            getPresenter().getMyLifeList(1);

        } else if (busPassenger.getType() == RxBusPassenger.RxBusType.SUBMIT_WORK_SUCCESS) {
            if (isMyWorkList()||isStudioCollectionWorkList()) {
                getPresenter().refresh();
            }
        } else if(busPassenger.getType() == RxBusPassenger.RxBusType.STUDIO_SEQ){
            getPresenter().refresh();
        }else if(busPassenger.getType()== RxBusPassenger.RxBusType.WORK_DES_UPGRADE){
            if (data instanceof Work&&workDelte!=null){
                // Copies the new description and tags into the held Work object in place. The list
                // is redrawn only when that object is still present.
                workDelte.setWdesc(((Work) data).getWdesc());
                workDelte.setTags(((Work) data).getTags());
                int pos = worksAdapter.getData().indexOf(workDelte);
                if (pos>=0){
                    worksAdapter.notifyDataSetChanged();
                }
            }
        }else if(busPassenger.getType() == RxBusPassenger.RxBusType.SUBMIT_WORK){
            if(data instanceof Work&&isStudioCollectionWorkList()) {
                // A newly submitted work is put at the top, and only on a studio collection list.
                worksAdapter.addData(0, (Work) data);
                worksAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onLoadMoreRequested() {
        // The presenter keeps track of which page comes next.
        getPresenter().loadMore();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate. Until this runs, bus events keep reaching the
        // handler even while the view is gone, and the adapter field outlives the view.
        RxBus.get().unRegister(this);
    }

    public boolean isMyWorkList() {
        // The life list counts as one of the user's own lists, so it also gets long-press menus
        // and deleteWork.
        return SecondActivity.Page.MY_WORK_LIST == page || SecondActivity.Page.MY_LIFE_LIST == page;
    }

    public boolean isMyLifeList() {
        return SecondActivity.Page.MY_LIFE_LIST == page;
    }

    @Override
    protected String getPageName() {
        // Pages that are neither favorites nor the user's own list report an empty name.
        String pageName = "";
        if (isCollectionList()) {
            pageName = "Favorite";
        } else if (isMyWorkList()) {
            pageName = "WorkListGrid";
        }
        return pageName;
    }
}
