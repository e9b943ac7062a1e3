/*
 * Lets the user pick a stripe type for one bulb and sends it to the device as a cmd 35 JSON
 * command. The bulb arrives as a parcelable intent extra, and the radio selection builds the
 * command string. The button then sends it over the shared TCPManager connection for LAN bulbs, or
 * through the remote request API with the account email. On either path, success shows done and
 * closes the screen, and failure restores the button label and shows a failure toast.
 */
package net.obdatix.obdatix.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import com.google.gson.Gson;

import net.obdatix.obdatix.HiBulbApplication;
import net.obdatix.obdatix.R;
import net.obdatix.obdatix.bean.BaseTcpBean;
import net.obdatix.obdatix.database.Account;
import net.obdatix.obdatix.model.MyBulb;
import net.obdatix.obdatix.model.Result;
import net.obdatix.obdatix.mvp.base.BaseActivity;
import net.obdatix.obdatix.request.BulbRequestCentre;
import net.obdatix.obdatix.tcp.TCPManager;
import net.obdatix.obdatix.util.LogUtil;
import net.obdatix.obdatix.util.StringUtil;
import net.obdatix.obdatix.util.ToastUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StripeSettingActivity extends BaseActivity implements View.OnClickListener,
        TCPManager.OnTCPBulbReceiverListener, RadioGroup.OnCheckedChangeListener {
    private static final String STRIPE_BULB_KEY = "stripe_bulb_key";
    private RadioGroup rgGroupSetStripe;
    private Button btnSetStripe;
    /**
     * Stays null until a radio option is checked, so clicking the button before any choice sends
     * nothing.
     */
    private String cmdStripe;
    private Gson gson;
    private HiBulbApplication application;
    private Account account;
    private MyBulb myBulb;

    public static void start(Context context, MyBulb myBulb) {
        Intent intent = new Intent(context, StripeSettingActivity.class);
        // A null bulb is left out of the intent, which leaves myBulb null and makes the set button
        // do nothing but log.
        if (myBulb != null)
            intent.putExtra(STRIPE_BULB_KEY, myBulb);
        context.startActivity(intent);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_stripe_setting;
    }

    @Override
    protected void initHolder() {
        setSubPageTitle(getString(R.string.stripe_set), true);
        rgGroupSetStripe = (RadioGroup) findViewById(R.id.rg_group_set_stripe);
        btnSetStripe = (Button) findViewById(R.id.btn_set_stripe);
    }

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);
        myBulb = intent.getParcelableExtra(STRIPE_BULB_KEY);
    }

    @Override
    public void initListener() {
        super.initListener();
        // Registers with the TCPManager singleton so LAN replies reach onTCPBulbReceiverResponse;
        // onDestroy removes the registration again.
        TCPManager.getInstance().setOnTCPBulbStateListener(this);
        btnSetStripe.setOnClickListener(this);
        rgGroupSetStripe.setOnCheckedChangeListener(this);
    }

    @Override
    protected void initData() {
        gson = new Gson();
        application = (HiBulbApplication) getApplication();
        account = application.getAccount();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_set_stripe:
                if (!StringUtil.isEmpty(cmdStripe)) {
                    if (myBulb != null) {
                        btnSetStripe.setText("Setting...");
                        // LAN bulbs get the raw command over TCP and answer asynchronously through
                        // onTCPBulbReceiverResponse; other bulbs go through the remote API, which
                        // needs an account for its email.
                        if (myBulb.getLan()) {
                            TCPManager.getInstance().sendBulbCMD(myBulb.getDevice_id(),cmdStripe);
                        } else if (account != null) {
                            sendCMD(myBulb, account.getEmail(), cmdStripe);
                        }
                    }
                    LogUtil.d("SetStripe", "---cmdStripe: " + cmdStripe);
                }
                break;
        }
    }

    @Override
    public void onTCPBulbReceiverResponse(String msg, String device_id) {
        // Each message comes with a device id, so replies meant for other bulbs are skipped here.
        if (myBulb != null && device_id.equals(myBulb.getDevice_id())) {
            // A substring check picks out cmd 35 replies before parsing; a res of 0 means the bulb
            // accepted the stripe type.
            if (msg.contains("\"cmd\":35")) {
                if (gson.fromJson(msg, BaseTcpBean.class).getRes() == 0) {
                    btnSetStripe.setText(getString(R.string.done));
                    ToastUtil.showToast(this, getString(R.string.done));
                    finish();
                } else {
                    btnSetStripe.setText(getString(R.string.stripe_set));
                    ToastUtil.showToast(this, getString(R.string.set_stripe_fail));
                }
            }
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Turns the checked view id into its position among all the group's children; for example,
        // checking the third child gives {"cmd":35,"type":2} followed by CRLF.
        for (int i = 0; i < rgGroupSetStripe.getChildCount(); i++) {
            if (checkedId == rgGroupSetStripe.getChildAt(i).getId()) {
                // the index of the checked option is sent as the stripe type
                cmdStripe = "{\"cmd\":35,\"type\":" + i + "}\r\n";
                LogUtil.d("SetStripe", "---cmdStripe: " + cmdStripe);
                btnSetStripe.setBackgroundResource(R.drawable.shape_button_blue48);
            }
        }
    }

    public void sendCMD(MyBulb myBulb, String email, String cmd) {
        BulbRequestCentre.requestSendRemoteCMD(myBulb.getDevice_id(), myBulb.getDevice_key(),
                email, cmd, new Callback<Result>() {
                    @Override
                    public void onResponse(Call<Result> call, Response<Result> response) {
                        // Success needs an HTTP 2xx, a body and a ret of "1"; anything else goes
                        // to onFailure with a null throwable, so both failure kinds share one
                        // label reset and toast.
                        if (!response.isSuccessful() || response.body() == null || !"1".equals(response.body().getRet())) {
                            onFailure(call, null);
                            return;
                        }
                        btnSetStripe.setText(getString(R.string.done));
                        ToastUtil.showToast(StripeSettingActivity.this, getString(R.string.done));
                        finish();
                    }

                    @Override
                    public void onFailure(Call<Result> call, Throwable t) {
                        btnSetStripe.setText(getString(R.string.stripe_set));
                        ToastUtil.showToast(StripeSettingActivity.this,
                                getString(R.string.set_stripe_fail));
                    }
                });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the TCP listener so the singleton stops calling back into this finished
        // activity.
        TCPManager.getInstance().removeListener(this);
    }
}
