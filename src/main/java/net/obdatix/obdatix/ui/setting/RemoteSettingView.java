/*
 * Callbacks RemoteSettingPresenter uses to report the bound-user list and the unbind and bind
 * results back to the activity.
 */
package net.obdatix.obdatix.ui.setting;

import java.util.List;

import net.obdatix.obdatix.bean.BeanBindUser;
import net.obdatix.obdatix.mvp.MvpBaseView;

public interface RemoteSettingView extends MvpBaseView<Object> {

    void onGetUserSucceed(List<BeanBindUser> beanBindUsers);

    void onUnbindDeviceByUserSucceed(String email);

    void onBindDeviceSucceed();

    void onBindDeviceFail();

}
