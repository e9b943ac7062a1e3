/*
 * Connects the home screen to the remote service. Most public methods send one request through
 * BulbRequestCentre and, in the Retrofit callback, turn the reply into model objects for the
 * attached BulbHomeView. Callbacks that report to the view check getView() for null first, since a
 * reply can arrive after the view is gone. addScene, renameGroup, renameScene and bulbRename first
 * show a dialog and act only in its positive-click handler, where they reject names already in the
 * list passed in. addGroup chains into getGroup, bulbRename into renameDevice and renameGroup into
 * requestRenameGroup, while handlerBulbData and handlerGroupData merge data into caller-owned
 * lists in place.
 */
package net.obdatix.obdatix.ui.home;

import android.content.Context;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import net.obdatix.obdatix.R;
import net.obdatix.obdatix.bean.BeanGroupDeviceList;
import net.obdatix.obdatix.bean.BeanGroupList;
import net.obdatix.obdatix.database.Account;
import net.obdatix.obdatix.database.DBGroup;
import net.obdatix.obdatix.database.DBManager;
import net.obdatix.obdatix.database.DBScene;
import net.obdatix.obdatix.model.BulbItem;
import net.obdatix.obdatix.model.MyBulb;
import net.obdatix.obdatix.model.OnlineBulb;
import net.obdatix.obdatix.model.Result;
import net.obdatix.obdatix.model.SceneBulb;
import net.obdatix.obdatix.model.Token;
import net.obdatix.obdatix.mvp.MvpBasePresenter;
import net.obdatix.obdatix.request.BulbRequestCentre;
import net.obdatix.obdatix.util.DialogManager;
import net.obdatix.obdatix.util.LogUtil;
import net.obdatix.obdatix.util.ToastUtil;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BulbHomePresenter extends MvpBasePresenter<BulbHomeView> {
    private static final String TAG = "BulbHomePresenter";
    /**
     * Attaches the view at construction, so getView() can return it from the start.
     */
    public BulbHomePresenter(BulbHomeView view) {
        attachView(view);
    }

    /**
     * There are three outcomes. No body or a network failure gives onLoginFail. A body whose ret
     * is not "1" gives onLoginFailAndLogout. ret "1" builds a logged-in Account from the entered
     * email and password plus the returned open id and token.
     */
    public void login(String userAccount, final String password){
        BulbRequestCentre.requestLogin(userAccount, password, new Callback<Token>() {
            @Override
            public void onResponse(Call<Token> call, Response<Token> response) {
                if (null == response.body()) {
                    if (null != getView()) {
                        getView().onLoginFail();
                    }
                    return;
                }
                if (response.body().getRet().equals("1")) {
                    System.out.println(response.body().getOpen_id());

                    Account account = new Account();
                    account.setEmail(userAccount);
                    account.setPassword(password);
                    account.setOpen_id(response.body().getOpen_id());
                    account.setToken(response.body().getToken());
                    account.setIsLogin(true);
                    if (null != getView()) {
                        getView().onLoginSucceed(account,
                                response.body().getOpen_id(),
                                response.body().getToken());
                    }
                } else {
                    if (null != getView()) {
                        getView().onLoginFailAndLogout();
                    }

                }
            }

            @Override
            public void onFailure(Call<Token> call, Throwable t) {
                if (null != getView()) {
                    getView().onLoginFail();
                }
            }
        });
    }

    /**
     * Converts each device in the reply to a MyBulb and reports the list. A null body gives no
     * callback at all, while a network failure gives onGetDeviceFail.
     */
    public void getBulbDevices(final Account account) {
        BulbRequestCentre.requestBulbByUser(account, new Callback<List<OnlineBulb>>() {
            @Override
            public void onResponse(Call<List<OnlineBulb>> call, Response<List<OnlineBulb>> response) {
                if (null != getView() && null != response.body()) {
                    List<OnlineBulb> onlineBulbs = response.body();
                    List<MyBulb> bulbList = new ArrayList<>();
                    for (int i = 0; i < onlineBulbs.size(); i++) {
                        OnlineBulb bulb = onlineBulbs.get(i);
                        MyBulb myBulb = new MyBulb();
                        myBulb.setDevice_name(bulb.getDevice_name());
                        myBulb.setDevice_id(bulb.getDevice_id());
                        myBulb.setDevice_key(bulb.getDevice_key());
                        myBulb.setDevice_stat(bulb.getDevice_stat());
                        myBulb.setRemote_control(bulb.getRemote_control());
                        // These devices come from the user's account on the server, so they are
                        // marked as reachable over WAN. handlerBulbData keeps this flag once it is
                        // set.
                        myBulb.setWan(true);
                        bulbList.add(myBulb);
                    }
                    getView().onGetDeviceSucceed(bulbList);
                }

            }

            @Override
            public void onFailure(Call<List<OnlineBulb>> call, Throwable t) {
                if (null != getView()) {
                    getView().onGetDeviceFail();
                }
            }
        });
    }

    /**
     * Rejects a name already used by a group in mGroupItemList (exact, case-sensitive match) by
     * setting an error on the field and showing a toast. With a null context it returns without
     * any message. Each item must hold a DBGroup.
     */
    public void addGroup(EditText editText,List<BulbItem> mGroupItemList, final Account account, final String groupName,
                         final Integer direction, final Context mActivity) {
        for (int i = 0; i < mGroupItemList.size(); i++) {
            if (mGroupItemList.get(i).getDbGroup().getGroup_name().equals(groupName)) {
                if (null == mActivity) {
                    return;
                }
                editText.setError(mActivity.getString(R.string.repeat_name));
                ToastUtil.showToast(mActivity, mActivity.getString(R.string.repeat_name));
                return;
            }
        }


        // direction is sent as text, and a null Integer becomes the string "null" through
        // String.valueOf(Object).
        BulbRequestCentre.requestAddGroupByUser(account, groupName, String.valueOf(direction),
                new Callback<Result>() {
                    @Override
                    public void onResponse(Call<Result> call, Response<Result> response) {
                        // Any response, whatever its body, triggers getGroup, so the view receives
                        // the refreshed group list from the server.
                        if (null != getView()) {
                            getGroup(account);
                        }
                    }

                    @Override
                    public void onFailure(Call<Result> call, Throwable t) {
                    }
                });

    }

    public void addScene(Context mActivity,
                         Account account,
                         EditText editText,
                         List<BulbItem> mSceneItemList,
                         String sceneName,
                         List<BulbItem> mBulbItemList,
                         final DBManager dbManager) {
        // Only devices whose id contains none of the four markers below become candidates. For
        // example, an id containing "_SWITCH" is left out and cannot be picked in the dialog.
        final List<BulbItem> bulbItemList = new ArrayList<>();
        for (int i = 0; i < mBulbItemList.size(); i++) {
            MyBulb bulb = mBulbItemList.get(i).getMyBulb();
            if (bulb.getDevice_id().contains("_LED2") ||
                    bulb.getDevice_id().contains("_SWITCH") ||
                    bulb.getDevice_id().contains("_RECPTC") ||
                    bulb.getDevice_id().contains("_WIND")) {
                continue;
            }
            bulbItemList.add(new BulbItem(mBulbItemList.get(i).getMyBulb(), null, null));
        }
        // The id is "scene_" followed by the current time in milliseconds. It is built before the
        // name check, so a rejected name simply discards it.
        final String sceneId = "scene_" + System.currentTimeMillis();
        // Each scene item must hold a DBScene for this name check.
        for (int i = 0; i < mSceneItemList.size(); i++) {
            if (mSceneItemList.get(i).getDbScene().getScene_name().equals(sceneName)) {
                editText.setError(mActivity.getString(R.string.repeat_name));
                ToastUtil.showToast(mActivity, mActivity.getString(R.string.repeat_name));
                return;
            }
        }
        final DBScene dbScene = new DBScene();
        dbScene.setScene_name(sceneName);
        dbScene.setScene_id(sceneId);
        dbScene.setUser(account.getEmail());

        DialogManager.showHomeMultiChoiceDeviceDialog(mActivity,R.string.selectdevice, sceneName, bulbItemList, new DialogManager.IDialogMultiDeviceListener() {
            @Override
            public void onPositiveClickListener(boolean[] checkedItems) {
                List<SceneBulb> deviceList = new ArrayList<>();
                // checkedItems follows the order of bulbItemList, the same list given to the
                // dialog, so index i picks the matching device. i is also stored as the last
                // SceneBulb argument.
                for (int i = 0; i < checkedItems.length; i++) {
                    if (checkedItems[i]) {
                        MyBulb bulb = bulbItemList.get(i).getMyBulb();
                        SceneBulb sceneBulb = new SceneBulb(bulb.getDevice_id(), bulb.getDevice_name(), -100, -100, 0, i);
                        deviceList.add(sceneBulb);
                    }
                }
                dbScene.setDevicelist(deviceList);
                mSceneItemList.add(new BulbItem(null, null, dbScene));
                // The scene is kept only in the caller's list and the local database; no server
                // request is made.
                dbManager.insertScene(dbScene);

                if (null != getView()) {
                    getView().onAddSceneSucceed(mSceneItemList);
                }
            }
        });

    }

    public void getGroup(final Account account) {
        BulbRequestCentre.requestGroupByUser(account, new Callback<List<BeanGroupList>>() {
            @Override
            public void onResponse(Call<List<BeanGroupList>> call, Response<List<BeanGroupList>> response) {
                // The view gets a callback only for a non-empty list. A null body, an empty list
                // or a network failure produce none.
                if (null != getView()) {
                    List<BeanGroupList> groups = response.body();
                    if (groups != null && groups.size() > 0) {
                        List<DBGroup> dbGroups = new ArrayList<>();
                        for (BeanGroupList group : groups) {
                            LogUtil.d("testGetGroup", "--getGroup-id--" + group.getGroup_id());
                            DBGroup dbGroup = new DBGroup();
                            dbGroup.setGroup_id(group.getGroup_id());
                            dbGroup.setGroup_name(group.getGroup_name());
                            dbGroup.setGroup_type(group.getGroup_type());
                            dbGroups.add(dbGroup);
                        }
                        getView().onGetGroupSucceed(dbGroups);
                    }

                }
            }

            @Override
            public void onFailure(Call<List<BeanGroupList>> call, Throwable t) {
            }
        });
    }

    public void renameDevice(final Account account, final MyBulb myBulb, final String deviceName) {
        BulbRequestCentre.requestRenameDevice(account, myBulb, deviceName, new Callback<Result>() {
            @Override
            public void onResponse(Call<Result> call, Response<Result> response) {
                // result.show() runs for any body. The view hears of success only when ret is "1",
                // and a null body does nothing.
                Result result = response.body();
                if (null == result) {
                    return;
                }
                result.show();
                if (null != getView() && "1".equals(result.getRet())) {
                    getView().onRenameDeviceSucceed(deviceName);
                }
            }
            @Override
            public void onFailure(Call<Result> call, Throwable t) {

            }
        });
    }

    public void renameGroup(Context mActivity,
                            final Account account,
                            final BulbItem recordClickBulbItem,
                            final List<BulbItem> groupItemList) {
        // The edit dialog opens with the current group name followed by the newname string.
        String newName = mActivity.getString(R.string.newname);
        DialogManager.showEditDialog(mActivity,
                recordClickBulbItem.getDbGroup().getGroup_name() + newName,
                new DialogManager.IDialogEditClickListener() {
                    @Override
                    public void onPositiveClickListener(EditText editText, String groupName) {
                        // The new name is compared with every item's group name, so each item must
                        // hold a DBGroup.
                        for (int i = 0; i < groupItemList.size(); i++) {
                            if (groupItemList.get(i).getDbGroup().getGroup_name().equals(groupName)) {
                                editText.setError(mActivity.getString(R.string.repeat_name));
                                ToastUtil.showToast(mActivity, R.string.repeat_name);
                                return;
                            }
                        }
                        // The DBGroup itself is not renamed here; the view gets only the new name,
                        // once the server answers.
                        DBGroup dbGroup = recordClickBulbItem.getDbGroup();
                        if (null != dbGroup) {
                            requestRenameGroup(account, dbGroup, groupName);
                        }
                    }
                });
    }


    private void requestRenameGroup(final Account account, final DBGroup dbGroup, final String groupName) {
        BulbRequestCentre.requestRenameGroup(account,
                dbGroup.getGroup_id(), groupName,
                new Callback<Result>() {
                    @Override
                    public void onResponse(Call<Result> call, Response<Result> response) {
                        // Reports success on any response, without reading the body.
                        if (null != getView()) {
                            getView().onRenameGroupSucceed(groupName);
                        }
                    }

                    @Override
                    public void onFailure(Call<Result> call, Throwable t) {

                    }
                });
    }

    public void renameScene(Context mActivity,
                            final DBManager dbManager,
                            final BulbItem recordClickBulbItem,
                            final List<BulbItem> sceneItemList) {
        String newName = mActivity.getString(R.string.newname);
        DialogManager.showEditDialog(mActivity,
                recordClickBulbItem.getDbScene().getScene_name() + newName,
                new DialogManager.IDialogEditClickListener() {
                    @Override
                    public void onPositiveClickListener(EditText editText, String sceneName) {
                        for (int i = 0; i < sceneItemList.size(); i++) {
                            if (sceneItemList.get(i).getDbScene().getScene_name().equals(sceneName)) {
                                editText.setError(mActivity.getString(R.string.repeat_name));
                                ToastUtil.showToast(mActivity, R.string.repeat_name);
                                return;
                            }
                        }
                        // Scenes are renamed only locally. The DBScene is changed in place and
                        // saved through dbManager. The same list, now holding the new name, goes
                        // back to the view.
                        DBScene dbScene = recordClickBulbItem.getDbScene();
                        if (null != dbScene) {
                            dbScene.setScene_name(sceneName);
                            dbManager.updateScene(dbScene);
                            if (null != getView()) {
                                getView().onRenameSceneSucceed(sceneItemList);
                            }
                        }
                    }
                });
    }

    public void deleteGroup(final Account account, final DBGroup dbGroup) {
        // Returns without sending a request when either argument is null.
        if (dbGroup == null || account == null) {
            return;
        }
        BulbRequestCentre.requestDeleteGroup(account, dbGroup, new Callback<Result>() {
            @Override
            public void onResponse(Call<Result> call, Response<Result> response) {
                // Any response counts as a deletion, and the view gets the id of the group to
                // drop.
                if (null != getView()) {
                    getView().onDeleteGroupSucceed(dbGroup.getGroup_id());
                }
            }

            @Override
            public void onFailure(Call<Result> call, Throwable t) {

            }
        });
    }


    public void groupAddDevice(Account account, final DBGroup dbGroup, final String deviceId) {
        BulbRequestCentre.requestAddDevice2Group(account, dbGroup, deviceId, new Callback<Result>() {
            @Override
            public void onResponse(Call<Result> call, Response<Result> response) {
                if (null != getView() && null != response.body()) {
                    Result result = response.body();
                    // ret "1" means the device was added. Any other value passes the server's
                    // description to onAddBulb2GroupFail. A null body or a network failure gives
                    // no callback.
                    if (result.getRet().equals("1")) {
                        getView().onAddBulb2GroupSucceed(dbGroup, deviceId);
                    } else {
                        getView().onAddBulb2GroupFail(result.getDesc());
                    }
                }
            }

            @Override
            public void onFailure(Call<Result> call, Throwable t) {

            }
        });
    }


    public void getGroupDeviceList(final Account account, final DBGroup dbGroup) {
        // Fills the caller's DBGroup with the group's device ids and hands the same object back,
        // so the passed-in group is changed.
        BulbRequestCentre.requestGroupDeviceList(account, dbGroup.getGroup_id(), new Callback<List<BeanGroupDeviceList>>() {
            @Override
            public void onResponse(Call<List<BeanGroupDeviceList>> call, Response<List<BeanGroupDeviceList>> response) {
                if (null != getView() && null != response.body()) {
                    List<BeanGroupDeviceList> deviceList = response.body();
                    List<String> mDeviceList = new ArrayList<>();
                    // Keeps only the ids, in the order the server sent them.
                    for (BeanGroupDeviceList deviceId : deviceList) {
                        mDeviceList.add(deviceId.getDevice_id());
                    }
                    dbGroup.setDevicelist(mDeviceList);
                    getView().onGetGroupDeviceSucceed(dbGroup);
                }
            }

            @Override
            public void onFailure(Call<List<BeanGroupDeviceList>> call, Throwable t) {

            }
        });
    }

    public void groupDeleteDevice(final Context mActivity,
                                  final Account account,
                                  final String groupId,
                                  final String deviceId,
                                  final List<String> bulbs) {
        BulbRequestCentre.requestDeleteGroupDeviceById(account, groupId, deviceId,
                new Callback<Result>() {
                    @Override
                    public void onResponse(Call<Result> call, Response<Result> response) {
                        // A detached view, a missing body and a network failure all end in the
                        // same failure toast, so mActivity is used on every failure path and must
                        // not be null.
                        if (null != getView() && null != response.body()) {
                            getView().onDeleteGroupDeviceSucceed(groupId, bulbs);
                        } else {
                            ToastUtil.showToast(mActivity, mActivity.getString(R.string.home_delete_group_device_fail));
                        }
                    }

                    @Override
                    public void onFailure(Call<Result> call, Throwable t) {
                        ToastUtil.showToast(mActivity, mActivity.getString(R.string.home_delete_group_device_fail));
                    }
                });
    }

    /**
     * 处理从云端获取后的bulb数据
     *
     * @param mBulbItemList 原来的List<BulbItem>数据
     * @param myBulbList    刚从云端获取服务器的list
     */
    public void handlerBulbData(List<BulbItem> mBulbItemList, List<MyBulb> myBulbList) {
        // Merges cloud devices into the list by device id. An empty list takes every cloud device
        // as is. Otherwise a matching item gets the incoming IPs where it has them (the cloud list
        // has none, the LAN scan has), and its WAN and LAN flags can only
        // turn on. For example, local wan=false, lan=true merged with cloud wan=true, lan=false
        // gives wan=true, lan=true. Unmatched cloud devices are appended, and local devices
        // missing from the cloud list stay. Every existing item must hold a MyBulb.
        if (mBulbItemList.size() == 0) {
            for (MyBulb bulb : myBulbList) {
                mBulbItemList.add(new BulbItem(bulb, null, null));
            }
        } else {
            for (int i = 0; i < myBulbList.size(); i++) {
                MyBulb bulb = myBulbList.get(i);
                boolean isHasDevice = false;
                for (int j = 0; j < mBulbItemList.size(); j++) {
                    MyBulb bulb2 = mBulbItemList.get(j).getMyBulb();
                    // The inner loop does not stop at a match, so every item with this id is
                    // updated.
                    if (bulb.getDevice_id().equals(bulb2.getDevice_id())) {
                        if (bulb.getSta_ip() != null) {
                            bulb2.setSta_ip(bulb.getSta_ip());
                            bulb2.setHost_ip(bulb.getHost_ip());
                        }
                        if (bulb2.getWan() == false) {
                            bulb2.setWan(bulb.getWan());
                        }
                        if (bulb2.getLan() == false) {
                            bulb2.setLan(bulb.getLan());
                        }
                        mBulbItemList.remove(j);
                        // The updated MyBulb goes back into a new BulbItem at the same index. List
                        // order is kept, and the new item carries no group or scene.
                        mBulbItemList.add(j, new BulbItem(bulb2, null, null));
                        isHasDevice = true;
                    }
                }
                if (!isHasDevice) {
                    mBulbItemList.add(new BulbItem(bulb, null, null));
                }
            }
        }
    }

    /**
     * 处理从数据库里面获取到的Group数据
     *
     * @param mBulbItemList 原来的List<BulbItem>数据
     * @param groupList     刚从数据库中获取到的group列表
     */
    public void handlerGroupData(List<BulbItem> mBulbItemList, List<DBGroup> groupList) {
        // Appends each group whose name is not yet in the list, so every existing item must hold a
        // DBGroup. Appended items are checked too, so two groups named "A" in groupList add only
        // one item.
        for (int i = 0; i < groupList.size(); i++) {
            DBGroup group = groupList.get(i);
            boolean isGroupNotRepeat = true;
            for (BulbItem item : mBulbItemList) {
                DBGroup dbGroup = item.getDbGroup();
                if (group.getGroup_name().equals(dbGroup.getGroup_name())) {
                    isGroupNotRepeat = false;
                }
            }
            if (isGroupNotRepeat) {
                mBulbItemList.add(new BulbItem(null, group, null));
            }
        }
    }

    // 远程控制
    public void sendRemoteCMD(String deviceId, String deviceKey, String uid, String cmdJsonStr) {
        // Sends the command and ignores both the reply and any failure.
        BulbRequestCentre.requestSendRemoteCMD(deviceId, deviceKey, uid,
                cmdJsonStr, new Callback<Result>() {
                    @Override
                    public void onResponse(Call<Result> call, Response<Result> response) {
                    }

                    @Override
                    public void onFailure(Call<Result> call, Throwable throwable) {

                    }
                });
    }

    // 获取在线灯的状态
    public void getOnlineBulbLightState(final String cmd, final String deviceId, String deviceKey, String status) {
        BulbRequestCentre.requestOnlineBulbState(cmd, deviceId, deviceKey,
                status, new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // The raw body text goes to the view unparsed. A null body or a read error
                        // is caught and only printed, and in that case the view hears nothing.
                        try {
                            String json = response.body().string();
                            if (null != getView()) {
                                getView().getOnlineLightStateSucceed(deviceId, json);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable throwable) {

                    }
                });
    }


    public void bulbRename(final Context mActivity,
                           final Account account,
                           final MyBulb myBulb,
                           final List<BulbItem> BulbItemList) {
        String newname = mActivity.getString(R.string.newname);
        DialogManager.showEditDialog(mActivity, myBulb.getDevice_name() + newname,
                new DialogManager.IDialogEditClickListener() {
                    @Override
                    public void onPositiveClickListener(EditText editText, String newDeviceName) {

                        // A duplicate device name only marks the field with an error, with no
                        // toast, and every item must hold a MyBulb. A free name goes on to
                        // renameDevice, which reports to the view.
                        for (int i = 0; i < BulbItemList.size(); i++) {
                            if (BulbItemList.get(i).getMyBulb().getDevice_name().equals(newDeviceName)) {
                                editText.setError(mActivity.getString(R.string.repeat_name));
                                return;
                            }
                        }
                        renameDevice(account, myBulb, newDeviceName);

                    }
                });
    }

    public void unbindDevice(final Account account, final MyBulb bulb) {
        // The account's open id and token are passed as separate arguments. Success is reported
        // only for a body whose ret is "1".
        BulbRequestCentre.requestUnbindDevice(account.getOpen_id(), account.getToken(), bulb,
                new Callback<Result>() {
                    @Override
                    public void onResponse(Call<Result> call, Response<Result> response) {

                        if (null != getView() && null != response.body() && "1".equals(response.body().getRet())) {
                            getView().onUnBindBulbSucceed(bulb.getDevice_id());
                        }
                    }

                    @Override
                    public void onFailure(Call<Result> call, Throwable throwable) {

                    }
                });
    }



}
