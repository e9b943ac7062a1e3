/*
 * Hosts a five-tab control screen for one or more bulbs, with the display kept awake. initHolder
 * seeds or rewrites a nine-row position table through DBManager, then takes the labels and icons
 * for the first four tabs from rows 8 down to 5. The fifth tab is always the "more" entry.
 * initData turns those labels into fragments through tankMap, then wires up the ViewPager, the
 * TabLayout and the console adapter. Fragments call back through OnFrag2ActInteraction to send
 * commands, which sendBulbCMD routes per bulb, and to tint the root layout. bulbList, bulbTitle
 * and tankMap are static, so they are shared across instances.
 */
package net.obdatix.obdatix.ui.bulb;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.obdatix.obdatix.HiBulbApplication;
import net.obdatix.obdatix.HiBulbConstans;
import net.obdatix.obdatix.R;
import net.obdatix.obdatix.adapter.BulbConsoleAdapter;
import net.obdatix.obdatix.adapter.BulbFragmentAdapter;
import net.obdatix.obdatix.bean.BeanExtStat;
import net.obdatix.obdatix.database.DBLightOpenHelper;
import net.obdatix.obdatix.database.DBLightState;
import net.obdatix.obdatix.database.DBLightStateService;
import net.obdatix.obdatix.database.DBManager;
import net.obdatix.obdatix.database.Position;
import net.obdatix.obdatix.dialog.TankBulbBottomFragment;
import net.obdatix.obdatix.model.CMD;
import net.obdatix.obdatix.model.MyBulb;
import net.obdatix.obdatix.mvp.base.BaseActivity;
import net.obdatix.obdatix.tcp.TCPManager;
import net.obdatix.obdatix.ui.bulb.camera.CameraFragment;
import net.obdatix.obdatix.ui.bulb.color.ColorFragment;
import net.obdatix.obdatix.ui.bulb.color.ColorFragmentTank;
import net.obdatix.obdatix.ui.bulb.flow.FlowFragment;
import net.obdatix.obdatix.ui.bulb.microphone.MicrophoneFragmentNew;
import net.obdatix.obdatix.ui.bulb.more.MoreFragment;
import net.obdatix.obdatix.ui.bulb.more.MoreFragmentTank;
import net.obdatix.obdatix.ui.bulb.music.MusicFragmentNew;
import net.obdatix.obdatix.ui.bulb.mylight.MyLightFragment;
import net.obdatix.obdatix.ui.bulb.off.OffFragment;
import net.obdatix.obdatix.ui.bulb.off.OffFragmentTank;
import net.obdatix.obdatix.ui.bulb.shake.ShakeFragment;
import net.obdatix.obdatix.ui.bulb.sun.SunFragment;
import net.obdatix.obdatix.ui.bulb.sun.SunFragmentTank;
import net.obdatix.obdatix.ui.noScroll.CustomViewPager;
import net.obdatix.obdatix.util.ImageResUtil;
import net.obdatix.obdatix.util.LogUtil;
import net.obdatix.obdatix.util.NetWorkUtils;
import net.obdatix.obdatix.util.StringUtil;

public class TankBulbActivity extends BaseActivity<View, Object, BulbStudioView, BulbStudioPresenter> implements BulbConsoleAdapter.OnBulbConsoleClickListener, View.OnClickListener, ViewPager.OnPageChangeListener, BulbStudioView, OnFrag2ActInteraction {
    private static final String TAG = "TankBulbActivity";
    private LinearLayout llBulbRoot;
    private ViewPager vpConsoleShow;
    private LinearLayout llBack;
    private TextView tvTitle;
    private LinearLayout llSetting;
    private RecyclerView rvBulbConsole;
    private static final String DEVICE_KEY = "device_key";
    private static final String STUDIO_TITLE = "studio_key";
    /**
     * Static so that other classes can reach the current bulbs. Each new instance overwrites it in
     * initData.
     */
    public static ArrayList<MyBulb> bulbList;
    /**
     * Records which list this instance put into bulbList, so that onDestroy clears it only while
     * it is still that list.
     */
    private ArrayList<MyBulb> ownBulbList;
    /**
     * The last non-empty title received. A start with no title leaves the previous value in place.
     */
    public static String bulbTitle;
    private HiBulbApplication application;
    private TabLayout tabLayout;
    private BulbConsoleAdapter bulbConsoleAdapter;
    private BulbFragmentAdapter bulbFragmentAdapter;
    private CustomViewPager customViewPager;

