/*
 * Acts as one host screen for many app pages: each static launcher packs a Page constant and
 * optional payload into Intent extras and starts this activity. On creation the activity reads the
 * page back, maps it to a fragment and sets any keyboard mode, theme, title or toolbar visibility
 * that page needs. It then picks a layout by whether the page needs the behaviour-free variant and
 * attaches the fragment with the whole extras bundle as its arguments. It registers with RxBus on
 * creation and unregisters on destruction. The toolbar's navigation button usually just finishes,
 * but one origin/page pair reopens the spotlight list first.
 */
package com.norvevex.haloha.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.norvevex.haloha.R;
import com.norvevex.haloha.bean.Category;
import com.norvevex.haloha.bean.Work;
import com.norvevex.haloha.ui.activity.base.HLBaseActivity;
import com.norvevex.haloha.ui.fragment.AppInfoFragment;
import com.norvevex.haloha.ui.fragment.ApplyStudioFragment;
import com.norvevex.haloha.ui.fragment.AvatarFragment;
import com.norvevex.haloha.ui.fragment.ChainInfoFragment;
import com.norvevex.haloha.ui.fragment.ChangePasswordFragmentPhone;
import com.norvevex.haloha.ui.fragment.ChooseThumbnailFragment;
import com.norvevex.haloha.ui.fragment.CoinRankFragment;
import com.norvevex.haloha.ui.fragment.CommentFragment;
import com.norvevex.haloha.ui.fragment.ContactFragment;
import com.norvevex.haloha.ui.fragment.ConversationFragment;
import com.norvevex.haloha.ui.fragment.EditFragment;
import com.norvevex.haloha.ui.fragment.EditStudioSlideFragment;
import com.norvevex.haloha.ui.fragment.EditWorkDesFragment;
import com.norvevex.haloha.ui.fragment.ExchangeGoodFragment;
import com.norvevex.haloha.ui.fragment.ExchangeJewelFragment;
import com.norvevex.haloha.ui.fragment.FansListFragment;
import com.norvevex.haloha.ui.fragment.FeedbackFragment;
import com.norvevex.haloha.ui.fragment.FestivaSharelFragment;
import com.norvevex.haloha.ui.fragment.FestivalFragment;
import com.norvevex.haloha.ui.fragment.GetHCoinFragment;
import com.norvevex.haloha.ui.fragment.GoodDetailFragment;
import com.norvevex.haloha.ui.fragment.GoodListFragment;
import com.norvevex.haloha.ui.fragment.GuardWorkFragment;
import com.norvevex.haloha.ui.fragment.GuardWorkListFragment;
import com.norvevex.haloha.ui.fragment.InviteCodeFragment;
import com.norvevex.haloha.ui.fragment.LikeListFragment;
import com.norvevex.haloha.ui.fragment.LocationListFragment;
import com.norvevex.haloha.ui.fragment.ManageCollectionFragment;
import com.norvevex.haloha.ui.fragment.ManageHomeTagsFragment;
import com.norvevex.haloha.ui.fragment.ManageLabelFragment;
import com.norvevex.haloha.ui.fragment.ManageStudioCollectionFragment;
import com.norvevex.haloha.ui.fragment.MessageListFragment;
import com.norvevex.haloha.ui.fragment.MoreInterestListFragment;
import com.norvevex.haloha.ui.fragment.OrderDetailFragment;
import com.norvevex.haloha.ui.fragment.OrderListFragment;
import com.norvevex.haloha.ui.fragment.PersonInfoFragment;
import com.norvevex.haloha.ui.fragment.QRInfoFragment;
import com.norvevex.haloha.ui.fragment.RankFragment;
import com.norvevex.haloha.ui.fragment.ReEditWorksFragment;
import com.norvevex.haloha.ui.fragment.RechargeFragment;
import com.norvevex.haloha.ui.fragment.RecommendManagerFragment;
import com.norvevex.haloha.ui.fragment.RecommendUserFragment;
import com.norvevex.haloha.ui.fragment.RegionListFragment;
import com.norvevex.haloha.ui.fragment.RegisterFragmentPhone;
import com.norvevex.haloha.ui.fragment.ReportFragment;
import com.norvevex.haloha.ui.fragment.SearchFragment;
import com.norvevex.haloha.ui.fragment.SearchWorkFragment;
import com.norvevex.haloha.ui.fragment.SelectCoverFragment;
import com.norvevex.haloha.ui.fragment.SetRemarkFragment;
import com.norvevex.haloha.ui.fragment.SettingFragment;
import com.norvevex.haloha.ui.fragment.ShareImageFragment;
import com.norvevex.haloha.ui.fragment.SpotLightListFragment;
import com.norvevex.haloha.ui.fragment.SpotLightWorkListFragment;
import com.norvevex.haloha.ui.fragment.StudioApplyOptionFragment;
import com.norvevex.haloha.ui.fragment.StudioApplySuccessFragment;
import com.norvevex.haloha.ui.fragment.StudioCollectionListFragment;
import com.norvevex.haloha.ui.fragment.StudioInfoFragment;
import com.norvevex.haloha.ui.fragment.StudioListFragment;
import com.norvevex.haloha.ui.fragment.StudioSequenceFragment;
import com.norvevex.haloha.ui.fragment.SubmitMediaFragment;
import com.norvevex.haloha.ui.fragment.SubmitWorkOptionFragment;
import com.norvevex.haloha.ui.fragment.SubmitWorksFragment;
import com.norvevex.haloha.ui.fragment.UserListFragment;
import com.norvevex.haloha.ui.fragment.WorkDetailFragment;
import com.norvevex.haloha.ui.fragment.WorkDetailPagerFragment;
import com.norvevex.haloha.ui.fragment.WorkListFragment;
import com.norvevex.haloha.ui.fragment.WorkRankFragment;
import com.norvevex.haloha.ui.fragment.WorksFragment;
import com.velrinix.engine.application.manager.ConfigurationManager;

