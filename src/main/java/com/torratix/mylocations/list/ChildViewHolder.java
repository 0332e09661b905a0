/*
 * Holds one location row of the expandable list. The constructor hands click and long-click to the
 * adapter's shared listeners, and bind fills the two text views from the cursor row it is given.
 */
package com.torratix.mylocations.list;

import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.torratix.mylocations.R;
import com.torratix.mylocations.provider.Contract;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemViewHolder;

/**
 * Location row: name and address.
 */
public class ChildViewHolder extends AbstractExpandableItemViewHolder {

    private TextView tvName;
    private TextView tvAddress;

    public ChildViewHolder(View v, MainListAdapter adapter) {
        super(v);
        tvName = v.findViewById(R.id.tvName);
        tvAddress = v.findViewById(R.id.tvAddress);
        v.setOnClickListener(adapter.onClickListener);
        v.setOnLongClickListener(adapter.onLongClickListener);
    }

    /**
     * The cursor must already sit on this location's row, as the adapter's getChild leaves it.
     */
    void bind(Cursor cursor) {
        tvName.setText(cursor.getString(cursor.getColumnIndex(Contract.Schema.COMMON_NAME)));
        tvAddress.setText(cursor.getString(cursor.getColumnIndex(Contract.Schema.LOCATION_ADDRESS)));
    }
}
