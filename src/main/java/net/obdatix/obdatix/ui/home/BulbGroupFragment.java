/*
 * Shows the user's device groups under one expandable list header and keeps the in-memory device
 * and group lists in step with the local database, the server and LAN scans. Start-up loads the
 * saved devices and groups for the current account from DBManager. Pull-to-refresh and becoming
 * visible then ask the presenter for server data while a UDP scan searches the network. Device
 * lists from both sources pass through bulbHandler, which merges them into bulbItemList through
 * the presenter and republishes them to the application. Long-pressing a group opens a sheet for
 * renaming, editing members or deleting, and presenter callbacks update groupItemList and redraw
 * the adapter.
 */
package net.obdatix.obdatix.ui.home;

import android.annotation.SuppressLint;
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
import net.obdatix.obdatix.ui.bulb.BulbActivity;
import net.obdatix.obdatix.ui.bulb.BulbStudioActivity;
import net.obdatix.obdatix.ui.bulb.RecptcStudioActivity;
import net.obdatix.obdatix.ui.launch.MainActivity;
import net.obdatix.obdatix.util.BottomSheetDialogUtil;
import net.obdatix.obdatix.util.DialogManager;
import net.obdatix.obdatix.util.LogUtil;
import net.obdatix.obdatix.util.NetWorkUtils;
import net.obdatix.obdatix.util.StringUtil;
import net.obdatix.obdatix.util.ToastUtil;
import net.obdatix.obdatix.util.UDPBroadcastManagerNew;

