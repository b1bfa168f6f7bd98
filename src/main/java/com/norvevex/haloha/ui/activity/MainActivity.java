/*
 * Hosts the app's main screen: a bottom bar whose tabs each own a FragmentStack, which
 * FragNavController shows in content_main under a toolbar that appears only when a stack is deeper
 * than its root. onActivityCreated builds the stacks before it wires the views, so every tab
 * callback and the early conversation push find mNavController ready. Notification counts come
 * from a NotificationHolder that polls into the shared data field. refreshPersonMessageCount
 * merges them with IM unread counts into badges and RxBus rebroadcasts them. RxBus events for
 * login, logout, token expiry and uploads drive IM login, push token registration and polling, and
 * handler carries a delayed coin-bonus sync that onPause withdraws.
 */
package com.norvevex.haloha.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.annotation.IdRes;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.View;
import android.widget.TextView;

import cn.jzvd.JZVideoPlayer;

import com.android.volley.VolleyError;
import com.norvevex.haloha.R;
import com.norvevex.haloha.application.K;
import com.norvevex.haloha.application.manager.AuthenticationManager;
import com.norvevex.haloha.application.manager.CommonManager;
import com.norvevex.haloha.application.manager.ConfigsVersionManager;
import com.norvevex.haloha.application.manager.DeviceManager;
import com.norvevex.haloha.application.manager.NetworkManager;
import com.norvevex.haloha.application.manager.ShareDataManager;
import com.norvevex.haloha.assist.DrawableHelper;
import com.norvevex.haloha.assist.FragNavController;
import com.norvevex.haloha.assist.FragmentStack;
import com.norvevex.haloha.bean.Category;
import com.norvevex.haloha.bean.FriendshipInfo;
import com.norvevex.haloha.bean.NotificationMessage;
import com.norvevex.haloha.bean.RxBusPassenger;
import com.norvevex.haloha.bean.UserInfo;
import com.norvevex.haloha.bean.Work;
import com.norvevex.haloha.presenter.HomePresenter;
import com.norvevex.haloha.request.NotificationHolder;
import com.norvevex.haloha.request.base.HLRequestListener;
import com.norvevex.haloha.response.NotificationResponse;
import com.norvevex.haloha.ui.activity.base.HLBaseActivity;
import com.norvevex.haloha.ui.fragment.CommunityFragment;
import com.norvevex.haloha.ui.fragment.ConversationFragment;
import com.norvevex.haloha.ui.fragment.HomeFragment;
import com.norvevex.haloha.ui.fragment.MainFragment;
import com.norvevex.haloha.ui.fragment.PersonFragment;
import com.norvevex.haloha.ui.fragment.SettingFragment;
import com.norvevex.haloha.ui.fragment.SubmitWorksFragment;
import com.norvevex.haloha.ui.fragment.WorkDetailFragment;
import com.norvevex.haloha.ui.fragment.WorkDetailPagerFragment;
import com.norvevex.haloha.ui.fragment.callback.MediaListCallBack;
import com.norvevex.haloha.ui.widget.NestScrollFrameLayout;
import com.norvevex.haloha.utils.PushUtil;
import com.velrinix.engine.application.manager.ConfigurationManager;
import com.roughike.bottombar.BottomBar;
import com.roughike.bottombar.BottomBarTab;
import com.roughike.bottombar.OnTabReselectListener;
import com.roughike.bottombar.OnTabSelectListener;
import com.roughike.bottombar.TabSelectionInterceptor;
import com.tencent.TIMCallBack;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;
import com.tencent.TIMOfflinePushToken;
import com.tencent.TIMUser;
import com.tencent.qcloud.presentation.event.FriendshipEvent;
import com.tencent.qcloud.presentation.event.GroupEvent;
import com.tencent.qcloud.presentation.event.MessageEvent;
import com.xiaomi.mipush.sdk.MiPushClient;

import gorden.rxbus2.RxBus;
import gorden.rxbus2.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the media-list, PersonFragment and IM message callback target, and as the
 * Handler.Callback for its own handler.
 */
