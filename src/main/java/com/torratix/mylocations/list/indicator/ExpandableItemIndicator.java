/*
 * A frame view that shows a group's expand state through one of two Impl strategies, picked once
 * in the constructor by API level. Callers only use setExpandedState, which forwards to the chosen
 * Impl.
 */
package com.torratix.mylocations.list.indicator;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Expand / collapse icon of a group row. The animated icons need Lollipop; older systems show the
 * end state at once.
 */
public class ExpandableItemIndicator extends FrameLayout {

    /**
     * onInit receives the view and its attributes once at construction, before any call to
     * setExpandedState.
     */
    abstract static class Impl {
        public abstract void onInit(Context context, AttributeSet attrs, int defStyleAttr, ExpandableItemIndicator self);

        public abstract void setExpandedState(boolean isExpanded, boolean animate);
    }

    private Impl mImpl;

    public ExpandableItemIndicator(Context context) {
        this(context, null);
    }

    public ExpandableItemIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpandableItemIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The one- and two-argument constructors both end here, so every instance has an Impl
        // before it is used.
        mImpl = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? new WithAnimationImpl() : new NoAnimationImpl();
        mImpl.onInit(context, attrs, defStyleAttr, this);
    }

    public void setExpandedState(boolean isExpanded, boolean animate) {
        mImpl.setExpandedState(isExpanded, animate);
    }
}
