// Stand-in for com.kennyc:multistateview's MultiStateView (not served by any registry): a FrameLayout showing its content, error, empty or loading view by viewState.
package com.kennyc.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import java.util.Arrays;

public class MultiStateView extends FrameLayout {
    public static final int VIEW_STATE_CONTENT = 0;
    public static final int VIEW_STATE_ERROR = 1;
    public static final int VIEW_STATE_EMPTY = 2;
    public static final int VIEW_STATE_LOADING = 3;

    // The view of each state, indexed by the state.
    private final View[] views = new View[4];
    private int viewState = VIEW_STATE_CONTENT;
    private boolean animateLayoutChanges;

    public MultiStateView(Context context) {
        this(context, null);
    }

    public MultiStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int loadingView = attribute(attrs, "msv_loadingView", true);
        int emptyView = attribute(attrs, "msv_emptyView", true);
        int errorView = attribute(attrs, "msv_errorView", true);
        // Unlike the library's constructor, this one never reads msv_animateViewChanges, so fading
        // stays off until setAnimateLayoutChanges turns it on.
        viewState = attribute(attrs, "msv_viewState", false);
        if (loadingView != 0) setViewForState(loadingView, VIEW_STATE_LOADING, false);
        if (emptyView != 0) setViewForState(emptyView, VIEW_STATE_EMPTY, false);
        if (errorView != 0) setViewForState(errorView, VIEW_STATE_ERROR, false);
    }

    // The msv_* attributes are declared in the app's resources, whose R is not this package's, so they are looked up by name.
    private int attribute(AttributeSet attrs, String name, boolean reference) {
        Context context = getContext();
        int id = context.getResources().getIdentifier(name, "attr", context.getPackageName());
        if (attrs == null || id == 0) {
            return 0;
        }
        TypedArray array = context.obtainStyledAttributes(attrs, new int[]{id});
        int value = reference ? array.getResourceId(0, 0) : array.getInt(0, 0);
        array.recycle();
        return value;
    }

    // A child that is none of the state views becomes the content view (the layout's own child).
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (views[VIEW_STATE_CONTENT] == null && !Arrays.asList(views).contains(child)) {
            views[VIEW_STATE_CONTENT] = child;
        }
        super.addView(child, index, params);
        showViewState();
    }

    public int getViewState() {
        return viewState;
    }

    public void setViewState(int viewState) {
        if (this.viewState != viewState) {
            this.viewState = viewState;
            showViewState();
        }
    }

    public View getView(int state) {
        return views[state];
    }

    public void setViewForState(View view, int state, boolean switchToState) {
        if (views[state] != null) {
            removeView(views[state]);
        }
        views[state] = view;
        addView(view);
        if (switchToState) {
            setViewState(state);
        }
    }

    public void setViewForState(int layoutRes, int state, boolean switchToState) {
        setViewForState(LayoutInflater.from(getContext()).inflate(layoutRes, this, false), state, switchToState);
    }

    public void setAnimateLayoutChanges(boolean animate) {
        animateLayoutChanges = animate;
    }

    private void showViewState() {
        for (int state = 0; state < views.length; state++) {
            View view = views[state];
            if (view == null) {
                continue;
            }
            // Only the incoming view fades in here; the library also fades the outgoing view out
            // before hiding it.
            if (state == viewState && view.getVisibility() != VISIBLE && animateLayoutChanges) {
                view.setAlpha(0f);
                view.animate().alpha(1f).setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
            }
            view.setVisibility(state == viewState ? VISIBLE : GONE);
        }
    }
}
