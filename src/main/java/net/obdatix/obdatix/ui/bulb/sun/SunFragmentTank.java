/*
 * Lets the user set the white colour temperature and brightness of the tank bulbs, and manages
 * four stored white presets with ids 17 to 20. initHolder finds the views and opens the database
 * helpers, and bindListener wires the picker, the seekbar and the preset swatches to this
 * fragment. initData paints the swatches, seeding defaults if needed, and takes the host activity
 * as the command sink. Picker and seekbar changes turn the picked colour's blue channel and the
 * inverted seekbar into warm and cool levels. They send a throttled cmd_rgb command, store the
 * levels in the static w and m, and write each bulb's state. Long-pressing a swatch enters an edit
 * mode that the confirm button saves to the picker table and the cancel button rolls back.
 */
package net.obdatix.obdatix.ui.bulb.sun;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.larswerkman.holocolorpicker.CTPicker;

import net.obdatix.obdatix.R;
import net.obdatix.obdatix.database.DBLightOpenHelper;
import net.obdatix.obdatix.database.DBLightState;
import net.obdatix.obdatix.database.DBLightStateService;
import net.obdatix.obdatix.database.DBManager;
import net.obdatix.obdatix.database.DBPicker;
import net.obdatix.obdatix.database.DBPickerService;
import net.obdatix.obdatix.database.MyColorSQLiteOpenHelper;
import net.obdatix.obdatix.model.CMD;
import net.obdatix.obdatix.model.MyBulb;
import net.obdatix.obdatix.mvp.base.BaseFragment;
import net.obdatix.obdatix.ui.bulb.OnFrag2ActInteraction;
import net.obdatix.obdatix.ui.bulb.TankBulbActivity;
import net.obdatix.obdatix.ui.bulb.color.ColorFragmentTank;
import net.obdatix.obdatix.util.LogUtil;

public class SunFragmentTank extends BaseFragment implements CTPicker.OnColorChangedListener, SeekBar.OnSeekBarChangeListener, View.OnClickListener, View.OnLongClickListener{
    /**
     * Set in initData by casting the host activity, so it is null until then; every command path
     * checks it before sending.
     */
    private OnFrag2ActInteraction actInteraction;
    /**
     * The four preset swatches, for ids 17, 18, 19 and 20 in that order. They are looked up
     * through the activity, not through this fragment's view.
     */
    private TextView textCenterWhite1,textCenterWhite2,textCenterWhite3,textCenterWhite4;
    private TextView textct;
    private CTPicker ctPicker;
    // Last warm (w) and cool (m) white levels sent to the bulbs
    public static int w,m;
    private AppCompatSeekBar seekbar_light;
    private AppCompatTextView light_bottom_speed;
    private DBManager dbManager;
    private DBPicker dbPicker = null;
    private DBPickerService dbPickerService = null;
    private MyColorSQLiteOpenHelper myColorSQLiteOpenHelper;
    private SQLiteDatabase database;
    private LinearLayout choiceLayout;
    private ImageButton choice,unChoice;
    private TextView sunTip;
    /**
     * Id of the preset being edited (17 to 20). It is set by onLongClick and read by the confirm
     * and cancel buttons, and starts at 17.
     */
    private int index = 17;
    /**
     * One flag per swatch that is in edit mode. While a flag is set, picker changes repaint that
     * swatch and seekbar changes rewrite its percentage label.
     */
    private boolean isLongClick1 = false;
    private boolean isLongClick2 = false;
    private boolean isLongClick3 = false;
    private boolean isLongClick4 = false;
    private Vibrator vibrator;
    private DBLightOpenHelper dbLightOpenHelper;
    private DBLightState dbLightState = null;
    private DBLightStateService dbLightStateService = null;
    private SQLiteDatabase lightDatabase;
    /**
     * Time of the last throttled send. onColorChanged and onProgressChanged share it, so a send
     * from either one holds back the other for 200 ms.
     */
    private long LastCheckTime;
    private Gson gson;

