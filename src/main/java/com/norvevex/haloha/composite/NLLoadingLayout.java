/*
 * Shows either a progress view or a message view (an icon plus text) inside a swipe-to-refresh
 * container, building the message part from a stub in an inflated layout only once it is needed.
 * setLayout swaps every child after the first for a layout resource, then finds the progress
 * container again and reapplies the current shown state. Showing the message inflates the stub
 * when present, looks up the container, icon and text views by id, and pushes the stored icon and
 * message into them. Both a swipe refresh and a click on the message container go to the one
 * listener given to setOnRefreshListener.
 */
package com.norvevex.haloha.composite;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvevex.haloha.R;
import com.norvevex.haloha.application.manager.TypefaceManager;
import com.norvevex.haloha.assist.NLViews;

public class NLLoadingLayout extends NLSwipeRefreshLayout {

    /** the message container */
    private View mMessageContainer;

    /** loading progress container */
    private View mProgressContainer;

    /** content main message view */
    private TextView mPrimaryMessage;

    /** resource for primary message */
    private int mPrimaryMessageResource;

    /** resource for secondary message */
    private int mSecondaryMessageResource;

    /** text for primary message */
    private CharSequence mPrimaryMessageText;

    /** text for secondary message */
    private CharSequence mSecondaryMessageText;

    /** icon view */
    private View mIcon;

    /** icon resource id */
    private int mIconResource;

    /** icon drawable */
    private Drawable mIconDrawable;

    /** on refresh listener */
    private SwipeRefreshLayout.OnRefreshListener mOnRefreshListener;

    /** load state */
    private boolean mMessageLoaded;

    /** shown state */
    private boolean mMessageShown;

    public NLLoadingLayout(final Context context) {
        super(context);
        initialize(context, null);
    }

