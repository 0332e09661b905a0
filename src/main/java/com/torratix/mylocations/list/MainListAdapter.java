/*
 * Adapts a category cursor and one location cursor per category into the rows of the expandable
 * list. The category cursor arrives through initGroups from the loader; for each category,
 * getChildrenCursor records which group position holds that category id and starts a loader keyed
 * by the id, returning no cursor. When that loader finishes, initChildren maps the id back to a
 * position and hands over the children. A short click on a group row toggles its expansion; any
 * other click or long click is passed, as a cursor on that row, to the listeners MainList
 * installs.
 */
package com.torratix.mylocations.list;

import android.database.Cursor;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.torratix.mylocations.MainActivity;
import com.torratix.mylocations.R;
import com.torratix.mylocations.provider.Contract;
import com.torratix.mylocations.utils.DBUtils;
import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager;
import com.h6ah4i.android.widget.advrecyclerview.utils.RecyclerViewAdapterUtils;

import java.util.List;

public class MainListAdapter extends ExpandableCursorTreeAdapter<GroupViewHolder, ChildViewHolder> {

    /**
     * Column indexes are resolved from the first cursor of each kind and reused for every later
     * cursor.
     */
    public List<Integer> groupFieldIds;
    public List<Integer> childFieldIds;

    private RecyclerViewExpandableItemManager expMgr;
    /**
     * Maps category id to group position; written when children are requested and read when they
     * arrive.
     */
    private SparseIntArray groupIdMap;
    private MainActivity mActivity;
    private OnListClickListeners mOnListClickListeners;
    public MainList mList;

    public interface OnListClickListeners {
        void onListClick(Cursor listItem);
        boolean onListLongClick(Cursor listItem, boolean isLocation);
    }

    MainListAdapter(MainActivity activity, MainList mainList) {
        super(activity);

        mActivity = activity;
        mList = mainList;
        // MainList creates its expandable manager before constructing this adapter, so the manager
        // is available here.
        expMgr = mainList.expMgr;
        groupIdMap = new SparseIntArray();
    }

    public void setOnListClickListeners(OnListClickListeners listeners) {
        mOnListClickListeners = listeners;
    }

    public View.OnClickListener onClickListener = view -> onClickItemView(view, false);
    public View.OnLongClickListener onLongClickListener = view -> onClickItemView(view, true);

    private boolean onClickItemView(View v, boolean isLongClick) {
        RecyclerView.ViewHolder vh = RecyclerViewAdapterUtils.getViewHolder(v);
        if (vh == null) return false;

        // NO_POSITION occurs while the holder is being removed or the data changed since layout;
        // such clicks are ignored.
        int pos = vh.getAdapterPosition();
        if (pos == RecyclerView.NO_POSITION) return false;

        // The flat row becomes a packed group and child position; a child of -1 marks a group row,
        // e.g. flat row 5 above gives group 2, child -1.
        long expPos = expMgr.getExpandablePosition(pos);
        int groupPos = RecyclerViewExpandableItemManager.getPackedPositionGroup(expPos);
        int childPos = RecyclerViewExpandableItemManager.getPackedPositionChild(expPos);
        boolean isChild = childPos != -1;

        // Only a short click on a group toggles it; only a long click's result is returned, every
        // other path returns false.
        if(!isChild && !isLongClick) {
            toggleExpandCollapseGroup(groupPos);
        }
        else {
            if (mOnListClickListeners != null) {
                Cursor listItem;
                if(isChild)
                    listItem = getChild(groupPos, childPos);
                else
                    listItem = getGroup(groupPos);

                if(isLongClick) {
                    return mOnListClickListeners.onListLongClick(listItem, isChild);
                }
                else {
                    mOnListClickListeners.onListClick(listItem);
                }
            }
        }
        return false;
    }

    private void toggleExpandCollapseGroup(final int groupPos) {
        if (expMgr.isGroupExpanded(groupPos)) {
            expMgr.collapseGroup(groupPos);
        }
        else {
            expMgr.expandGroup(groupPos);
            // Once the expand animation ends, scroll the group into view if its children run off screen
            mList.setAnimationFinishedListener(() -> {
                // If the next group's row is not laid out after expanding, the children reach past
                // the screen, so the group is scrolled to the top.
                RecyclerView.ViewHolder vh = mList.getGroupViewHolder(groupPos + 1);
                if (vh == null) mList.scrollToGroup(groupPos);
            });
        }
    }

    public void initGroups(Cursor cursor) {
        setGroupCursor(cursor, mActivity.app.appStarted);
        // Indexes are computed only for the first category cursor.
        if(groupFieldIds == null)
            groupFieldIds = DBUtils.indexesSetup(cursor, Contract.Schema.CATEGORY_PROJECTION);
        mList.setExpandState();
    }

    void initChildren(Cursor cursor, int groupId) {
        // A result for a category that is no longer listed at its recorded position (deleted) is
        // dropped, so each group shows only its own category's locations.
        int groupPos = groupIdMap.get(groupId, -1);
        // Drops results whose id has no recorded position, whose position is past the current
        // group count, or whose position now holds another category.
        if (groupPos < 0 || groupPos >= getGroupCount() || getGroupId(groupPos) != groupId) return;
        if(childFieldIds == null)
            childFieldIds = DBUtils.indexesSetup(cursor, Contract.Schema.LOCATION_PROJECTION);
        setChildrenCursor(groupPos, cursor);
    }

    @Override
    protected Cursor getChildrenCursor(Cursor groupCursor) {
        // The group cursor is positioned on the category being asked about, so its position is the
        // group index.
        int groupPos = groupCursor.getPosition();
        int idx = groupCursor.getColumnIndex("_id");
        int groupId = groupCursor.getInt(idx);
        groupIdMap.put(groupId, groupPos);

        // The loader id is the category id, which is how onLoadFinished routes the result back to
        // initChildren; returning null leaves the group empty until then.
        mActivity.startLoader(groupId);
        return null;
    }

    @Override
    public GroupViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.list_item_group, parent, false);
        return new GroupViewHolder(v, this);
    }

    @Override
    public ChildViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.list_item_child, parent, false);
        return new ChildViewHolder(v, this);
    }
}
