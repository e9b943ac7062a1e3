/*
 * Shows a control screen for one or more bulbs passed in the launch intent, with a two-column
 * button grid and a two-page pager kept in step with each other. Button taps switch the page, and
 * the off and on buttons also build a command that sendBulbCMD routes to each bulb: through
 * TCPManager for LAN bulbs, or through the presenter's remote call for WAN bulbs with remote
 * control enabled. A command stored for the first bulb is read from the LIGHTSTATE table, and a
 * default row is inserted when none exists. Fragments ask for commands through onControlSendCmd,
 * which takes the same route.
 */
package net.obdatix.obdatix.ui.bulb;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.obdatix.obdatix.HiBulbApplication;
import net.obdatix.obdatix.R;
import net.obdatix.obdatix.adapter.BulbActivityAdapter;
import net.obdatix.obdatix.adapter.BulbFragmentAdapter;
import net.obdatix.obdatix.bean.BeanExtStat;
import net.obdatix.obdatix.database.DBLightOpenHelper;
import net.obdatix.obdatix.database.DBLightState;
import net.obdatix.obdatix.database.DBLightStateService;
import net.obdatix.obdatix.dialog.BulbBottomFragment;
import net.obdatix.obdatix.model.CMD;
import net.obdatix.obdatix.model.MyBulb;
import net.obdatix.obdatix.mvp.base.BaseActivity;
import net.obdatix.obdatix.tcp.TCPManager;
import net.obdatix.obdatix.ui.bulb.off.OffFragmentBulb2;
import net.obdatix.obdatix.ui.bulb.sun.SunFragmentBulb2;
import net.obdatix.obdatix.ui.noScroll.CustomViewPager;
import net.obdatix.obdatix.util.NetWorkUtils;
import net.obdatix.obdatix.util.StringUtil;

