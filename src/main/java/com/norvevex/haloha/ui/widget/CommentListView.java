/*
 * Renders a list of comments as up to three stacked rows, each inflated from item_comment_works
 * and filled with a spannable line. The line holds a clickable nickname, an optional localized
 * reply word plus a clickable target nickname, then ": " and the comment body. setDatas stores the
 * list and calls notifyDataSetChanged, which clears every child and rebuilds rows through getView.
 * A single tap on a row goes through a GestureDetector to the item click listener, and a long
 * press opens a copy popup. The click listener is read while rows are built, so it must be set
 * before setDatas.
 */
package com.norvevex.haloha.ui.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.norvevex.haloha.R;
import com.norvevex.haloha.bean.Comment;
import com.norvevex.haloha.bean.UserInfo;
import com.norvevex.haloha.ui.activity.PersonDetailActivity;
import com.norvevex.haloha.ui.spannable.CircleMovementMethod;
import com.norvevex.haloha.ui.spannable.SpannableClickable;
import com.norvevex.haloha.utils.DensityUtil;
import com.norvevex.haloha.utils.UIUtils;
import com.velrinix.engine.application.manager.ConfigurationManager;

import java.util.ArrayList;
import java.util.List;

public class CommentListView extends LinearLayout {


    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    /**
     * getView checks this field only while building each row, so a listener set after setDatas has
     * no effect until notifyDataSetChanged runs again.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public OnItemLongClickListener getOnItemLongClickListener() {
        return onItemLongClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    /**
     * position is the index of the row's comment in the list passed to setDatas, and bean is that
     * same comment.
     */
    public interface OnItemClickListener{
        /**
         * listview的item点击事件
         * @param parent
         * @param position 下标
         * @param bean 点击的的实体bean
         */
        public void onItemClick(View parent, int position, Comment bean);
    }

    public interface OnItemLongClickListener{
        /**
         * listview的item長按事件
         * @param position 下标
         */
        public void onItemLongClick(int position);
    }

    //item默认字体颜色
    private int itemColor;
    //item中pressed状态时的背景色
    private int itemSelectorColor;


    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;
    /**
     * Stays null until setDatas runs, and setDatas turns a null argument into an empty list.
     */
    private List<Comment> mDatas;
    private LayoutInflater layoutInflater;


    /**
     * Keeps the given list reference and rebuilds all rows at once, so later changes to the list
     * show only after another notifyDataSetChanged.
     */
    public void setDatas(List<Comment> mDatas) {
        this.mDatas = mDatas == null ? new ArrayList<Comment>() : mDatas;
        notifyDataSetChanged();
    }

    public List<Comment> getDatas() {
        return mDatas;
    }


    /**
     * This constructor skips initAttrs, so itemColor and itemSelectorColor stay 0.
     */
    public CommentListView(Context context) {
        super(context);
    }


