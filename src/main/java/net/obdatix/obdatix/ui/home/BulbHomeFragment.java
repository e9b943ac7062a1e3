/*
 * Shows the user's devices in a one-section expandable list and keeps their state current. Stored
 * bulbs, groups and scenes are loaded for the saved account. Two sources then feed the same
 * bulbItemList: the presenter's server device list and a UDP scan of the local network. Both are
 * routed as BULB_WHAT messages through bulbHandler into handlerBulbData. A self-rescheduling
 * BULB_STATE_WHAT message queries every bulb every three seconds, over TCP for LAN bulbs or
 * through the presenter for remote ones, and the replies update the bulb objects in place.
 * Network, screen and lifecycle callbacks restart or stop that poll and clear LAN flags, and
 * onStop writes the list back to the database.
 */
package net.obdatix.obdatix.ui.home;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.obdatix.obdatix.HiBulbApplication;
import net.obdatix.obdatix.R;
import net.obdatix.obdatix.adapter.BulbHomeExpandableAdapter;
import net.obdatix.obdatix.database.Account;
import net.obdatix.obdatix.database.DBGroup;
import net.obdatix.obdatix.database.DBLightOpenHelper;
import net.obdatix.obdatix.database.DBLightState;
import net.obdatix.obdatix.database.DBLightStateService;
import net.obdatix.obdatix.database.DBManager;
import net.obdatix.obdatix.database.DBScene;
import net.obdatix.obdatix.event.BaseEventModel;
import net.obdatix.obdatix.event.BulbDeleteEvent;
import net.obdatix.obdatix.event.BulbEvent;
import net.obdatix.obdatix.model.BulbItem;
import net.obdatix.obdatix.model.CMD;
import net.obdatix.obdatix.model.MyBulb;
import net.obdatix.obdatix.mvp.base.BaseFragment;
import net.obdatix.obdatix.tcp.NetWorkListener;
import net.obdatix.obdatix.tcp.ScreenListener;
import net.obdatix.obdatix.tcp.TCPManager;
import net.obdatix.obdatix.ui.bulb.BulbActivity;
import net.obdatix.obdatix.ui.bulb.BulbStudioActivity;
import net.obdatix.obdatix.ui.bulb.RecptcStudioActivity;
import net.obdatix.obdatix.ui.bulb.TankBulbActivity;
import net.obdatix.obdatix.ui.bulb.WindStudioActivity;
import net.obdatix.obdatix.ui.device.add.AddBulbActivity;
import net.obdatix.obdatix.ui.launch.MainActivity;
import net.obdatix.obdatix.ui.user.login.LoginActivity;
import net.obdatix.obdatix.util.BottomSheetDialogUtil;
import net.obdatix.obdatix.util.BulbStateUtil;
import net.obdatix.obdatix.util.CheckNetUtil;
import net.obdatix.obdatix.util.DialogManager;
import net.obdatix.obdatix.util.LogUtil;
import net.obdatix.obdatix.util.NetWorkUtils;
import net.obdatix.obdatix.util.StringUtil;
import net.obdatix.obdatix.util.ToastUtil;
import net.obdatix.obdatix.util.UDPBroadcastManagerNew;
import net.obdatix.obdatix.util.WindStateUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The fragment is the callback target for the presenter view, the adapter's child clicks, bottom
 * sheets, network and screen listeners, TCP replies and UDP scan results, so every one of these
 * entry points reads and writes the same lists and flags declared below.
 */
