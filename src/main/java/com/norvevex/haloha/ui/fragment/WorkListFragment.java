/*
 * Shows a paged grid of works for several kinds of page (own works or life posts, favorites, a
 * studio collection), chosen by the page value in the fragment arguments. WorksListPresenter
 * fetches the data and calls back response(), which fills WorksAdapter. Pull-to-refresh restarts
 * at page 1, and the adapter's load-more asks the presenter for the next page. Taps open a studio,
 * profile or detail pager, and long-presses open a popup menu whose delete path goes through a
 * confirmation dialog to a presenter call chosen by page kind. RxBus events, registered in
 * onCreate and unregistered in onDestroy, patch or reload the list, and workDelte carries the last
 * touched work between the click handlers and those events.
 */
package com.norvevex.haloha.ui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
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
import com.norvevex.haloha.ui.activity.ProfileActivity;
import com.norvevex.haloha.ui.activity.SecondActivity;
import com.norvevex.haloha.ui.activity.StudioActivity;
import com.norvevex.haloha.ui.fragment.base.HLBaseMVPFragment;
import com.norvevex.haloha.utils.UIUtils;
import com.velrinix.engine.application.manager.ConfigurationManager;

import gorden.rxbus2.RxBus;
import gorden.rxbus2.Subscribe;

import java.util.ArrayList;

/**
 * The page value decides the title, the empty text, which long-press and menu items exist, which
 * presenter call a delete makes, and which bus events have an effect.
 */