    private TankBulbBottomFragment studioBottomFragment;
    private SQLiteDatabase lightDatabase;
    private DBLightOpenHelper dbLightOpenHelper;
    private DBLightState dbLightState = null;
    private DBLightStateService dbLightStateService = null;
    /**
     * Labels and icon ids for the five tabs, filled in initHolder. Index 4 always holds the "more"
     * entry.
     */
    private String[] cNameRes = new String[5];
    private int[] cDrawableRes = new int[5];
    private DBManager dbManager;
    private List<Position> positionList= new ArrayList<>();

    /**
     * rName, cName and cDrawable are parallel arrays of the nine default positions. Index i gives
     * position id i, its drawable key and its label string.
     */
    private String[] rName = new String[9];
    private int[] cName = new int[]{R.string.switch_bulb, R.string.color, R.string.sun, R.string.mic, R.string.mylight, R.string.music, R.string.camera, R.string.flow, R.string.shake_more};
    private String[] cDrawable = new String[]{"switch", "color", "sun", "mic", "mylight", "music", "camera", "flow", "shake"};
    /**
     * Maps each localized label to its fragment. initData looks up the stored position texts here,
     * so a key must match a stored text exactly.
     */
    public static HashMap<String, Fragment> tankMap = new HashMap<>();
    public static void start(Context context, ArrayList<MyBulb> bulbList, String title) {
        Intent starter = new Intent(context, TankBulbActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(DEVICE_KEY, bulbList);
        bundle.putString(STUDIO_TITLE, title);
        starter.putExtras(bundle);
        context.startActivity(starter);
    }

    @NonNull
    @Override
    public BulbStudioPresenter createPresenter() {
        return new BulbStudioPresenter(this);
    }

    @Override
    protected int getContentViewId() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); //保持常亮状态
        return R.layout.activity_tank_bulb;
    }

    @SuppressLint("CutPasteId")
    @Override
    protected void initHolder() {
        llBulbRoot = findViewById(R.id.ll_bulb_root_tank);
        vpConsoleShow = findViewById(R.id.vp_console_show_tank);
        llBack = findViewById(R.id.ll_back_tank);
        tvTitle = findViewById(R.id.tv_title_tank);
        llSetting = findViewById(R.id.ll_setting_tank);
        rvBulbConsole = findViewById(R.id.rv_bulb_console_tank);
        //数据库
        dbManager = new DBManager(this);
        // On the first run the table is empty, so the nine defaults are written with ids 0 to 8.
        if (dbManager.queryPosition().isEmpty() ) {
            for (int i = 0; i < 9; i++) {
                rName[i] = getString(cName[i]);
                positionList.add(new Position((long) i,  cDrawable[i], rName[i]));
                dbManager.insertPosition(positionList.get(i));
            }
        }else{
            int size = 0;
            // This loop expects at least nine stored rows. It counts the rows whose text contains
            // the current color label. A count of zero means no stored text matches the current
            // strings, and all nine rows are then rewritten.
            for (int i = 0; i<9;i++){
                if (dbManager.queryPosition().get(i).getText().contains(getString(R.string.color))){
                    size ++;
                }
            }
            LogUtil.d(TAG, "--------contain"+size);
            if (size==0 && !dbManager.queryPosition().isEmpty()) {

                // Deletes the rows by default ids 0 to 8, then inserts again. In the second loop
                // get(i) still returns the first nine entries, so the rows written back are the
                // defaults.
                for (int i = 0; i < 9; i++) {
                    rName[i] = getString(cName[i]);
                    positionList.add(new Position((long) i,  cDrawable[i], rName[i]));
                    dbManager.deletePosition(positionList.get(i));
                }

                for (int i = 0; i < 9; i++) {
                    rName[i] = getString(cName[i]);
                    positionList.add(new Position((long) i,  cDrawable[i], rName[i]));
                    dbManager.insertPosition(positionList.get(i));
                }
            }
        }

        // Reads the rows in reverse order. For example, i=0 reads row 8 and i=3 reads row 5, so
        // tabs 0 to 3 show rows 8, 7, 6 and 5. Index 4 is set to the same "more" values on every
        // pass.
        for (int i = 0; i < 4; i++) {
            cNameRes[i] = dbManager.queryPosition().get(8 - i).getText();
            cDrawableRes[i] = ImageResUtil.getAppIconId(dbManager.queryPosition().get(8 - i).getDrawable());
            cNameRes[4] = getString(R.string.title_notifications);//第五个默认为更多
            cDrawableRes[4] = R.drawable.selector_studio_more;//第五个默认为更多
            // Set to true once any of the four names lacks the shake_more text. It is never set
            // back to false here.
            if (!cNameRes[i].contains(getString(R.string.shake_more))) {
                HiBulbConstans.isVisiable = true;
            }
        }
        rvBulbConsole.setLayoutManager(new GridLayoutManager(this, 1, GridLayoutManager.HORIZONTAL, false));
        bulbConsoleAdapter = new BulbConsoleAdapter(this);
        rvBulbConsole.setAdapter(bulbConsoleAdapter);
        // for CustomViewPager
        customViewPager = (CustomViewPager) findViewById(R.id.vp_console_show_tank);
        customViewPager.setScanScroll(false);
        dbLightOpenHelper = new DBLightOpenHelper(TankBulbActivity.this);
        // The writable database stays open until onDestroy closes it, along with its helper.
        lightDatabase = dbLightOpenHelper.getWritableDatabase();
        dbLightStateService = new DBLightStateService(TankBulbActivity.this);
        // With five pages, starting on page 1 with a limit of 3 covers pages 0 to 4, so all five
        // tab fragments stay alive.
        vpConsoleShow.setOffscreenPageLimit(3); //设置预加载个数  默认一般只会加载左右一个  像本页默认加载左右各一个 设为3则会加载左右各3个
        tabLayout = (TabLayout) findViewById(R.id.tl_bulb_console_tank);

    }

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);
        String studioTitle = intent.getStringExtra(STUDIO_TITLE);
        if (!StringUtil.isEmpty(studioTitle)) {
            tvTitle.setText(studioTitle);
            bulbTitle = studioTitle;
        }
    }

    @Override
    public void initListener() {
        super.initListener();
        vpConsoleShow.addOnPageChangeListener(this);
        bulbConsoleAdapter.setOnBulbConsoleClickListener(this);
        llBack.setOnClickListener(this);
        llSetting.setOnClickListener(this);
    }

    /**
     * Relies on initHolder having already filled cNameRes and cDrawableRes and created tabLayout,
     * the database objects and bulbConsoleAdapter.
     */
    @Override
    protected void initData() {
        LogUtil.d("bindStartMicrophoneService", "-----initData-----");
        application = (HiBulbApplication) getApplication();
        studioBottomFragment = new TankBulbBottomFragment();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            bulbList = extras.getParcelableArrayList(DEVICE_KEY);
            // Kept so that onDestroy can tell whether the static bulbList still refers to this
            // instance's list.
            ownBulbList = bulbList;
        }
        // More than one bulb hides settings, and onClick opens the sheet only for exactly one
        // bulb.
        if (bulbList != null && bulbList.size() > 1) {
            llSetting.setVisibility(View.GONE);
        }
        if (bulbList != null && bulbList.size()>0) {
            if(dbLightStateService !=null && lightDatabase!=null) {
                // Seeds a state row only for the first bulb, and only when the check finds no
                // entry for its device id. The stored command is built with CMD.cmd_rgb.
                if (!dbLightStateService.checkColumnExists(lightDatabase, "LIGHTSTATE", bulbList.get(0).getDevice_id())) {
                    dbLightState = new DBLightState(bulbList.get(0).getDevice_id(), bulbList.get(0).getDevice_name(), CMD.cmd_rgb(0, 0, 0, 70, 0));
                    dbLightStateService.insert(dbLightState);
                }
            }
        }
        List<Fragment> fragmentList = new ArrayList<>();
        microphoneFragment = new MicrophoneFragmentNew();
        offFragment = new OffFragment();
        sunFragment = new SunFragment();
        colorFragment = new ColorFragment();
        moreFragment = new MoreFragment();
        myLightFragment = new MyLightFragment();
        musicFragmentNew = new MusicFragmentNew();
        cameraFragment = new CameraFragment();
        flowFragment = new FlowFragment();
        shakeFragment = new ShakeFragment();
        colorFragmentTank = new ColorFragmentTank();
        sunFragmentTank = new SunFragmentTank();
        moreFragmentTank = new MoreFragmentTank();
        offFragmentTank = new OffFragmentTank();
        // Clears the map so that a previous instance's fragments do not stay reachable under the
        // same labels.
        if (!tankMap.isEmpty()) {
            tankMap.clear();
        }
        tankMap.put(getString(R.string.switch_bulb), offFragmentTank);
        tankMap.put(getString(R.string.color), colorFragmentTank);
        tankMap.put(getString(R.string.sun), sunFragmentTank);
        tankMap.put(getString(R.string.mic), microphoneFragment);
        tankMap.put(getString(R.string.title_notifications), moreFragmentTank);
        tankMap.put(getString(R.string.mylight), myLightFragment);
        tankMap.put(getString(R.string.music), musicFragmentNew);
        tankMap.put(getString(R.string.camera), cameraFragment);
        tankMap.put(getString(R.string.flow), flowFragment);
        tankMap.put(getString(R.string.shake_more), shakeFragment);
        // Tab order follows cNameRes, so the fragment for stored row 8 becomes page 0 and the
        // "more" fragment becomes page 4.
        fragmentList.add(tankMap.get(cNameRes[0]));
        fragmentList.add(tankMap.get(cNameRes[1]));
        fragmentList.add(tankMap.get(cNameRes[2]));
        fragmentList.add(tankMap.get(cNameRes[3]));
        fragmentList.add(tankMap.get(cNameRes[4]));
        bulbFragmentAdapter = new BulbFragmentAdapter(getSupportFragmentManager());
        bulbFragmentAdapter.setFragmentsData(fragmentList);
        vpConsoleShow.setAdapter(bulbFragmentAdapter);
        tabLayout.setupWithViewPager(vpConsoleShow);

        // Must run after setupWithViewPager, which creates one tab per adapter page. Each tab gets
        // a custom view built from the label and icon at its index.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            tabLayout.getTabAt(i).setCustomView(bulbFragmentAdapter.getTabView(i, TankBulbActivity.this, cNameRes, cDrawableRes, tabLayout));
        }
        // Opens on tab index 1. The console highlight and the pager are set to the same index, and
        // false skips the scroll animation.
        bulbConsoleAdapter.setSelectView(1);// default select 1
        vpConsoleShow.setCurrentItem(1, false);
    }




    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back_tank:
                finish();
                break;
            case R.id.ll_setting_tank:
                if (bulbList != null && bulbList.size() == 1) {
                    studioBottomFragment.show(getSupportFragmentManager(), bulbList.get(0));
                }
                break;
        }
    }

    private int currentColor;

    @Override
    public void onBulbConsoleClickListener(int position, int itemData) {

    }

    public int getCurrentColor() {
        return currentColor;
    }

    @Override
    public void onControlClearLayoutBg() {

    }

    /**
     * Called by a hosted fragment to send a command string to every bulb on this screen.
     */
    @Override
    public void onControlSendCmd(String cmd) {
        sendBulbCMD(cmd);
    }

    /**
     * Called by a hosted fragment to tint the screen. The color is also remembered for
     * getCurrentColor.
     */
    @Override
    public void onControlLayoutBg(int color) {
        setBackgroundColor(color);
    }

    /**
     * Each bulb gets its own route. On Wi-Fi, LAN bulbs go over TCP, and otherwise WAN bulbs with
     * remote_control equal to 1 go through the presenter when an account is logged in. On mobile
     * data only that remote route is used. With neither connection, or when no rule matches a
     * bulb, nothing is sent to it.
     */
    public void sendBulbCMD(String cmd) {
        if (bulbList != null && bulbList.size() > 0) {
            for (MyBulb myBulb : bulbList) {
                if (NetWorkUtils.isWifiConnected(this)) {
                    if (myBulb.getLan()) {
                        TCPManager.getInstance().sendBulbCMD(myBulb.getDevice_id(), cmd);
                    } else if (myBulb.getWan() && myBulb.getRemote_control() == 1) {
                        //走远程
                        if (application.getAccount() != null) {
                            presenter.remoteCMD(myBulb, application.getAccount().getEmail(), cmd);
                        }
                    }
                } else if (NetWorkUtils.isMobileConnected(this)) {
                    if (myBulb.getWan() && myBulb.getRemote_control() == 1) {
                        //走远程
                        if (application.getAccount() != null) {
                            presenter.remoteCMD(myBulb, application.getAccount().getEmail(), cmd);
                        }
                    }
                }
            }
        }
    }

    /**
     * Saves the color so that getCurrentColor returns the last tint applied.
     */
    private void setBackgroundColor(int mColor) {
        llBulbRoot.setBackgroundColor(mColor);
        currentColor = mColor;
    }

    private void clearBackgroundColor() {
        llBulbRoot.setBackgroundResource(R.drawable.s2);
    }


    private ColorFragment colorFragment;
    private FlowFragment flowFragment;
    private SunFragment sunFragment;
    private OffFragment offFragment;
    private CameraFragment cameraFragment;
    private MicrophoneFragmentNew microphoneFragment;
    private MoreFragment moreFragment;
    private MusicFragmentNew musicFragmentNew;
    private MyLightFragment myLightFragment;
    private ShakeFragment shakeFragment;
    private ColorFragmentTank colorFragmentTank;
    private SunFragmentTank sunFragmentTank;
    private MoreFragmentTank moreFragmentTank;
    private OffFragmentTank offFragmentTank;


    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    /**
     * Keeps the console adapter's highlighted item in step with the visible page.
     */
    @Override
    public void onPageSelected(int i) {
        bulbConsoleAdapter.setSelectView(i);
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void remoteExtStateSucceed(BeanExtStat beanExtState) {

    }


    @Override
    public void onBackPressed() {
        // Back first closes the bottom sheet if it is showing, and closes the screen only on a
        // second press.
        if (studioBottomFragment.isVisible()) {
            studioBottomFragment.dismiss();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared only if it is still the list this instance set, so a newer instance keeps its own.
        if (bulbList != null && bulbList == ownBulbList) {
            bulbList.clear();
            bulbList = null;
        }
        // Closes the database before its open helper.
        if (lightDatabase != null) {
            lightDatabase.close();
        }
        if (dbLightOpenHelper != null) {
            dbLightOpenHelper.close();
        }
        finish();
    }
}
