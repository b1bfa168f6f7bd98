/*
 * Shows a list of images in a swipeable pager and lets the user send the current page to
 * EditImageActivity for rotation or free crop. When the edit returns RESULT_OK for
 * UCrop.REQUEST_CROP, the new file path is stored as the key of the current Image. The whole list
 * is then broadcast on RxBus as an EDIT_IMAGE event, and the adapter is told to rebuild its pages.
 * The adapter holds the same list object that came through the Intent, so a change made through
 * either reference is seen by both.
 */
package com.norvevex.haloha.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.norvevex.haloha.R;
import com.norvevex.haloha.bean.Image;
import com.norvevex.haloha.bean.RxBusPassenger;
import com.norvevex.haloha.ui.activity.base.HLBaseActivity;
import com.norvevex.haloha.utils.FileUtils;
import com.velrinix.engine.application.manager.ConfigurationManager;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.view.GestureCropImageView;
import com.yalantis.ucrop.view.UCropView;

import gorden.rxbus2.RxBus;

import java.util.ArrayList;
import java.util.List;

import me.relex.photodraweeview.OnPhotoTapListener;

/**
 *
 * 浏览大图界面
 *
 */
public class EditImagePagerActivity extends HLBaseActivity implements View.OnClickListener{

	public static final String INTENT_IMGURLS = "imgurls";
	public static final String INTENT_POSITION = "position";
	public static final String INTENT_IMAGESIZE = "imagesize";
	public static final String OPTION_IMAGE = "TRANS_VIEW";

	/**
	 * The launch animation scales up from the whole tapped view, from its top-left corner to its
	 * full width and height.
	 */
	public static void startImagePagerActivity(Activity context, ArrayList<Image> imgUrls, int position, View view) {
		Intent intent = new Intent(context, EditImagePagerActivity.class);
		intent.putParcelableArrayListExtra(INTENT_IMGURLS, imgUrls);
		intent.putExtra(INTENT_POSITION, position);
		ActivityCompat.startActivity(context, intent,
				ActivityOptionsCompat.makeScaleUpAnimation(view, 0, 0, view.getWidth(), view.getHeight()).toBundle());
	}

	private ViewPager viewPager;
	ImageAdapter mAdapter;
	private ArrayList<Image> imgUrls;
	private int startPos;
	private LinearLayout guideGroup;
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setContentView(R.layout.activity_imagepager_edit);
		setTitle(ConfigurationManager.NLConfigurations.NLLocalization.getString("ui.editPic"));
		getIntentData();
		viewPager = (ViewPager) findViewById(R.id.pager);
		findViewById(R.id.state_rotate).setOnClickListener(this);
		findViewById(R.id.state_aspect_ratio).setOnClickListener(this);
		supportStartPostponedEnterTransition();
		displayHomeAsUp();

