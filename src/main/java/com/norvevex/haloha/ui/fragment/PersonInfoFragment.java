/*
 * Shows a pull-to-refresh, paged list of works for the list variant named by the page value in the
 * fragment arguments, such as a user's own work or life list or a studio collection.
 * WorksListPresenter loads the pages and carries out like, favourite and delete actions, and
 * answers through response, onWorkLiked, onWorkDeleted and onFavoriteResponse. Click handlers
 * first record the tapped work in workLike (or in workComment for comments) and then call the
 * presenter or open another screen. Later presenter callbacks and RxBus events update that same
 * object in place and redraw the adapter. The fragment registers on RxBus in onCreate and
 * unregisters in onDestroy, and initViews must run before any response arrives because it builds
 * the adapter and the count header.
 */
package com.norvevex.haloha.ui.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.norvevex.haloha.R;
import com.norvevex.haloha.adapter.WorkDetailAdapter;
import com.norvevex.haloha.application.manager.AuthenticationManager;
import com.norvevex.haloha.application.manager.DisplayManager;
import com.norvevex.haloha.application.manager.ShareDataManager;
import com.norvevex.haloha.assist.ItemClickCallback;
import com.norvevex.haloha.bean.Comment;
import com.norvevex.haloha.bean.RxBusPassenger;
import com.norvevex.haloha.bean.UserInfo;
import com.norvevex.haloha.bean.Work;
import com.norvevex.haloha.bean.WorkCollection;
import com.norvevex.haloha.composite.HeaderRecyclerView;
import com.norvevex.haloha.presenter.WorksListPresenter;
import com.norvevex.haloha.presenter.WorksListView;
import com.norvevex.haloha.response.CollectionResponse;
import com.norvevex.haloha.response.WorkListResponse;
import com.norvevex.haloha.ui.activity.CommentsActivity;
import com.norvevex.haloha.ui.activity.LoginActivity;
import com.norvevex.haloha.ui.activity.PersonDetailActivity;
import com.norvevex.haloha.ui.activity.ProfileActivity;
import com.norvevex.haloha.ui.activity.SecondActivity;
import com.norvevex.haloha.ui.activity.chat.ChatActivity;
import com.norvevex.haloha.ui.fragment.base.HLBaseMVPFragment;
import com.norvevex.haloha.utils.SimpleDialogUtils;
import com.norvevex.haloha.utils.UIUtils;
import com.velrinix.engine.application.manager.ConfigurationManager;
import com.tencent.TIMConversationType;

import gorden.rxbus2.RxBus;
import gorden.rxbus2.Subscribe;

import java.util.ArrayList;

/**
 * 个人主页
 */
