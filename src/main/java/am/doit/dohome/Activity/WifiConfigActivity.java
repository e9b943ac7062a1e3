/*
 * Runs a two-page network-setup flow in a pager: WifiInfoFragment on page 0 and
 * DeviceWaitConfigFragment on page 1. The device main and sub type come from the launching bundle
 * as strings and are parsed to ints. The public methods hold state shared across the flow:
 * setRouterInfo stores the ssid and password and captures the bssid of the phone's current
 * connection, and the getters return these values. goToNextPage moves the pager, and back steps it
 * one page backward before leaving the screen.
 */
package am.doit.dohome.Activity;

import am.doit.dohome.Adapter.MainPagerViewAdapter;
import am.doit.dohome.Component.NoScrollViewPager;
import am.doit.dohome.Fragment.DeviceWaitConfigFragment;
import am.doit.dohome.Fragment.WifiInfoFragment;
import am.doit.dohome.R;
import am.doit.dohome.Utilities.MyStatusBarUtil;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

public class WifiConfigActivity extends BaseFragmentActivity implements View.OnClickListener {
    private NoScrollViewPager mPager;
    private WifiInfoFragment tab0 = new WifiInfoFragment();
    private DeviceWaitConfigFragment tab1 = new DeviceWaitConfigFragment();
    private String ssid;
    private String password;
    private String bssid;
    /**
     * Both types stay 0 when the activity is started without a "bundle" extra.
     */
    private int devMainType = 0;
    private int devSubType = 0;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.layout_router_setup);
        Bundle b = this.getIntent().getBundleExtra("bundle");
        if (b != null) {
            // The types arrive as strings; a non-numeric value would make parseInt throw here
            // during onCreate.
            this.devMainType = Integer.parseInt(b.getString("mainType"));
            this.devSubType = Integer.parseInt(b.getString("subType"));
        }
        viewInit();
    }

    private void viewInit() {
        MyStatusBarUtil.setLightStatusBar(this,true);
        TextView textView = (TextView) this.findViewById(R.id.topbar_title);
        textView.setTextColor(getResources().getColor(R.color.myTextColorBlack));
        textView.setText(this.getString(R.string.wifi_config_title));
        ImageView deviceMoreBTN = (ImageView) this.findViewById(R.id.topbar_left);
        deviceMoreBTN.setImageResource(R.drawable.topbar_back_black);
        deviceMoreBTN.setOnClickListener(this);
        ImageView topbar_right = findViewById(R.id.topbar_right);
        topbar_right.setVisibility(View.INVISIBLE);
        this.mPager = findViewById(R.id.router_setup_view_pager);
        ArrayList<Fragment> fragmentsList = new ArrayList<Fragment>();
        fragmentsList.add(this.tab0);
        fragmentsList.add(this.tab1);
        this.mPager.setAdapter(new MainPagerViewAdapter(this.getSupportFragmentManager(), fragmentsList));
    }

    public void goToNextPage(int page) {
        // The page index is passed straight to the pager with no range check.
        this.mPager.setCurrentItem(page);
    }

    public void setRouterInfo(String ssid, String password) {
        this.ssid = ssid;
        this.password = password;
        // The bssid is read now, so it reflects whatever network the phone is connected to when
        // this is called, not when the ssid was picked.
        this.bssid = getCurBssid();
    }

    //获取当前手机连接的wifi的bssid
    private String getCurBssid() {
        Context context = this.getApplicationContext();
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // The result is the empty string when the WifiManager or its connection info is
        // unavailable; otherwise it is whatever getBSSID returns.
        String bssid = "";
        if (wifiManager != null) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo == null) {
                bssid = "";
            } else {
                bssid = wifiInfo.getBSSID();
            }
        } else {
            bssid = "";
        }

        return bssid;
    }

    public String getSsid() {
        return this.ssid;
    }

    public String getPassword() {
        return this.password;
    }

    public String getBssid() {
        return this.bssid;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
          case R.id.topbar_left:
                // Back moves page 2 to 1 and page 1 to 0, and closes the screen only from page 0.
                if (mPager.getCurrentItem() == 1) {//点的返回
                    mPager.setCurrentItem(0);
                } else if (mPager.getCurrentItem() == 2) {//点的返回
                    mPager.setCurrentItem(1);
                } else {
                    this.finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Same stepping as the top-bar back button, except that page 0 goes to the default back
        // handling.
        if (mPager.getCurrentItem() == 1) {//点的返回
            mPager.setCurrentItem(0);
        } else if (mPager.getCurrentItem() == 2) {//点的返回
            mPager.setCurrentItem(1);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public int getDevMainType() {
        return this.devMainType;
    }

    public int getDevSubType() {
        return this.devSubType;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops this activity's references to both fragments after destruction.
        if(tab0!=null)
            tab0=null;
        if(tab1!=null)
            tab1=null;
    }
}
