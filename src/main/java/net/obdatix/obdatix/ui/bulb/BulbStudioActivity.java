/*
 * Runs the control screen for one or more bulbs. It has a tab bar and a view pager of five control
 * fragments chosen from nine stored entries, plus a console strip whose selection follows the
 * pager. initHolder first makes sure the stored entry table holds the defaults in the current
 * language, then builds tab names and icons from it. initData reads the bulbs from the intent into
 * the static bulbList, seeds a default light state for the first bulb, and maps the tab names to
 * fragments. Fragments send commands back through onControlSendCmd, which picks a TCP or a remote
 * route for each bulb.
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
import android.support.v7.widget.LinearLayoutManager;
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
import net.obdatix.obdatix.dialog.BulbStudioBottomFragment;
import net.obdatix.obdatix.model.CMD;
import net.obdatix.obdatix.model.MyBulb;
import net.obdatix.obdatix.mvp.base.BaseActivity;
import net.obdatix.obdatix.tcp.TCPManager;
import net.obdatix.obdatix.ui.bulb.camera.CameraFragment;
import net.obdatix.obdatix.ui.bulb.color.ColorFragment;
import net.obdatix.obdatix.ui.bulb.flow.FlowFragment;
import net.obdatix.obdatix.ui.bulb.microphone.MicrophoneFragmentNew;
import net.obdatix.obdatix.ui.bulb.more.MoreFragment;
import net.obdatix.obdatix.ui.bulb.music.MusicFragmentNew;
import net.obdatix.obdatix.ui.bulb.mylight.MyLightFragment;
import net.obdatix.obdatix.ui.bulb.off.OffFragment;
import net.obdatix.obdatix.ui.bulb.shake.ShakeFragment;
import net.obdatix.obdatix.ui.bulb.sun.SunFragment;
import net.obdatix.obdatix.ui.noScroll.CustomViewPager;
import net.obdatix.obdatix.util.ImageResUtil;
import net.obdatix.obdatix.util.LogUtil;
import net.obdatix.obdatix.util.NetWorkUtils;
import net.obdatix.obdatix.util.StringUtil;

/**
 * 灯控制台界面
 */
