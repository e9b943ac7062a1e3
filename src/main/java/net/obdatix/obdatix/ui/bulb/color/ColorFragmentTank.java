/*
 * Drives a tank light's colour from a colour wheel, its value bar, four preset swatches and a
 * bottom sheet of RGB sliders. Each colour change lands in onColorChanged, which splits out RGB,
 * derives a white percentage and, at most once per 200 ms, sends a command through the host
 * activity's OnFrag2ActInteraction and writes that command to every bulb's saved state. The
 * swatches live in a picker table under ids 13 to 16. Long-pressing a swatch makes it preview the
 * live colour until the choice buttons save it or restore it. initData needs the views found in
 * initHolder. Other classes share TankBulbActivity.bulbList, SunFragmentTank.w and m, and this
 * class's static Cr, Cg and Cb.
 */
package net.obdatix.obdatix.ui.bulb.color;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.AppCompatButton;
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
import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.ValueBar;

import net.obdatix.obdatix.R;
import net.obdatix.obdatix.bean.BeanCMD6;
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
import net.obdatix.obdatix.ui.bulb.sun.SunFragmentTank;
import net.obdatix.obdatix.util.DisplayUtil;
import net.obdatix.obdatix.util.LogUtil;

public class ColorFragmentTank extends BaseFragment implements ColorPicker.OnColorChangedListener, ColorPicker.OnColorSelectedListener, View.OnClickListener, View.OnLongClickListener {

    private static final String TAG = "ColorFragmentTank";

    /**
     * Activity与Fragment交互接口
     */
    private OnFrag2ActInteraction actInteraction;

    private ColorPicker picker;
    /**
     * Opened writable in initHolder from the helpers in the next fields; closing those helpers in
     * onDestroyView closes these handles too.
     */
    private SQLiteDatabase database;
    private SQLiteDatabase lightDatabase;
    private MyColorSQLiteOpenHelper myColorSQLiteOpenHelper;
    private DBPicker dbPicker = null;
    private DBPickerService dbPickerService = null;
    private TextView textred;
    private TextView textgreen;
    private TextView textblue;
    private LinearLayout rgbLayout;
    private LinearLayout choiceLayout;
    private TextView textCenterBlue;
    private TextView textCenterYellow;
    private TextView textCenterPurple;
    private TextView textCenterRed;
    private ImageButton choice;
    private ImageButton unChoice;
    /**
     * Picker-table id (13 to 16) of the swatch being edited. onLongClick sets it, and both choice
     * buttons read it to save or restore that row.
     */
    private int index = 13;
    private BottomSheetDialog dialog;
    private boolean isVisibleToUser = false;
    private DBLightOpenHelper dbLightOpenHelper;
    private DBLightState dbLightState = null;
    private DBLightStateService dbLightStateService = null;

    /**
     * Last white percentage from onColorChanged. It is shown on swatches under edit and saved with
     * the colour when the edit is confirmed.
     */
    private int white;

