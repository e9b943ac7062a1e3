/*
 * Checks that dragging a mode in the change-position grid reorders the bulb screen's tabs and its
 * More list once the screen is reopened. The tab names and More rows are read off the screen
 * before the drag, and again after both screens are destroyed and reopen() builds the bulb screen
 * anew. Touches are raw MotionEvents on the grid with one shared down time, so a down, a move and
 * an up form a single gesture. The music service is registered as bindable before the screen
 * opens.
 */
package net.obdatix.obdatix.ui.bulb.studio;

import static net.obdatix.obdatix.AppHarness.started;
import static net.obdatix.obdatix.ui.bulb.studio.StudioScreen.idle;
import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import net.obdatix.obdatix.R;
import net.obdatix.obdatix.service.BulbMusicService;
import net.obdatix.obdatix.ui.bulb.more.MoreActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** More, then change position: a cell dragged to another place changes the tabs the screen opens with. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class TabOrderTest {

    private final StudioScreen s = new StudioScreen();

    @After
    public void tearDown() {
        s.close();
    }

    /**
     * Reads each tab's custom view label, in tab order.
     */
    private List<String> tabs() {
        TabLayout tabs = s.view(R.id.tl_bulb_console);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            names.add(((TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.tv_tab_name)).getText().toString());
        }
        return names;
    }

    private List<String> moreRows() {
        // Index 4 is the More tab; only rows already laid out are read.
        s.tab(4);
        RecyclerView rows = s.view(R.id.rv_more);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            names.add(((TextView) rows.getChildAt(i).findViewById(R.id.tv_more)).getText().toString());
        }
        return names;
    }

    private static void at(View v, int action, View cell, long down) {
        // The point is the cell's centre in the grid's own coordinates; reusing the down time of
        // the first event joins the three events into one drag.
        MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action,
                cell.getLeft() + cell.getWidth() / 2f, cell.getTop() + cell.getHeight() / 2f, 0);
        v.dispatchTouchEvent(e);
        // The event is returned to Android's pool once dispatched.
        e.recycle();
    }

    @Test
    public void draggedModeBecomesATabNextTimeTheScreenOpens() throws Exception {
        // Registered before open(), as the screen binds the music service while starting.
        StudioScreen.bindable(BulbMusicService.class);
        s.open();
        assertEquals(Arrays.asList("Switch", "Color", "Sun", "Mic", "More"), tabs());
        assertEquals(Arrays.asList("My light", "Music", "Camera", "Flow", "Shake"), moreRows());

        s.view(R.id.bt_change_position).performClick();
        ActivityController<MoreActivity> more = Robolectric.buildActivity(MoreActivity.class, started(s.studio)).setup();
        idle(300);
        GridView grid = more.get().findViewById(R.id.dragGridView);
        View music = grid.getChildAt(5);
        assertEquals("Music", ((TextView) music.findViewById(R.id.item_text)).getText().toString());
        // Long-press "Music" and drop it on the second cell.
        long down = SystemClock.uptimeMillis();
        at(grid, MotionEvent.ACTION_DOWN, music, down);
        // The finger stays down 1000 ms, long enough to count as a long-press and start the drag.
        idle(1000);
        at(grid, MotionEvent.ACTION_MOVE, grid.getChildAt(1), down);
        // Music drops onto cell 1, so Color and Sun shift right and Mic is pushed off the tabs to
        // the head of More's list.
        at(grid, MotionEvent.ACTION_UP, grid.getChildAt(1), down);
        idle(100);
        more.get().findViewById(R.id.iv_back_more).performClick();
        more.pause().stop().destroy();
        // Both screens are destroyed, so the new order is read when reopen() creates the screen
        // again.
        s.controller.pause().stop().destroy();

        s.reopen();
        assertEquals(Arrays.asList("Switch", "Music", "Color", "Sun", "More"), tabs());
        assertEquals(Arrays.asList("Mic", "My light", "Camera", "Flow", "Shake"), moreRows());
    }
}
