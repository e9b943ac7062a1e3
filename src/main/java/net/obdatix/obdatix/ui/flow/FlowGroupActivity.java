/*
 * Edits a sixteen-step light sequence held in a DBMyLight record and saves it through DBManager.
 * initHolder takes the record kept by the application object, or builds a default one with sixteen
 * steps, and then calls initView. initView binds sixteen rows of spinner, speed bar and count bar,
 * and copies the record's name, repeat flag and step values into them. Every seek bar reports to
 * onProgressChanged, which maps the bar's view id to a row and refreshes that row's label. The
 * save button checks the input, rebuilds the step list from the widgets, then inserts or updates
 * the record and closes the screen.
 */
package net.obdatix.obdatix.ui.flow;

import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.View;
import android.widget.SeekBar;

import java.util.ArrayList;
import java.util.List;

import net.obdatix.obdatix.HiBulbApplication;
import net.obdatix.obdatix.R;
import net.obdatix.obdatix.database.DBManager;
import net.obdatix.obdatix.database.DBMyLight;
import net.obdatix.obdatix.model.CMD;
import net.obdatix.obdatix.model.CustomLight;
import net.obdatix.obdatix.mvp.base.BaseActivity;
import net.obdatix.obdatix.util.LogUtil;

public class FlowGroupActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener{


    private AppCompatEditText name;
    /**
     * Each widget array is indexed 0..15, and index n matches the views whose ids end in n+1 and
     * entry n of the record's data list.
     */
    private AppCompatSeekBar[] speedseeks = new AppCompatSeekBar[16];
    private AppCompatTextView[] speeds = new AppCompatTextView[16];
    private AppCompatSeekBar[] countseeks = new AppCompatSeekBar[16];
    private AppCompatTextView[]  counts = new AppCompatTextView[16];
    private AppCompatSpinner[] spinners = new AppCompatSpinner[16];
    private AppCompatCheckBox flowgroup_repeat;
    private AppCompatButton flowgroup_save;
    /**
     * The record being edited, taken from the application or created in initHolder; its id stays
     * null until DBManager inserts it, and the save handler uses that to choose between insert and
     * update.
     */
    private DBMyLight dbMyLight;


    /**
     * No extras are put in the intent; the record to edit is read from the application object in
     * initHolder.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, FlowGroupActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_flow_group;
    }

    /**
     * Runs before initView and must leave dbMyLight non-null with at least sixteen data entries,
     * because initView reads entries 0..15 without checking.
     */
    @Override
    protected void initHolder() {
        setSubPageTitle(getString(R.string.flow), true);
        // app has to be set here first, since both the record and the list of saved records are
        // read from it.
        app = (HiBulbApplication) getApplication();
        dbMyLight = app.getDbMyLight();
        dbMyLights = app.getMyLights();
        // When the application holds no record, a new unsaved one is built; its id is null, so
        // saving will insert it.
        if (dbMyLight == null) {
            dbMyLight = new DBMyLight();
            long time = System.currentTimeMillis();
            // The id and the default name both end in the current millisecond count; at time 12345
            // the id is "flowgroup_12345" and the name is the flowgroup string followed by 12345.
            dbMyLight.setLight_id("flowgroup_" + time);
            dbMyLight.setLight_name(getString(R.string.flowgroup) + time);
            dbMyLight.setLight_type(2);
            // Repeat 1 makes the repeat checkbox start checked when initView reads the flag.
            dbMyLight.setRepeat(1);

            // Each default step is CustomLight(0, 80, 0), so a new sequence starts with every
            // count at zero, and save is refused until at least one count bar is raised.
            List<CustomLight> datas = new ArrayList<>();
            for (int i = 0; i < 16; i++) {
                datas.add(new CustomLight(0, 80, 0));
            }
            dbMyLight.setData(datas);
        }
        // Must come after the record is chosen, because initView fills the widgets from dbMyLight.
        initView();
    }

    @Override
    protected void initData() {

    }

    /**
     * All saved records, used only by the duplicate-name check when saving; if it is null, that
     * check is skipped.
     */
    private List<DBMyLight> dbMyLights;
    private HiBulbApplication app;

