package com.torratix.mylocations;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.recyclerview.widget.RecyclerView;

import com.torratix.mylocations.list.MainListAdapter;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Waits for the app's loaders and reads the list as it is shown. */
public final class TestUtil {
    private TestUtil() { }

    /** Starts the list screen on a new event bus and waits for its list. */
    public static ActivityController<MainActivity> startList() {
        resetEventBus();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        waitForList(controller.get());
        return controller;
    }

    /** Each test starts with a new event bus: activities of earlier tests stay registered. */
    private static void resetEventBus() {
        try {
            Field field = EventBus.class.getDeclaredField("defaultInstance");
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds; loaders work on background threads. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
            if (condition.getAsBoolean()) break;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for a full (re)load of the list, after start, an insert or a restart. */
    public static void waitForList(MainActivity activity) {
        waitFor(() -> activity.app.dataLoaded);
    }

    /** The groups' names, each followed by its children's names, as the adapter holds them. */
    public static List<String> listNames(MainActivity activity) {
        MainListAdapter adapter = activity.mList.mAdapter;
        List<String> names = new ArrayList<>();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            names.add(name(adapter.getGroup(g)));
            for (int c = 0; c < adapter.getChildCount(g); c++) names.add("  " + name(adapter.getChild(g, c)));
        }
        return names;
    }

    private static String name(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndexOrThrow("name"));
    }

    /** The open action mode: its title and menu as the action bar shows them. */
    public static ActionMode actionMode(MainActivity activity) {
        try {
            AppCompatDelegate delegate = activity.getDelegate();
            Field field = delegate.getClass().getDeclaredField("mActionMode");
            field.setAccessible(true);
            return (ActionMode) field.get(delegate);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps an item of the open action mode. */
    public static void clickAction(MainActivity activity, int itemId) {
        MenuBuilder menu = (MenuBuilder) actionMode(activity).getMenu();
        assertTrue(menu.findItem(itemId).isVisible());
        menu.performItemAction(menu.findItem(itemId), 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The shown rows' first texts, as a person reads the screen, once animations are over. */
    public static List<String> shownRows(MainActivity activity) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        RecyclerView rv = activity.mList.recyclerView;
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 4000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            android.widget.TextView name = rv.getChildAt(i).findViewById(R.id.tvName);
            rows.add(name.getText().toString());
        }
        return rows;
    }

    /** The row view whose name is the given text. */
    public static View row(MainActivity activity, String text) {
        RecyclerView rv = activity.mList.recyclerView;
        shownRows(activity);
        for (int i = 0; i < rv.getChildCount(); i++) {
            android.widget.TextView name = rv.getChildAt(i).findViewById(R.id.tvName);
            if (name.getText().toString().equals(text)) return rv.getChildAt(i);
        }
        throw new AssertionError("no row " + text);
    }
}
