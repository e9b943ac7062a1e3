/*
 * Shows a two-column grid of flow names and, when one is tapped, sends a scene command through the
 * host activity using the tapped position plus one and a speed taken from the seek bar. It then
 * writes that command as the stored state of every bulb in the activity's bulb list. A tap also
 * saves the position in flow_index and resets the colour channels and their directions, which is
 * the state the private updateBg stepping routine reads. Releasing the seek bar sets flow_speed,
 * which updateBg uses for the flashing modes. A writable database is opened in initHolder, and its
 * helper is closed in onDestroyView.
 */
package net.obdatix.obdatix.ui.bulb.flow;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import java.util.Arrays;

import net.obdatix.obdatix.R;
import net.obdatix.obdatix.adapter.NormalRecyclerViewAdapter;
import net.obdatix.obdatix.database.DBLightOpenHelper;
import net.obdatix.obdatix.database.DBLightState;
import net.obdatix.obdatix.database.DBLightStateService;
import net.obdatix.obdatix.listener.RecyclerItemClickListener;
import net.obdatix.obdatix.model.CMD;
import net.obdatix.obdatix.model.MyBulb;
import net.obdatix.obdatix.mvp.base.BaseFragment;
import net.obdatix.obdatix.ui.bulb.BulbStudioActivity;
import net.obdatix.obdatix.ui.bulb.OnFrag2ActInteraction;
import net.obdatix.obdatix.util.LogUtil;

public class FlowFragment extends BaseFragment implements SeekBar.OnSeekBarChangeListener {
    private final static String TAG = "FlowFragment";
    private AppCompatSeekBar seekbar_scene;
    private AppCompatTextView scene_bottom_speed;
    private RecyclerView recyclerView;
    /**
     * Current red, green and blue values, which the sweep cases keep within 0..255, plus a step
     * direction for each channel: 1 while rising, -1 while falling.
     */
    private int r = 0, g = 0, b = 0, r_plus = 1, g_plus = 1, b_plus = 1;
    /**
     * Speed value read by the flash cases; starts at 250 and is replaced with 1050 minus ten times
     * the seek bar progress when the user releases the bar.
     */
    private long flow_speed = 250;
    /**
     * Zero-based index of the last tapped grid item and the case chosen in updateBg; the starting
     * value 0 matches no case.
     */
    private int flow_index = 0;
    private OnFrag2ActInteraction actInteraction;
    private Handler handler;
    private String[] tags;
    private NormalRecyclerViewAdapter adapter;
    private boolean isCreate = false;
    private DBLightOpenHelper dbLightOpenHelper;
    private SQLiteDatabase lightDatabase;
    private DBLightState dbLightState = null;
    private DBLightStateService dbLightStateService = null;

