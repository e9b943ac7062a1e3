/*
 * Declares the callbacks BulbHomePresenter uses to hand results back to the home screen. Most
 * match one request outcome and carry the converted models or the ids and names the screen needs
 * to update itself.
 */
package net.obdatix.obdatix.ui.home;

import java.util.List;

import net.obdatix.obdatix.database.Account;
import net.obdatix.obdatix.database.DBGroup;
import net.obdatix.obdatix.model.BulbItem;
import net.obdatix.obdatix.model.MyBulb;
import net.obdatix.obdatix.mvp.MvpBaseView;

public interface BulbHomeView extends MvpBaseView<Object> {
    void onLoginSucceed(Account account, String open_id, String token);

    void onLoginFail();

    /**
     * Called when the server answers with a ret other than "1". onLoginFail covers a missing body
     * or a network failure.
     */
    void onLoginFailAndLogout();

    void onGetDeviceSucceed(List<MyBulb> bulbList);

    void onGetDeviceFail();

    void onGetGroupSucceed(List<DBGroup> dbGroups);

    void onAddSceneSucceed(List<BulbItem> mSceneItemList);

    void onRenameDeviceSucceed(String deviceName);

    void onRenameGroupSucceed(String groupName);

    void onRenameSceneSucceed(List<BulbItem> mSceneItemList);

    void onDeleteGroupSucceed(String groupId);

    void onAddBulb2GroupSucceed(DBGroup group, String deviceId);

    void onAddBulb2GroupFail(String desc);

    void onGetGroupDeviceSucceed(DBGroup dbGroup);

    void onDeleteGroupDeviceSucceed(String groupId, List<String> bulbs);

    void getOnlineLightStateSucceed(String deviceId, String json);

    void onUnBindBulbSucceed(String device_id);
}
