/*
 * Main screen of the app: a three-tab pager of device, group and scene fragments, a side drawer of
 * help pages, device management, update checks and sharing, and a popup menu for adding devices,
 * groups and scenes. Setup is split across overridden hooks. initHolder binds views and registers
 * the broadcast receiver, push, analytics, preferences and share objects; initListener attaches
 * clicks and the event bus; initData builds the pager and starts a version check. Login state read
 * from HiBulbApplication gates the add and manage actions. A login-succeeded bus event fills the
 * drawer header and saves the account through the presenter, while logout clears it and tells all
 * three fragments. onDestroy undoes the receiver and bus registrations.
 */
package net.obdatix.obdatix.ui.launch;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.stat.MtaSDkException;
import com.tencent.stat.StatService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.obdatix.obdatix.HiBulbApplication;
import net.obdatix.obdatix.R;
import net.obdatix.obdatix.adapter.BulbFragmentAdapter;
import net.obdatix.obdatix.database.Account;
import net.obdatix.obdatix.database.DBManager;
import net.obdatix.obdatix.event.BaseEventModel;
import net.obdatix.obdatix.event.BulbEvent;
import net.obdatix.obdatix.mvp.base.BaseActivity;
import net.obdatix.obdatix.receiver.MsgReceiver;
import net.obdatix.obdatix.ui.about.AboutActivity;
import net.obdatix.obdatix.ui.device.add.AddBulbActivity;
import net.obdatix.obdatix.ui.device.manager.BulbManagerActivity;
import net.obdatix.obdatix.ui.home.BulbGroupFragment;
import net.obdatix.obdatix.ui.home.BulbHomeFragment;
import net.obdatix.obdatix.ui.home.BulbSceneFragment;
import net.obdatix.obdatix.ui.update.CheckVersionInfoTask;
import net.obdatix.obdatix.ui.update.CheckVersionInfoTaskOld;
import net.obdatix.obdatix.ui.update.PermisionUtils;
import net.obdatix.obdatix.ui.user.login.LoginActivity;
import net.obdatix.obdatix.ui.web.WebDetailActivity;
import net.obdatix.obdatix.util.BottomSheetDialogUtil;
import net.obdatix.obdatix.util.CheckNetUtil;
import net.obdatix.obdatix.util.DialogManager;
import net.obdatix.obdatix.util.LogUtil;
import net.obdatix.obdatix.util.LogcatHelper;
import net.obdatix.obdatix.util.StringUtil;
import net.obdatix.obdatix.util.ToastUtil;
import net.obdatix.obdatix.util.WechatShareManager;
import net.obdatix.obdatix.view.CommonPopupWindow;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 主页面: 颜色灯泡、开关灯泡、日照灯泡
 */