    @Override
    public View getCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        isCreate = true;
        return inflater.inflate(R.layout.fragment_flow, container, false);
    }

    @Override
    public void initHolder(View view) {
        super.initHolder(view);
        seekbar_scene = (AppCompatSeekBar) view.findViewById(R.id.seekbar_scene);
        scene_bottom_speed = (AppCompatTextView) view.findViewById(R.id.scene_bottom_speed);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        //accessing database
        dbLightOpenHelper = new DBLightOpenHelper(getContext());
        // The helper is closed in onDestroyView, so each created view opens one helper and
        // releases it there.
        lightDatabase = dbLightOpenHelper.getWritableDatabase();
        dbLightStateService = new DBLightStateService(getContext());
    }

    @Override
    public void bindListener(View view) {
        // Progress changes come back to this fragment's onProgressChanged and onStopTrackingTouch.
        seekbar_scene.setOnSeekBarChangeListener(this);
        //点击监听
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(mActivity, recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                LogUtil.d(TAG, CMD.cmd_scene(position + 1, 10500 - seekbar_scene.getProgress() * 100));
                // Marks the tapped item and redraws the whole list; adapter is assigned in
                // initData, so that must have run before any tap.
                adapter.setPos(position);
                adapter.notifyDataSetChanged();
                if (actInteraction != null) {
                    // The scene number is the position plus one, so the first item sends scene 1;
                    // the speed is 1050 minus ten times the progress, so progress 50 gives 550 and
                    // progress 0 gives 1050.
                    actInteraction.onControlSendCmd(CMD.cmd_scene(position + 1, 1050 - seekbar_scene.getProgress() * 10));
                    // Records are written only when the host callback exists and the shared bulb
                    // list holds at least one bulb; each bulb gets its own record with the same
                    // command.
                    if (BulbStudioActivity.bulbList != null && BulbStudioActivity.bulbList.size() > 0) {
                        for (MyBulb myBulb : BulbStudioActivity.bulbList) {
                            //add in database record
                            dbLightState = new DBLightState(myBulb.getDevice_id(), myBulb.getDevice_name(), CMD.cmd_scene(position + 1, 1050 - seekbar_scene.getProgress() * 10));
                            dbLightStateService.update(dbLightState);
                        }
                    }
                }
                // Stores the zero-based position, unlike the scene number sent above, and restarts
                // every channel at 0 and rising so the next updateBg call begins a fresh ramp.
                flow_index = position;
                r = 0;
                g = 0;
                b = 0;
                r_plus = 1;
                g_plus = 1;
                b_plus = 1;
            }

            @Override
            public void onItemLongClick(View view, int position) {
                LogUtil.d(TAG, position + "presss");
            }
        }));
    }

    @Override
    public void initData() {
        // The cast throws ClassCastException if the host activity does not implement
        // OnFrag2ActInteraction; both the tap handler and updateBg call through this reference.
        actInteraction = (OnFrag2ActInteraction) mActivity;
        handler = new Handler();
        //字符串tag数组
        tags = getResources().getStringArray(R.array.flows);
        // Labels come from the flows array in resource order, so grid position i shows label i.
        adapter = new NormalRecyclerViewAdapter(Arrays.asList(tags));
        recyclerView.setLayoutManager(new GridLayoutManager(mActivity, 2));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        LogUtil.d("testGzj", "--FLOW--setUserVisibleHint---" + isVisibleToUser);
        if (!isVisibleToUser) {
            if (isCreate) {
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.d("testGzj", "--FLOW--onResume---");
    }

    /**
     * Advances the background colour one step for the mode in flow_index and passes it to the host
     * through onControlLayoutBg; it does nothing without a host callback or for an index outside
     * 1..10.
     */
    private void updateBg() {
        if (actInteraction == null) {
            return;
        }
        switch (flow_index) {
            // Sweep modes 1-3 move one channel by 5 per call: from 0 it reaches 255 on the 51st
            // call, overshoots to 260 on the 52nd, is clamped to 255 and turns to falling, and the
            // fall ends the same way at 0.
            case 1://红
                if (r_plus == 1) {
                    r += 5;
                    if (r > 255) {
                        r = 255;
                        r_plus = -1;
                    }
                } else {
                    r -= 5;
                    if (r < 0) {
                        r = 0;
                        r_plus = 1;
                    }
                }
                actInteraction.onControlLayoutBg(Color.rgb(r, 0, 0));
                break;
            case 2://绿
                if (g_plus == 1) {
                    g += 5;
                    if (g > 255) {
                        g = 255;
                        g_plus = -1;
                    }
                } else {
                    g -= 5;
                    if (g < 0) {
                        g = 0;
                        g_plus = 1;
                    }
                }
                actInteraction.onControlLayoutBg(Color.rgb(0, g, 0));
                LogUtil.d(TAG, "g:" + g);
                break;
            case 3://蓝
                if (b_plus == 1) {
                    b += 5;
                    if (b > 255) {
                        b = 255;
                        b_plus = -1;
                    }
                } else {
                    b -= 5;
                    if (b < 0) {
                        b = 0;
                        b_plus = 1;
                    }
                }
                actInteraction.onControlLayoutBg(Color.rgb(0, 0, b));
                LogUtil.d(TAG, "b:" + b);
                break;
            // The combined modes move two or three channels together but test and flip only one
            // channel's direction; the channels stay equal because a tap resets all of them to 0.
            case 4://g+r
                if (r_plus == 1) {
                    r += 5;
                    g += 5;
                    if (r > 255) {
                        r = 255;
                        g = 255;
                        r_plus = -1;
                    }
                } else {
                    r -= 5;
                    g -= 5;
                    if (r < 0) {
                        r = 0;
                        g = 0;
                        r_plus = 1;
                    }
                }
                actInteraction.onControlLayoutBg(Color.rgb(r, g, 0));
                LogUtil.d(TAG, "r:" + r + "  g:" + g + "  b:" + b);
                break;
            // This mode steers by b_plus instead of r_plus, and green follows blue.
            case 5://b+g
                if (b_plus == 1) {
                    b += 5;
                    g += 5;
                    if (b > 255) {
                        b = 255;
                        g = 255;
                        b_plus = -1;
                    }
                } else {
                    b -= 5;
                    g -= 5;
                    if (b < 0) {
                        b = 0;
                        g = 0;
                        b_plus = 1;
                    }
                }
                actInteraction.onControlLayoutBg(Color.rgb(0, g, b));
                LogUtil.d(TAG, "r:" + r + "  g:" + g + "  b:" + b);
                break;
            case 6://r+b
                if (r_plus == 1) {
                    r += 5;
                    b += 5;
                    if (r > 255) {
                        r = 255;
                        b = 255;
                        r_plus = -1;
                    }
                } else {
                    r -= 5;
                    b -= 5;
                    if (r < 0) {
                        r = 0;
                        b = 0;
                        r_plus = 1;
                    }
                }
                actInteraction.onControlLayoutBg(Color.rgb(r, 0, b));
                LogUtil.d(TAG, "r:" + r + "  g:" + g + "  b:" + b);
                break;
            case 7://r+b+g
                if (r_plus == 1) {
                    r += 5;
                    g += 5;
                    b += 5;
                    if (r > 255) {
                        r = 255;
                        g = 255;
                        b = 255;
                        r_plus = -1;
                    }
                } else {
                    r -= 5;
                    g -= 5;
                    b -= 5;
                    if (r < 0) {
                        r = 0;
                        g = 0;
                        b = 0;
                        r_plus = 1;
                    }
                }
                actInteraction.onControlLayoutBg(Color.rgb(r, g, b));
                LogUtil.d(TAG, "r:" + r + "  g:" + g + "  b:" + b);
                break;
            // Flash modes 8-10 toggle the channel between 255 and 105 minus flow_speed/10, and any
            // other value, including the starting 0, jumps to 255. The cast applies before the
            // integer division, so the default speed of 250 gives 80, speed 550 gives 50, and
            // speed 1050 gives 0. A higher progress therefore gives a brighter off phase.
            case 8://红闪
                if (r == 255) {
                    r = 105 - (int) flow_speed / 10;
                } else {
                    r = 255;
                }
                actInteraction.onControlLayoutBg(Color.rgb(r, 0, 0));
                LogUtil.d(TAG, "r:" + r);
                break;
            case 9://绿闪
                if (g == 255) {
                    g = 105 - (int) flow_speed / 10;
                } else {
                    g = 255;
                }
                actInteraction.onControlLayoutBg(Color.rgb(0, g, 0));
                LogUtil.d(TAG, "g:" + g);
                break;
            case 10://蓝闪
                if (b == 255) {
                    b = 105 - (int) flow_speed / 10;
                } else {
                    b = 255;
                }
                actInteraction.onControlLayoutBg(Color.rgb(0, 0, b));
                LogUtil.d(TAG, "b:" + b);
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Shows the raw progress, not the derived speed.
        scene_bottom_speed.setText("" + progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        LogUtil.d(TAG, "seekBar.getProgress():" + seekBar.getProgress());
        // flow_speed is recomputed only when the drag ends, so it keeps its old value while the
        // thumb moves; each step of progress lowers it by 10 from 1050.
        flow_speed = 1050 - (seekBar.getProgress()) * 10;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null check covers a view torn down before initHolder created the helper.
        if (dbLightOpenHelper != null) {
            dbLightOpenHelper.close();
        }
        LogUtil.d("testGzj", "--FLOW--onDestroyView---");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.d("testGzj", "--FLOW--onDestroy---");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LogUtil.d("testGzj", "--FLOW--onDetach---");
    }
}
