/*
 * Full-screen pager for browsing a list of images. Launch helpers pack the images, start index and
 * optional target size into the intent. The created activity reads them back, either as an image
 * list or as a Work whose images are shown and whose view is reported to the server. Each page is
 * built by the inner adapter, and a counter tracks the selected page. Tapping a photo toggles the
 * toolbar and bottom bar with slide animations. The download button asks for storage permission
 * and queues the current image with the system DownloadManager. A registered receiver matches the
 * finished download id, reports the saved path and adds the file to the album.
 */
package com.norvevex.haloha.ui.activity;

import android.Manifest;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.norvevex.haloha.R;
import com.norvevex.haloha.application.manager.DisplayManager;
import com.norvevex.haloha.application.manager.NetworkManager;
import com.norvevex.haloha.bean.Image;
import com.norvevex.haloha.bean.Work;
import com.norvevex.haloha.request.CommonRequest;
import com.norvevex.haloha.request.base.HLRequestListener;
import com.norvevex.haloha.response.WorkResponse;
import com.norvevex.haloha.ui.activity.base.HLBaseActivity;
import com.norvevex.haloha.utils.BitmapUtil;
import com.norvevex.haloha.utils.FileUtils;
import com.velrinix.common.volley.NLVolley;
import com.velrinix.engine.application.manager.ConfigurationManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.relex.photodraweeview.OnPhotoTapListener;
import me.relex.photodraweeview.PhotoDraweeView;

/**
 * 图片走马灯Activity
 */
