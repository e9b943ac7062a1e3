/*
 * Shows a single-device control screen with a title, a settings button and one toggle button.
 * initData reads the device list from the intent extras into an instance field. With more than one
 * device the settings button is hidden; with exactly one it opens a bottom sheet for that device.
 * The toggle only flips its own selected state and the status text, and sends no command.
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
import net.obdatix.obdatix.dialog.RecptcBottomFragment;
import net.obdatix.obdatix.model.MyBulb;
import net.obdatix.obdatix.mvp.base.BaseActivity;
import net.obdatix.obdatix.util.StringUtil;

public class RecptcStudioActivity extends BaseActivity<View, Object, BulbStudioView, BulbStudioPresenter> implements
        View.OnClickListener,BulbStudioView {
    private static final String TAG = "RecptcStudioActivity";
    private static final String DEVICE_KEY = "device_key";
    private static final String STUDIO_TITLE = "studio_key";
    private LinearLayout llRecptcRoot;
    private LinearLayout llBack;
    private TextView tvTitle;
    private LinearLayout llSetting;
    private TextView recptcState;
    private RecptcBottomFragment bottomFragment;
    private HiBulbApplication application;
    private ImageButton imageButton;
    /**
     * An instance field, unlike the studio screen's static list, so onDestroy can clear it
     * unconditionally.
     */
    private ArrayList<MyBulb> bulbList;

    /**
     * Uses the same extra keys as the studio screen; initData and handleIntent read them back.
     */
    public static void start(Context context, ArrayList<MyBulb> bulbList, String bulbTitle) {
        Intent intent = new Intent(context, RecptcStudioActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(DEVICE_KEY, bulbList);
        bundle.putString(STUDIO_TITLE, bulbTitle);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected int getContentViewId() {
        //保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        return R.layout.activity_recptc;
    }

    @Override
    protected void initHolder() {
        llRecptcRoot = (LinearLayout) findViewById(R.id.ll_recptc_root);
        llBack = (LinearLayout) findViewById(R.id.ll_back);
        tvTitle = (TextView) findViewById(R.id.tv_title_recptc);
        llSetting = (LinearLayout) findViewById(R.id.ll_setting_recptc);
        imageButton = (ImageButton) findViewById(R.id.recptc_button);
        recptcState = (TextView) findViewById(R.id.recptc_state_text);
    }

    @Override
    protected void initData() {
        application = (HiBulbApplication) getApplication();
        bottomFragment = new RecptcBottomFragment();

        // With no extras the list stays null, which every later check allows for.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            bulbList = extras.getParcelableArrayList(DEVICE_KEY);
        }
        // More than one device hides settings, since the sheet takes a single device.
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

    /**
     * The title is shown only when the extra is non-empty; otherwise the layout's text stays.
     */
    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);
        String bulbTitle = intent.getStringExtra(STUDIO_TITLE);
        if (!StringUtil.isEmpty(bulbTitle)) {
            tvTitle.setText(bulbTitle);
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
            case R.id.ll_setting_recptc:
                // The sheet opens only for exactly one device; with an empty or null list the tap
                // does nothing.
                if (bulbList != null && bulbList.size() == 1) {
                    bottomFragment.show(getSupportFragmentManager(), bulbList.get(0));
                }
                break;
            case R.id.recptc_button:
                // Selected means off: selecting shows the off text and deselecting shows the on
                // text; no request is made.
                if (!imageButton.isSelected()) {
                    imageButton.setSelected(true);
                    recptcState.setText(getString(R.string.device_already_off));
                } else {
                    imageButton.setSelected(false);
                    recptcState.setText(getString(R.string.device_already_on));
                }
                break;
        }
    }
    @Override
    public void remoteExtStateSucceed(BeanExtStat beanExtStat) {

    }

    @Override
    public void onBackPressed() {

        // Back closes the sheet first, and finishes the screen only when the sheet is not showing.
        if (bottomFragment.isVisible()) {
            bottomFragment.dismiss();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the list read from the extras when the screen is destroyed.
        if (bulbList != null) {
            bulbList.clear();
            bulbList = null;
        }
        this.finish();
    }
}