public class BulbActivity extends BaseActivity<View,Object,BulbStudioView,BulbStudioPresenter> implements
        BulbActivityAdapter.OnBulbActivityClickListener, View.OnClickListener, ViewPager.OnPageChangeListener, BulbStudioView, OnFrag2ActInteraction {
    private static final String TAG = BulbActivity.class.getSimpleName();
    private static final String DEVICE_KEY = "device_key";
    private static final String STUDIO_TITLE = "studio_key";
    private SQLiteDatabase lightDatabase;
    private SunFragmentBulb2 sunFragmentbulb2;
    private OffFragmentBulb2 offFragment;
    private BulbActivityAdapter bulbActivityAdapter;
    private RecyclerView rvBulbConsole;
    private ViewPager vpConsoleShow;
    private LinearLayout llBack;
    private LinearLayout llSetting;
    private TextView tvTitle;
    /**
     * Static, so all instances share it. initData sets it from the intent and onDestroy clears it
     * to null if it still holds the list this instance set.
     */
    public static ArrayList<MyBulb> bulbList;
    /**
     * Kept only for the reference comparison in onDestroy.
     */
    private ArrayList<MyBulb> ownBulbList;
    private BulbBottomFragment bottomFragment;
    private BulbFragmentAdapter bulbFragmentAdapter;
    private int currentColor;
    private LinearLayout llBulbRoot;
    private CustomViewPager customViewPager;
    /**
     * Passes the bulbs as a parcelable list and the title under the two keys that initData and
     * handleIntent read back.
     */
    public static void start(Context context, ArrayList<MyBulb> bulbsData, String studioTitle) {
        Intent intent = new Intent(context, BulbActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(DEVICE_KEY, bulbsData);
        bundle.putString(STUDIO_TITLE, studioTitle);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected int getContentViewId() {
        // Adds the keep-screen-on flag to this window while returning the layout, so the screen
        // stays on while this activity is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        return R.layout.activity_bulb_new;
    }

    @Override
    protected void initHolder() {
        llBulbRoot = (LinearLayout) findViewById(R.id.ll_bulb_root_two);
        vpConsoleShow = (ViewPager) findViewById(R.id.vp_console_show_two);
        llBack = (LinearLayout) findViewById(R.id.ll_back);
        tvTitle = (TextView) findViewById(R.id.tv_title_two);
        llSetting = (LinearLayout) findViewById(R.id.ll_setting_two);
        rvBulbConsole = (RecyclerView) findViewById(R.id.rv_bulb_console_two);
        // Two columns of console buttons; a button's position is also the pager page it selects.
        rvBulbConsole.setLayoutManager(new GridLayoutManager(this, 2));
        bulbActivityAdapter = new BulbActivityAdapter(this);
        rvBulbConsole.setAdapter(bulbActivityAdapter);
        // Same view id as vpConsoleShow, cast to CustomViewPager so that setScanScroll(false) can
        // be applied to it.
        customViewPager=(CustomViewPager)findViewById(R.id.vp_console_show_two);
        customViewPager.setScanScroll(false);
        dbLightOpenHelper = new DBLightOpenHelper(this);
        // The writable database stays open for the existence checks in initData and in the off
        // button, and it is closed through the helper in onDestroy.
        lightDatabase = dbLightOpenHelper.getWritableDatabase();

        dbLightStateService = new DBLightStateService(this);
    }
    private DBLightOpenHelper dbLightOpenHelper;
    private DBLightState dbLightState = null;
    private DBLightStateService dbLightStateService = null;
    private HiBulbApplication application;

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);
        String studioTitle = intent.getStringExtra(STUDIO_TITLE);
        // An empty or missing title leaves the layout's own title text.
        if (!StringUtil.isEmpty(studioTitle)) {
            tvTitle.setText(studioTitle);
        }
    }

    @Override
    protected void initData() {
        application = (HiBulbApplication) getApplication();
        bottomFragment = new BulbBottomFragment();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Replaces the shared static list with this intent's list; without extras, the static
            // field keeps whatever another instance left there.
            bulbList = bundle.getParcelableArrayList(DEVICE_KEY);
            ownBulbList = bulbList;
        }
        // The settings sheet opens only for exactly one bulb, so the button is hidden for groups.
        if (bulbList != null && bulbList.size() > 1) {
            llSetting.setVisibility(View.GONE);
        }
        if (bulbList != null && bulbList.size() > 0) {
            if (dbLightStateService != null) {
                if (lightDatabase != null) {
                    // Only the first bulb gets a row: if the service reports none for its device
                    // id, a row holding a default rgb command is inserted, and the off button
                    // later reads it.
                    if (!dbLightStateService.checkColumnExists(lightDatabase, "LIGHTSTATE",
                            bulbList.get(0).getDevice_id())) {
                        dbLightState = new DBLightState(
                                bulbList.get(0).getDevice_id(), bulbList.get(0).getDevice_name(),
                                CMD.cmd_rgb(0, 0, 0, 70, 0));
                        dbLightStateService.insert(dbLightState);
                    }
                }
            }
        }

        List<Fragment> fragmentList = new ArrayList<>();
        offFragment = new OffFragmentBulb2();
        sunFragmentbulb2 = new SunFragmentBulb2();
        fragmentList.add(offFragment);
        fragmentList.add(sunFragmentbulb2);
        bulbFragmentAdapter = new BulbFragmentAdapter(getSupportFragmentManager());
        bulbFragmentAdapter.setFragmentsData(fragmentList);
        vpConsoleShow.setAdapter(bulbFragmentAdapter);
        // Selects button 2 in the grid and asks the pager for item 2; with only two fragments,
        // ViewPager clamps that request to its last page, index 1.
        bulbActivityAdapter.setSelectView(2);
        vpConsoleShow.setCurrentItem(2, false);
    }

    @Override
    public void initListener() {
        super.initListener();
        vpConsoleShow.addOnPageChangeListener(this);
        bulbActivityAdapter.setOnBulbActivityClickListener(this);
        llBack.setOnClickListener(this);
        llSetting.setOnClickListener(this);
    }

    @NonNull
    @Override
    public BulbStudioPresenter createPresenter() {
        return new BulbStudioPresenter(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the grid's highlighted button in step whenever the page changes, including changes
        // made by setCurrentItem.
        bulbActivityAdapter.setSelectView(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_back:
                finish();
                break;

            case R.id.ll_setting_two:
                // Shows the sheet for a single bulb only; with zero or several bulbs the tap does
                // nothing.
                if (bulbList != null && bulbList.size() == 1) {
                    bottomFragment.show(getSupportFragmentManager(), bulbList.get(0));
                }
                break;
        }
    }

    @Override
    public void onBulbActivityClickListener(int position, int textStringId) {
        // Every button switches the page first; only off and on also send a command.
        vpConsoleShow.setCurrentItem(position, false);

        switch (textStringId) {
            case R.string.off:
                if (bulbList != null && bulbList.size() > 0) {
                    // The stored command is read for the first bulb only but is sent to every bulb
                    // in the list; without a stored row, the same default rgb command used in
                    // initData is sent.
                    if (dbLightStateService.checkColumnExists(lightDatabase, "LIGHTSTATE",
                            bulbList.get(0).getDevice_id())) {

                        sendBulbCMD(dbLightStateService.query(bulbList.get(0).getDevice_id()).getCMD());
                    }else {
                        sendBulbCMD(CMD.cmd_rgb(0,0,0,70,0));
                    }
                }
                offFragment.bulbOff();


                break;

            case R.string.on:
                // Changes the root background and sends an all-zero rgb command to every bulb.
                llBulbRoot.setBackgroundResource(R.drawable.s2);
                sendBulbCMD(CMD.cmd_rgb(0,0,0,0,0));
                offFragment.bulbOn();
                break;

        }
    }

    /**
     * Each bulb is routed on its own: LAN bulbs go through TCPManager, which ignores ids it holds
     * no connection for, and other WAN bulbs with remote_control 1 go to the presenter with the
     * signed-in account's email, skipped when there is no account. Bulbs that match neither route
     * get no command, and nothing is reported back.
     */
    public void sendBulbCMD(String cmd) {
        if (bulbList != null && bulbList.size() > 0) {
            for (MyBulb bulb : bulbList) {
                if (bulb.getLan()) {
                    TCPManager.getInstance().sendBulbCMD(bulb.getDevice_id(), cmd);
                } else if (bulb.getWan() && bulb.getRemote_control() == 1) {
                    if (application.getAccount() != null) {
                        presenter.remoteCMD(bulb, application.getAccount().getEmail(), cmd);
                    }
                } else if (NetWorkUtils.isMobileConnected(this) && bulb.getWan() && bulb.getRemote_control() == 1) {
                    if (application.getAccount() != null) {
                        presenter.remoteCMD(bulb, application.getAccount().getEmail(), cmd);
                    }
                }
            }
        }
    }

    @Override
    public void remoteExtStateSucceed(BeanExtStat extStat) {

    }

    @Override
    public void onControlSendCmd(String cmd) {
        // Commands requested through OnFrag2ActInteraction follow the same per-bulb routing as the
        // buttons.
        sendBulbCMD(cmd);
    }


    public int getCurrentColor() {
        return currentColor;
    }


    @Override
    public void onControlLayoutBg(int currentColor) {

    }

    @Override
    public void onControlClearLayoutBg() {
    }

    @Override
    public void onBackPressed() {
        // Back first closes the bottom sheet when it is showing and finishes the activity only
        // otherwise.
        if (bottomFragment.isVisible()) {
            bottomFragment.dismiss();
        } else {
            finish();
        }
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Because the list is static, it is cleared only if it is still the list this instance
        // set, so a newer instance keeps its own.
        if (bulbList != null && bulbList == ownBulbList) {
            bulbList.clear();
            bulbList = null;
        }
        if (dbLightOpenHelper != null) {
            // Closes the helper that opened lightDatabase in initHolder.
            dbLightOpenHelper.close();
        }
        finish();
    }
}