@SuppressWarnings("NullableProblems")
public class WorkListFragment extends HLBaseMVPFragment<WorksListPresenter> implements WorksListView, SwipeRefreshLayout.OnRefreshListener,
        BaseQuickAdapter.RequestLoadMoreListener {

    private RecyclerView rvList;
    private SwipeRefreshLayout swLayout;
    private WorksAdapter worksAdapter;
    private UserInfo userInfo;
    /**
     * Holds the work most recently tapped or long-pressed; the WORK_DELETE, COLLECTION_REMOVE and
     * WORK_DES_UPGRADE events act on this work, so each new tap or long-press changes their
     * target.
     */
    private Work workDelte;
    private static final int REQUEST_CODE = 427;
    private TextView tvCount;
    /**
     * Mirrors the number shown in the header so onWorkDeleted can lower it by one without a new
     * request.
     */
    private int workCount;
    /**
     * Null when no arguments were set, in which case every is*List check returns false and the
     * list behaves as a plain list with no long-press menu.
     */
    private SecondActivity.Page page;
    private View vEmpty, vError;
    /**
     * Forwarded to the detail pager and the sequence screen, renamed on COLLECTION_UPDATE and
     * cleared on COLLECTION_DELETE.
     */
    private WorkCollection collection;

    public WorkListFragment() {
        // Required empty public constructor
    }

    /**
     * Stores the data and page under the same keys that onCreate reads back; the data is read
     * there as the UserInfo whose lists are shown.
     */
    public static WorkListFragment getInstance(SecondActivity.Page page, Parcelable data) {
        WorkListFragment fragment = new WorkListFragment();
        Bundle args = new Bundle();
        args.putParcelable("nl.key.parcelable", data);
        args.putSerializable("hl.key.page", page);
        fragment.setArguments(args);
        return fragment;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (null != bundle) {
            userInfo = bundle.getParcelable("nl.key.parcelable");
            page = (SecondActivity.Page) bundle.getSerializable("hl.key.page");
            // Read from the same arguments bundle, so it is null unless the bundle carries a value
            // under this key.
            collection = bundle.getParcelable("param_parcelable_1");
        }
        // Registration lasts until onDestroy, so events are also delivered while the view is torn
        // down and rebuilt between onDestroyView and onCreateView.
        RxBus.get().register(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only the favorites page sets the title; a null userInfo is treated like the signed-in
        // user's own favorites.
        if (isCollectionList()) {
            if (userInfo != null && !UIUtils.isSelf(userInfo.getHaloha_id())) {
                getActivity().setTitle(ConfigurationManager.NLConfigurations.NLLocalization.getString("otherFavorite"));
            } else {
                getActivity().setTitle(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.my.favorite"));
            }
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
        rvList = view.findViewById(R.id.rv_work_list);
        swLayout = view.findViewById(R.id.sw_layout);
        swLayout.setOnRefreshListener(this);
        // Both placeholder views survive view recreation; vEmpty is detached from its old parent
        // first, because a view that still has a parent cannot be attached again as the adapter's
        // empty view.
        if (vError == null) {
            vError = LayoutInflater.from(getActivity()).inflate(R.layout.view_error_work, swLayout, false);
        }
        if (vEmpty == null) {
            vEmpty = LayoutInflater.from(getActivity()).inflate(R.layout.view_error_work, swLayout, false);
        } else if (vEmpty.getParent() instanceof ViewGroup) {
            ((ViewGroup) vEmpty.getParent()).removeView(vEmpty);
        }
        TextView tvEmptyText = vEmpty.findViewById(R.id.tv_error);
        if (isCollectionList()) {
            tvEmptyText.setText(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.empty.collection"));
        } else {
            tvEmptyText.setText(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.empty"));
        }
        TextView tvNomore = vError.findViewById(R.id.tv_error);
        tvNomore.setText(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.nomore"));
        // On recreation the new adapter starts from the old adapter's data, so returning to this
        // fragment shows the already loaded list without a new request.
        if (null == worksAdapter) {
            worksAdapter = new WorksAdapter(null);
        } else {
            worksAdapter = new WorksAdapter(worksAdapter.getData());
        }
        worksAdapter.setOnLoadMoreListener(this, rvList);
        // The loading view stays as the empty view until the first response swaps in vEmpty.
        View vLoading = LayoutInflater.from(getActivity()).inflate(R.layout.view_loading, rvList, false);
        worksAdapter.setEmptyView(vLoading);
        worksAdapter.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: a deleted work only shows a notice, a failed upload shows
                // the server result or a generic notice, a studio item opens the studio screen,
                // and only then is the profile or detail pager opened.
                workDelte = (Work) v.getTag(R.id.tag_item);
                if (workDelte.isDeleted()) {
                    showMessage(ConfigurationManager.NLConfigurations.NLLocalization.getString("ui.work.delete"));
                    return;
                }
                if (workDelte.isUploadFailed()) {
                    String result = workDelte.getResult();
                    if (!TextUtils.isEmpty(result)) {
                        showMessage(result);
                    } else {
                        showMessage(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.notice.upload.failed"));
                    }
                    return;
                }
                if (workDelte.isStudio()) {
                    StudioActivity.Companion.actionStart(getActivity(), workDelte.getDesigner());
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putParcelable("nl.key.parcelable", getArguments().getParcelable("nl.key.parcelable"));
                bundle.putParcelable("param_parcelable_1", collection);
                // Favorites and studio collection lists both open the pager in collection-pager
                // mode; every other page passes its own page through.
                if (SecondActivity.Page.COLLECTION_WORK_LIST_PAGE == page || SecondActivity.Page.STUDIO_COLLECTION_WORK_LIST_PAGE == page) {
                    bundle.putSerializable("hl.key.page", SecondActivity.Page.COLLECTION_WORK_PAGER_PAGE);
                } else {
                    bundle.putSerializable("hl.key.page", page);
                }
                if (workDelte.isProfile()) {
                    ProfileActivity.Companion.actionStart(getActivity(), workDelte);
                } else {
                    // The pager gets the presenter's current page number, the tapped work's index
                    // (the third item gives 2) and the whole loaded list, so it can keep paging
                    // from where this list stands.
                    bundle.putInt("page", getPresenter().getCurrentPage());
                    bundle.putInt("position", worksAdapter.getData().indexOf(workDelte));
                    bundle.putParcelableArrayList("nl.key.parcelable.array", (ArrayList<? extends Parcelable>) worksAdapter.getData());
                    bundle.putString("from", "self");
                    SecondActivity.actionStart(getActivity(), SecondActivity.Page.WORK_DETAIL_PAGER, bundle);
                }

            }
        });
        // Long-press menus exist only on the own-works, own-life, favorites and studio collection
        // pages.
        if (isMyWorkList() || isCollectionList() || isStudioCollectionWorkList()) {
            worksAdapter.setOnItemChildLongClickListener(new BaseQuickAdapter.OnItemChildLongClickListener() {
                @Override
                public boolean onItemChildLongClick(BaseQuickAdapter adapter, View view, int position) {
                    workDelte = (Work) view.getTag(R.id.tag_item);
                    if (workDelte.isDeleted()) {
                        showMessage(ConfigurationManager.NLConfigurations.NLLocalization.getString("ui.work.delete"));
                        return false;
                    }
                    // A work that is on chain and not rejected gets no menu; a rejected on-chain
                    // work still does.
                    if ((workDelte.isOnChain() && !workDelte.isRejectedChain())) {
                        return false;
                    }
                    showPupMenu(view, workDelte);
                    return false;
                }
            });
        }
        rvList.setAdapter(worksAdapter);
        tvCount = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.header_work_list, swLayout, false);
    }

    /**
     * Builds the long-press menu per work: the move item's title depends on whether the work
     * already belongs to a collection, while its visibility is decided by the user and page checks
     * that follow.
     */
    private void showPupMenu(View v, final Work work) {
        PopupMenu popupMenu = new PopupMenu(getActivity(), v);
        popupMenu.getMenuInflater().inflate(R.menu.pup_menu_work, popupMenu.getMenu());
        popupMenu.getMenu().findItem(R.id.action_edit).setTitle(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.edit"));
        if (!work.belongToCollection())
            popupMenu.getMenu().findItem(R.id.action_move).setTitle(ConfigurationManager.NLConfigurations.NLLocalization.getString("copyToStudioCollection"));
        else {
            popupMenu.getMenu().findItem(R.id.action_move).setTitle(ConfigurationManager.NLConfigurations.NLLocalization.getString("moveToStudioCollection"));
        }
        // This hides action_move on favorites; the studio check below keeps it hidden there.
        if (isCollectionList()) {
            popupMenu.getMenu().findItem(R.id.action_edit).setVisible(false);
            popupMenu.getMenu().findItem(R.id.action_move).setVisible(false);
        }
        // Final rule for move: it is shown only when the signed-in user from ShareDataManager, not
        // the fragment's userInfo, has a studio and the page is not favorites; on favorites it
        // stays hidden whatever the user has.
        UserInfo userInfo = ShareDataManager.getDefault().getUserInfo();
        if (userInfo != null && userInfo.hasStudio() && !isCollectionList()) {
            popupMenu.getMenu().findItem(R.id.action_move).setVisible(true);
        } else {
            popupMenu.getMenu().findItem(R.id.action_move).setVisible(false);
        }
        // Set-cover and sequence items are not in the menu resource and are added here only for
        // studio collection lists.
        if (isStudioCollectionWorkList()) {
            popupMenu.getMenu().add(0, R.id.action_set_cover, 0, ConfigurationManager.NLConfigurations.NLLocalization.getString("setAsCover"));
            popupMenu.getMenu().add(0, R.id.action_sequence, 0, ConfigurationManager.NLConfigurations.NLLocalization.getString("sequence"));
        }
        popupMenu.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case R.id.action_edit:
                    SecondActivity.actionStart(getActivity(), SecondActivity.Page.EDIT_DES, work);
                    break;
                case R.id.action_set_cover:
                    // Uses the key of the work's first image as the collection cover, so the work
                    // must have at least one image.
                    getPresenter().updateCollectionCover(work.getImgs().get(0).getKey());
                    break;
                case R.id.action_move:
                    SecondActivity.actionStart(getActivity(), SecondActivity.Page.STUDIO_COLLECTION_LIST_PAGE, work);
                    break;
                case R.id.action_sequence:
                    // The sequence screen receives a new empty StudioInfo together with the
                    // current collection.
                    SecondActivity.actionStart(getActivity(), SecondActivity.Page.STUDIO_SEQUENCE, new StudioInfo(), collection);
                    break;
                case R.id.action_delete:
                    showPupwindowDelete(work);
                    break;
            }
            return true;
        });
        popupMenu.show();
    }

    /**
     * Favorites use their own confirmation text; on OK the page kind selects deleteWork,
     * removeFromFavorite or deleteWorkFromCollection, a page matching none of these does nothing,
     * and cancel only closes the dialog.
     */
    private void showPupwindowDelete(final Work work) {
        String deleteWorkMessage = ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.delete.work");
        String message = isCollectionList() ? ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.delete.favorite") : deleteWorkMessage;
        showAlertDialog(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.notice"), message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // isMyWorkList also covers the life list, so life posts are deleted through
                // deleteWork too.
                if (isMyWorkList()) {
                    getPresenter().deleteWork(work);
                } else if (isCollectionList()) {
                    getPresenter().removeFromFavorite(work);
                } else if (isStudioCollectionWorkList()) {
                    getPresenter().deleteWorkFromCollection(work);
                }
            }
        }, ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.ok"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }, ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.cancel"));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK && null != data) {
            String title = data.getStringExtra("title");
            String des = data.getStringExtra("des");
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void hideLoading() {
        super.hideLoading();
        // Also stops the pull-to-refresh spinner that SwipeRefreshLayout started when onRefresh
        // fired.
        swLayout.setRefreshing(false);
    }

    @Override
    public void onConnectError(String errorMsg) {
        // Connection errors are shown through the adapter rather than a dialog.
        worksAdapter.setError(errorMsg);
    }



    @Override
    protected WorksListPresenter onLoadPresenter() {
        return new WorksListPresenter();
    }

    @Override
    public void response(WorkListResponse response) {
        ArrayList<Work> works = (ArrayList<Work>) response.getData();
        // From the first response on, an empty list shows the empty text instead of the loading
        // view.
        worksAdapter.setEmptyView(vEmpty);
        if (works == null || works.size() == 0) {
            // An empty first page clears the list so the empty view appears; an empty later page
            // leaves the loaded items unchanged.
            if (response.isFirstPage()) {
                worksAdapter.setNewData(null);
            }
            return;
        }
        if (response.isFirstPage()) {
            worksAdapter.setNewData(works);
            // The count header is added only on the first page and only for a null or own
            // userInfo; later pages just append.
            if (userInfo == null || UIUtils.isSelf(userInfo.getHaloha_id())) {
                worksAdapter.setHeaderView(tvCount);
                updateWorkCount(response.getPaging().getCount());
            }
        } else {
            worksAdapter.addData(works);
        }
        // Ends the current load-more round; on the last page loadMoreEnd(true) then stops further
        // requests and hides the end footer.
        worksAdapter.loadMoreComplete();
        if (response.isLastPage()) {
            worksAdapter.loadMoreEnd(true);
        }
    }

    @Override
    public void moveSuccess(int response) {
        // A result of 0 counts as success and broadcasts STUDIO_SEQ with the collection, which
        // this fragment also receives and answers with a refresh.
        if (response == 0) {
            showMessage(ConfigurationManager.NLConfigurations.NLLocalization.getString("setSuccess"));
            RxBus.get().send(new RxBusPassenger(RxBusPassenger.RxBusType.STUDIO_SEQ, collection));
        }

    }

    @Override
    public void onWorkDeleted(Work work) {
        // The lookup depends on Work equality; when found, a header showing 12 drops to 11, and a
        // studio collection list also broadcasts STUDIO_SEQ so subscribed lists refresh.
        int index = worksAdapter.getData().indexOf(work);
        if (index >= 0) {
            worksAdapter.getData().remove(index);
            worksAdapter.notifyDataSetChanged();
            // After a local removal, the header count drops by one.
            updateWorkCount(workCount - 1);
        }
        if (isStudioCollectionWorkList()) {
            RxBus.get().send(new RxBusPassenger(RxBusPassenger.RxBusType.STUDIO_SEQ, work));
        }
    }

    /**
     * The localized template is expected to hold one integer placeholder, filled with count.
     */
    private void updateWorkCount(int count) {
        workCount = count;
        tvCount.setText(String.format(ConfigurationManager.NLConfigurations.NLLocalization.getString("worksCount"), Integer.valueOf(count)));
    }

    @Override
    public void onWorkLiked(Work work) {
        // The liked work is changed in place elsewhere, so a redraw is enough.
        worksAdapter.notifyDataSetChanged();
    }

    @Override
    public void onFavoriteResponse(CollectionResponse response, Work work) {
        // Removes the work from the grid but leaves the header count unchanged, unlike
        // onWorkDeleted.
        int index = worksAdapter.getData().indexOf(work);
        if (index >= 0) {
            worksAdapter.getData().remove(index);
            worksAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onRefresh() {
        // Always restarts from page 1, so response() sees a first page and replaces the data.
        getPresenter().getdata(1);
    }

    /**
     * Dispatches by event type; several branches also check the passenger's class or this
     * fragment's page before acting.
     */
    @Subscribe
    public void CollectionUpdate(RxBusPassenger data) {
        Object passenger = data.getPassenger();
        if (data.getType() == RxBusPassenger.RxBusType.LOGOUT) {
            worksAdapter.setNewData(null);
        } else if (data.getType() == RxBusPassenger.RxBusType.LOGIN) {
            getPresenter().getdata(1);
        } else if (data.getType() == RxBusPassenger.RxBusType.WORK_DELETE) {
            // Removes the work last touched in this fragment, not the passenger, and does nothing
            // if that work is no longer in the list.
            if (workDelte != null) {
                int index = worksAdapter.getData().indexOf(workDelte);
                if (index >= 0) {
                    worksAdapter.getData().remove(index);
                    worksAdapter.notifyDataSetChanged();
                }
            }
        } else if (data.getType() == RxBusPassenger.RxBusType.COLLECTION_REMOVE && page == SecondActivity.Page.COLLECTION_WORK_LIST_PAGE) {
            // Reacts only on the favorites page and only after a work here was touched, reloading
            // through the presenter.
            if (workDelte != null) {
                getPresenter().refresh();
            }
        } else if (data.getType() == RxBusPassenger.RxBusType.COLLECTION_UPDATE && passenger instanceof WorkCollection) {
            // On the favorites page the new collection name becomes the title and the local copy's
            // name; invalidating the options menu lets it be rebuilt.
            if (page == SecondActivity.Page.COLLECTION_WORK_LIST_PAGE) {
                getActivity().setTitle(((WorkCollection) passenger).getCname());
                if (collection != null)
                    collection.setCname(((WorkCollection) passenger).getCname());
                getActivity().supportInvalidateOptionsMenu();
            }
        } else if (data.getType() == RxBusPassenger.RxBusType.COLLECTION_DELETE && passenger instanceof WorkCollection) {
            // After the collection is deleted the title falls back to the generic favorites text,
            // the collection is dropped from CollectionManager, the presenter's category filter is
            // cleared and page 1 is fetched again.
            if (page == SecondActivity.Page.COLLECTION_WORK_LIST_PAGE) {
                if (userInfo != null && !UIUtils.isSelf(userInfo.getHaloha_id())) {
                    getActivity().setTitle(ConfigurationManager.NLConfigurations.NLLocalization.getString("otherFavorite"));
                } else {
                    getActivity().setTitle(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.my.favorite"));
                }
                CollectionManager.getInstance().getCollections().remove(collection);
                collection = null;
                getPresenter().setCategoryId(null);
                getPresenter().getdata(1);
                getActivity().supportInvalidateOptionsMenu();
            }

        } else if (data.getType() == RxBusPassenger.RxBusType.WORK_LIST) {
            // WORK_LIST and LIFE_LIST reload page 1 on every page kind, with no page check.
            getPresenter().getMyWorkList(1);
        } else if (data.getType() == RxBusPassenger.RxBusType.LIFE_LIST) {
            getPresenter().getMyLifeList(1);
        } else if (data.getType() == RxBusPassenger.RxBusType.SUBMIT_WORK_SUCCESS) {
            if (isMyWorkList() || isStudioCollectionWorkList()) {
                getPresenter().refresh();
            }
        } else if (data.getType() == RxBusPassenger.RxBusType.STUDIO_SEQ) {
            getPresenter().refresh();
        } else if (data.getType() == RxBusPassenger.RxBusType.WORK_DES_UPGRADE && passenger instanceof Work) {
            // Copies only the description and tags onto the touched work in place, and redraws
            // only if that work is still in the list.
            if (workDelte != null) {
                workDelte.setWdesc(((Work) passenger).getWdesc());
                workDelte.setTags(((Work) passenger).getTags());
                if (worksAdapter.getData().indexOf(workDelte) >= 0) {
                    worksAdapter.notifyDataSetChanged();
                }
            }
        }else if(data.getType() == RxBusPassenger.RxBusType.SUBMIT_WORK && passenger instanceof Work) {
            // A newly submitted work is put at the top only on studio collection lists.
            if(isStudioCollectionWorkList()) {
                worksAdapter.addData(0, (Work) passenger);
                worksAdapter.notifyDataSetChanged();
            }
        }else if (data.getType() == RxBusPassenger.RxBusType.HOME_SCROLL_TO_TOP && passenger instanceof SecondActivity.Page ) {
            // The passenger is the page that should scroll, so only the fragment showing that page
            // jumps back to the first item.
            if (page == passenger) {
               rvList.scrollToPosition(0);
            }
        }
    }


    @Override
    public void onLoadMoreRequested() {
        // The presenter keeps track of the next page number; the result comes back through
        // response().
        getPresenter().loadMore();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RxBus.get().unRegister(this);
    }

    /**
     * Counts both own works and own life posts as the user's own list.
     */
    public boolean isMyWorkList() {
        return SecondActivity.Page.MY_WORK_LIST == page || SecondActivity.Page.MY_LIFE_LIST == page;
    }

    public boolean isMyLifeList() {
        return SecondActivity.Page.MY_LIFE_LIST == page;
    }

    /**
     * Favorites is checked first; pages that are neither favorites nor own lists report an empty
     * name.
     */
    @Override
    protected String getPageName() {
        if (isCollectionList()) {
            return "Favorite";
        } else if (isMyWorkList()) {
            return "WorkListGrid";
        }
        return "";
    }
}