    /**
     * Looks up every widget by id, attaches the listeners, and then fills the widgets from
     * dbMyLight, so the record must be set before this is called.
     */
    public void initView() {
        name = (AppCompatEditText) findViewById (R.id.flowgroup_name);
        speedseeks[0] = (AppCompatSeekBar) findViewById (R.id.flowgroup_sseek1);
        speedseeks[1] = (AppCompatSeekBar) findViewById (R.id.flowgroup_sseek2);
        speedseeks[2] = (AppCompatSeekBar) findViewById (R.id.flowgroup_sseek3);
        speedseeks[3] = (AppCompatSeekBar) findViewById (R.id.flowgroup_sseek4);
        speedseeks[4] = (AppCompatSeekBar) findViewById (R.id.flowgroup_sseek5);
        speedseeks[5] = (AppCompatSeekBar) findViewById (R.id.flowgroup_sseek6);
        speedseeks[6] = (AppCompatSeekBar) findViewById (R.id.flowgroup_sseek7);
        speedseeks[7] = (AppCompatSeekBar) findViewById (R.id.flowgroup_sseek8);
        speedseeks[8] = (AppCompatSeekBar) findViewById (R.id.flowgroup_sseek9);
        speedseeks[9] = (AppCompatSeekBar) findViewById (R.id.flowgroup_sseek10);
        speedseeks[10] = (AppCompatSeekBar) findViewById (R.id.flowgroup_sseek11);
        speedseeks[11] = (AppCompatSeekBar) findViewById (R.id.flowgroup_sseek12);
        speedseeks[12] = (AppCompatSeekBar) findViewById (R.id.flowgroup_sseek13);
        speedseeks[13] = (AppCompatSeekBar) findViewById (R.id.flowgroup_sseek14);
        speedseeks[14] = (AppCompatSeekBar) findViewById (R.id.flowgroup_sseek15);
        speedseeks[15] = (AppCompatSeekBar) findViewById (R.id.flowgroup_sseek16);
        speeds[0] = (AppCompatTextView) findViewById(R.id.flowgroup_speed1);
        speeds[1] = (AppCompatTextView) findViewById(R.id.flowgroup_speed2);
        speeds[2] = (AppCompatTextView) findViewById(R.id.flowgroup_speed3);
        speeds[3] = (AppCompatTextView) findViewById(R.id.flowgroup_speed4);
        speeds[4] = (AppCompatTextView) findViewById(R.id.flowgroup_speed5);
        speeds[5] = (AppCompatTextView) findViewById(R.id.flowgroup_speed6);
        speeds[6] = (AppCompatTextView) findViewById(R.id.flowgroup_speed7);
        speeds[7] = (AppCompatTextView) findViewById(R.id.flowgroup_speed8);
        speeds[8] = (AppCompatTextView) findViewById(R.id.flowgroup_speed9);
        speeds[9] = (AppCompatTextView) findViewById(R.id.flowgroup_speed10);
        speeds[10] = (AppCompatTextView) findViewById(R.id.flowgroup_speed11);
        speeds[11] = (AppCompatTextView) findViewById(R.id.flowgroup_speed12);
        speeds[12] = (AppCompatTextView) findViewById(R.id.flowgroup_speed13);
        speeds[13] = (AppCompatTextView) findViewById(R.id.flowgroup_speed14);
        speeds[14] = (AppCompatTextView) findViewById(R.id.flowgroup_speed15);
        speeds[15] = (AppCompatTextView) findViewById(R.id.flowgroup_speed16);

        // All 32 seek bars share this activity as their listener, and onProgressChanged tells them
        // apart by view id.
        for(int i = 0;i<speedseeks.length;i++) {
            speedseeks[i].setOnSeekBarChangeListener(this);
        }

        countseeks[0] = (AppCompatSeekBar) findViewById (R.id.flowgroup_cseek1);
        countseeks[1] = (AppCompatSeekBar) findViewById (R.id.flowgroup_cseek2);
        countseeks[2] = (AppCompatSeekBar) findViewById (R.id.flowgroup_cseek3);
        countseeks[3] = (AppCompatSeekBar) findViewById (R.id.flowgroup_cseek4);
        countseeks[4] = (AppCompatSeekBar) findViewById (R.id.flowgroup_cseek5);
        countseeks[5] = (AppCompatSeekBar) findViewById (R.id.flowgroup_cseek6);
        countseeks[6] = (AppCompatSeekBar) findViewById (R.id.flowgroup_cseek7);
        countseeks[7] = (AppCompatSeekBar) findViewById (R.id.flowgroup_cseek8);
        countseeks[8] = (AppCompatSeekBar) findViewById (R.id.flowgroup_cseek9);
        countseeks[9] = (AppCompatSeekBar) findViewById (R.id.flowgroup_cseek10);
        countseeks[10] = (AppCompatSeekBar) findViewById (R.id.flowgroup_cseek11);
        countseeks[11] = (AppCompatSeekBar) findViewById (R.id.flowgroup_cseek12);
        countseeks[12] = (AppCompatSeekBar) findViewById (R.id.flowgroup_cseek13);
        countseeks[13] = (AppCompatSeekBar) findViewById (R.id.flowgroup_cseek14);
        countseeks[14] = (AppCompatSeekBar) findViewById (R.id.flowgroup_cseek15);
        countseeks[15] = (AppCompatSeekBar) findViewById (R.id.flowgroup_cseek16);
        counts[0] = (AppCompatTextView) findViewById(R.id.flowgroup_count1);
        counts[1] = (AppCompatTextView) findViewById(R.id.flowgroup_count2);
        counts[2] = (AppCompatTextView) findViewById(R.id.flowgroup_count3);
        counts[3] = (AppCompatTextView) findViewById(R.id.flowgroup_count4);
        counts[4] = (AppCompatTextView) findViewById(R.id.flowgroup_count5);
        counts[5] = (AppCompatTextView) findViewById(R.id.flowgroup_count6);
        counts[6] = (AppCompatTextView) findViewById(R.id.flowgroup_count7);
        counts[7] = (AppCompatTextView) findViewById(R.id.flowgroup_count8);
        counts[8] = (AppCompatTextView) findViewById(R.id.flowgroup_count9);
        counts[9] = (AppCompatTextView) findViewById(R.id.flowgroup_count10);
        counts[10] = (AppCompatTextView) findViewById(R.id.flowgroup_count11);
        counts[11] = (AppCompatTextView) findViewById(R.id.flowgroup_count12);
        counts[12] = (AppCompatTextView) findViewById(R.id.flowgroup_count13);
        counts[13] = (AppCompatTextView) findViewById(R.id.flowgroup_count14);
        counts[14] = (AppCompatTextView) findViewById(R.id.flowgroup_count15);
        counts[15] = (AppCompatTextView) findViewById(R.id.flowgroup_count16);

        for(int i = 0;i<countseeks.length;i++) {
            countseeks[i].setOnSeekBarChangeListener(this);
        }

        spinners[0] = (AppCompatSpinner) findViewById(R.id.flowgroup_sp1);
        spinners[1] = (AppCompatSpinner) findViewById(R.id.flowgroup_sp2);
        spinners[2] = (AppCompatSpinner) findViewById(R.id.flowgroup_sp3);
        spinners[3] = (AppCompatSpinner) findViewById(R.id.flowgroup_sp4);
        spinners[4] = (AppCompatSpinner) findViewById(R.id.flowgroup_sp5);
        spinners[5] = (AppCompatSpinner) findViewById(R.id.flowgroup_sp6);
        spinners[6] = (AppCompatSpinner) findViewById(R.id.flowgroup_sp7);
        spinners[7] = (AppCompatSpinner) findViewById(R.id.flowgroup_sp8);
        spinners[8] = (AppCompatSpinner) findViewById(R.id.flowgroup_sp9);
        spinners[9] = (AppCompatSpinner) findViewById(R.id.flowgroup_sp10);
        spinners[10] = (AppCompatSpinner) findViewById(R.id.flowgroup_sp11);
        spinners[11] = (AppCompatSpinner) findViewById(R.id.flowgroup_sp12);
        spinners[12] = (AppCompatSpinner) findViewById(R.id.flowgroup_sp13);
        spinners[13] = (AppCompatSpinner) findViewById(R.id.flowgroup_sp14);
        spinners[14] = (AppCompatSpinner) findViewById(R.id.flowgroup_sp15);
        spinners[15] = (AppCompatSpinner) findViewById(R.id.flowgroup_sp16);

        flowgroup_repeat = (AppCompatCheckBox) findViewById (R.id.flowgroup_repeat);
        flowgroup_save = (AppCompatButton) findViewById(R.id.flowgroup_save);
        // Saving runs in four steps: refuse if every count is zero, refuse a name already used by
        // another record, copy the widgets into the record, then insert or update and close.
        flowgroup_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.d("FlowGroupActivity","flowgroup_repeat.isChecked():" + flowgroup_repeat.isChecked());
                // isno stays true only when every count bar is at 0; the first bar above 0 clears
                // it and stops the loop.
                boolean isno = true;
                for(int i=0;i<countseeks.length;i++) {
                    if(countseeks[i].getProgress() > 0) {
                        isno = false;
                        break;
                    }
                }
                // The tip dialog leaves the screen open and nothing is written.
                if(isno) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(FlowGroupActivity.this);
                    dialog.setTitle(getString(R.string.tip));
                    dialog.setMessage(getString(R.string.nodata));
                    dialog.setCancelable(true);
                    dialog.setNegativeButton("OK", null);
                    dialog.show();
                    return;
                }
                String ename = name.getText().toString();

