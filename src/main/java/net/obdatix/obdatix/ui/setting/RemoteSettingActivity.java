/*
 * Shows and edits a bulb's remote-control setting and the list of accounts bound to it. The
 * activity reads the bulb from its launch intent and the logged-in account from the application.
 * It sets the switch, the status labels and the bind button from them, then asks
 * RemoteSettingPresenter for the bound users. Presenter results come back through the
 * RemoteSettingView callbacks, which refill the beanBindUsers list the adapter displays. Toggling
 * the switch sends the remote command over TCP for a LAN bulb, or through the presenter otherwise,
 * and tapping an account opens a bottom sheet that unbinds it.
 */
package net.obdatix.obdatix.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.obdatix.obdatix.HiBulbApplication;
import net.obdatix.obdatix.R;
import net.obdatix.obdatix.adapter.AccountListAdapter;
import net.obdatix.obdatix.bean.BeanBindUser;
import net.obdatix.obdatix.database.Account;
import net.obdatix.obdatix.event.BaseEventModel;
import net.obdatix.obdatix.event.BulbEvent;
import net.obdatix.obdatix.listener.AccountListener;
import net.obdatix.obdatix.model.CMD;
import net.obdatix.obdatix.model.MyBulb;
import net.obdatix.obdatix.mvp.base.BaseActivity;
import net.obdatix.obdatix.tcp.TCPManager;
import net.obdatix.obdatix.util.ToastUtil;

public class RemoteSettingActivity extends BaseActivity<View, Object, RemoteSettingView, RemoteSettingPresenter> implements AccountListener, RemoteSettingView {

    /**
     * Extra key under which start stores the bulb; initHolder reads it back with
     * getParcelableExtra.
     */
    private static final String BULB_KEY = "setting_bulb_key";

    private AppCompatTextView remoteset_title;
    private AppCompatTextView remoteset_stat1;
    private AppCompatTextView remoteset_stat2;
    private SwitchCompat remoteset_switch;
    private AppCompatButton rometset_bind;

    private AppCompatTextView remoteset_email;
    private RecyclerView remoteset_list;
    private AccountListAdapter accountListAdapter;
    private List<BeanBindUser> beanBindUsers;
    private BottomSheetDialog bottomSheetDialog;
    private HiBulbApplication application;
    private MyBulb myBulb;
    private Account account;

    public static void start(Context context, MyBulb bulb) {
        Intent intent = new Intent(context, RemoteSettingActivity.class);
        intent.putExtra(BULB_KEY, bulb);
        context.startActivity(intent);
    }

    @NonNull
    @Override
    public RemoteSettingPresenter createPresenter() {
        return new RemoteSettingPresenter(this);
    }

