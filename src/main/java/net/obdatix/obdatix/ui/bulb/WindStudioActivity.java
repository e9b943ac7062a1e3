/*
 * Shows a wind-effect control screen for the bulbs handed to start(), hosting WindFragment and
 * forwarding each command it reports through OnFrag2ActInteraction to every bulb. The device list
 * comes from the Intent extras and is kept in a public static field, which onDestroy clears only
 * while this instance still owns it. Each command goes over the local TCP connection on Wi-Fi when
 * the bulb is on the LAN. Otherwise it goes through the presenter's remote call when the bulb
 * allows remote control and an account is signed in.
 */
package net.obdatix.obdatix.ui.bulb;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import net.obdatix.obdatix.HiBulbApplication;
import net.obdatix.obdatix.R;
import net.obdatix.obdatix.bean.BeanExtStat;
import net.obdatix.obdatix.dialog.WindBottomFragment;
import net.obdatix.obdatix.model.MyBulb;
import net.obdatix.obdatix.mvp.base.BaseActivity;
import net.obdatix.obdatix.tcp.TCPManager;
import net.obdatix.obdatix.ui.bulb.wind.WindFragment;
import net.obdatix.obdatix.util.NetWorkUtils;
import net.obdatix.obdatix.util.StringUtil;

public class WindStudioActivity extends BaseActivity<View, Object, BulbStudioView, BulbStudioPresenter>
        implements View.OnClickListener,BulbStudioView, OnFrag2ActInteraction {

    /**
     * Keys for the extras that start() writes; initData reads the device list and handleIntent
     * reads the title.
     */
    private static final String DEVICE_KEY = "device_key";
    private static final String STUDIO_TITLE = "studio_key";
    private static final String TAG = "WindStudioActivity";

    /**
     * Static, so it is shared by every instance: each new instance's initData replaces it, and it
     * keeps its value between instances.
     */
    public static ArrayList<MyBulb> bulbList;
    /**
     * Holds the list object this instance put into bulbList.
     */
    private ArrayList<MyBulb> ownBulbList;

    private LinearLayout llWindRoot;
    private LinearLayout llSetting;
    private LinearLayout llBack;
    private TextView tvTitle;

    private WindFragment windFragment;

    private WindBottomFragment bottomFragment;

    private HiBulbApplication application;

    public static void start(Context context, ArrayList<MyBulb> devices, String studioTitle) {
        Intent intent = new Intent(context, WindStudioActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(DEVICE_KEY, devices);
        bundle.putString(STUDIO_TITLE, studioTitle);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected int getContentViewId() {
        // Keeps the screen on while this window is shown; the flag is added as a side effect of
        // supplying the layout id.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        return R.layout.activity_wind;
    }

    @Override
    @NonNull
    public BulbStudioPresenter createPresenter() {
        return new BulbStudioPresenter(this);
    }

    @Override
    protected void initHolder() {
        llWindRoot = (LinearLayout) findViewById(R.id.ll_wind_root);
        tvTitle = (TextView) findViewById(R.id.tv_title_wind);
        // Created here and attached in initData through addFragment into the container returned by
        // getFragmentContentId.
        windFragment = new WindFragment();
        llSetting = (LinearLayout) findViewById(R.id.ll_setting_wind);
        llBack = (LinearLayout) findViewById(R.id.ll_back);

    }

    @Override
    protected void initData() {
        addFragment(windFragment);
        application = (HiBulbApplication) getApplication();
        bottomFragment = new WindBottomFragment();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // A bundle with no device list yields null, which onClick and sendBulbCMD both check;
            // with no extras at all, bulbList keeps whatever another instance left in it.
            bulbList = bundle.getParcelableArrayList(DEVICE_KEY);
            ownBulbList = bulbList;
        }
    }

    @Override
    public void initListener() {
        super.initListener();
        llSetting.setOnClickListener(this);
        llBack.setOnClickListener(this);
    }

    @Override
    protected int getFragmentContentId() {
        return R.id.fragment_container_wind;
    }

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);
        // An empty or missing title leaves the layout's own text in place.
        String title = intent.getStringExtra(STUDIO_TITLE);
        if (!StringUtil.isEmpty(title)) {
            tvTitle.setText(title);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.ll_setting_wind:
                // settings are only available for a single bulb
                if (bulbList!=null&&bulbList.size()==1){
                    // The sheet is given the single bulb; with zero or several bulbs the tap does
                    // nothing.
                    bottomFragment.show(getSupportFragmentManager(),bulbList.get(0));
                }

                break;
        }
    }

    /**
     * Connectivity is checked again for each bulb. For example, on Wi-Fi a LAN bulb gets TCP even
     * if it is also WAN-enabled, while a non-LAN bulb with wan true and remote_control 1 goes
     * remote. On mobile data, LAN-only bulbs are skipped. With neither network, nothing is sent.
     */
    public void sendBulbCMD(String cmd) {
        if (bulbList != null && bulbList.size() > 0) {
            for (MyBulb myBulb : bulbList) {
                if (NetWorkUtils.isWifiConnected(this)) {//wifi
                    if (myBulb.getLan()) {//lan control
                        TCPManager.getInstance().sendBulbCMD(myBulb.getDevice_id(), cmd);
                    } else if (myBulb.getWan() && myBulb.getRemote_control() == 1) {//wan control
                        // Without a signed-in account the remote path sends nothing for this bulb.
                        if (application.getAccount() != null) {
                            presenter.remoteCMD(myBulb, application.getAccount().getEmail(), cmd);
                        }
                    }

                } else if (NetWorkUtils.isMobileConnected(this)) {//mobile
                    if (myBulb.getWan() && myBulb.getRemote_control() == 1) {
                        if (application.getAccount() != null) {
                            presenter.remoteCMD(myBulb, application.getAccount().getEmail(), cmd);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void remoteExtStateSucceed(BeanExtStat beanExtStat) {

    }

    @Override
    public void onControlSendCmd(String cmd) {
        sendBulbCMD(cmd);
    }

    @Override
    public void onControlLayoutBg(int bgc1) {
        // Lets the hosted fragment recolour the whole screen with the colour it passes.
        llWindRoot.setBackgroundColor(bgc1);
    }

    @Override
    public void onControlClearLayoutBg() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The list is cleared before it is nulled, so any other holder of the same list object
        // also sees it empty. Only the list this instance set is cleared, so a newer instance
        // keeps its own.
        if (bulbList != null && bulbList == ownBulbList) {
            bulbList.clear();
            bulbList = null;
        }
        finish();
    }


}