                // A clash needs the same name and a different id; the record being edited has its
                // own id, so saving it again under its current name passes.
                if(dbMyLights!=null) {
                    for (int i = 0; i < dbMyLights.size(); i++)
                        if (dbMyLights.get(i).getLight_name().equals(ename) && !TextUtils.equals(dbMyLights.get(i).getLight_id(), dbMyLight.getLight_id())) {
                            // The error is shown on the name field and the save stops before
                            // anything in the record changes.
                            name.setError(getString(R.string.repeat_name));
                            return;
                        }
                }
                dbMyLight.setLight_name(ename);
                // A checked box stores 1 and an unchecked box stores 0, the same mapping initView
                // uses when it reads the flag back.
                if(flowgroup_repeat.isChecked())
                    dbMyLight.setRepeat(1);
                else
                    dbMyLight.setRepeat(0);

                // Steps are rebuilt from the widgets: a is the spinner position, b the speed bar
                // progress, c the count bar progress; a row with spinner item 2, speed 50 and
                // count 4 becomes CustomLight(2, 50, 4).
                List<CustomLight> datas = new ArrayList<>();
                for (int i = 0; i < 16; i++) {
                    datas.add(new CustomLight(spinners[i].getSelectedItemPosition(),speedseeks[i].getProgress(),countseeks[i].getProgress()));
                }
                dbMyLight.setData(datas);

