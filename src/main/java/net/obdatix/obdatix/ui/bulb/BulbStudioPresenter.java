/*
 * Sends a command to a bulb through the remote API for the studio screens. The call runs
 * asynchronously; its result is only shown or logged and is never passed back to the view.
 */
package net.obdatix.obdatix.ui.bulb;

import android.util.Log;

import net.obdatix.obdatix.model.MyBulb;
import net.obdatix.obdatix.model.Result;
import net.obdatix.obdatix.mvp.MvpBasePresenter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BulbStudioPresenter extends MvpBasePresenter<BulbStudioView> {

    public BulbStudioPresenter(BulbStudioView view) {
        attachView(view);
    }

    /**
     * Enqueues the control call with a fixed first argument, the account email, the bulb's id and
     * key, and the command, then returns at once.
     */
    public void remoteCMD(MyBulb bulb, String username, String cmd) {
        obdaTixApi.control("pulbic", username, bulb.getDevice_id(), bulb.getDevice_key(), cmd).enqueue(new Callback<Result>() {
            @Override
            public void onResponse(Call<Result> call, Response<Result> response) {
                Result result = response.body();
                // error responses carry no body
                if (result != null) {
                    result.show();
                }
            }

            @Override
            public void onFailure(Call<Result> call, Throwable t) {
                // A failed call is only logged; the command is not retried.
                Log.d("FullscreenActivity", "error");
            }
        });
    }
}