public class BulbStudioActivity extends BaseActivity<View, Object, BulbStudioView, BulbStudioPresenter> implements
        BulbConsoleAdapter.OnBulbConsoleClickListener, View.OnClickListener, ViewPager.OnPageChangeListener,BulbStudioView,
        OnFrag2ActInteraction{
    private static final String TAG = "BulbStudioActivity";
    private static final String DEVICE_KEY = "device_key";
    private static final String STUDIO_TITLE = "studio_key";
    private LinearLayout llBulbRoot;
    private RecyclerView rvBulbConsole;
    private ViewPager vpConsoleShow;
    private LinearLayout llBack;
    private TextView tvTitle;
    private LinearLayout llSetting;
    private BulbStudioBottomFragment studioBottomFragment;

    private BulbConsoleAdapter bulbConsoleAdapter;
    private HiBulbApplication application;
    /**
     * Static so the hosted fragments can read the selected bulbs. Each new instance overwrites it
     * from its intent, and onDestroy of the instance that set it clears and nulls it.
     */
    public static ArrayList<MyBulb> bulbList;
    /**
     * Same reference as bulbList when this instance set it; onDestroy compares the two so it only
     * clears a list that no newer instance has replaced.
     */
    private ArrayList<MyBulb> ownBulbList;
    private BulbFragmentAdapter bulbFragmentAdapter;

    private ColorFragment colorFragment;
    private FlowFragment flowFragment;
    private MoreFragment moreFragment;
    private SunFragment sunFragment;
    private OffFragment offFragment;
    private MicrophoneFragmentNew microphoneFragment;
    private CameraFragment cameraFragment;
    private MyLightFragment myLightFragment;
    //音乐灯模式
    private MusicFragmentNew musicFragmentNew;
    private ShakeFragment shakeFragment;

    /**
     * Last colour passed to setBackgroundColor and returned by getCurrentColor; it is 0 until a
     * fragment sets one.
     */
    private int currentColor;

    private TabLayout tabLayout;
    private CustomViewPager customViewPager;

    /**
     * Opened in initHolder and used for the light-state check in initData; onDestroy closes both
     * the database and the helper.
     */
    private DBLightOpenHelper dbLightOpenHelper;
    private SQLiteDatabase lightDatabase;
    private DBLightState dbLightState = null;
    private DBLightStateService dbLightStateService = null;

    /**
     * Names and icon ids of the five tabs: slots 0 to 3 come from the stored entries, and slot 4
     * is always the notifications/more tab.
     */
    private String[] cNameRes = new String[5];
    private int[] cDrawableRes = new int[5];
    private DBManager dbManager;
    private List<Position> positionList = new ArrayList<>();

    /**
     * rName, cName and cDrawable are parallel: index i gives the localized name, string id and
     * icon key stored for entry id i, nine in all.
     */
    private String[] rName = new String[9];
    private int[] cName = new int[]{
            R.string.switch_bulb, R.string.color, R.string.sun, R.string.mic, R.string.mylight,
            R.string.music, R.string.camera, R.string.flow, R.string.shake_more
    };
    private String[] cDrawable = new String[]{
            "switch", "color", "sun", "mic", "mylight","music", "camera", "flow", "shake"
    };
    //创建Fragment对应选项Map
    public static HashMap<String,Fragment> map = new HashMap<>();

    /**
     * Packs the bulb list and title into the extras that initData and handleIntent read back under
     * the same keys.
     */
    public static void start(Context context, ArrayList<MyBulb> bulbList, String bulbTitle) {
        Intent intent = new Intent(context, BulbStudioActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(DEVICE_KEY, bulbList);
        bundle.putString(STUDIO_TITLE, bulbTitle);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @NonNull
    @Override
    public BulbStudioPresenter createPresenter() {
        return new BulbStudioPresenter(this);
    }

    @Override
    protected int getContentViewId() {
        //保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        return R.layout.activity_bulb_studio_new;
    }

    /**
     * The lint suppression covers vp_console_show being looked up twice, once as a ViewPager and
     * once as a CustomViewPager; both refer to the same view.
     */
    @SuppressLint("CutPasteId")
    @Override
    protected void initHolder() {
        llBulbRoot = (LinearLayout) findViewById(R.id.ll_bulb_root);
        vpConsoleShow = (ViewPager) findViewById(R.id.vp_console_show);
        llBack = (LinearLayout) findViewById(R.id.ll_back);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        llSetting = (LinearLayout) findViewById(R.id.ll_setting);
        rvBulbConsole = (RecyclerView) findViewById(R.id.rv_bulb_console);

        dbManager = new DBManager(this);
        // An empty table is seeded with the nine defaults, ids 0 to 8, in the current language.
        if (dbManager.queryPosition().isEmpty()) {
            for (int i = 0; i < 9; i++) {
                rName[i] = getString(cName[i]);
                positionList.add(new Position((long) i, cDrawable[i], rName[i]));
                dbManager.insertPosition(positionList.get(i));
            }
        }else{
            // Counts how many of the first nine stored texts contain the current localized colour
            // name; the loop expects at least nine rows.
            int times = 0;
            for (int i = 0; i < 9; i++) {
                String a = dbManager.queryPosition().get(i).getText();
                if(a.contains(getString(R.string.color))){
                    times++;
                }
            }
            LogUtil.d(TAG,"--------contain"+times);
            // No match means the stored texts were written from other string values, for example
            // another locale. Each default id is then deleted and reinserted with fresh names;
            // without this, the map lookups in initData would find no fragment for them.
            if(times == 0){
                if(!dbManager.queryPosition().isEmpty()){
                    for (int i = 0; i < 9; i++) {
                        rName[i] = getString(cName[i]);
                        positionList.add(new Position((long) i, cDrawable[i], rName[i]));
                        dbManager.deletePosition(positionList.get(i));
                    }
                    // Reuses the first nine list entries built by the delete loop, so the same ids
                    // and names are inserted.
                    for (int i = 0; i < 9; i++) {
                        rName[i] = getString(cName[i]);
                        positionList.add(new Position((long) i, cDrawable[i], rName[i]));
                        dbManager.insertPosition(positionList.get(i));
                    }
                }
            }

        }

        // Tabs 0 to 3 take stored entries 8, 7, 6 and 5 in that order; for the default order that
        // gives shake, flow, camera and music.
        for (int i = 0; i < 4; i++) {
            cNameRes[i] = dbManager.queryPosition().get(8 - i).getText();
            cDrawableRes[i] = ImageResUtil.getAppIconId(dbManager.queryPosition().get(8 - i).getDrawable());
            // Slot 4 is reassigned on each pass, but always to the fixed more tab.
            cNameRes[4] = getString(R.string.title_notifications);
            cDrawableRes[4] = R.drawable.selector_studio_more;
            // isVisiable is set true as soon as any of the four names lacks the shake text; it is
            // never reset to false here.
            if(!cNameRes[i].contains(getString(R.string.shake_more))){
                HiBulbConstans.isVisiable = true;
            }
        }

        // A single span laid out horizontally, so the console items form one scrolling row.
        rvBulbConsole.setLayoutManager(new GridLayoutManager(this, 1, LinearLayoutManager.HORIZONTAL, false));
        bulbConsoleAdapter = new BulbConsoleAdapter(this);
        rvBulbConsole.setAdapter(bulbConsoleAdapter);

        // Same view as vpConsoleShow, cast to the custom type so that setScanScroll can be called
        // on it.
        customViewPager = (CustomViewPager) findViewById(R.id.vp_console_show);
        customViewPager.setScanScroll(false);

        dbLightOpenHelper = new DBLightOpenHelper(this);
        lightDatabase = dbLightOpenHelper.getWritableDatabase();
        dbLightStateService = new DBLightStateService(BulbStudioActivity.this);

        // Keeps up to three pages on each side of the current one alive; starting on page 1 that
        // covers pages 0 to 4, so all five fragments keep their state.
        vpConsoleShow.setOffscreenPageLimit(3);
        tabLayout = (TabLayout) findViewById(R.id.tl_bulb_console);
    }

    /**
     * Shows the title and publishes it through the static bulbTitle only when the extra is
     * non-empty; an empty title leaves both unchanged.
     */
    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);
        String bulbTitle = intent.getStringExtra(STUDIO_TITLE);
        if (!StringUtil.isEmpty(bulbTitle)) {
            tvTitle.setText(bulbTitle);
            this.bulbTitle = bulbTitle;
        }
    }

    //暴露fragment更新Title方法
    public static String bulbTitle;

    /**
     * The page listener keeps the console selection in step with the pager; the back and settings
     * buttons go to onClick.
     */
    @Override
    public void initListener() {
        super.initListener();
        vpConsoleShow.addOnPageChangeListener(this);
        bulbConsoleAdapter.setOnBulbConsoleClickListener(this);
        llBack.setOnClickListener(this);
        llSetting.setOnClickListener(this);
    }

    /**
     * Reads the shared bulb list, seeds a stored light state for the first bulb, then builds the
     * five pages from cNameRes, so it relies on initHolder having filled that array and opened the
     * database.
     */
    @Override
    protected void initData() {

        LogUtil.d("bindStartMicrophoneService", "-----initData-----");
        application = (HiBulbApplication) getApplication();
        studioBottomFragment = new BulbStudioBottomFragment();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            bulbList = extras.getParcelableArrayList(DEVICE_KEY);
            ownBulbList = bulbList;
        }
        // With more than one bulb the settings button is hidden, since the settings sheet only
        // serves a single bulb.
        if (bulbList != null && bulbList.size() > 1) {
            llSetting.setVisibility(View.GONE);
        }
        if(bulbList != null && bulbList.size() > 0){
            if(dbLightStateService != null && lightDatabase != null){
                // Only the first bulb is checked: when its device id has no record in LIGHTSTATE,
                // a default state built by CMD.cmd_rgb is inserted for it.
                if(!dbLightStateService.checkColumnExists(lightDatabase,"LIGHTSTATE",bulbList.get(0).getDevice_id())){
                    dbLightState = new DBLightState(bulbList.get(0).getDevice_id(),bulbList.get(0).getDevice_name(), CMD.cmd_rgb(0, 0, 0,70,0));
                    dbLightStateService.insert(dbLightState);
                }
            }

        }

        List<Fragment> fragments = new ArrayList<>();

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

        // The map is static, so entries left by an earlier instance are dropped before it is
        // refilled with ten fragments.
        if(!map.isEmpty()){
            map.clear();
        }
        map.put(getString(R.string.switch_bulb),offFragment);
        map.put(getString(R.string.color),colorFragment);
        map.put(getString(R.string.sun),sunFragment);
        map.put(getString(R.string.mic),microphoneFragment);
        map.put(getString(R.string.title_notifications),moreFragment);
        map.put(getString(R.string.mylight),myLightFragment);
        map.put(getString(R.string.music),musicFragmentNew);
        map.put(getString(R.string.camera),cameraFragment);
        map.put(getString(R.string.flow),flowFragment);
        map.put(getString(R.string.shake_more),shakeFragment);

        // Each lookup uses a stored text; a text that matches none of the ten keys yields null for
        // that page.
        fragments.add(map.get(cNameRes[0]));
        fragments.add(map.get(cNameRes[1]));
        fragments.add(map.get(cNameRes[2]));
        fragments.add(map.get(cNameRes[3]));
        fragments.add(map.get(cNameRes[4]));

        bulbFragmentAdapter = new BulbFragmentAdapter(getSupportFragmentManager());
        bulbFragmentAdapter.setFragmentsData(fragments);
        vpConsoleShow.setAdapter(bulbFragmentAdapter);

        // setupWithViewPager makes one tab per adapter page, five here, and each tab then gets a
        // custom view built from the same name and icon slots.
        tabLayout.setupWithViewPager(vpConsoleShow);
        for (int i = 0; i < tabLayout.getTabCount(); i++)
            tabLayout.getTabAt(i).setCustomView(bulbFragmentAdapter.getTabView(i, this, cNameRes, cDrawableRes, tabLayout));

        // Opens on page 1 without animation and marks the matching console item, so the second tab
        // is the start screen.
        bulbConsoleAdapter.setSelectView(1);
        vpConsoleShow.setCurrentItem(1, false);
    }

    @Override
    public void onBulbConsoleClickListener(int position, int code) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.ll_setting:
                // The sheet is shown only for exactly one bulb; with an empty or null list the tap
                // does nothing.
                if (bulbList != null && bulbList.size() == 1) {
                    studioBottomFragment.show(getSupportFragmentManager(), bulbList.get(0));
                }
                break;
        }
    }

    public int getCurrentColor() {
        return currentColor;
    }

    /**
     * Sends cmd to every bulb in the shared list, choosing the route for each bulb by connection
     * type. On Wi-Fi a bulb flagged LAN gets the command over TCP. Otherwise, and on mobile data,
     * it goes through the presenter only if the bulb is WAN, has remote control 1 and an account
     * is logged in. Example: on Wi-Fi with one LAN bulb and one remote-only bulb, the first goes
     * via TCPManager and the second via remoteCMD; on neither network nothing is sent.
     */
    public void sendBulbCMD(String cmd) {
        if (bulbList != null && bulbList.size() > 0)
            for (MyBulb bulb : bulbList) {
                if (NetWorkUtils.isWifiConnected(BulbStudioActivity.this)) {
                    // The LAN route wins even when the bulb is also WAN.
                    if (bulb.getLan())
                        TCPManager.getInstance().sendBulbCMD(bulb.getDevice_id(), cmd);
                    else if (bulb.getWan() && bulb.getRemote_control() == 1 && application.getAccount() != null) {
                        presenter.remoteCMD(bulb, application.getAccount().getEmail(), cmd);
                    }
                } else if (NetWorkUtils.isMobileConnected(BulbStudioActivity.this)) {
                    if (bulb.getWan() && bulb.getRemote_control() == 1 && application.getAccount() != null) {
                        presenter.remoteCMD(bulb, application.getAccount().getEmail(), cmd);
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

    /**
     * 设置背景颜色
     *
     * @param backgroundColor
     */
    private void setBackgroundColor(int backgroundColor) {
        llBulbRoot.setBackgroundColor(backgroundColor);
        currentColor = backgroundColor;
    }

    /**
     * 清空背景色
     */
    private void clearBackgroundColor() {
        llBulbRoot.setBackgroundResource(R.drawable.s2);
    }

    @Override
    public void onControlLayoutBg(int backgroundColor) {
        setBackgroundColor(backgroundColor);
    }

    @Override
    public void onControlClearLayoutBg() {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the console strip's highlighted item equal to the page index.
        bulbConsoleAdapter.setSelectView(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onBackPressed() {

        // Back first closes the settings sheet if it is showing, and finishes the screen only when
        // it is not.
        if (studioBottomFragment.isVisible()) {
            studioBottomFragment.dismiss();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static list only when it is still the one this instance read; a newer
        // instance that already replaced it keeps its own list.
        if(bulbList != null && bulbList == ownBulbList){
            bulbList.clear();
            bulbList = null;
        }
        if(lightDatabase != null){
            lightDatabase.close();
        }
        if(dbLightOpenHelper != null){
            dbLightOpenHelper.close();
        }
        if(positionList != null){
            positionList.clear();
            positionList = null;
        }
        this.finish();
    }
}