public class PersonInfoFragment extends HLBaseMVPFragment<WorksListPresenter>
        implements WorksListView, SwipeRefreshLayout.OnRefreshListener, View.OnClickListener
        , BaseQuickAdapter.RequestLoadMoreListener, BaseQuickAdapter.OnItemChildClickListener
        , ItemClickCallback, WorkDetailAdapter.OnImageClickListener {

    /**
     * Packs the page and the parcelable into the arguments bundle, which onCreate reads back, so
     * both survive the framework re-creating the fragment.
     */
    public static PersonInfoFragment getInstance(SecondActivity.Page page, Parcelable workCollection) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("nl.key.parcelable", workCollection);
        bundle.putSerializable("hl.key.page", page);
        PersonInfoFragment fragment = new PersonInfoFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private SwipeRefreshLayout swLayout;

    /**
     * Used only to set the activity title, and only when it is a WorkCollection.
     */
    private Parcelable workCollection;

    private View vEmpty;
    private HeaderRecyclerView rvWorks;
    private WorkDetailAdapter workItemAdapter;
    /**
     * The work most recently tapped. Click handlers set it, and presenter callbacks and bus events
     * change it in place before redrawing, so it must be the same object the adapter holds for the
     * change to show.
     */
    private Work workLike;
    /**
     * Set only when the comment area of a completed work is tapped, so the comment summary later
     * sent over RxBus can be written back onto that work.
     */
    private Work workComment;
    /**
     * Decides whether the empty view and the count header appear, and is the target of the chat
     * button.
     */
    private UserInfo userInfo;
    private TextView tvCount;

    /**
     * Drives what delete does, whether an options menu exists, and which scroll-to-top events this
     * list obeys.
     */
    private SecondActivity.Page page;

    @Override
    protected WorksListPresenter onLoadPresenter() {
        return new WorksListPresenter();
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        swLayout = (SwipeRefreshLayout) view.findViewById(R.id.swLayout);
        swLayout.setOnRefreshListener(this);

        rvWorks = (HeaderRecyclerView) view.findViewById(R.id.rvWorks);

        // vEmpty outlives view re-creation; Android throws if a view that still has a parent is
        // added again, so it is detached from the old parent before reuse.
        if (vEmpty == null) {
            vEmpty = LayoutInflater.from(getActivity()).inflate(R.layout.view_error_work, swLayout, false);
        } else if (vEmpty.getParent() != null) {
            ((ViewGroup) vEmpty.getParent()).removeView(vEmpty);
        }
        TextView tvError = (TextView) vEmpty.findViewById(R.id.tv_error);
        tvError.setText(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.empty"));

        workItemAdapter = new WorkDetailAdapter(new ArrayList<Work>());
        rvWorks.setAdapter(workItemAdapter);
        ((SimpleItemAnimator) rvWorks.getItemAnimator()).setSupportsChangeAnimations(false);
        // Binds load-more to rvWorks, so scrolling to the end of the list calls
        // onLoadMoreRequested.
        workItemAdapter.setOnLoadMoreListener(this, rvWorks);
        workItemAdapter.setOnItemChildClickListener(this);
        workItemAdapter.setItemClickCallback(this);
        workItemAdapter.setOnImageClickListener(this);

        // The header is inflated on every view creation but is attached only in response, for a
        // first page of the user's own list.
        tvCount = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.header_work_list, swLayout, false);
        // dip2px turns density-independent values into pixels, so the padding has the same
        // physical size on every screen density.
        tvCount.setPadding(DisplayManager.getInstance().dip2px(16.0F),
                DisplayManager.getInstance().dip2px(8.0F),
                DisplayManager.getInstance().dip2px(12.0F),
                DisplayManager.getInstance().dip2px(12.0F));
    }

    @Override
    public void onRefresh() {
        getPresenter().refresh();
    }

    @Override
    public void onConnectError(String error) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate rather than with the view, so events still arrive while the view
        // is torn down; onDestroy removes the registration.
        RxBus.get().register(this);
        Bundle bundle = getArguments();
        if (bundle != null) {
            page = (SecondActivity.Page) bundle.getSerializable("hl.key.page");
            workCollection = bundle.getParcelable("param_parcelable_1");
            userInfo = getArguments().getParcelable("nl.key.parcelable");
        }
        // Only the studio collection page gets an options menu.
        setHasOptionsMenu(isStudioCollection());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_person_info, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (workCollection != null) {
            if (workCollection instanceof WorkCollection) {
                getActivity().setTitle(((WorkCollection) workCollection).getPname());
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Compares haloha_id with the stored logged-in user. If either user is null the result is
     * false, so the empty view stays hidden.
     */
    private boolean isSelf(UserInfo userInfo) {
        if (userInfo == null) {
            return false;
        } else {
            UserInfo userInfo1 = ShareDataManager.getDefault().getUserInfo();
            if (userInfo1 != null && TextUtils.equals(userInfo1.getHaloha_id(), userInfo.getHaloha_id())) {
                return true;
            }
            return false;
        }
    }

    @Override
    public void response(WorkListResponse workListInfo) {
        // Stops the spinner first, so it ends on every response, including an empty one.
        swLayout.setRefreshing(false);
        ArrayList<Work> data = (ArrayList<Work>) workListInfo.getData();
        // An empty result clears the rows, and the empty view appears only on the user's own
        // profile; loadMoreComplete is not called in this branch.
        if (data == null || data.size() == 0) {
            workItemAdapter.setNewData(null);
            if (isSelf(userInfo)) {
                workItemAdapter.setEmptyView(vEmpty);
            }
        } else {
            // A first page replaces the rows and later pages append; for example, a first page of
            // 10 followed by a page of 10 leaves 20 rows.
            if (workListInfo.isFirstPage()) {
                workItemAdapter.setNewData(data);
                // A null userInfo or a UIUtils.isSelf match adds the header, whose text formats
                // the localized "worksCount" pattern with the total count from paging.
                if (userInfo == null || UIUtils.isSelf(userInfo.getHaloha_id())) {
                    workItemAdapter.setHeaderView(tvCount);
                    tvCount.setText(String.format(ConfigurationManager.NLConfigurations.NLLocalization.getString("worksCount"),
                            workListInfo.getPaging().getCount()));
                }
            } else {
                workItemAdapter.addData(data);
            }
            // loadMoreComplete re-arms loading for the next page; on the last page
            // loadMoreEnd(true) stops further requests and hides the end footer.
            workItemAdapter.loadMoreComplete();
            if (workListInfo.isLastPage()) {
                workItemAdapter.loadMoreEnd(true);
            }
        }
    }

    @Override
    public void onWorkDeleted(Work work) {
        // Rows are matched by equals to find the start, then by wid while walking forwards.
        // Starting at the first equal row, the loop removes it and every directly following row
        // with the same wid. It stops at the end of the list or at a different wid.
        if (workItemAdapter.getData().contains(work)) {
            int index = workItemAdapter.getData().indexOf(work);
            while (index < workItemAdapter.getData().size() && TextUtils.equals(work.getWid(), workItemAdapter.getData().get(index).getWid())) {
                workItemAdapter.getData().remove(index);
            }
            // Rows may have been removed as a range, so the whole list is redrawn, then refresh
            // reloads it from the presenter.
            workItemAdapter.notifyDataSetChanged();
            getPresenter().refresh();

            // The STUDIO_SEQ event sent here also reaches this fragment's own updateComment, which
            // on the same page calls refresh a second time.
            if (isStudioCollectionWorkList()) {
                RxBus.get().send(new RxBusPassenger(RxBusPassenger.RxBusType.STUDIO_SEQ, work));
            }
        }
    }

    @Override
    public void onWorkLiked(Work work) {
        // With no tapped work there is nothing to update. The like flag and count are copied onto
        // the held object, and indexOf (by equals) only checks that it is still listed before
        // redrawing.
        if (workLike == null) {
            return;
        }
        workLike.setLikes_flag(work.getLikes_flag());
        workLike.setLikes(work.getLikes());
        int index = workItemAdapter.getData().indexOf(workLike);
        if (index >= 0) {
            workItemAdapter.notifyDataSetChanged();
        }
    }

    @Subscribe
    public void updateComment(RxBusPassenger eventBusEntity) {
        Object object = eventBusEntity.getPassenger();

        // Needs a workComment from onClick; without one the comment event is ignored.
        if (eventBusEntity.getType() == RxBusPassenger.RxBusType.WORK_COMMNET && object instanceof Comment && workComment != null) {
            int index = workItemAdapter.getData().indexOf(workComment);
            if (index != -1) {
                // When expanded, the row image-count places after the work gets top_three,
                // otherwise the next row does; for a work at row 4 with 3 images, row 7 when
                // expanded and row 5 when collapsed.
                if (workComment.isExpanded()) {
                    (workItemAdapter.getData().get(index + workComment.getImgs().size())).setTop_three(((Comment) object).getTop_three());
                } else {
                    (workItemAdapter.getData().get(index + 1)).setTop_three(((Comment) object).getTop_three());
                }
            }
            // The comment count is set even when the work is no longer in the list.
            workComment.setComments(((Comment) object).getCount());

            workItemAdapter.notifyDataSetChanged();
        } else if (eventBusEntity.getType() == RxBusPassenger.RxBusType.WORK_LIST) {
            // Work and life list events both reload from page 1.
            getPresenter().getMyWorkList(1);
        } else if (eventBusEntity.getType() == RxBusPassenger.RxBusType.LIFE_LIST) {
            getPresenter().getMyLifeList(1);
        } else if (eventBusEntity.getType() == RxBusPassenger.RxBusType.COLLECTION_UPDATE && object instanceof WorkCollection) {
            // The favourite change applies to workLike only, whatever collection the event names.
            if (workLike != null) {
                workLike.setFavoriets_flag(((WorkCollection) object).isFavorite() ? 1 : 0);
                workItemAdapter.notifyDataSetChanged();
            }
        } else if (eventBusEntity.getType() == RxBusPassenger.RxBusType.WORK_DES_UPGRADE && object instanceof Work) {
            if (workLike != null) {
                workLike.setWdesc(((Work) object).getWdesc());
                workItemAdapter.notifyDataSetChanged();
            }
        } else if (eventBusEntity.getType() == RxBusPassenger.RxBusType.SUBMIT_WORK && object instanceof Work) {
            getPresenter().refresh();
        } else if (eventBusEntity.getType() == RxBusPassenger.RxBusType.SUBMIT_WORK_SUCCESS) {
            getPresenter().refresh();
        } else if (eventBusEntity.getType() == RxBusPassenger.RxBusType.STUDIO_SEQ) {
            // Runs on the studio collection page only, including for the event this fragment sends
            // itself after a delete.
            if (isStudioCollection()) {
                getPresenter().refresh();
            }
        } else if (eventBusEntity.getType() == RxBusPassenger.RxBusType.WORK_LIKE && object instanceof Work) {
            // The held work is updated only when its wid matches the event, and only that row is
            // redrawn.
            if (workLike != null && TextUtils.equals(workLike.getWid(), ((Work) object).getWid())) {
                workLike.setLikes(((Work) object).getLikes());
                workLike.setLikes_flag(((Work) object).getLikes_flag());
                int index = workItemAdapter.getData().indexOf(workLike);
                workItemAdapter.notifyItemChanged(index);
            }

            // Only the first row with the event's wid is updated, and this loop requests no
            // redraw.
            for (Work work : workItemAdapter.getData()) {
                if (TextUtils.equals(((Work) object).getWid(), work.getWid())) {
                    work.setLikes(((Work) object).getLikes());
                    work.setLikes_flag(((Work) object).getLikes_flag());
                    break;
                }
            }
        } else if (eventBusEntity.getType() == RxBusPassenger.RxBusType.HOME_SCROLL_TO_TOP && object instanceof SecondActivity.Page) {
            // Only the list whose page equals the event's page scrolls, so other lists keep their
            // position.
            if (page == (SecondActivity.Page) object) {
                rvWorks.scrollToPosition(0);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Read before the switch, so every branch, including dialog callbacks that run later, acts
        // on this work.
        workLike = (Work) v.getTag(R.id.tag_item);
        switch (v.getId()) {
            case R.id.ll_comment:
                // For a work that is not completed, every branch here shows its notice instead of
                // acting.
                if (workLike.isCompleted()) {
                    workComment = (Work) v.getTag(R.id.tag_item);
                    CommentsActivity.actionStart(getActivity(), workComment);
                } else {
                    showMessage(workLike.getNotice());
                }
                break;
            case R.id.ll_like:
                sendEvent("work_linear_like");
                if (workLike.isCompleted()) {
                    workLike = (Work) v.getTag(R.id.tag_item);
                    // The button's selected state, the current liked state, goes to the presenter
                    // with the work.
                    getPresenter().likeWork(workLike, v.isSelected());
                } else {
                    showMessage(workLike.getNotice());
                }
                break;
            case R.id.iv_story:
                if (workLike == null) {
                    return;
                }
                sendEvent("work_linear_favorite");
                if (workLike.isCompleted()) {
                    // A selected star means it is already a favourite, so removal asks first while
                    // adding does not. The OK callback reads workLike when pressed, so a tap on
                    // another row before that changes the target.
                    if (v.isSelected()) {
                        showAlertDialog(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.notice"),
                                ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.notice.unstory"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                getPresenter().removeFromFavorite(workLike);
                            }
                        }, ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.ok"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }, ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.cancel"));
                    } else {
                        getPresenter().addToFavorite(workLike);
                    }
                } else {
                    showMessage(workLike.getNotice());
                }
                break;
            case R.id.iv_share:
                sendEvent("work_linear_share");
                if (workLike.isCompleted()) {
                    SimpleDialogUtils.showShareDialog(getActivity(), workLike);
                } else {
                    showMessage(workLike.getNotice());
                }
                break;
            case R.id.ll_chat:
                sendEvent("work_linear_chat");
                ChatActivity.actionStart(getActivity(), userInfo.getHaloha_id(), TIMConversationType.C2C, userInfo.getNickname());
                break;
            case R.id.tv_delete:
                sendEvent("person_work_delete");
                // On OK, own work and life lists delete the work, a studio collection removes it
                // from the collection, and other pages do nothing.
                showAlertDialog(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.notice"),
                        ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.delete.work"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (isMyWorkList()) {
                            getPresenter().deleteWork(workLike);
                        } else if (isStudioCollectionWorkList()) {
                            getPresenter().deleteWorkFromCollection(workLike);
                        }
                    }
                }, ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.ok"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }, ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.cancel"));
                break;
            case R.id.tv_edit:
                // The edited description comes back as a WORK_DES_UPGRADE event, which is applied
                // to workLike.
                SecondActivity.actionStart(getActivity(), SecondActivity.Page.EDIT_DES, workLike);
                break;
            default:
                break;
        }
    }

    /**
     * Loading more uses the same call as pull-to-refresh.
     */
    @Override
    public void onLoadMoreRequested() {
        getPresenter().refresh();
    }

    @Override
    public void onFavoriteResponse(CollectionResponse response, Work work) {
        // On success the returned favourites flag is written onto workLike, not onto the work
        // argument; on failure the message is looked up by the response code.
        if (response.isSuccess()) {
            if (workLike != null) {
                workLike.setFavoriets_flag(response.getData().getFavorites_flag());
                workItemAdapter.notifyDataSetChanged();
            }
        } else {
            showMessage(ConfigurationManager.NLConfigurations.NLLocalization.getString(response.getCode()));
        }
    }

    @Override
    public void moveSuccess(int result) {

    }

    /**
     * Same check as isStudioCollectionWorkList; this one controls the menu and STUDIO_SEQ
     * handling, the other controls delete.
     */
    private boolean isStudioCollection() {
        return SecondActivity.Page.STUDIO_COLLECTION_WORK_LIST_PAGE == page;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RxBus.get().unRegister(this);
    }

    /**
     * Own work and own life lists are the only pages where delete removes the work itself.
     */
    public boolean isMyWorkList() {
        return SecondActivity.Page.MY_WORK_LIST == page || SecondActivity.Page.MY_LIFE_LIST == page;
    }

    private boolean isStudioCollectionWorkList() {
        return SecondActivity.Page.STUDIO_COLLECTION_WORK_LIST_PAGE == page;
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // Tapping the avatar opens the designer's page; any other child view opens the profile
        // view or the work detail.
        workLike = (Work) view.getTag(R.id.tag_item);
        Work workEntity = (Work) view.getTag(R.id.tag_item);
        if (view.getId() == R.id.iv_avatar) {
            UserInfo userInfo = workEntity.getDesigner();
            PersonDetailActivity.Companion.actionStart(getActivity(), userInfo);
        } else {
            if (workLike == null) {
                return;
            }
            if (workLike.isProfile()) {
                ProfileActivity.Companion.actionStart(getActivity(), workLike);
            } else {
                SecondActivity.actionStart(getActivity(), SecondActivity.Page.WORK_DETAIL, workLike);
            }
        }
    }

    @Override
    public void onItemClick(View view, Work workLike) {
        this.workLike = workLike;
        sendEvent("home_like");

        // Guests are sent to login. A selected like button opens the list of users who liked the
        // work, and an unselected one sends a like.
        if (AuthenticationManager.HLAccess.hasLogined()) {
            if (view.isSelected()) {
                SecondActivity.actionStart(getActivity(), SecondActivity.Page.LIKE_USER_LIST, workLike);
            } else {
                getPresenter().likeWork(this.workLike, view.isSelected());
            }
        } else {
            LoginActivity.actionStart(getActivity());
        }
    }

    @Override
    public void onSingleClick(View view, Work workLike) {
        this.workLike = workLike;
        if (workLike == null) {
            return;
        }
        // Spot works open the spot list with the home list as the source page; other works open
        // the profile view or the detail, as in onItemChildClick.
        if (workLike.isSpot()) {
            SecondActivity.actionStart(getActivity(), SecondActivity.Page.PAGE_SPOT_WORK_LIST, SecondActivity.Page.PAGE_HOME_LIST, workLike);
        } else {
            if (workLike.isProfile()) {
                ProfileActivity.Companion.actionStart(getActivity(), workLike);
            } else {
                SecondActivity.actionStart(getActivity(), SecondActivity.Page.WORK_DETAIL, workLike);
            }
        }
    }

    @Override
    public void onDoubleClick(View view, Work workLike) {
        // A double tap only likes and never unlikes, so it always passes false as the selected
        // state.
        if (!workLike.isLiked()) {
            this.workLike = workLike;
            getPresenter().likeWork(this.workLike, false);
        }
    }

    @Override
    protected String getPageName() {
        return "WorkListLinear";
    }
}