    public NLLoadingLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    /**
     * Runs from both constructors after the superclass constructor, so the refresh spinner child
     * already exists when initStyleable inflates the layout.
     */
    private void initialize(final Context context, final AttributeSet attrs) {
        initStyleable(context, attrs);

        // consume clicks so they don't reach views below this layout
        setClickable(true);

        // The parent holds a fixed wrapper that reads mOnRefreshListener at refresh time, so the
        // listener can be replaced or set to null later without touching the parent again.
        super.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (mOnRefreshListener != null) {
                    mOnRefreshListener.onRefresh();
                }
            }
        });
    }

    private void initStyleable(final Context context, final AttributeSet attrs) {
        // Falls back to the loadingLayoutStyle theme attribute when the XML gives no value;
        // indexes 0 to 2 below are positions in the NLLoadingLayout styleable array.
        final TypedArray styleable = context.obtainStyledAttributes(attrs, R.styleable.NLLoadingLayout, R.attr.loadingLayoutStyle, 0);

        this.setLayout(styleable.getResourceId(0, 0));
        this.setIcon(styleable.getResourceId(1, 0));
        // An absent attribute gives null here, which clears the message text rather than keeping
        // an earlier one.
        this.setMessage(styleable.getString(2));

        styleable.recycle();
    }

    /**
     * Stores the listener instead of passing it to the parent, whose listener slot stays the
     * wrapper set in initialize.
     */
    @Override
    public void setOnRefreshListener(final SwipeRefreshLayout.OnRefreshListener listener) {
        this.mOnRefreshListener = listener;
    }

    public void setLayout(final int resource) {
        boolean changed = false;

        // The first child is the refresh spinner that SwipeRefreshLayout adds itself; it stays.
        if (this.getChildCount() > 1) {
            // For example, with three children this removes two starting at index 1, leaving only
            // the spinner.
            this.removeViews(1, this.getChildCount() - 1);
            changed = true;
        }

        // A resource of 0 only clears the inflated children and inflates nothing.
        if (resource > 0) {
            LayoutInflater.from(this.getContext()).inflate(resource, this);
            changed = true;
        }

        if (changed) {
            this.onLayoutChanged();
        }
    }

    /**
     * Clears mMessageLoaded so the message views are looked up again in the new layout, and passes
     * force so the current state is applied to the new views even though mMessageShown has not
     * changed.
     */
    protected void onLayoutChanged() {
        this.mMessageLoaded = false;
        this.mProgressContainer = this.findProgressContainer();

        this.setMessageShown(this.mMessageShown, false, true);
    }

    public void setMessageShown(final boolean shown) {
        this.setMessageShown(shown, true);
    }

    public void setMessageShown(final boolean shown, final boolean animate) {
        this.setMessageShown(shown, animate, false);
    }

    /**
     * Setting a resource clears any stored drawable, so only one icon source is kept; if the icon
     * view is still null the value is only stored, and ensureMessage applies it later.
     */
    public void setIcon(final int resId) {
        final View view = this.mIcon;
        this.mIconDrawable = null;
        this.mIconResource = resId;
        updateImage(view, null, resId);
    }

    public void setIcon(final Drawable drawable) {
        final View view = this.mIcon;
        this.mIconDrawable = drawable;
        this.mIconResource = 0;
        updateImage(view, drawable, 0);
    }

    /**
     * Like setIcon, a resource clears stored text, and the value waits in the fields until the
     * message view exists.
     */
    public void setMessage(final int resId) {
        final TextView view = this.mPrimaryMessage;
        this.mPrimaryMessageText = null;
        this.mPrimaryMessageResource = resId;
        updateText(view, null, resId);
    }

    public void setMessage(final CharSequence message) {
        final TextView view = this.mPrimaryMessage;
        this.mPrimaryMessageText = message;
        this.mPrimaryMessageResource = 0;
        updateText(view, message, 0);
    }

    private View findProgressContainer() {
        return this.findViewById(R.id.loading_layout_progress_container);
    }

    private ViewStub findMessageStub() {
        return (ViewStub)this.findViewById(R.id.loading_layout_message_stub);
    }

    private View findMessageContainer() {
        return this.findViewById(R.id.loading_layout_message_container);
    }

    private View findIcon() {
        return this.findViewById(R.id.loading_layout_icon);
    }

    private TextView findMessage() {
        return (TextView)this.findViewById(R.id.loading_layout_message);
    }


    /**
     * ensureMessage runs before the early return so the message views are in place whenever shown
     * is true; force skips the equality check so onLayoutChanged can reapply an unchanged state.
     */
    private void setMessageShown(final boolean shown, final boolean animate, final boolean force) {
        if (shown) {
            this.ensureMessage();
        }

        if (!force && this.mMessageShown == shown) {
            return;
        }

        this.mMessageShown = shown;

        if (shown) {
            // The containers are passed in swapped order for the two states, with the one to be
            // shown first.
            NLViews.flip(this.mMessageContainer, this.mProgressContainer, animate);
        } else {
            NLViews.flip(this.mProgressContainer, this.mMessageContainer, animate);
        }
    }

    private void ensureMessage() {
        if (this.mMessageLoaded) {
            return;
        }

        // Finds the stub by id; when it is null, a message container already in the layout is used
        // directly.
        ViewStub messageStub = this.findMessageStub();

        // create message container
        if (messageStub != null) {
            // inflate message stub
            messageStub.inflate();
        }

        // put views into variables, so they can easily be updated later
        this.mMessageContainer = this.findMessageContainer();
        // The icon may be any View; updateImage sets the image of an ImageView and the background
        // of any other view.
        this.mIcon = this.findIcon();
        this.mPrimaryMessage = this.findMessage();

        this.mPrimaryMessage.setTypeface(TypefaceManager.NLTypeface.getMsyh());

        // handle click event to retry
        NLViews.setOnClickListener(this.mMessageContainer, this.mOnRetryClickListener);

        // update views with any existing values
        updateImage(this.mIcon, this.mIconDrawable, this.mIconResource);
        // Pushes values stored by setIcon and setMessage before these views existed.
        updateText(this.mPrimaryMessage, this.mPrimaryMessageText, this.mPrimaryMessageResource);
    }

    private static void updateImage(final View view, final Drawable drawable, final int resId) {
        if (view != null) {
            if (view instanceof ImageView) {
                // A positive resource id wins; otherwise the drawable is applied, so a null
                // drawable clears the image.
                if (resId > 0) {
                    ((ImageView)view).setImageResource(resId);
                } else {
                    ((ImageView)view).setImageDrawable(drawable);
                }
            } else {
                if (resId > 0) {
                    view.setBackgroundResource(resId);
                } else {
                    view.setBackgroundDrawable(drawable);
                }
            }
        }
    }

    private static void updateText(final TextView view, final CharSequence message, final int resId) {
        if (view != null) {
            if (resId > 0) {
                view.setText(resId);
            } else {
                view.setText(message);
            }
        }
    }

    /**
     * Field initializers run after the superclass constructor but before initialize, so this
     * listener is set before any constructor code can reach ensureMessage.
     */
    private final View.OnClickListener mOnRetryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            if (mOnRefreshListener != null) {
                mOnRefreshListener.onRefresh();
            }
        }
    };
}