public class ImagePagerActivity extends HLBaseActivity
    implements View.OnClickListener, OnPhotoTapListener
{

    /**
     * Intent key for the images: either an ArrayList of Image or a single Work parcel, which
     * getIntentData tells apart.
     */
    public static final  String INTENT_IMGURLS = "imgurls";

    public static final  String INTENT_POSITION = "position";

    /**
     * Optional extra; the Parcelable-with-view launcher never sets it, so imageSize can be null.
     */
    public static final  String INTENT_IMAGESIZE = "imagesize";

    public static final String OPTION_IMAGE = "TRANS_VIEW";

    private ViewPager viewPager;

    public ImageSize imageSize;

    /**
     * Index of the page shown first; it also picks the Work transition name.
     */
    private int startPos; // 起始位置

    private ArrayList<Image> imgUrls;

    private TextView tvImageIndicator;

    private View llImageIndicator;

    private LinearLayout guideGroup;

    /**
     * Set only when the intent carried a Work instead of an image list; it stays null otherwise.
     */
    private Work work;

    /**
     * Id of the most recently queued download; a newer download overwrites it, so completion of an
     * earlier one is then ignored by the receiver.
     */
    private long mDownloadId;

    private Receiver mReceiver;

    /**********************
     * 开启查看图片页面
     *************************************/
    public static void startImagePagerActivity(Context context,
                                               ArrayList<Image> imageUrls, int position, ImageSize imageSize)
    {
        // Opens the pager without a transition animation; the list is stored as a parcelable array
        // list, so getIntentData reads it back directly.
        Intent intent = new Intent(context, ImagePagerActivity.class);
        intent.putParcelableArrayListExtra(INTENT_IMGURLS, imageUrls); // 传多张图片
        intent.putExtra(INTENT_POSITION, position);
        intent.putExtra(INTENT_IMAGESIZE, imageSize);
        context.startActivity(intent);
    }

    /**
     * 加载图片 由小到大的动画
     *
     * @param context
     * @param imageUrls
     * @param position  当前显示的第几个图片
     * @param view      当前页面的view
     **/
    public static void startImagePagerActivity(Context context,
                                               Parcelable imageUrls, int position, View view)
    {
        // Passes a Parcelable, normally a Work, with no image size, and animates the new activity
        // scaling up from the bounds of the given view, from its origin to its full width and
        // height.
        Intent intent = new Intent(context, ImagePagerActivity.class);
        intent.putExtra(INTENT_IMGURLS, imageUrls); // 传多张图片
        intent.putExtra(INTENT_POSITION, position);
        ActivityCompat.startActivity(context, intent, ActivityOptionsCompat.makeScaleUpAnimation(view,
                0, 0, view.getWidth(), view.getHeight()).toBundle());
    }

    public static void startImagePagerActivity(Context context,
                                               ArrayList<Image> imageUrls, int position, ImageSize imageSize,
                                               ActivityOptionsCompat compat)
    {
        // Same extras as the first launcher, but the transition comes from caller-supplied
        // options, for example a shared-element animation.
        Intent intent = new Intent(context, ImagePagerActivity.class);
        intent.putParcelableArrayListExtra(INTENT_IMGURLS, imageUrls); // 传多张图片
        intent.putExtra(INTENT_POSITION, position);
        intent.putExtra(INTENT_IMAGESIZE, imageSize);
        ActivityCompat.startActivity(context, intent, compat.toBundle());
    }

    public static void startImagePagerActivity(Context context,
                                               Parcelable imageUrls, int position, ImageSize imageSize)
    {
        // Puts any Parcelable under the image key, so getIntentData falls back to reading a Work
        // from it.
        Intent intent = new Intent(context, ImagePagerActivity.class);
        intent.putExtra(INTENT_IMGURLS, imageUrls); // 传多张图片
        intent.putExtra(INTENT_POSITION, position);
        intent.putExtra(INTENT_IMAGESIZE, imageSize);
        context.startActivity(intent);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

        setContentView(R.layout.activity_imagepager);
        // Must run before the views are set up, because the transition name, adapter data and
        // counter below all depend on startPos, work and imgUrls.
        getIntentData(); // 获取意图里的数据

        viewPager = (ViewPager)findViewById(R.id.pager);

        if(work != null)
        {
            // The name is set before the postponed enter transition is resumed, so a
            // shared-element transition from the launching screen can match this pager.
            ViewCompat.setTransitionName(viewPager, work.getTransferName(startPos));
        }

        supportStartPostponedEnterTransition();

        tvImageIndicator = (TextView)findViewById(R.id.tv_download);
        findViewById(R.id.iv_download).setOnClickListener(this);
        // This label is replaced by the page counter set near the end of this method.
        tvImageIndicator.setText(ConfigurationManager.NLConfigurations.NLLocalization
            .getString("hl.ui.download")); //点击下载键


        llImageIndicator = findViewById(R.id.ll_image_indicator);
        // Starts hidden; because showOrHide reads this view's visibility as the bars' state, the
        // first photo tap shows both bars.
        llImageIndicator.setVisibility(View.GONE);
        displayHomeAsUp(); //toolbar 返回按钮

        guideGroup = (LinearLayout)findViewById(R.id.guideGroup); // 引导点集合

        ImageAdapter mAdapter = new ImageAdapter(this);
        mAdapter.setOnPhotoTapListener(this);
        // setDatas ignores null, so a missing list yields an adapter with zero pages instead of
        // failing here.
        mAdapter.setDatas(imgUrls);
        mAdapter.setImageSize(imageSize);

        viewPager.setAdapter(mAdapter);// 设置适配器

        // 设置监听器
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int pageIndex) {
                // Integer addition happens before string concatenation, so page index 2 of 5
                // images shows "3 / 5".
                tvImageIndicator
                    .setText(pageIndex + 1 + " / " + String.valueOf(imgUrls.size())); // 页数 当前页+1/总页数
            }
        });

        // Selecting the start page before writing the counter keeps both in step; onPageSelected
        // may not fire when startPos is 0, hence the explicit text below.
        viewPager.setCurrentItem(startPos); // 从第几项开始

        tvImageIndicator.setText(startPos + 1 + " / " + String.valueOf(imgUrls.size())); // 显示当前页数

        // Must be paired with the unregister in onActivityDestroyed; the receiver is registered
        // once per creation.
        registerReciver();
    }

    private void registerReciver() {
        // The system sends this broadcast for every finished download, so the receiver filters by
        // id.
        IntentFilter intentFilter = new IntentFilter("android.intent.action.DOWNLOAD_COMPLETE");
        mReceiver = new Receiver();
        registerReceiver(mReceiver, intentFilter);
    }

    /**
     * 获取意图里的数据
     */
    private void getIntentData()
    {
        startPos = getIntent().getIntExtra(INTENT_POSITION, 0); // 获取起始位置

        // Absent when a launcher put a single Parcelable rather than an array list under the same
        // key.
        imgUrls = getIntent().getParcelableArrayListExtra(INTENT_IMGURLS);
        if(imgUrls == null)
        {
            // In this branch the extra must hold a Work, since its image list is read immediately.
            work = getIntent().getParcelableExtra(INTENT_IMGURLS);
            imgUrls = work.getImgs();
            // Only Work launches report a browse record; plain image lists do not.
            addBrowser(work);
        }

        imageSize = getIntent().getParcelableExtra(INTENT_IMAGESIZE);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        // Any exception raised while dispatching a touch is printed and the event reported as
        // unhandled, instead of ending the activity.
        try
        {
            return super.dispatchTouchEvent(ev);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onClick(View v)
    {

        if(v.getId() == R.id.iv_download)
        {
            // The download goes through the permission check first and may resume later in
            // onRequestPermissionsResult.
            downloadImgWithPermissionsCheck();
        }
    }

    private void downloadImage()
    {
        startDownload();
    }

    private boolean isTitleShow()
    {
        // Visibility of the base activity's toolbar, taken as the title's shown state.
        return getToolbar().getVisibility() == View.VISIBLE;
    }

    @Override
    public void onPhotoTap(View view, float x, float y)
    {
        showOrHide();
    }

    @Override
    public void onActivityDestroyed() {
        super.onActivityDestroyed();
        // Guards against destruction before onActivityCreated registered the receiver.
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
    }

    /**
     * 隐藏和显示头部和底部
     */
    private void showOrHide()
    {
        // The bottom bar's visibility stands for both bars; the toolbar is toggled in step with
        // it.
        if(llImageIndicator.getVisibility() == View.VISIBLE)
        {
            hideHead();
            hideBottom();
        }
        else
        {
            showHead();
            showBottom();
        }
    }

    /**
     * 显示底部
     */
    private void showBottom()
    {
        llImageIndicator.setVisibility(View.VISIBLE);
        // Cancels a slide still running before the new one starts, so the two animations do not
        // overlap.
        llImageIndicator.clearAnimation();
        Animation bottomIn = AnimationUtils.loadAnimation(this, R.anim.option_entry_from_bottom);
        bottomIn.setAnimationListener(new TranslateAnimationListener(true, llImageIndicator));
        llImageIndicator.startAnimation(bottomIn);
    }

    /**
     * 显示头部
     */
    private void showHead()
    {
        // Made visible before animating so the slide-in can be seen; the listener sets VISIBLE
        // again at the end.
        getToolbar().setVisibility(View.VISIBLE);
        getToolbar().clearAnimation();
        Animation topIn = AnimationUtils.loadAnimation(this, R.anim.option_entry_from_top);
        topIn.setAnimationListener(new TranslateAnimationListener(true, getToolbar()));
        getToolbar().startAnimation(topIn);
    }

    /**
     * 隐藏底部动画
     */
    private void hideBottom()
    {
        llImageIndicator.clearAnimation();
        Animation bottomOut =
            AnimationUtils.loadAnimation(this, R.anim.option_leave_from_bottom);
        bottomOut.setAnimationListener(new TranslateAnimationListener(false, llImageIndicator));
        llImageIndicator.startAnimation(bottomOut);
    }

    /**
     * 隐藏头部动画
     */
    private void hideHead()
    {
        // Visibility is changed only when the animation ends, so the toolbar stays visible while
        // sliding out.
        getToolbar().clearAnimation();
        Animation headOut =
            AnimationUtils.loadAnimation(this, R.anim.option_leave_from_top);
        headOut.setAnimationListener(new TranslateAnimationListener(false, getToolbar()));
        getToolbar().startAnimation(headOut);
    }

    /**
     * 动画监听类
     */
    private class TranslateAnimationListener implements Animation.AnimationListener
    {

        private boolean show;

        private View view;

        public TranslateAnimationListener(boolean show, View view)
        {
            this.show = show;
            this.view = view;
        }

        @Override
        public void onAnimationStart(Animation animation)
        {

        }

        @Override
        public void onAnimationEnd(Animation animation)
        {
            // Hidden views become INVISIBLE, not GONE, so they keep their layout space and can
            // slide back in place.
            view.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        }

        @Override
        public void onAnimationRepeat(Animation animation)
        {

        }
    }

    /**
     * 下载图片
     */
    private void startDownload()
    {

        if(NetworkManager.getDefault().isNetworkConnected())
        {
            // Downloads the page currently shown, not the one the activity started on.
            Image pic = imgUrls.get(viewPager.getCurrentItem());
            String url = BitmapUtil.getImagePreViewUrl(pic.getKey());
            DownloadManager downloadManager = (DownloadManager)getSystemService(DOWNLOAD_SERVICE);
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            // The file name keeps at most the last 8 characters of the key: a 12-character key
            // "abcdefghij12" gives "efghij12.jpg", while a key of 8 or fewer characters, such as
            // "abc", is used whole as "abc.jpg".
            request.setDestinationInExternalPublicDir("/haloha/",

                pic.getKey().length() > 8 ?
                pic.getKey().substring(pic.getKey().length() - 8, pic.getKey().length())
                + ".jpg" : pic.getKey() + ".jpg");
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setMimeType("image/jpeg");
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
            // The returned id is kept so the completion broadcast can be matched to this request.
            mDownloadId = downloadManager.enqueue(request);
            showMessage(ConfigurationManager.NLConfigurations.NLLocalization
                .getString("loading")); //加载中
            // Toggles the bars after queuing, the same as a photo tap.
            showOrHide();
        }
        else
        {
            showMessage(ConfigurationManager.NLConfigurations.NLLocalization
                .getString("networkError")); // 网络似乎断了
        }
    }

    private void downloadImgWithPermissionsCheck()
    {
        // When the base check returns false the download does not start here; it waits for the
        // permission result with request code 101.
        if(!requestPermissions(101, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}))
        {
            return;
        }
        sendEvent("upgrade_version");
        downloadImage();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        // An empty result array means the request was interrupted, so nothing is done.
        if(grantResults.length <= 0)
        {
            return;
        }

        switch(requestCode)
        {
            case 101:
                // Granted: resumes the download the button started.
                if(isPermissionGranted(grantResults))
                {
                    downloadImage();
                }
                else
                {
                    // Rationale explaining storage use is shown when the base check returns false
                    // for the storage permission.
                    if(!checkShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE))
                    {
                        popRationale(getString(R.string.explain_storage));
                    }
                }
                break;
            default:
                // Other request codes are left to the base activity.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Parcelable width and height carried in the launch intent and passed on to the adapter.
     */
    public static class ImageSize implements Parcelable
    {
        private int height;

        private int width;

        public ImageSize(int width, int height)
        {
            this.width = width;
            this.height = height;
        }

        public int getHeight()
        {
            return height;
        }

        public void setHeight(int height)
        {
            this.height = height;
        }

        public int getWidth()
        {
            return width;
        }

        public void setWidth(int width)
        {
            this.width = width;
        }

        @Override
        public int describeContents()
        {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags)
        {
            // Width is written before height; the Parcel constructor must read them in this same
            // order.
            dest.writeInt(this.width);
            dest.writeInt(this.height);
        }

        protected ImageSize(Parcel in)
        {
            this.width = in.readInt();
            this.height = in.readInt();
        }

        public static final Parcelable.Creator<ImageSize> CREATOR =
            new Parcelable.Creator<ImageSize>()
            {
                @Override
                public ImageSize createFromParcel(Parcel source)
                {
                    return new ImageSize(source);
                }

                @Override
                public ImageSize[] newArray(int size)
                {
                    return new ImageSize[size];
                }
            };
    }

    /**
     * 上报作品浏览记录
     */
    public void addBrowser(Work work)
    {
        // Reports that a work was viewed by posting its id; the response and any error are both
        // ignored.
        if(work == null) return;
        String url = ConfigurationManager.NLConfigurations.getUrl("hl.service.works.browser");
        HashMap param = new HashMap<>();
        param.put("work_id", work.getWid());

        CommonRequest request =
            new CommonRequest<>(url, param,
                new HLRequestListener<WorkResponse>() {

                    @Override
                    public void onResponse(WorkResponse response) {

                    }

                    @Override
                    public void onError(VolleyError volleyError, String message) {

                    }
                });

        // Tells the request which response class to build from the reply.
        request.setGenericType(WorkResponse.class);
        NLVolley.getRequestQueue().add(request);
    }

    /**
     * Static adapter, so it holds no reference to the activity beyond the context passed in.
     */
    private static class ImageAdapter extends PagerAdapter
    {
        /**
         * Starts empty so getCount and getItem work before setDatas, which keeps this list when
         * given null.
         */
        private List<Image> datas = new ArrayList<>();

        private LayoutInflater inflater;

        private Context context;

        private ImageSize imageSize;

        private ImageView smallImageView = null;

        private OnPhotoTapListener onPhotoTapListener;

        public ImageAdapter(Context context)
        {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        public void setDatas(List<Image> datas)
        {
            if(datas != null)
            {
                this.datas = datas;
            }
        }

        public Image getItem(int position)
        {
            return datas.get(position);
        }

        public void setImageSize(ImageSize imageSize)
        {
            this.imageSize = imageSize;
        }

        @Override
        public int getCount()
        {
            return datas == null ? 0 : datas.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            // The page object returned by instantiateItem is the page view itself, so identity is
            // plain equality.
            return view.equals(object);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader)
        {
        }

        /**
         * No pager state is saved or restored; pages are rebuilt from datas.
         */
        @Override
        public Parcelable saveState()
        {
            return null;
        }

        public OnPhotoTapListener getOnPhotoTapListener()
        {
            return onPhotoTapListener;
        }

        public void setOnPhotoTapListener(OnPhotoTapListener onPhotoTapListener)
        {
            this.onPhotoTapListener = onPhotoTapListener;
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position)
        {
            final Image image = datas.get(position);
            View imageLayout;
            // Large images use a subsampling view that decodes tiles on demand; others use a
            // zoomable drawee view.
            if(image.isBigImage())
            {
               imageLayout = inflater.inflate(R.layout.item_pager_big_image, view, false);
                final SubsamplingScaleImageView imageView =
                    (SubsamplingScaleImageView) imageLayout.findViewById(R.id.imageView);

                // The subsampling view offers no photo-tap callback, so a plain click is forwarded
                // to the listener with zero coordinates.
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onPhotoTapListener.onPhotoTap(imageView, 0f , 0f);
                    }
                });
                imageView.setMinimumWidth(
                    (int)DisplayManager.getInstance().getScreenWidth());

                // 下载大图后按屏幕宽度缩放并顶部居中显示
                Glide.with(imageLayout.getContext())
                    .load(image.getPreviewUrl())
                    .downloadOnly(
                        new SimpleTarget<File>()
                        {
                            @Override
                            public void onResourceReady(File f, GlideAnimation<? super File>
                                glideAnimation)
                            {
                                // Glide downloads the full file first and the view decodes it from
                                // disk.
                                imageView.setImage(ImageSource.uri(Uri.fromFile(f)));
                                int width = BitmapUtil.getImageWidth(f);
                                // Scale fits the image width to the screen: a 2160-pixel-wide
                                // image on a 1080-pixel screen gives 0.5.
                                float scale =
                                    (float)DisplayManager.getInstance().getScreenWidth() / width;
                                // Centers on the source point half a screen width across and at
                                // the top edge, so the image starts at its top.
                                imageView.setScaleAndCenter(scale,
                                    new PointF(DisplayManager.getInstance().getScreenWidth() / 2,
                                        0));

                            }
                        });

            }
            else
            {
                imageLayout = inflater.inflate(R.layout.item_pager_image, view, false);

                if(imageLayout != null)
                {
                    PhotoDraweeView photoView = (PhotoDraweeView)imageLayout.findViewById(R.id.image);
                    // Allows zooming up to ten times the fitted size.
                    photoView.setMaximumScale(10);
                    // Tags the view with its Image so other code can find which item it shows.
                    photoView.setTag(R.id.tag_item, datas.get(position));

                    // The tap listener is attached only when one is set; a null one is skipped.
                    if(onPhotoTapListener != null)
                    {
                        photoView.setOnPhotoTapListener(onPhotoTapListener);
                    }
                    BitmapUtil.loadAndZoomImage(photoView,
                        BitmapUtil.getImagePreViewUrl(datas.get(position).getKey()), R.drawable.icon_avatar_empty);
                }
            }
            // Adds the page at index 0; the same view is returned as the key that isViewFromObject
            // and destroyItem use.
            view.addView(imageLayout, 0);
            return imageLayout;

        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            // The key object is the page view, so removing it from the container releases the
            // page.
            container.removeView((View)object);
        }
    }

    /**
     * Registers the saved file with the gallery through BitmapUtil.
     */
    private void addToAulbm(String path) {
        BitmapUtil.addToAulbm(this, new File(path));
    }


    /**
     * Non-static so it can read mDownloadId and call the activity's message and album helpers.
     */
    public class Receiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Defaults to -1 when the broadcast has no id, which never matches a queued download
            // id.
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (mDownloadId == id) {
                DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                downloadManager.getUriForDownloadedFile(mDownloadId);
                // Turns the download's content URI into a file path for the message and the album
                // entry.
                String filePath = FileUtils.getRealFilePath(context , downloadManager.getUriForDownloadedFile(mDownloadId));
                showMessage(ConfigurationManager.NLConfigurations.NLLocalization
                    .getString("hl.ui.save") + filePath);
                addToAulbm(filePath);
            }

        }
    }

    /**
     * Shows an alert explaining the image download; its OK button runs the same permission-checked
     * download as the button.
     */
    private void showAblumNotice()
    {
        showAlertDialog(ConfigurationManager.NLConfigurations.NLLocalization
                .getString("hl.ui.notice"),
            ConfigurationManager.NLConfigurations.NLLocalization
                .getString("hl.ui.notice.download.img"),
            new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    downloadImgWithPermissionsCheck();
                }
            }, ConfigurationManager.NLConfigurations.NLLocalization
                .getString("hl.ui.ok"));

    }

    @Override
    public String getPageName()
    {
        // Fixed page name "WorkImageDetail" given to the base activity for this screen.
        return "WorkImageDetail";
    }
}