public class BulbHomeFragment extends BaseFragment<SwipeRefreshLayout, Object, BulbHomeView, BulbHomePresenter>
        implements SwipeRefreshLayout.OnRefreshListener,
        BulbHomeView, BulbHomeExpandableAdapter.OnChildClickEventListener,
        View.OnClickListener,
        BottomSheetDialogUtil.OnSheetDialogItemClickListener,
        NetWorkListener.OnNetWorkListener, TCPManager.OnTCPBulbReceiverListener,
        UDPBroadcastManagerNew.OnUDPReceiverBulbListener,
        ScreenListener.ScreenStateListener {

    private static final String TAG = "BulbHomeFragment";
    /**
     * Message codes for bulbHandler: BULB_WHAT carries a List<MyBulb> to merge, while
     * BULB_STATE_WHAT carries nothing and triggers one round of state queries that schedules the
     * next round itself.
     */
    private static final int BULB_WHAT = 1;
    private static final int BULB_STATE_WHAT = 2;

    private ExpandableListView evBulbs;
    private Button btnAddDevice;
    private CardView cvNoDevice;
    private TextView tvExperience;

    private String lang;
    private Locale locale;

    /**
     * Each entry wraps only a DBGroup, with the bulb and scene slots null; it is filled from the
     * database, merged by presenter.handlerGroupData, and read to build the add-to-group choices.
     */
    private List<BulbItem> groupItemList;

    /**
     * Each entry wraps only a MyBulb. This same list object is handed to the adapter and stored in
     * bulbMap, so it is changed in place and never replaced while the view lives; loops that
     * remove entries walk a copy so the removal does not throw ConcurrentModificationException.
     */
    private List<BulbItem> bulbItemList;
    private List<BulbItem> sceneItemList;
    private BulbHomeExpandableAdapter bulbAdapter;

    /**
     * Both start true and are only ever set to false, by a non-empty UDP scan and a non-empty
     * server list respectively; the no-device card is shown from bulbHandler only while both are
     * still true.
     */
    private boolean isUDPScanNoDevice = true;
    private boolean isServerGetNoDevice = true;
    /**
     * Read from the database in initData and from the application in refresh; while it is null
     * nothing is loaded from the database and sendBulbCMD sends no commands.
     */
    private Account account;

    /**
     * After logout, bulbs known only through the server (wan true, lan false) are removed and the
     * rest keep their entry with wan cleared. The poll is cancelled before and restarted once
     * after, so exactly one BULB_STATE_WHAT chain runs; since each handled message schedules the
     * next, skipping removeMessages would start a second chain and double the query rate.
     */
    public void updateBulbByLogOut() {

        int bulbSize = bulbItemList.size();
        if (bulbSize > 0) {

            bulbHandler.removeMessages(BULB_STATE_WHAT);

            List<BulbItem> newItemList = new ArrayList<>(bulbItemList);
            for (BulbItem bulbItem : newItemList) {
                MyBulb myBulb = bulbItem.getMyBulb();
                if (myBulb.getWan() && !myBulb.getLan()) {
                    bulbItemList.remove(bulbItem);
                } else {
                    myBulb.setWan(false);
                }
            }

            bulbHandler.sendEmptyMessage(BULB_STATE_WHAT);
        }

        int groupSize = groupItemList.size();
        if (groupSize > 0) {
            // Only the first group entry survives: the loop walks a copy and removes every entry
            // past index 0 from the live list, so groups [G1, G2, G3] become [G1].
            List<BulbItem> newItemList = new ArrayList<>(groupItemList);
            for (int i = 0; i < newItemList.size(); i++) {
                if (i > 0) {
                    groupItemList.remove(newItemList.get(i));
                }
            }
        }
        bulbAdapter.refreshAll(bulbItemList);

    }

    private MainActivity mainActivity;
    private NetWorkListener netWorkListener;
    private ScreenListener screenListener;
    private UDPBroadcastManagerNew udpBroadcastManager;
    private DBManager dbManager;
    private HiBulbApplication application;
    /**
     * Section titles of the expandable list. It holds one entry, the devices title, so group
     * position 0 is the only section and this string is also the key used in bulbMap.
     */
    private String[] groupNameArray;
    private CheckNetUtil checkNetUtil;
    private static final int SCENE_REQUEST_CODE = 24;
    /**
     * Set in onStop and cleared in onResume; while true the network callbacks return early, and
     * onResume uses it to know the poll was cancelled and must be restarted.
     */
    private boolean isStop = false;
    /**
     * Lets onScreenOn rescan only after the screen has actually been off.
     */
    private boolean isScreenOff = false;
    private boolean isCreate = false;

    /**
     * Opened for writing in initHolder and passed to checkColumnExists inside powerCMD; the helper
     * is closed in onDestroy.
     */
    private DBLightOpenHelper dbLightOpenHelper;
    private SQLiteDatabase lightDatabase;
    private DBLightState dbLightState = null;
    private DBLightStateService dbLightStateService = null;
    private BulbSceneFragment bulbSceneFragment;
    /**
     * The row last long-pressed. The bottom sheet actions, the rename result and the add-to-group
     * dialog all act on it, so onChildLongClickListener must have set it before they run.
     */
    private BulbItem recordClickBulbItem;

    @Override
    @NonNull
    public BulbHomePresenter createPresenter() {
        return new BulbHomePresenter(this);
    }

    @Override
    public View getCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        isCreate = true;
        return inflater.inflate(R.layout.fragment_bulb_home, container, false);
    }

    @SuppressLint("ObsoleteSdkInt")
    @Override
    public void initHolder(View contentView) {
        // Besides finding views, this opens the light-state database and service that powerCMD
        // needs to look up a saved command.
        super.initHolder(contentView);
        evBulbs = contentView.findViewById(R.id.ev_bulbs);
        cvNoDevice = contentView.findViewById(R.id.cv_no_device);
        btnAddDevice = contentView.findViewById(R.id.btn_add_device);
        tvExperience = contentView.findViewById(R.id.tv_experience);
        checkNetUtil = new CheckNetUtil();
        bulbSceneFragment = new BulbSceneFragment();
        dbLightOpenHelper = new DBLightOpenHelper(getContext());
        lightDatabase = dbLightOpenHelper.getWritableDatabase();
        dbLightStateService = new DBLightStateService(getContext());

        // API 24 and later expose a locale list whose first entry is the primary locale; older
        // versions only offer the single deprecated locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = this.getResources().getConfiguration().getLocales().get(0);
        } else {
            locale = this.getResources().getConfiguration().locale;
        }
        lang = locale.getLanguage() + "-" + locale.getCountry();
        LogUtil.d("netWifi", "----initHolder---");
    }

    @Override
    public void bindListener(View view) {
        BulbEvent.register(this);
        contentView.setOnRefreshListener(this);
        btnAddDevice.setOnClickListener(this);
        tvExperience.setOnClickListener(this);
        // Tells the refresh layout the list can still scroll up whenever the adapter's top view is
        // not at offset 0, so a pull starts a refresh only when the list sits at its very top.
        // bulbAdapter must exist by the time the user pulls.
        contentView.setOnChildScrollUpCallback(new SwipeRefreshLayout.OnChildScrollUpCallback() {
            @Override
            public boolean canChildScrollUp(@NonNull SwipeRefreshLayout parent, @Nullable View child) {
                return bulbAdapter.getTopView().getTop() != 0;
            }
        });
    }

    /**
     * The no-device card and the swipe layout are shown alternately: this shows the card and hides
     * the list container, and showBulbContent does the reverse.
     */
    private void showBulbNoDevice() {
        cvNoDevice.setVisibility(View.VISIBLE);
        if (contentView != null)
            contentView.setVisibility(View.GONE);
    }

    private void showBulbContent() {
        cvNoDevice.setVisibility(View.GONE);
        if (contentView != null)
            contentView.setVisibility(View.VISIBLE);
    }

    @Override
    public void initData() {

        // Starts in the empty state; initExpandableListData switches to the list when stored bulbs
        // exist.
        showBulbNoDevice();
        // mActivity is cast to MainActivity, so this fragment must be hosted by that activity.
        mainActivity = (MainActivity) mActivity;
        udpBroadcastManager = new UDPBroadcastManagerNew();
        udpBroadcastManager.setListener(this);
        application = (HiBulbApplication) mActivity.getApplication();
        dbManager = DBManager.getInstance(mActivity.getApplicationContext());
        account = dbManager.getAccount();

        // The lists and adapter are built before the network and screen listeners are started, so
        // their callbacks find bulbItemList and bulbAdapter already set.
        initExpandableListData();

        netWorkListener = new NetWorkListener(mActivity.getApplicationContext());
        netWorkListener.begin(this);

        screenListener = new ScreenListener(mainActivity);
        screenListener.begin(this);

        // Only a saved account triggers a login; the result arrives in onLoginSucceed, onLoginFail
        // or onLoginFailAndLogout.
        if (account != null) {
            presenter.login(account.getEmail(), account.getPassword());
        }

        LogUtil.d(TAG, "---login---" + account);

    }

    private ArrayMap<String, List<BulbItem>> bulbMap;

    /**
     * Builds the single-section list from the database for the saved account; without an account
     * all three lists stay empty and only the empty section is shown.
     */
    private void initExpandableListData() {
        bulbMap = new ArrayMap<>();
        bulbItemList = new ArrayList<>();
        groupItemList = new ArrayList<>();
        sceneItemList = new ArrayList<>();
        groupNameArray = new String[]{getString(R.string.devices)};

        bulbAdapter = new BulbHomeExpandableAdapter(mActivity, groupNameArray, bulbItemList);
        bulbAdapter.setOnChildLongClickListener(this);
        evBulbs.setAdapter(bulbAdapter);

        DBGroup dbGroup = new DBGroup();
        if (account != null) {

            List<MyBulb> item = dbManager.queryMyBulbList(account.getEmail());
            LogUtil.d("list", "---dbManager.queryGroupList()----" + item.size());

            List<String> stringList1 = new ArrayList<>();

            // Every stored bulb starts with lan false, because local reachability is only learned
            // from a UDP scan; the stored wan flag is kept as it is.
            for (MyBulb myBulb : dbManager.queryMyBulbList(account.getEmail())) {
                myBulb.setLan(false);
                bulbItemList.add(new BulbItem(myBulb, null, null));
                stringList1.add(myBulb.getDevice_id());
            }
            dbGroup.setDevicelist(stringList1);


        }
        // The map holds the live bulbItemList itself, not a copy, under the devices title.
        bulbMap.put(groupNameArray[0], bulbItemList);
        if (account != null) {
            // Groups and scenes are wrapped in BulbItem with the other two slots null, the same
            // shape used for bulbs.
            List<DBGroup> groups = dbManager.queryGroupListByUser(account.getEmail());
            for (DBGroup group : groups) {
                groupItemList.add(new BulbItem(null, group, null));

                LogUtil.d("testDB", "---queryGroupListByUser----" + group.getGroup_id());
            }

        }
        if (account != null) {
            List<DBScene> sceneList = dbManager.querySceneListByUser(account.getEmail());
            for (DBScene scene : sceneList) {
                sceneItemList.add(new BulbItem(null, null, scene));
            }
        }
        bulbAdapter.setBulbData(bulbMap);

        // Expands every section, here only index 0, so devices are visible without a tap.
        for (int i = 0; i < groupNameArray.length; i++) {
            evBulbs.expandGroup(i);
        }

        if (bulbItemList.size() > 0) {
            showBulbContent();
        }

        // Publishes the bulb snapshot to the application object; handlerBulbData publishes it
        // again after every merge.
        application.setMyBulbs(getBulbList());

    }

    /**
     * Returns a new ArrayList holding each entry's MyBulb in list order; the cast holds because
     * myBulbs is created as an ArrayList. After onDestroy nulls bulbItemList it returns an empty
     * list.
     */
    public ArrayList<MyBulb> getBulbList() {
        List<MyBulb> myBulbs = new ArrayList<>();
        if (bulbItemList != null) {
            List<BulbItem> newItemList = new ArrayList<>(bulbItemList);
            for (BulbItem bulbItem : newItemList) {
                myBulbs.add(bulbItem.getMyBulb());
            }
        }
        return (ArrayList<MyBulb>) myBulbs;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAcceptManagerDeviceEvent(BaseEventModel model) {
        switch (model.getCode()) {
            // CODE_ADD_BULB_SUCCEED and CODE_BULB_BIND_SUCCEED rescan and refresh, CODE_BULB_RENAME
            // only refreshes, and CODE_BULB_DELETE carries a BulbDeleteEvent whose device is
            // removed locally. Called on the main thread.
            case BulbEvent.CODE_ADD_BULB_SUCCEED:
            case BulbEvent.CODE_BULB_BIND_SUCCEED:
                openUDPScan();
                refresh();
                break;
            case BulbEvent.CODE_BULB_RENAME:
                refresh();
                break;
            case BulbEvent.CODE_BULB_DELETE:
                // The cast assumes a delete event always carries a BulbDeleteEvent as its data;
                // the bulb is then removed through the same deleteBulb path as a server unbind.
                BulbDeleteEvent bulbDeleteEvent = (BulbDeleteEvent) model.getData();
                String deviceId = bulbDeleteEvent.getDeviceId();
                deleteBulb(deviceId);
                break;
        }
    }

    /** scan device */
    public void openUDPScan() {
        // Results come back through onUDPReceiverAllBulb, and onUDPScanEnd stops the refresh
        // spinner. Called on pull-to-refresh, after an add or bind event, on Wi-Fi and when the
        // screen comes back on.
        udpBroadcastManager.startUDPScan(mainActivity, 2000, 1000);
    }

    /**
     * Merges a newly received bulb list, from the server or from UDP, into bulbItemList through
     * the presenter, then passes both bulbs and groups to the adapter and republishes the
     * snapshot. synchronized keeps two merges on this fragment from overlapping; with no presenter
     * it returns without changes.
     */
    private synchronized void handlerBulbData(List<MyBulb> getMyBulbList) {
        if (presenter == null)
            return;

        presenter.handlerBulbData(bulbItemList, getMyBulbList);

        List<String> bulbIdList = new ArrayList<>();
        if (account != null) {
            List<MyBulb> myBulbList = dbManager.queryMyBulbList(account.getEmail());
            for (MyBulb myBulb : myBulbList)
                bulbIdList.add(myBulb.getDevice_id());
        }

        List<String> sum = new ArrayList<>();


        if (bulbIdList != null) {
            sum.addAll(bulbIdList);
        }

        for (int i = 0; i < bulbItemList.size(); i++) {
            final BulbItem bulbItem = bulbItemList.get(i);
            MyBulb myBulb = bulbItem.getMyBulb();
            if (!sum.contains(myBulb.getDevice_id())) {
                sum.add(myBulb.getDevice_id());
            }
        }

        bulbAdapter.addBulb(bulbItemList, groupItemList);
        application.setMyBulbs(getBulbList());

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case SCENE_REQUEST_CODE:
                LogUtil.d("removeScene", "---scenes---");

                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.d("netWifi", "----onResume---");
        LogUtil.d(TAG, "---onResume---");
        // onStop cancelled the poll, so only a resume that follows a stop restarts it; the very
        // first resume does not start polling here.
        if (isStop) {
            bulbHandler.sendEmptyMessage(BULB_STATE_WHAT);
        }
        isStop = false;

    }

    /**
     * Pull-to-refresh asks the server for devices and groups and rescans the LAN; the spinner is
     * stopped by the device callbacks, the UDP results, the scan end or the no-device branch of
     * bulbHandler.
     */
    @Override
    public void onRefresh() {
        refresh();
        openUDPScan();
    }

    /**
     * refresh UI
     */
    public void refresh() {

        // The account is re-read from the application, which onLoginSucceed updates, so a login
        // made after initData is picked up; without a login nothing is requested from the server.
        account = application.getAccount();
        if (application.isLogin() && account != null) {
            LogUtil.d("LoginEvent", "------refresh------");
            presenter.getBulbDevices(account);
            presenter.getGroup(account);

        }
    }

    @Override
    public void onLoginSucceed(Account account, String openId, String token) {
        LogUtil.d(TAG, "------------------Refresh");
        // The login is recorded on the application before devices are fetched, so refresh and the
        // click handlers see the user as logged in; the account field keeps the copy read from the
        // database.
        application.setLogin(true);
        application.setAccount(account);
        mainActivity.loginSucceed(account);
        presenter.getBulbDevices(account);

    }

    @Override
    public void onLoginFail() {
        DialogManager.showAlertDialog(mActivity, R.string.tip, getString(R.string.connectfail), null);
        application.setLogin(false);
    }

    @Override
    public void onLoginFailAndLogout() {
        DialogManager.showAlertDialog(mActivity, R.string.tip, getString(R.string.tokenout), null);
        application.setLogin(false);
    }

    /** get device list*/
    @Override
    public void onGetDeviceSucceed(List<MyBulb> bulbList) {
        // Server data does not replace local entries here. For each server bulb, the first local
        // entry with wan true and the same device id gets its power, name, status and
        // remote_control copied over. The whole list then goes to bulbHandler as BULB_WHAT, where
        // handlerBulbData merges it. For example, a local entry with that id but wan false is
        // skipped by this loop.
        if (contentView != null && contentView.isRefreshing()) {
            contentView.setRefreshing(false);
        }

        Message bulbMsg = Message.obtain();
        bulbMsg.what = BULB_WHAT;
        bulbMsg.obj = bulbList;

        // An empty server list leaves isServerGetNoDevice unchanged, so whether the no-device card
        // appears then depends on the UDP scan alone.
        if (bulbList.size() > 0) {
            isServerGetNoDevice = false;
            for (int i = 0; i < bulbList.size(); i++) {

                MyBulb serverMyBulb = bulbList.get(i);
                List<BulbItem> newItemList = new ArrayList<>(bulbItemList);

                for (BulbItem bulbItemNew : newItemList) {
                    MyBulb myBulb = bulbItemNew.getMyBulb();
                    if (myBulb != null && myBulb.getWan()) {
                        if (myBulb.getDevice_id().equals(serverMyBulb.getDevice_id())) {
                            // update
                            myBulb.setPower(serverMyBulb.getPower());
                            myBulb.setDevice_name(serverMyBulb.getDevice_name());
                            myBulb.setDevice_stat(serverMyBulb.getDevice_stat());
                            myBulb.setRemote_control(serverMyBulb.getRemote_control());
                            break;
                        }
                    }
                }
            }
        }
        bulbHandler.sendMessage(bulbMsg);

    }

    /** get group */
    @Override
    public void onGetGroupSucceed(List<DBGroup> groups) {
        // Group membership is fetched per group after the merge, and each reply lands in
        // onGetGroupDeviceSucceed.
        presenter.handlerGroupData(groupItemList, groups);
        for (DBGroup group : groups) {
            presenter.getGroupDeviceList(application.getAccount(), group);
        }
    }

    @Override
    public void onGetDeviceFail() {
        if (contentView != null && contentView.isRefreshing()) {
            contentView.setRefreshing(false);
        }
    }

    @Override
    public void onRenameDeviceSucceed(String name) {
        LogUtil.d("tag","--onRenameDeviceSucceed--");
        // recordClickBulbItem is the row long-pressed before the rename began; its bulb is renamed
        // in place and the adapter redrawn.
        MyBulb myBulb = recordClickBulbItem.getMyBulb();
        if (myBulb != null){
            myBulb.setDevice_name(name);
            bulbAdapter.refreshBulb(bulbItemList);

        }

    }

    @Override
    public void onRenameSceneSucceed(List<BulbItem> sceneList) {

    }

    @Override
    public void onRenameGroupSucceed(String name) {

    }

    /** get the light state online */
    @Override
    public void getOnlineLightStateSucceed(String deviceId, String params) {
        updateBulbState(deviceId, params);
    }

    /**
     * Applies a state reply to the matching non-fan bulb and redraws only when something visible
     * changed: the status was null before, the status string differs, or power changed. For
     * example, power going from 0 to 1 with the same status string refreshes the list, while a
     * reply changing neither leaves the adapter alone. Only the first matching id is updated. Fed
     * by TCP replies containing "cmd":25 and by online state replies.
     */
    private void updateBulbState(String deviceId, String params) {
        List<BulbItem> newItemList = new ArrayList<>(bulbItemList);
        for (BulbItem bulbItemNew : newItemList) {
            MyBulb myBulb = bulbItemNew.getMyBulb();
            // 更新灯的状态
            String beforeState = myBulb.getStat();
            if (myBulb.getDevice_id().contains("_WIND")) continue;
            LogUtil.d("beforeBulbReceiver", "--beforeState: " + beforeState + "-bulbName: " + myBulb.getDevice_name());
            if (myBulb.getDevice_id().equals(deviceId)) {
                int beforePower = myBulb.getPower();
                BulbStateUtil.updateBulbState(myBulb, params, mActivity);
                String afterState = myBulb.getStat();
                LogUtil.d("afterBulbReceiver", "--afterState: " + afterState + "-bulbName: " + myBulb.getDevice_name());
                int afterPower = myBulb.getPower();
                if (beforeState == null || !beforeState.equals(afterState) || beforePower != afterPower) {
                    bulbAdapter.refreshBulb(bulbItemList);
                }
                break;
            }
        }
    }

    /**
     * Counterpart of updateBulbState for ids containing _WIND, parsing the reply with
     * WindStateUtil and using the same redraw test; fed by TCP replies containing "cmd":45.
     */
    private void updateWindState(String deviceId, String params) {
        List<BulbItem> newItemList = new ArrayList<>(bulbItemList);
        for (BulbItem bulbItemNew : newItemList) {
            MyBulb myBulb = bulbItemNew.getMyBulb();
            // 更新风扇的状态
            String beforeState = myBulb.getStat();
            if (!myBulb.getDevice_id().contains("_WIND")) continue; //防止下面代码冲掉非 WIND 灯泡的状态
            LogUtil.d("beforeBulbReceiver", "--beforeState: " + beforeState + "-bulbName: " + myBulb.getDevice_name());
            if (myBulb.getDevice_id().equals(deviceId)) {
                int beforePower = myBulb.getPower();
                WindStateUtil.updateWindState(myBulb, params, mActivity);
                String afterState = myBulb.getStat();
                LogUtil.d("afterBulbReceiver", "--afterState: " + afterState + "-bulbName: " + myBulb.getDevice_name());
                int afterPower = myBulb.getPower();
                if (beforeState == null || !beforeState.equals(afterState) || beforePower != afterPower) {
                    bulbAdapter.refreshBulb(bulbItemList);
                }
                break;
            }
        }
    }

    /** group add device */
    @Override
    public void onAddBulb2GroupSucceed(DBGroup group, String deviceId) {
        // Records the new member on the group object passed in. The device list is created when it
        // is null, and an id already present is not added again, so repeated successes leave no
        // duplicates.
        List<String> devicelist = group.getDevicelist();
        if (devicelist == null) {
            List<String> list = new ArrayList<>();
            list.add(deviceId);
            group.setDevicelist(list);
        } else {
            if (!devicelist.contains(deviceId)) {
                devicelist.add(deviceId);
            }
        }

        LogUtil.d("testBulbAddGroup", "--groupId--" + group.getGroup_id() +
                "--groupName-" + group.getGroup_name());
    }

    @Override
    public void onAddBulb2GroupFail(String message) {
        ToastUtil.showToast(mActivity, message);
    }

    @Override
    public void onAddSceneSucceed(List<BulbItem> sceneList) {

    }

    /**
     * Copies the fetched member list onto every local group with the same id. The local DBGroup
     * objects are kept and only their device list is replaced; unlike onDeleteGroupDeviceSucceed,
     * nothing is redrawn.
     */
    @Override
    public void onGetGroupDeviceSucceed(DBGroup group) {
        List<BulbItem> newItemList = new ArrayList<>(groupItemList);
        for (BulbItem bulbItem : newItemList) {
            DBGroup existGroup = bulbItem.getDbGroup();
            if (existGroup.getGroup_id().equals(group.getGroup_id())) {
                existGroup.setDevicelist(group.getDevicelist());
            }
        }
    }

    @Override
    public void onDeleteGroupSucceed(String groupId) {

    }

    /**
     * Replaces the member list of the matching group with the list returned after a removal, then
     * redraws the groups.
     */
    @Override
    public void onDeleteGroupDeviceSucceed(String groupId, List<String> groupDeviceList) {
        List<BulbItem> newItemList = new ArrayList<>(groupItemList);
        for (BulbItem bulbItem : newItemList) {
            DBGroup existGroup = bulbItem.getDbGroup();
            if (existGroup.getGroup_id().equals(groupId)) {
                existGroup.setDevicelist(groupDeviceList);
            }
        }
        bulbAdapter.refreshGroup(groupItemList);
    }

    /**
     * A successful server unbind removes the bulb from the database and from the list through
     * deleteBulb.
     */
    @Override
    public void onUnBindBulbSucceed(String deviceId) {
        deleteBulb(deviceId);
    }

    /**
     * Picks the detail screen from the tag between the first and last underscore of the device id.
     * An id like A_LED2_B gives _LED2 and opens BulbActivity, and _SWITCH and _RECPTC share
     * RecptcStudioActivity. An id with a single underscore gives an empty tag, and a null id or
     * one without an underscore skips the check; both fall back to BulbStudioActivity, as does any
     * unknown tag.
     */
    @Override
    public void onChildClickListener(ArrayList<MyBulb> myBulbList, String deviceName, String deviceId, String itemType) {
        String ledName = null;
        if (deviceId != null && deviceId.contains("_")) {
            ledName = deviceId.substring(deviceId.indexOf("_"), deviceId.lastIndexOf("_"));
            if (ledName != null) {
                if ("_LED2".equals(ledName)) {
                    BulbActivity.start(mActivity, myBulbList, deviceName);
                } else if ("_SWITCH".equals(ledName)) {
                    RecptcStudioActivity.start(mActivity, myBulbList, deviceName);
                } else if ("_RECPTC".equals(ledName)) {
                    RecptcStudioActivity.start(mActivity, myBulbList, deviceName);
                } else if ("_TANK".equals(ledName)) {
                    TankBulbActivity.start(mActivity, myBulbList, deviceName);
                } else if ("_WIND".equals(ledName)) {
                    WindStudioActivity.start(mActivity, myBulbList, deviceName);
                } else {
                    BulbStudioActivity.start(mActivity, myBulbList, deviceName);
                }
            }
        } else {
            BulbStudioActivity.start(mActivity, myBulbList, deviceName);
        }
    }

    @Override
    public void onChildSceneClickListener(List<DBScene> dbScenes, List<MyBulb> myBulbs, String group) {

    }

    /** item long click to rename delete add to group */
    @Override
    public void onChildLongClickListener(int groupPosition, int childPosition, View v) {
        // Saves the pressed row for the later sheet actions. The device sheet opens only for rows
        // in the devices section that hold a bulb, and a null child ends here.
        String group = groupNameArray[groupPosition];
        recordClickBulbItem = (BulbItem) bulbAdapter.getChild(groupPosition, childPosition);
        if (recordClickBulbItem == null) {
            return;
        }

        if (group.equals(getString(R.string.devices))) {
            if (recordClickBulbItem.getMyBulb() != null) {
                String deviceName = recordClickBulbItem.getMyBulb().getDevice_name();
                BottomSheetDialogUtil.showHomeBulbBottomSheetDialog(mActivity, R.layout.bottomsheet_home_device, deviceName, this);
            }
        }
    }

    /** bulb power on or off */
    @Override
    public void onChildPowerClickListener(MyBulb myBulb) {
        /* Determine if it is windbulb  */
        if (!myBulb.getDevice_id().contains("_WIND")) {
            // The flag given to powerCMD and powerWindCMD is the bulb's current power, and each
            // builder returns the opposite command: power 0 gets the turn-on command and any other
            // value gets the turn-off command. Ids containing _WIND use the plain on and off
            // commands instead of colour commands.
            if (myBulb.getPower() == 0) {
                sendBulbCMD(myBulb, powerCMD(false, myBulb, null));
                LogUtil.d("power", "---onChildPowerClickListener--false");
            } else {
                sendBulbCMD(myBulb, powerCMD(true, myBulb, null));
                LogUtil.d("power", "---onChildPowerClickListener--true");
            }
        } else {
            if (myBulb.getPower() == 0) {
                sendBulbCMD(myBulb, powerWindCMD(false, myBulb, null));
                LogUtil.d("power", "---onChildPowerClickListener--false");
            } else {
                sendBulbCMD(myBulb, powerWindCMD(true, myBulb, null));
                LogUtil.d("power", "---onChildPowerClickListener--true");
            }
        }


    }

    /**
     * Every bulb in the group gets the command for the group's isPower flag. With isPower true
     * each receives cmd_rgb(0, 0, 0, 0, 0); otherwise each gets its own saved or default command.
     * No fan check is made here.
     */
    @Override
    public void onChildGroupPowerClickListener(List<MyBulb> myBulbList, boolean isPower) {
        for (MyBulb myBulb : myBulbList) {
            sendBulbCMD(myBulb, powerCMD(isPower, myBulb, myBulbList));
        }
    }

    /** build the power command */
    private String powerCMD(boolean isPower, MyBulb myBulb, List<MyBulb> myBulbList) {

        // isPower true means the bulb is on now and yields cmd_rgb(0, 0, 0, 0, 0). Otherwise, when
        // checkColumnExists reports the device id for table LIGHTSTATE, the command saved by
        // dbLightStateService for that device is reused; if not, a fixed cmd_rgb with 70 as its
        // fourth argument is returned.
        String powerCMD = isPower ? CMD.cmd_rgb(0, 0, 0, 0, 0)

                : ( dbLightStateService.checkColumnExists(lightDatabase,"LIGHTSTATE",myBulb.getDevice_id()) ? dbLightStateService.query( myBulb.getDevice_id()).getCMD() : CMD.cmd_rgb(0, 0, 0, 70, 0));

        return powerCMD;
    }



    /**
     * Same convention as powerCMD: current power true yields cmd_off and false yields cmd_on.
     */
    private String powerWindCMD(boolean isPower, MyBulb myBulb, List<MyBulb> myBulbList) {
        String powerCMD = isPower ? CMD.cmd_off()
                : CMD.cmd_on();
        return powerCMD;
    }

    /**
     * Routes a command by connection type. On Wi-Fi, bulbs found on the LAN get it directly over
     * TCP, and otherwise only remote bulbs with remote_control 1 go through the presenter. On
     * mobile data, any remote bulb goes through the presenter without the remote_control check.
     * With no account, no network, or a bulb that fits no branch, nothing is sent and no message
     * is shown.
     */
    private void sendBulbCMD(MyBulb myBulb, String cmd) {
        if (account != null) {
            if (NetWorkUtils.isWifiConnected(mActivity)) {
                if (myBulb.getLan()) {
                    TCPManager.getInstance().sendBulbCMD(myBulb.getDevice_id(), cmd);
                } else if (myBulb.getWan() && myBulb.getRemote_control() == 1) {
                    presenter.sendRemoteCMD(myBulb.getDevice_id(), myBulb.getDevice_key(), account.getEmail(), cmd);
                }
            } else if (NetWorkUtils.isMobileConnected(mActivity)) {
                if (myBulb.getWan()) {
                    presenter.sendRemoteCMD(myBulb.getDevice_id(), myBulb.getDevice_key(), account.getEmail(), cmd);
                }
            }
        }
    }

    /**
     * Adding a device needs a login and Wi-Fi switched on. Without a login it opens LoginActivity
     * tagged "adddevice", and without Wi-Fi CheckNetUtil shows its dialog instead.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add_device:
                if (application.isLogin()) {
                    if (checkNetUtil.isWifiOpened(mActivity)) {
                        AddBulbActivity.start(mActivity);
                    } else {
                        checkNetUtil.showWifiDialog(mActivity);
                    }
                } else {
                    LoginActivity.start(mActivity, "adddevice");
                }
                break;
            case R.id.tv_experience:
                // The experience sheet opens one of three detail screens with no bulb list and a
                // fixed device name.
                BottomSheetDialogUtil.showBottomSheetDialog(mActivity, R.layout.bottomsheet_experience, new BottomSheetDialogUtil.OnSheetDialogItemClickListener() {
                    @Override
                    public void onSheetDialogItemClickListener(View view) {
                        switch (view.getId()) {
                            case R.id.item_sunbulb:
                                BulbActivity.start(mActivity, null, "DoHome");
                                break;
                            case R.id.item_colorbulb:
                                BulbStudioActivity.start(mActivity, null, "DoHome");
                                break;
                            case R.id.item_socket:
                                RecptcStudioActivity.start(mActivity, null, "DoHome");
                                break;
                        }
                    }
                });
                break;
        }
    }

    @Override
    public void onSheetDialogItemClickListener(View view) {
        // Every action here needs a login except tv_scenedelete; the bulb actions below all read
        // recordClickBulbItem.
        if (!application.isLogin() && view.getId() != R.id.tv_scenedelete) {
            ToastUtil.showToast(mActivity, getString(R.string.nologin));
            return;
        }
        switch (view.getId()) {
            case R.id.rl_device_rename:
                bulbRename(); /* bulb rename */
                break;
            case R.id.tv_device_manager:
                bulbAdd2Group(recordClickBulbItem.getMyBulb());  /* add the bulb to groups */
                break;
            case R.id.tv_device_delete:
                MyBulb myBulb = recordClickBulbItem.getMyBulb();
                // Only bulbs bound on the server and not seen on the LAN can be unbound; a bulb
                // found on the LAN gets a toast instead. Success returns through
                // onUnBindBulbSucceed.
                if (myBulb.getWan() && !myBulb.getLan()) {
                    presenter.unbindDevice(account, myBulb);
                } else {
                    ToastUtil.showToast(mActivity, getString(R.string.home_not_delete_local_device));
                }
                break;
        }
    }

    /**
     * Removes the first entry with this device id from the database and the list, then redraws; an
     * id not in the list changes nothing.
     */
    private void deleteBulb(String deviceId) {
        List<BulbItem> newItemList1 = new ArrayList<>(bulbItemList);
        for (BulbItem bulbItem : newItemList1) {
            MyBulb myBulb = bulbItem.getMyBulb();
            if (myBulb.getDevice_id().equals(deviceId)) {
                dbManager.deleteMyBulb(myBulb);
                bulbItemList.remove(bulbItem);
                bulbAdapter.refreshBulb(bulbItemList);
                break;
            }
        }
    }

    /** bulb rename */
    public void bulbRename() {
        // Renaming goes through the server, so a bulb without wan gets a tip toast instead. The
        // presenter handles the rest and reports back through onRenameDeviceSucceed.
        MyBulb myBulb = recordClickBulbItem.getMyBulb();
        if (!application.isLogin() && myBulb == null) {
            return;
        }

        if (!myBulb.getWan()) {
            ToastUtil.showToast(mActivity, getString(R.string.bulb_rename_tip));
            return;
        }

        ((BulbHomePresenter) presenter).bulbRename(mActivity, account, myBulb, bulbItemList);

    }

    /**
     * Lets the user add a remote bulb to groups of its own kind. Groups are split by group_type,
     * tested in order: a type containing "3" goes to the LED2 list, otherwise one containing "2"
     * goes to the switch list, and everything else goes to the LED list. A type containing both
     * digits therefore counts as LED2.
     */
    public void bulbAdd2Group(MyBulb myBulb) {
        if (myBulb == null || account == null) {
            return;
        }
        if (!myBulb.getWan()) {
            ToastUtil.showToast(mActivity, getString(R.string.home_unbind_device_not_add_group));
            return;
        }

        String[] items = null;
        final List<BulbItem> groupLED2List = new ArrayList<>();
        final List<BulbItem> groupSWITCHList = new ArrayList<>();
        final List<BulbItem> groupLEDList = new ArrayList<>();
        DBGroup dbGroup;

        for (int i = 0; i < groupItemList.size(); i++) {
            BulbItem bulbItem = groupItemList.get(i);
            dbGroup = bulbItem.getDbGroup();
            if (dbGroup.getGroup_type().contains("3")) {
                groupLED2List.add(new BulbItem(null, dbGroup, null));
            } else if (dbGroup.getGroup_type().contains("2")) {
                groupSWITCHList.add(new BulbItem(null, dbGroup, null));
            } else {
                groupLEDList.add(new BulbItem(null, dbGroup, null));
            }
        }
        final boolean[] selected;
        // The device id picks one list, and items and selected run parallel to it by index, with
        // selected starting all false. For example, with switch groups [S1, S2] and a _RECPTC
        // bulb, a true selected[1] sends S2 to presenter.groupAddDevice.
        if (myBulb.getDevice_id().contains("_LED2")) {

            items = new String[groupLED2List.size()];
            selected = new boolean[groupLED2List.size()];
            for (int i = 0; i < groupLED2List.size(); i++) {
                items[i] = groupLED2List.get(i).getDbGroup().getGroup_name();
                selected[i] = false;
            }
        } else if (myBulb.getDevice_id().contains("_SWITCH") || myBulb.getDevice_id().contains("_RECPTC")) {
            items = new String[groupSWITCHList.size()];
            selected = new boolean[groupSWITCHList.size()];
            for (int i = 0; i < groupSWITCHList.size(); i++) {
                items[i] = groupSWITCHList.get(i).getDbGroup().getGroup_name();
                selected[i] = false;
            }
        } else {
            items = new String[groupLEDList.size()];
            selected = new boolean[groupLEDList.size()];
            for (int i = 0; i < groupLEDList.size(); i++) {
                items[i] = groupLEDList.get(i).getDbGroup().getGroup_name();
                selected[i] = false;
            }
        }

        String deviceName = myBulb.getDevice_name();
        LogUtil.d("BulbHomeFragment", "----------------deviceName=" + myBulb.getDevice_name());

        DialogManager.showMultiChoiceItemDialog(mActivity, R.string.addtogroup, deviceName, items, selected,
                new DialogManager.IDialogMultiChoiceListener() {
                    @Override
                    public void onPositiveClickListener() {
                        // The callback re-tests the device id with the same rules, so index i of
                        // selected maps to the list the items were built from. Each checked group
                        // is a separate request, answered in onAddBulb2GroupSucceed or
                        // onAddBulb2GroupFail.
                        if (myBulb.getDevice_id().contains("_LED2")) {
                            for (int i = 0; i < selected.length; i++) {
                                if (selected[i]) {
                                    DBGroup dbGroup = groupLED2List.get(i).getDbGroup();
                                    presenter.groupAddDevice(account, dbGroup, myBulb.getDevice_id());
                                }
                            }
                        } else if (myBulb.getDevice_id().contains("_SWITCH") || myBulb.getDevice_id().contains("_RECPTC")) {
                            for (int i = 0; i < selected.length; i++) {
                                if (selected[i]) {
                                    DBGroup dbGroup = groupSWITCHList.get(i).getDbGroup();
                                    presenter.groupAddDevice(account, dbGroup, myBulb.getDevice_id());
                                }
                            }
                        } else {
                            for (int i = 0; i < selected.length; i++) {
                                if (selected[i]) {
                                    DBGroup dbGroup = groupLEDList.get(i).getDbGroup();
                                    presenter.groupAddDevice(account, dbGroup, myBulb.getDevice_id());
                                }
                            }
                        }

                    }
                });

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        LogUtil.d(TAG, "-----------------isVisibleToUser" + isVisibleToUser);


    }

    /**
     * On Wi-Fi the LAN is rescanned and this fragment becomes the TCP state listener, so replies
     * reach onTCPBulbReceiverResponse. The poll is restarted as a single chain. The callback is
     * skipped while stopped, and onResume restarts polling then.
     */
    @Override
    public void onNetWifi() {
        LogUtil.d("netWifi", "----onNetWifi---");
        if (isStop)
            return;
        bulbHandler.removeMessages(BULB_STATE_WHAT);
        openUDPScan();
        TCPManager.getInstance().setOnTCPBulbStateListener(this);
        bulbHandler.sendEmptyMessage(BULB_STATE_WHAT);

    }

    @Override
    public void onNetMobile() {
        LogUtil.d("netWifi", "----onNetMobile---");
        if (isStop)
            return;
        bulbHandler.removeMessages(BULB_STATE_WHAT);

        // Without Wi-Fi, LAN-only bulbs are dropped. Bulbs also known to the server lose the lan
        // flag and move to the end of the list, so [A lan only, B lan and wan, C wan only] becomes
        // [C, B]. The restarted poll then reaches the remote bulbs through the presenter.
        List<BulbItem> newItemList = new ArrayList<>(bulbItemList);
        for (BulbItem bulbItem : newItemList) {
            MyBulb myBulb = bulbItem.getMyBulb();
            if (myBulb.getLan()) {
                if (!myBulb.getWan()) {
                    bulbItemList.remove(bulbItem);
                } else {
                    bulbItemList.remove(bulbItem);
                    myBulb.setLan(false);
                    bulbItem.setMyBulb(myBulb);
                    bulbItemList.add(bulbItem);
                }
            }
        }
        bulbAdapter.refreshBulb(bulbItemList);
        bulbHandler.sendEmptyMessage(BULB_STATE_WHAT);
    }

    @Override
    public void onNoNetWork() {
        LogUtil.d("netWifi", "----onNoNetWork---");
        if (isStop)
            return;
        // Same LAN cleanup as onNetMobile, but no new poll is scheduled, so state queries stay off
        // until a later callback restarts them.
        bulbHandler.removeMessages(BULB_STATE_WHAT);

        List<BulbItem> newItemList = new ArrayList<>(bulbItemList);
        for (BulbItem bulbItem : newItemList) {
            MyBulb myBulb = bulbItem.getMyBulb();
            if (myBulb.getLan()) {
                if (!myBulb.getWan()) {
                    bulbItemList.remove(bulbItem);
                } else {
                    bulbItemList.remove(bulbItem);
                    myBulb.setLan(false);
                    bulbItem.setMyBulb(myBulb);
                    bulbItemList.add(bulbItem);
                }
            }
        }
        bulbAdapter.refreshBulb(bulbItemList);
    }

    @Override
    public void onTCPBulbReceiverResponse(String response, String bulbDeviceId) {
        // Replies are told apart by substring, "cmd":25 for bulbs and "cmd":45 for fans. Each
        // updater skips the other device type by id, so a reply matching both changes at most the
        // matching device's own kind.
        if (response.contains("\"cmd\":25")) {
            LogUtil.d("bulbState", "----cmd25----");
            updateBulbState(bulbDeviceId, response);
        }
        if (response.contains("\"cmd\":45")) {
            LogUtil.d("bulbState", "----cmd45----");
            updateWindState(bulbDeviceId, response);
        }
    }


    /**
     * Uses the same routing as sendBulbCMD for a state query. LAN bulbs get a direct TCP request;
     * otherwise get_stat goes through the presenter and its reply comes back in
     * getOnlineLightStateSucceed. Unlike sendBulbCMD it needs no account, but it skips the remote
     * path while the presenter is null.
     */
    private void sendBulbStateCMD(final MyBulb myBulb) {
        if (NetWorkUtils.isWifiConnected(mActivity)) {
            if (myBulb.getLan()) {
                TCPManager.getInstance().sendBulbStateCMD(myBulb.getDevice_id());
            } else if (myBulb.getWan() && myBulb.getRemote_control() == 1 && presenter != null) {
                presenter.getOnlineBulbLightState("get_stat", myBulb.getDevice_id(), myBulb.getDevice_key(), "0");
            }
        } else if (NetWorkUtils.isMobileConnected(mActivity)) {
            if (myBulb.getWan() && presenter != null) {
                presenter.getOnlineBulbLightState("get_stat", myBulb.getDevice_id(), myBulb.getDevice_key(), "0");
            }
        }
    }

    /**
     * Stops the poll. When logged in with an account, every listed bulb is saved under the account
     * email, with the user stamped on remote bulbs first, so initExpandableListData can reload
     * them later.
     */
    @Override
    public void onStop() {
        super.onStop();
        isStop = true;
        bulbHandler.removeMessages(BULB_STATE_WHAT);
        if (application.isLogin()) {
            List<BulbItem> newItemList = new ArrayList<>(bulbItemList);
            if (account == null)
                return;

            List<MyBulb> myBulbs = new ArrayList<>();
            for (int i = 0; i < newItemList.size(); i++) {
                MyBulb myBulb = newItemList.get(i).getMyBulb();
                if (myBulb.getWan()) {
                    myBulb.setUser(account.getEmail());
                }
                myBulbs.add(myBulb);
            }

            if (myBulbs.size() > 0) {
                dbManager.updateMyBulbList(myBulbs, account.getEmail());
            }


        }

    }

    /**
     * Pause between state rounds: 3 * 1000 = 3000 ms.
     */
    private final int DELAY_TIME = 3 * 1000;
    /**
     * Merges and polling go through this one handler, so its messages are handled one at a time,
     * in queue order.
     */
    @SuppressLint("HandlerLeak")
    private Handler bulbHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case BULB_WHAT:
                    List<MyBulb> myBulbList = (List<MyBulb>) msg.obj;
                    // The no-device card wins only while neither the UDP scan nor the server has
                    // ever returned a device; otherwise the list is shown and the received bulbs
                    // are merged.
                    if (isUDPScanNoDevice && isServerGetNoDevice) {
                        if (contentView != null && contentView.isRefreshing()) {
                            contentView.setRefreshing(false);
                        }
                        showBulbNoDevice();
                    } else {
                        showBulbContent();
                        handlerBulbData(myBulbList);
                    }
                    break;
                case BULB_STATE_WHAT:
                    // One round queries every listed bulb, but only while a network is connected.
                    // The next round is scheduled even when offline, so the chain keeps ticking
                    // every 3000 ms until removeMessages cancels it; started at 0 ms, rounds run
                    // at about 0, 3000 and 6000 ms.
                    if (NetWorkUtils.isNetworkConnected(mActivity.getApplicationContext())) {
                        List<BulbItem> newItemList = new ArrayList<>(bulbItemList);
                        for (BulbItem bulbItemNew : newItemList) {
                            MyBulb myBulb = bulbItemNew.getMyBulb();
                            sendBulbStateCMD(myBulb);
                            LogUtil.d("sendStateCMD", "--BULB: " +
                                    myBulb.getDevice_name() + "--DeviceId: " + myBulb.getDevice_id());
                        }
                    }
                    bulbHandler.sendEmptyMessageDelayed(BULB_STATE_WHAT, DELAY_TIME);
                    break;

                default:
                    break;
            }

        }
    };

    /**
     * The spinner stops as soon as scan results arrive. Each found bulb is connected over TCP,
     * using sta_ip when it is not empty and host_ip otherwise.
     */
    @Override
    public void onUDPReceiverAllBulb(final List<MyBulb> bulbList) {

        if (contentView != null && contentView.isRefreshing()) {
            contentView.setRefreshing(false);
        }
        Message msg = Message.obtain();
        msg.what = BULB_WHAT;
        msg.obj = bulbList;


        // The connect runnable is queued on bulbHandler before the BULB_WHAT message, so the
        // connects are issued before the merge runs.
        bulbHandler.post(new Runnable() {
            @Override
            public void run() {
                for (MyBulb myBulb : bulbList) {
                    if (!StringUtil.isEmpty(myBulb.getSta_ip())) {
                        TCPManager.getInstance().connect(myBulb.getDevice_id(), myBulb.getSta_ip());
                    } else {
                        TCPManager.getInstance().connect(myBulb.getDevice_id(), myBulb.getHost_ip());
                    }
                }
            }
        });

        // A non-empty scan clears isUDPScanNoDevice for good, so a later empty scan cannot bring
        // back the no-device card.
        if (bulbList.size() > 0) {
            isUDPScanNoDevice = false;
        }

        bulbHandler.sendMessage(msg);
    }

    @Override
    public void onUDPScanEnd() {

        if (contentView != null && contentView.isRefreshing()) {
            contentView.setRefreshing(false);
        }
        LogUtil.d(TAG, "--onUDPScanEnd----");
    }

    @Override
    public void onUDPReceiverTimeBulb(MyBulb myBulb) {
        LogUtil.d(TAG, "--onUDPReceiverTimeBulb----" + myBulb);
    }

    @Override
    public void onScreenOn() {
        LogUtil.d("Screen", "--onScreenOn----");
        // A rescan follows only a screen-on that comes after onScreenOff; a screen-on without one
        // does nothing.
        if (isScreenOff) {
            openUDPScan();
        }
        isScreenOff = false;
    }

    @Override
    public void onScreenOff() {
        LogUtil.d("Screen", "--onScreenOff----");
        isScreenOff = true;
    }

    @Override
    public void onUserPresent() {
        LogUtil.d("Screen", "--onUserPresent----");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the UDP scanner with the view; onDestroy releases the remaining resources.
        udpBroadcastManager.destroy();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregisters from events, then empties and nulls the lists and clears the adapter, after
        // which getBulbList returns an empty list. The network and screen listeners are
        // unregistered, the TCP manager singleton is detached and destroyed, and the light-state
        // database helper is closed.
        BulbEvent.unregister(this);
        isCreate = false;

        bulbItemList.clear();
        groupItemList.clear();
        sceneItemList.clear();

        bulbAdapter.clearAll();
        bulbItemList = null;
        groupItemList = null;
        sceneItemList = null;
        evBulbs = null;

        netWorkListener.unregisterReceiver();
        screenListener.unregisterListener();
        TCPManager.getInstance().removeListener(this);
        TCPManager.getInstance().destroy();
        if (dbLightOpenHelper != null) {
            dbLightOpenHelper.close();
        }
    }

}
