/*
 * Shows the current account's saved scenes in a single expandable-list group. Scenes load from the
 * local database at start, and the list refreshes on swipe, on becoming visible and on return from
 * scene editing. Bulbs come from two sources, the presenter's server query and a UDP LAN scan, and
 * both post BULB_WHAT messages to bulbHandler. bulbHandler merges them into bulbItemList only
 * after either source has once reported a device, and the result is mirrored into the application
 * object. Long-pressing a scene opens a bottom sheet to rename, edit or delete it. Group power
 * commands go out by LAN TCP or by the presenter's remote call, depending on the network.
 */
package net.obdatix.obdatix.ui.home;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;

import java.util.ArrayList;
import java.util.List;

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
import net.obdatix.obdatix.event.BulbEvent;
import net.obdatix.obdatix.model.BulbItem;
import net.obdatix.obdatix.model.CMD;
import net.obdatix.obdatix.model.MyBulb;
import net.obdatix.obdatix.mvp.base.BaseFragment;
import net.obdatix.obdatix.tcp.NetWorkListener;
import net.obdatix.obdatix.tcp.ScreenListener;
import net.obdatix.obdatix.tcp.TCPManager;
import net.obdatix.obdatix.ui.launch.MainActivity;
import net.obdatix.obdatix.ui.scene.SceneEditActivity;
import net.obdatix.obdatix.util.BottomSheetDialogUtil;
import net.obdatix.obdatix.util.LogUtil;
import net.obdatix.obdatix.util.NetWorkUtils;
import net.obdatix.obdatix.util.StringUtil;
import net.obdatix.obdatix.util.ToastUtil;
import net.obdatix.obdatix.util.UDPBroadcastManagerNew;

/**
 * One object acts as the view for the presenter and as the listener for the adapter, the bottom
 * sheet, UDP, TCP, network and screen callbacks. Most of these callbacks are empty here.
 */
public class BulbSceneFragment extends BaseFragment<SwipeRefreshLayout, Object, BulbHomeView, BulbHomePresenter> implements SwipeRefreshLayout.OnRefreshListener, BulbHomeView, BulbHomeExpandableAdapter.OnChildClickEventListener, View.OnClickListener, BottomSheetDialogUtil.OnSheetDialogItemClickListener, NetWorkListener.OnNetWorkListener, TCPManager.OnTCPBulbReceiverListener, UDPBroadcastManagerNew.OnUDPReceiverBulbListener, ScreenListener.ScreenStateListener {

    private ExpandableListView evScenes;
    private BulbHomeExpandableAdapter bulbAdapter;
    /**
     * The adapter is built on this same list instance, and handlerBulbData passes it to the
     * presenter to fill. So the adapter and the presenter see the same items.
     */
    private List<BulbItem> bulbItemList;
    /**
     * Keyed by group name. It holds the same sceneItemList instance, so changes to that list show
     * up once refreshScene is called.
     */
    private ArrayMap<String, List<BulbItem>> bulbMap;
    private String[] groupNameArray;
    private List<BulbItem> groupItemList; //组列表
    private List<BulbItem> sceneItemList; //场景列表

    /**
     * The what-code for bulb lists posted to bulbHandler by both the server and the UDP paths.
     */
    private static final int BULB_WHAT = 102; //搜索灯泡的标记
    /**
     * Request code for SceneEditActivity. Its result is handled in onActivityResult.
     */
    private static final int SCENE_REQUEST_CODE = 24;
    private DBManager dbManager;
    private Account account;
    private HiBulbApplication application;
    private MainActivity mainActivity;
    private SwipeRefreshLayout swipeRefreshLayout;
    private UDPBroadcastManagerNew udpBroadcastManager;
    /**
     * Set in onChildLongClickListener and read later by onSheetDialogItemClickListener. A sheet
     * item must therefore follow a long press.
     */
    private BulbItem recordClickBulbItem; //记录点击item
    /**
     * Both flags start true and are only ever set false, once a source returns a non-empty list.
     * After that, every BULB_WHAT message is merged.
     */
    private boolean isUDPScanNoDevice = true;
    private boolean isServerGetNoDevice = true;
    private boolean isStop = false;
    private boolean isScreenOff = false;

