/*
 * Static facade over IObdaTixApi: each request method forwards its arguments to the matching
 * endpoint and enqueues the call, so results arrive only through the caller's Callback.
 * Authenticated requests either read open_id and token from the Account passed in or take them as
 * plain strings. saveAccount is the one local operation, inserting or updating an account row in
 * DBManager keyed by email.
 */
package net.obdatix.obdatix.request;

import android.content.Context;

import java.util.List;

import net.obdatix.obdatix.bean.BeanBindUser;
import net.obdatix.obdatix.bean.BeanExtStat;
import net.obdatix.obdatix.bean.BeanGroupDeviceList;
import net.obdatix.obdatix.bean.BeanGroupList;
import net.obdatix.obdatix.database.Account;
import net.obdatix.obdatix.database.DBGroup;
import net.obdatix.obdatix.database.DBManager;
import net.obdatix.obdatix.model.MyBulb;
import net.obdatix.obdatix.model.OnlineBulb;
import net.obdatix.obdatix.model.Result;
import net.obdatix.obdatix.model.Token;

import okhttp3.ResponseBody;

import retrofit2.Callback;

/**
 * 请求调用类
 */
public class BulbRequestCentre {

    /**
     * Created in the static initialiser from the RetrofitManager singleton, so the first use of
     * this class sets up Retrofit, and every method shares this one instance.
     */
    private static IObdaTixApi obdaTixApi = RetrofitManager.getInstance().obdaTixApi();

    public static void requestLogin(String email, String password, Callback<Token> callback) {

        // The type query is fixed to android here, while requestRegister lets the caller supply
        // it.
        obdaTixApi.login(email, password, "android").enqueue(callback);
    }

    public static void requestRegister(String email, String password, String appName, Callback<Result> callback) {
        obdaTixApi.register(email, password, appName).enqueue(callback);
    }

    public static void requestRenameDevice(Account account, MyBulb bulb, String newName, Callback<Result> callback) {
        // Only the bulb's device id is read from it.
        obdaTixApi.rename(account.getOpen_id(), account.getToken(), bulb.getDevice_id(), newName).enqueue(callback);
    }

    public static void requestRenameGroup(Account account, String id, String newName, Callback<Result> callback) {
        obdaTixApi.renamegroup(account.getOpen_id(), account.getToken(), id, newName).enqueue(callback);
    }

    public static void requestDeleteGroup(Account account, DBGroup group, Callback<Result> callback) {
        obdaTixApi.deletegroup(account.getOpen_id(), account.getToken(), group.getGroup_id()).enqueue(callback);
    }

    public static void requestAddDevice2Group(Account account, DBGroup group, String deviceId, Callback<Result> callback) {
        obdaTixApi.groupadddevice(account.getOpen_id(), account.getToken(), group.getGroup_id(), deviceId).enqueue(callback);
    }

    public static void requestGroupDeviceList(Account account, String group_id, Callback<List<BeanGroupDeviceList>> callback) {
        obdaTixApi.groupdevicelist(account.getOpen_id(), account.getToken(), group_id).enqueue(callback);
    }

    public static void requestDeleteGroupDeviceById(Account account, String group_id, String device_id, Callback<Result> callback) {
        obdaTixApi.groupdeletedevice(account.getOpen_id(), account.getToken(), group_id, device_id).enqueue(callback);
    }

    public static void requestSendRemoteCMD(String device_id, String device_key, String uid, String message, Callback<Result> callback) {
        // Sends a fixed cmd literal plus uid and the device key instead of open_id and token,
        // unlike the account-based calls.
        obdaTixApi.control("pulbic", uid, device_id, device_key, message).enqueue(callback);
    }


    public static void requestOnlineBulbState(String cmd, String device_id, String device_key, String status, Callback<ResponseBody> callback) {
        // Uses the same endpoint and queries as requestSendBulbRemoteCMD, but hands back the raw
        // ResponseBody, leaving parsing to the caller.
        obdaTixApi.getstat(cmd, device_id, device_key, status).enqueue(callback);
    }

    public static void requestGroupByUser(Account account, Callback<List<BeanGroupList>> callback) {
        obdaTixApi.getgrouptype(account.getOpen_id(), account.getToken()).enqueue(callback);
    }

    public static void requestAddGroupByUser(Account account, String name, String type, Callback<Result> callback) {
        obdaTixApi.addgrouptype(account.getOpen_id(), account.getToken(), name, type).enqueue(callback);
    }

    public static void requestBulbByUser(Account account, Callback<List<OnlineBulb>> callback) {
        obdaTixApi.getdevices(account.getOpen_id(), account.getToken()).enqueue(callback);
    }

    public static void requestSendBulbRemoteCMD(String cmd, MyBulb bulb, String payload, Callback<BeanExtStat> callback) {
        // Both the device id and key come from the bulb, and payload travels as the status query;
        // the reply is parsed into BeanExtStat.
        obdaTixApi.getextstat(cmd,bulb.getDevice_id(), bulb.getDevice_key(), payload).enqueue(callback);
    }

    public static void requestUnbindDevice(String openId, String token, MyBulb bulb, Callback<Result> callback) {
        // The unbind request sends the device name as well as its id.
        obdaTixApi.unbinddevice(openId, token, bulb.getDevice_id(), bulb.getDevice_name()).enqueue(callback);
    }

    public static void requestUserByDevice(String openId, String token, String deviceId, Callback<List<BeanBindUser>> callback) {
        obdaTixApi.get_device_user(openId, token, deviceId).enqueue(callback);
    }

    public static void requestUnbindDeviceByUser(String openId, String token, String deviceId, String email, Callback<Result> callback) {
        obdaTixApi.unbind_device_user(openId, token, deviceId, email).enqueue(callback);
    }

    public static void requestBindDeviceByUser(String openId, String token, String deviceId, String deviceName, String appId, String deviceType, String companyId, String deviceKey, Callback<Result> callback) {
        obdaTixApi.binddevice(openId, token, deviceId, deviceName, appId, deviceType, companyId, deviceKey).enqueue(callback);
    }

    public static void requestUserPassword(String email, Callback<Result> callback) {
        obdaTixApi.requestForGetPassword(email).enqueue(callback);
    }

    public static void saveAccount(Context context, String email, String password, String open_id, String token, boolean isLogin) {
        DBManager manager = DBManager.getInstance(context.getApplicationContext());
        boolean hasEmail = false;
        // Linear scan of every stored account; equals makes the email match exact and
        // case-sensitive, so differently cased addresses become separate rows.
        for (Account account : manager.queryUserList()) {
            if (account.getEmail().equals(email)) {
                // 账号已存在，更新
                account.setPassword(password);
                // A null open_id or token keeps the stored value, so a call without a session does
                // not erase one, while password and isLogin are always overwritten.
                if (open_id != null)
                    account.setOpen_id(open_id);
                if (token != null)
                    account.setToken(token);
                account.setIsLogin(isLogin);
                manager.updateUser(account);
                hasEmail = true;
                // Stops at the first matching row; later rows with the same email stay unchanged.
                break;
            }
        }
        // No row matched, so a new account is inserted; a null open_id or token skips that setter.
        if (!hasEmail) {
            Account account = new Account();
            account.setEmail(email);
            account.setPassword(password);
            if (open_id != null)
                account.setOpen_id(open_id);
            if (token != null)
                account.setToken(token);
            account.setIsLogin(isLogin);
            manager.insertUser(account);
        }
    }
}
