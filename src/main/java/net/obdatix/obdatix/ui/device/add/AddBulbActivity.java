/*
 * Runs the whole bulb-adding flow in one activity by stacking fragments in a single container: a
 * home Wi-Fi step, a selection step, a connecting step, then a success or failure page. Each
 * fragment reports back through a callback interface that the activity implements, and each
 * callback builds the next fragment and passes it to switchFragment. switchFragment adds the new
 * fragment, hides the previous one, and records the visible one in currentShowFragment. A
 * connectivity receiver reads the joined SSID and, depending on currentShowFragment, either shows
 * it on the first step or starts the connecting step's UDP scan once the phone is back on the home
 * network. The back key and back icon either close the activity or pop the top fragment, depending
 * on which step is showing.
 */
package net.obdatix.obdatix.ui.device.add;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.tbruyelle.rxpermissions2.Permission;

import java.util.List;

import net.obdatix.obdatix.R;
import net.obdatix.obdatix.mvp.base.BaseActivity;
import net.obdatix.obdatix.util.LogUtil;
import net.obdatix.obdatix.util.RxPermissionsUtil;
import net.obdatix.obdatix.util.ToastUtil;
import net.obdatix.obdatix.util.WifiAdmin;

public class AddBulbActivity extends BaseActivity implements View.OnClickListener, SetWifiFragment.OnFragmentSetWifiCallBack,
        ConnectBulbFragment.OnFragmentConnectBulbCallBack, AddFailFragment.OnFragmentFailInteraction,
    SelectWifiFragment.OnSelectWifiFragmentCallBack{
    private static final String TAG = "AddBulbActivity";
    /**
     * Request code passed to startActivityForResult when the location settings screen is opened.
     */
    private static final int PRIVATE_CODE = 1315;

    /**
     * Inner (non-static) receiver, so it can read and update the activity's current fragment and
     * home SSID fields directly.
     */
    public class WifiChangedReceiver extends BroadcastReceiver {
        private final String TAG = "WifiChangedReceiver";


        @Override
        public void onReceive(Context context, Intent intent) {


            ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);//获取CONNECTIVITY_SERVICE服务

            // A new WifiAdmin is built on every broadcast, but it is read only on Android P and
            // later.
            WifiAdmin admin = new WifiAdmin(AddBulbActivity.this);


            if(connectivityManager == null){
                return;
            }

            //获取活动网络信息
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();//收集网络连接信息
            // Only a Wi-Fi active network is handled; mobile data or no network at all ends the
            // broadcast with no effect.
            if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                //判断无线连接

                Bundle b = intent.getExtras();
                LogUtil.d(TAG,"----------------------inExtras");
                // A broadcast without extras is dropped, even on Android P and later where the
                // SSID comes from WifiAdmin instead of the extras.
                if(b == null){
                    return;
                }else {

                    String extraInfo = null;
                    // From P on, the SSID is read from WifiAdmin; on earlier versions it is taken
                    // from the broadcast's "extraInfo" extra.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        extraInfo = admin.getSSID();
                    }else{
                        extraInfo = b.getString("extraInfo");
                    }


                    LogUtil.d(TAG,"----------------------------" + extraInfo);

                    if(extraInfo == null){
                        return;
                    }

                    // Drops the first and last characters, so a quoted value such as "\"HomeNet\""
                    // becomes HomeNet; a value shorter than two characters makes substring throw.
                    String ssid = extraInfo.substring(1, extraInfo.length() - 1);
                    // While the first step is showing, whichever Wi-Fi the phone joins becomes the
                    // home SSID and replaces the name shown in that step.
                    if(currentShowFragment instanceof SetWifiFragment) {
                        mCurrentHomeWifiSSID = ssid;
                        setWifiFragment.setWifiName(mCurrentHomeWifiSSID);
                    }
                    else if(currentShowFragment instanceof SelectWifiFragment) {


                    }
                    else if(currentShowFragment instanceof ConnectBulbFragment){//add step2:inter Connecting Fragment

                        // During the connecting step the UDP scan starts only when the phone has
                        // rejoined the home network saved in mCurrentHomeWifiSSID; a broadcast for
                        // any other network, such as the bulb's own, is ignored.
                        if (ssid.equals(mCurrentHomeWifiSSID))
                        {
                            LogUtil.d(TAG,ssid+" ------------- "+mCurrentHomeWifiSSID);
                            connectBulbFragment.startUDPScan();
                        }

                    }


                }

            }
        }
    }

    private CoordinatorLayout viewPos;
    private ImageView ivBack;
    private WifiChangedReceiver wifiChangedReceiver;
    private WifiAdmin wifiAdmin;

    /**
     * Decides what the receiver does and whether back closes the activity or pops a step;
     * switchFragment and both remove methods keep it up to date.
     */
    private Fragment currentShowFragment;
    private SetWifiFragment setWifiFragment;
    private ConnectBulbFragment connectBulbFragment;//add step2:inter Connecting Fragment
    private AddFailFragment failFragment;
    private SelectWifiFragment selectWifiFragment;
    private AddSucceedFragment addSucceedFragment;

    /**
     * Home Wi-Fi credentials, written by the permission callback, the receiver, onSetWifiNextStep
     * and StartConnect, and handed to the later steps.
     */
    private String mCurrentHomeWifiPassword;
    private String mCurrentHomeWifiSSID;

    public static void start(Context context) {
        Intent starter = new Intent(context, AddBulbActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected int getContentViewId() {
        // The screen stays on while this activity's window is visible, for the whole pairing flow.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        return R.layout.activity_add_bulb;
    }

    @Override
    protected void initHolder() {
        // Runs before setWifiFragment exists; if the permission result is already in, newInstance
        // gets the SSID, otherwise the callback pushes it later through setWifiName.
        scanWifiSSID();

        setWifiFragment = SetWifiFragment.newInstance(mCurrentHomeWifiSSID);//step1:set wifiName
        currentShowFragment = setWifiFragment;
        addFragment(setWifiFragment);

        //注册状态栏下自定义位置
        viewPos = (CoordinatorLayout)findViewById(R.id.myCoordinatorLayout);

        //注册返回键
        ivBack = (ImageView) findViewById(R.id.iv_back);

    }

    @Override
    protected void initData() {

    }

    @Override
    public void initListener() {
        super.initListener();
        ivBack.setOnClickListener(this);

        // Only the first step's callback is wired here; each later fragment gets its listener when
        // it is created.
        setWifiFragment.setOnFragmentSetWifiCallBack(this);
        // Registered here and unregistered in onDestroy.
        registerWifiChangedReceiver();
    }

    private void registerWifiChangedReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        // This action string is the same value as ConnectivityManager.CONNECTIVITY_ACTION.
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        wifiChangedReceiver = new WifiChangedReceiver();
        registerReceiver(wifiChangedReceiver, intentFilter);
    }

    private void scanWifiSSID(){
        // On O_MR1 and later the user is first sent towards enabling GPS, then location permission
        // is requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1){
            openGPS();
        }
        // On grant, the current SSID becomes the home SSID; on any refusal the activity finishes.
        RxPermissionsUtil.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new RxPermissionsUtil.OnRequestPermissionListener() {
            @Override
            public void onPermissionsAgree(Permission permission) {
                wifiAdmin = new WifiAdmin(AddBulbActivity.this);
                String currentHomeWifiSSID = wifiAdmin.getSSID();
                // Same quote stripping as in the receiver, e.g. "\"HomeNet\"" becomes HomeNet.
                currentHomeWifiSSID = currentHomeWifiSSID.substring(1, currentHomeWifiSSID.length() - 1);
                mCurrentHomeWifiSSID = currentHomeWifiSSID;
                if (setWifiFragment != null) {
                    setWifiFragment.setWifiName(mCurrentHomeWifiSSID);
                }
            }

            @Override
            public void onShouldShowRequestPermissionRationale() {
                // A refusal where the rationale may still be shown closes the flow without a
                // message.
                finish();
            }

            @Override
            public void onPermissionsFailCloseAsk() {
                // A permanent refusal shows a hint to grant the permission in settings, then
                // closes the flow.
                ToastUtil.showToast(AddBulbActivity.this, getString(R.string.set_permission));
                finish();
            }
        });
    }

    /**
     * 打开gps定位权限
     */
    private void openGPS() {
        final LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean ok = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        // Nothing happens when the GPS provider is already enabled.
        if (!ok) {
            Toast.makeText(this, R.string.gps_tip, Toast.LENGTH_LONG).show();
            final Intent intent = new Intent();
            intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            // The settings screen opens 1000 ms after the toast is shown, on the main thread's
            // handler.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    startActivityForResult(intent, PRIVATE_CODE);
                }
            }, 1000);
        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            clear();
        }
    }

    /**
     * 当第一次SetWifiFragment、添加成功、添加失败时是第一个fragment时，直接退出，否则删除该fragment最上层的Fragment
     */
    private void clear() {
        // On the first step, the success page or the failure page, back closes the activity; on
        // the selection or connecting step it pops one fragment.
        if (currentShowFragment instanceof SetWifiFragment || currentShowFragment instanceof AddSucceedFragment ||
            currentShowFragment instanceof AddFailFragment) {
            this.finish();
        } else {
            removeCurrentFragment();
        }
    }

    @Override
    public void onSetWifiNextStep(String password) {
        // The password is stored and passed, with the current home SSID, to the selection step.
        mCurrentHomeWifiPassword = password;

        selectWifiFragment = SelectWifiFragment.newInstance(mCurrentHomeWifiSSID,password);
        selectWifiFragment.setOnSelectWifiFragmentCallBack(this);
        switchFragment(selectWifiFragment, setWifiFragment);
    }

    @Override
    public void StartConnect(String bulbWifiSSID, String wifiName, String wifiPwd) {
        // The home credentials are replaced by the values the selection step sends, so later
        // failure handling uses these.
        mCurrentHomeWifiSSID = wifiName;
        mCurrentHomeWifiPassword = wifiPwd;
        connectBulbFragment = ConnectBulbFragment.newInstance(bulbWifiSSID, mCurrentHomeWifiSSID, mCurrentHomeWifiPassword);//add setp2:
        connectBulbFragment.setOnFragmentConnectBulbCallBack(this);
        switchFragment(connectBulbFragment, selectWifiFragment);

        Log.i("startConnect","--");

        // The commit in switchFragment is asynchronous, so startSetBulb is posted 1000 ms later
        // instead of being called at once on the new fragment.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                connectBulbFragment.startSetBulb();
            }
        },1000);

    }



    @Override
    public void onConnectSucceed() {
        addSucceedFragment = new AddSucceedFragment();
        switchFragment(addSucceedFragment, connectBulbFragment);
    }

    @Override
    public void onConnectFailed(int type) {
        // ERROR_CONNECT_BULB_WIFI_CODE returns to the first step, ERROR_SET_WIFI_PASSWORD_CODE pops
        // back one step with a password message, ERROR_UNSCAN_DEVICE_CODE opens the failure page.
        // Any other value does nothing.
        if(type == ConnectBulbFragment.ERROR_CONNECT_BULB_WIFI_CODE){
            ToastUtil.showLongToast(this, getString(R.string.add_bulb_connect_wifi_error));
            removeFragmentExceptBottom();

        }else if(type == ConnectBulbFragment.ERROR_SET_WIFI_PASSWORD_CODE){
            // Pops the connecting step, so the user lands back on the selection step before the
            // password message appears.
            removeCurrentFragment();
            ToastUtil.showLongToast(this, getString(R.string.add_bulb_set_wifi_password_error));

        }else if(type == ConnectBulbFragment.ERROR_UNSCAN_DEVICE_CODE){
            // The failure page gets the password so the user can view it there.
            failFragment = AddFailFragment.newInstance(mCurrentHomeWifiPassword);
            failFragment.setOnFragmentFailInteraction(this);
            switchFragment(failFragment, connectBulbFragment);
        }

    }

    @Override
    public void onWifiError() {
        removeFragmentExceptBottom();
        ToastUtil.showLongToast(this, getString(R.string.add_bulb_wifi_error));
    }

    public void setBackState(Fragment fragment){
        // The back icon is hidden on the success and failure pages, where each page's own button
        // ends or redirects the flow.
        if(fragment instanceof AddSucceedFragment || fragment instanceof AddFailFragment) {
            ivBack.setVisibility(View.GONE);
        }else {
            ivBack.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 切换fragment
     * @param targetFragment 需要显示的fragment
     * @param currentFragment 当前显示的fragment
     */
    private void switchFragment(Fragment targetFragment, Fragment currentFragment) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();

        // A fragment already in the manager is only shown again; a new one is added under its
        // simple class name as tag and back-stack name.
        if(targetFragment.isAdded()) { //该fragment已经添加过
            fragmentTransaction.show(targetFragment);
            currentShowFragment = targetFragment;
        } else {
            fragmentTransaction.add(R.id.fragment_container, targetFragment, targetFragment.getClass().getSimpleName())
                    .addToBackStack(targetFragment.getClass().getSimpleName());
            currentShowFragment = targetFragment;
        }

        // The previous fragment is hidden, not removed, so it stays in getFragments for the remove
        // methods.
        if(currentFragment.isAdded()){
            fragmentTransaction.hide(currentFragment);
        }

        // commitAllowingStateLoss does not throw when the activity's state has already been saved,
        // as can happen in posted or broadcast callbacks.
        fragmentTransaction.commitAllowingStateLoss();
        setBackState(currentShowFragment);
    }

    /**
     * 移除当前的Fragment
     */
    private void removeCurrentFragment() {
        // Treats the last entry of getFragments as the visible fragment and the one before it as
        // the one beneath, e.g. [SetWifi, SelectWifi, ConnectBulb] removes ConnectBulb and shows
        // SelectWifi.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        int fragCount = fragments.size();
        // With fewer than two fragments there is nothing to pop and the state stays as is.
        if(fragCount < 2) {
            return;
        }

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();

        fragmentTransaction.remove(fragments.get(fragCount - 1));

        currentShowFragment = fragments.get(fragCount -2);
        fragmentTransaction.show(currentShowFragment);

        fragmentTransaction.commitAllowingStateLoss();
        setBackState(currentShowFragment);
    }

    /**
     * 移除除了第一个fragment外的所有fragment
     */
    private void removeFragmentExceptBottom(){
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        int fragCount = fragments.size();
        if(fragCount < 2) {
            return;
        }

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();

        // Removes indices from the top down to 1, e.g. with four fragments it removes 3, 2 and 1
        // and shows index 0, the first step.
        int i = fragCount - 1;
        //clear all fragments
        while (i > 0){
            fragmentTransaction.remove(fragments.get(i));
            i -= 1;
        }

        currentShowFragment = fragments.get(0);
        // If the first entry is null, neither the removals nor the new visible fragment are
        // committed.
        if(currentShowFragment != null){
            fragmentTransaction.show(currentShowFragment);
            fragmentTransaction.commitAllowingStateLoss();
            setBackState(currentShowFragment);
        }

    }

    /**
     * 返回键事件
     */
    @Override
    public void onBackPressed(){
        // Back is routed through clear() instead of the default handling, so the entries from
        // addToBackStack are not popped by the system.
        clear();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(wifiChangedReceiver);
    }

    @Override
    protected int getFragmentContentId() {
        // Same container id that switchFragment adds fragments to.
        return R.id.fragment_container;
    }
}