public class MainActivity extends HLBaseActivity
        implements MediaListCallBack, TIMMessageListener, PersonFragment.PersonCallBack, View.OnClickListener, Handler.Callback {

    private static final String TAG = "MainActivity";

    private View flChat;
    private TextView tvMessageComments;
    private CoordinatorLayout coorLayout;
    private NestScrollFrameLayout vContainer;
    /**
     * Stack tags, added in loadFragment in the same order as the INDEX_ constants.
     */
    private static final String TAB1 = "TAB1";
    private static final String TAB2 = "TAB2";
    private static final String TAB3 = "TAB3";
    private static final String TAB4 = "TAB4";
    private static final int IMAGE_SIZE = 20;
    private TextView tvTitle;
    private AppBarLayout appbarLayout;
    private BottomBar bottomBar;
    private FragNavController mNavController;

    /**
     * Positions in the list built by loadFragment; switchTab uses them, so they must keep matching
     * that list's order.
     */
    private final int INDEX_HOME = 0;
    private final int INDEX_DISCOVERY = 1;
    private final int INDEX_CREATE = 2;
    private final int INDEX_PERSON = 3;

    /**
     * Latest poll result; null until the first successful response, and the badge helpers below do
     * nothing while it is null.
     */
    private NotificationMessage data;
    private NotificationHolder notificationHolder;
    /**
     * Created at the end of onActivityCreated and set to null in onActivityDestroyed.
     */
    private Handler handler;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registered before anything else and removed again in onActivityDestroyed.
        TIMManager.getInstance().addMessageListener(this);
        setContentView(R.layout.activity_main);
        // Stacks must exist before initView attaches listeners and before the conversation push
        // below uses mNavController.
        loadFragment();
        initView();
        initNotification();
        loginIM();

        registerPushToken();

        // A launch intent carrying conversation=true pushes ConversationFragment onto the current
        // stack right away.
        if (getIntent().getBooleanExtra("conversation", false)) {
            onConversationClick();
        }

        RxBus.get().register(this);
        setSwipeBackEnable(false);
        // Handler(this) delivers the messages it receives to handleMessage.
        handler = new Handler(this);
    }

    /**
     * Returns without effect when no user is stored or no offline token is available yet; the
     * LOGIN event path calls this again.
     */
    private void registerPushToken() {
        UserInfo userInfo = ShareDataManager.getDefault().getUserInfo();
        if (userInfo == null) {
            return;
        }

        TIMOfflinePushToken pushToken = PushUtil.getInstance().getOfflinePushToken();
        if (pushToken == null) {
            return;
        }

        NetworkManager.getDefault().registerPushToken(userInfo, pushToken.getToken());

        // The MiPush account alias is set to the haloha id only when DeviceManager.isHuawei() is
        // false.
        if (!DeviceManager.getDefault().isHuawei()) {
            MiPushClient.setUserAccount(this, userInfo.getHaloha_id(), null);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == K.MSG_SYNC_BONUS) {
            if (isActivityResumed()) {
                CommonManager.getInstance().loadCoinBonus(getSupportFragmentManager(), 3);
            }
            return true;
        }

        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (notificationHolder != null) {
            notificationHolder.pause();
        }

        CommonManager.getInstance().cancelRequest();
        if (handler != null) {
            handler.removeMessages(K.MSG_SYNC_BONUS);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (notificationHolder != null) {
            if (AuthenticationManager.HLAccess.hasLogined()) {
                notificationHolder.resume(false);
            }
        }

        if (CommonManager.getInstance().needSyncBonus()) {
            handler.sendEmptyMessageDelayed(K.MSG_SYNC_BONUS, 2000);
        }
    }

    /**
     * A logged-out user gets no holder. An existing holder is cancelled before it is replaced, so
     * repeated LOGIN events do not leave two pollers running.
     */
    private void initNotification() {
        if (!AuthenticationManager.HLAccess.hasLogined()) {
            return;
        }

        if (notificationHolder != null) {
            notificationHolder.cancel();
        }
        notificationHolder = new NotificationHolder(new HLRequestListener<NotificationResponse>() {
            @Override
            public void onResponse(NotificationResponse response) {
                // Failed responses and errors leave data and badges as they were.
                if (response.isSuccess()) {
                    data = response.getData();
                    refreshPersonMessageCount();
                    RxBus.get().send(new RxBusPassenger(RxBusPassenger.RxBusType.NOTIFICATION, data));
                }
            }

            @Override
            public void onError(VolleyError error, String errorMessage) {
            }
        });
        // The configured interval is in seconds. A null or non-numeric value makes parseLong
        // throw, so the 300 s default stays; for example "120" becomes 120000 ms for refresh.
        String interval = ConfigurationManager.NLConfigurations.getParam("hl.service.interval", "schedule");
        long mills = 5 * 60;
        try {
            mills = Long.parseLong(interval);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        notificationHolder.refresh(mills * 1000);
    }

    private void initView() {
        tvTitle = findViewById(R.id.toolbar_title);
        appbarLayout = findViewById(R.id.app_bar_layout);
        vContainer = findViewById(R.id.content_main);
        // Hidden at start; checkShowHomeUp decides its visibility from then on.
        getToolbar().setVisibility(View.GONE);

        coorLayout = findViewById(R.id.coorLayout);
        flChat = findViewById(R.id.fl_chat);
        tvMessageComments = findViewById(R.id.txtCount);
        // The chat entry passes the badge's current text to the message list as "count".
        flChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("count", tvMessageComments.getText().toString());
                SecondActivity.actionStart(MainActivity.this, SecondActivity.Page.MESSAGE_LIST, bundle);
            }
        });

        bottomBar = findViewById(R.id.bottomBar);
        // Reselecting a tab that has pushed fragments goes through onBackPressed, so a fullscreen
        // video is closed first; a tab at its root ignores reselection.
        bottomBar.setOnTabReselectListener(new OnTabReselectListener() {
            @Override
            public void onTabReSelected(@IdRes int tabId) {
                if (mNavController.getCurrentStack().size() > 1) {
                    onBackPressed();
                }
            }
        });


        // Double taps are detected on the home tab only, by feeding its raw touches to this
        // GestureDetector.
        BottomBarTab tabAt = bottomBar.getTabAtPosition(INDEX_HOME);
        final GestureDetector gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return super.onSingleTapConfirmed(e);
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Scroll-to-top is broadcast only when the current stack is at its root; a deeper
                // stack ignores the double tap.
                if (mNavController.getCurrentStack().size() <= 1) {
                    RxBus.get().send(new RxBusPassenger(RxBusPassenger.RxBusType.HOME_SCROLL_TO_TOP, null));
                }
                return super.onDoubleTap(e);
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                return super.onDoubleTapEvent(e);
            }
        });
        tabAt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });

        // Returning true blocks the tab change. A logged-out user who taps person, discovery or
        // create is sent to login, and the selected tab stays as it was. For a logged-in user the
        // create tab opens the submit-option page instead of being selected.
        bottomBar.setTabSelectionInterceptor(new TabSelectionInterceptor() {
            @Override
            public boolean shouldInterceptTabSelection(@IdRes int oldTabId, @IdRes int newTabId) {
                if ((newTabId == R.id.tab_person || newTabId == R.id.tab_discovery || newTabId == R.id.tab_create) &&
                        !AuthenticationManager.HLAccess.hasLogined()) {
                    login();
                    return true;
                }
                if (newTabId == R.id.tab_create) {
                    SecondActivity.actionStart(MainActivity.this, SecondActivity.Page.SUBMIT_WORK_OPTION);
                    return true;
                }
                return false;
            }
        });

        // Badges stay visible on the active tab.
        bottomBar.setBadgesHideWhenActive(false);
        bottomBar.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelected(@IdRes int tabId) {
                // Maps tab ids to stack indexes, then updates the toolbar for the top of the newly
                // shown stack.
                switch (tabId) {
                    case R.id.tab_hot:
                        mNavController.switchTab(INDEX_HOME);
                        break;
                    case R.id.tab_discovery:
                        mNavController.switchTab(INDEX_DISCOVERY);
                        break;
                    case R.id.tab_create:
                        if (AuthenticationManager.HLAccess.hasLogined()) {
                            mNavController.switchTab(INDEX_CREATE);
                        } else {
                            login();
                        }
                        break;
                    case R.id.tab_person:
                        if (AuthenticationManager.HLAccess.hasLogined()) {
                            mNavController.switchTab(INDEX_PERSON);
                        } else {
                            login();
                        }
                        break;
                    default:
                        break;
                }
                checkShowHomeUp();
            }
        });

    }

    private void login() {
        startActivity(new Intent(MainActivity.this, LoginActivity.class));
    }

    /**
     * List order fixes the INDEX_ values: 0 main, 1 community, 2 submit works, 3 person.
     */
    private void loadFragment() {

        List<FragmentStack> fragments = new ArrayList<>(3);
        fragments.add(new FragmentStack(new MainFragment(), TAB1));
        fragments.add(new FragmentStack(new CommunityFragment(), TAB2));
        fragments.add(new FragmentStack(new SubmitWorksFragment(), TAB3));
        fragments.add(new FragmentStack(new PersonFragment(), TAB4));

        mNavController = new FragNavController(getSupportFragmentManager(), R.id.content_main, fragments);
    }

    /**
     * Back is handled in this order: the video player first, then popping a stack deeper than its
     * root; only at the root does the activity's default back handling run.
     */
    @Override
    public void onBackPressed() {
        if (JZVideoPlayer.backPress()) {
            return;
        }

        if (mNavController.getCurrentStack().size() > 1) {
            mNavController.pop();
            checkShowHomeUp();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Replaces the item's icon with a copy tinted nav_gray.
     */
    private void menuTintColor(MenuItem item) {
        item.setIcon(DrawableHelper
                .withContext(this)
                .withColor(R.color.nav_gray)
                .withDrawable(item.getIcon())
                .tint()
                .get());
    }

    /**
     * Returns on a null item, and touches the submenu only when the category list is non-empty.
     */
    private void addSubMenu(MenuItem menuItem) {
        if (menuItem == null) {
            return;
        }
        ArrayList<Category> categoryList = ConfigsVersionManager.HLDatas.getCategoryList();
        if (categoryList != null && categoryList.size() > 0) {
            SubMenu subMenu = menuItem.getSubMenu();
            subMenu.clear();

            for (Category c : categoryList) {
            }
        }
    }

    /**
     * Up pops the current stack while it has pushed fragments; at the root it falls through to
     * super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home || id == R.id.home) {
            if (mNavController.getCurrentStack().size() > 1) {
                mNavController.pop();
                checkShowHomeUp();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A single subscriber for every RxBusPassenger, branching on its type.
     */
    @Subscribe
    public void onSubmitWorkSuccess(RxBusPassenger result) {
        if (result.getType() == RxBusPassenger.RxBusType.SUBMIT_WORK) {
        } else if (result.getType() == RxBusPassenger.RxBusType.LOGOUT) {
            // Logout calls clearStackTopOfIndex for the person stack (index 3) and for the current
            // stack, removes the discovery and person badges and pauses polling.
            mNavController.clearStackTopOfIndex(3);
            mNavController.clearStackTopOfIndex();
            bottomBar.getTabWithId(R.id.tab_discovery).removeBadge();
            bottomBar.getTabWithId(R.id.tab_person).removeBadge();
            if (notificationHolder != null) {
                notificationHolder.pause();
            }
        } else if (result.getType() == RxBusPassenger.RxBusType.LOGIN) {
            // Login rebuilds and resumes the poller, logs into IM, then retries push token
            // registration.
            initNotification();
            if (notificationHolder != null) {
                notificationHolder.resume(false);
            }
            loginIM();

            registerPushToken();
        } else if (result.getType() == RxBusPassenger.RxBusType.SUBMIT_WORK_SUCCESS) {
            // The bonus loads only while resumed, but the upload message is shown either way.
            if (isActivityResumed()) {
                CommonManager.getInstance().loadCoinBonus(getSupportFragmentManager(), 4);
            }
            showMessage("\u4e0a\u4f20\u6210\u529f");
        } else if (result.getType() == RxBusPassenger.RxBusType.TOKEN_EXPIRED) {
            // The positive button opens login; the negative button has no listener.
            showAlertDialog(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.token.expired"),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            login();
                        }
                    },
                    ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.ok"),
                    null,
                    ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.cancel"));
        }
    }

    /**
     * At a stack's root the toolbar is hidden and the container's scroll behaviour is off; deeper
     * down the toolbar shows with an up arrow and an expanded app bar. The top fragment then
     * overrides that. For example, the person tab at its root first hides the toolbar, then
     * PersonFragment shows it again with a title, the chat entry and no up arrow.
     */
    private void checkShowHomeUp() {
        if (mNavController != null) {
            if (mNavController.getCurrentStack().size() == 1) {
                getToolbar().setVisibility(View.GONE);
                vContainer.setBehaviorEable(false);
            } else {
                getToolbar().setVisibility(View.VISIBLE);
                vContainer.setBehaviorEable(true);
                resetAppbarLayout();
                showHomeUp(true);
            }

            // The cast expects the toolbar to sit inside the AppBarLayout. Scroll flags are set to
            // SNAP only in the person and work-detail cases; otherwise they keep their last value.
            AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) getToolbar().getLayoutParams();
            Fragment fragment = mNavController.getCurrentFragment();
            boolean isPersonFragment = fragment instanceof PersonFragment;
            if (isPersonFragment) {
                getToolbar().setVisibility(View.VISIBLE);
                showHomeUp(false);
                vContainer.setBehaviorEable(true);
                params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP);
            }

            if (isPersonFragment) {
                resetAppbarLayout();
                tvTitle.setVisibility(View.VISIBLE);
                flChat.setVisibility(View.VISIBLE);
                tvTitle.setText(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.person.center"));
            } else if (fragment instanceof WorkDetailPagerFragment || fragment instanceof WorkDetailFragment) {
                getToolbar().setVisibility(View.VISIBLE);
                vContainer.setBehaviorEable(true);
                resetAppbarLayout();
                showHomeUp(true);
                params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP);
                tvTitle.setVisibility(View.GONE);
                flChat.setVisibility(View.GONE);
            } else {
                tvTitle.setVisibility(View.GONE);
                flChat.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public void onMediaItemSelected(Work work, ArrayList<Work> list, HomePresenter presenter) {
        if (work == null) {
            return;
        }
        SecondActivity.actionStart(this, SecondActivity.Page.WORK_DETAIL, work);
    }

    @Override
    public void onMediaDesignerSelected(UserInfo info) {
        if (info == null)
            return;
        // The cast throws ClassCastException if UserInfo is not Parcelable; the receiver reads the
        // user from "nl.key.parcelable".
        Intent intent = new Intent(this, PersonDetailActivity.class);
        intent.putExtra("nl.key.parcelable", (Parcelable) info);
        startActivity(intent);
    }

    /**
     * Needs a stored user. Friendship and group events are initialised before the IM login, which
     * uses the haloha id and the stored signature. On success the offline push token is
     * registered, and failures are ignored.
     */
    private void loginIM() {
        UserInfo loginInfo = ShareDataManager.getDefault().getUserInfo();
        if (loginInfo == null) {
            return;
        }

        FriendshipEvent.getInstance().init();
        GroupEvent.getInstance().init();

        TIMUser timUser = new TIMUser();
        timUser.setIdentifier(loginInfo.getHaloha_id());

        FriendshipInfo.getInstance().getConversation();

        TIMManager.getInstance().login(
                1400028233,
                timUser,
                loginInfo.getSig(),
                new TIMCallBack() {
                    @Override
                    public void onSuccess() {
                        PushUtil.getInstance().registerOfflinePushToken();
                    }

                    @Override
                    public void onError(int i, String s) {

                    }
                });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        boolean contacts = intent.getBooleanExtra("conversation", false);
        String url = intent.getStringExtra("url");
        if (TextUtils.equals("haloha://", url)) {
            switchToHome();
        }
        if (contacts) {
            onConversationClick();
        }
    }

    @Override
    public void onActivityDestroyed() {
        super.onActivityDestroyed();
        TIMManager.getInstance().removeMessageListener(this);
        RxBus.get().unRegister(this);
        handler = null;
        if (notificationHolder != null) {
            notificationHolder.cancel();
        }
    }

    @Override
    public boolean onNewMessages(List<TIMMessage> list) {
        if (list != null && list.size() > 0) {
            refreshMessage();
            for (TIMMessage timMessage : list) {
                MessageEvent.getInstance().onNewMessage(timMessage);
            }
        }
        return false;
    }

    @Override
    public void onContactClick() {
        SecondActivity.actionStart(this, SecondActivity.Page.RECOMMEND_USER);
    }

    @Override
    public void onConversationClick() {
        Fragment fragment = new ConversationFragment();
        mNavController.push(fragment, null, null);
        checkShowHomeUp();
    }

    /**
     * Opens a HomeFragment filtered by the category passed under "nl.key.parcelable", on the
     * current stack.
     */
    public void onCategoryClick(Category category) {
        Fragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putParcelable("nl.key.parcelable", category);
        fragment.setArguments(args);
        mNavController.push(fragment, null, null);
        checkShowHomeUp();
    }

    @Override
    public void onSettingClick() {
        SettingFragment settingFragment = new SettingFragment();
        mNavController.push(settingFragment, null, null);
        checkShowHomeUp();
    }

    /**
     * Position 0 is the home tab, whose selection switches to INDEX_HOME.
     */
    public void switchToHome() {
        bottomBar.selectTabAtPosition(0);
    }

    public void switchToTab(int index) {
        bottomBar.selectTabAtPosition(index);
    }

    /**
     * Zeroes the discovery count in data and removes its badge; with no data the badge is left as
     * it is.
     */
    public void clearDiscoverBadges() {
        if (data != null) {
            data.setNcount(0);
            bottomBar.getTabWithId(R.id.tab_discovery).removeBadge();
        }
    }

    public void setBadges(@IdRes int id, int count) {
        bottomBar.getTabWithId(id).setBadgeCount(count);
    }

    /**
     * Zeroes the fan count and sets the person badge straight from getPersonCount, without adding
     * IM unread or capping at 99 as refreshPersonMessageCount does.
     */
    public void readFans() {
        BottomBarTab tab = bottomBar.getTabWithId(R.id.tab_person);
        if (data != null) {
            data.setFcount(0);
            tab.setBadgeCount(data.getPersonCount());
        }
    }

    public NotificationMessage getData() {
        return data;
    }

    public void readMessage() {
        BottomBarTab tab = bottomBar.getTabWithId(R.id.tab_person);
        if (data != null) {
            data.setLccount(0);
            tab.setBadgeCount(data.getPersonCount());
        }
    }

    /**
     * Broadcasts the current data, which may be null, before recomputing badges with the latest IM
     * unread total.
     */
    public void refreshMessage() {
        RxBus.get().send(new RxBusPassenger(RxBusPassenger.RxBusType.NOTIFICATION, data));
        refreshPersonMessageCount();
    }

    /**
     * Both counts add the IM unread total and show at most 99. For example, a person count of 80
     * plus 30 unread gives badge 99, and lccount 5 plus 30 shows "35"; the chat counter is hidden
     * only at 0.
     */
    private void refreshPersonMessageCount() {
        if (data == null) {
            return;
        }

        int personCount = data.getPersonCount();
        long totalUnreadNum = FriendshipInfo.getInstance().getTotalUnreadNum();

        personCount += totalUnreadNum;

        bottomBar.getTabWithId(R.id.tab_person).setBadgeCount(personCount >= 99 ? 99 : personCount);

        int messageCount = data.getLccount();

        messageCount += totalUnreadNum;
        tvMessageComments.setText(String.valueOf(messageCount < 99 ? messageCount : 99));

        if (messageCount == 0) {
            tvMessageComments.setVisibility(View.GONE);
        } else {
            tvMessageComments.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Expands the app bar without animation so a newly shown fragment starts fully expanded.
     */
    private void resetAppbarLayout() {
        appbarLayout.setExpanded(true, false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    /**
     * Acts only when the current stack's top is a HomeFragment.
     */
    private void scrollToTop() {
        Fragment fragment = mNavController.getCurrentFragment();
        if (fragment instanceof HomeFragment) {
            HomeFragment homeFragment = (HomeFragment) fragment;
            homeFragment.scrollToTop();
        }
    }

    @Override
    public String getPageName() {
        return "Home";
    }
}