import gorden.rxbus2.RxBus;
import gorden.rxbus2.Subscribe;

import java.util.ArrayList;

/**
 * Every launcher writes the page under "hl.key.page", and onActivityCreated hands all extras to
 * the fragment, so the other keys used here ("nl.key.parcelable", "param_parcelable_1",
 * "position", "key", "nl.key.parcelable.array", "hl.key.page.from") are the contract that hosted
 * fragments read from their arguments.
 */
public class SecondActivity extends HLBaseActivity {

    /**
     * Starts the host with only the page constant; the fragment then receives a bundle holding
     * just "hl.key.page".
     */
    public static void actionStart(Context context, Page p) {
        Intent intent = new Intent(context, SecondActivity.class);
        intent.putExtra("hl.key.page", p);
        context.startActivity(intent);
    }

    /**
     * Adds an int under "position", which pager-style pages such as WorkDetailPagerFragment can
     * read from their arguments.
     */
    public static void actionStart(Context context, Page p, int pos) {
        Intent intent = new Intent(context, SecondActivity.class);
        intent.putExtra("hl.key.page", p);
        intent.putExtra("position", pos);
        context.startActivity(intent);
    }

    /**
     * Routes the parcelable to one of two keys depending on the page, so the receiving fragment
     * must read the matching key.
     */
    public static void actionStart(Context context, Page p, Parcelable parcelable){
        Intent intent = new Intent(context, SecondActivity.class);
        intent.putExtra("hl.key.page", p);
        if (parcelable != null) {
            // Only an EDIT_DES launch with a Work goes under "param_parcelable_1". For example,
            // EDIT_DES with a Work uses that key, while EDIT_DES with any other Parcelable, or
            // WORK_DETAIL with a Work, uses "nl.key.parcelable".
            if (p == Page.EDIT_DES && parcelable instanceof Work) {
                intent.putExtra("param_parcelable_1", parcelable);
            } else {
                intent.putExtra("nl.key.parcelable", parcelable);
            }
        }
        context.startActivity(intent);
    }

    /**
     * TextUtils.isEmpty treats both null and "" as empty, so in those cases no "key" extra is
     * written and the fragment sees the key as absent.
     */
    public static void actionStart(Context context, Page p, String key){
        Intent intent = new Intent(context, SecondActivity.class);
        intent.putExtra("hl.key.page", p);
        if (!TextUtils.isEmpty(key)) {
            intent.putExtra("key", key);
        }
        context.startActivity(intent);
    }

    /**
     * ArrayList is Serializable, so this call resolves to the Serializable overload of putExtra,
     * and the receiver must read it back as a serializable extra. A null list adds nothing.
     */
    public static void actionStart(Context context, Page p, ArrayList<Category> list){
        Intent intent = new Intent(context, SecondActivity.class);
        intent.putExtra("hl.key.page", p);
        if (list != null) {
            intent.putExtra("nl.key.parcelable.array", list);
        }
        context.startActivity(intent);
    }

