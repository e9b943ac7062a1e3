/*
 * Hosts one control fragment for a group of bulbs and forwards that fragment's commands to the
 * bulbs. The start overloads pack the bulb list, the title and a click position into the intent.
 * initData reads these back and shows either PositionFragment, for the int 100, or a fragment
 * looked up by string key in BulbStudioActivity.map. When that map is empty, it looks the key up
 * in TankBulbActivity.tankMap instead. Fragments send commands through onControlSendCmd, and
 * sendBulbCMD picks LAN TCP or the presenter's remote call for each bulb, based on the network and
 * the bulb's flags.
 */
package net.obdatix.obdatix.ui.bulb.more;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import net.obdatix.obdatix.HiBulbApplication;
import net.obdatix.obdatix.R;
import net.obdatix.obdatix.bean.BeanExtStat;
import net.obdatix.obdatix.model.MyBulb;
import net.obdatix.obdatix.mvp.base.BaseActivity;
import net.obdatix.obdatix.tcp.TCPManager;
import net.obdatix.obdatix.ui.bulb.BulbStudioActivity;
import net.obdatix.obdatix.ui.bulb.BulbStudioPresenter;
import net.obdatix.obdatix.ui.bulb.BulbStudioView;
import net.obdatix.obdatix.ui.bulb.OnFrag2ActInteraction;
import net.obdatix.obdatix.ui.bulb.TankBulbActivity;
import net.obdatix.obdatix.util.NetWorkUtils;

public class MoreActivity extends BaseActivity<View, Object, BulbStudioView, BulbStudioPresenter> implements OnFrag2ActInteraction, BulbStudioView, View.OnClickListener {
    private static final String TAG = "MoreActivity";
    /**
     * Holds either a String key or an int, depending on which start overload the caller used.
     */
    private static final String CLICK_POSITION = "click_position";
    private static final String DEVICE_KEY = "device_key";
    private static final String STUDIO_TITLE = "studio_key";

    private ImageView ivBack;
    private TextView bulbTitle;
    private HiBulbApplication application;
    private ArrayList<MyBulb> bulbList;
    private PositionFragment positionFragment;

    /**
     * String overload: clickPosition is the key initData looks up in the fragment maps.
     */
    public static void start(Context context, ArrayList<MyBulb> bulbList, String bulbTitle, String clickPosition) {
        Intent intent = new Intent(context, MoreActivity.class);
        Bundle data = new Bundle();
        data.putParcelableArrayList(DEVICE_KEY, bulbList);
        data.putString(STUDIO_TITLE, bulbTitle);
        data.putString(CLICK_POSITION, clickPosition);

        intent.putExtras(data);
        context.startActivity(intent);

    }

    /**
     * Integer overload, used with 100 to open PositionFragment; the value is unboxed by putInt, so
     * a null argument throws.
     */
    public static void start(Context context, ArrayList<MyBulb> bulbList, String bulbTitle, Integer clickPosition) {
        Intent intent = new Intent(context, MoreActivity.class);
        Bundle data = new Bundle();
        data.putParcelableArrayList(DEVICE_KEY, bulbList);
        data.putString(STUDIO_TITLE, bulbTitle);
        data.putInt(CLICK_POSITION, clickPosition);
        intent.putExtras(data);
        context.startActivity(intent);
    }


    @NonNull
    @Override
    public BulbStudioPresenter createPresenter() {
        return new BulbStudioPresenter(this);
    }

    @Override
    protected int getContentViewId() {
        // Keeps the screen on for as long as this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        return R.layout.activity_more;
    }

    @Override
    protected void initHolder() {
        // Created up front so that initData can add it when the position is 100.
        positionFragment = new PositionFragment();
        ivBack = (ImageView) findViewById(R.id.iv_back_more);
        bulbTitle = (TextView) findViewById(R.id.tv_title_more);
    }

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);
        String bulbTitleText = intent.getStringExtra(STUDIO_TITLE);
        bulbTitle.setText(bulbTitleText);
    }

    @Override
    public void initListener() {
        super.initListener();
        ivBack.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        application = (HiBulbApplication) getApplication();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            bulbList = bundle.getParcelableArrayList(DEVICE_KEY);
            // Bundle.getInt returns 0 when the key holds a String, so a String key always reaches
            // the map lookup. Only the int overload called with 100 opens PositionFragment.
            if (bundle.getInt(CLICK_POSITION) != 100) {
                // An empty studio map sends the lookup to the tank map instead.
                if (!BulbStudioActivity.map.isEmpty()) {
                    addFragment(BulbStudioActivity.map.get(bundle.getString(CLICK_POSITION)));
                } else {
                    addFragment(TankBulbActivity.tankMap.get(bundle.getString(CLICK_POSITION)));
                }
            } else {
                addFragment(positionFragment);
            }
        }
    }

    @Override
    public void onControlSendCmd(String cmd) {
        // Every command from the hosted fragment goes to all bulbs in the list passed in the
        // intent.
        sendBulbCMD(cmd);
    }

    @Override
    public void onControlLayoutBg(int layoutBgValue) {

    }

    @Override
    public void onControlClearLayoutBg() {

    }

    /**
     * On Wi-Fi, LAN bulbs get the command over TCP by device id, and other bulbs are reached
     * remotely. The remote path needs WAN, remote_control equal to 1 and a logged-in account. On
     * mobile data only the remote path is tried, and with neither connection nothing is sent.
     */
    public void sendBulbCMD(String cmd) {
        if (bulbList != null && bulbList.size() > 0) {
            for (MyBulb bulb : bulbList) {
                if (NetWorkUtils.isWifiConnected(this)) {
                    if (bulb.getLan()) {
                        TCPManager.getInstance().sendBulbCMD(bulb.getDevice_id(), cmd);
                    } else {
                        if (bulb.getWan() && bulb.getRemote_control() == 1) {
                            if (application.getAccount() != null) {
                                presenter.remoteCMD(bulb, application.getAccount().getEmail(), cmd);
                            }
                        }
                    }
                } else if (NetWorkUtils.isMobileConnected(this)) {

                    if (bulb.getWan() && bulb.getRemote_control() == 1) {
                        if (application.getAccount() != null) {
                            presenter.remoteCMD(bulb, application.getAccount().getEmail(), cmd);
                        }
                    }
                }
            }
        }
    }

    @Override
    protected int getFragmentContentId() {
        return R.id.fragment_container_more;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back_more:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops this activity's copy of the bulb list once it is destroyed.
        if (bulbList != null) {
            bulbList.clear();
            bulbList = null;
        }
        finish();
    }

    @Override
    public void remoteExtStateSucceed(BeanExtStat beanExtStat) {

    }
}