		guideGroup= (LinearLayout) findViewById(R.id.guideGroup);
		mAdapter = new ImageAdapter(this);
		mAdapter.setDatas(imgUrls);
		viewPager.setAdapter(mAdapter);

		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}

		});
		// Set after the adapter so the pager opens on the caller's page; startPos is 0 when the
		// extra is missing.
		viewPager.setCurrentItem(startPos);
	}

	private void getIntentData() {
		startPos = getIntent().getIntExtra(INTENT_POSITION, 0);
		// Null when the extra is absent, in which case setDatas keeps the adapter's empty list.
		imgUrls=  getIntent().getParcelableArrayListExtra(INTENT_IMGURLS);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// An exception thrown while dispatching a touch is printed and the event is reported as
		// not handled (false) instead of propagating.
		try {
			return super.dispatchTouchEvent(ev);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		int currentItem = viewPager.getCurrentItem();
		UCropView uCropView = (UCropView) viewPager.findViewWithTag(currentItem);
		// The page index doubles as the index into imgUrls, because the adapter shows that same
		// list in the same order.
		Image image = imgUrls.get(currentItem);
		Uri previewUri = image.getPreviewUri();
		// 2: rotate, 3: free crop
		switch (v.getId()){
			case R.id.state_rotate:
				// The mode numbers match EditImageActivity: 2 opens rotate only and 3 opens free
				// crop.
				editImage(previewUri,2);
				break;
			case R.id.state_aspect_ratio:
				editImage(previewUri,3);

				break;
		}
	}

	private void editImage(Uri previewUri,int type) {
		EditImageActivity.actionStart(EditImagePagerActivity.this,previewUri,type);
	}

	private void rotateByAngle(GestureCropImageView mGestureCropImageView,int degree) {
		mGestureCropImageView.postRotate(degree);
		mGestureCropImageView.setTargetAspectRatio(1/mGestureCropImageView.getTargetAspectRatio());
		mGestureCropImageView.forceImageToWrapCropBounds(true);
		mGestureCropImageView.postScale(1);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK for REQUEST_CROP is applied. RESULT_ERROR shows a localized message
		// whatever the request code, and other results, such as a cancel from the reset button,
		// change nothing.
		switch (resultCode) {
			case Activity.RESULT_OK:
				if (requestCode == UCrop.REQUEST_CROP) {
					handleCropResult(data);
				}
				break;
			case UCrop.RESULT_ERROR:
				showMessage(ConfigurationManager.NLConfigurations.NLLocalization.getString("message.error.editPic"));
				break;
		}
	}


	private void handleCropResult(Intent result) {
		// UCrop.getOutput reads the URI that EditImageActivity.setResultUri put under
		// EXTRA_OUTPUT_URI.
		final Uri resultUri = UCrop.getOutput(result);
		if (resultUri != null) {
			int currentItem = viewPager.getCurrentItem();
			String realFilePath = FileUtils.getRealFilePath(EditImagePagerActivity.this, resultUri);
			// The page index is read again here, so the result goes to whatever page is current
			// when the edit returns. The real file path becomes the Image key before the full list
			// is sent on RxBus.
			mAdapter.datas.get(currentItem).setKey(realFilePath);
			RxBus.get().send(new RxBusPassenger(RxBusPassenger.RxBusType.EDIT_IMAGE,mAdapter.datas));

			imgUrls.get(currentItem).setKey(realFilePath);
			// Through the getItemPosition override below, this makes the pager drop its pages and
			// create them again.
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onActivityDestroyed() {
		super.onActivityDestroyed();
	}

	private static class ImageAdapter extends PagerAdapter {
		private LayoutInflater inflater;

		/**
		 * Starts empty so getCount and getItem work before setDatas; setDatas keeps the caller's
		 * list object itself.
		 */
		private List<Image> datas = new ArrayList<>();

		public ImageAdapter(Context context) {
			this.inflater = LayoutInflater.from(context);
		}

		public void setDatas(List<Image> datas) {
			if (datas != null)
				this.datas = datas;
		}

		public List<Image> getDatas(){
			return datas;
		}

		public Image getItem(int position) {
			return datas.get(position);
		}

		@Override
		public int getCount() {
			return datas == null ? 0 : datas.size();
		}
		private OnPhotoTapListener onPhotoTapListener;
		public OnPhotoTapListener getOnPhotoTapListener() {
			return onPhotoTapListener;
		}
		public void setOnPhotoTapListener(OnPhotoTapListener onPhotoTapListener) {
			this.onPhotoTapListener = onPhotoTapListener;
		}


		@Override
		public Object instantiateItem(ViewGroup view, final int position) {
			final Image item = datas.get(position);

			// Inflated without attaching so it can be added at index 0 below. The view is also
			// returned as the page key, which isViewFromObject compares with equals and
			// destroyItem removes.
			ImageView image = (ImageView) inflater.inflate(R.layout.item_image_edit, view, false);
			// Glide loads the image from getUrl and scales it to fit inside the view.
			Glide.with(image.getContext()).load(item.getUrl()).fitCenter().into(image);
			 view.addView(image,0);
			return image;
		}

		@Override
		public void destroyItem(ViewGroup view, int position, Object object) {

			view.removeView((View)object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		/**
		 * Number of getItemPosition calls still to be answered with POSITION_NONE after the last
		 * notifyDataSetChanged.
		 */
		private int mChildCount = 0;

		// Forces the pager to recreate its pages after notifyDataSetChanged()
		@Override
		public int getItemPosition(Object object) {
			// Example: with 4 images, notifyDataSetChanged sets the counter to 4. The pager then
			// asks about each page it holds, and each call returns POSITION_NONE while the counter
			// is above 0, so those pages are destroyed and built again by instantiateItem.
			if (mChildCount > 0) {
				mChildCount--;
				return POSITION_NONE;
			}
			return super.getItemPosition(object);
		}

		@Override
		public void notifyDataSetChanged() {
			// Set before calling super, because super is what makes the pager query
			// getItemPosition.
			mChildCount = getCount();
			super.notifyDataSetChanged();
		}
	}

}
