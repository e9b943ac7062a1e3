/*
 * Turns a bulb's repeater mode on or off and sets its access-point password over TCP, then follows
 * the bulb through the reboot that results. start passes the device id and the current repeater
 * state taken from a caller's map. The switch and the password dialog send commands through
 * TCPManager, and this activity listens on TCPManager for replies from the same device. A
 * successful reply to certain commands either sends a reboot command or marks the bulb as
 * rebooting. In the rebooting state the connection is dropped and polled until TCPManager reports
 * it connected again, and the rebooting flag blocks the switch.
 */
package net.obdatix.obdatix.ui.setting;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Map;

import net.obdatix.obdatix.R;
import net.obdatix.obdatix.model.CMD;
import net.obdatix.obdatix.model.MyBulb;
import net.obdatix.obdatix.mvp.base.BaseActivity;
import net.obdatix.obdatix.tcp.TCPManager;
import net.obdatix.obdatix.util.StringUtil;

public class RepeaterSettingActivity extends BaseActivity implements TCPManager.OnTCPBulbReceiverListener {

    private AppCompatTextView mRepeaterTitle;
    private TextView mRepeaterTx1;
    private AppCompatTextView mRepeaterStat1;
    private SwitchCompat mRepeaterSwitch;
    private AppCompatButton repeaterPass;
    private RelativeLayout rlRepeaterRebooting;
    /**
     * 1 means repeater on; any other value leaves the switch off as laid out.
     */
    private int repeater = 0;
    private String device_id;
    private String ssid;
    /**
     * Set while the bulb restarts; the switch listener reverts user changes while it is true.
     */
    private boolean rebooting = false;

    private Handler mHandler = new Handler();
    /**
     * Polls once a second until TCPManager reports the device connected again, then clears the
     * rebooting state; it re-posts itself until then or until onDestroy removes it.
     */
    private Runnable rebootingRunnable = new Runnable() {
        @Override
        public void run() {
            if (TCPManager.getInstance().isConnect(device_id)) {
                rebooting = false;
                rebootingFalse();
            } else {
                mHandler.postDelayed(rebootingRunnable, 1000);
            }
        }
    };

