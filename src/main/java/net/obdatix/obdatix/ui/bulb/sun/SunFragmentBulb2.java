/*
 * Drives white bulbs from a colour-temperature picker and a brightness bar, and keeps four
 * editable presets in a local database under ids 9 to 12. Picker and bar changes become an RGB
 * command. The command is sent through the host activity's OnFrag2ActInteraction and also stored
 * as the last state of every bulb in BulbActivity.bulbList. A tap on a preset loads it into the
 * picker and bar and sends it. A long press enters an edit mode: the preset previews the live
 * values until the confirm button stores them or the cancel button restores the stored ones. Drags
 * share the LastCheckTime throttle of 200 ms, while preset taps and releasing the bar send at
 * once.
 */
package net.obdatix.obdatix.ui.bulb.sun;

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

import com.larswerkman.holocolorpicker.CTPicker;

import net.obdatix.obdatix.R;
import net.obdatix.obdatix.database.DBLightOpenHelper;
import net.obdatix.obdatix.database.DBLightState;
import net.obdatix.obdatix.database.DBLightStateService;
import net.obdatix.obdatix.database.DBPicker;
import net.obdatix.obdatix.database.DBPickerService;
import net.obdatix.obdatix.database.MyColorSQLiteOpenHelper;
import net.obdatix.obdatix.model.CMD;
import net.obdatix.obdatix.model.MyBulb;
import net.obdatix.obdatix.mvp.base.BaseFragment;
import net.obdatix.obdatix.ui.bulb.BulbActivity;
import net.obdatix.obdatix.ui.bulb.OnFrag2ActInteraction;
import net.obdatix.obdatix.util.LogUtil;

/**
 * The bar is inverted: progress 0 is full brightness and 100 is off, and the "white" value stored
 * with a preset is 100 minus the progress.
 */
public class SunFragmentBulb2 extends BaseFragment implements CTPicker.OnColorChangedListener, SeekBar.OnSeekBarChangeListener, View.OnClickListener,View.OnLongClickListener {

    private CTPicker ctPicker;
    private TextView textct;
    private AppCompatSeekBar seekbar_light;
    private AppCompatTextView light_bottom_speed;
    /**
     * Time of the last command sent by onColorChanged, onProgressChanged or onStopTrackingTouch.
     * Both throttled handlers compare against it, so a colour change also delays the next
     * brightness command, and the reverse.
     */
    private long LastCheckTime;
    private OnFrag2ActInteraction actInteraction;
    /**
     * Set by setUserVisibleHint. It is read only in onColorChanged, so brightness changes still
     * send while the fragment is hidden.
     */
    private boolean isVisibleToUser = false;
    /**
     * These two buttons and choiceLayout are looked up in the activity's layout, not the
     * fragment's, so the activity must contain them.
     */
    private ImageButton choice;
    private ImageButton unChoice;
    private TextView sunTip;
    private LinearLayout choiceLayout;
    private MyColorSQLiteOpenHelper myColorSQLiteOpenHelper;
    private SQLiteDatabase database;
    /**
     * The four preset views, also from the activity layout, are bound to database ids 9, 10, 11
     * and 12 in that order.
     */
    private TextView textCenterWhite1;
    private TextView textCenterWhite2;
    private TextView textCenterWhite3;
    private TextView textCenterWhite4;
    private DBPicker dbPicker = null;
    private DBPickerService dbPickerService = null;
    /**
     * Database id of the preset being edited, set to 9 to 12 by onLongClick. The start value 4
     * matches no cancel case, and the field keeps its last value after confirm or cancel.
     */
    private int index = 4;
    /**
     * Edit-mode flags, one per preset, set by onLongClick and all cleared by either choice button.
     * A second long press does not clear the first flag, so two presets can preview at once while
     * index names only the latest.
     */
    private boolean isLongClick1 = false;
    private boolean isLongClick2 = false;
    private boolean isLongClick3 = false;
    private boolean isLongClick4 = false;
    private DBLightOpenHelper dbLightOpenHelper;
    private SQLiteDatabase lightDatabase;
    /**
     * Scratch row, overwritten for each bulb inside the send loops.
     */
    private DBLightState dbLightState = null;
    private DBLightStateService dbLightStateService = null;
    private Vibrator vibrator;

