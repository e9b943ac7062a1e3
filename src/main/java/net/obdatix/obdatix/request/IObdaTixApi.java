/*
 * Retrofit interface declaring the server endpoints as GET requests, with parameters sent as query
 * strings, except the firmware download, which takes a full URL. Paths are relative, so the base
 * URL comes from the Retrofit instance that builds this interface. Each method returns a Call
 * whose body the converter turns into Token, Result, bean lists or a raw ResponseBody;
 * BulbRequestCentre wraps and enqueues most of them. Most user endpoints take the open_id and
 * token obtained from login, while the control and status endpoints take device_id and device_key.
 */
package net.obdatix.obdatix.request;

import java.util.List;

import net.obdatix.obdatix.bean.BeanBindUser;
import net.obdatix.obdatix.bean.BeanExtStat;
import net.obdatix.obdatix.bean.BeanFirmware;
import net.obdatix.obdatix.bean.BeanGroupDeviceList;
import net.obdatix.obdatix.bean.BeanGroupList;
import net.obdatix.obdatix.model.OnlineBulb;
import net.obdatix.obdatix.model.Result;
import net.obdatix.obdatix.model.Token;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * api接口
 */
public interface IObdaTixApi {

    /**
     * 通过这个方法来登录aibulb account 对象获取 open_id 和 token
     *
     * @param uid  用户名称（邮箱）
     * @param pass 密码
     */
    @GET("mobile_app/get_open_id.php")
    Call<Token> login(@Query("uid") String uid, @Query("password") String pass, @Query("type") String app_name);


    //注册接口请求
    @GET("mobile_app/reg.php")
    Call<Result> register(@Query("uid") String uid, @Query("password") String pass, @Query("type") String app_name);

    //修改用户的密码接口
    @GET("mobile_app/modify.php")
    Call<Result> updatepass(@Query("uid") String uid, @Query("n_password") String n_pass, @Query("o_password") String o_pass);

    //获取用户的设备列表
    @GET("mobile_app/device_list_led.php")
    Call<List<OnlineBulb>> getdevices(@Query("open_id") String open_id, @Query("token") String token);

    //获取用户的分组列表（需要用户登录）
    @GET("mobile_app/group_list.php")
    Call<List<BeanGroupList>> getgroup(@Query("open_id") String open_id, @Query("token") String token);

    /**
     * Same open_id and token inputs as getgroup but a separate endpoint; requestGroupByUser uses
     * this one.
     */
    @GET("mobile_app/group_list_type.php")
    Call<List<BeanGroupList>> getgrouptype(@Query("open_id") String open_id, @Query("token") String token);

    //为用户添加一个新的分组
    @GET("mobile_app/group_add.php")
    Call<Result> addgroup(@Query("open_id") String open_id, @Query("token") String token, @Query("group_name") String group_name);

    /**
     * Like addgroup plus a group_type query; requestAddGroupByUser passes its type argument here.
     */
    @GET("mobile_app/group_add_type.php")
    Call<Result> addgrouptype(@Query("open_id") String open_id, @Query("token") String token, @Query("group_name") String group_name, @Query("group_type") String group_type);

    //修改分组名称
    @GET("mobile_app/group_modify.php")
    Call<Result> renamegroup(@Query("open_id") String open_id, @Query("token") String token, @Query("group_id") String group_id, @Query("group_name") String group_name);

    //删除用户的分组
    @GET("mobile_app/group_delete.php")
    Call<Result> deletegroup(@Query("open_id") String open_id, @Query("token") String token, @Query("group_id") String group_id);

    //修改灯的名字
    @GET("mobile_app/device_modify.php")
    Call<Result> rename(@Query("open_id") String open_id, @Query("token") String token, @Query("device_id") String device_id, @Query("device_name") String device_name);

    //将灯添加到某一个分组
    @GET("mobile_app/device_group_add.php")
    Call<Result> groupadddevice(@Query("open_id") String open_id, @Query("token") String token, @Query("group_id") String group_id, @Query("device_id") String device_id);

    //获取某个分组的灯
    @GET("mobile_app/device_group_list.php")
    Call<List<BeanGroupDeviceList>> groupdevicelist(@Query("open_id") String open_id, @Query("token") String token, @Query("group_id") String group_id);

    //删除某个分组的灯
    @GET("mobile_app/device_group_delete.php?")
    Call<Result> groupdeletedevice(@Query("open_id") String open_id, @Query("token") String token, @Query("group_id") String group_id, @Query("device_id") String device_id);

    //直接控制device
    @GET("mobile_app/device_remote.php")
    Call<Result> remote(@Query("open_id") String open_id, @Query("token") String token, @Query("device_id") String device_id, @Query("remote_control") String remote_control);

    //设备控制
    @GET("mobile_app/publish.php")
    Call<Result> control(@Query("cmd") String cmd, @Query("uid") String uid, @Query("device_id") String device_id, @Query("device_key") String device_key, @Query("message") String message);

    // 删除用户和device之间的绑定
    @GET("mobile_app/device_delete.php")
    Call<Result> unbinddevice(@Query("open_id") String openId, @Query("token") String token, @Query("device_id") String deviceId, @Query("device_name") String deviceName);

    //获取设备状态
    @GET("mobile_app/wx.php")
    Call<ResponseBody> getstat(@Query("cmd") String cmd, @Query("device_id") String device_id, @Query("device_key") String device_key, @Query("status") String status);

    /**
     * Same endpoint and queries as getstat, but the JSON body is converted to BeanExtStat instead
     * of being returned raw; requestSendBulbRemoteCMD passes its payload as the status query.
     */
    @GET("mobile_app/wx.php")
    Call<BeanExtStat> getextstat(@Query("cmd") String cmd, @Query("device_id") String deviceId, @Query("device_key") String deviceKey, @Query("status") String status);

    // 获取设备绑定的用户
    @GET("mobile_app/get_device_user.php")
    Call<List<BeanBindUser>> get_device_user(@Query("open_id") String openId, @Query("token") String token, @Query("device_id") String deviceId);

    // 删除设备和用户间的绑定
    @GET("mobile_app/unbind_device_user.php")
    Call<Result> unbind_device_user(@Query("open_id") String openId, @Query("token") String token, @Query("device_id") String deviceId, @Query("email") String email);

    /**
     * Binding sends the device's key, type, app id and company id along with its name, all as
     * query strings; requestBindDeviceByUser passes them through in this order.
     */
    @GET("mobile_app/device_bind.php")
    Call<Result> binddevice(@Query("open_id") String openId, @Query("token") String token, @Query("device_id") String deviceId, @Query("device_name") String deviceName, @Query("app_id") String appId, @Query("device_type") String deviceType, @Query("company_id") String companyId, @Query("device_key") String deviceKey);

    /**
     * Takes only an email and no token, so it can be called before login.
     */
    @GET("mobile_app/Fotgot.php")
    Call<Result> requestForGetPassword(@Query("email") String email);

    /**
     * Looks up firmware information by device type; the reply is parsed into BeanFirmware.
     */
    @GET("upgrade/u.php")
    Call<BeanFirmware> firmware_upgrade(@Query("device_type") String deviceType);

    @GET
    Call<ResponseBody> download_firmware(@Url String url);

}
