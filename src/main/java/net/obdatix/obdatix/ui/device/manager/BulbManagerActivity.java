/*
 * Shows the bulbs handed over by start() in a list, asks each LAN bulb for its info every 2
 * seconds while the screen is visible, and folds the TCP replies back into the list. start() packs
 * the list under BULB_LIST_KEY, handleIntent() unpacks it, and initData() expects that list before
 * it builds the adapter, the poll runnable, the dialog and the connection maps. Each reply updates
 * the matching bulb and connBulbMap, which is copied into managerRepeaterMap, the object the
 * dialog receives when a row is tapped. Rename and delete results come back from the dialog; they
 * update the list and broadcast a BulbEvent.
 */
package net.obdatix.obdatix.ui.device.manager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.obdatix.obdatix.R;
import net.obdatix.obdatix.adapter.ManagerAdapter;
import net.obdatix.obdatix.dialog.BulbManagerDialogFragment;
import net.obdatix.obdatix.event.BaseEventModel;
import net.obdatix.obdatix.event.BulbDeleteEvent;
import net.obdatix.obdatix.event.BulbEvent;
import net.obdatix.obdatix.listener.ManagerListener;
import net.obdatix.obdatix.model.CMD;
import net.obdatix.obdatix.model.LocalInfo;
import net.obdatix.obdatix.model.ManagerRepeaterMap;
import net.obdatix.obdatix.model.MyBulb;
import net.obdatix.obdatix.mvp.base.BaseActivity;
import net.obdatix.obdatix.tcp.TCPManager;
import net.obdatix.obdatix.util.LogUtil;

/**
 * 灯泡管理页面
 *
 */
