/*
 * Builds the main list of categories, each expandable to show its locations, on the activity's
 * RecyclerView, with MainListAdapter wrapped by the expandable item manager, and reacts each time
 * the adapter reports its data ready. Flags shared on AppContext (appStarted, searchMode,
 * dataLoaded, eimState) decide what happens then: the first load after start only shows the map,
 * while later loads restore the scroll position that saveState stored. Expand state is applied
 * separately by setExpandState, which the adapter calls when a new category cursor arrives. A
 * polling loop over the item animator runs a callback only once all item animations have stopped,
 * which the adapter uses to scroll a freshly expanded group into view.
 */
package com.torratix.mylocations.list;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.torratix.mylocations.AppContext;
import com.torratix.mylocations.Constants;
import com.torratix.mylocations.MainActivity;
import com.torratix.mylocations.R;
import com.torratix.mylocations.message.MessageApp;
import com.torratix.mylocations.model.Category;
import com.torratix.mylocations.model.MyLocation;
import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class MainList {

    public AppContext app;
    public RecyclerViewExpandableItemManager expMgr;
    public RecyclerView recyclerView;
    public MainListAdapter mAdapter;
    private MainActivity mActivity;
    /**
     * A value of -1 means no category is pending; once it is set to a category id, the next
     * data-ready expands that group and resets it to -1.
     */
    public long newCategoryId = -1;
    private OnAnimationFinishedListener mOnAnimationFinishedListener;

    /**
     * Each run checks the animator once; while animations continue it re-registers
     * animationFinishedListener, which posts this runnable again, so it loops until the
     * RecyclerView is idle.
     */
    private Runnable waitForAnimationsToFinishRunnable = new Runnable() {
        @Override
        public void run() {
            waitForAnimationsToFinish();
        }
    };

    private RecyclerView.ItemAnimator.ItemAnimatorFinishedListener animationFinishedListener =
            new RecyclerView.ItemAnimator.ItemAnimatorFinishedListener() {
        @Override
        public void onAnimationsFinished() {
            // Posting defers the re-check to a later pass of the message loop instead of running
            // it inside the animator's own callback.
            new Handler().post(waitForAnimationsToFinishRunnable);
        }
    };

    public MainList(final MainActivity activity) {
        mActivity = activity;
        app = activity.app;

        // Reset so that dataLoaded stays false until the adapter reports data ready for this new
        // list.
        app.dataLoaded = false;
        recyclerView = mActivity.findViewById(R.id.rvMain);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        recyclerView.addItemDecoration(new DividerItemDecoration(mActivity, DividerItemDecoration.VERTICAL));

        // Created with no saved state; a saved expand state is applied later in setExpandState
        // from app.eimState.
        expMgr = new RecyclerViewExpandableItemManager(null);
        mAdapter = new MainListAdapter(mActivity, this);
        // The wrapped adapter, not mAdapter itself, is what the RecyclerView gets, so the manager
        // can translate flat rows into group and child positions.
        RecyclerView.Adapter<?> adapter = expMgr.createWrappedAdapter(mAdapter);
        recyclerView.setAdapter(adapter);

        recyclerView.setHasFixedSize(false);

        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        expMgr.attachRecyclerView(recyclerView);

        mAdapter.setOnDataReadyListener(() -> {
            // In search mode every step below is skipped, so dataLoaded stays false and no scroll
            // position is restored.
            if (app.searchMode) return;
            app.dataLoaded = true;
            // The first data-ready on a fresh start only sets appStarted and shows the map; later
            // ones restore scroll position, expand a newly created category, show the map in dual
            // pane if not yet shown, and refill the form's categories.
            if (app.appStarted) {
                restoreListPosition();
                if (newCategoryId > -1) expandNewCategory();
                if (app.mDualPane && !app.mapShown)
                    mActivity.showMapOnStart();
                // A form rebuilt before the list (recreate) gets its categories now
                ListFormFragment form = (ListFormFragment) mActivity.getSupportFragmentManager().findFragmentById(R.id.form_frame);
                if (form != null) form.fillCategories();
                if (app.showListFormOnDataReady) {
                    // The flag is cleared before posting, so the add-location form is requested
                    // once per setting of the flag.
                    app.showListFormOnDataReady = false;
                    EventBus.getDefault().post(new MessageApp(MessageApp.ADD_LOCATION_FROM_MAP));
                }
            } else {
                app.appStarted = true;
                mActivity.showMapOnStart();
            }
        });

        mAdapter.setOnListClickListeners(new MainListAdapter.OnListClickListeners() {
            @Override
            public void onListClick(Cursor cursor) {
                // Clicks do nothing while an action mode is active, that is while actionModeTag is
                // nonzero.
                if (app.actionModeTag == 0) {
                    mActivity.showMap(new MyLocation(cursor));
                }
            }

            @Override
            public boolean onListLongClick(Cursor cursor, boolean locationMode) {
                if(app.actionModeTag != 0) return false;

                // The long-clicked row is copied into app.entry together with whether it is a
                // location, then the action-mode bar opens titled with its name; returning true
                // consumes the click.
                app.entry = locationMode? new MyLocation(cursor).toEntry() : new Category(cursor).toEntry();
                app.locationMode = locationMode;

                String title = app.entry.getAsString("name");
                mActivity.setCustomActionBar(Constants.AM_MENU, title, null);

                return true;
            }
        });
    }

    private void expandNewCategory() {
        // If the new category is not among the current groups nothing expands, but the pending id
        // is cleared either way.
        int pos = getCategoryPosById(newCategoryId);
        if(pos > -1) expMgr.expandGroup(pos);
        newCategoryId = -1;
    }

    public RecyclerView.ViewHolder getGroupViewHolder(int groupPosition) {
        // Group position goes to a packed position and then to a flat row; e.g. with group 0
        // expanded to 3 children and group 1 collapsed, group 2 sits at flat row 5. Returns null
        // when that row is not laid out, such as when it is off screen.
        long packedPositionForGroup = RecyclerViewExpandableItemManager.getPackedPositionForGroup(groupPosition);
        int flatPosition = expMgr.getFlatPosition(packedPositionForGroup);
        return recyclerView.findViewHolderForLayoutPosition(flatPosition);
    }

    void scrollToGroup(int groupPosition) {
        RecyclerView.ViewHolder groupViewHolder = getGroupViewHolder(groupPosition);
        if(groupViewHolder == null)
            return;

        // The top is measured relative to the RecyclerView, so scrolling by it puts the group at
        // the top; a top of 120 px scrolls the list down 120 px.
        int childYTop = groupViewHolder.itemView.getTop();
        recyclerView.smoothScrollBy(0, childYTop);
    }

    public void saveState() {
        // A new Bundle on app keeps both the expand state and the scroll state beyond this
        // MainList; setExpandState and restoreListPosition read them back.
        app.eimState = new Bundle();

        Parcelable eimState = expMgr.getSavedState();
        app.eimState.putParcelable("mgr_state", eimState);

        Parcelable ls = recyclerView.getLayoutManager().onSaveInstanceState();
        app.eimState.putParcelable("list_state", ls);
    }

    public void setExpandState() {
        // Before the app has started, and later when nothing is saved, the preference decides;
        // search mode always expands every group; otherwise the saved expand state is restored,
        // and eimState is kept until restoreListPosition clears it.
        if (app.appStarted) {
            if (app.searchMode) initExpand("all");
            else if (app.eimState == null) {
                initExpand(null);
            } else {
                Parcelable expandState = app.eimState.getParcelable("mgr_state");
                if (expandState != null)
                    expMgr.restoreState(expandState);
            }
        } else initExpand(null);
    }

    private void restoreListPosition() {
        // Scroll position is restored only once: clearing eimState makes later loads fall back to
        // the preference-driven expansion.
        if (app.eimState != null) {
            Parcelable lmState = app.eimState.getParcelable("list_state");
            recyclerView.getLayoutManager().onRestoreInstanceState(lmState);
            app.eimState = null;
        }
    }

    /**
     * "none" expands nothing, "first" only group 0, any other value every group; null reads
     * preference "lpExpand", defaulting to "all". With 5 groups and "first", only group 0 expands.
     */
    private void initExpand(String val) {
        int groupCount;

        if (val == null) {
            val = mActivity.getPrefs().getString("lpExpand", "all");
        }

        groupCount = mAdapter.getGroupCount();

        if (val.equals("none") || groupCount == 0) return;

        if (val.equals("first")) groupCount = 1;

        for (int i = 0; i < groupCount; ++i) {
            expMgr.expandGroup(i);
        }
    }

    public void setFirstLocation() {
        Cursor item;
        int groupCount = mAdapter.getGroupCount();
        // Takes the first location of the first group that has any children; app.location stays as
        // it was if every group is empty.
        for (int i = 0; i < groupCount; i++) {
            if (mAdapter.getChildCount(i) != 0) {
                item = mAdapter.getChild(i, 0);
                app.location = new MyLocation(item);
                break;
            }
        }
    }

    public int getCategoryCount() {
        return mAdapter.getGroupCount();
    }

    /**
     * Appends each group's id and name, in group order. The lists are not cleared first.
     */
    public void getCategoryNames(ArrayList<String> ids, ArrayList<String> names) {
        int count = mAdapter.getGroupCount();
        if(count <= 0) return;

        // Index 0 is the id column and 1 the name column, resolved by the adapter's initGroups
        // from the category projection.
        int idIdx = mAdapter.groupFieldIds.get(0);
        int nameIdx = mAdapter.groupFieldIds.get(1);

        Cursor group;
        for (int i = 0; i < count; i++) {
            group = mAdapter.getGroup(i);
            ids.add(group.getString(idIdx));
            names.add(group.getString(nameIdx));

        }
    }

    private int getCategoryPosById(long id) {
        int pos;
        int count = mAdapter.getGroupCount();
        int idIdx = mAdapter.groupFieldIds.get(0);
        Cursor group;
        // A linear scan over the groups, returning -1 when no group has that id.
        for(pos = 0; pos < count; pos++) {
            group = mAdapter.getGroup(pos);
            if(id == group.getLong(idIdx)) return pos;
        }
        return -1;
    }

    void setAnimationFinishedListener(OnAnimationFinishedListener listener) {
        // Each call replaces the listener, so only the latest caller's callback runs; the posted
        // check starts the polling loop.
        this.mOnAnimationFinishedListener = listener;
        new Handler().post(waitForAnimationsToFinishRunnable);
    }

    private void waitForAnimationsToFinish() {
        // When nothing animates the listener runs at once; otherwise animationFinishedListener is
        // registered and posts this check again later.
        if(!recyclerView.isAnimating()) {
            mOnAnimationFinishedListener.onAnimationFinished();
        }
        else {
            recyclerView.getItemAnimator().isRunning(animationFinishedListener);
        }
    }

    /**
     * Callback run once the RecyclerView's item animations have stopped.
     */
    public interface OnAnimationFinishedListener {
        void onAnimationFinished();
    }
}