public class MainActivity extends BaseActivity<View, Object, MainView, MainPresenter> implements NavigationView.OnNavigationItemSelectedListener,MainView,View.OnClickListener, CommonPopupWindow.OnPopupItemClickListener,
        BottomSheetDialogUtil.OnSheetDialogItemClickListener,ViewPager.OnPageChangeListener {

    /**
     * Popup anchored to ivHomeMenu; its item clicks come back through onPopupItemClickListener.
     */
    private CommonPopupWindow commonPopupWindow;
    private ImageView homeGuide;
    /**
     * Application object that holds the login flag and current Account; every add, manage and
     * logout path reads it.
     */
    private HiBulbApplication bulbApplication;
    private CheckNetUtil checkNetUtil;
    /**
     * Set from the "ISFIRSTRUN" preference in isFirstLaunch and decides whether the first-run tip
     * overlay is shown.
     */
    private boolean isFirstRun;
    /**
     * Public static handles to the "config" preferences so other classes can reach them without
     * this activity; they are only set once initHolder has run.
     */
    public static SharedPreferences SP;
    public static SharedPreferences.Editor EDIT;
    private CallbackManager callbackManager;
    private ShareDialog shareDialog;
    /**
     * Receiver registered in registerXGPush and unregistered in onDestroy; the two calls must stay
     * paired.
     */
    private MsgReceiver updateMsgReceiver;

    //first run layout.
    private FrameLayout tipLayout;
    private Button tipButton;
    private TextView login_button;
    /**
     * Display locale and its "language-country" string, for example "zh-CN"; lang picks between
     * two video links in the drawer and in the guide sheet.
     */
    private Locale locale;
    private String lang;
    private WechatShareManager mWechatShareManager;

    /**
     * Static preferences file "checkVersion" and its editor, opened in initHolder alongside SP.
     */
    public static SharedPreferences CHECK_VERSION;
    public static SharedPreferences.Editor editor;
    private ImageView ivHomeMenu;
    private TabLayout tabLayout;
    private ViewPager viewPagerHome;
    private BulbHomeFragment bulbHomeFragment;
    private BulbGroupFragment bulbGroupFragment;
    private BulbSceneFragment bulbSceneFragment;
    /**
     * Listener built in setFootListener and passed to both bottom sheets (guide and send); it is
     * separate from this activity's own onSheetDialogItemClickListener.
     */
    private BottomSheetDialogUtil.OnSheetDialogItemClickListener sheetListener;
    private static final String SHARE_TITLE = "Share DoHome";
    private static final String SHARE_BULB_APP = "Custom your light with the DoHome app. Download: http://lights.example/upgrade/dlhome.php";
    /**
     * Parallel to the fragment order in initData: index 0 is home, 1 is groups, 2 is scenes, and
     * each array needs one entry per tab.
     */
    private int[] cNameRes = new int[]{R.string.device_home, R.string.groups, R.string.scenes} ;
    private int[] cDrawableRes = new int[]{R.drawable.device_selector, R.drawable.group_selector, R.drawable.scene_selector} ;
    private BulbFragmentAdapter bulbFragmentAdapter;
    /**
     * Two string ids for the list dialogs; initData resolves them into listName, so position 0 is
     * the instruction page and position 1 the video.
     */
    private int[] items = new int[]{R.string.useInstruction, R.string.video_show} ;
    private String[] listName = new String[2];
    /**
     * Request code checked in onRequestPermissionsResult; only results carrying this code can
     * close the activity.
     */
    private final int CODE_MULTI = 2;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStatusBarColor exists only from API 21, hence both this runtime guard and the
        // RequiresApi annotations.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
            setStatus();
        }
        // Reads SP, tipLayout and tipButton, which initHolder assigns, so it must run only after
        // the view holder setup has completed.
        isFirstLaunch();

    }

    @NonNull
    @Override
    public MainPresenter createPresenter() {
        return new MainPresenter(this);
    }

    @Override
    protected void initHolder() {
        LogUtil.d("testCreate","--act---omCreate-----");
        viewPagerHome=(ViewPager)findViewById(R.id.main_vp_show);
        tabLayout=(TabLayout) findViewById(R.id.my_tab_layout);
        // With three pages, a limit of 2 keeps the neighbours of any page alive, so none of the
        // three fragments is torn down when tabs change and the fragment fields stay usable.
        viewPagerHome.setOffscreenPageLimit(2);

        bulbApplication = (HiBulbApplication) getApplication();
        ivHomeMenu=findViewById(R.id.iv_home_menu);
        homeGuide=findViewById(R.id.home_guide);
        tipLayout=findViewById(R.id.tip_activity);
        tipButton=findViewById(R.id.tip_button);

        // Must come after ivHomeMenu is found, since the popup is anchored to it and reports
        // clicks back to this activity.
        commonPopupWindow=new CommonPopupWindow(this,R.layout.layout_popup_home_menu, ivHomeMenu,this);

        checkNetUtil=new CheckNetUtil();

        //get the language and country,apply for the bottomSheetDialog support different language
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
            // getLocales() exists only from API 24; older versions fall back to the deprecated
            // single locale field.
            locale=getResources().getConfiguration().getLocales().get(0);
        }else {
            locale=getResources().getConfiguration().locale;
        }
        // A locale with an empty country gives a string such as "zh-", which never matches
        // "zh-CN", so the non-Chinese video links are used.
        lang=locale.getLanguage()+"-"+locale.getCountry();

        Toolbar toolbar=(Toolbar)findViewById(R.id.toolbar);
        toolbar.setTitle("");//设置标题
        setSupportActionBar(toolbar);

        DrawerLayout drawerLayout=(DrawerLayout)findViewById(R.id.drawer_layout);

        //toggle 实现主界面与侧边菜单间的交互:拉出侧边，主界面变暗并将其平移
        ActionBarDrawerToggle toggle=new ActionBarDrawerToggle(this,drawerLayout,toolbar,R.string.navigation_drawer_open,R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(toggle);
        // syncState aligns the toolbar's drawer icon with the drawer's current open or closed
        // state after the listener is attached.
        toggle.syncState();

        NavigationView navigationView=(NavigationView)findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);//设置侧滑栏列表项点击时间监听

        View headerView=navigationView.getHeaderView(0);
        login_button=(TextView)headerView.findViewById(R.id.login_button);
        // The whole header view, not only login_button, receives clicks; onClick routes them by
        // the header id ll_nav_header to login or logout.
        headerView.setOnClickListener(this);
        // Registers the update broadcast receiver as well as push, so onDestroy's
        // unregisterReceiver relies on this call having run.
        registerXGPush();
        initMTA();

        // The static preferences and editors are reassigned each time an instance is set up, so
        // they always point at the latest activity's files.
        CHECK_VERSION=getSharedPreferences("checkVersion",MODE_PRIVATE);
        SP=getSharedPreferences("config",MODE_PRIVATE);
        EDIT=SP.edit();

        editor=CHECK_VERSION.edit();
        mWechatShareManager=WechatShareManager.getInstance(this);
        callbackManager=CallbackManager.Factory.create();
        shareDialog=new ShareDialog(this);
        // shareCallback is a field initializer, so it already exists when it is registered here;
        // its results only arrive if onActivityResult forwards to callbackManager.
        shareDialog.registerCallback(callbackManager,shareCallback);
    }

    /**
     * Despite the name, this also registers the local receiver for the
     * "net.obdatix.obdatix.UPDATE_LISTVIEW" action before starting push registration.
     */
    private void registerXGPush() {
        updateMsgReceiver = new MsgReceiver();  //注册接收更新灯泡消息的广播
        IntentFilter updateIntentFilter = new IntentFilter();
        updateIntentFilter.addAction("net.obdatix.obdatix.UPDATE_LISTVIEW");
        registerReceiver(updateMsgReceiver, updateIntentFilter);

        XGIOperateCallback xgiOperateCallback = new XGIOperateCallback() {
            @Override
            public void onSuccess(Object data, int error) {
                LogUtil.d("TPush", "+++ register push sucess. token:" + data+"flag"+error);
            }
            @Override
            public void onFail(Object data, int errCode, String msg) {
                LogUtil.d("TPush", "+++ register push fail. token:" + data
                        + ", errCode:" + errCode + ",msg:"
                        + msg);
            }
        };
        // The application context is used, so the push registration is not tied to this activity's
        // lifetime; both callbacks only log the token or error.
        XGPushManager.registerPush(getApplicationContext(),xgiOperateCallback);
    }

    private void initMTA(){
        PackageManager packageManager = getPackageManager();
        ApplicationInfo applicationInfo;
        try {
            // GET_META_DATA is needed so applicationInfo.metaData is filled and the app key can be
            // read from the manifest.
            applicationInfo = packageManager.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            String appKey = applicationInfo.metaData.getString("TA_APPKEY");
            LogUtil.d("MTA","-----appKey: "+ appKey);
            if (!StringUtil.isEmpty(appKey)) {//只有在meta-data中指定了TA_APPKEY，才进行初始化
                StatService.startStatService(getApplicationContext(), appKey, "3.3.1");
                LogUtil.d("MTA","MTA初始化成功");
            }

        } catch (PackageManager.NameNotFoundException e) {
            // A missing package or an analytics start failure is only logged; startup continues
            // without analytics.
            e.printStackTrace();
        }catch (MtaSDkException e){
            e.printStackTrace();
            LogUtil.d("MTA","MTA初始化失败");
        }
    }

    @Override
    public void initListener() {
        super.initListener();

        // Clicks on the menu icon and guide icon go to onClick, which switches on the view id.
        ivHomeMenu.setOnClickListener(this);
        homeGuide.setOnClickListener(this);
        // Paired with BulbEvent.unregister in onDestroy; while registered, onAcceptLoginEvent
        // receives bus events.
        BulbEvent.register(this);
        viewPagerHome.addOnPageChangeListener(this);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_main_new;
    }

    @Override
    protected int getFragmentContentId() {
        return R.id.fragment_container;
    }

    @Override
    protected void initData() {
        // Must run before any bottom sheet opens, otherwise sheetListener would still be null when
        // passed to the sheets.
        setFootListener();
        PermisionUtils permisionUtils=new PermisionUtils();
        PermisionUtils.verifyStoragePermissions(this);
        // Starts the version check as soon as data loads; the drawer's nav_update item runs
        // CheckVersionInfoTask on demand instead.
        new CheckVersionInfoTaskOld(this,true).execute();

        List<Fragment> mFragment=new ArrayList<>();
        bulbHomeFragment=new BulbHomeFragment();
        bulbGroupFragment=new BulbGroupFragment();
        bulbSceneFragment=new BulbSceneFragment();

        mFragment.add(bulbHomeFragment);
        mFragment.add(bulbGroupFragment);
        mFragment.add(bulbSceneFragment);
        // The adapter receives the fragment list in home, group, scene order, which must match
        // cNameRes and cDrawableRes.
        bulbFragmentAdapter=new BulbFragmentAdapter(getSupportFragmentManager());
        bulbFragmentAdapter.setFragmentsData(mFragment);
        viewPagerHome.setAdapter(bulbFragmentAdapter);
        tabLayout.setupWithViewPager(viewPagerHome);

        // setupWithViewPager creates one tab per adapter page; each tab's default view is then
        // replaced by a custom one built from the resource arrays at the same index.
        for (int i = 0; i <tabLayout.getTabCount() ; i++) {
            tabLayout.getTabAt(i).setCustomView(bulbFragmentAdapter.getTabView(i,this,cNameRes,cDrawableRes,tabLayout));
        }

        // Fills both listName slots from items; the loop bound matches the array size of 2.
        for (int i = 0; i < 2; i++) {
            listName[i]=getString(items[i]);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    //处理权限申请
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Results for any other request code are only passed to the superclass.
        if(requestCode==CODE_MULTI){
            if(grantResults.length>0){
                for(int i=0;i<grantResults.length;i++){
                    // Any denied permission in the batch closes the activity; if all are granted
                    // nothing happens here.
                    if(grantResults[i]==PackageManager.PERMISSION_DENIED){
                        finish();
                    }
                }
            }
        }
    }
    //add group....
    public void showSelectGroup() {
        if(!bulbApplication.isLogin()){//用户未登录，提示登录
            ToastUtil.showToast(this, getString(R.string.nologin));
            return;
        }
        // The group type is chosen first, then showAddGroup asks for a name.
        final AlertDialog.Builder builder3 = new AlertDialog.Builder(this);
        builder3.setTitle(getString(R.string.choice_group));
        builder3.setIcon(R.mipmap.ic_launcher);
        final String[] items = new String[]{getString(R.string.color_bulb), getString(R.string.switch_device), getString(R.string.sun_bulb)};
        // One-element array so the anonymous listener can update the choice; -1 means nothing
        // selected yet.
        final int[] pos = {-1};
        builder3.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                pos[0] = which;
            }
        }).create();
        builder3.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (pos[0] != -1) {
                    // The zero-based choice is shifted by one, so color bulb becomes type 1,
                    // switch device type 2 and sun bulb type 3.
                    showAddGroup(pos[0]+1);
                } else {
                    ToastUtil.showToast(MainActivity.this,getString(R.string.un_choice_group));
                }
            }
        });
        builder3.setNegativeButton(getString(R.string.cancel), null);
        builder3.show();
    }

    public void showAddGroup(final Integer type) {
        if (!bulbApplication.isLogin()) {//用户未登录，提示登录
            ToastUtil.showToast(this, getString(R.string.nologin));
            return;
        }
        DialogManager.showEditDialog(this, getString(R.string.inputgroupname), new DialogManager.IDialogEditClickListener() {
            @Override
            public void onPositiveClickListener(EditText editText, String text) {
                // An empty name is ignored without any message, whereas showAddScene marks its
                // field with an error.
                if (!"".equals(text)) {
                    bulbGroupFragment.addGroup(editText,text,type);
                }
            }
        });
    }

    //添加场景
    public void showAddScene() {
        if (!bulbApplication.isLogin()) {//用户未登录，提示登录
            ToastUtil.showToast(this, getString(R.string.nologin));
            return;
        }
        DialogManager.showEditDialog(this, getString(R.string.inputscenename), new DialogManager.IDialogEditClickListener() {
            @Override
            public void onPositiveClickListener(EditText editText, String text) {
                // Setting an error on the field and returning keeps the empty name from reaching
                // bulbSceneFragment.
                if (text.equals("")) {
                    editText.setError(getString(R.string.empty_name));
                    return;
                }
               bulbSceneFragment.addScene(editText,text);
            }
        });

    }
    //点击侧滑菜单的item事件，跳转
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Most voice-assistant items open a two-entry list dialog from listName, where position 0
        // opens a document page and position 1 a video page.
        switch (item.getItemId()){
            case R.id.nav_ifttt:
                //IFTTT使用说明
                DialogManager.showListDialog(this,"DoHome",listName,new DialogManager.IDialogListItemListener(){
                    @Override
                    public void onItemClickListener(int position) {
                        switch (position){
                            case 0:
                                WebDetailActivity.start(MainActivity.this,MainActivity.this.getString(R.string.ifttt),"https://lights.example/echo/doc/link_tmall.php");
                                break;
                            case 1:
                                WebDetailActivity.start(MainActivity.this,MainActivity.this.getString(R.string.ifttt), "https://v.youku.com/v_show/id_XMzg4NDUwMTA1Mg==.html?spm=a2h3j.8428770.3416059.1");
                                break;
                            default:
                                break;
                        }
                    }
                });
                break;
            case R.id.nav_alexa:
                DialogManager.showListDialog(this,"DoHome",listName,new DialogManager.IDialogListItemListener(){
                    @Override
                    public void onItemClickListener(int position) {
                        switch (position){
                            case 0:
                                WebDetailActivity.start(MainActivity.this,MainActivity.this.getString(R.string.alexa),"https://lights.example/echo/doc/link_alexa.html");
                                break;
                            case 1:
                                // Only an exact "zh-CN" locale gets the first video link; every
                                // other locale gets the second.
                                if (lang.equals("zh-CN")){
                                    WebDetailActivity.start(MainActivity.this,MainActivity.this.getString(R.string.alexa),"https://v.youku.com/v_show/id_XMzg4NzEwNzA0MA==.html?spm=a2h3j.8428770.3416059.1");
                                }else {
                                    WebDetailActivity.start(MainActivity.this,MainActivity.this.getString(R.string.alexa),"https://youtu.be/k2YHuOyCTis");
                                }

                                break;
                            default:
                                break;
                        }
                    }
                });
                break;
            case R.id.nav_assistant:
                WebDetailActivity.start(MainActivity.this, getString(R.string.assistant),"https://lights.example/echo/doc/link_google.html");
                break;
            case R.id.nav_dueros:
                DialogManager.showListDialog(this,"DoHome",listName,new DialogManager.IDialogListItemListener(){
                    @Override
                    public void onItemClickListener(int position) {
                        switch (position){
                            case 0:
                                WebDetailActivity.start(MainActivity.this,MainActivity.this.getString(R.string.xiaodu),"http://lights.example/echo/doc/link_baidu.html");
                                break;
                            case 1:
                                WebDetailActivity.start(MainActivity.this,MainActivity.this.getString(R.string.xiaodu),"https://v.youku.com/v_show/id_XMzg4MzU4NDI4MA==.html?spm=a2h3j.8428770.3416059.1");
                                break;
                            default:
                                break;
                        }
                    }
                });
                break;
            case R.id.nav_dingdong:
                DialogManager.showListDialog(this,"DoHome",listName,new DialogManager.IDialogListItemListener(){
                    @Override
                    public void onItemClickListener(int position) {
                        switch (position){
                            case 0:
                                WebDetailActivity.start(MainActivity.this,MainActivity.this.getString(R.string.dingdong),"http://lights.example/echo/doc/link_jingdong.html ");
                                break;
                            case 1:
                                WebDetailActivity.start(MainActivity.this,MainActivity.this.getString(R.string.dingdong),"https://v.youku.com/v_show/id_XMzg4MzYzNDg2NA==.html?spm=a2h3j.8428770.3416059.1");
                                break;
                            default:
                                break;
                        }
                    }
                });
                break;
            case R.id.nav_xiaoai:
                DialogManager.showListDialog(this,"DoHome",listName,new DialogManager.IDialogListItemListener(){
                    @Override
                    public void onItemClickListener(int position) {
                        switch (position){
                            case 0:
                                WebDetailActivity.start(MainActivity.this,MainActivity.this.getString(R.string.xiaoai),"http://lights.example/echo/doc/link_mi.html");
                                break;
                            case 1:
                                WebDetailActivity.start(MainActivity.this,MainActivity.this.getString(R.string.xiaoai),"https://v.youku.com/v_show/id_XMzg4MzE2Nzg3Ng==.html?spm=a2h0j.11185381.listitem_page1.5~A");
                                break;
                            default:
                                break;
                        }
                    }
                });
                break;
            case R.id. nav_managerdevice :
                if(bulbApplication.isLogin()){ //若用户已经登录 才能够进行灯泡管理
                    // Passes the home fragment's current bulb list to the manager screen, so it
                    // reflects whatever that fragment has loaded.
                    BulbManagerActivity.start(this,bulbHomeFragment.getBulbList());
                }else{//未登录，提示登录
                    // The string argument differs per entry point ("login", "manager",
                    // "adddevice") and is handed to LoginActivity unchanged.
                    LoginActivity.start(this,"manager");
                }
                break;
            case R.id.nav_help:
                WebDetailActivity.start(MainActivity.this, getString(R.string.help), "https://lights.example/faq/");
                break;
            case R.id.nav_send:
                // Uses sheetListener, so taps on the social buttons go to setFootListener's
                // handler.
                BottomSheetDialogUtil.showBottomSheetDialog(this,R.layout.bottomsheet_send_social, sheetListener);
                break;
            case R.id.nav_about:
                AboutActivity.start(this);
                break;
            case R.id.nav_update:
                new CheckVersionInfoTask(MainActivity.this,true).execute();
                break;
            case R.id.nav_share:
                Intent shareIntent=new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, SHARE_BULB_APP);
                // NEW_TASK is set on the share intent, and the chooser titled SHARE_TITLE lets the
                // user pick the target app.
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(Intent.createChooser(shareIntent, SHARE_TITLE));
                break;
            default:
        }
        //当选中每一个item后，关闭抽屉，这行代码与DrawerLayout相关
        final DrawerLayout drawer=(DrawerLayout) findViewById(R.id.drawer_layout);
        // Runs for every item, including unmatched ids, so the drawer always closes after a tap.
        drawer.closeDrawer(GravityCompat.START);
        // Returning true marks the item as handled and shows it as selected.
        return true;
    }

    //更新视图的事件,登陆成功后发送的事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAcceptLoginEvent(BaseEventModel event) {
        // Every BaseEventModel posted on the bus arrives here; only CODE_LOGIN_SUCCEED is handled,
        // and only when an account is present.
        if (event.getCode() == BulbEvent.CODE_LOGIN_SUCCEED) {
            if (bulbApplication.getAccount() != null) {
                loginSucceed(bulbApplication.getAccount());
                bulbHomeFragment.refresh();
            }
        }
    }

    /**
     * The header label becomes the account's email, and the credentials are passed to the
     * presenter with the DBManager singleton.
     */
    public void loginSucceed(Account account) {
        login_button.setText(account.getEmail());
        // Email, password, open id and token are handed to the presenter together with a final
        // true flag.
        presenter.saveAccount(DBManager.getInstance(getApplicationContext()), account.getEmail(), account.getPassword(),account.getOpen_id(),account.getToken(),true);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_home_menu:
                // The popup's item taps come back to onPopupItemClickListener.
                commonPopupWindow.show();
                break;

            case R.id.home_guide:
                BottomSheetDialogUtil.showBottomSheetDialog(this,R.layout.bottomsheet_guide, sheetListener);
                break;

            //点击NavigationHeadView
            case R.id.ll_nav_header:
                // Tapping the header logs out when logged in (after confirmation) and otherwise
                // opens login.
                if (bulbApplication.isLogin()) {  //退出登录
                    logout();
                } else { //登录
                    LoginActivity.start(MainActivity.this, "login");
                }
                break;

            default:
        }

    }

    private void logout() {
        DialogManager.showAlertDialog(MainActivity.this, R.string.logout, "", new DialogManager.IDialogAlertClickListener() {
            @Override
            public void onPositiveClickListener() {
                // Runs only after the user confirms the dialog; the presenter is given the
                // database manager, then the in-memory login flag is cleared.
                presenter.logout(DBManager.getInstance(getApplicationContext()));
                bulbApplication.setLogin(false);
                if (login_button != null) {
                    login_button.setText(R.string.login);
                }
                // Each of the three fragments is told separately, so any new tab fragment must be
                // added here too.
                bulbHomeFragment.updateBulbByLogOut();
                bulbGroupFragment.updateBulbByLogOut();
                bulbSceneFragment.updateBulbByLogOut();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go to the home fragment and to the share callback manager; without the second
        // call the share callbacks would never fire.
        bulbHomeFragment.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode,resultCode,data);
    }

    @Override
    public void onPopupItemClickListener(int popupViewId) {
        if (popupViewId==R.id.tv_popup_add_device){
            if (bulbApplication.isLogin()){//若用户已经登录 才能够进行灯泡添加
                // Adding a device requires both login and Wi-Fi; without Wi-Fi a dialog from
                // checkNetUtil is shown and AddBulbActivity is not started.
                if (!checkNetUtil.isWifiOpened(this)){
                    checkNetUtil.showWifiDialog(this);
                }else {
                    AddBulbActivity.start(this);
                }

            }else {//登陆
                LoginActivity.start(this,"adddevice");
            }

        }else if(popupViewId==R.id.tv_popup_add_group){
                // showSelectGroup and showAddScene each check login themselves and show a toast
                // instead of opening login.
                showSelectGroup();

        }else if(popupViewId==R.id.tv_popup_add_scene) {
                showAddScene();

        }
    }





    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Tears down the pager fragments, then dismisses the popup if present, unregisters the
        // receiver and the bus subscriber, and stops LogcatHelper.
        removeAllFragment();
        LogUtil.d("testCreate","-----onDestroy-----");
        if (commonPopupWindow!=null){
            commonPopupWindow.dismiss();
        }
        // Matches registerReceiver in registerXGPush; the receiver must have been registered for
        // this call to succeed.
        unregisterReceiver(updateMsgReceiver);
        BulbEvent.unregister(this);
        LogcatHelper.getInstance(this).stop();
    }

    /**
     * The layout flags let content draw under the now transparent status bar while keeping insets
     * stable.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void setStatus(){
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        // 透明状态栏，内容布局延伸到状态栏下方
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        |View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        );
    }

    /**
     * Handles taps for both bottom sheets (guide and send); ids not listed in the switch do
     * nothing.
     */
    private void setFootListener(){
        sheetListener=new BottomSheetDialogUtil.OnSheetDialogItemClickListener(){
            @Override
            public void onSheetDialogItemClickListener(View view) {
                switch (view.getId()){
                    case R.id.bt_use_instruction:
                        WebDetailActivity.start(MainActivity.this, getString(R.string.useInstruction),"https://lights.example/echo/dohome");
                        break;
                    case R.id.bt_video_show:
                        if (lang.equals("zh-CN")){
                            WebDetailActivity.start(MainActivity.this, getString(R.string.video_show), "https://v.youku.com/v_show/id_XMzgzNzMzNDIzNg==.html?spm=a2h3j.8428770.3416059.1");
                        }else {
                            WebDetailActivity.start(MainActivity.this, getString(R.string.video_show), "https://www.youtube.com/watch?v=iF_sg2o_ino&feature=youtu.be");
                        }
                        break;
                    case R.id.wchat_social:
                        // The shared text is the same SHARE_BULB_APP string used by the nav_share
                        // chooser; an IOException from the share manager is only logged.
                        WechatShareManager.ShareContentText shareContentText = (WechatShareManager.ShareContentText) mWechatShareManager.getShareContentText(SHARE_BULB_APP);
                        try {
                            mWechatShareManager.shareByWebchat(shareContentText,1);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        break;
                    case R.id.facebook_social:
                        // The share dialog is shown only when the platform reports it can display
                        // link content; otherwise the tap does nothing.
                        if (ShareDialog.canShow(ShareLinkContent.class)) {
                            ShareLinkContent shareLinkContent = new ShareLinkContent.Builder()
                                    .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=com.example.lights"))
                                    .build();
                            shareDialog.show(shareLinkContent);
                        }
                }
            }
        };

    }

    /**
     * Registered on shareDialog in initHolder; results reach it through callbackManager in
     * onActivityResult, and success and cancel are only logged.
     */
    private FacebookCallback<Sharer.Result> shareCallback=new FacebookCallback<Sharer.Result>() {
        @Override
        public void onSuccess(Sharer.Result result) {
            Log.d("HelloFacebook", "Success!");
        }

        @Override
        public void onCancel() {
            Log.d("Facebook", "Canceled");
        }

        @Override
        public void onError(FacebookException error) {

        }



    };

    /**
     * Required by the implemented interface; the bottom sheets receive sheetListener rather than
     * this activity.
     */
    @Override
    public void onSheetDialogItemClickListener(View view) {

    }

    //guide tips
    private void isFirstLaunch(){
        // A missing key reads as true, so a fresh install shows the tip overlay until the button
        // is pressed.
        isFirstRun=SP.getBoolean("ISFIRSTRUN",true);
        if (isFirstRun){
            tipLayout.setVisibility(View.VISIBLE);
        }else {
            tipLayout.setVisibility(View.GONE);
        }
        tipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // commit writes synchronously, so the false flag is stored before the overlay
                // hides, and the next launch skips the tip.
                EDIT.putBoolean("ISFIRSTRUN",false).commit();
                tipLayout.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Page-change callbacks are required by the listener registered in initListener; paging needs
     * no handling here.
     */
    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {

    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }
}