                // The command built from the steps and the repeat flag is only logged here, not
                // sent.
                LogUtil.d("FlowGroupActivity",CMD.cmd_modegroup(dbMyLight.getData(),dbMyLight.getRepeat()));

                DBManager dbManager = DBManager.getInstance(getApplicationContext());
                // A null id means the record has never been stored, so it is inserted; otherwise
                // the stored row is updated.
                if(dbMyLight.getId()==null)
                    dbManager.insertMyLight(dbMyLight);
                else
                    dbManager.updateMyLight(dbMyLight);
                // The screen closes only after a successful write; every refusal above returns
                // first and keeps it open.
                finish();
            }
        });

        // Filling the widgets comes after the listeners are attached, so progress set below can
        // already reach onProgressChanged.
        name.setText(dbMyLight.getLight_name());
        if(dbMyLight.getRepeat()==1)
            flowgroup_repeat.setChecked(true);
        else
            flowgroup_repeat.setChecked(false);
        // Reads entries 0..15 of the record's data; a list shorter than sixteen would throw here.
        for(int i=0;i<16;i++) {
            spinners[i].setSelection(dbMyLight.getData().get(i).getA());
            // setProgress triggers onProgressChanged only when the value actually changes, so a
            // bar already at the stored value fires no callback.
            speedseeks[i].setProgress(dbMyLight.getData().get(i).getB());
            countseeks[i].setProgress(dbMyLight.getData().get(i).getC());

            // Labels are set directly because the seek bar callback may not fire; each is the
            // string resource followed by the number, such as the speed string then 80.
            speeds[i].setText(getString(R.string.speed) + dbMyLight.getData().get(i).getB());
            counts[i].setText(getString(R.string.repeat) + dbMyLight.getData().get(i).getC());
        }
    }

    /**
     * Turns the view id of the bar that moved into a row index (tag) and a kind (speed or count),
     * then rewrites that row's label with the new value.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        // unknown ids fall back to the first speed label
        int tag = 0;
        // isspeed picks the speed labels when true and the count labels when false; every case
        // below sets it, so the default only matters for ids not listed.
        boolean isspeed = true;
        // Ids ending in n map to row n-1; for example flowgroup_cseek5 gives tag 4 with isspeed
        // false, so counts[4] is updated.
        switch (seekBar.getId()) {
            case R.id.flowgroup_sseek1:
                tag = 0;
                isspeed = true;
                break;
            case R.id.flowgroup_sseek2:
                tag = 1;
                isspeed = true;
                break;
            case R.id.flowgroup_sseek3:
                tag = 2;
                isspeed = true;
                break;
            case R.id.flowgroup_sseek4:
                tag = 3;
                isspeed = true;
                break;
            case R.id.flowgroup_sseek5:
                tag = 4;
                isspeed = true;
                break;
            case R.id.flowgroup_sseek6:
                tag = 5;
                isspeed = true;
                break;
            case R.id.flowgroup_sseek7:
                tag = 6;
                isspeed = true;
                break;
            case R.id.flowgroup_sseek8:
                tag = 7;
                isspeed = true;
                break;
            case R.id.flowgroup_sseek9:
                tag = 8;
                isspeed = true;
                break;
            case R.id.flowgroup_sseek10:
                tag = 9;
                isspeed = true;
                break;
            case R.id.flowgroup_sseek11:
                tag = 10;
                isspeed = true;
                break;
            case R.id.flowgroup_sseek12:
                tag = 11;
                isspeed = true;
                break;
            case R.id.flowgroup_sseek13:
                tag = 12;
                isspeed = true;
                break;
            case R.id.flowgroup_sseek14:
                tag = 13;
                isspeed = true;
                break;
            case R.id.flowgroup_sseek15:
                tag = 14;
                isspeed = true;
                break;
            case R.id.flowgroup_sseek16:
                tag = 15;
                isspeed = true;
                break;
            case R.id.flowgroup_cseek1:
                tag = 0;
                isspeed = false;
                break;
            case R.id.flowgroup_cseek2:
                tag = 1;
                isspeed = false;
                break;
            case R.id.flowgroup_cseek3:
                tag = 2;
                isspeed = false;
                break;
            case R.id.flowgroup_cseek4:
                tag = 3;
                isspeed = false;
                break;
            case R.id.flowgroup_cseek5:
                tag = 4;
                isspeed = false;
                break;
            case R.id.flowgroup_cseek6:
                tag = 5;
                isspeed = false;
                break;
            case R.id.flowgroup_cseek7:
                tag = 6;
                isspeed = false;
                break;
            case R.id.flowgroup_cseek8:
                tag = 7;
                isspeed = false;
                break;
            case R.id.flowgroup_cseek9:
                tag = 8;
                isspeed = false;
                break;
            case R.id.flowgroup_cseek10:
                tag = 9;
                isspeed = false;
                break;
            case R.id.flowgroup_cseek11:
                tag = 10;
                isspeed = false;
                break;
            case R.id.flowgroup_cseek12:
                tag = 11;
                isspeed = false;
                break;
            case R.id.flowgroup_cseek13:
                tag = 12;
                isspeed = false;
                break;
            case R.id.flowgroup_cseek14:
                tag = 13;
                isspeed = false;
                break;
            case R.id.flowgroup_cseek15:
                tag = 14;
                isspeed = false;
                break;
            case R.id.flowgroup_cseek16:
                tag = 15;
                isspeed = false;
                break;
        }
        // i is the new progress; the fromUser flag is ignored, so changes made in code update the
        // labels the same way as drags.
        if(isspeed) {
            speeds[tag].setText(getString(R.string.speed)+i);

        }else {
            counts[tag].setText(getString(R.string.repeat)+i);
        }
    }

    /**
     * Required by SeekBar.OnSeekBarChangeListener; labels update while dragging in
     * onProgressChanged, so nothing happens at the start of a drag.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Nothing is saved when a drag ends; values are read from the bars only when the save button
     * is pressed.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
