/*
 * Sends the remote-setting requests through BulbRequestCentre and reports the results to the
 * attached RemoteSettingView. Each account request is built from the account's open id and token
 * and the bulb's device id. Each Retrofit callback checks getView() before reporting, so a reply
 * that arrives after the view is gone is dropped. Bind and unbind treat a reply as success only
 * when its ret is "1". Bind reports both outcomes, the user fetch and unbind report only success,
 * and sendCMD reports nothing.
 */
package net.obdatix.obdatix.ui.setting;

import java.util.List;

import net.obdatix.obdatix.bean.BeanBindUser;
import net.obdatix.obdatix.database.Account;
import net.obdatix.obdatix.model.MyBulb;
import net.obdatix.obdatix.model.Result;
import net.obdatix.obdatix.mvp.MvpBasePresenter;
import net.obdatix.obdatix.request.BulbRequestCentre;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RemoteSettingPresenter extends MvpBasePresenter<RemoteSettingView> {

    /**
     * Attaches the view here, so requests can report to it from the first call on.
     */
    public RemoteSettingPresenter(RemoteSettingView view) {
        attachView(view);
    }

    /**
     * 获取绑定到设备的用户列表
     */
    public void getUserByDevice(Account account, MyBulb myBulb) {
        BulbRequestCentre.requestUserByDevice(account.getOpen_id(), account.getToken(), myBulb.getDevice_id(), new retrofit2.Callback<List<BeanBindUser>>() {
            @Override
            public void onResponse(Call<List<BeanBindUser>> call, Response<List<BeanBindUser>> response) {
                // Retrofit gives a null body for a non-2xx reply, so only a parsed user list is
                // passed on; failures and error replies leave the shown list unchanged.
                if (getView() != null && response.body() != null) {
                    getView().onGetUserSucceed(response.body());
                }
            }

            @Override
            public void onFailure(Call<List<BeanBindUser>> call, Throwable t) {

            }
        });
    }

    /**
     * 解除绑定
     */
    public void unbindDeviceByUser(Account account, MyBulb myBulb, final String email) {
        BulbRequestCentre.requestUnbindDeviceByUser(account.getOpen_id(), account.getToken(), myBulb.getDevice_id(), email, new retrofit2.Callback<Result>() {
            @Override
            public void onResponse(Call<Result> call, Response<Result> response) {
                // Retrofit calls onResponse for any HTTP reply; only successful status codes with
                // ret "1" reach onUnbindDeviceByUserSucceed.
                if (getView() != null && response.isSuccessful() && response.body() != null && "1".equals(response.body().getRet()))
                    getView().onUnbindDeviceByUserSucceed(email);
            }

            @Override
            public void onFailure(Call<Result> call, Throwable t) {

            }
        });
    }

    /**
     * 绑定设备
     */
    public void bindDeviceByUser(Account account, MyBulb myBulb) {
        // Splits the device id: the product number is the text from the first underscore up to,
        // but not including, the last, and the MAC part runs from the last underscore to the end.
        // An id with no underscore makes indexOf return -1 and substring throw before any request
        // is made.
        String device_id = myBulb.getDevice_id();
        int beginIndex = device_id.indexOf("_");
        int endIndex = device_id.lastIndexOf("_");
        String product_number = device_id.substring(beginIndex, endIndex);
        String device_mac = device_id.substring(endIndex);
        BulbRequestCentre.requestBindDeviceByUser(account.getOpen_id(), account.getToken(),
                myBulb.getDevice_id(), myBulb.getDevice_name(), "100",
                product_number, device_mac, myBulb.getDevice_key(), new Callback<Result>() {
                    @Override
                    public void onResponse(Call<Result> call, Response<Result> response) {
                        // A reply after the view is gone is ignored. Otherwise any non-success,
                        // including a non-2xx status or a ret other than "1", reports failure.
                        if (getView() == null)
                            return;
                        if (response.isSuccessful() && response.body() != null && "1".equals(response.body().getRet()))
                            getView().onBindDeviceSucceed();
                        else
                            getView().onBindDeviceFail();
                    }

                    @Override
                    public void onFailure(Call<Result> call, Throwable t) {
                        if (getView() != null)
                            getView().onBindDeviceFail();
                    }
                });
    }

    /**
     * Sends a remote command identified by the bulb's id and key together with the email, not the
     * account token; replies and failures are ignored.
     */
    public void sendCMD(MyBulb myBulb, String email, String cmd) {
        String device_id = myBulb.getDevice_id();
        String device_key = myBulb.getDevice_key();
        BulbRequestCentre.requestSendRemoteCMD(device_id, device_key, email, cmd, new Callback<Result>() {
            @Override
            public void onResponse(Call<Result> call, Response<Result> response) {

            }

            @Override
            public void onFailure(Call<Result> call, Throwable t) {
            }
        });
    }

}