    /**
     * Records the page the user came from under "hl.key.page.from". The navigation listener in
     * onActivityCreated compares this value against PAGE_HOME_LIST.
     */
    public static void actionStart(Context context, Page p,Page from, Parcelable parcelable){
        Intent intent = new Intent(context, SecondActivity.class);
        intent.putExtra("hl.key.page", p);
        intent.putExtra("hl.key.page.from", from);
        if (parcelable != null) {
            intent.putExtra("nl.key.parcelable", parcelable);
        }
        context.startActivity(intent);
    }

    /**
     * putExtras merges the bundle after the page is written, so a bundle entry named "hl.key.page"
     * replaces the page given here. Every bundle key also reaches the fragment as an argument.
     */
    public static void actionStart(Context context, Page p, Bundle bundle){
        Intent intent = new Intent(context, SecondActivity.class);
        intent.putExtra("hl.key.page",p);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public static void actionStart(Context context, Page p, Parcelable parcelable, int flag) {
        Intent intent = new Intent(context, SecondActivity.class);
        intent.putExtra("hl.key.page",p);
        // setFlags replaces the Intent's whole flag set rather than adding to it, so the caller
        // passes every flag wanted in one value.
        intent.setFlags(flag);
        if (parcelable != null) {
            intent.putExtra("nl.key.parcelable", parcelable);
        }
        context.startActivity(intent);
    }

    /**
     * Both parcelables are written unconditionally, so a null argument is stored as a null extra
     * under its key rather than left out.
     */
    public static void actionStart(Context context, Page p, Parcelable parcelable1, Parcelable parcelable2) {
        Intent intent = new Intent(context, SecondActivity.class);
        intent.putExtra("hl.key.page",p);
        intent.putExtra("nl.key.parcelable", parcelable1);
        intent.putExtra("param_parcelable_1", parcelable2);
        context.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Starts through ActivityCompat so the options bundle (for example a shared-element
     * transition) is applied. options is dereferenced here and must be non-null; the parcelable is
     * stored even when null.
     */
    public static void actionStart(Activity context, ActivityOptionsCompat options, Page p, Parcelable parcelable) {
        Intent intent = new Intent(context, SecondActivity.class);
        intent.putExtra("hl.key.page", p);
        intent.putExtra("nl.key.parcelable", parcelable);
        ActivityCompat.startActivity(context, intent, options.toBundle());
    }

    /**
     * Page selection runs here, so every page-specific window setting below happens before
     * setContentView and before the fragment is attached.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Enum constants are Serializable, which is why the pages travel through
        // getSerializableExtra. A missing key yields null for either value.
        Page pageId = (Page)getIntent().getSerializableExtra("hl.key.page");
        Page from = (Page)getIntent().getSerializableExtra("hl.key.page.from");
        // Without a page the method returns before any layout is set, the bus is registered or a
        // fragment is attached.
        if (pageId == null) return;
        Fragment fragment = null;

        // Several pages share one fragment class (for example RegisterFragmentPhone serves
        // REGISTER_PAGE, BIND_PHONE, ADD_CONTRACT, PAGE_FORGET_PWD, STUDIO_EMAIL and
        // STUDIO_PHONE). Those fragments can tell their modes apart only through the "hl.key.page"
        // value in their arguments. Pages with no case here, such as BIND_EMAIL, leave fragment
        // null.
        switch (pageId) {
            case REGISTER_PAGE:
                fragment = new RegisterFragmentPhone();
                break;
            case PAGE_MY_WORK_LIST:
                fragment = new WorksFragment();
                break;
            case EXCHANGE_PRESENT:
                fragment = new GoodListFragment();
                break;
            case ORDER_DETAIL:
                fragment = new OrderDetailFragment();
                break;
            case ORDER_LIST:
                fragment = new OrderListFragment();
                break;
            case EXCHANGE_GOOD:
                fragment = new ExchangeGoodFragment();
                // ADJUST_PAN pans the window to keep the focused field visible instead of resizing
                // the layout when the keyboard opens.
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);//设置键盘动作
                break;
            case GOOD_DETAIL:
                fragment = new GoodDetailFragment();
                break;
            case CHAIN_INFO:
                fragment = new ChainInfoFragment();
                break;
            case GET_HCION:
                fragment = new  GetHCoinFragment();
                break;
            case BIND_PHONE:
            case ADD_CONTRACT:
                fragment = new RegisterFragmentPhone();
                break;
            case MESSAGE_LIST:
                fragment = new ConversationFragment();
                break;
            case WORK_MESSAGE_LIST:
                fragment = new MessageListFragment();
                break;
            case PAGE_FORGET_PWD:
                fragment = new RegisterFragmentPhone();
                break;
            case SETTING:
                fragment = new SettingFragment();
                break;
            case SUBMIT_WORK_OPTION:
                fragment = new SubmitWorkOptionFragment();
                break;
            case SUBMITCHAIN_WORK:
                fragment = new SubmitWorksFragment();
                break;
            case SUBMIT_EVENT_WORK:
                fragment = new SubmitWorksFragment();
                break;
            case CHANGE_PWD:
                fragment = new ChangePasswordFragmentPhone();
                break;

            case EXCHANGE:
                // STATE_HIDDEN keeps the soft keyboard closed when this page first opens, even if
                // a field takes focus.
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                fragment = new ExchangeJewelFragment();
                break;
            case REGION:
                fragment = new RegionListFragment();
                break;
            case CAREER:
                fragment = new EditFragment();
                break;
            case USER_DES:
                fragment = new EditFragment();
                break;
            case USER_INTRO:
                fragment = new EditFragment();
                break;
            case SHARE_IMAGE:
                fragment = new ShareImageFragment();
                break;
            case SCHOOL:
                fragment = new EditFragment();
                break;
            case NICKNAME:
                fragment = new EditFragment();
                break;
            // These studio fields all reuse the generic EditFragment, which receives the page
            // constant through its arguments like the other edit pages.
            case WEAPON:
            case STUDIO_INTRO:
            case NICKNAME_STUDIO:
            case STUDIO_QQ:
            case STUDIO_WECHAT:
                fragment = new EditFragment();
                break;
            case STUDIO_EMAIL:
            case STUDIO_PHONE:
                fragment = new RegisterFragmentPhone();
                break;
            case STUDIO_INFO:
                fragment = new StudioInfoFragment();
                break;
            case ADD_STUDIO_COLLECTION:
            case UPDATE_STUDIO_COLLECTION:
                fragment = new ManageStudioCollectionFragment();
                break;
            case PAGE_UPDATE_COLLECTION:
                fragment = new ManageCollectionFragment();
                break;
            case WORK_LIST:
                fragment = new WorkListFragment();
                break;

            case PAGE_COMMNETS:
                fragment = new CommentFragment();
                break;
            case SEARCH_USER:
                fragment = new UserListFragment();
                break;
            case LOCATION_LIST:
                fragment = new LocationListFragment();
                break;
            case WORK_DETAIL:
                fragment = new WorkDetailFragment();
                break;
            case SUBMITWORK:
                fragment = new SubmitWorksFragment();
                break;
            case FANS_PAGE:
                fragment = new FansListFragment();
                break;
            case COLLECTION_WORK_LIST_PAGE:
                fragment = new WorkListFragment();
                break;
            case FEEDBACK:
                fragment = new FeedbackFragment();
                break;
            case REPORT:
                fragment = new ReportFragment();
                break;
            case MORE_INTEREST:
                fragment = new MoreInterestListFragment();
                break;
            case ABOUT_PAGE:
                fragment = new AppInfoFragment();
                // The theme is applied here, before setContentView below inflates the layout, so
                // the inflated views pick up SecondTheme.
                setTheme(R.style.SecondTheme);
                break;
            case SEARCH_PAGE:
               fragment = new SearchWorkFragment();
                break;
            case REMARK_PAGE:
                fragment = new SetRemarkFragment();
                break;
            case COINS_RANK_PAGE:
                fragment = new CoinRankFragment();
                break;
            case FRIEDN_LIST_PAGE:
                fragment = new ContactFragment();
                break;
            case GUARD_WORK_LIST:
                fragment = new GuardWorkListFragment();
                break;

            case WORK_GUARDED:
                fragment = new GuardWorkListFragment();
                break;
            case EVENT_WORK_LIST:
                fragment = new WorkListFragment();
                break;

            // All of these list origins open the same swipeable pager fragment; it can use the
            // page constant and the "position" extra from its arguments to pick the list and
            // starting item.
            case WORK_DETAIL_PAGER:
            case MY_LIFE_LIST:
            case MY_WORK_LIST:
            case OTHER_WORK_LIST:
            case OTHER_LIFE_LIST:
            case PAGE_HOME_LIST:
            case PAGE_RELATED_LIST:
            case COLLECTION_WORK_PAGER_PAGE:
            case SPOT_LIGHT_WORK_LIST_PAGER:
                fragment = new WorkDetailPagerFragment();
                break;
            case PAGE_QR:
                fragment = new QRInfoFragment();
                break;
            case SPOT_LIGHT_LIST_PAGE:
                fragment = new SpotLightListFragment();
                break;
            case PAGE_SPOT_WORK_LIST:
                fragment = new SpotLightWorkListFragment();
                break;
            case CHOOSE_THUMBNAIL:
                fragment = new ChooseThumbnailFragment();
                break;
            case CHANGE_AVATAR:
            case CHANGE_STUDIO_AVATAR:
                fragment = new AvatarFragment();
                break;
            case RECOMMEND_MANAGE_PAGE:
                fragment = new RecommendManagerFragment();
                break;
            case EDIT_DES:
                // The title text is looked up by the key "hl.ui.edit" in the localization table
                // held by ConfigurationManager.
                setTitle(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.edit"));
                fragment = new ManageLabelFragment();
                break;

            case EDIT_STUDIO_HEADER:
                fragment = new EditStudioSlideFragment();
                break;
            case CHANGE_STUDIO_PSIGNATURE:
                fragment = new EditFragment();
                break;
            case EDIT_STUDIO_SLIDE:
            case ADD_MASTER_WORK:
            case ADD_MIEN_WORK:
            case ADD_MENU_WORK:
                fragment = new SubmitMediaFragment();
                break;
            case STUDIO_COLLECTION_WORK_LIST_PAGE:
                fragment = new PersonInfoFragment();
                break;

            // At this point no layout has been set by this method, so findViewById may not find
            // the app bar. The null check makes that a no-op, and the call after setContentView
            // hides the bar once the layout exists.
            case APPLY_STUIDO:
                hideToolbar();
                fragment = new ApplyStudioFragment();
                break;
            case APPLY_STUDIO_OPTION:
                hideToolbar();
                fragment = new StudioApplyOptionFragment();
                break;
            case RECHANGE:
                fragment = new RechargeFragment();
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                break;
            case APPLY_STUDIO_SUCCESS:
                fragment = new StudioApplySuccessFragment();
                break;
            case STUDIO_COLLECTION_LIST_PAGE:
                fragment = new StudioCollectionListFragment();
                break;
            case EDIT_MASTER_DES:
            case EDIT_MENU_DES:
            case EDIT_MIEN_DES:
                fragment = new EditWorkDesFragment();
                break;
            case STUDIO_SEQUENCE:
                fragment = new StudioSequenceFragment();
                break;
            case SELECT_COVER:
                fragment = new SelectCoverFragment();
                break;
            case ADD_TAGS:
                fragment = new ManageLabelFragment();
                break;
            case ADD_STUDIO_TAGS:
                fragment = new ManageLabelFragment();
                break;
            case REEDIT_WOKR:
                fragment = new ReEditWorksFragment();
                break;
            case CATEGROY_MGR:
                fragment = new ManageHomeTagsFragment();
                break;
            case LIKE_USER_LIST:
                fragment = new LikeListFragment();
                break;
            case GUARD_USER_LIST:
                fragment = new LikeListFragment();
                break;
            case RECOMMEND_USER:
                fragment = new RecommendUserFragment();
                break;
            case INVATE_CODE:
                fragment = new InviteCodeFragment();
                break;
            case GUARD_RANK_LIST:
                fragment = new RankFragment();
                break;
            case CROP_FESTIVAL:
                fragment = new FestivalFragment();
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);//设置键盘动作
                break;
            case SEARCH_ALL:
                fragment = new SearchFragment();
                break;
            case SEARCH_STUDIO:
                fragment = new StudioListFragment();
                break;
            case SEARCH_WORK:
                fragment = new SearchWorkFragment();
                break;
            case GUARD_WORK:
                fragment = new GuardWorkFragment();
                break;
            case GUARD_WORK_RANK_LIST:
                fragment = new WorkRankFragment();
                break;
            case SHARE_FESTIVAL:
                fragment = new FestivaSharelFragment();
                break;
        }
        // The page chooses between two layouts, and both must contain the fl_container,
        // app_bar_layout and toolbar ids used below. For example, PAGE_COMMNETS gets
        // activity_second_nobehavior, while WORK_LIST gets activity_second.
        setContentView(needNotBehavior(pageId) ? R.layout.activity_second_nobehavior : R.layout.activity_second);
        // This repeats the hide for the two studio-application pages now that the chosen layout,
        // with its app_bar_layout, is in place.
        if (pageId == Page.APPLY_STUIDO || pageId == Page.APPLY_STUDIO_OPTION) {
            hideToolbar();
        }
        // The registration pairs with the unRegister call in onActivityDestroyed. It happens for
        // every non-null page, including pages that end up with no fragment.
        RxBus.get().register(this);

        showHomeUp(true);

        // Everything above has already run for pages without a fragment. Those pages return here
        // with an empty container and without the navigation listener below.
        Bundle bundle = getIntent().getExtras();
        if( fragment == null ) return;
        // The whole extras bundle becomes the fragment's arguments, so every launcher key,
        // including the page constant, is visible to the fragment.
        if(bundle != null ){
            fragment.setArguments(bundle);
        }
        // replace swaps out whatever fragment is currently in fl_container. commit schedules the
        // transaction rather than running it synchronously.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, fragment).commit();

        getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a spotlight work list opened with PAGE_HOME_LIST as its origin reopens the
                // spotlight list page before closing. Every other combination, including a missing
                // origin, simply finishes.
                if(Page.PAGE_HOME_LIST == from && pageId == Page.PAGE_SPOT_WORK_LIST){
                    SecondActivity.actionStart(SecondActivity.this, Page.SPOT_LIGHT_LIST_PAGE);
                    finish();
                }else {
                    finish();
                }
            }
        });
    }

    /**
     * The null check lets this be called safely whether or not the current layout contains
     * app_bar_layout. It hides the bar with GONE, so the bar gives up its space rather than
     * leaving a blank area.
     */
    private void hideToolbar(){
        View view= findViewById(R.id.app_bar_layout);
        if(view != null){
            view.setVisibility(View.GONE);
        }
    }

    @Subscribe
    public void onVersionUpdate(Category category) {

    }
    /**
     * Unregisters from RxBus to match the registration made in onActivityCreated.
     */
    @Override
    public void onActivityDestroyed() {
        super.onActivityDestroyed();

        RxBus.get().unRegister(this);
    }


    /**
     * 是否使用不带 behavior 的布局
     * @param page 页面
     * @return true:不需要; false:需要
     */
    private boolean needNotBehavior(Page page) {
        // The method answers by membership: any page listed here gets activity_second_nobehavior,
        // and every other page, including ones added to the enum later, gets activity_second. For
        // example, SEARCH_ALL returns true while SEARCH_PAGE returns false.
        return page == Page.PAGE_COMMNETS || page == Page.STUDIO_COLLECTION_LIST_PAGE || page == Page.SUBMITWORK
                || Page.FEEDBACK == page || Page.REPORT == page || Page.ABOUT_PAGE == page
                || Page.FRIEDN_LIST_PAGE == page || Page.APPLY_STUDIO_SUCCESS == page || Page.EDIT_MENU_DES == page
                || Page.EDIT_MASTER_DES == page || Page.EDIT_MIEN_DES == page || Page.NICKNAME_STUDIO == page || Page.SHARE_FESTIVAL == page
                || Page.CHANGE_STUDIO_AVATAR == page || Page.CHANGE_AVATAR == page || Page.STUDIO_SEQUENCE == page || Page.CHOOSE_THUMBNAIL == page
                || Page.RECOMMEND_MANAGE_PAGE == page || Page.EDIT_DES == page || Page.ADD_TAGS == page || Page.ORDER_LIST == page
                || Page.STUDIO_INFO == page || Page.ADD_STUDIO_COLLECTION == page || Page.UPDATE_STUDIO_COLLECTION == page
                || Page.ADD_STUDIO_TAGS == page || Page.SEARCH_ALL == page || Page.SEARCH_STUDIO == page || Page.SEARCH_USER == page
                || Page.EXCHANGE_GOOD == page || Page.SEARCH_WORK == page || Page.GOOD_DETAIL == page || Page.REEDIT_WOKR == page
                || Page.WORK_DETAIL== page || Page.SHARE_IMAGE == page|| Page.RECHANGE == page || Page.CROP_FESTIVAL == page
                || Page.EDIT_STUDIO_HEADER == page;
    }

    /**
     * The constants are passed as Serializable Intent extras and compared by identity throughout.
     * Some constants, such as BIND_EMAIL or EVENT_WEB, match no case in onActivityCreated and so
     * attach no fragment when launched.
     */
    public enum Page {
        PAGE_UPDATE_COLLECTION, REGISTER_PAGE,  PAGE_FORGET_PWD, STUDIO_COLLECTION_WORK_LIST_PAGE,
        SETTING,  REGION, CAREER,
        USER_DES, USER_INTRO, NICKNAME, APPLY_STUDIO_OPTION, STUDIO_PHONE,
        SCHOOL, WEAPON, BIND_PHONE, BIND_EMAIL, CHANGE_PWD, ADD_STUDIO_COLLECTION, RECHANGE,
        STUDIO_QQ, WORK_LIST, PAGE_MOVE_WORK, PAGE_COMMNETS, PERSON_DETAIL,
        UPDATE_STUDIO_COLLECTION, STUDIO_WECHAT, SEARCH_USER,
        LOCATION_LIST, WORK_DETAIL,  WORK_DETAIL_PAGER, ADD_MENU_WORK,
        APPLY_STUDIO_SUCCESS, SUBMIT_WORK_OPTION, SUBMITWORK, FANS_PAGE,
        PAGE_HOME_LIST, PAGE_RELATED_LIST, ADD_MIEN_WORK,  ADD_COLLECTION_WORK,
        SUBMITCHAIN_WORK, COLLECTION_WORK_LIST_PAGE, COLLECTION_WORK_PAGER_PAGE, ADD_CONTRACT, SEARCH_WORK,
        SEARCH_STUDIO, FEEDBACK, REPORT, MORE_INTEREST, MY_WORK_LIST, MY_LIFE_LIST, EDIT_STUDIO_SLIDE,
        STUDIO_EMAIL, GUARD_WORK_RANK_LIST, OTHER_WORK_LIST, OTHER_LIFE_LIST, ABOUT_PAGE, SEARCH_PAGE, CHANGE_STUDIO_PSIGNATURE,
        STUDIO_SEQUENCE, BECOME_USER, REMARK_PAGE, COINS_FRIENDS_RANK, COINS_SYNTHESIZE_RANK, EDIT_STUDIO_HEADER,
        PAGE_MY_WORK_LIST, COINS_FATEST_RANK, COINS_RANK_PAGE, COINS_LATEST_MONTH, COINS_LATEST_WEEK, CAREER_STUDIO, GUARD_RANK_LIST,
        COINS_LATEST_DAY, FRIEDN_LIST_PAGE, PAGE_ADD_COLLECTION, STUDIO_INFO, NICKNAME_STUDIO, ADD_MASTER_WORK, PAGE_QR, COIN_BONUS, SPOT_LIGHT, SPOT_LIGHT_LIST_PAGE,
        CHANGE_STUDIO_AVATAR, STUDIO_INTRO, EXCHANGE, SPOT_LIGHT_WORK_LIST_PAGER, CHOOSE_THUMBNAIL, CHANGE_AVATAR, RECOMMEND_MANAGE_PAGE,
        EDIT_DES, GOOD_DETAIL, PAGE_SPOT_WORK_LIST, APPLY_STUIDO, STUDIO_COLLECTION_LIST_PAGE, EDIT_MASTER_DES,
        EDIT_MENU_DES, EXCHANGE_GOOD, EDIT_MIEN_DES, SELECT_COVER, ADD_TAGS, REEDIT_WOKR, CATEGROY_MGR, RECOMMEND_USER,
        MAY_KNOW_USER, ORDER_LIST, ADD_STUDIO_TAGS, INVATE_CODE,
        SEARCH_ALL, GUARD_WORK, LIKE_USER_LIST, MESSAGE_LIST, WORK_MESSAGE_LIST, GUARD_WORK_LIST, GUARD_USER_LIST,
        SUBMIT_EVENT_WORK, EVENT_WORK_LIST,
        EVENT_WEB, EXCHANGE_PRESENT, ORDER_DETAIL, CHAIN_INFO, GET_HCION, WORK_GUARDED,
        INVATE_FRIEND, CROP_FESTIVAL, SHARE_IMAGE, SHARE_FESTIVAL
    }


}
