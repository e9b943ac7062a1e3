/*
 * Presenter attached to the view when it is constructed, wrapping the unbind and rename requests
 * sent through BulbRequestCentre. Both callbacks have empty bodies, so neither a response nor a
 * failure reaches the view or changes any state.
 */
package net.obdatix.obdatix.ui.device.manager;

import net.obdatix.obdatix.database.Account;
import net.obdatix.obdatix.model.MyBulb;
import net.obdatix.obdatix.model.Result;
import net.obdatix.obdatix.mvp.MvpBasePresenter;
import net.obdatix.obdatix.request.BulbRequestCentre;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BulbManagerPresenter extends MvpBasePresenter<BulbManagerView>{
    public BulbManagerPresenter(BulbManagerView bulbManagerView) {
        attachView(bulbManagerView);
    }

    /**
     * Passes the bulb with its mac and hashed mobile value to the unbind request; any outcome is
     * dropped.
     */
    public void unbindDevice(String mac, String md5_mobile, MyBulb hiBulb) {
        BulbRequestCentre.requestUnbindDevice(mac, md5_mobile, hiBulb, new Callback<Result>() {
            @Override
            public void onResponse(Call<Result> call, Response<Result> response) {
            }

            @Override
            public void onFailure(Call<Result> call, Throwable t) {
            }
        });
    }

    /**
     * Sends the new name with the account; the list is updated only through onBulbRenameSucceed.
     */
    public void renameBulb(Account account, MyBulb hiBulb, String deviceName) {
        BulbRequestCentre.requestRenameDevice(account, hiBulb, deviceName, new Callback<Result>() {
            @Override
            public void onResponse(Call<Result> call, Response<Result> response) {
            }

            @Override
            public void onFailure(Call<Result> call, Throwable t) {
            }
        });
    }


}
