/*
 * Application object that keeps app-wide in-memory state: bulb lists, scenes, lights, a group, the
 * account, a login flag and firmware info. Any component holding the application instance can read
 * and replace this state through plain getters and setters. onCreate starts crash reporting and
 * push messaging only in the main process. isMainProcess decides that by matching the current
 * process name against the package name. The activity lifecycle callbacks have empty bodies.
 */
package net.obdatix.obdatix;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.support.multidex.MultiDexApplication;

import cn.jpush.android.api.JPushInterface;

import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.List;

import net.obdatix.obdatix.bean.BeanFirmware;
import net.obdatix.obdatix.database.Account;
import net.obdatix.obdatix.database.DBDevice;
import net.obdatix.obdatix.database.DBGroup;
import net.obdatix.obdatix.database.DBMyLight;
import net.obdatix.obdatix.database.DBScene;
import net.obdatix.obdatix.model.LocalBulb;
import net.obdatix.obdatix.model.MyBulb;

public class HiBulbApplication extends MultiDexApplication implements Application.ActivityLifecycleCallbacks {

   private static final String BUGLY_APP_ID = "YOUR_BUGLY_APP_ID";
   private static final String TAG = "HiBulbApplication";

    public static final String APP_TYPE = "android";
    /**
     * Lists start empty, not null, and each getter returns the stored list itself, so a change
     * made through one caller is seen by every other caller.
     */
    private List<DBDevice> onlineBulbs = new ArrayList<>();
    private List<LocalBulb> localBulbs = new ArrayList<>();
    private List<MyBulb> myBulbs = new ArrayList<>();
    private BeanFirmware firmware;
    /**
     * False until setLogin is called; nothing here stores it beyond the running process.
     */
    private boolean isLogin = false;                    // 用户在线
    private Account account;
    private List<DBScene> scenes = new ArrayList<>();   // 已经添加的所有场景
    private DBGroup dbGroup;
    private List<DBMyLight> myLights = new ArrayList<>();   // 已经添加的所有灯泡信息
    private DBMyLight dbMyLight;
    private MyBulb myBulb;
    private MyBulb  setBulb;

    @Override
    public void onCreate() {
        super.onCreate();
        // Application.onCreate runs once in every process the app starts, so this guard keeps SDK
        // initialisation to the main process.
        if (isMainProcess()) {
            // 腾讯Bugly初始化
            CrashReport.initCrashReport(this.getApplicationContext(), BUGLY_APP_ID, true);
            JPushInterface.init(this);
        }
    }

    public List<MyBulb> getMyBulbs() {
        return myBulbs;
    }

    /**
     * Replaces the reference outright; passing null makes later getMyBulbs callers receive null.
     */
    public void setMyBulbs(List<MyBulb> myBulbs) {
        this.myBulbs = myBulbs;
    }

    public MyBulb getMyBulb() {
        return myBulb;
    }

    public void setMyBulb(MyBulb myBulb) {
        this.myBulb = myBulb;
    }

    public MyBulb getSetBulb() {
        return setBulb;
    }

    public void setSetBulb(MyBulb setBulb) {
        this.setBulb = setBulb;
    }

    public List<DBDevice> getOnlineBulbs() {
        return onlineBulbs;
    }

    public void setOnlineBulbs(List<DBDevice> onlineBulbs) {
        this.onlineBulbs = onlineBulbs;
    }

    public List<LocalBulb> getLocalBulbs() {
        return localBulbs;
    }

    public void setLocalBulbs(List<LocalBulb> localBulbs) {
        this.localBulbs = localBulbs;
    }

    public boolean isLogin() {
        return isLogin;
    }

    public void setLogin(boolean login) {
        isLogin = login;
    }

    public Account getAccount() {
        return account;
    }

    public void setAccount(Account account) {
        this.account = account;
    }

    public List<DBScene> getScenes() {
        return scenes;
    }

    public void setScenes(List<DBScene> scenes) {
        this.scenes = scenes;
    }

    public DBGroup getDbGroup() {
        return dbGroup;
    }

    public void setDbGroup(DBGroup dbGroup) {
        this.dbGroup = dbGroup;
    }

    public List<DBMyLight> getMyLights() {
        return myLights;
    }

    public void setMyLights(List<DBMyLight> myLights) {
        this.myLights = myLights;
    }

    public DBMyLight getDbMyLight() {
        return dbMyLight;
    }

    public void setDbMyLight(DBMyLight dbMyLight) {
        this.dbMyLight = dbMyLight;
    }

    public BeanFirmware getFirmware() {
        return firmware;
    }

    public void setFirmware(BeanFirmware firmware) {
        this.firmware = firmware;
    }

    /**
     * Every lifecycle callback here is empty, so no per-activity tracking takes place.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    /**
     * Scans the running processes for this pid and returns the matching name; if none matches, the
     * empty string is returned and isMainProcess yields false.
     */
    private String getCurrentProcessName() {

        int pid = android.os.Process.myPid();

        String processName = "";

        ActivityManager manager = (ActivityManager) this.getApplicationContext()

                .getSystemService(Context.ACTIVITY_SERVICE);

        for (ActivityManager.RunningAppProcessInfo process : manager

                .getRunningAppProcesses()) {

            if (process.pid == pid) {

                processName = process.processName;

            }

        }

        return processName;

    }

    public boolean isMainProcess() {

        // The main process is named after the package by default, while extra processes carry a
        // suffix, so only the main process matches.
        return this.getApplicationContext().getPackageName().equals(getCurrentProcessName());

    }
}
