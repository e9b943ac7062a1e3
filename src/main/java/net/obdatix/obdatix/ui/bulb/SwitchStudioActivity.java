/*
 * Shows a simple on/off switch screen for the bulbs passed to start(), and keeps the display awake
 * while it is open. The list of bulbs and the title travel as Intent extras: handleIntent reads
 * the title and initData reads the list. Tapping the switch only flips the button's selected state
 * and the status text, and this class sends no command to a bulb. The settings bottom sheet can be
 * opened only when exactly one bulb was passed in, and its button is hidden when there are more.
 */
package net.obdatix.obdatix.ui.bulb;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import net.obdatix.obdatix.HiBulbApplication;
import net.obdatix.obdatix.R;
import net.obdatix.obdatix.bean.BeanExtStat;
import net.obdatix.obdatix.dialog.SwitchBottomFragment;
import net.obdatix.obdatix.model.MyBulb;
import net.obdatix.obdatix.mvp.base.BaseActivity;
import net.obdatix.obdatix.util.StringUtil;

public class SwitchStudioActivity extends BaseActivity<View, Object, BulbStudioView, BulbStudioPresenter> implements View.OnClickListener, BulbStudioView {
    private static final String TAG = "SwitchStudioActivity";
    private LinearLayout llSwitchRoot;
    private LinearLayout llBack;
    private TextView tvTitle;
    private LinearLayout llSetting;
    private SwitchBottomFragment bottomFragment;
    private static final String DEVICE_KEY = "device_key";
    private static final String STUDIO_TITLE = "studio_key";
    private ArrayList<MyBulb> bulbList;
    private HiBulbApplication application;
    private ImageButton imageButton;
    private TextView switchState;

    /**
     * Puts the list and the title into one extras Bundle, under the same keys that initData and
     * handleIntent read back.
     */
    public static void start(Context context, ArrayList<MyBulb> bulbList, String title) {
        Intent starter = new Intent(context, SwitchStudioActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(DEVICE_KEY, bulbList);
        bundle.putString(STUDIO_TITLE, title);
        starter.putExtras(bundle);
        context.startActivity(starter);
    }

    @Override
    protected int getContentViewId() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); //保持常亮状态
        return R.layout.activity_switch;
    }

    @Override
    protected void initHolder() {
        llSwitchRoot = findViewById(R.id.ll_switch_root);
        llBack = findViewById(R.id.ll_back);
        tvTitle = findViewById(R.id.tv_title_switch);
        llSetting = findViewById(R.id.ll_setting_switch);
        imageButton = findViewById(R.id.switch_button);
        switchState = findViewById(R.id.switch_state_text);
    }

    @Override
    protected void initData() {
        application = (HiBulbApplication) getApplication();
        bottomFragment = new SwitchBottomFragment();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            bulbList = extras.getParcelableArrayList(DEVICE_KEY);
        }
        // The settings button stays visible for a null, empty or single-bulb list. With a null or
        // empty list, onClick still does nothing when it is tapped.
        if (bulbList != null && bulbList.size() > 1) {
            llSetting.setVisibility(View.GONE);
        }
    }

    @Override
    public void initListener() {
        super.initListener();
        llBack.setOnClickListener(this);
        llSetting.setOnClickListener(this);
        imageButton.setOnClickListener(this);
    }

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);
        String studioTitle = intent.getStringExtra(STUDIO_TITLE);
        // A null or empty title leaves the text that the layout already shows.
        if (!StringUtil.isEmpty(studioTitle)) {
            tvTitle.setText(studioTitle);
        }
    }

    @NonNull
    @Override
    public BulbStudioPresenter createPresenter() {
        return new BulbStudioPresenter(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.ll_setting_switch:
                if (bulbList != null && bulbList.size() == 1) {
                    // Opens the sheet for the only bulb in the list. The size check above makes
                    // get(0) safe here.
                    bottomFragment.show(getSupportFragmentManager(), bulbList.get(0));
                }
                break;
            case R.id.switch_button:
                // The button's selected flag is the only on/off state kept by this class, and the
                // status string is chosen from it.
                if (imageButton.isSelected()) {
                    imageButton.setSelected(false);
                    switchState.setText(getString(R.string.device_already_off));
                }else {
                    imageButton.setSelected(true);
                    switchState.setText(getString(R.string.device_already_on));
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes the bottom sheet if it is showing, and closes the screen only on a
        // second press.
        if (bottomFragment.isVisible()) {
            bottomFragment.dismiss();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Empties the list and drops the reference once the activity is destroyed.
        if (bulbList != null) {
            bulbList.clear();
            bulbList = null;
        }
        finish();
    }

    @Override
    public void remoteExtStateSucceed(BeanExtStat beanExtState) {

    }
}
