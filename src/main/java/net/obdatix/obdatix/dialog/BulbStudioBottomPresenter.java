/*
 * Sends bulb commands through BulbRequestCentre's asynchronous Retrofit calls and hands each
 * non-null response body to one listener given at construction. The sendRemoteCMD replies go to
 * onSendRemoteCMDSucceed, and the getBulbExtState replies go to onGetBulbExtStateSucceed. After
 * onDetach, replies are dropped.
 */
package net.obdatix.obdatix.dialog;

import net.obdatix.obdatix.bean.BeanExtStat;
import net.obdatix.obdatix.model.MyBulb;
import net.obdatix.obdatix.model.Result;
import net.obdatix.obdatix.request.BulbRequestCentre;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BulbStudioBottomPresenter
{
    /**
     * Set to null by onDetach. Each callback reads it when the reply arrives, not when the request
     * was made.
     */
    private OnBottomSendCmdBulbListener bottomSendCmdBulbListener;

    public interface OnBottomSendCmdBulbListener
    {
        /**
         * 发送远程命令成功
         */
        public void onSendRemoteCMDSucceed(String result, String cmd);

        public void onGetBulbExtStateSucceed(BeanExtStat result);

    }

    public BulbStudioBottomPresenter(final OnBottomSendCmdBulbListener listener)
    {
        this.bottomSendCmdBulbListener = listener;
    }


    /**
     * 获取Bulb的扩展状态
     */
    public void getBulbExtState(String cmd, MyBulb bulb, final String status)
    {
        BulbRequestCentre.requestSendBulbRemoteCMD(
                cmd,
                bulb,
                status,
                new Callback<BeanExtStat>()
                {
                    @Override
                    public void onResponse(Call<BeanExtStat> call, Response<BeanExtStat> response)
                    {
                        // Retrofit gives a null body for non-2xx replies, so only successful
                        // replies reach the listener. The null listener check covers replies that
                        // arrive after onDetach.
                        if (bottomSendCmdBulbListener != null && response.body() != null)
                        {
                            bottomSendCmdBulbListener.onGetBulbExtStateSucceed(response.body());
                        }
                    }

                    @Override
                    public void onFailure(Call<BeanExtStat> call, Throwable t)
                    {

                    }
                }
        );
    }


    /**
     * 发送远程命令
     */
    public void sendRemoteCMD(String deviceId, String deviceKey, String uid, final String cmd)
    {
        BulbRequestCentre.requestSendRemoteCMD(
                deviceId,
                deviceKey,
                uid,
                cmd,
                new Callback<Result>()
                {
                    @Override
                    public void onResponse(Call<Result> call, Response<Result> response)
                    {
                        if (bottomSendCmdBulbListener != null && response.body() != null)
                        {
                            // Passes the reply's ret string along with the captured cmd, so the
                            // listener can tell which command this reply answers.
                            bottomSendCmdBulbListener.onSendRemoteCMDSucceed(
                                    response.body().getRet(),
                                    cmd
                            );
                        }
                    }

                    @Override
                    public void onFailure(Call<Result> call, Throwable t)
                    {

                    }
                }
        );
    }


    /**
     * Requests already sent keep running. Their replies are ignored instead of being delivered to
     * a listener that is gone.
     */
    public void onDetach()
    {
        bottomSendCmdBulbListener = null;
    }


}