    /**
     * Opened writable in initHolder and passed to checkColumnExists in powerCMD. Closing
     * dbLightOpenHelper in onDestroy ends its use.
     */
    private SQLiteDatabase lightDatabase; //数据库Database
    private DBLightOpenHelper dbLightOpenHelper;
    private DBLightState dbLightState = null;
    private DBLightStateService dbLightStateService = null;

    @Override
    public View getCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_scene, container, false);
    }

    @Override
    public BulbHomePresenter createPresenter() {
        return new BulbHomePresenter(this);
    }

    @Override
    public void initHolder(View view) {
        evScenes = view.findViewById(R.id.ev_scenes);
        swipeRefreshLayout = view.findViewById(R.id.scene_swipe);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorAccent, R.color.colorSwipe);
        dbLightOpenHelper = new DBLightOpenHelper(getContext());
        lightDatabase = dbLightOpenHelper.getWritableDatabase();
        dbLightStateService = new DBLightStateService(getContext());

    }

    @Override
    public void initData() {
        // Casts assume the host application is HiBulbApplication and the host activity is
        // MainActivity. Any other host throws ClassCastException here or on the next cast.
        application = (HiBulbApplication) mActivity.getApplication();
        dbManager = DBManager.getInstance(mActivity.getApplicationContext());
        account = dbManager.getAccount();
        mainActivity = (MainActivity) mActivity;
        // Each fragment gets its own UDP manager. Scan results reach onUDPReceiverAllBulb through
        // this listener.
        udpBroadcastManager = new UDPBroadcastManagerNew();
        udpBroadcastManager.setListener(this);
        // Must run after account and dbManager are set, because scene loading reads both.
        initExpandableListData();

    }


    @Override
    public void bindListener(View view) {
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setOnChildScrollUpCallback(new SwipeRefreshLayout.OnChildScrollUpCallback() {
            @Override
            public boolean canChildScrollUp(@NonNull SwipeRefreshLayout parent, @Nullable View child) {
                // Lets the swipe gesture start only when the adapter's top view sits at offset 0,
                // that is, when the list is scrolled to the top.
                return bulbAdapter.getTopView().getTop() != 0;
            }
        });
    }

    /**
     * ExpandableListView的初始化
     */
    private void initExpandableListData() {
        bulbMap = new ArrayMap<>();
        groupItemList = new ArrayList<>();
        bulbItemList = new ArrayList<>();
        sceneItemList = new ArrayList<>();
        // There is exactly one group, so only group position 0 is valid wherever groupNameArray is
        // indexed.
        groupNameArray = new String[]{getString(R.string.scenes)};
        bulbAdapter = new BulbHomeExpandableAdapter(mActivity, groupNameArray, bulbItemList);
        bulbAdapter.setOnChildLongClickListener(this);
        evScenes.setAdapter(bulbAdapter);
        //场景列表
        if (account != null) {
            // With no account, the scene group stays empty but is still shown and expanded.
            List<DBScene> sceneList = dbManager.querySceneListByUser(account.getEmail());
            for (DBScene scene : sceneList) {
                BulbItem bulbItem = new BulbItem(null, null, scene);
                sceneItemList.add(bulbItem);
            }
        }
        bulbMap.put(groupNameArray[0], sceneItemList);
        bulbAdapter.setBulbData(bulbMap);
        for (int i = 0; i < groupNameArray.length; i++) {
            evScenes.expandGroup(i);
        }
        // bulbItemList is still empty here, so the application receives an empty bulb list until a
        // merge happens.
        application.setMyBulbs(getBulbList());
    }

    /**
     * Returns an empty list when bulbItemList is null, as it is after onDestroy. The cast is valid
     * because the list was created as an ArrayList.
     */
    public ArrayList<MyBulb> getBulbList() {
        List<MyBulb> myBulbList = new ArrayList<>();
        if (bulbItemList != null) {
            // Loops over a snapshot, so the loop itself never iterates the live list while it
            // might be changed.
            List<BulbItem> bulbItems = new ArrayList<>(bulbItemList);
            for (BulbItem bulbItem : bulbItems) {
                myBulbList.add(bulbItem.getMyBulb());
            }
        }
        return (ArrayList<MyBulb>) myBulbList;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is ignored. Only the in-memory sceneItemList is redrawn, and the database is
        // not queried again.
        if (requestCode == SCENE_REQUEST_CODE) {
            bulbAdapter.refreshScene(sceneItemList);
            LogUtil.d("removeScene","---scenes---");
        }
    }

    /**
     * 处理灯泡设备数据
     *
     * @param bulbList 灯泡列表
     */
    private synchronized void handlerBulbData(List<MyBulb> bulbList) {
        // Before createPresenter has run, or without a presenter, the incoming list is dropped.
        if (presenter == null) {
            return;
        }
        presenter.handlerBulbData(bulbItemList, bulbList);
        // 添加LAN设备
        List<String> device_ids = new ArrayList<>();
        if (account != null) {
            List<MyBulb> myBulbs = dbManager.queryMyBulbList(account.getEmail());
            for (MyBulb myBulb : myBulbs) {
                device_ids.add(myBulb.getDevice_id());
            }
        }
        List<String> lanDevices = new ArrayList<>();
        if (device_ids != null) {
            lanDevices.addAll(device_ids);
        }
        for (BulbItem bulbItem : bulbItemList) {
            MyBulb myBulb = bulbItem.getMyBulb();
            if (!lanDevices.contains(myBulb.getDevice_id())) {
                lanDevices.add(myBulb.getDevice_id());
            }
        }
        // Rebuilt after the presenter call so the application's bulb list matches the merged
        // bulbItemList.
        application.setMyBulbs(getBulbList());
    }

    @Override
    public void onRefresh() {
        // The Handler is created on the calling thread, here the main thread, and waits 1000 ms.
        // The spinner is stopped before the scan and refresh start.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(false);
                openUDPScan(); // UDP扫描
                refresh();
            }
        }, 1000);

    }

    /**
     * 主页刷新
     */
    public void refresh() {
        // Takes the account again from the application, so a login made through onLoginSucceed is
        // picked up here.
        if (application != null) {
            account = application.getAccount();
        } else {
            return;
        }
        // Logged out or no account: neither the device query nor the scene reload runs.
        if (!application.isLogin() || account == null) {
            return;
        }
        LogUtil.d("LoginEvent", "------refresh------");
        // The answer arrives in onGetDeviceSucceed.
        presenter.getBulbDevices(account);
        getSceneList();
    }

    /**
     * 获取场景列表
     */
    private void getSceneList() {
        // Needs a non-null account, which refresh ensures. Only scenes whose id is not already
        // listed are appended, and existing items are neither removed nor replaced. Example: the
        // list holds A and B, the database returns B and C, and the list becomes A, B, C.
        List<DBScene> sceneList = dbManager.querySceneListByUser(account.getEmail());
        if (sceneList != null && sceneList.size() > 0) {
            for (int i = 0; i < sceneList.size(); i++) {
                DBScene dbScene = sceneList.get(i);
                boolean isHave = false;
                for (BulbItem bulbItem : sceneItemList) {
                    DBScene scene = bulbItem.getDbScene();
                    // Every scene item is built with a DBScene, so getDbScene is expected to be
                    // non-null here.
                    if (scene.getScene_id().equals(dbScene.getScene_id())) {
                        isHave = true;
                    }
                }
                if (!isHave) {
                    BulbItem bulbItem = new BulbItem(null, null, dbScene);
                    sceneItemList.add(bulbItem);
                }
            }
        }
        // Called even when the database returned nothing, so the adapter always redraws.
        bulbAdapter.refreshScene(sceneItemList);

    }
    /**
     * 开启UDP扫描
     *
     */
    public void openUDPScan() {
        udpBroadcastManager.startUDPScan(mainActivity, 2000, 1000);
    }


    /**
     * Only records login state and account. Loading happens on the next refresh.
     */
    @Override
    public void onLoginSucceed(Account account, String openId, String token) {
        LogUtil.d("BulbSceneFragment","------------------testRefresh");
        application.setLogin(true);
        application.setAccount(account);
    }

    @Override
    public void onLoginFailAndLogout() {

    }

    @Override
    public void onLoginFail() {

    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        LogUtil.d("BulbSceneFragment","-----------------isVisibleToUser" + isVisibleToUser);
        // If this runs before initData, application is still null and refresh returns at once.
        if (isVisibleToUser) {
            refresh();
        }
    }

    /**
     * 退出登录的时候刷新Bulb List
     */
    public void updateBulbByLogOut() {
        // Only scenes are cleared on logout. bulbItemList keeps its bulbs.
        if (sceneItemList.size() > 0) {
            sceneItemList.clear();
        }
        bulbAdapter.refreshScene(sceneItemList);
    }

    @Override
    public void onGetDeviceSucceed(List<MyBulb> myBulbList) {
        // Matches each server bulb to a WAN bulb in bulbItemList by device id and copies power,
        // name, state and remote-control flag in place. Only the first match is updated. Example:
        // server id X with power 1 updates the first WAN item with id X, while a LAN-only item
        // with id X is skipped.
        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
        Message message = Message.obtain();
        message.what = BULB_WHAT;
        message.obj = myBulbList;
        // An empty list leaves the flag unchanged, but the message is still sent so the handler
        // can stop the spinner.
        if (myBulbList.size() > 0) {
            isServerGetNoDevice = false;
            // 更新广域网设备状态
            for (int j = 0; j < myBulbList.size(); j++) {
                MyBulb myBulb = myBulbList.get(j);
                for (BulbItem bulbItem : bulbItemList) {
                    MyBulb bulb = bulbItem.getMyBulb();
                    if (bulb == null)
                        continue;
                    if (bulb.getWan() && bulb.getDevice_id().equals(myBulb.getDevice_id())) {
                        bulb.setPower(myBulb.getPower());
                        bulb.setDevice_name(myBulb.getDevice_name());
                        bulb.setDevice_stat(myBulb.getDevice_stat());
                        bulb.setRemote_control(myBulb.getRemote_control());
                        break;
                    }
                }
            }
        }
        bulbHandler.sendMessage(message);

    }

    @Override
    public void onGetDeviceFail() {

    }

    @Override
    public void onGetGroupSucceed(List<DBGroup> groupList) {

    }

    @Override
    public void onAddBulb2GroupSucceed(DBGroup dbGroup, String device_id) {

    }

    @Override
    public void onAddBulb2GroupFail(String errMsg) {
        ToastUtil.showToast(mActivity, errMsg);
    }

    @Override
    public void onRenameDeviceSucceed(String name) {

    }

    @Override
    public void onAddSceneSucceed(List<BulbItem> sceneList) {
        bulbAdapter.refreshScene(sceneItemList);
    }

    @Override
    public void onRenameSceneSucceed(List<BulbItem> sceneList) {
        bulbAdapter.refreshScene(sceneItemList);
    }

    @Override
    public void onGetGroupDeviceSucceed(DBGroup dbGroup) {

    }

    /**
     * Created during field initialisation, on the thread building the fragment. Its messages are
     * handled one at a time on that thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler bulbHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case BULB_WHAT:
                    List<MyBulb> myBulbList = (List<MyBulb>) msg.obj;
                    // No source has ever reported a device, so the spinner is only stopped and
                    // nothing is merged.
                    if (isUDPScanNoDevice && isServerGetNoDevice) {
                        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    } else {
                        handlerBulbData(myBulbList);
                    }
            }
        }
    };

    @Override
    public void onScreenOn() {
        isScreenOff = false;
    }

    @Override
    public void onScreenOff() {
        isScreenOff = true;
    }

    @Override
    public void onSheetDialogItemClickListener(View view) {
        // Delete works without login. Rename and edit need it.
        if (!application.isLogin() && view.getId() != R.id.tv_scenedelete) {
            ToastUtil.showToast(mActivity, getString(R.string.nologin));
            return;
        }
        switch (view.getId()) {
            case R.id.rl_scene_rename:
                //编辑场景名称
                presenter.renameScene(mActivity, dbManager, recordClickBulbItem, sceneItemList);
                break;
            case R.id.tv_scene_manager:
                //编辑场景
                DBScene dbScene = recordClickBulbItem.getDbScene();
                if (dbScene != null) {
                    List<MyBulb> myBulbList = new ArrayList<>();
                    for (BulbItem bulbItem : bulbItemList) {
                        MyBulb myBulb = bulbItem.getMyBulb();
                        myBulbList.add(myBulb);
                    }
                    List<DBScene> sceneList = new ArrayList<>();
                    for (BulbItem bulbItem : sceneItemList) {
                        DBScene scene = bulbItem.getDbScene();
                        sceneList.add(scene);
                    }
                    // The scene and bulb lists are handed over through the application before the
                    // edit screen starts.
                    application.setScenes(sceneList);
                    application.setMyBulbs(myBulbList);
                    SceneEditActivity.start(mActivity, dbScene.getScene_id(), SCENE_REQUEST_CODE);
                }
                break;
            case R.id.tv_scenedelete:
                DBScene dBScene = recordClickBulbItem.getDbScene();
                if (dBScene != null) {
                    // The loop breaks right after remove, so the for-each does not go on over the
                    // changed list. Only the first item with a matching id is removed.
                    for (BulbItem bulbItem : sceneItemList) {
                        DBScene scene = bulbItem.getDbScene();
                        if (dBScene.getScene_id().equals(scene.getScene_id())) {
                            sceneItemList.remove(bulbItem);
                            break;
                        }
                    }
                    // 将该场景在数据库中删除
                    dbManager.deleteScene(dBScene);
                    bulbAdapter.refreshScene(sceneItemList);
                }
                break;
        }
    }

    @Override
    public void onUDPScanEnd() {

    }

    @Override
    public void onUDPReceiverAllBulb(final List<MyBulb> myBulbList) {
        // UDP results get the same handling as server results: stop the spinner, then post
        // BULB_WHAT.
        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
        // Connections are opened from bulbHandler's thread. sta_ip is used when it is non-empty,
        // otherwise host_ip.
        bulbHandler.post(new Runnable() {
            @Override
            public void run() {
                for (MyBulb mb : myBulbList) {
                    if (!StringUtil.isEmpty(mb.getSta_ip())) {
                        TCPManager.getInstance().connect(mb.getDevice_id(), mb.getSta_ip()); // Connect bulb
                    } else {
                        TCPManager.getInstance().connect(mb.getDevice_id(), mb.getHost_ip()); // Connect bulb
                    }
                }
            }
        });

        Message message = Message.obtain();
        message.what = BULB_WHAT;
        message.obj = myBulbList;
        // As with the server path, only a non-empty scan clears the no-device flag.
        if (myBulbList.size() > 0) {
            isUDPScanNoDevice = false;
        }
        bulbHandler.sendMessage(message);

    }

    @Override
    public void onUDPReceiverTimeBulb(MyBulb myBulb) {

    }

    @Override
    public void onTCPBulbReceiverResponse(String response, String deviceId) {

    }

    /**
     * 添加场景
     *
     * @param editText  控件
     * @param sceneName 场景名称
     */
    public void addScene(EditText editText, String sceneName) {
        // The presenter gets the live scene and bulb lists plus account, which may be null if
        // nobody is logged in.
        presenter.addScene(mActivity, account, editText, sceneItemList, sceneName, bulbItemList, dbManager);
    }

    @Override
    public void onChildLongClickListener(int groupPosition, int childPosition, View view) {
        // groupPosition indexes the one-element array, so only 0 is expected.
        String group_name = groupNameArray[groupPosition]; //获取组名
        recordClickBulbItem = (BulbItem) bulbAdapter.getChild(groupPosition, childPosition);
        if (recordClickBulbItem == null) {
            return;
        }
        // The same string resource is compared, so this holds for the scene group in any locale.
        if (group_name.equals(getString(R.string.scenes))) {
            if (recordClickBulbItem.getDbScene() != null) {
                String title = recordClickBulbItem.getDbScene().getScene_name();
                BottomSheetDialogUtil.showHomeBulbBottomSheetDialog(mActivity, R.layout.bottomsheet_home_scene, title, BulbSceneFragment.this);
            }
        }
    }

    @Override
    public void onChildPowerClickListener(MyBulb myBulb) {

    }

    /**
     * cmds is index-aligned with myBulbList, with one command per bulb in the same order.
     */
    @Override
    public void onChildGroupPowerClickListener(List<MyBulb> myBulbList, boolean aBoolean) {
        String[] cmds = powerCMD(aBoolean, myBulbList);
        for (int i = 0; i < myBulbList.size(); i++) {
            MyBulb myBulb = myBulbList.get(i);
            sendBulbCMD(myBulb, cmds[i]);
        }
    }

    @Override
    public void onChildClickListener(ArrayList<MyBulb> myBulbList, String name, String sceneId, String type) {

    }

    @Override
    public void onChildSceneClickListener(List<DBScene> sceneList, List<MyBulb> myBulbList, String sceneId) {
        application.setScenes(sceneList);
        application.setMyBulbs(myBulbList);
        SceneEditActivity.start(mActivity, sceneId, SCENE_REQUEST_CODE);
    }

    @Override
    public void onNetWifi() {

    }

    @Override
    public void onNetMobile() {

    }

    @Override
    public void onNoNetWork() {

    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onDeleteGroupDeviceSucceed(String deviceId, List<String> device_ids) {

    }
    /**
     * true gives every bulb cmd_rgb(0, 0, 0, 0, 0). false gives each bulb its stored command when
     * checkColumnExists finds its device id, otherwise cmd_rgb(0, 0, 0, 70, 0). Example: false
     * with bulbs P (stored) and Q (not stored) returns [P's stored command, cmd_rgb(0, 0, 0, 70,
     * 0)].
     */
    private String[] powerCMD(boolean aBoolean, List<MyBulb> myBulbList) {
        String[] deviceCMD = new String[myBulbList.size()];
        if (aBoolean) {// true
            for (int i = 0; i < myBulbList.size(); i++) {
                deviceCMD[i] = CMD.cmd_rgb(0, 0, 0, 0, 0);
            }
        } else {// false
            for (int i = 0; i < myBulbList.size(); i++) {
                MyBulb bulbBean = myBulbList.get(i);
                boolean flag = dbLightStateService.checkColumnExists(lightDatabase, "LIGHTSTATE", bulbBean.getDevice_id());

                if (flag) {
                    // Depends on query returning a row whenever checkColumnExists was true, or
                    // getCMD is called on null.
                    DBLightState lightState = dbLightStateService.query(bulbBean.getDevice_id());
                    deviceCMD[i] = lightState.getCMD();
                } else {
                    deviceCMD[i] = CMD.cmd_rgb(0, 0, 0, 70, 0);
                }
            }
        }
        return deviceCMD;
    }

    /**
     * Nothing is sent without an account. On Wi-Fi, LAN bulbs get TCP, and WAN bulbs get the
     * remote call only with remote_control 1. On mobile data, any WAN bulb gets the remote call
     * regardless of that flag. With neither network, the command is dropped.
     */
    private void sendBulbCMD(MyBulb myBulb, String cmd) {
        if (account != null) {
            //局域网优先，否则走广域网
            if (NetWorkUtils.isWifiConnected(mActivity)) {
                if (myBulb.getLan())
                    TCPManager.getInstance().sendBulbCMD(myBulb.getDevice_id(), cmd);
                else if (myBulb.getWan() && myBulb.getRemote_control() == 1) {
                    presenter.sendRemoteCMD(myBulb.getDevice_id(), myBulb.getDevice_key(), account.getEmail(), cmd);
                }
            } else if (NetWorkUtils.isMobileConnected(mActivity)) {
                if (myBulb.getWan()) {
                    presenter.sendRemoteCMD(myBulb.getDevice_id(), myBulb.getDevice_key(), account.getEmail(), cmd);
                }
            }
        }
    }

    @Override
    public void onDeleteGroupSucceed(String group_id) {

    }

    @Override
    public void onUnBindBulbSucceed(String device_id) {

    }

    @Override
    public void onRenameGroupSucceed(String newName) {

    }

    @Override
    public void getOnlineLightStateSucceed(String cmd, String day_night) {

    }
    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Closes the light database helper, empties and nulls bulbItemList so later getBulbList calls
     * return empty, and destroys the shared TCPManager singleton, not just this listener.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        BulbEvent.unregister(this);
        if (dbLightOpenHelper != null) {
            dbLightOpenHelper.close();
        }
        bulbItemList.clear();
        groupItemList.clear();
        bulbAdapter.clearAll();
        bulbItemList = null;
        groupItemList = null;
        evScenes = null;
        TCPManager.getInstance().removeListener(this);
        TCPManager.getInstance().destroy();
    }

    @Override
    public void onUserPresent() {

    }

}