    public SunFragmentBulb2() {
        // Required empty public constructor
    }

    @Override
    public View getCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.d("testDev","--SUN--getCreateContentView---");
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_white_bulb2, container, false);
    }

    @Override
    public void initHolder(View contentView){
        super.initHolder(contentView);

        ctPicker = (CTPicker) contentView.findViewById(R.id.ctpicker2);
        ctPicker.setShowOldCenterColor(false);
        textct = (TextView) contentView.findViewById(R.id.textct2);
        // The preset views come from the activity, not contentView, so they exist only once the
        // activity layout is inflated.
        textCenterWhite1 = (TextView) this.getActivity().findViewById(R.id.center_text_white5);
        textCenterWhite2 = (TextView) this.getActivity().findViewById(R.id.center_text_white6);
        textCenterWhite3 = (TextView) this.getActivity().findViewById(R.id.center_text_white7);
        textCenterWhite4 = (TextView) this.getActivity().findViewById(R.id.center_text_white8);
        seekbar_light = (AppCompatSeekBar)contentView.findViewById(R.id.seekbar_light2);
        light_bottom_speed = (AppCompatTextView)contentView.findViewById(R.id.light_bottom_speed2);
        sunTip = (TextView) contentView.findViewById(R.id.sun_tip2);
        choice = (ImageButton)this.getActivity().findViewById(R.id.choiceY3);
        unChoice = (ImageButton)this.getActivity().findViewById(R.id.choiceN3);
        choiceLayout = (LinearLayout)this.getActivity().findViewById(R.id.choice_button_layout3);
        myColorSQLiteOpenHelper = new MyColorSQLiteOpenHelper(this.getContext());
        // The preset database is opened writable here. setSelfColor checks the table through this
        // handle, and onDestroyView closes its helper.
        database = myColorSQLiteOpenHelper.getWritableDatabase();
        dbPickerService = new DBPickerService(this.getContext());
        // Used only for the 80 ms buzz when a preset enters edit mode.
        vibrator = (Vibrator) this.getContext().getSystemService(this.getContext().VIBRATOR_SERVICE);
        dbLightOpenHelper = new DBLightOpenHelper(this.getContext());
        dbLightStateService = new DBLightStateService(this.getContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.d("testDev","--SUN--onResume---");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // The stored flag gates onColorChanged, so picker events from a page that is not shown
        // send nothing.
        this.isVisibleToUser = isVisibleToUser;
    }

    @Override
    public void bindListener(View contentView){
        ctPicker.setOnColorChangedListener(this);
        seekbar_light.setOnSeekBarChangeListener(this);
        // Presets get both click and long-click listeners. Because onLongClick returns true, a
        // long press does not also fire onClick.
        textCenterWhite1.setOnClickListener(this);
        textCenterWhite2.setOnClickListener(this);
        textCenterWhite3.setOnClickListener(this);
        textCenterWhite4.setOnClickListener(this);
        textCenterWhite1.setOnLongClickListener(this);
        textCenterWhite2.setOnLongClickListener(this);
        textCenterWhite3.setOnLongClickListener(this);
        textCenterWhite4.setOnLongClickListener(this);
        // Both choice buttons go through onClick and are told apart there by view id.
        choice.setOnClickListener(this);
        unChoice.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // setSelfColor paints the preset views and reads the database opened in initHolder, so
        // initHolder must have run first.
        setSelfColor();
        // The cast throws ClassCastException unless the host activity implements
        // OnFrag2ActInteraction. Until this line runs, actInteraction is null and nothing is sent.
        actInteraction = (OnFrag2ActInteraction)mActivity;
        // Starting the throttle clock here means a drag within the first 200 ms sends no command.
        LastCheckTime = System.currentTimeMillis();
    }

    @Override
    public void onColorChanged(int color) {
        // Nothing happens while hidden or before initData, not even the edit-mode preview.
        if(actInteraction!=null && isVisibleToUser){
            int progress_S = ctPicker.getVerticalScrollbarPosition();
            // Channels are masked out of the packed ARGB int and shifted down, so each lies in 0
            // to 255.
            int red = (color & 0xff0000) >> 16;		//获得红色分量
            int green = (color & 0x00ff00) >> 8;	//获得绿色分量
            int blue = (color & 0x0000ff);

            // Only blue sets the shown temperature. Blue 255 gives 6500k, blue 200 gives
            // 6500-18*55 = 5510k, and blue 0 gives 1910k.
            textct.setText((6500-(18*(255-blue)))+"k");
            // Throttle commands to the bulb to one every 200 ms
            if (System.currentTimeMillis()-LastCheckTime>200){
                LastCheckTime = System.currentTimeMillis();
                // The brightness factor is 100 minus progress. Blue 200 at progress 20 gives
                // (255-200)*80/100 = 44 for the third and fifth arguments and 200*80/100 = 160 for
                // the fourth.
                int progress = seekbar_light.getProgress();
                actInteraction.onControlSendCmd(CMD.cmd_rgb(0,0,(255-blue)*(100-progress)/100,blue*(100-progress)/100,(255-blue)*(100-progress)/100));

                // The same command is stored as the current state of every known bulb, whether or
                // not it reaches them. A null or empty list skips this.
                if (BulbActivity.bulbList!=null&&BulbActivity.bulbList.size()>0) {
                    for (MyBulb bulb: BulbActivity.bulbList) {
                        dbLightState = new DBLightState(bulb.getDevice_id(),bulb.getDevice_name(), CMD.cmd_rgb(0,0,(255-blue)*(100-progress)/100,blue*(100-progress)/100,(255-blue)*(100-progress)/100));
                        dbLightStateService.update(dbLightState);
                    }
                }
            }

            // In edit mode the preset being edited shows the live picker colour. Its stored value
            // changes only when confirm is pressed.
            if (isLongClick1){
                textCenterWhite1.setBackgroundColor(Color.rgb(red, green, blue));
            }
            if (isLongClick2){
                textCenterWhite2.setBackgroundColor(Color.rgb(red, green, blue));
            }
            if (isLongClick3){
                textCenterWhite3.setBackgroundColor(Color.rgb(red, green, blue));
            }
            if (isLongClick4){
                textCenterWhite4.setBackgroundColor(Color.rgb(red, green, blue));
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // A tap loads stored preset 9 into the picker and bar, then sends it. With the
            // defaults (255,250,230, white 100) the command is (0,0,25,230,25).
            case R.id.center_text_white5:
                ctPicker.setColor(Color.rgb(dbPickerService.query(9).getRed(),dbPickerService.query(9).getGreen(),dbPickerService.query(9).getBlue()));
                // If this changes the progress, SeekBar reports it to onProgressChanged, which may
                // send its own throttled command as well.
                seekbar_light.setProgress(100 - dbPickerService.query(9).getWhite());
                if (actInteraction!=null){
                    // The stored white is used directly as the brightness factor, so this command
                    // skips the above-90 clamp applied to bar drags.
                    actInteraction.onControlSendCmd(CMD.cmd_rgb(0,0,(255-dbPickerService.query(9).getBlue())*dbPickerService.query(9).getWhite()/100,dbPickerService.query(9).getBlue()*dbPickerService.query(9).getWhite()/100,(255-dbPickerService.query(9).getBlue())*dbPickerService.query(9).getWhite()/100));
                    if (BulbActivity.bulbList!=null&&BulbActivity.bulbList.size()>0) {
                        for (MyBulb bulb: BulbActivity.bulbList) {
                            dbLightState = new DBLightState(bulb.getDevice_id(),bulb.getDevice_name(), CMD.cmd_rgb(0,0,(255-dbPickerService.query(9).getBlue())*dbPickerService.query(9).getWhite()/100,dbPickerService.query(9).getBlue()*dbPickerService.query(9).getWhite()/100,(255-dbPickerService.query(9).getBlue())*dbPickerService.query(9).getWhite()/100));
                            dbLightStateService.update(dbLightState);
                        }
                    }
                }
                break;
            // Same steps as the first preset, for database id 10.
            case R.id.center_text_white6:
                ctPicker.setColor(Color.rgb(dbPickerService.query(10).getRed(),dbPickerService.query(10).getGreen(),dbPickerService.query(10).getBlue()));
                seekbar_light.setProgress(100 - dbPickerService.query(10).getWhite());
                if (actInteraction!=null){
                    actInteraction.onControlSendCmd(CMD.cmd_rgb(0,0,(255-dbPickerService.query(10).getBlue())*dbPickerService.query(10).getWhite()/100,dbPickerService.query(10).getBlue()*dbPickerService.query(10).getWhite()/100,(255-dbPickerService.query(10).getBlue())*dbPickerService.query(10).getWhite()/100));
                    if (BulbActivity.bulbList!=null&&BulbActivity.bulbList.size()>0) {
                        for (MyBulb bulb: BulbActivity.bulbList) {
                            dbLightState = new DBLightState(bulb.getDevice_id(),bulb.getDevice_name(), CMD.cmd_rgb(0,0,(255-dbPickerService.query(10).getBlue())*dbPickerService.query(10).getWhite()/100,dbPickerService.query(10).getBlue()*dbPickerService.query(10).getWhite()/100,(255-dbPickerService.query(10).getBlue())*dbPickerService.query(10).getWhite()/100));
                            dbLightStateService.update(dbLightState);
                        }
                    }
                }
                break;
            // Same steps as the first preset, for database id 11.
            case R.id.center_text_white7:
                ctPicker.setColor(Color.rgb(dbPickerService.query(11).getRed(),dbPickerService.query(11).getGreen(),dbPickerService.query(11).getBlue()));
                seekbar_light.setProgress(100 - dbPickerService.query(11).getWhite());
                if (actInteraction!=null){
                    actInteraction.onControlSendCmd(CMD.cmd_rgb(0,0,(255-dbPickerService.query(11).getBlue())*dbPickerService.query(11).getWhite()/100,dbPickerService.query(11).getBlue()*dbPickerService.query(11).getWhite()/100,(255-dbPickerService.query(11).getBlue())*dbPickerService.query(11).getWhite()/100));
                    if (BulbActivity.bulbList!=null&&BulbActivity.bulbList.size()>0) {
                        for (MyBulb bulb: BulbActivity.bulbList) {
                            dbLightState = new DBLightState(bulb.getDevice_id(),bulb.getDevice_name(), CMD.cmd_rgb(0,0,(255-dbPickerService.query(11).getBlue())*dbPickerService.query(11).getWhite()/100,dbPickerService.query(11).getBlue()*dbPickerService.query(11).getWhite()/100,(255-dbPickerService.query(11).getBlue())*dbPickerService.query(11).getWhite()/100));
                            dbLightStateService.update(dbLightState);
                        }
                    }
                }
                break;
            // Same steps as the first preset, for database id 12.
            case R.id.center_text_white8:
                ctPicker.setColor(Color.rgb(dbPickerService.query(12).getRed(),dbPickerService.query(12).getGreen(),dbPickerService.query(12).getBlue()));
                seekbar_light.setProgress(100 - dbPickerService.query(12).getWhite());
                if (actInteraction!=null){
                    actInteraction.onControlSendCmd(CMD.cmd_rgb(0,0,(255-dbPickerService.query(12).getBlue())*dbPickerService.query(12).getWhite()/100,dbPickerService.query(12).getBlue()*dbPickerService.query(12).getWhite()/100,(255-dbPickerService.query(12).getBlue())*dbPickerService.query(12).getWhite()/100));
                    if (BulbActivity.bulbList!=null&&BulbActivity.bulbList.size()>0) {
                        for (MyBulb bulb: BulbActivity.bulbList) {
                            dbLightState = new DBLightState(bulb.getDevice_id(),bulb.getDevice_name(), CMD.cmd_rgb(0,0,(255-dbPickerService.query(12).getBlue())*dbPickerService.query(12).getWhite()/100,dbPickerService.query(12).getBlue()*dbPickerService.query(12).getWhite()/100,(255-dbPickerService.query(12).getBlue())*dbPickerService.query(12).getWhite()/100));
                            dbLightStateService.update(dbLightState);
                        }
                    }
                }
                break;
            // Cancel: the edited preset's background and the bar go back to the stored values. The
            // preset's percentage text is left as it is.
            case R.id.choiceN3:
                // With index still at its start value 4, no case matches and nothing is restored.
                switch (index){
                    case 9:
                        textCenterWhite1.setBackgroundColor(Color.rgb(dbPickerService.query(9).getRed(),dbPickerService.query(9).getGreen(),dbPickerService.query(9).getBlue()));
                        seekbar_light.setProgress(100 - dbPickerService.query(9).getWhite());
                        break;
                    case 10:
                        textCenterWhite2.setBackgroundColor(Color.rgb(dbPickerService.query(10).getRed(),dbPickerService.query(10).getGreen(),dbPickerService.query(10).getBlue()));
                        seekbar_light.setProgress(100 - dbPickerService.query(10).getWhite());
                        break;
                    case 11:
                        textCenterWhite3.setBackgroundColor(Color.rgb(dbPickerService.query(11).getRed(),dbPickerService.query(11).getGreen(),dbPickerService.query(11).getBlue()));
                        seekbar_light.setProgress(100 - dbPickerService.query(11).getWhite());
                        break;
                    case 12:
                        textCenterWhite4.setBackgroundColor(Color.rgb(dbPickerService.query(12).getRed(),dbPickerService.query(12).getGreen(),dbPickerService.query(12).getBlue()));
                        seekbar_light.setProgress(100 - dbPickerService.query(12).getWhite());
                        break;
                }
                // All edit flags are cleared, so later picker and bar changes no longer repaint
                // any preset.
                isLongClick1 = false;
                isLongClick2 = false;
                isLongClick3 = false;
                isLongClick4 = false;
                choiceLayout.setVisibility(View.GONE);
                sunTip.setText(getResources().getString(R.string.long_click));
                break;
            // Confirm: the picker's current colour and brightness are written to the preset named
            // by index.
            case R.id.choiceY3:
                isLongClick1 = false;
                isLongClick2 = false;
                isLongClick3 = false;
                isLongClick4 = false;
                int red = (ctPicker.getColor() & 0xff0000) >> 16;		//获得红色分量
                int green = (ctPicker.getColor() & 0x00ff00) >> 8;	//获得绿色分量
                int blue = (ctPicker.getColor() & 0x0000ff);
                // The row is always named "one". White is stored as 100 minus progress, so
                // progress 30 stores 70.
                dbPicker = new DBPicker(index,"one",red,green,blue,100 - seekbar_light.getProgress());
                dbPickerService.update(dbPicker);
                choiceLayout.setVisibility(View.GONE);
                sunTip.setText(getResources().getString(R.string.long_click));
                break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // The tip changes before the id check, so it changes even for a view that matches no case.
        sunTip.setText(getResources().getString(R.string.long_clickTip));
        switch (v.getId()){
            case R.id.center_text_white5:
                // Each preset maps to its database id, raises its own edit flag, shows the
                // confirm/cancel row and buzzes for 80 ms.
                index = 9;
                isLongClick1 = true;
                choiceLayout.setVisibility(View.VISIBLE);
                vibrator.vibrate(80);
                break;
            case R.id.center_text_white6:
                index = 10;
                isLongClick2 = true;
                choiceLayout.setVisibility(View.VISIBLE);
                vibrator.vibrate(80);
                break;
            case R.id.center_text_white7:
                index = 11;
                isLongClick3 = true;
                choiceLayout.setVisibility(View.VISIBLE);
                vibrator.vibrate(80);
                break;
            case R.id.center_text_white8:
                index = 12;
                isLongClick4 = true;
                choiceLayout.setVisibility(View.VISIBLE);
                vibrator.vibrate(80);
                break;
        }
        // Returning true consumes the long press so the tap handler does not also load the preset.
        return true;
    }

    /**
     * Paints the four presets from the database, first inserting the defaults when the table lacks
     * them. Each view's background takes the stored RGB, and its text shows the stored white
     * followed by "%".
     */
    private void setSelfColor() {
        try {
            // When checkColumnExists returns false for the COLORPICKER table and 12, the ids 9 to
            // 12 are inserted with four warm-white defaults, all at white 100.
            if (!dbPickerService.checkColumnExists(database,"COLORPICKER",12)){
                dbPicker = new DBPicker(9,"one",255,250,230,100);
                dbPickerService.insert(dbPicker);
                textCenterWhite1.setBackgroundColor(Color.rgb(dbPickerService.query(9).getRed(),dbPickerService.query(9).getGreen(),dbPickerService.query(9).getBlue()));
                textCenterWhite1.setText(dbPickerService.query(9).getWhite().toString()+"%");
                dbPicker = new DBPicker(10,"two",255,225,160,100);
                dbPickerService.insert(dbPicker);
                textCenterWhite2.setBackgroundColor(Color.rgb(dbPickerService.query(10).getRed(),dbPickerService.query(10).getGreen(),dbPickerService.query(10).getBlue()));
                textCenterWhite2.setText(dbPickerService.query(10).getWhite().toString()+"%");
                dbPicker = new DBPicker(11,"three",255,215,130,100);
                dbPickerService.insert(dbPicker);
                textCenterWhite3.setBackgroundColor(Color.rgb(dbPickerService.query(11).getRed(),dbPickerService.query(11).getGreen(),dbPickerService.query(11).getBlue()));
                textCenterWhite3.setText(dbPickerService.query(11).getWhite().toString()+"%");
                dbPicker = new DBPicker(12,"four",238,138,57,100);
                dbPickerService.insert(dbPicker);
                textCenterWhite4.setBackgroundColor(Color.rgb(dbPickerService.query(12).getRed(),dbPickerService.query(12).getGreen(),dbPickerService.query(12).getBlue()));
                textCenterWhite4.setText(dbPickerService.query(12).getWhite().toString()+"%");
            }else {
                textCenterWhite1.setBackgroundColor(Color.rgb(dbPickerService.query(9).getRed(),dbPickerService.query(9).getGreen(),dbPickerService.query(9).getBlue()));
                textCenterWhite1.setText(dbPickerService.query(9).getWhite().toString()+"%");
                textCenterWhite2.setBackgroundColor(Color.rgb(dbPickerService.query(10).getRed(),dbPickerService.query(10).getGreen(),dbPickerService.query(10).getBlue()));
                textCenterWhite2.setText(dbPickerService.query(10).getWhite().toString()+"%");
                textCenterWhite3.setBackgroundColor(Color.rgb(dbPickerService.query(11).getRed(),dbPickerService.query(11).getGreen(),dbPickerService.query(11).getBlue()));
                textCenterWhite3.setText(dbPickerService.query(11).getWhite().toString()+"%");
                textCenterWhite4.setBackgroundColor(Color.rgb(dbPickerService.query(12).getRed(),dbPickerService.query(12).getGreen(),dbPickerService.query(12).getBlue()));
                textCenterWhite4.setText(dbPickerService.query(12).getWhite().toString()+"%");
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        // Only the picker's blue channel feeds the command. Red and green of the picked colour are
        // not sent from here.
        int blue = (ctPicker.getColor() & 0x0000ff);

        // Anything above 90 is treated as 100, which is brightness 0. Progress 91 to 99 all send
        // (0,0,0,0,0), so the last tenth of the bar switches the light off.
        if (progress > 90){
            progress = 100;
        }
        // This uses the same 200 ms throttle as the picker. Unlike onColorChanged, there is no
        // visibility check, and this runs for changes made by setProgress as well as by touch.
        if (System.currentTimeMillis()-LastCheckTime>200){
            LastCheckTime = System.currentTimeMillis();
            if(actInteraction != null) {
                actInteraction.onControlSendCmd(CMD.cmd_rgb(0,0,(255-blue)*(100-progress)/100,blue*(100-progress)/100,(255-blue)*(100-progress)/100));

                if (BulbActivity.bulbList!=null&&BulbActivity.bulbList.size()>0) {
                    for (MyBulb bulb: BulbActivity.bulbList) {
                        dbLightState = new DBLightState(bulb.getDevice_id(),bulb.getDevice_name(), CMD.cmd_rgb(0,0,(255-blue)*(100-progress)/100,blue*(100-progress)/100,(255-blue)*(100-progress)/100));
                        dbLightStateService.update(dbLightState);
                    }
                }
            }
        }
        // The label uses the bar's own progress, not the clamped value, so progress 95 shows "5%"
        // while the command carried brightness 0.
        if (isLongClick1){
            textCenterWhite1.setText(String.valueOf(100-seekbar_light.getProgress()+"%"));
        }
        if (isLongClick2){
            textCenterWhite2.setText(String.valueOf(100-seekbar_light.getProgress()+"%"));
        }
        if (isLongClick3){
            textCenterWhite3.setText(String.valueOf(100-seekbar_light.getProgress()+"%"));
        }
        if (isLongClick4){
            textCenterWhite4.setText(String.valueOf(100-seekbar_light.getProgress()+"%"));
        }

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Sends the final bar position with no throttle, so the light ends at the released value
        // even if the last drag event was dropped.
        int blue = (ctPicker.getColor() & 0x0000ff);

        int progress = seekBar.getProgress();
        // Applies the same above-90 clamp as onProgressChanged, so releasing at 93 sends
        // brightness 0.
        if (seekBar.getProgress() > 90){
            progress = 100;
        }

        // Resetting the clock makes the next throttled command wait a full 200 ms after this one.
        LastCheckTime = System.currentTimeMillis();
        if(actInteraction != null) {
            actInteraction.onControlSendCmd(CMD.cmd_rgb(0,0,(255-blue)*(100-progress)/100,blue*(100-progress)/100,(255-blue)*(100-progress)/100));

            if (BulbActivity.bulbList!=null&&BulbActivity.bulbList.size()>0) {
                for (MyBulb bulb: BulbActivity.bulbList) {
                    dbLightState = new DBLightState(bulb.getDevice_id(),bulb.getDevice_name(), CMD.cmd_rgb(0,0,(255-blue)*(100-progress)/100,blue*(100-progress)/100,(255-blue)*(100-progress)/100));
                    dbLightStateService.update(dbLightState);
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the preset database helper opened in initHolder. The database field from it
        // should not be used after this point.
        if (myColorSQLiteOpenHelper != null) {
            myColorSQLiteOpenHelper.close();
        }
        LogUtil.d("testDev","--SUN--onDestroyView---");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.d("testDev","--SUN--onDestroy---");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LogUtil.d("testDev","--SUN--onDetach---");
    }
}