    private ValueBar svBar;
    private DBManager dbManager;
    /**
     * Time of the last command sent, in epoch milliseconds, used to throttle sending to one
     * command per 200 ms window.
     */
    private long LastCheckTime;
    private Gson gson;
    /**
     * Flipped by setColor so that calls alternate between its two colours.
     */
    private boolean isRepalceColor = false;
    private TextView colorTip;
    /**
     * Last RGB sent while the colour was not treated as dark. They are static, so they outlive
     * this instance and other classes can read them.
     */
    public static int Cr,Cg,Cb;
    /**
     * Edit-mode flags for the blue, yellow, purple and red swatches in that order. A flagged
     * swatch mirrors the live picker colour in onColorChanged, and onLongClick keeps at most one
     * of them set.
     */
    private boolean isLongClick1 = false, isLongClick2 = false, isLongClick3 = false, isLongClick4 = false;
    private DisplayUtil displayUtil;
    private Vibrator vibrator;
    @Override
    public View getCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.d("testLog","--COLOR--getCreateContentView---");
        // attachToRoot is false: the container adds the returned view, so inflating must not
        // attach it a second time.
        return inflater.inflate(R.layout.fragment_color_tank, container, false);
    }

    @Override
    public void initHolder(View view) {
        // The swatches, the choice buttons and their layout are looked up in the activity's view
        // tree, not in this fragment's view, so they must exist in the host activity's layout.
        super.initHolder(view);
        colorTip = view.findViewById(R.id.color_tip_tank);
        textred = view.findViewById(R.id.textred_tank);
        textgreen = view.findViewById(R.id.textgreen_tank);
        textblue = view.findViewById(R.id.textblue_tank);
        textCenterBlue = getActivity().findViewById(R.id.center_text_blue_tank);
        textCenterYellow = getActivity().findViewById(R.id.center_text_yellow_tank);
        textCenterPurple = getActivity().findViewById(R.id.center_text_purple_tank);
        textCenterRed = getActivity().findViewById(R.id.center_text_red_tank);
        choice = getActivity().findViewById(R.id.choiceY_tank);
        unChoice = getActivity().findViewById(R.id.choiceN_tank);
        rgbLayout = view.findViewById(R.id.rgblayout_tank);
        choiceLayout = getActivity().findViewById(R.id.choice_button_layout_tank);
        picker = view.findViewById(R.id.picker_tank);
        picker.setShowOldCenterColor(false);
        gson = new Gson();
        dbManager = new DBManager(mActivity);
        svBar = view.findViewById(R.id.svbar_tank);
        myColorSQLiteOpenHelper = new MyColorSQLiteOpenHelper(getContext());
        database = myColorSQLiteOpenHelper.getWritableDatabase();
        dbPickerService = new DBPickerService(getContext());
        dbLightOpenHelper = new DBLightOpenHelper(getContext());
        lightDatabase = dbLightOpenHelper.getWritableDatabase();
        dbLightStateService = new DBLightStateService(getContext());
        displayUtil=new DisplayUtil();
        vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
        // Links the value bar to the wheel. The bar is then set to full value and the wheel starts
        // at (128, 255, 0). actInteraction is still null at this point, so onColorChanged sends
        // nothing for this colour.
        picker.addValueBar(svBar);
        svBar.setValue(1);
        picker.setColor(Color.rgb(128,255,0));
    }

    @Override
    public void bindListener(View view) {
        // Every click goes through the single onClick switch on view id. Only the four swatches
        // also take long presses, and those go to onLongClick.
        picker.setOnColorChangedListener(this);//颜色变化监听
        picker.setOnColorSelectedListener(this);//选择颜色时的监听
        rgbLayout.setOnClickListener(this);
        choiceLayout.setOnClickListener(this);
        textCenterBlue.setOnClickListener(this);
        textCenterBlue.setOnLongClickListener(this);
        textCenterYellow.setOnClickListener(this);
        textCenterYellow.setOnLongClickListener(this);
        textCenterPurple.setOnClickListener(this);
        textCenterPurple.setOnLongClickListener(this);
        textCenterRed.setOnClickListener(this);
        textCenterRed.setOnLongClickListener(this);
        choice.setOnClickListener(this);
        unChoice.setOnClickListener(this);
    }

    /**
     * Alternates between (0,255,104) and (0,255,103), so each call gives the picker a colour that
     * differs from the previous call's by one step of blue.
     */
    public void setColor() {
        if (isRepalceColor) {
            picker.setColor(Color.rgb(0, 255, 104));
            isRepalceColor = false;
        } else {
            picker.setColor(Color.rgb(0, 255, 103));
            isRepalceColor = true;
        }
        LogUtil.d("testLog","--COLOR--setColor---");
    }

    @Override
    public void initData() {
        // The host activity must implement OnFrag2ActInteraction, otherwise this cast throws
        // ClassCastException. Until this runs, onColorChanged returns early and sends nothing.
        actInteraction = (OnFrag2ActInteraction) mActivity;
        // Starting the throttle clock here means no command is sent during the first 200 ms after
        // init.
        LastCheckTime = System.currentTimeMillis();
        setSelfColor();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        // Closes the RGB bottom sheet when this page is hidden, so the sheet cannot keep changing
        // the wheel from an off-screen fragment.
        if (!isVisibleToUser) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.d("testLog","--COLOR--onResume---");
    }

    //颜色变化监听
    @Override
    public void onColorChanged(int color) {
        //交互接口尚未初始化
        if (actInteraction == null) {
            return;
        }
        //提取RGB
        int R = (color & 0xff0000) >> 16;
        int G = (color & 0x00ff00) >> 8;
        int B = (color & 0x0000ff);
        textred.setText(String.format("%03d", R));
        textgreen.setText(String.format("%03d", G));
        textblue.setText(String.format("%03d", B));
        int ScreenWidth=displayUtil.getScreenWidth(mActivity);
        //首先计算白光百分比

        if (ScreenWidth==1080) {
            if (svBar.getmBarPointerPosition() / 10 <= 16) {//计算白光百分比
                white = 100;
            } else if ((svBar.getmBarPointerPosition()) / 10 > 95) {
                white = 0;
            } else {
                white = 100 - (svBar.getmBarPointerPosition()) / 10;
            }
        }
        else if (ScreenWidth==1440){
            //首先计算白光百分比
            if (svBar.getmBarPointerPosition() / 10 <= 16) {//计算白光百分比
                white = 100;
            } else if ((svBar.getmBarPointerPosition()-360) / 10 > 95) {
                white = 0;
            } else {
                white = 100 - (svBar.getmBarPointerPosition()-360) / 10;
            }
        }
        else if (ScreenWidth==720){
            if (svBar.getmBarPointerPosition() / 10 <= 16) {//计算白光百分比
                white = 100;
            } else if ((svBar.getmBarPointerPosition()+360) / 10 > 95) {
                white = 0;
            } else {
                white = 100 - (svBar.getmBarPointerPosition()+360) / 10;
            }
        }
        else {
            // For any other screen width, white is the HSV value channel as a percent, rounded. A
            // value of 0.5 gives 50.
            float[] hsv = new float[3];
            Color.colorToHSV(color, hsv);
            white = Math.round(hsv[2] * 100);
        }
        //实时查询DB进行判断后紧接着下发颜色指令
        if (System.currentTimeMillis() - LastCheckTime > 200) {
            LastCheckTime = System.currentTimeMillis();
            // Below 10 percent white the colour channels are sent as 0, keeping SunFragmentTank's
            // w and m only when w is non-zero. The rows stored per bulb still hold the picker's
            // real R, G and B.
            if (white < 10) {
                if (TankBulbActivity.bulbList != null && TankBulbActivity.bulbList.size() > 0) {
                    if(SunFragmentTank.w!=0){
                        actInteraction.onControlSendCmd(CMD.cmd_rgb(0, 0, 0, SunFragmentTank.w, SunFragmentTank.m));
                    }else {
                        actInteraction.onControlSendCmd(CMD.cmd_rgb(0, 0, 0, 0, 0));
                    }


                    for (MyBulb bulb : TankBulbActivity.bulbList) {
                        dbLightState = new DBLightState(bulb.getDevice_id(), bulb.getDevice_name(),CMD.cmd_rgb(R, G, B, SunFragmentTank.w, SunFragmentTank.m));
                        dbLightStateService.update(dbLightState);
                    }
                }
            } else {
                if (TankBulbActivity.bulbList != null && TankBulbActivity.bulbList.size() > 0) {
                    // Reads the stored command of the first bulb in the list, parses it into
                    // BeanCMD6 and logs it. This needs a stored state row for that bulb.
                    String cmd_rgbwm_result = dbLightStateService.query(TankBulbActivity.bulbList.get(0).getDevice_id()).getCMD().toString();
                        BeanCMD6 states = gson.fromJson(cmd_rgbwm_result, BeanCMD6.class);
                    // w and m come from the other fragment. When w is 0 both are sent as 0, but
                    // the stored rows below always carry the current w and m.
                    if(SunFragmentTank.w!=0) {
                        LogUtil.d("w","-------------------------"+SunFragmentTank.w);
                        actInteraction.onControlSendCmd(CMD.cmd_rgb(R, G, B, SunFragmentTank.w, SunFragmentTank.m));
                    }
                    else {
                        actInteraction.onControlSendCmd(CMD.cmd_rgb(R, G, B, 0, 0));
                    }
                    LogUtil.d("CMD_rgbwm_result","-------------------------------"+cmd_rgbwm_result);
                    Cr=R;
                    Cg=G;
                    Cb=B;
                    // Writes the same command, built from R, G, B, w and m, as the saved state of
                    // every bulb in the shared list.
                    for (MyBulb bulb : TankBulbActivity.bulbList) {
                        dbLightState = new DBLightState(bulb.getDevice_id(), bulb.getDevice_name(), CMD.cmd_rgb(R, G, B, SunFragmentTank.w, SunFragmentTank.m));
                        dbLightStateService.update(dbLightState);
                    }
                }
            }
        }

        // Runs on every change, throttled or not, so a swatch under edit tracks the wheel live.
        // onClick saves or restores it later.
        if (isLongClick1) {
            textCenterBlue.setBackgroundColor(Color.rgb(R, G, B));
            textCenterBlue.setText(String.valueOf(white) + "%");
        }
        if (isLongClick2) {
            textCenterYellow.setBackgroundColor(Color.rgb(R, G, B));
            textCenterYellow.setText(String.valueOf(white) + "%");
        }
        if (isLongClick3) {
            textCenterPurple.setBackgroundColor(Color.rgb(R, G, B));
            textCenterPurple.setText(String.valueOf(white) + "%");
        }
        if (isLongClick4) {
            textCenterRed.setBackgroundColor(Color.rgb(R, G, B));
            textCenterRed.setText(String.valueOf(white) + "%");
        }
    }

    //选择颜色时的监听
    @Override
    public void onColorSelected(int color) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens the RGB slider sheet, seeded with the wheel's current colour.
            case R.id.rgblayout_tank:
                showBottomSheet(picker.getColor());
                break;
            case R.id.center_text_blue_tank:
                // Tapping a swatch moves the wheel to its stored colour. While the activity link
                // exists, it also sends that colour with the stored white percentage in the fourth
                // argument and 0 in the fifth, and saves that command for every bulb. Each getter
                // re-queries row 13. The yellow, purple and red cases do the same with rows 14, 15
                // and 16.
                picker.setColor(Color.rgb(dbPickerService.query(13).getRed(), dbPickerService.query(13).getGreen(), dbPickerService.query(13).getBlue()));
                if (actInteraction != null) {
                    actInteraction.onControlSendCmd(CMD.cmd_rgb(dbPickerService.query(13).getRed(), dbPickerService.query(13).getGreen(), dbPickerService.query(13).getBlue(), dbPickerService.query(13).getWhite(), 0));
                    if (TankBulbActivity.bulbList != null && TankBulbActivity.bulbList.size() > 0) {
                        for (MyBulb bulb : TankBulbActivity.bulbList) {
                            dbLightState = new DBLightState(bulb.getDevice_id(), bulb.getDevice_name(),CMD.cmd_rgb(dbPickerService.query(13).getRed(), dbPickerService.query(13).getGreen(), dbPickerService.query(13).getBlue(), dbPickerService.query(13).getWhite(), 0));
                            dbLightStateService.update(dbLightState);
                        }
                    }
                }
                break;
            case R.id.center_text_yellow_tank:
                picker.setColor(Color.rgb(dbPickerService.query(14).getRed(), dbPickerService.query(14).getGreen(), dbPickerService.query(14).getBlue()));
                if (actInteraction != null) {
                    actInteraction.onControlSendCmd(CMD.cmd_rgb(dbPickerService.query(14).getRed(), dbPickerService.query(14).getGreen(), dbPickerService.query(14).getBlue(), dbPickerService.query(14).getWhite(), 0));
                    if (TankBulbActivity.bulbList != null && TankBulbActivity.bulbList.size() > 0) {
                        for (MyBulb bulb : TankBulbActivity.bulbList) {
                            dbLightState = new DBLightState(bulb.getDevice_id(), bulb.getDevice_name(),CMD.cmd_rgb(dbPickerService.query(14).getRed(), dbPickerService.query(14).getGreen(), dbPickerService.query(14).getBlue(), dbPickerService.query(14).getWhite(), 0));
                            dbLightStateService.update(dbLightState);
                        }
                    }
                }
                break;
            case R.id.center_text_purple_tank:
                picker.setColor(Color.rgb(dbPickerService.query(15).getRed(), dbPickerService.query(15).getGreen(), dbPickerService.query(15).getBlue()));
                if (actInteraction != null) {
                    actInteraction.onControlSendCmd(CMD.cmd_rgb(dbPickerService.query(15).getRed(), dbPickerService.query(15).getGreen(), dbPickerService.query(15).getBlue(), dbPickerService.query(15).getWhite(), 0));
                    if (TankBulbActivity.bulbList != null && TankBulbActivity.bulbList.size() > 0) {
                        for (MyBulb bulb : TankBulbActivity.bulbList) {
                            dbLightState = new DBLightState(bulb.getDevice_id(), bulb.getDevice_name(),CMD.cmd_rgb(dbPickerService.query(15).getRed(), dbPickerService.query(15).getGreen(), dbPickerService.query(15).getBlue(), dbPickerService.query(15).getWhite(), 0));
                            dbLightStateService.update(dbLightState);
                        }
                    }
                }
                break;
            case R.id.center_text_red_tank:
                picker.setColor(Color.rgb(dbPickerService.query(16).getRed(), dbPickerService.query(16).getGreen(), dbPickerService.query(16).getBlue()));
                if (actInteraction != null) {
                    actInteraction.onControlSendCmd(CMD.cmd_rgb(dbPickerService.query(16).getRed(), dbPickerService.query(16).getGreen(), dbPickerService.query(16).getBlue(), dbPickerService.query(16).getWhite(), 0));
                    if (TankBulbActivity.bulbList != null && TankBulbActivity.bulbList.size() > 0) {
                        for (MyBulb bulb : TankBulbActivity.bulbList) {
                            dbLightState = new DBLightState(bulb.getDevice_id(), bulb.getDevice_name(),CMD.cmd_rgb(dbPickerService.query(16).getRed(), dbPickerService.query(16).getGreen(), dbPickerService.query(16).getBlue(), dbPickerService.query(16).getWhite(), 0));
                            dbLightStateService.update(dbLightState);
                        }
                    }
                }
                break;
            case R.id.choiceY_tank:
                // Confirm: ends edit mode, then saves the wheel's RGB with the last computed white
                // into row index. The swatch already shows this colour from the live preview, so
                // it is not repainted here.
                isLongClick1=false;
                isLongClick2=false;
                isLongClick3=false;
                isLongClick4=false;
                int ChoiceR = (picker.getColor() & 0xff0000) >> 16;
                int ChoiceG = (picker.getColor() & 0x00ff00) >> 8;
                int ChoiceB = (picker.getColor() & 0x0000ff);
                // The name is always "one" here, whichever row index points at, while setSelfColor
                // seeds rows 14 to 16 with other names.
                dbPicker = new DBPicker(index, "one", ChoiceR, ChoiceG, ChoiceB, white);
                dbPickerService.update(dbPicker);
                choiceLayout.setVisibility(View.GONE);
                colorTip.setText(getResources().getString(R.string.long_click));
                break;
            case R.id.choiceN_tank:
                // Cancel: repaints only the swatch being edited from its stored row, which undoes
                // the live preview, then clears all edit flags.
                switch (index) {
                    case 13:
                        textCenterBlue.setBackgroundColor(Color.rgb(dbPickerService.query(13).getRed(), dbPickerService.query(13).getGreen(), dbPickerService.query(13).getBlue()));
                        textCenterBlue.setText(dbPickerService.query(13).getWhite().toString()+"%");
                        break;
                    case 14:
                        textCenterYellow.setBackgroundColor(Color.rgb(dbPickerService.query(14).getRed(), dbPickerService.query(14).getGreen(), dbPickerService.query(14).getBlue()));
                        textCenterYellow.setText(dbPickerService.query(14).getWhite().toString()+"%");
                        break;
                    case 15:
                        textCenterPurple.setBackgroundColor(Color.rgb(dbPickerService.query(15).getRed(), dbPickerService.query(15).getGreen(), dbPickerService.query(15).getBlue()));
                        textCenterPurple.setText(dbPickerService.query(15).getWhite().toString()+"%");
                        break;
                    case 16:
                        textCenterRed.setBackgroundColor(Color.rgb(dbPickerService.query(16).getRed(), dbPickerService.query(16).getGreen(), dbPickerService.query(16).getBlue()));
                        textCenterRed.setText(dbPickerService.query(16).getWhite().toString()+"%");
                        break;
                }
                isLongClick1=false;
                isLongClick2=false;
                isLongClick3=false;
                isLongClick4=false;
                choiceLayout.setVisibility(View.GONE);
                colorTip.setText(getResources().getString(R.string.long_click));
                break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Long press puts one swatch into edit mode. An edit already in progress is cancelled
        // first, so only the swatch in index previews and is saved or restored.
        // Returning true consumes the press so onClick does not also fire.
        if (choiceLayout.getVisibility() == View.VISIBLE) {
            // unChoice has id choiceN_tank, so this runs the cancel branch and restores the swatch
            // that was being previewed.
            onClick(unChoice);
        }
        // The tip changes before the switch, but only the four swatches have this listener, so one
        // of the cases always matches.
        colorTip.setText(getResources().getString(R.string.long_clickTip));
        switch (v.getId()) {
            case R.id.center_text_blue_tank:
                index = 13;
                isLongClick1 = true;
                choiceLayout.setVisibility(View.VISIBLE);
                // 80 ms vibration as touch feedback that edit mode has started.
                vibrator.vibrate(80);
                break;
            case R.id.center_text_yellow_tank:
                index = 14;
                isLongClick2 = true;
                choiceLayout.setVisibility(View.VISIBLE);
                vibrator.vibrate(80);
                break;
            case R.id.center_text_purple_tank:
                index = 15;
                isLongClick3 = true;
                choiceLayout.setVisibility(View.VISIBLE);
                vibrator.vibrate(80);
                break;
            case R.id.center_text_red_tank:
                index = 16;
                isLongClick4 = true;
                choiceLayout.setVisibility(View.VISIBLE);
                vibrator.vibrate(80);
                break;
        }
        return true;
    }

    /**
     * Seeds or loads the four swatches. If the check for 16 in table COLORPICKER fails, rows 13 to
     * 16 are inserted with default colours and 100 percent white. Otherwise the stored rows are
     * painted. An SQLiteException is only printed, which can leave the swatches unpainted.
     */
    private void setSelfColor() {
        try {
            if (!dbPickerService.checkColumnExists(database, "COLORPICKER", 16)) {
                // Defaults are 13 = (0,115,250), 14 = (255,160,0), 15 = (250,0,210) and 16 =
                // (255,0,0). Each row is read back from the service to paint its swatch, so what
                // appears is what was stored.
                dbPicker = new DBPicker(13, "one", 0, 115, 250, 100);
                dbPickerService.insert(dbPicker);
                textCenterBlue.setBackgroundColor(Color.rgb(dbPickerService.query(13).getRed(), dbPickerService.query(13).getGreen(), dbPickerService.query(13).getBlue()));
                textCenterBlue.setText(dbPickerService.query(13).getWhite().toString()+"%");
                dbPicker = new DBPicker(14, "two", 255, 160, 0, 100);
                dbPickerService.insert(dbPicker);
                textCenterYellow.setBackgroundColor(Color.rgb(dbPickerService.query(14).getRed(), dbPickerService.query(14).getGreen(), dbPickerService.query(14).getBlue()));
                textCenterYellow.setText(dbPickerService.query(14).getWhite().toString()+"%");
                dbPicker = new DBPicker(15, "three", 250, 0, 210, 100);
                dbPickerService.insert(dbPicker);
                textCenterPurple.setBackgroundColor(Color.rgb(dbPickerService.query(15).getRed(), dbPickerService.query(15).getGreen(), dbPickerService.query(15).getBlue()));
                textCenterPurple.setText(dbPickerService.query(15).getWhite().toString()+"%");
                dbPicker = new DBPicker(16, "four", 255, 0, 0, 100);
                dbPickerService.insert(dbPicker);
                textCenterRed.setBackgroundColor(Color.rgb(dbPickerService.query(16).getRed(), dbPickerService.query(16).getGreen(), dbPickerService.query(16).getBlue()));
                textCenterRed.setText(dbPickerService.query(16).getWhite().toString()+"%");
            } else {
                textCenterBlue.setBackgroundColor(Color.rgb(dbPickerService.query(13).getRed(), dbPickerService.query(13).getGreen(), dbPickerService.query(13).getBlue()));
                textCenterBlue.setText(dbPickerService.query(13).getWhite().toString()+"%");
                textCenterYellow.setBackgroundColor(Color.rgb(dbPickerService.query(14).getRed(), dbPickerService.query(14).getGreen(), dbPickerService.query(14).getBlue()));
                textCenterYellow.setText(dbPickerService.query(14).getWhite().toString()+"%");
                textCenterPurple.setBackgroundColor(Color.rgb(dbPickerService.query(15).getRed(), dbPickerService.query(15).getGreen(), dbPickerService.query(15).getBlue()));
                textCenterPurple.setText(dbPickerService.query(15).getWhite().toString()+"%");
                textCenterRed.setBackgroundColor(Color.rgb(dbPickerService.query(16).getRed(), dbPickerService.query(16).getGreen(), dbPickerService.query(16).getBlue()));
                textCenterRed.setText(dbPickerService.query(16).getWhite().toString()+"%");
            }
        } catch (SQLiteException sqlex) {
            sqlex.printStackTrace();
        }

    }

    //用于分割字符串
    public int getPosition(String string, int number) {
        int Inumber = 0;
        char[] tempchar = string.toCharArray();
        for (int i = 0; i < tempchar.length; i++) {
            if (tempchar[i] == ',') {
                Inumber++;
            }
            if (Inumber == number) {
                return i + 1;
            }
        }
        return 1;
    }

    //底部弹出框
    public void showBottomSheet(int color) {
        // Splits the colour into 0 to 255 channels to seed the three sliders.
        final int r = (color & 0xff0000) >> 16;
        final int g = (color & 0x00ff00) >> 8;
        final int b = color & 0x0000ff;

        View view = View.inflate(mActivity, R.layout.bottomsheet_rgb, null);
        final AppCompatTextView bt_cl_color = view.findViewById(R.id.bt_cl_color);
        final AppCompatTextView bt_cl_r = view.findViewById(R.id.bt_cl_r);
        final AppCompatTextView bt_cl_g = view.findViewById(R.id.bt_cl_g);
        final AppCompatTextView bt_cl_b = view.findViewById(R.id.bt_cl_b);
        final AppCompatSeekBar bt_cl_seek_r = view.findViewById(R.id.bt_cl_seek_r);
        final AppCompatSeekBar bt_cl_seek_g = view.findViewById(R.id.bt_cl_seek_g);
        final AppCompatSeekBar bt_cl_seek_b = view.findViewById(R.id.bt_cl_seek_b);
        AppCompatButton bs_cl_ok = view.findViewById(R.id.bs_cl_ok);
        AppCompatTextView bs_cl_cancel = view.findViewById(R.id.bs_cl_cancel);

        // Each slider listener rebuilds the colour from its own progress plus the other two bars'
        // current progress. It updates the label, the preview swatch and the wheel, so the sliders
        // drive the wheel directly.
        bt_cl_seek_r.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                bt_cl_r.setText(String.format("%03d", seekBar.getProgress()));
                bt_cl_color.setBackgroundColor(Color.rgb(seekBar.getProgress(), bt_cl_seek_g.getProgress(), bt_cl_seek_b.getProgress()));
                picker.setColor(Color.rgb(seekBar.getProgress(), bt_cl_seek_g.getProgress(), bt_cl_seek_b.getProgress()));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        bt_cl_seek_g.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                bt_cl_g.setText(String.format("%03d", seekBar.getProgress()));
                bt_cl_color.setBackgroundColor(Color.rgb(bt_cl_seek_r.getProgress(), seekBar.getProgress(), bt_cl_seek_b.getProgress()));
                picker.setColor(Color.rgb(bt_cl_seek_r.getProgress(), seekBar.getProgress(), bt_cl_seek_b.getProgress()));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        bt_cl_seek_b.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                bt_cl_b.setText(String.format("%03d", seekBar.getProgress()));
                bt_cl_color.setBackgroundColor(Color.rgb(bt_cl_seek_r.getProgress(), bt_cl_seek_g.getProgress(), seekBar.getProgress()));
                picker.setColor(Color.rgb(bt_cl_seek_r.getProgress(), bt_cl_seek_g.getProgress(), seekBar.getProgress()));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // The bars have already applied the colour, so OK and Cancel only close the sheet.
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        };
        bs_cl_ok.setOnClickListener(close);
        bs_cl_cancel.setOnClickListener(close);
        // Progress is set after the listeners are attached, so seeding goes through the same
        // listeners that fill the labels and preview. Red is applied first, so the wheel briefly
        // gets the new red with whatever the green and blue bars still hold.
        bt_cl_seek_r.setProgress(r);
        bt_cl_seek_g.setProgress(g);
        bt_cl_seek_b.setProgress(b);
        // A new dialog replaces the field on every call. setUserVisibleHint dismisses it through
        // this field.
        dialog = new BottomSheetDialog(mActivity);
        dialog.setContentView(view);
        dialog.show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closing both helpers closes the database handles opened in initHolder, so they must not
        // be used after this point.
        myColorSQLiteOpenHelper.close();
        dbLightOpenHelper.close();
        LogUtil.d("testLog","--COLOR--onDestroyView---");

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.d("testLog","--COLOR--onDestroy---");
    }
    @Override
    public void onDetach() {
        super.onDetach();
        LogUtil.d("testLog","--COLOR--onDetach---");

    }
}
