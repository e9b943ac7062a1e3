/*
 * Drives tunable white light through a colour-temperature picker, a brightness seek bar and four
 * preset tiles. The picker colour's blue component becomes the cool-white channel and 255 minus
 * blue the warm-white channel, both scaled by the brightness, which is the seek bar inverted (100
 * - progress). Each resulting command goes to the activity through OnFrag2ActInteraction, and the
 * same command is stored per bulb of BulbStudioActivity.bulbList. The presets are picker records 5
 * to 8. A long press arms one tile for editing, picker and bar changes then restyle it, and the
 * confirm button saves it while the cancel button reloads it. LastCheckTime limits the sends from
 * dragging to one per 200 ms.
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
import net.obdatix.obdatix.ui.bulb.BulbStudioActivity;
import net.obdatix.obdatix.ui.bulb.OnFrag2ActInteraction;
import net.obdatix.obdatix.util.LogUtil;

public class SunFragment extends BaseFragment implements CTPicker.OnColorChangedListener, SeekBar.OnSeekBarChangeListener, View.OnClickListener, View.OnLongClickListener {

    private CTPicker ctPicker;
    private TextView textct;
    private TextView sunTip;
    /**
     * The four preset tiles are looked up in the activity's view tree, not in this fragment's
     * view, so the activity layout must contain them.
     */
    private TextView textCenterWhite1, textCenterWhite2, textCenterWhite3, textCenterWhite4;
    private ImageButton choice;
    private ImageButton unChoice;
    private Vibrator vibrator;

    private SQLiteDatabase lightDatabase;
    /**
     * Writable handle from myColorSQLiteOpenHelper; it is used only by setSelfColor to check
     * whether the preset table is filled, and it goes away when the helper is closed in
     * onDestroyView.
     */
    private SQLiteDatabase database;
    /**
     * Timestamp of the last throttled send; onColorChanged and onProgressChanged send only when
     * more than 200 ms have passed since it, and onStopTrackingTouch resets it.
     */
    private long LastCheckTime;
    private AppCompatSeekBar seekbar_light;
    private AppCompatTextView light_bottom_speed;
    private LinearLayout choiceLayout;
    private MyColorSQLiteOpenHelper myColorSQLiteOpenHelper;
    // 是否可见
    private boolean isVisibleToUser = false;
    // fragment与activity交互
    private OnFrag2ActInteraction actInteraction;
    //白光设置
    private DBPicker dbPicker = null;
    //白光增删改查服务
    private DBPickerService dbPickerService = null;

    //索引
    private int index = 4;
    /**
     * Each flag marks its tile as being edited, so picker and seek bar changes restyle it. A long
     * press sets one flag without clearing the others, so several can be true at once until the
     * confirm or cancel button clears all four.
     */
    private boolean isLongClick1 = false, isLongClick2 = false, isLongClick3 = false, isLongClick4 = false;
    //替换颜色
    private boolean isRepalceColor = false;

    /**
     * Reused as scratch for each bulb while writing the per-bulb state, so it holds only the last
     * bulb written.
     */
    private DBLightState dbLightState = null;
    //机器码服务
    private DBLightStateService dbLightStateService = null;
    private DBLightOpenHelper dbLightOpenHelper;

    @Override
    public View getCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.d("testGzj", "--SUN--getCreateContentView---");
        View view = inflater.inflate(R.layout.fragment_white, container,
                false);//关联主布局
        return view;
    }

    /**
     * Takes the picker, temperature label, seek bar and tip from the fragment view, and the tiles
     * and confirm/cancel buttons from the activity. The database helpers and services must be
     * ready here because setSelfColor in initData reads through them.
     */
    @Override
    public void initHolder(View view) {
        super.initHolder(view);

        ctPicker = (CTPicker) view.findViewById(R.id.ctpicker);
        // Hides the picker's old-colour centre, so only the current colour is shown.
        ctPicker.setShowOldCenterColor(false);
        textct = (TextView) view.findViewById(R.id.textct);
        textCenterWhite1 = (TextView) getActivity().findViewById(R.id.center_text_white1);
        textCenterWhite2 = (TextView) getActivity().findViewById(R.id.center_text_white2);
        textCenterWhite3 = (TextView) getActivity().findViewById(R.id.center_text_white3);
        textCenterWhite4 = (TextView) getActivity().findViewById(R.id.center_text_white4);
        seekbar_light = (AppCompatSeekBar) view.findViewById(R.id.seekbar_light);
        light_bottom_speed = (AppCompatTextView) view.findViewById(R.id.light_bottom_speed);
        sunTip = (TextView) view.findViewById(R.id.sun_tip);
        choice = (ImageButton) getActivity().findViewById(R.id.choiceY2);
        unChoice = (ImageButton) getActivity().findViewById(R.id.choiceN2);
        choiceLayout = (LinearLayout) getActivity().findViewById(R.id.choice_button_layout2);

        myColorSQLiteOpenHelper = new MyColorSQLiteOpenHelper(getContext());
        // Opening the writable database here can create or upgrade the schema before setSelfColor
        // checks it.
        database = myColorSQLiteOpenHelper.getWritableDatabase();
        dbPickerService = new DBPickerService(getContext());
        vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
        dbLightOpenHelper = new DBLightOpenHelper(getContext());
        dbLightStateService = new DBLightStateService(getContext());

    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.d("testGzj", "--SUN--onResume---");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
    }

    /**
     * Every click and long click goes to this fragment and is routed by view id in onClick and
     * onLongClick.
     */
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

    /**
     * Tiles are filled before actInteraction is set, and mActivity must implement
     * OnFrag2ActInteraction or the cast throws ClassCastException. Starting LastCheckTime now
     * means a colour or brightness change in the first 200 ms is not sent.
     */
    @Override
    public void initData() {
        setSelfColor();
        actInteraction = (OnFrag2ActInteraction) mActivity;
        LastCheckTime = System.currentTimeMillis();
    }

    /**
     * colorpicker监听事件
     *
     * @param color
     */
    @Override
    public void onColorChanged(int color) {

        if (actInteraction == null) {
            return;
        }
        ctPicker.getVerticalScrollbarPosition();
        // Masks pull the 8-bit channels out of the packed colour; alpha is dropped.
        int red = (color & 0xff0000) >> 16;
        int green = (color & 0x00ff00) >> 8;
        int blue = color & 0x0000ff;
        // 蓝色分量越低，暖光比例越高
        int warm = 255 - blue;

        // Maps warm 0..255 linearly to 6500k down to 1910k; e.g. blue 200 gives warm 55 and 6500 -
        // 990 = 5510k.
        textct.setText((6500 - (18 * warm)) + "k");


        // Only the light command is throttled; the temperature label above and the tile tint below
        // update on every change.
        if ((System.currentTimeMillis() - LastCheckTime) > 200) {
            int brightness = 100 - seekbar_light.getProgress();
            // Integer scaling truncates: blue 200 with the bar at progress 30 gives brightness 70,
            // cw = 200*70/100 = 140 and ww = 55*70/100 = 38.
            int cw = blue * brightness / 100;
            int ww = warm * brightness / 100;
            actInteraction.onControlSendCmd(CMD.cmd_rgb(0x00, 0x00, 0x00, cw, ww));
            LastCheckTime = System.currentTimeMillis();
            // Every bulb in the activity's shared list gets the same command stored, so the saved
            // state matches what was just sent.
            if (BulbStudioActivity.bulbList != null && BulbStudioActivity.bulbList.size() > 0) {
                for (MyBulb bulb : BulbStudioActivity.bulbList) {
                        dbLightState = new DBLightState(bulb.getDevice_id(), bulb.getDevice_name(), CMD.cmd_rgb(0x00, 0x00, 0x00, cw, ww));
                        dbLightStateService.update(dbLightState);
                }
            }
        }


        // Tints each armed tile with the picker colour so the user sees the new preset before
        // confirming.
        if (isLongClick1) {
            textCenterWhite1.setBackgroundColor(Color.rgb(red, green, blue));
        }
        if (isLongClick2) {
            textCenterWhite2.setBackgroundColor(Color.rgb(red, green, blue));
        }
        if (isLongClick3) {
            textCenterWhite3.setBackgroundColor(Color.rgb(red, green, blue));
        }
        if (isLongClick4) {
            textCenterWhite4.setBackgroundColor(Color.rgb(red, green, blue));
        }


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Confirm: clears all edit flags, then saves the current picker channels and the
            // brightness (100 - progress) under the record chosen by the last long press. The name
            // is always "one" whatever the tile.
            case R.id.choiceY2:
                isLongClick1 = false;
                isLongClick2 = false;
                isLongClick3 = false;
                isLongClick4 = false;
                int red = (ctPicker.getColor() & 0xff0000) >> 16;
                int green = (ctPicker.getColor() & 0x00ff00) >> 8;
                int blue = ctPicker.getColor() & 0x0000ff;
                dbPicker = new DBPicker(index, "one", red, green, blue, (100 - seekbar_light.getProgress()));
                dbPickerService.update(dbPicker);
                // Hiding the button bar and restoring the tip ends the edit mode started in
                // onLongClick.
                choiceLayout.setVisibility(View.GONE);
                sunTip.setText(getResources().getString(R.string.long_click));

                break;
            // Cancel: reloads the stored record for the armed tile into its background and the
            // seek bar, throwing away the live preview. An index outside 5..8 matches no case, and
            // only the flags and button bar are reset.
            case R.id.choiceN2:
                switch (index) {
                    case 5:
                        textCenterWhite1.setBackgroundColor(Color.rgb(dbPickerService.query(5).getRed(), dbPickerService.query(5).getGreen(), dbPickerService.query(5).getBlue()));
                        // setProgress fires onProgressChanged when the value changes, so reloading
                        // the brightness can itself send a throttled command.
                        seekbar_light.setProgress(100 - dbPickerService.query(5).getWhite());
                        break;
                    case 6:
                        textCenterWhite2.setBackgroundColor(Color.rgb(dbPickerService.query(6).getRed(), dbPickerService.query(6).getGreen(), dbPickerService.query(6).getBlue()));
                        seekbar_light.setProgress(100 - dbPickerService.query(6).getWhite());
                        break;
                    case 7:
                        textCenterWhite3.setBackgroundColor(Color.rgb(dbPickerService.query(7).getRed(), dbPickerService.query(7).getGreen(), dbPickerService.query(7).getBlue()));
                        seekbar_light.setProgress(100 - dbPickerService.query(7).getWhite());
                        break;
                    case 8:
                        textCenterWhite4.setBackgroundColor(Color.rgb(dbPickerService.query(8).getRed(), dbPickerService.query(8).getGreen(), dbPickerService.query(8).getBlue()));
                        seekbar_light.setProgress(100 - dbPickerService.query(8).getWhite());
                        break;
                }
                isLongClick1 = false;
                isLongClick2 = false;
                isLongClick3 = false;
                isLongClick4 = false;
                choiceLayout.setVisibility(View.GONE);
                sunTip.setText(getResources().getString(R.string.long_click));
                break;
            // Tapping a tile applies its preset: the picker and bar are set from record 5, then a
            // command is built straight from the stored blue and white values without throttling.
            // Default record 5 (blue 230, white 100) gives cw 230 and ww 25.
            case R.id.center_text_white1:
                ctPicker.setColor(Color.rgb(dbPickerService.query(5).getRed(), dbPickerService.query(5).getGreen(), dbPickerService.query(5).getBlue()));
                seekbar_light.setProgress(100 - dbPickerService.query(5).getWhite());
                if (actInteraction != null) {
                    actInteraction.onControlSendCmd(CMD.cmd_rgb(0x00, 0x00, 0x00, dbPickerService.query(5).getBlue() * dbPickerService.query(5).getWhite() / 100, (255 - dbPickerService.query(5).getBlue()) * dbPickerService.query(5).getWhite() / 100));
                    if (BulbStudioActivity.bulbList != null && BulbStudioActivity.bulbList.size() > 0) {
                        for (MyBulb bulb : BulbStudioActivity.bulbList) {
                                dbLightState = new DBLightState(bulb.getDevice_id(), bulb.getDevice_name(), CMD.cmd_rgb(0x00, 0x00, 0x00, dbPickerService.query(5).getBlue() * dbPickerService.query(5).getWhite() / 100, (255 - dbPickerService.query(5).getBlue()) * dbPickerService.query(5).getWhite() / 100));
                                dbLightStateService.update(dbLightState);
                        }
                    }
                }
                break;
            // Same as the first tile for record 6; its default (blue 160, white 100) gives cw 160
            // and ww 95.
            case R.id.center_text_white2:
                ctPicker.setColor(Color.rgb(dbPickerService.query(6).getRed(), dbPickerService.query(6).getGreen(), dbPickerService.query(6).getBlue()));
                seekbar_light.setProgress(100 - dbPickerService.query(6).getWhite());
                if (actInteraction != null) {
                    actInteraction.onControlSendCmd(CMD.cmd_rgb(0x00, 0x00, 0x00, dbPickerService.query(6).getBlue() * dbPickerService.query(6).getWhite() / 100, (255 - dbPickerService.query(6).getBlue()) * dbPickerService.query(6).getWhite() / 100));
                    if (BulbStudioActivity.bulbList != null && BulbStudioActivity.bulbList.size() > 0) {
                        for (MyBulb bulb : BulbStudioActivity.bulbList) {
                                dbLightState = new DBLightState(bulb.getDevice_id(), bulb.getDevice_name(), CMD.cmd_rgb(0x00, 0x00, 0x00, dbPickerService.query(6).getBlue() * dbPickerService.query(6).getWhite() / 100, (255 - dbPickerService.query(6).getBlue()) * dbPickerService.query(6).getWhite() / 100));
                                dbLightStateService.update(dbLightState);
                        }
                    }
                }
                break;
            // Same as the first tile for record 7; its default (blue 130, white 100) gives cw 130
            // and ww 125.
            case R.id.center_text_white3:
                ctPicker.setColor(Color.rgb(dbPickerService.query(7).getRed(), dbPickerService.query(7).getGreen(), dbPickerService.query(7).getBlue()));
                seekbar_light.setProgress(100 - dbPickerService.query(7).getWhite());
                if (actInteraction != null) {
                    actInteraction.onControlSendCmd(CMD.cmd_rgb(0x00, 0x00, 0x00, dbPickerService.query(7).getBlue() * dbPickerService.query(7).getWhite() / 100, (255 - dbPickerService.query(7).getBlue()) * dbPickerService.query(7).getWhite() / 100));
                    if (BulbStudioActivity.bulbList != null && BulbStudioActivity.bulbList.size() > 0) {
                        for (MyBulb bulb : BulbStudioActivity.bulbList) {
                                dbLightState = new DBLightState(bulb.getDevice_id(), bulb.getDevice_name(), CMD.cmd_rgb(0x00, 0x00, 0x00, dbPickerService.query(7).getBlue() * dbPickerService.query(7).getWhite() / 100, (255 - dbPickerService.query(7).getBlue()) * dbPickerService.query(7).getWhite() / 100));
                                dbLightStateService.update(dbLightState);
                        }
                    }
                }
                break;
            // Same as the first tile for record 8; its default (blue 57, white 100) gives cw 57
            // and ww 198.
            case R.id.center_text_white4:
                ctPicker.setColor(Color.rgb(dbPickerService.query(8).getRed(), dbPickerService.query(8).getGreen(), dbPickerService.query(8).getBlue()));
                seekbar_light.setProgress(100 - dbPickerService.query(8).getWhite());
                if (actInteraction != null) {
                    actInteraction.onControlSendCmd(CMD.cmd_rgb(0x00, 0x00, 0x00, dbPickerService.query(8).getBlue() * dbPickerService.query(8).getWhite() / 100, (255 - dbPickerService.query(8).getBlue()) * dbPickerService.query(8).getWhite() / 100));
                    if (BulbStudioActivity.bulbList != null && BulbStudioActivity.bulbList.size() > 0) {
                        for (MyBulb bulb : BulbStudioActivity.bulbList) {
                                dbLightState = new DBLightState(bulb.getDevice_id(), bulb.getDevice_name(), CMD.cmd_rgb(0x00, 0x00, 0x00, dbPickerService.query(8).getBlue() * dbPickerService.query(8).getWhite() / 100, (255 - dbPickerService.query(8).getBlue()) * dbPickerService.query(8).getWhite() / 100));
                                dbLightStateService.update(dbLightState);
                        }
                    }
                }
                break;
        }
    }

    /**
     * Arms a tile for editing: index picks the record 5..8 the confirm button will overwrite, and
     * an 80 ms vibration acknowledges it. Returning true consumes the event, so the long press
     * does not also fire onClick and apply the preset.
     */
    @Override
    public boolean onLongClick(View v) {
        sunTip.setText(getResources().getString(R.string.long_clickTip));
        switch (v.getId()) {
            case R.id.center_text_white1:
                index = 5;
                isLongClick1 = true;
                choiceLayout.setVisibility(View.VISIBLE);
                vibrator.vibrate(80);
                break;
            case R.id.center_text_white2:
                index = 6;
                isLongClick2 = true;
                choiceLayout.setVisibility(View.VISIBLE);
                vibrator.vibrate(80);
                break;
            case R.id.center_text_white3:
                index = 7;
                isLongClick3 = true;
                choiceLayout.setVisibility(View.VISIBLE);
                vibrator.vibrate(80);
                break;
            case R.id.center_text_white4:
                index = 8;
                isLongClick4 = true;
                choiceLayout.setVisibility(View.VISIBLE);
                vibrator.vibrate(80);
                break;
        }
        return true;
    }

    /**
     * Shows the four presets on the tiles as a background colour and a "white%" label. When
     * checkColumnExists reports the table is not set up (queried with 8), it first inserts four
     * defaults at full brightness (100), ranging from near white to warm orange. A SQLiteException
     * is only printed, leaving the tiles unstyled.
     */
    private void setSelfColor() {
        try {
            if (!dbPickerService.checkColumnExists(database, "COLORPICKER", 8)) {
                dbPicker = new DBPicker(5, "one", 255, 250, 230, 100);
                dbPickerService.insert(dbPicker);
                textCenterWhite1.setBackgroundColor(Color.rgb(dbPickerService.query(5).getRed(), dbPickerService.query(5).getGreen(), dbPickerService.query(5).getBlue()));
                textCenterWhite1.setText(dbPickerService.query(5).getWhite().toString() + "%");
                dbPicker = new DBPicker(6, "two", 255, 225, 160, 100);
                dbPickerService.insert(dbPicker);
                textCenterWhite2.setBackgroundColor(Color.rgb(dbPickerService.query(6).getRed(), dbPickerService.query(6).getGreen(), dbPickerService.query(6).getBlue()));
                textCenterWhite2.setText(dbPickerService.query(6).getWhite().toString() + "%");
                dbPicker = new DBPicker(7, "three", 255, 215, 130, 100);
                dbPickerService.insert(dbPicker);
                textCenterWhite3.setBackgroundColor(Color.rgb(dbPickerService.query(7).getRed(), dbPickerService.query(7).getGreen(), dbPickerService.query(7).getBlue()));
                textCenterWhite3.setText(dbPickerService.query(7).getWhite().toString() + "%");
                dbPicker = new DBPicker(8, "four", 238, 138, 57, 100);
                dbPickerService.insert(dbPicker);
                textCenterWhite4.setBackgroundColor(Color.rgb(dbPickerService.query(8).getRed(), dbPickerService.query(8).getGreen(), dbPickerService.query(8).getBlue()));
                textCenterWhite4.setText(dbPickerService.query(8).getWhite().toString() + "%");
            } else {
                textCenterWhite1.setBackgroundColor(Color.rgb(dbPickerService.query(5).getRed(), dbPickerService.query(5).getGreen(), dbPickerService.query(5).getBlue()));
                textCenterWhite1.setText(dbPickerService.query(5).getWhite().toString() + "%");
                textCenterWhite2.setBackgroundColor(Color.rgb(dbPickerService.query(6).getRed(), dbPickerService.query(6).getGreen(), dbPickerService.query(6).getBlue()));
                textCenterWhite2.setText(dbPickerService.query(6).getWhite().toString() + "%");
                textCenterWhite3.setBackgroundColor(Color.rgb(dbPickerService.query(7).getRed(), dbPickerService.query(7).getGreen(), dbPickerService.query(7).getBlue()));
                textCenterWhite3.setText(dbPickerService.query(7).getWhite().toString() + "%");
                textCenterWhite4.setBackgroundColor(Color.rgb(dbPickerService.query(8).getRed(), dbPickerService.query(8).getGreen(), dbPickerService.query(8).getBlue()));
                textCenterWhite4.setText(dbPickerService.query(8).getWhite().toString() + "%");
            }

        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Brightness comes from the inverted bar, and the colour split from the blue of the current
     * picker colour.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        int bright = ctPicker.getColor() & 0x0000ff;
        // Snapping above 90 makes the top tenth of the bar switch the light off: progress 95
        // becomes 100, brightness 0, and cw = ww = 0.
        if (progress > 90) {
            progress = 100;
        }
        if ((System.currentTimeMillis() - LastCheckTime) > 200) {
            // The timestamp is refreshed before the null check, so the throttle window restarts
            // even when nothing is sent.
            LastCheckTime = System.currentTimeMillis();
            if (actInteraction != null) {
                // 先直接执行对灯的控制
                int brightness = 100 - progress;
                // With blue 200 and progress 40, brightness is 60, giving cw = 200*60/100 = 120
                // and ww = 55*60/100 = 33.
                int cw = bright * brightness / 100;
                int ww = (255 - bright) * brightness / 100;
                actInteraction.onControlSendCmd(CMD.cmd_rgb(0, 0, 0, cw, ww));
                if (BulbStudioActivity.bulbList != null && BulbStudioActivity.bulbList.size() > 0) {
                    for (MyBulb bulb : BulbStudioActivity.bulbList) {
                            dbLightState = new DBLightState(bulb.getDevice_id(), bulb.getDevice_name(), CMD.cmd_rgb(0x00, 0x00, 0x00, cw, ww));
                            dbLightStateService.update(dbLightState);
                    }
                }
            }
        }


        // Armed tiles show the brightness read back from the bar without the >90 snap, so progress
        // 95 reads 5% even though the command used 0.
        if (isLongClick1) {
            textCenterWhite1.setText(String.valueOf((100 - seekbar_light.getProgress()) + "%"));
        }
        if (isLongClick2) {
            textCenterWhite2.setText(String.valueOf((100 - seekbar_light.getProgress()) + "%"));
        }
        if (isLongClick3) {
            textCenterWhite3.setText(String.valueOf((100 - seekbar_light.getProgress()) + "%"));
        }
        if (isLongClick4) {
            textCenterWhite4.setText(String.valueOf((100 - seekbar_light.getProgress()) + "%"));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Sends the final position without the throttle, so the value where the drag stops reaches the
     * lights even if the last onProgressChanged was skipped. It applies the same >90 snap, and
     * resetting LastCheckTime delays the next throttled send.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int bright = ctPicker.getColor() & 0x0000ff;
        int progress = seekBar.getProgress();
        if (seekBar.getProgress() > 90) {
            progress = 100;
        }
        LastCheckTime = System.currentTimeMillis();
        if (actInteraction != null) {
            int brightness = 100 - progress;
            int cw = bright * brightness / 100;
            int ww = (255 - bright) * brightness / 100;
            actInteraction.onControlSendCmd(CMD.cmd_rgb(0x00, 0x00, 0x00, cw, ww));
            if (BulbStudioActivity.bulbList != null && BulbStudioActivity.bulbList.size() > 0) {
                for (MyBulb bulb : BulbStudioActivity.bulbList) {
                        dbLightState = new DBLightState(bulb.getDevice_id(), bulb.getDevice_name(), CMD.cmd_rgb(0x00, 0x00, 0x00, cw, ww));
                        dbLightStateService.update(dbLightState);
                }
            }
        }
    }

    /**
     * Closes the colour helper opened in initHolder, which also invalidates the database handle; a
     * new view gets a fresh one through initHolder.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (myColorSQLiteOpenHelper != null) {
            myColorSQLiteOpenHelper.close();
        }
        LogUtil.d("testGzj", "--SUN--onDestroyView---");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.d("testGzj", "--SUN--onDestroy---");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LogUtil.d("testGzj", "--SUN--onDetach---");
    }


}
