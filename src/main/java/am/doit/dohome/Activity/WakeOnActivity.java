/*
 * Keeps a per-device list of wake-on hosts and sends the device a command to wake one. A two-page
 * pager shows the saved list (page 0) and a scan page (page 1). The list is loaded from MySpUtil
 * under the device id. After each add, edit or delete it is saved again and the list fragment is
 * refreshed. Adding and editing go through an AddHostPopup. mHostToEdit and mTempHost carry the
 * host being worked on between the popup, its callbacks and the scan page, so reopening the popup
 * after a scan continues with the same host.
 */
package am.doit.dohome.Activity;

import am.doit.dohome.Adapter.HostAdapter;
import am.doit.dohome.Adapter.MainPagerViewAdapter;
import am.doit.dohome.Bean.WakeOnHostBean;
import am.doit.dohome.Component.NoScrollViewPager;
import am.doit.dohome.Device.BaseDevice;
import am.doit.dohome.Device.DeviceManager;
import am.doit.dohome.Fragment.HostScanFragment;
import am.doit.dohome.Fragment.MyHostFragment;
import am.doit.dohome.MyView.Popup.AddHostPopup;
import am.doit.dohome.R;
import am.doit.dohome.Utilities.MySpUtil;
import am.doit.dohome.Utilities.MyStatusBarUtil;
import am.doit.dohome.Utilities.Utils;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.lxj.xpopup.XPopup;

import java.util.ArrayList;

public class WakeOnActivity extends BaseFragmentActivity implements View.OnClickListener, AddHostPopup.MyListener, HostAdapter.MyListener {
    private ImageView addBtn;
    private TextView Title;
    private BaseDevice device;
    private NoScrollViewPager mPager;
    private MyHostFragment tab0 = new MyHostFragment();
    private HostScanFragment tab1 = new HostScanFragment();
    private AddHostPopup mAddHostPopup;
    /**
     * The host handed to the popup now showing; null means a new host. onInitComplete fills the
     * popup from it, and onAddHost removes it from the list.
     */
    private WakeOnHostBean mHostToEdit = null;
    /**
     * The host the popup passed to onScanHost; it is reopened in the popup on back and copied into
     * the chosen item in onHostEdit.
     */
    private WakeOnHostBean mTempHost = null;

    private int tintColor;
    private ArrayList<WakeOnHostBean> hostList;

    @Override
    public BaseDevice getDevice() {
        return this.device;
    }