    @Override
    protected void initHolder() {
        setSubPageTitle(getString(R.string.remoteset), true);

        application = (HiBulbApplication) getApplication();
        myBulb = getIntent().getParcelableExtra(BULB_KEY);
        account = application.getAccount();

        remoteset_title = (AppCompatTextView) findViewById(R.id.remoteset_title);
        if (myBulb != null)
            remoteset_title.setText(myBulb.getDevice_name());
        remoteset_stat1 = (AppCompatTextView) findViewById(R.id.remoteset_stat1);
        remoteset_stat2 = (AppCompatTextView) findViewById(R.id.remoteset_stat2);
        remoteset_switch = (SwitchCompat) findViewById(R.id.remoteset_switch);
        rometset_bind = (AppCompatButton) findViewById(R.id.rometset_bind);

        remoteset_email = (AppCompatTextView) findViewById(R.id.remoteset_email);
        remoteset_list = (RecyclerView) findViewById(R.id.remoteset_list);
        remoteset_list.setLayoutManager(new LinearLayoutManager(this));

        // Status rows come from two bulb fields: remote_control 1 means enabled, and getWan true
        // means bound. The bind button is shown only when remote control is on and the bulb is
        // unbound, e.g. remote_control 1 with getWan false.
        if (myBulb != null) {
            if (myBulb.getRemote_control() == 1) {
                remoteset_switch.setChecked(true);
                remoteset_stat1.setText(R.string.remoteenabled);
                if (myBulb.getWan()) {
                    rometset_bind.setVisibility(View.GONE);
                    remoteset_stat2.setText(R.string.bindedaccount);
                } else {
                    rometset_bind.setVisibility(View.VISIBLE);
                    remoteset_stat2.setText(R.string.unbound);
                }
            } else {
                remoteset_switch.setChecked(false);
                remoteset_stat1.setText(R.string.remotedisabled);
                rometset_bind.setVisibility(View.GONE);
                if (myBulb.getWan()) {
                    remoteset_stat2.setText(R.string.bindedaccount);
                } else {
                    remoteset_stat2.setText(R.string.unbound);
                }
            }
        }
        // Runs after the bulb checks so that it overrides them when no one is logged in: binding
        // needs an account, so the button is hidden and the bulb is shown as unbound whatever
        // getWan says.
        if (account == null) {
            remoteset_email.setText(R.string.nologin);
            rometset_bind.setVisibility(View.GONE);
            remoteset_stat2.setText(R.string.unbound);
        } else {
            remoteset_email.setText(account.getEmail());
        }

        // The listener is attached after the initial setChecked calls, so restoring the saved
        // state sends no command; only user toggles reach sendSetRemoteControlCMD.
        remoteset_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The command is sent before the labels change, and the labels change whether or
                // not a command could be sent.
                sendSetRemoteControlCMD(isChecked);
                if (isChecked) {
                    remoteset_stat1.setText(R.string.remoteenabled);
                    // Turning remote control on offers binding only to a logged-in user whose bulb
                    // is not yet bound, the same rule used at setup.
                    if (account != null && !myBulb.getWan()) {
                        rometset_bind.setVisibility(View.VISIBLE);
                    }
                } else {
                    remoteset_stat1.setText(R.string.remotedisabled);
                    rometset_bind.setVisibility(View.GONE);
                }
            }
        });

        rometset_bind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button and label switch to the bound state before the server answers; on
                // success onBindDeviceSucceed closes the screen.
                rometset_bind.setVisibility(View.GONE);
                remoteset_stat2.setText(R.string.bindedaccount);
                presenter.bindDeviceByUser(account, myBulb);
            }
        });

        // Bound users can only be fetched with an account's open id and token, so nothing is
        // requested when logged out and the list stays empty.
        if (account != null) {
            presenter.getUserByDevice(account, myBulb);
        }
    }

    /**
     * Picks the transport: a bulb on the local network gets the command directly through
     * TCPManager by device id. Otherwise the command goes through the presenter with the account
     * email, and with no account nothing is sent. true maps to 1 and false to 0.
     */
    private void sendSetRemoteControlCMD(boolean checked) {
        if (myBulb.getLan()) {
            TCPManager.getInstance().sendBulbCMD(myBulb.getDevice_id(), CMD.cmd_remote(checked ? 1 : 0));
        } else if (account != null) {
            presenter.sendCMD(myBulb, account.getEmail(), CMD.cmd_remote(checked ? 1 : 0));
        }
    }

    @Override
    protected void initData() {
        // This list backs the adapter; callbacks change it in place and then notify the adapter,
        // so the list object itself must not be replaced.
        beanBindUsers = new ArrayList<>();
        accountListAdapter = new AccountListAdapter(this, beanBindUsers);
        remoteset_list.setAdapter(accountListAdapter);
    }

    @Override
    public void onGetUserSucceed(List<BeanBindUser> beanBindUsers) {
        // Replaces the contents rather than the list object, which keeps the adapter's reference
        // valid.
        this.beanBindUsers.clear();
        this.beanBindUsers.addAll(beanBindUsers);
        accountListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBindDeviceSucceed() {
        ToastUtil.showToast(RemoteSettingActivity.this, R.string.remote_set_bind_device_success);
        // Posts a bind-succeeded event for other listeners before this screen finishes.
        BulbEvent.sendEvent(new BaseEventModel<>(BulbEvent.CODE_BULB_BIND_SUCCEED));
        finish();
    }

    @Override
    public void onBindDeviceFail() {

    }

    @Override
    public void onUnbindDeviceByUserSucceed(String email) {
        // Removes only the first entry whose email matches, then returns; the sheet is hidden only
        // when a match was found.
        for (int i = 0; i < beanBindUsers.size(); i++) {
            if (beanBindUsers.get(i).getEmail().equals(email)) {
                beanBindUsers.remove(i);
                accountListAdapter.notifyDataSetChanged();
                hideDialog();
                return;
            }
        }
    }

    @Override
    public void onAccountClick(int position) {
        // position indexes beanBindUsers, the same list the adapter shows.
        showBottomSheetDialog(beanBindUsers.get(position).getEmail());
    }

    /**
     * Builds a fresh sheet for the chosen email. The unbind tap asks the presenter, and the sheet
     * is closed later by onUnbindDeviceByUserSucceed through hideDialog.
     */
    public void showBottomSheetDialog(final String email) {
        View view = View.inflate(this, R.layout.bottomsheet_remoteset, null);
        TextView bt_remote_unbind = (TextView) view.findViewById(R.id.bt_remote_unbind);
        bt_remote_unbind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (account != null) {
                    presenter.unbindDeviceByUser(account, myBulb, email);
                }
            }
        });
        // Dismisses any earlier sheet before the field is replaced, so only one sheet exists and
        // none is left without a reference.
        if (bottomSheetDialog != null) {
            bottomSheetDialog.dismiss();
        }
        bottomSheetDialog = new BottomSheetDialog(this);
        bottomSheetDialog.setContentView(view);
        bottomSheetDialog.show();
    }

    /**
     * Only hides the sheet; the dialog object is kept and is dismissed either when another sheet
     * is shown or in onDestroy.
     */
    public void hideDialog() {
        if (bottomSheetDialog != null && bottomSheetDialog.isShowing()) {
            bottomSheetDialog.hide();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses and drops the sheet so its window does not outlive the activity.
        if (bottomSheetDialog != null) {
            if (bottomSheetDialog.isShowing())
                bottomSheetDialog.hide();
            bottomSheetDialog.dismiss();
            bottomSheetDialog = null;
        }
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_remote_setting;
    }
}
