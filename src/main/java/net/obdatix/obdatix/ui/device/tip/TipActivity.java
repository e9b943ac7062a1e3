/*
 * Reset-bulb tip screen whose checkbox gates the next-step button. Checking the box switches the
 * button to its active background and sets isOperationCompletion, and unchecking turns it grey
 * again. tipNextStep then broadcasts CODE_TIP_NEXT_STEP and closes the page, but only while the
 * box is checked.
 */
package net.obdatix.obdatix.ui.device.tip;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;

import net.obdatix.obdatix.R;
import net.obdatix.obdatix.event.BaseEventModel;
import net.obdatix.obdatix.event.BulbEvent;
import net.obdatix.obdatix.mvp.base.BaseActivity;

/**
 * 重置灯泡页面
 *
 */
public class TipActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener{
    private AppCompatCheckBox cbxTip;
    private Button btnTipStep;
    /**
     * Mirrors the checkbox; it starts false, so the button does nothing until the box is ticked.
     */
    private boolean isOperationCompletion;

    public static void start(Context context) {
        Intent intent = new Intent(context, TipActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_tip;
    }

    @Override
    protected void initHolder() {
        setSubPageTitle(getString(R.string.resetbulb) , true);
        cbxTip = (AppCompatCheckBox) findViewById(R.id.cbx_tip);
        btnTipStep = (Button) findViewById(R.id.btn_tip_step);
    }

    @Override
    public void initListener() {
        super.initListener();
        cbxTip.setOnCheckedChangeListener(this);
    }

    @Override
    protected void initData() {

    }

    public void tipNextStep(View view) {
        // With the box unchecked a tap is ignored, so no event is sent and the page stays open.
        if (isOperationCompletion) {
            BulbEvent.sendEvent(new BaseEventModel<>(BulbEvent.CODE_TIP_NEXT_STEP));
            finish();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Stored before the background changes, so a click always sees the latest checkbox state.
        isOperationCompletion = isChecked;
        if (isChecked) {
            btnTipStep.setBackgroundResource(R.drawable.shape_button_step);
        } else {
            btnTipStep.setBackgroundResource(R.drawable.shape_button_step_gray);
        }
    }
}
