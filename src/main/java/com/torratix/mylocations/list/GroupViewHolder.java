/*
 * Holds one category row. The constructor passes click and long-click to the adapter's shared
 * listeners, and bind shows the category name and sets the indicator from the expand state that
 * the expandable-item library keeps for this holder.
 */
package com.torratix.mylocations.list;

import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.torratix.mylocations.R;
import com.torratix.mylocations.list.indicator.ExpandableItemIndicator;
import com.torratix.mylocations.provider.Contract;
import com.h6ah4i.android.widget.advrecyclerview.expandable.ExpandableItemState;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemViewHolder;

/**
 * Category row: name and the expand indicator.
 */
public class GroupViewHolder extends AbstractExpandableItemViewHolder {

    private TextView tvName;
    private ExpandableItemIndicator indicator;

    public GroupViewHolder(View v, MainListAdapter adapter) {
        super(v);
        tvName = v.findViewById(R.id.tvName);
        indicator = v.findViewById(R.id.indicator);
        // Groups open and close through this shared listener, because the adapter's
        // onCheckCanExpandOrCollapseGroup returns false.
        v.setOnClickListener(adapter.onClickListener);
        v.setOnLongClickListener(adapter.onLongClickListener);
    }

    void bind(Cursor cursor) {
        tvName.setText(cursor.getString(cursor.getColumnIndex(Contract.Schema.COMMON_NAME)));
        // The indicator animates only when the group has just been opened or closed.
        ExpandableItemState state = getExpandState();
        indicator.setExpandedState(state.isExpanded(), state.isUpdated() && state.hasExpandedStateChanged());
    }
}