    @Override
    public View getCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.d("testLog", "--SUN--getCreateContentView---");
        return inflater.inflate(R.layout.fragment_white_tank, container, false);
    }

    @Override
    public void initHolder(View view) {
        super.initHolder(view);
        dbManager = new DBManager(mActivity);
        ctPicker = (CTPicker) view.findViewById(R.id.ctpicker2_tank);
        ctPicker.setShowOldCenterColor(false);
        textct = (TextView) view.findViewById(R.id.textct2_tank);
        // These views, and the choice buttons below, come from the host activity's layout, so that
        // layout must already be inflated when this runs.
        textCenterWhite1 = (TextView) getActivity().findViewById(R.id.center_text_white5_tank);
        textCenterWhite2 = (TextView) getActivity().findViewById(R.id.center_text_white6_tank);
        textCenterWhite3 = (TextView) getActivity().findViewById(R.id.center_text_white7_tank);
        textCenterWhite4 = (TextView) getActivity().findViewById(R.id.center_text_white8_tank);
        seekbar_light = (AppCompatSeekBar) view.findViewById(R.id.seekbar_light2_tank);
        light_bottom_speed = (AppCompatTextView) view.findViewById(R.id.light_bottom_speed2_tank);
        sunTip = (TextView) view.findViewById(R.id.sun_tip_tank_white);
        choice = (ImageButton) getActivity().findViewById(R.id.choiceY_white_tank);
        unChoice = (ImageButton) getActivity().findViewById(R.id.choiceN_white_tank);
        choiceLayout = (LinearLayout) getActivity().findViewById(R.id.choice_button_layout_tank_white);
        myColorSQLiteOpenHelper = new MyColorSQLiteOpenHelper(getContext());
        database = myColorSQLiteOpenHelper.getWritableDatabase();
        dbPickerService = new DBPickerService(getContext());
        vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
        dbLightOpenHelper = new DBLightOpenHelper(getContext());
        dbLightStateService = new DBLightStateService(getContext());
        gson = new Gson();
        if(TankBulbActivity.bulbList != null){
            TankBulbActivity.bulbList.size();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.d("testLog","--SUN--onResume---");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

    }

    @Override
    public void bindListener(View view) {
        ctPicker.setOnColorChangedListener(this);
        seekbar_light.setOnSeekBarChangeListener(this);
        textCenterWhite1.setOnClickListener(this);
        textCenterWhite2.setOnClickListener(this);
        textCenterWhite3.setOnClickListener(this);
        textCenterWhite4.setOnClickListener(this);
        textCenterWhite1.setOnLongClickListener(this);
        textCenterWhite2.setOnLongClickListener(this);
        textCenterWhite3.setOnLongClickListener(this);
        textCenterWhite4.setOnLongClickListener(this);
        choice.setOnClickListener(this);
        unChoice.setOnClickListener(this);
    }

    @Override
    public void initData() {
        setSelfColor();
        actInteraction = (OnFrag2ActInteraction) mActivity;
        LastCheckTime = System.currentTimeMillis();
    }

    @Override
    public void onColorChanged(int color) {
        if(actInteraction == null){
            return;
        }
        int red = (color & 0x00ff0000)>>16;
        int green = (color & 0x0000ff00)>>8;
        int blue = color & 0x000000ff;
        // The seekbar is inverted: progress 0 is full brightness, so level is a percentage from
        // 100 down to 0.
        int level = 100-seekbar_light.getProgress();

        // Warm white is taken from the blue channel and cool white is its complement. Example:
        // blue 230 gives warm 230 and cool 25, so ct = 6500 - 18*25 = 6050k. The range runs from
        // 6500k at cool 0 to 1910k at cool 255.
        int warmLight = color & 0x000000ff;
        int coolLight = 255-warmLight;
        int ct = 6500-18*coolLight;
        textct.setText(ct + "k");

        // Throttle commands to at most one every 200 ms
        long currentTime = System.currentTimeMillis();
        // Changes that arrive within 200 ms of the last send are dropped, not queued. Only the
        // value shown in textct keeps up with every change.
        if(currentTime-LastCheckTime > 200){
            LastCheckTime = System.currentTimeMillis();
            if(TankBulbActivity.bulbList != null && TankBulbActivity.bulbList.size() > 0){
                // When ColorFragmentTank's Cr and Cg are both zero, the RGB part is sent as zeros
                // and only the white channels carry output. Otherwise that fragment's current RGB
                // is mixed in. Cb is not part of the test.
                if(ColorFragmentTank.Cr == 0 && ColorFragmentTank.Cg == 0){
                    actInteraction.onControlSendCmd(CMD.cmd_rgb(0,0,0,level*warmLight/100,level*coolLight/100));
                }else {
                    actInteraction.onControlSendCmd(CMD.cmd_rgb(ColorFragmentTank.Cr,ColorFragmentTank.Cg,ColorFragmentTank.Cb,level*warmLight/100,level*coolLight/100));
                }
                // Same formula as the command. Example: level 50, warm 230 and cool 25 give w =
                // 11500/100 = 115 and m = 1250/100 = 12, because integer division truncates.
                w = level*warmLight/100;
                m = level*coolLight/100;
                for(MyBulb bulb : TankBulbActivity.bulbList){
                    // One stored state per bulb in the activity's list, each built from
                    // ColorFragmentTank's Cr, Cg and Cb plus the new w and m.
                    dbLightState = new DBLightState(bulb.getDevice_id(),bulb.getDevice_name(), CMD.cmd_rgb(ColorFragmentTank.Cr,ColorFragmentTank.Cg,ColorFragmentTank.Cb,w,m));
                    dbLightStateService.update(dbLightState);
                    LogUtil.d("cmd_white","----------------------------------"+dbLightStateService.query(bulb.getDevice_id()).getCMD().toString());
                }
            }
        }

        // The preview runs whether or not the throttle allowed a send, so the edited swatch
        // follows the picker on every change.
        if(isLongClick1){
            textCenterWhite1.setBackgroundColor(Color.rgb(red,green,blue));
        }
        if(isLongClick2){
            textCenterWhite2.setBackgroundColor(Color.rgb(red,green,blue));
        }
        if(isLongClick3){
            textCenterWhite3.setBackgroundColor(Color.rgb(red,green,blue));
        }
        if(isLongClick4){
            textCenterWhite4.setBackgroundColor(Color.rgb(red,green,blue));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.center_text_white5_tank:
                ctPicker.setColor(Color.rgb(dbPickerService.query(17).getRed(),dbPickerService.query(17).getGreen(),dbPickerService.query(17).getBlue()));
                // The preset stores brightness as a percentage, so it is inverted back into
                // seekbar progress. White 100 becomes progress 0.
                seekbar_light.setProgress(100-dbPickerService.query(17).getWhite());
                if(actInteraction != null){
                    // warm = blue*white/100 and cool = (255-blue)*white/100, with RGB always zero.
                    // Example with default preset 17 (blue 230, white 100): warm 230, cool 25.
                    // Nothing is sent or stored when actInteraction is null.
                    actInteraction.onControlSendCmd(CMD.cmd_rgb(0,0,0,dbPickerService.query(17).getBlue()*dbPickerService.query(17).getWhite()/100, (255-dbPickerService.query(17).getBlue())*dbPickerService.query(17).getWhite()/100));

                    if(TankBulbActivity.bulbList != null && TankBulbActivity.bulbList.size() > 0){
                        for(MyBulb bulb : TankBulbActivity.bulbList){
                            dbLightState = new DBLightState(bulb.getDevice_id(),bulb.getDevice_name(),CMD.cmd_rgb(0,0,0,dbPickerService.query(17).getBlue()*dbPickerService.query(17).getWhite()/100, (255-dbPickerService.query(17).getBlue())*dbPickerService.query(17).getWhite()/100));
                            dbLightStateService.update(dbLightState);
                        }
                    }
                }
                break;
            // Same steps as the first swatch, for preset id 18.
            case R.id.center_text_white6_tank:
                ctPicker.setColor(Color.rgb(dbPickerService.query(18).getRed(),dbPickerService.query(18).getGreen(),dbPickerService.query(18).getBlue()));
                seekbar_light.setProgress(100-dbPickerService.query(18).getWhite());

                if(actInteraction != null){
                    actInteraction.onControlSendCmd(CMD.cmd_rgb(0,0,0,dbPickerService.query(18).getBlue()*dbPickerService.query(18).getWhite()/100, (255-dbPickerService.query(18).getBlue())*dbPickerService.query(18).getWhite()/100));

                    if(TankBulbActivity.bulbList != null && TankBulbActivity.bulbList.size() > 0){
                        for(MyBulb bulb : TankBulbActivity.bulbList){
                            dbLightState = new DBLightState(bulb.getDevice_id(),bulb.getDevice_name(),CMD.cmd_rgb(0,0,0,dbPickerService.query(18).getBlue()*dbPickerService.query(18).getWhite()/100, (255-dbPickerService.query(18).getBlue())*dbPickerService.query(18).getWhite()/100));
                            dbLightStateService.update(dbLightState);
                        }
                    }
                }
                break;
            // Same steps, for preset id 19.
            case R.id.center_text_white7_tank:
                ctPicker.setColor(Color.rgb(dbPickerService.query(19).getRed(),dbPickerService.query(19).getGreen(),dbPickerService.query(19).getBlue()));
                seekbar_light.setProgress(100-dbPickerService.query(19).getWhite());

                if(actInteraction != null){
                    actInteraction.onControlSendCmd(CMD.cmd_rgb(0,0,0,dbPickerService.query(19).getBlue()*dbPickerService.query(19).getWhite()/100, (255-dbPickerService.query(19).getBlue())*dbPickerService.query(19).getWhite()/100));

                    if(TankBulbActivity.bulbList != null && TankBulbActivity.bulbList.size() > 0){
                        for(MyBulb bulb : TankBulbActivity.bulbList){
                            dbLightState = new DBLightState(bulb.getDevice_id(),bulb.getDevice_name(),CMD.cmd_rgb(0,0,0,dbPickerService.query(19).getBlue()*dbPickerService.query(19).getWhite()/100, (255-dbPickerService.query(19).getBlue())*dbPickerService.query(19).getWhite()/100));
                            dbLightStateService.update(dbLightState);
                        }
                    }
                }
                break;
            // Same steps, for preset id 20. Its default blue of 57 gives warm 57 and cool 198 at
            // full brightness.
            case R.id.center_text_white8_tank:
                ctPicker.setColor(Color.rgb(dbPickerService.query(20).getRed(),dbPickerService.query(20).getGreen(),dbPickerService.query(20).getBlue()));
                seekbar_light.setProgress(100-dbPickerService.query(20).getWhite());

                if(actInteraction != null){
                    actInteraction.onControlSendCmd(CMD.cmd_rgb(0,0,0,dbPickerService.query(20).getBlue() * dbPickerService.query(20).getWhite()/100, (255-dbPickerService.query(20).getBlue())*dbPickerService.query(20).getWhite()/100));

                    if(TankBulbActivity.bulbList != null && TankBulbActivity.bulbList.size() > 0){
                        for(MyBulb bulb : TankBulbActivity.bulbList){
                            dbLightState = new DBLightState(bulb.getDevice_id(),bulb.getDevice_name(),CMD.cmd_rgb(0,0,0,dbPickerService.query(20).getBlue() * dbPickerService.query(20).getWhite()/100, (255-dbPickerService.query(20).getBlue())*dbPickerService.query(20).getWhite()/100));
                            dbLightStateService.update(dbLightState);
                        }
                    }
                }
                break;
            case R.id.choiceN_white_tank:
                // Discard the edit: restore the stored preset
                switch (index){
                    case 17:
                        textCenterWhite1.setBackgroundColor(Color.rgb(dbPickerService.query(index).getRed(),dbPickerService.query(index).getGreen(),dbPickerService.query(index).getBlue()));
                        seekbar_light.setProgress(100-dbPickerService.query(index).getWhite());
                        break;
                    case 18:
                        textCenterWhite2.setBackgroundColor(Color.rgb(dbPickerService.query(index).getRed(),dbPickerService.query(index).getGreen(),dbPickerService.query(index).getBlue()));
                        seekbar_light.setProgress(100-dbPickerService.query(index).getWhite());
                        break;
                    case 19:
                        textCenterWhite3.setBackgroundColor(Color.rgb(dbPickerService.query(index).getRed(),dbPickerService.query(index).getGreen(),dbPickerService.query(index).getBlue()));
                        seekbar_light.setProgress(100-dbPickerService.query(index).getWhite());
                        break;
                    case 20:
                        textCenterWhite4.setBackgroundColor(Color.rgb(dbPickerService.query(index).getRed(),dbPickerService.query(index).getGreen(),dbPickerService.query(index).getBlue()));
                        seekbar_light.setProgress(100-dbPickerService.query(index).getWhite());
                        break;
                }
                // The flags are cleared only after the restore above, so the label rewrite in
                // onProgressChanged still reaches the edited swatch.
                isLongClick1 = false;
                isLongClick2 = false;
                isLongClick3 = false;
                isLongClick4 = false;
                choiceLayout.setVisibility(View.GONE);
                sunTip.setText(this.getResources().getString(R.string.long_click));
                break;
            case R.id.choiceY_white_tank:
                // Confirm the edit: save the current color and level as the preset
                isLongClick1 = false;
                isLongClick2 = false;
                isLongClick3 = false;
                isLongClick4 = false;
                // Splits the picker's current ARGB colour into channels. Brightness is saved as
                // 100 minus progress, the same percentage the swatch label shows.
                int red = (ctPicker.getColor() & 0x00ff0000)>>16;
                int green = (ctPicker.getColor() & 0x0000ff00)>>8;
                int blue = ctPicker.getColor() & 0x000000ff;
                // Updates the row for the preset being edited, with the name "one" whatever the
                // index.
                dbPicker = new DBPicker(index,"one",red,green,blue,100-seekbar_light.getProgress());
                dbPickerService.update(dbPicker);
                choiceLayout.setVisibility(View.GONE);
                sunTip.setText(this.getResources().getString(R.string.long_click));
                break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        sunTip.setText(this.getResources().getString(R.string.long_clickTip));
        switch (v.getId()){
            case R.id.center_text_white5_tank:
                index = 17;
                isLongClick1 = true;
                choiceLayout.setVisibility(View.VISIBLE);
                vibrator.vibrate(80);
                break;
            case R.id.center_text_white6_tank:
                index = 18;
                isLongClick2 = true;
                choiceLayout.setVisibility(View.VISIBLE);
                vibrator.vibrate(80);
                break;
            case R.id.center_text_white7_tank:
                index = 19;
                isLongClick3 = true;
                choiceLayout.setVisibility(View.VISIBLE);
                vibrator.vibrate(80);
                break;
            case R.id.center_text_white8_tank:
                index = 20;
                isLongClick4 = true;
                choiceLayout.setVisibility(View.VISIBLE);
                vibrator.vibrate(80);
                break;
        }
        return true;
    }

    /**
     * Seeds the picker table on first use and paints all four swatches with their colour and a
     * "white%" label. Defaults start at white 100, so each label reads "100%".
     */
    private void setSelfColor(){
        try {
            // Seed the four default presets on first use
            if(dbPickerService.checkColumnExists(database,"COLORPICKER",20) == false){
                dbPicker = new DBPicker(17,"one",255,250,230,100);
                dbPickerService.insert(dbPicker);
                textCenterWhite1.setBackgroundColor(Color.rgb(dbPickerService.query(17).getRed(),dbPickerService.query(17).getGreen(),dbPickerService.query(17).getBlue()));
                textCenterWhite1.setText(dbPickerService.query(17).getWhite().toString()+"%");
                dbPicker = new DBPicker(18,"two",255,225,160,100);
                dbPickerService.insert(dbPicker);
                textCenterWhite2.setBackgroundColor(Color.rgb(dbPickerService.query(18).getRed(),dbPickerService.query(18).getGreen(),dbPickerService.query(18).getBlue()));
                textCenterWhite2.setText(dbPickerService.query(18).getWhite().toString()+"%");
                dbPicker = new DBPicker(19,"three",255,215,130,100);
                dbPickerService.insert(dbPicker);
                textCenterWhite3.setBackgroundColor(Color.rgb(dbPickerService.query(19).getRed(),dbPickerService.query(19).getGreen(),dbPickerService.query(19).getBlue()));
                textCenterWhite3.setText(dbPickerService.query(19).getWhite().toString()+"%");
                dbPicker = new DBPicker(20,"four",238,138,57,100);
                dbPickerService.insert(dbPicker);
                textCenterWhite4.setBackgroundColor(Color.rgb(dbPickerService.query(20).getRed(),dbPickerService.query(20).getGreen(),dbPickerService.query(20).getBlue()));
                textCenterWhite4.setText(dbPickerService.query(20).getWhite().toString()+"%");
            }else {
                textCenterWhite1.setBackgroundColor(Color.rgb(dbPickerService.query(17).getRed(),dbPickerService.query(17).getGreen(),dbPickerService.query(17).getBlue()));
                textCenterWhite1.setText(dbPickerService.query(17).getWhite().toString()+"%");
                textCenterWhite2.setBackgroundColor(Color.rgb(dbPickerService.query(18).getRed(),dbPickerService.query(18).getGreen(),dbPickerService.query(18).getBlue()));
                textCenterWhite2.setText(dbPickerService.query(18).getWhite().toString()+"%");
                textCenterWhite3.setBackgroundColor(Color.rgb(dbPickerService.query(19).getRed(),dbPickerService.query(19).getGreen(),dbPickerService.query(19).getBlue()));
                textCenterWhite3.setText(dbPickerService.query(19).getWhite().toString()+"%");
                textCenterWhite4.setBackgroundColor(Color.rgb(dbPickerService.query(20).getRed(),dbPickerService.query(20).getGreen(),dbPickerService.query(20).getBlue()));
                textCenterWhite4.setText(dbPickerService.query(20).getWhite().toString()+"%");
            }
        } catch (SQLiteException se) {
            se.printStackTrace();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        int warm = ctPicker.getColor() & 0x000000ff;
        int speed = progress;
        // Progress above 90 snaps to 100, so both white channels go to zero. Example: progress 95
        // gives speed 100 and sends w = m = 0. Progress 40 with blue 230 gives level 60, w = 138
        // and m = 15.
        if(progress > 90){
            speed = 100;
        }
        long currentTime = System.currentTimeMillis();
        // Shares the 200 ms throttle with onColorChanged; a value dropped here is sent by
        // onStopTrackingTouch when the drag ends.
        if(currentTime-LastCheckTime > 200){
            LastCheckTime = System.currentTimeMillis();
            if(actInteraction != null) {
                if (TankBulbActivity.bulbList != null && TankBulbActivity.bulbList.size()>0) {
                    if(ColorFragmentTank.Cr == 0 && ColorFragmentTank.Cg == 0){
                        actInteraction.onControlSendCmd(CMD.cmd_rgb(0,0,0,(100-speed)*warm/100, (100-speed)*(255-warm)/100));
                    }else {
                        actInteraction.onControlSendCmd(CMD.cmd_rgb(ColorFragmentTank.Cr,ColorFragmentTank.Cg,ColorFragmentTank.Cb,(100-speed)*warm/100, (100-speed)*(255-warm)/100));
                    }
                    w = (100-speed)*warm/100;
                    m = (100-speed)*(255-warm)/100;
                    for(MyBulb bulb : TankBulbActivity.bulbList){
                        dbLightState = new DBLightState(bulb.getDevice_id(),bulb.getDevice_name(), CMD.cmd_rgb(ColorFragmentTank.Cr,ColorFragmentTank.Cg,ColorFragmentTank.Cb,w,m));
                        dbLightStateService.update(dbLightState);
                    }
                }
            }
        }

        // The label uses the raw progress without the snap above 90, so progress 95 shows "5%".
        if(isLongClick1){
            textCenterWhite1.setText(String.valueOf( (100-seekbar_light.getProgress())+"%" ));
        }
        if(isLongClick2){
            textCenterWhite2.setText(String.valueOf( (100-seekbar_light.getProgress())+"%" ));
        }
        if(isLongClick3){
            textCenterWhite3.setText(String.valueOf( (100-seekbar_light.getProgress())+"%" ));
        }
        if(isLongClick4){
            textCenterWhite4.setText(String.valueOf( (100-seekbar_light.getProgress())+"%" ));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int warm = ctPicker.getColor() & 0x000000ff;
        int speed = seekBar.getProgress();
        if(seekBar.getProgress() > 90){
            speed = 100;
        }
        // Resetting the time before sending means a picker change straight after the release waits
        // out a fresh 200 ms.
        LastCheckTime = System.currentTimeMillis();
        if(actInteraction != null) {
            if (TankBulbActivity.bulbList != null && TankBulbActivity.bulbList.size()>0) {
                if(ColorFragmentTank.Cr == 0 && ColorFragmentTank.Cg == 0){
                    actInteraction.onControlSendCmd(CMD.cmd_rgb(0,0,0,(100-speed)*warm/100, (100-speed)*(255-warm)/100));
                }else {
                    actInteraction.onControlSendCmd(CMD.cmd_rgb(ColorFragmentTank.Cr,ColorFragmentTank.Cg,ColorFragmentTank.Cb,(100-speed)*warm/100, (100-speed)*(255-warm)/100));
                }
                w = (100-speed)*warm/100;
                m = (100-speed)*(255-warm)/100;
                for(MyBulb bulb : TankBulbActivity.bulbList){
                    dbLightState = new DBLightState(bulb.getDevice_id(),bulb.getDevice_name(), CMD.cmd_rgb(ColorFragmentTank.Cr,ColorFragmentTank.Cg,ColorFragmentTank.Cb,w,m));
                    dbLightStateService.update(dbLightState);
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(myColorSQLiteOpenHelper != null){
            myColorSQLiteOpenHelper.close();
        }
        LogUtil.d("testLog","--SUN--onDestroyView---");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.d("testLog","--SUN--onDestroy---");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LogUtil.d("testLog","--SUN--onDetach---");
    }
}