public class BulbManagerActivity extends BaseActivity<View, Object, BulbManagerView, BulbManagerPresenter>
        implements ManagerListener, BulbManagerView, TCPManager.OnTCPBulbReceiverListener, BulbManagerDialogFragment.OnFragmentCallBackListener {
    /**
     * Key shared by start() and handleIntent(), so the list written by one is the list read by the
     * other.
     */
    private static final String BULB_LIST_KEY = "bulbs_key";
    private static final String TAG = BulbManagerActivity.class.getSimpleName();
    private List<MyBulb> hiBulbs;
    private RecyclerView rvManagerList;
    private ManagerAdapter managerAdapter;
    private Gson gson = new Gson();
    /**
     * Device id mapped to its repeater value, for bulbs whose latest reply had conn == 1; entries
     * leave when a reply reports otherwise.
     */
    private Map<String, Integer> connBulbMap;
    private BulbManagerDialogFragment managerDialogFragment;
    /**
     * Set on every row tap; onBulbRenameSucceed writes the new name into this bulb.
     */
    private MyBulb recordClickBulb;
    /**
     * Passed to the dialog on show and refreshed with connBulbMap after every TCP reply.
     */
    private ManagerRepeaterMap managerRepeaterMap;
    /**
     * A no-argument Handler binds to the looper of the creating thread, so the poll runs there.
     */
    private Handler mPollInfoHandler = new Handler();
    private BulbInfoRunnable bulbInfoRunnable;

    public static void start(Context context, ArrayList<MyBulb> bulbs) {
        Intent intent = new Intent(context, BulbManagerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(BULB_LIST_KEY, bulbs);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @NonNull
    @Override
    public BulbManagerPresenter createPresenter() {
        return new BulbManagerPresenter(this);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_device;
    }

    @Override
    protected void initHolder() {
        setSubPageTitle(getString(R.string.managerdevice) , true);
        rvManagerList = (RecyclerView) findViewById(R.id.manager_list);
        rvManagerList.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    public void initListener() {
        super.initListener();
        TCPManager.getInstance().setOnTCPBulbStateListener(this);
    }

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);
        hiBulbs = intent.getParcelableArrayListExtra(BULB_LIST_KEY);
    }

    @Override
    protected void initData() {
        // A null or empty list shows the error dialog instead, and managerAdapter stays null;
        // onTCPBulbReceiverResponse returns early in that case, so it never touches the null
        // adapter.
        if (hiBulbs != null && hiBulbs.size() > 0) {
            managerAdapter = new ManagerAdapter(hiBulbs, this);
            rvManagerList.setAdapter(managerAdapter);
        } else {
            showError();
        }
        bulbInfoRunnable = new BulbInfoRunnable(this);
        managerDialogFragment = new BulbManagerDialogFragment();
        managerDialogFragment.setFragmentCallBack(this);
        managerRepeaterMap = new ManagerRepeaterMap();
        connBulbMap = new HashMap<>();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs the first poll at once; BulbInfoRunnable then re-posts itself until onStop removes
        // it.
        mPollInfoHandler.post(bulbInfoRunnable);
    }

    @Override
    public void onManagerDeviceClick(MyBulb hiBulb) {
        //记录当前点击的灯泡
        this.recordClickBulb = hiBulb;
        LogUtil.d(TAG, "--hiBulb-" + hiBulb);
        // Acts as a toggle: the dialog is shown when not yet attached, otherwise the tap dismisses
        // it.
        if (!managerDialogFragment.isAdded() && !managerDialogFragment.isVisible()) {
            managerDialogFragment.show(getSupportFragmentManager(), hiBulb, managerRepeaterMap);
        } else {
            managerDialogFragment.dismiss();
        }
    }

    @Override
    public void onTCPBulbReceiverResponse(String response, String deviceId) {
        if (hiBulbs == null || hiBulbs.size() == 0) {
            return;
        }
        // Only the first bulb whose device id equals dev_id in the JSON is updated. For example, a
        // reply for "A" with conn 1 and repeater 3 gives {A=3}, and a later reply for "A" with
        // conn 0 removes A.
        LocalInfo info = gson.fromJson(response, LocalInfo.class);
        for (MyBulb hiBulb : hiBulbs) {
            if (hiBulb.getDevice_id().equals(info.getDev_id())) {
                if (info.getConn() == 1) {
                    connBulbMap.put(info.getDev_id(), info.getRepeater());
                } else {
                    if (connBulbMap.containsKey(info.getDev_id())) {
                        connBulbMap.remove(info.getDev_id());
                    }
                }
                // The remote-control flag always follows the latest reply, while the version is
                // filled in only once, when the bulb has none yet.
                if (hiBulb.getRemote_control() != info.getRemote()) {
                    hiBulb.setRemote_control(info.getRemote());
                }
                if (hiBulb.getVersion() == null || hiBulb.getVersion().equals("")) {
                    hiBulb.setVersion(info.getVer());
                }
                break;
            }
        }
        // Runs even when no bulb matched, so the dialog's view of connections stays in step with
        // connBulbMap.
        managerRepeaterMap.setConnBulbMap(connBulbMap);
        managerAdapter.notifyDataSetChanged();
    }

    private void showError() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("DoHome");
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setMessage(R.string.device_error);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog cannot be cancelled, so OK is the only way out, and it closes the
                // whole page.
                BulbManagerActivity.this.finish();
                dialog.dismiss();
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the 2-second loop while the page is hidden; onResume starts it again.
        mPollInfoHandler.removeCallbacks(bulbInfoRunnable);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open dialog first and leaves the page only on a second press.
        if (managerDialogFragment.isVisible()) {
            managerDialogFragment.dismiss();
        } else {
            finish();
        }
    }

    @Override
    public void onBulbRenameSucceed(String deviceName) {
        //更新本地设备列表以及主页灯泡列表
        recordClickBulb.setDevice_name(deviceName);
        managerAdapter.notifyDataSetChanged();
        BulbEvent.sendEvent(new BaseEventModel<>(BulbEvent.CODE_BULB_RENAME));
    }

    @Override
    public void onBulbDeleteSucceed(MyBulb hiBulb) {
        // Removes by equals on the list, then broadcasts the device id so other screens can drop
        // the same bulb.
        hiBulbs.remove(hiBulb);
        managerAdapter.notifyDataSetChanged();
        BulbDeleteEvent event = new BulbDeleteEvent(hiBulb.getDevice_id());
        BulbEvent.sendEvent(new BaseEventModel<>(BulbEvent.CODE_BULB_DELETE, event));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After hiBulbs is set to null below, both the reply handler and the poll runnable return
        // at their null checks.
        bulbInfoRunnable.destroy();
        TCPManager.getInstance().removeListener(this);
        if (connBulbMap != null) {
            connBulbMap.clear();
            connBulbMap = null;
        }
        if (hiBulbs != null) {
            hiBulbs.clear();
            hiBulbs = null;
        }
    }

    /**
     * Poll task: queries every LAN bulb, then schedules itself again.
     */
    private class BulbInfoRunnable implements Runnable {
        private WeakReference weakReference;
        private BulbManagerActivity managerActivity;

        private BulbInfoRunnable(BulbManagerActivity managerActivity) {
            this.weakReference = new WeakReference<BulbManagerActivity>(managerActivity);
            this.managerActivity = (BulbManagerActivity) weakReference.get();
        }

        private void destroy() {
            this.weakReference.clear();
        }

        @Override
        public void run() {
            if (managerActivity == null) return;
            // Returning here skips the re-post, so an empty or cleared list ends the polling loop.
            if (managerActivity.hiBulbs == null || managerActivity.hiBulbs.size() == 0) return;
            for (MyBulb hiBulb : managerActivity.hiBulbs) {
                // Only bulbs flagged as LAN get the get-info command; other bulbs are never polled
                // from this screen.
                if (hiBulb.getLan()){
                    TCPManager.getInstance().sendBulbCMD(hiBulb.getDevice_id(), CMD.cmd_getinfo());
                }
            }
            // Re-posts the outer field's runnable 2000 ms later, which keeps the loop alive until
            // removeCallbacks or an empty list stops it.
            managerActivity.mPollInfoHandler.postDelayed(bulbInfoRunnable, 2000);
        }
    }
}
