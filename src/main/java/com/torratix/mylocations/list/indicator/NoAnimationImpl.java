/*
 * Renders the expand/collapse arrow for an ExpandableItemIndicator by inflating the indicator
 * layout into it and swapping static drawables; the animate flag is ignored.
 */
package com.torratix.mylocations.list.indicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.torratix.mylocations.R;

class NoAnimationImpl extends ExpandableItemIndicator.Impl {

    private AppCompatImageView mImageView;

    @Override
    public void onInit(Context context, AttributeSet attrs, int defStyle, ExpandableItemIndicator self) {
        View view = LayoutInflater.from(context).inflate(R.layout.widget_expandable_item_indicator, self, true);

        mImageView = view.findViewById(R.id.ivIndicator);
    }

    @Override
    public void setExpandedState(boolean isExpanded, boolean animate) {
        int res = isExpanded ? R.drawable.ic_expand_less : R.drawable.ic_expand_more;

        // onInit must run first, because mImageView stays null until then.
        mImageView.setImageResource(res);
    }
}