    @Override
    public boolean isPowerOn() {
        if (this.device == null) {
            return false;
        }
        return this.device.isTurnedOn();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_wake_on);
        Bundle bundle = this.getIntent().getBundleExtra("bundle");
        // A missing bundle or id shows an error, finishes after 2000 ms and returns, so none of
        // the init methods run.
        if (bundle == null || bundle.getString("devId") == null) {
            Toast.makeText(this, getString(R.string.load_error), Toast.LENGTH_SHORT).show();
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    WakeOnActivity.this.finish();
                }
            }, 2000L);
            return;
        } else {
            String deviceId = bundle.getString("devId");//得到单灯信息
            device = DeviceManager.shareInstance().getDeviceById(deviceId);
        }
        initTopbar();
        initView();
        initDatas();
    }

    private void initDatas() {
        tintColor=getResources().getColor(R.color.myNaviColor);
        // Stored per device id, the same id used by SaveWakeOnHosts. A null result becomes an
        // empty list so later adds and deletes have a list to change.
        hostList=MySpUtil.GetWakeOnHostList(this,getDeviceId_2());
        if(hostList==null)
            hostList=new ArrayList<>();
    }

    private void initView() {
        mPager = findViewById(R.id.vp_wake_on);
        ArrayList<Fragment> fragmentsList = new ArrayList<Fragment>();
        fragmentsList.add(this.tab0);
        fragmentsList.add(this.tab1);
        mPager.setAdapter(new MainPagerViewAdapter(this.getSupportFragmentManager(), fragmentsList));
    }

    private void initTopbar() {
        MyStatusBarUtil.setLightStatusBar(this,true);
        Title = (TextView) this.findViewById(R.id.topbar_title);
        Title.setTextColor(getResources().getColor(R.color.myTextColorBlack));
        Title.setText(this.device.getDevice_name());
        ImageView deviceBack = (ImageView) this.findViewById(R.id.topbar_left);
        deviceBack.setImageResource(R.drawable.topbar_back_black);
        deviceBack.setOnClickListener(this);
        addBtn = findViewById(R.id.topbar_right);
        addBtn.setImageResource(R.drawable.topbar_add_black);
        addBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.topbar_left:
                goBack();
                break;
            case R.id.topbar_right:
                showPopupToEditHost(null);
                break;
        }
    }

    private void goBack() {
        // On the scan page, back returns to the list page, restores the title and add button, and
        // reopens the popup with mTempHost so editing can continue. On the list page it closes the
        // screen.
        if (mPager.getCurrentItem() == 1) {//点的返回
            Title.setText(this.device.getDevice_name());
            addBtn.setVisibility(View.VISIBLE);
            mPager.setCurrentItem(0);
            showPopupToEditHost(mTempHost);
        } else {
            this.finish();
        }
    }

    @Override
    public void onBackPressed() {
        // The system back key follows the same path as the top-bar back button.
        goBack();
    }



    @Override
    public void onInitComplete() {
        // Called by the popup once it is ready. When editing, it fills the popup with the host's
        // values; for a new host it leaves the popup empty.
        if (mHostToEdit != null) {//来自编辑
            this.mAddHostPopup.setWakeOnHost(mHostToEdit);
        }
    }

    //扫描主机
    @Override
    public void onScanHost(WakeOnHostBean host) {
        // Keeps the popup's host, hides the add button, switches to the scan page and drops the
        // popup reference, so the next showPopupToEditHost builds a new one.
        mTempHost = host;
        addBtn.setVisibility(View.INVISIBLE);
        Title.setText(getString(R.string.lan_scan));
        mPager.setCurrentItem(1);
        if (mAddHostPopup != null) {
            mAddHostPopup.dismiss();
            mAddHostPopup = null;
        }
    }

    @Override
    public void onAddHost(boolean isSure, String name, String mac, String boardcastAddr, int port) {
        //保存 发送
        if (isSure) {
            // The id is the MD5 of mac, broadcast address and port joined together, so entering
            // the same three values again gives the same id and replaces the older entry instead
            // of adding a duplicate.
            String id =Utils.encodeMD5(mac+boardcastAddr+String.valueOf(port));
            WakeOnHostBean host = new WakeOnHostBean(id, name, mac, boardcastAddr, port);
            //把之前的去掉
            if (hostList != null && hostList.size() > 0) {
                // Only the first match is removed, and the loop breaks right after the removal, so
                // the for-each iterator is never advanced over the changed list.
                for (WakeOnHostBean h : hostList) {
                    if (id.equals(h.Id)) {
                        hostList.remove(h);
                        break;
                    }
                }
            }
            // The original entry is also removed when editing, because changed fields give it a
            // new id that the loop above would not match.
            if (mHostToEdit != null) {
                hostList.remove(mHostToEdit);
            }
            // New or edited hosts go to the front, then the fragment is refreshed and the list
            // saved. The popup is dismissed whether the user confirmed or cancelled.
            hostList.add(0,host);
            tab0.RefreshDatas();
            MySpUtil.SaveWakeOnHosts(this, hostList, device.getDevice_id());
        }
        if (mAddHostPopup != null) {
            mAddHostPopup.dismiss();
            mAddHostPopup = null;
        }
    }

    @Override
    public void doWakeOnAction(WakeOnHostBean sender) {
        if (sender == null)
            return;
        // One JSON line ending in CRLF: cmd 37, the host's mac and broadcast ip as quoted strings,
        // and port as a bare number. For example, port 9 gives "port":9.
        String command = "{\"cmd\":37,\"mac\":\"" + sender.Mac + "\",\"port\":" + sender.Port + ",\"ip\":\"" + sender.getBroadcastIp() + "\"}\r\n";
        this.device.sendCommand(command, 1);
    }

    //编辑主机
    @Override
    public void onHostEdit(WakeOnHostBean item, int position) {
        // When the tap comes from the scan page, the pager returns to the list page and the
        // scanned host's name, ip and port are copied into the item; the item's own mac is kept.
        // Then the popup opens.
        if (mPager.getCurrentItem() == 1) {//来自扫描页
            Title.setText(this.device.getDevice_name());
            addBtn.setVisibility(View.VISIBLE);
            mPager.setCurrentItem(0);
            item.Name = mTempHost.Name;
            item.Ip = mTempHost.Ip;
            item.Port = mTempHost.Port;
        }
        showPopupToEditHost(item);
    }

    private void showPopupToEditHost(WakeOnHostBean host) {
        // Set before showing so onInitComplete can read it. A new popup is built on every call
        // with the device's getLocal() value, and tapping outside does not close it.
        mHostToEdit = host;
        mAddHostPopup = new AddHostPopup(this,device.getLocal());
        mAddHostPopup.setMyListener(this);
        new XPopup.Builder(this).dismissOnTouchOutside(false).asCustom(mAddHostPopup).show();
    }

    @Override
    public void onHostDelete(WakeOnHostBean item, int position) {
        // Removes by position, then refreshes the fragment and saves under the device id.
        if(hostList!=null&&hostList.get(position)!=null) {
            hostList.remove(position);
            tab0.RefreshDatas();
            MySpUtil.SaveWakeOnHosts(this,hostList,device.getDevice_id());
        }
    }

    /**
     * Shows text, a space and text2, with only text's characters colored (Color.BLUE when color is
     * 0). For example, "A" and "B" give "A B" with the span covering index 0 up to 1.
     * Exclusive-inclusive means text inserted at the span's end also takes the color.
     */
    public void SetSpanTextView(TextView tv, int color, String text, String text2) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(text);
        ssb.append(" " + text2);
        //设置样式1，修改字体颜色
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(color != 0 ? color : Color.BLUE);
        ssb.setSpan(colorSpan, 0, text.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);//左开右闭
        tv.setText(ssb);
    }

    public String getDeviceId_2() {
        return device.getDevice_id();
    }

    /**
     * Returns the live list itself, so changes made here are seen by whoever holds the reference.
     */
    public ArrayList<WakeOnHostBean> getHostList() {
        return hostList;
    }
}