    public static void start(Context context, MyBulb myBulb, Map<String, Integer> baseRepeaterMap) {
        Intent intent = new Intent();
        intent.putExtra("device_id", myBulb.getDevice_id());
        Integer repeater = 0;
        // A null map, or a bulb missing from it, starts with repeater 0 (off).
        if (baseRepeaterMap != null && baseRepeaterMap.containsKey(myBulb.getDevice_id())) {
            repeater = baseRepeaterMap.get(myBulb.getDevice_id());
        }
        intent.putExtra("repeater", repeater);
        intent.setClass(context, RepeaterSettingActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_repeater_setting;
    }

    @Override
    protected void initHolder() {
        setSubPageTitle(getString(R.string.repeaterset), true);
        device_id = getIntent().getStringExtra("device_id");
        repeater = getIntent().getIntExtra("repeater", 0);
        mRepeaterTitle = (AppCompatTextView) findViewById(R.id.repeater_title);
        mRepeaterTx1 = (TextView) findViewById(R.id.repeater_tx1);
        mRepeaterStat1 = (AppCompatTextView) findViewById(R.id.repeater_stat1);
        mRepeaterSwitch = (SwitchCompat) findViewById(R.id.repeater_switch);
        repeaterPass = (AppCompatButton) findViewById(R.id.repeater_pass);
        rlRepeaterRebooting = (RelativeLayout) findViewById(R.id.repeater_rebooting);
        // The saved state is applied before the listener is attached, so opening the screen sends
        // no command.
        if (repeater == 1) {
            mRepeaterSwitch.setChecked(true);
            mRepeaterStat1.setText(R.string.repeaterenabled);
            repeaterPass.setVisibility(View.VISIBLE);
        }
        mRepeaterSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!rebooting) {
                    TCPManager.getInstance().sendBulbCMD(RepeaterSettingActivity.this.device_id, CMD.cmd_repeater(isChecked ? 1 : 0));
                    if (isChecked) {
                        mRepeaterStat1.setText(R.string.repeaterenabled);
                    } else {
                        mRepeaterStat1.setText(R.string.repeaterdisable);
                    }
                } else {
                    // Undoes the user's toggle while rebooting. CompoundButton does not
                    // re-broadcast a change made inside its own listener, so this revert does not
                    // call back in a loop.
                    mRepeaterSwitch.setChecked(!isChecked);
                }
            }
        });
        repeaterPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPassword();
            }
        });
    }

    @Override
    protected void initData() {
        if (!StringUtil.isEmpty(device_id)) {
            int index = device_id.indexOf("_");
            // The access-point name is a fixed prefix plus the four characters just before the
            // first underscore. For example, id "ab12CDEF_x" has index 8 and gives the suffix
            // "CDEF". An id with fewer than four characters before its first underscore, or with
            // no underscore, makes substring throw.
            ssid = "DoHome_" + device_id.substring(index - 4, index);
            mRepeaterTitle.setText(ssid);
        }
    }

    @Override
    public void initListener() {
        super.initListener();
        // TCPManager is a singleton, so this registration outlives the screen unless onDestroy
        // removes it.
        TCPManager.getInstance().setOnTCPBulbStateListener(this);
    }

    public void setPassword() {
        // Without an access-point name from initData there is nothing to set, so no dialog opens.
        if (StringUtil.isEmpty(ssid))
            return;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("AP password");
        RelativeLayout rl = new RelativeLayout(this);
        final EditText editText = new EditText(this);
        RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rp.setMargins(50, 30, 50, 30);
        rl.addView(editText, rp);
        builder.setView(rl);
        // An empty positive handler still makes the dialog create the button; its real click
        // handler is set after show().
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        final AlertDialog dialog = builder.create();
        dialog.show();
        // Replacing the listener after show() keeps the dialog open when the password is rejected;
        // getButton returns the button only once the dialog is shown.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pass = editText.getText().toString();
                // The password must be at least 8 characters; shorter input shows an error on the
                // field and sends nothing.
                if (pass.length() < 8) {
                    editText.setError("At least 8 characters");
                    return;
                }
                TCPManager.getInstance().sendBulbCMD(device_id, CMD.cmd_setssidandpass(ssid, pass));
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onTCPBulbReceiverResponse(String msg, String deviceId) {
        // TCPManager reports replies from every device to this listener, so replies for other
        // devices are ignored.
        if (device_id == null || !device_id.equals(deviceId))
            return;
        // A res 0 reply whose cmd starts with 3 is treated as the start of a reboot. The UI enters
        // the rebooting state and the connection is dropped. Polling starts after 6 seconds and
        // then runs once a second.
        if (msg.contains("\"res\":0,\"cmd\":30") || msg.contains("\"res\":0,\"cmd\":3")) {
            rebooting = true;
            rebootingTrue();
            TCPManager.getInstance().disconnectSingleDevice(deviceId);
            mHandler.postDelayed(rebootingRunnable, 6000);
        } else if (msg.matches("(?s).*\"res\":0,\"cmd\":2\\b.*")) {
            TCPManager.getInstance().sendBulbCMD(device_id, CMD.cmd_reboot());
        }
    }

    public void rebootingTrue() {
        repeaterPass.setVisibility(View.GONE);
        rlRepeaterRebooting.setVisibility(View.VISIBLE);
    }

    /**
     * The password button comes back only if the switch is on, as at startup.
     */
    public void rebootingFalse() {
        rlRepeaterRebooting.setVisibility(View.GONE);
        if (mRepeaterSwitch.isChecked())
            repeaterPass.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any pending poll and unregisters from the singleton TCPManager so no callback
        // reaches a destroyed activity.
        mHandler.removeCallbacks(rebootingRunnable);
        TCPManager.getInstance().removeListener(this);
    }
}