public class BulbGroupFragment extends BaseFragment<SwipeRefreshLayout, Object, BulbHomeView, BulbHomePresenter>
        implements SwipeRefreshLayout.OnRefreshListener, BulbHomeView,
        BulbHomeExpandableAdapter.OnChildClickEventListener,
        View.OnClickListener, BottomSheetDialogUtil.OnSheetDialogItemClickListener,
        NetWorkListener.OnNetWorkListener, TCPManager.OnTCPBulbReceiverListener,
        UDPBroadcastManagerNew.OnUDPReceiverBulbListener, ScreenListener.ScreenStateListener {



    /**
     * Message code that marks a Message whose obj is a List<MyBulb> to be merged by bulbHandler;
     * other codes are ignored there.
     */
    private static final int BULB_WHAT = 101;

    private SwipeRefreshLayout swipeRefreshLayout;
    private ExpandableListView evGroups;
    /**
     * Every known device, one BulbItem per MyBulb; getBulbList, groupManager and the power
     * commands all read device state from here.
     */
    private List<BulbItem> bulbItemList;
    /**
     * Group rows only, each wrapping a DBGroup; the adapter shows this list under the single
     * header in groupNameArray.
     */
    private List<BulbItem> groupItemList;
    /**
     * Maps the header name to its child rows; it holds one entry, which points at groupItemList
     * itself, so changes to that list show up after an adapter refresh.
     */
    private ArrayMap<String, List<BulbItem>> bulbMap;
    private BulbHomeExpandableAdapter bulbAdapter;
    private UDPBroadcastManagerNew udpBroadcastManager;

    private String[] groupNameArray;
    private Account account;
    private HiBulbApplication application;
    private DBManager dbManager;
    private MainActivity mainActivity;
    /**
     * Both flags start true and the shown code only ever sets them to false. Once either the UDP
     * scan or the server has reported at least one device, every later device message is merged,
     * even an empty one.
     */
    private boolean isUDPScanNoDevice = true;
    private boolean isServerGetNoDevice = true;

    private DBLightOpenHelper dbLightOpenHelper;
    private SQLiteDatabase lightDatabase;
    /**
     * The group row last long-pressed; the bottom-sheet actions, groupManager and
     * onRenameGroupSucceed all act on it.
     */
    private BulbItem recordClickBulbItem;
    private boolean isStop = false;
    private boolean isScreenOff = false;


    private DBLightState dbLightState = null;
    private DBLightStateService dbLightStateService = null;

    /**
     * With no Looper argument the Handler binds to the looper of the thread that creates the
     * fragment, so merges from server and UDP callbacks run one at a time, in arrival order, on
     * that thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler bulbHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == BULB_WHAT) {
                List<MyBulb> bulbs = (List<MyBulb>) msg.obj;
                // When neither source has ever returned a device there is nothing to merge, so
                // only the refresh spinner is stopped.
                if (isUDPScanNoDevice && isServerGetNoDevice) {
                    if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                } else {
                    handlerBulbData(bulbs);
                }
            }
        }
    };

    @Override
    public View getCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_group, container, false);
        return view;
    }

    @Override
    public BulbHomePresenter createPresenter() {
        return new BulbHomePresenter(this);
    }

    @Override
    public void bindListener(View view) {
        // swipeRefreshLayout is assigned in initHolder, so that method has to run before this one.
        swipeRefreshLayout.setOnRefreshListener(this);
        // Pull-to-refresh may start only when the adapter's top view sits at offset 0. A list
        // scrolled down therefore scrolls instead of refreshing. This needs bulbAdapter to exist,
        // which initData provides.
        swipeRefreshLayout.setOnChildScrollUpCallback(new SwipeRefreshLayout.OnChildScrollUpCallback() {
            @Override
            public boolean canChildScrollUp(@NonNull SwipeRefreshLayout parent, @Nullable View child) {
                return bulbAdapter.getTopView().getTop() != 0;
            }
        });
    }

    @Override
    public void initHolder(View view) {
        evGroups = view.findViewById(R.id.ev_groups);
        swipeRefreshLayout = view.findViewById(R.id.contentView2);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorAccent, R.color.colorSwipe);

        dbLightOpenHelper = new DBLightOpenHelper(mActivity);
        // The writable database stays open for the fragment's life; powerCMD reads light states
        // from it, and onDestroy closes it.
        lightDatabase = dbLightOpenHelper.getWritableDatabase();
        dbLightStateService = new DBLightStateService(mActivity);
    }

    @Override
    public void initData() {
        application = (HiBulbApplication) mActivity.getApplication();
        dbManager = DBManager.getInstance(mActivity.getApplicationContext());

        account = dbManager.getAccount();
        // The cast requires the hosting activity to be MainActivity; openUDPScan passes it to the
        // scanner.
        mainActivity = (MainActivity) mActivity;

        udpBroadcastManager = new UDPBroadcastManagerNew();
        // Scan results come back through onUDPReceiverAllBulb and onUDPScanEnd on this fragment.
        udpBroadcastManager.setListener(this);
        initExpandableListData();

    }

    /**
     * 初始化列表数据
     */
    private void initExpandableListData() {
        bulbMap = new ArrayMap<>();
        groupItemList = new ArrayList<>();
        bulbItemList = new ArrayList<>();

        // There is exactly one header, so group position 0 is the only valid group index for the
        // adapter and for onChildLongClickListener.
        groupNameArray = new String[]{getString(R.string.groups)};
        bulbAdapter = new BulbHomeExpandableAdapter(mActivity, groupNameArray, bulbItemList);
        bulbAdapter.setOnChildLongClickListener(this);
        evGroups.setAdapter(bulbAdapter);

        if (account != null) {
            List<String> dbBulbIds = new ArrayList<>();
            List<MyBulb> dbMyBulbs = dbManager.queryMyBulbList(account.getEmail());
            // Each saved device starts with its LAN flag cleared; sendBulbCMD then sends it
            // nothing over TCP until a merge sets the flag again.
            for (MyBulb myBulb : dbMyBulbs) {
                myBulb.setLan(false);
                bulbItemList.add(new BulbItem(myBulb, null, null));
                dbBulbIds.add(myBulb.getDevice_id());
            }

            List<DBGroup> dbGroups = dbManager.queryGroupListByUser(account.getEmail());
            for (DBGroup dbGroup : dbGroups) {
                groupItemList.add(new BulbItem(null, dbGroup, null));
            }
        }
        // Groups go into the map even when the account is null, so the header always exists, with
        // zero children when nothing is logged in.
        bulbMap.put(groupNameArray[0], groupItemList);
        bulbAdapter.setBulbData(bulbMap);

        for (int i = 0; i < groupNameArray.length; i++) {
            evGroups.expandGroup(i);
        }
        // The application sees the saved devices straight away, before any server or LAN result
        // arrives.
        application.setMyBulbs(getBulbList());
    }

    /**
     * Builds a fresh list of the MyBulb objects themselves, not copies. It walks a snapshot of
     * bulbItemList, so a change to that list during the walk cannot break the loop. After
     * onDestroy nulls the field it returns an empty list. The cast is valid because the list is
     * created as an ArrayList.
     */
    public ArrayList<MyBulb> getBulbList() {
        List<MyBulb> bulbs = new ArrayList<>();
        if (bulbItemList != null) {
            List<BulbItem> currentBulbItemList = new ArrayList<>(bulbItemList);
            if (currentBulbItemList != null) {
                for (BulbItem bulbItem : currentBulbItemList) {
                    bulbs.add(bulbItem.getMyBulb());
                }
            }
        }
        return (ArrayList<MyBulb>) bulbs;
    }

    /**
     * Synchronized so two merges cannot interleave on bulbItemList. It returns silently when the
     * presenter is gone.
     */
    private synchronized void handlerBulbData(List<MyBulb> bulbs) {
        if (presenter == null) {
            return;
        }
        ((BulbHomePresenter) presenter).handlerBulbData(bulbItemList, bulbs);

        List<String> dbBulbIds = new ArrayList<>();
        if (account != null) {
            List<MyBulb> dbMyBulbs = dbManager.queryMyBulbList(account.getEmail());
            for (MyBulb myBulb : dbMyBulbs) {
                dbBulbIds.add(myBulb.getDevice_id());
            }
        }
        List<String> deviceIds = new ArrayList<>();
        if (dbBulbIds != null) {
            deviceIds.addAll(dbBulbIds);
        }
        for (BulbItem item : bulbItemList) {
            MyBulb myBulb = item.getMyBulb();
            if (!deviceIds.contains(myBulb.getDevice_id())) {
                deviceIds.add(myBulb.getDevice_id());
            }
        }
        // Pushes the current group rows to the adapter so the group children redraw after the
        // device merge.
        bulbAdapter.addBulb(groupItemList, groupItemList);
        application.setMyBulbs(getBulbList());
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {

        // Waits one second on the calling thread's looper, then hides the spinner and starts both
        // the server fetch and the LAN scan; their results may arrive after the spinner has
        // already gone.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(false);

                refresh();
                openUDPScan();
            }
        }, 1000);

    }

    /**
     * 刷新
     */
    public void refresh() {
        // application is set in initData; this guard covers calls made earlier, for example from
        // setUserVisibleHint before the view exists.
        if (application == null) {
            return;
        }
        // Takes the account fresh from the application so that a login since initData is used. A
        // logged-out state ends here without clearing any lists.
        account = application.getAccount();
        if (!application.isLogin() || account == null) {
            return;
        }
        LogUtil.d("LoginEvent", "------refresh------");
        presenter.getBulbDevices(account);
        presenter.getGroup(account);
    }

    /**
     * Results go to the listener set in initData.
     */
    public void openUDPScan() {
        udpBroadcastManager.startUDPScan(mainActivity, 2000, 1000);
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

    /**
     * Only records the login on the application; no data is reloaded here.
     */
    @Override
    public void onLoginSucceed(Account account, String openId, String token) {
        LogUtil.d("BulbGroupFragment", "------------------testRefresh");
        application.setLogin(true);
        application.setAccount(account);
    }

    /**
     * 群组管理
     */
    public void groupManager() {
        // Acts on the group last long-pressed, so onChildLongClickListener must have set
        // recordClickBulbItem first. Without a group, an account or a login it does nothing.
        final DBGroup dbGroup = recordClickBulbItem.getDbGroup();
        if (dbGroup == null || account == null || !application.isLogin()) {
            return;
        }
        final List<String> devicelist = dbGroup.getDevicelist();
        String group_name = dbGroup.getGroup_name();
        final String type = dbGroup.getGroup_type();

        List<BulbItem> bulbList = new ArrayList<>();
        List<BulbItem> colorBulbList = new ArrayList<>();
        List<BulbItem> switchList = new ArrayList<>();
        List<BulbItem> sensorList = new ArrayList<>();
        // Sorts devices by markers in their id. "_LED2" goes to bulbList; "_SWITCH" or "_RECPTC"
        // goes to switchList; anything with none of those three and no "_WIND" goes to
        // colorBulbList. A "_WIND" device lands in none of them, so it can never be picked for a
        // group here.
        for (int i = 0; i < bulbItemList.size(); i++) {
            MyBulb myBulb = bulbItemList.get(i).getMyBulb();

            if (myBulb.getDevice_id().contains("_LED2")) {
                bulbList.add(new BulbItem(myBulb, null, null));
            }
            if (myBulb.getDevice_id().contains("_SWITCH") || myBulb.getDevice_id().contains("_RECPTC")) {
                switchList.add(new BulbItem(myBulb, null, null));
            }
            if (myBulb.getDevice_id().contains("_LED2") || myBulb.getDevice_id().contains("_SWITCH") ||
                    myBulb.getDevice_id().contains("_RECPTC") || myBulb.getDevice_id().contains("_WIND")) {
                continue;
            }
            colorBulbList.add(new BulbItem(myBulb, null, null));

        }
        // 群组还没有设备时按空列表处理
        final List<String> oldDevices = devicelist == null ? new ArrayList<String>() : devicelist;
        final String[] bulb;
        final boolean[] selected;
        // The group type decides which candidate list the dialog offers. "3" is tested before "2",
        // so a type holding both uses the "_LED2" list. The same order is used in the confirm
        // handler and in onChildClickListener.
        if (type.contains("3")) {
            String[] bulb2 = new String[bulbList.size()];
            boolean[] checkedBulb = new boolean[bulbList.size()];
            for (int i = 0; i < bulbList.size(); i++) {
                MyBulb myBulb = bulbList.get(i).getMyBulb();
                bulb2[i] = myBulb.getDevice_name();
                checkedBulb[i] = false;
                // Devices already in the group start ticked, so the dialog opens showing the
                // current membership.
                if (oldDevices.contains(myBulb.getDevice_id())) {
                    checkedBulb[i] = true;
                }
            }
            selected = checkedBulb;
            bulb = bulb2;
        } else if (type.contains("2")) {
            String[] bulb2 = new String[switchList.size()];
            boolean[] checkedBulb = new boolean[switchList.size()];
            for (int i = 0; i < switchList.size(); i++) {
                MyBulb myBulb = switchList.get(i).getMyBulb();
                bulb2[i] = myBulb.getDevice_name();
                checkedBulb[i] = false;
                if (oldDevices.contains(myBulb.getDevice_id())) {
                    checkedBulb[i] = true;
                }
            }
            selected = checkedBulb;
            bulb = bulb2;
        } else {
            String[] bulb2 = new String[colorBulbList.size()];
            boolean[] checkedBulb = new boolean[colorBulbList.size()];
            for (int i = 0; i < colorBulbList.size(); i++) {
                MyBulb myBulb = colorBulbList.get(i).getMyBulb();
                bulb2[i] = myBulb.getDevice_name();
                checkedBulb[i] = false;
                if (oldDevices.contains(myBulb.getDevice_id())) {
                    checkedBulb[i] = true;
                }
            }
            selected = checkedBulb;
            bulb = bulb2;
        }
        // The dialog is given the same selected array the confirm handler reads, so the user's
        // choices come back through that array and index i still matches position i of the chosen
        // candidate list.
        DialogManager.showMultiChoiceItemDialog(mActivity, R.string.selectdevice, dbGroup.getGroup_name(), bulb, selected, new DialogManager.IDialogMultiChoiceListener() {
            @Override
            public void onPositiveClickListener() {
                // Collects the ids of the ticked devices. If any ticked device has no WAN binding,
                // a toast is shown and the method returns before any add or delete request is
                // sent, so the group stays exactly as it was.
                final List<String> group = new ArrayList<>();
                if (type.contains("3")) {
                    for (int i = 0; i < selected.length; i++) {
                        MyBulb myBulb = bulbList.get(i).getMyBulb();
                        if (selected[i]) {
                            if (myBulb.getWan()) {
                                group.add(myBulb.getDevice_id());
                            } else {
                                ToastUtil.showToast(mActivity, getString(R.string.home_unbind_device_not_add_group));
                                return;
                            }
                        }
                    }
                } else if (type.contains("2")) {
                    for (int i = 0; i < selected.length; i++) {
                        MyBulb myBulb = switchList.get(i).getMyBulb();
                        if (selected[i]) {
                            if (myBulb.getWan()) {
                                group.add(myBulb.getDevice_id());
                            } else {
                                ToastUtil.showToast(mActivity, getString(R.string.home_unbind_device_not_add_group));
                                return;
                            }
                        }
                    }
                } else {
                    for (int i = 0; i < selected.length; i++) {
                        MyBulb myBulb = colorBulbList.get(i).getMyBulb();
                        if (selected[i]) {
                            if (myBulb.getWan()) {
                                group.add(myBulb.getDevice_id());
                            } else {
                                ToastUtil.showToast(mActivity, getString(R.string.home_unbind_device_not_add_group));
                                return;
                            }
                        }
                    }
                }
                // Works out the change against the old membership. Example: old [A, B], chosen [B,
                // C]; A is no longer chosen and gets a delete request carrying the full new
                // selection, and C is new and gets an add request. B is left alone.
                for (int i1 = 0; i1 < oldDevices.size(); i1++) {
                    String device = oldDevices.get(i1);
                    boolean flag = true;
                    for (int j = 0; j < group.size(); j++) {
                        String choice = group.get(j);
                        if (device.equals(choice)) {
                            flag = false;
                            break;
                        }
                    }
                    if (flag) {
                        presenter.groupDeleteDevice(mActivity, account, dbGroup.getGroup_id(), device, group);
                    }
                }
                // Each newly chosen device gets its own add request; onAddBulb2GroupSucceed then
                // appends it to the group locally without creating duplicates.
                for (int i1 = 0; i1 < group.size(); i1++) {
                    String choice = group.get(i1);
                    boolean flag = true;
                    for (int j = 0; j < oldDevices.size(); j++) {
                        String device = oldDevices.get(j);
                        if (choice.equals(device)) {
                            flag = false;
                            break;
                        }
                    }
                    if (flag) {
                        presenter.groupAddDevice(account, dbGroup, choice);
                    }
                }
            }
        });
    }

    /**
     * Devices known only through the account (WAN set, LAN not set) are dropped, and every other
     * device stays with its WAN flag cleared. Example: a WAN-only bulb disappears, while a bulb
     * with both flags stays as a LAN-only bulb. Every group row is removed as well.
     */
    public void updateBulbByLogOut() {
        if (bulbItemList.size() > 0) {
            // Removal walks a copy, because removing from bulbItemList while looping over it
            // directly would throw ConcurrentModificationException.
            List<BulbItem> bulbItems = new ArrayList<>(bulbItemList);
            for (BulbItem bulbItem : bulbItems) {
                MyBulb myBulb = bulbItem.getMyBulb();
                if (myBulb.getWan() && !myBulb.getLan()) {
                    bulbItemList.remove(bulbItem);
                } else {
                    myBulb.setWan(false);
                }
            }
        }
        if (groupItemList.size() > 0) {
            List<BulbItem> groupItems = new ArrayList<>(groupItemList);
            for (int i = 0; i < groupItems.size(); i++) {
                if (i >= 0) {
                    groupItemList.remove(groupItems.get(i));
                }
            }
        }
        bulbAdapter.refreshGroup(groupItemList);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        LogUtil.d("BulbGroupFragment", "-----------------isVisibleToUser"+ isVisibleToUser);
        // Each time the fragment is shown it asks the server again; refresh returns early when not
        // logged in.
        if (isVisibleToUser){
            refresh();
        }
    }

    /**
     * 得到当前用户的所有设备信息
     */
    @Override
    public void onGetDeviceSucceed(List<MyBulb> deviceLists) {

        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }

        // 组织Message, 通知Handler处理
        Message bulbMessage = Message.obtain();
        bulbMessage.what = BULB_WHAT;
        bulbMessage.obj = deviceLists;

        // An empty server reply leaves isServerGetNoDevice unchanged, so on its own it never
        // unlocks merging in bulbHandler.
        if (deviceLists.size() > 0) {
            isServerGetNoDevice = false;
            // For each server device, the first matching bulb that is WAN-bound takes the server's
            // power, name, status and remote-control values. Bulbs without the WAN flag are never
            // matched here.
            for (int i = 0; i < deviceLists.size(); i++) {
                MyBulb bulb = deviceLists.get(i);
                for (BulbItem item : bulbItemList) {
                    MyBulb myBulb = item.getMyBulb();
                    if (myBulb != null && myBulb.getWan() && myBulb.getDevice_id().equals(bulb.getDevice_id())) {
                        myBulb.setPower(bulb.getPower());
                        myBulb.setDevice_name(bulb.getDevice_name());
                        myBulb.setDevice_stat(bulb.getDevice_stat());
                        myBulb.setRemote_control(bulb.getRemote_control());
                        break;
                    }
                }
            }
        }
        bulbHandler.sendMessage(bulbMessage);
    }

    @Override
    public void getOnlineLightStateSucceed(String deviceId, String state) {

    }

    @Override
    public void onGetDeviceFail() {

    }

    @Override
    public void onLoginFailAndLogout() {

    }

    @Override
    public void onLoginFail() {

    }

    @Override
    public void onGetGroupSucceed(List<DBGroup> dbGroups) {
        ((BulbHomePresenter) presenter).handlerGroupData(groupItemList, dbGroups);
        bulbAdapter.refreshGroup(groupItemList);
        for (DBGroup dbGroup : dbGroups) {
            presenter.getGroupDeviceList(application.getAccount(), dbGroup);
        }
    }

    @Override
    public void onAddSceneSucceed(List<BulbItem> scenesList) {

    }

    @Override
    public void onRenameSceneSucceed(List<BulbItem> scenesList) {

    }

    @Override
    public void onRenameDeviceSucceed(String newDeviceName) {

    }

    @Override
    public void onRenameGroupSucceed(String newGroupName) {
        // Renames the last long-pressed group in memory; if that row holds no group, nothing
        // changes.
        DBGroup dbGroup = recordClickBulbItem.getDbGroup();
        if (dbGroup != null) {
            dbGroup.setGroup_name(newGroupName);
            bulbAdapter.refreshGroup(groupItemList);
        }
    }

    @Override
    public void onAddBulb2GroupSucceed(DBGroup dbGroup, String deviceId) {
        // A group with no member list gets a new one; otherwise the id is added only if it is
        // missing, so repeated successes cannot create duplicates.
        List<String> devicelist = dbGroup.getDevicelist();
        if (devicelist == null) {
            List<String> deviceIds = new ArrayList<>();
            deviceIds.add(deviceId);
            dbGroup.setDevicelist(deviceIds);
        } else {
            if (!devicelist.contains(deviceId)) {
                devicelist.add(deviceId);
            }
        }
        LogUtil.d("testBulbAddGroup", "--groupId--"+dbGroup.getGroup_id()+"--groupName-"+dbGroup.getGroup_name());
        bulbAdapter.refreshGroup(groupItemList);
    }

    @Override
    public void onAddBulb2GroupFail(String message) {
        ToastUtil.showToast(mActivity, message);
    }

    @Override
    public void onGetGroupDeviceSucceed(DBGroup dbGroup) {
        // Matches groups by id and updates every match, since there is no break, replacing the
        // member list with the server's.
        for (BulbItem item : groupItemList) {
            DBGroup itemDBGroup = item.getDbGroup();
            if (itemDBGroup.getGroup_id().equals(dbGroup.getGroup_id())) {
                itemDBGroup.setDevicelist(dbGroup.getDevicelist());
            }
        }
        bulbAdapter.refreshGroup(groupItemList);
    }

    @Override
    public void onDeleteGroupSucceed(String groupId) {
        DBGroup dbGroup = null;

        // Removes only the first group with this id. The break is needed because the for-each
        // would throw ConcurrentModificationException if it went on after the removal. The local
        // database copy is deleted only when a match was found.
        for (BulbItem item : groupItemList) {
            DBGroup itemDBGroup = item.getDbGroup();
            if (itemDBGroup.getGroup_id().equals(groupId)) {
                dbGroup = itemDBGroup;
                groupItemList.remove(item);
                break;
            }
        }
        if (dbGroup != null) {
            dbManager.deleteGroup(dbGroup);
        }
        bulbAdapter.refreshGroup(groupItemList);
    }

    @Override
    public void onUnBindBulbSucceed(String deviceId) {

    }

    @Override
    public void onDeleteGroupDeviceSucceed(String groupId, List<String> deviceIds) {
        // Replaces the group's member list with the one the delete reply carries, instead of
        // removing a single id.
        for (BulbItem item : groupItemList) {
            DBGroup dbGroup = item.getDbGroup();
            if (dbGroup.getGroup_id().equals(groupId)) {
                dbGroup.setDevicelist(deviceIds);
            }
        }
        bulbAdapter.refreshGroup(groupItemList);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onScreenOn() {
        isScreenOff = false;
    }

    @Override
    public void onScreenOff() {
        isScreenOff = true;
    }

    @Override
    public void onUserPresent() {

    }

    @Override
    public void onTCPBulbReceiverResponse(String response, String deviceId) {

    }

    @Override
    public void onSheetDialogItemClickListener(View v) {
        // When logged out, every sheet action except R.id.tv_scenedelete is refused with a toast.
        if (!application.isLogin()) {
            if (v.getId() != R.id.tv_scenedelete) {
                ToastUtil.showToast(mActivity, getString(R.string.nologin));
                return;
            }
        }
        switch (v.getId()) {
            case R.id.rl_group_rename:
                // 重命名群组
                ((BulbHomePresenter) presenter).renameGroup(mActivity, account, recordClickBulbItem, groupItemList);
                break;
            case R.id.tv_group_manager:
                groupManager();
                break;
            case R.id.tv_group_delete:
                // Deletes the last long-pressed group; the local row and list entry are removed
                // later in onDeleteGroupSucceed.
                DBGroup dbGroup = recordClickBulbItem.getDbGroup();

                presenter.deleteGroup(account, dbGroup);
                break;
        }

    }

    @Override
    public void onUDPReceiverTimeBulb(MyBulb bulb) {

    }

    @Override
    public void onUDPReceiverAllBulb(final List<MyBulb> bulbs) {

        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }

        // The TCP connects and the merge message below go to the same handler queue, so every
        // connect is started before the merged list is handled. A device with an empty station IP
        // is reached through its host IP instead.
        bulbHandler.post(new Runnable() {
            @Override
            public void run() {
                for (MyBulb bulb : bulbs) {
                    if (!StringUtil.isEmpty(bulb.getSta_ip())) {
                        TCPManager.getInstance().connect(bulb.getDevice_id(), bulb.getSta_ip());
                    } else {
                        TCPManager.getInstance().connect(bulb.getDevice_id(), bulb.getHost_ip());
                    }
                }
            }
        });

        // 组织Message, 通知Handler处理
        Message bulbMessage = Message.obtain();
        bulbMessage.what = BULB_WHAT;
        bulbMessage.obj = bulbs;

        // An empty scan leaves the flag set; only a scan that finds something unlocks merging in
        // bulbHandler.
        if (bulbs.size() > 0) {
            isUDPScanNoDevice = false;
        }

        bulbHandler.sendMessage(bulbMessage);

    }

    @Override
    public void onUDPScanEnd() {
        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onChildClickListener(ArrayList<MyBulb> myBulbs, String groupName, String groupId, String groupType) {
        if (groupType.contains("3")) {
            BulbActivity.start(mActivity, myBulbs, groupName);
        } else if (groupType.contains("2")) {
            RecptcStudioActivity.start(mActivity, myBulbs, groupName);
        } else {
            BulbStudioActivity.start(mActivity, myBulbs, groupName);
        }

    }

    @Override
    public void onChildSceneClickListener(List<DBScene> dbSceneList, List<MyBulb> bulbList, String deviceIds) {

    }

    @Override
    public void onChildLongClickListener(int listGroupPosition, int listChildPosition, View view) {
        // Only the group header's rows open the group sheet; rows without a DBGroup do nothing
        // after being recorded.
        String group_name = groupNameArray[listGroupPosition];
        recordClickBulbItem = (BulbItem) bulbAdapter.getChild(listGroupPosition, listChildPosition);
        if (recordClickBulbItem == null) {
            return;
        }
        if (group_name.equals(getString(R.string.groups)) && recordClickBulbItem.getDbGroup() != null) {
            String groupName = recordClickBulbItem.getDbGroup().getGroup_name();
            BottomSheetDialogUtil.showHomeBulbBottomSheetDialog(mActivity, R.layout.bottomsheet_home_group, groupName, this);
            return;
        }


    }

    public void addGroup(EditText eText, String groupName, Integer groupType) {
        // Without an account no group is created and nothing is shown to the user.
        if (account != null) {
            ((BulbHomePresenter) presenter).addGroup(eText, groupItemList, account, groupName, groupType, mActivity);
        }
    }

    @Override
    public void onChildGroupPowerClickListener(List<MyBulb> bulbList, boolean power) {
        // Every device in the group receives the same command, which is worked out from the first
        // device. An empty list skips the loop, so powerCMD never reads index 0.
        for (MyBulb myBulb : bulbList) {
            String cmd = powerCMD(power, bulbList);
            sendBulbCMD(myBulb, cmd);
        }
    }

    @Override
    public void onChildPowerClickListener(MyBulb myBulb) {
    }

    /**
     * When isPower is true it returns an all-zero cmd_rgb. Otherwise it returns the saved command
     * for the first device if LIGHTSTATE has a column named after that device id, and the fixed
     * cmd_rgb default when it does not.
     */
    private String powerCMD(boolean isPower, List<MyBulb> bulbList) {
        String cmd = "";
        if (isPower) {
            cmd = CMD.cmd_rgb(0, 0, 0, 0, 0);
        } else {
            if (dbLightStateService.checkColumnExists(lightDatabase, "LIGHTSTATE", bulbList.get(0).getDevice_id())) {
                DBLightState dbLightState = dbLightStateService.query(bulbList.get(0).getDevice_id());
                cmd = dbLightState.getCMD();
            } else {
                cmd = CMD.cmd_rgb(0, 0, 0, 70, 0);
            }
        }
        return cmd;
    }

    /**
     * Sends nothing without an account. On Wi-Fi a LAN device gets the command over TCP, and a
     * device that is not on the LAN gets it remotely only when it is WAN-bound and remote_control
     * is 1. On mobile data any WAN-bound device gets it remotely, whatever remote_control holds.
     * With neither network, nothing is sent.
     */
    private void sendBulbCMD(MyBulb myBulb, String cmd) {
        if (account != null) {
            if (NetWorkUtils.isWifiConnected(mActivity)) {
                if (myBulb.getLan()) {
                    TCPManager.getInstance().sendBulbCMD(myBulb.getDevice_id(), cmd);
                } else {
                    if (myBulb.getWan() && myBulb.getRemote_control() == 1) { // 远程控制已打开
                        // 发送远程控制
                        presenter.sendRemoteCMD(myBulb.getDevice_id(), myBulb.getDevice_key(), account.getEmail(), cmd);
                    }
                }
            } else if (NetWorkUtils.isMobileConnected(mActivity)) {
                if (myBulb.getWan()) {
                    presenter.sendRemoteCMD(myBulb.getDevice_id(), myBulb.getDevice_key(), account.getEmail(), cmd);
                }
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        BulbEvent.unregister(this);

        // The lists are cleared before being nulled. After this getBulbList returns empty, but any
        // other method that touches these lists must not run.
        bulbItemList.clear();
        groupItemList.clear();
        bulbAdapter.clearAll();

        bulbItemList = null;
        groupItemList = null;

        evGroups = null;
        // Closes the database opened in initHolder.
        if (lightDatabase != null) {
            lightDatabase.close();
        }
        TCPManager.getInstance().removeListener(this);
        // Removes this listener and then shuts down the TCPManager singleton, which ends the LAN
        // connections opened in onUDPReceiverAllBulb.
        TCPManager.getInstance().destroy(); // 销毁TCP连接
    }
}
