/*
 * Shows a control screen for one device, found by the "devId" string in the launching intent's
 * "bundle" extra, with a single WarmColorFragment4 page in a ViewPager. viewInit reads the id,
 * looks the device up through DeviceManager, then sets up the top bar, the pager, the tab buttons
 * and an offline mask. onClick sends taps to going back, the device-info screen, the timer screen
 * or an offline toast. getDevice and isPowerOn give the resolved device to callers through the
 * base class.
 */
package am.doit.dohome.Activity;

import am.doit.dohome.Adapter.MainPagerViewAdapter;
import am.doit.dohome.Device.BaseDevice;
import am.doit.dohome.Device.DeviceManager;
import am.doit.dohome.Fragment.WarmColorFragment4;
import am.doit.dohome.R;
import am.doit.dohome.Utilities.ToastUtil;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import qiu.niorgai.StatusBarCompat;

public class TwoColorBulbActivity extends BaseFragmentActivity implements View.OnClickListener {


    private BaseDevice device;
    private ViewPager mPager;

    /**
     * Created when the field is set up; it is the pager's only page.
     */
    private WarmColorFragment4 tab0 = new WarmColorFragment4();
    private View mMaskView;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_wy_bulb_control);
        StatusBarCompat.translucentStatusBar(this, true);
        viewInit();
    }

    private void viewInit() {
        Bundle bundle = getIntent().getBundleExtra("bundle");
        String deviceId = bundle.getString("devId");//得到单灯信息
        // Only a non-null id is looked up; the other branch returns before any view setup, so
        // device stays null there and isPowerOn has to allow for it.
        if (deviceId != null) {
            device = DeviceManager.shareInstance().getDeviceById(deviceId);
        } else {
            Toast.makeText(this, getString(R.string.load_error), Toast.LENGTH_SHORT).show();
            // Finishing is delayed 2000 ms so the error toast can be seen before the screen
            // closes.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    TwoColorBulbActivity.this.finish();
                }
            }, 2000L);
            return;
        }

        findViewById(R.id.topbar_root).setBackgroundColor(Color.TRANSPARENT);
        TextView textView = (TextView) findViewById(R.id.topbar_title);
        textView.setText(device.getDeviceInfo().getDeviceName());
        ImageView deviceMoreBTN = (ImageView) findViewById(R.id.topbar_left);
        deviceMoreBTN.setImageResource(R.drawable.topbar_back_white);
        deviceMoreBTN.setOnClickListener(this);
        findViewById(R.id.topbar_right).setOnClickListener(this);
        findViewById(R.id.topbar_decoration).setVisibility(View.GONE);

        mPager = findViewById(R.id.wy_dev_ctrl_view_pager);
        List<Fragment> fragmentsList = new ArrayList<Fragment>();
        fragmentsList.add(this.tab0);
        mPager.setAdapter(new MainPagerViewAdapter(this.getSupportFragmentManager(), fragmentsList));

        // Both tab layouts use this listener, but onClick only handles layout2, which opens the
        // timer with first tab 1; a tap on layout1 falls to the default branch and does nothing.
        findViewById(R.id.ui4_wy_tab_layout1).setOnClickListener(this);
        findViewById(R.id.ui4_wy_tab_layout2).setOnClickListener(this);

        mMaskView=findViewById(R.id.mask_off_line_root);
        mMaskView.setOnClickListener(this);
        // Visibility is set once here from the online state; while visible, the mask's own
        // listener takes taps and shows the offline toast.
        mMaskView.setVisibility(device.isOnline()?View.GONE:View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.topbar_left:
                finish();
                break;
            case R.id.topbar_right: //跳转二级页面 修改设备
                // The id is passed under the same "bundle"/"devId" keys this activity reads for
                // itself.
                Bundle bundle = new Bundle();
                bundle.putString("devId", device.getDeviceInfo().getDeviceId());
                Intent intent = new Intent(this, DevInfoActivity.class);
                intent.putExtra("bundle", bundle);
                this.startActivity(intent);
                break;
            case R.id.ui4_wy_tab_layout2:
                this.goTimerActivity(1);
                break;
            case R.id.mask_off_line_root:
                ToastUtil.showToast(this,R.string.offline);
                break;
            default:
                break;
        }
    }


    /**
     * firstTab is sent as the "firstTab" int in the bundle; the device id here comes from
     * getDevice_id, not from the device info.
     */
    public void goTimerActivity(int firstTab) {
        Intent intent = new Intent(this, TimerActivity.class);
        Bundle b = new Bundle();
        b.putString("devId", this.device.getDevice_id());
        b.putInt("firstTab", firstTab);
        intent.putExtra("bundle", b);
        this.startActivity(intent);
    }

    @Override
    public BaseDevice getDevice() {
        return this.device;
    }

    /**
     * Returns false while no device is resolved, otherwise the device's own on state.
     */
    @Override
    public boolean isPowerOn() {
        if (this.device == null) {
            return false;
        }
        return this.device.isTurnedOn();
    }

}
