package com.torratix.mylocations.list;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.BaseColumns;
import android.util.SparseArray;
import android.util.SparseBooleanArray;

import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemAdapter;

/**
 * Expandable adapter over a group cursor with one children cursor for each group. Children are
 * asked for through getChildrenCursor and may arrive later through setChildrenCursor. Both cursors
 * need an _id column, which gives the stable item ids. The cursors belong to their loaders and are
 * never closed here.
 */
public abstract class ExpandableCursorTreeAdapter<G extends GroupViewHolder, C extends ChildViewHolder>
        extends AbstractExpandableItemAdapter<G, C> {

    private Cursor groupCursor;
    private final SparseArray<Cursor> childrenCursors = new SparseArray<>();
    // Group positions whose children have not arrived since the group cursor was set
    private final SparseBooleanArray pendingGroups = new SparseBooleanArray();
    private boolean waitingForData;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnDataReadyListener mOnDataReadyListener;

    public interface OnDataReadyListener {
        void onDataReady();
    }

    ExpandableCursorTreeAdapter(Context context) {
        setHasStableIds(true);
    }

    public void setOnDataReadyListener(OnDataReadyListener listener) {
        mOnDataReadyListener = listener;
    }

    /**
     * Children are returned now, or null when they come later through setChildrenCursor.
     */
    protected abstract Cursor getChildrenCursor(Cursor groupCursor);

    /**
     * With clearChildren the children held so far are dropped, since positions may have changed.
     * Children are then asked for each group that has none.
     */
    public void setGroupCursor(Cursor cursor, boolean clearChildren) {
        groupCursor = cursor;
        if (clearChildren) childrenCursors.clear();
        pendingGroups.clear();
        int count = getGroupCount();
        for (int i = 0; i < count; i++) {
            if (childrenCursors.get(i) == null) pendingGroups.put(i, true);
        }
        waitingForData = cursor != null;
        for (int i = 0; i < count; i++) {
            if (!pendingGroups.get(i)) continue;
            cursor.moveToPosition(i);
            Cursor children = getChildrenCursor(cursor);
            if (children != null) setChildrenCursor(i, children);
        }
        notifyDataSetChanged();
        checkDataReady();
    }

    public void setChildrenCursor(int groupPosition, Cursor cursor) {
        childrenCursors.put(groupPosition, cursor);
        notifyDataSetChanged();
        pendingGroups.delete(groupPosition);
        checkDataReady();
    }

    /**
     * Once every group has its children the listener is told, after the current message, so that
     * whoever set the group cursor has finished with it.
     */
    private void checkDataReady() {
        if (!waitingForData || pendingGroups.size() > 0) return;
        waitingForData = false;
        handler.post(() -> {
            if (mOnDataReadyListener != null) mOnDataReadyListener.onDataReady();
        });
    }

    public Cursor getGroup(int groupPosition) {
        groupCursor.moveToPosition(groupPosition);
        return groupCursor;
    }

    public Cursor getChild(int groupPosition, int childPosition) {
        Cursor children = childrenCursors.get(groupPosition);
        children.moveToPosition(childPosition);
        return children;
    }

    @Override
    public int getGroupCount() {
        return groupCursor == null ? 0 : groupCursor.getCount();
    }

    @Override
    public int getChildCount(int groupPosition) {
        Cursor children = childrenCursors.get(groupPosition);
        return children == null ? 0 : children.getCount();
    }

    @Override
    public long getGroupId(int groupPosition) {
        Cursor group = getGroup(groupPosition);
        return group.getLong(group.getColumnIndex(BaseColumns._ID));
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        Cursor child = getChild(groupPosition, childPosition);
        return child.getLong(child.getColumnIndex(BaseColumns._ID));
    }

    @Override
    public void onBindGroupViewHolder(G holder, int groupPosition, int viewType) {
        holder.bind(getGroup(groupPosition));
    }

    @Override
    public void onBindChildViewHolder(C holder, int groupPosition, int childPosition, int viewType) {
        holder.bind(getChild(groupPosition, childPosition));
    }

    /**
     * Rows toggle groups through their own click listeners, not through the item manager.
     */
    @Override
    public boolean onCheckCanExpandOrCollapseGroup(G holder, int groupPosition, int x, int y, boolean expand) {
        return false;
    }
}
