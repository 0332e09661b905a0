/*
 * Renders the expand/collapse arrow for an ExpandableItemIndicator, playing a transition drawable
 * when animation is requested and otherwise setting the static end-state icon.
 */
package com.torratix.mylocations.list.indicator;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.torratix.mylocations.R;

class WithAnimationImpl extends ExpandableItemIndicator.Impl {

    private AppCompatImageView mImageView;

    @Override
    public void onInit(Context context, AttributeSet attrs, int defStyle, ExpandableItemIndicator self) {
        // With attachToRoot true, inflate returns self, so the lookup below searches the indicator
        // itself for the inflated image view.
        View view = LayoutInflater.from(context).inflate(R.layout.widget_expandable_item_indicator, self, true);

        mImageView = view.findViewById(R.id.ivIndicator);
    }

    @Override
    public void setExpandedState(boolean isExpanded, boolean animate) {
        int res;
        if (animate) {
            // animate

            res = isExpanded
                    ? R.drawable.ic_expand_more_to_expand_less
                    : R.drawable.ic_expand_less_to_expand_more;

            mImageView.setImageResource(res);
            ((Animatable) mImageView.getDrawable()).start();
        } else {
            // do not animate

            res = isExpanded
                    ? R.drawable.ic_expand_less
                    : R.drawable.ic_expand_more;

            mImageView.setImageResource(res);
        }
    }
}