    public CommentListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(attrs);
    }


    public CommentListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttrs(attrs);
    }


    /**
     * Reads indexes 0 and 1 of the PraiseListView styleable and falls back to the praise_item
     * colour resources; the finally block recycles the TypedArray even if a read throws.
     */
    protected void initAttrs(AttributeSet attrs) {
        TypedArray ta = getContext().getTheme().
                obtainStyledAttributes(attrs, R.styleable.PraiseListView, 0, 0);
        try {
            itemColor = ta.getColor(0,
                    getResources().getColor(R.color.praise_item_default));
            itemSelectorColor = ta.getColor(1,
                    getResources().getColor(R.color.praise_item_selector_default));
        } finally {
            ta.recycle();
        }
    }


    /**
     * Rebuilds from scratch, so every row and its listeners are recreated on each call; a null or
     * empty list leaves the layout empty.
     */
    public void notifyDataSetChanged() {
        this.removeAllViews();
        if (mDatas == null || mDatas.size() == 0)
            return;

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        int size;
        // Caps the rows at three, so five comments give three rows and two comments give two.
        if(mDatas.size()> 3){
            size = 3;
        }else{
            size = mDatas.size();
        }
        for (int i = 0; i < size; i++) {
            View cView = getView(i);
            if (cView != null) {
                this.addView(cView, i, params);
            } else {
                throw new NullPointerException("listview item layout is null, please check getView()...");
            }
        }
    }

    /**
     * Inflates a fresh row for one comment each time it is called; the inflater is created lazily
     * on first use and reused after that.
     */
    private View getView(final int position){
        if (layoutInflater == null) {
            layoutInflater = LayoutInflater.from(this.getContext());
        }

        // Inflated with no parent, so the row's layout params come from the addView call in
        // notifyDataSetChanged.
        View view = layoutInflater.inflate(R.layout.item_comment_works,null,false);
        final TextView commentTv = ((TextView) view.findViewById(R.id.commentTv));
        final CircleMovementMethod circleMovementMethod =
                new CircleMovementMethod(itemSelectorColor, itemSelectorColor);
        final Comment bean = mDatas.get(position);
        String nickname = bean.getNickname();
        // The target nickname is read only when a target user exists, and an empty value drops the
        // whole reply part.
        String to_nickname = "";
        if( bean.getToUser() != null)
            to_nickname = bean.getTo_nickname();
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(setClickableSpan(nickname, bean.getUserInfo()));
        // For user A replying to B with "hi", the text is A, then the localized reply word, then
        // B, then ": hi", with A and B clickable.
        if(!TextUtils.isEmpty(to_nickname)) {
            builder.append(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.replay"));
            builder.append(setClickableSpan(to_nickname,bean.getToUser()));
        }
        builder.append(": ");
        final String contentBodyStr = bean.getContent();
        builder.append(contentBodyStr);
        commentTv.setText( builder);
        commentTv.setMovementMethod(circleMovementMethod);
        // Without a click listener, no touch handling is attached at all, so a long press does not
        // open the copy popup either.
        if (onItemClickListener != null){
            final GestureDetector gestureDetector = new GestureDetector(getContext(),
                    new GestureDetector.SimpleOnGestureListener(){
                        @Override
                        public boolean onSingleTapConfirmed(MotionEvent e) {
                            // Forwards the tap only when the movement method's isPassToTv returns
                            // true.
                            if (circleMovementMethod.isPassToTv()) {
                    onItemClickListener.onItemClick(CommentListView.this, position, bean);
                }
                            return super.onSingleTapConfirmed(e);
                        }

                        @Override
                        public void onLongPress(MotionEvent e) {
                    // Highlights the row while the popup is open; both the copy action and the
                    // dismiss listener reset it to transparent.
                    commentTv.setBackgroundResource(R.color.praise_item_selector_default);
                    final PopupWindow popupWindow = new PopupWindow(getContext());
                    // The popup is 100 dp wide and 48 dp tall, converted to pixels for this
                    // screen.
                    popupWindow.setWidth(DensityUtil.dip2px(getContext(),100));
                    popupWindow.setHeight(DensityUtil.dip2px(getContext(),48));
                    LayoutInflater inflater = LayoutInflater.from(CommentListView.this.getContext());
                    View contentView = inflater.inflate(R.layout.pup_copy, null, false);
                    TextView tvCopy = (TextView) contentView.findViewById(R.id.tv_copy);
					tvCopy.setText(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.copy"));
                    tvCopy.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                // Copies only the comment body, not the nicknames or the reply
                                // word.
                                UIUtils.copyText(CommentListView.this.getContext(), contentBodyStr);
                            commentTv.setBackgroundResource(R.color.transparent);
                            popupWindow.dismiss();
							Toast.makeText(getContext(),ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.copyed"),Toast.LENGTH_SHORT).show();
                        }
                    });
                    popupWindow.setContentView(contentView);
                    // 设置透明背景
                    popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
                    popupWindow.setOutsideTouchable(false);
                    // 设置可以获取焦点
                    popupWindow.setFocusable(true);
                    // Resets the highlight however the popup closes, not only after a copy.
                    popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            commentTv.setBackgroundResource(R.color.transparent);
                        }
                    });
                    int[] location = new int[2];
                    commentTv.getLocationOnScreen(location);
                    // 超出屏幕右边时向左弹出；靠近屏幕顶部时显示在下方
                    float x = e.getX();
                    // Shifts the popup left when it would pass the right screen edge: on a 1080 px
                    // screen with a 300 px popup, a tap at x=900 gives 900+300>1080, so x becomes
                    // 600.
                    if(e.getX()+popupWindow.getWidth() > DensityUtil.getScreenWidth(getContext()))
                        x = e.getX()-popupWindow.getWidth();
                    // When the row's top is within 80 dp of the screen top, the popup opens 20 dp
                    // below the touch point; otherwise it opens 70 dp above it. Both offsets are
                    // measured from the anchor's bottom edge, so the row's height is subtracted
                    // first.
                    if(location[1] < DensityUtil.dip2px(getContext(),80)){
                        popupWindow.showAsDropDown(commentTv, (int) x, (int) e.getY() - commentTv.getHeight()+DensityUtil.dip2px(getContext(),20));
                    }else {

                        popupWindow.showAsDropDown(commentTv, (int) x, (int) e.getY() - commentTv.getHeight()-DensityUtil.dip2px(getContext(),70));
                    }
                            super.onLongPress(e);
                        }
                    });

            // The detector's return value decides whether the touch is consumed before the
            // movement method sees it.
            commentTv.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return gestureDetector.onTouchEvent(event);
                }
            });}
        return view;
    }


    @NonNull
    private SpannableString setClickableSpan(String str, final UserInfo useinfo) {
        SpannableString spanStr = new SpannableString(str);
        spanStr.setSpan(new SpannableClickable(itemColor) {
            @Override
            public void onClick(View widget) {
                //用户名称要高亮显示，同时要能响应点击事件
                Intent intent = new Intent(CommentListView.this.getContext(), PersonDetailActivity.class);
                intent.putExtra("nl.key.parcelable", (Parcelable) useinfo);
                getContext().startActivity(intent);
            }
        }, 0, spanStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spanStr;
    }


    /**
     * 描    述：Alert对话框封装
     *
     * @param message              对话框中的提示内容
     * @param onClickListener      对话框中某个按钮的点击事件
     * @param positiveButtonString 对话框上的确定按钮的文字
     */
    protected void showAlertDialog(@Nullable String message,
                                   @Nullable DialogInterface.OnClickListener onClickListener,
                                   @NonNull String positiveButtonString) {
        // Shows a dialog with one positive button and no title; requestWindowFeature is called
        // after create and before show.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
        alertDialog.setMessage(message);
        alertDialog.setPositiveButton(positiveButtonString, onClickListener);
        AlertDialog dialog = alertDialog.create();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();
    }
}
