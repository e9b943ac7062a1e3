/*
 * Drives a colour-picker screen for connected bulbs. Each change of the wheel or its value bar is
 * split into red, green and blue, shown as three-digit labels and turned into a brightness number.
 * Once the activity link is set, it is also sent as an RGB command through the hosting activity at
 * most once per 200 ms and written as each listed bulb's stored state. Four preset slots, kept in
 * a local SQLite table as ids 1 to 4, apply their colour on tap. A long press starts an edit where
 * the slot previews the live colour until the confirm or cancel button saves it or restores it
 * from the table. A bottom sheet with three seek bars offers exact RGB entry and feeds the wheel;
 * bindListener and initData rely on the views and services that initHolder creates.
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

import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.ValueBar;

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
import net.obdatix.obdatix.util.DisplayUtil;
import net.obdatix.obdatix.util.LogUtil;

/**
 * One instance handles wheel changes, clicks and long clicks for every slot and button, and tells
 * them apart by view id in each switch.
 */
public class ColorFragment extends BaseFragment implements ColorPicker.OnColorChangedListener, ColorPicker.OnColorSelectedListener, View.OnClickListener, View.OnLongClickListener {

    private ColorPicker picker;
    private ValueBar svBar;
    private static final String TAG = "ColorFragment";
    private SQLiteDatabase database;
    private MyColorSQLiteOpenHelper myColorSQLiteOpenHelper;
    /**
     * The four centre texts are the preset slots: background shows the slot colour, text its
     * stored brightness with a percent sign. They, the two choice buttons and choiceLayout come
     * from the activity's view hierarchy; the rest come from this fragment's layout.
     */
    private TextView textCenterBlue, textCenterYellow, textCenterPurple, textCenterRed, textred, textgreen, textblue, colorTip;
    private ImageButton choice, unChoice;
    private LinearLayout choiceLayout, rgbLayout;
    private OnFrag2ActInteraction actInteraction;
    /**
     * Brightness computed by the last onColorChanged call; choiceY saves it with the slot colour,
     * and the slot previews show it.
     */
    private int white;
    /**
     * Time of the last command sent; onColorChanged sends again only after more than 200 ms have
     * passed since then.
     */
    private long LastCheckTime;
    /**
     * Last bottom sheet shown; replaced on each showBottomSheet call and dismissed by its buttons
     * or when the page becomes invisible.
     */
    private BottomSheetDialog dialog;
    private DBLightOpenHelper dbLightOpenHelper;
    private SQLiteDatabase lightDatabase;
    private DBPicker dbPicker = null;
    private DBPickerService dbPickerService = null;
    private DBLightState dbLightState = null;
    private DBLightStateService dbLightStateService = null;
    private Vibrator vibrator;
    /**
     * Preset slot under edit, 1 to 4; set by onLongClick and used by both choice buttons as the
     * row id. Starts at 1.
     */
    private int index = 1;
    private DisplayUtil displayUtil;
    /**
     * Mirrors setUserVisibleHint; read only by the log line in onColorChanged.
     */
    private boolean isVisibleToUser = false;

    /**
     * Flip state for setColor, choosing which of its two colours the next call applies.
     */
    private boolean isRepalceColor = false;

    //用长按保存颜色的状态
    private boolean isLongClick1 = false;
    private boolean isLongClick2 = false;
    private boolean isLongClick3 = false;
    private boolean isLongClick4 = false;


    @Override
    public View getCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.d("testGzj", "--COLOR--getCreateContentView---");
        return inflater.inflate(R.layout.fragment_color, container, false);
    }

    @Override
    public void initHolder(View rootView) {
        super.initHolder(rootView);
        colorTip = (TextView) rootView.findViewById(R.id.color_tip);
        textred = (TextView) rootView.findViewById(R.id.textred);
        textgreen = (TextView) rootView.findViewById(R.id.textgreen);
        textblue = (TextView) rootView.findViewById(R.id.textblue);
        // These views belong to the activity's layout, so they must exist there before this runs;
        // findViewById returns null otherwise, and bindListener would then throw on them.
        textCenterBlue = (TextView) getActivity().findViewById(R.id.center_text_blue);
        textCenterYellow = (TextView) getActivity().findViewById(R.id.center_text_yellow);
        textCenterPurple = (TextView) getActivity().findViewById(R.id.center_text_purple);
        textCenterRed = (TextView) getActivity().findViewById(R.id.center_text_red);
        choice = (ImageButton) getActivity().findViewById(R.id.choiceY);
        unChoice = (ImageButton) getActivity().findViewById(R.id.choiceN);
        rgbLayout = (LinearLayout) rootView.findViewById(R.id.rgblayout);
        choiceLayout = (LinearLayout) getActivity().findViewById(R.id.choice_button_layout);
        picker = (ColorPicker) rootView.findViewById(R.id.picker);
        picker.setShowOldCenterColor(false);
        svBar = (ValueBar) rootView.findViewById(R.id.svbar);

        // The colour table's writable handle is what setSelfColor checks for existing rows; both
        // helpers stay open until onDestroyView closes them.
        myColorSQLiteOpenHelper = new MyColorSQLiteOpenHelper(getContext());
        database = myColorSQLiteOpenHelper.getWritableDatabase();
        dbPickerService = new DBPickerService(getContext());

        dbLightOpenHelper = new DBLightOpenHelper(getContext());
        lightDatabase = dbLightOpenHelper.getWritableDatabase();
        dbLightStateService = new DBLightStateService(getContext());

        displayUtil = new DisplayUtil();

        vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);

        // The bar is linked before the first colour is set, starting at full value (1f), and the
        // wheel starts at rgb(128, 255, 0). If this change reaches onColorChanged before initData
        // sets actInteraction, it returns early and nothing is sent.
        picker.addValueBar(svBar);
        svBar.setValue(1f);
        picker.setColor(Color.rgb(128, 255, 0));
    }

    @Override
    public void bindListener(View rootView) {
        // Each slot gets both a click (apply preset) and a long click (edit preset); the choice
        // buttons and choiceLayout go through the same onClick switch.
        picker.setOnColorChangedListener(this);
        picker.setOnColorSelectedListener(this);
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
     * Alternates between two colours that differ by one in blue, so each call gives the wheel a
     * different colour from the previous call. With the flag false, blue 103 is set and the flag
     * flips; the next call sets 104 and flips it back.
     */
    public void setColor() {
        if (isRepalceColor) {
            picker.setColor(Color.rgb(0, 255, 104));
            isRepalceColor = false;
        } else {
            picker.setColor(Color.rgb(0, 255, 103));
            isRepalceColor = true;
        }
        LogUtil.d("testGzj", "--COLOR--setColor---");
    }

    @Override
    public void initData() {
        // Throws ClassCastException if the hosting activity does not implement
        // OnFrag2ActInteraction. Starting the timer here means wheel changes in the first 200 ms
        // send nothing. setSelfColor then seeds or loads the four presets.
        actInteraction = (OnFrag2ActInteraction) mActivity;
        LastCheckTime = System.currentTimeMillis();
        setSelfColor();
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.d("testGzj", "--COLOR--onResume---");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // A hidden page closes any RGB sheet still open.
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        if (!isVisibleToUser) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    @Override
    public void onColorChanged(int color) {
        LogUtil.d("testGzj", "---setOnColorChangedListener---" + isVisibleToUser);
        // Until initData sets actInteraction, changes do nothing at all, not even the labels.
        if (actInteraction == null) {
            return;
        }
        // The masks ignore alpha: 0xFF80FF00 gives red 128, green 255 and blue 0. %03d pads each
        // channel to three digits, so 7 shows as 007.
        int red = (color & 0xFF0000) >> 16;
        int green = (color & 0x00FF00) >> 8;
        int blue = color & 0x0000FF;

        textred.setText(String.format("%03d", red));
        textgreen.setText(String.format("%03d", green));
        textblue.setText(String.format("%03d", blue));

        // Brightness comes from the value bar's pointer position, using integer division by 10
        // plus a screen-width offset. At 1080 px, position 500 gives 100 - 50 = 50. At 1440 px the
        // offset is -360, so position 860 gives 50. At 720 px it is +360, so 140 gives 50.
        // Positions under 50 give 100 in all three branches. Other widths use the HSV value
        // instead, so a value of 0.5 gives 50.
        if (displayUtil.getScreenWidth(mActivity) == 1080) {
            if (svBar.getmBarPointerPosition() / 10 <= 4) {
                white = 100;
            } else if (svBar.getmBarPointerPosition() / 10 > 95) {
                white = 0;
            } else {
                white = (100 - svBar.getmBarPointerPosition() / 10);
            }
        } else if (displayUtil.getScreenWidth(mActivity) == 1440) {
            if (svBar.getmBarPointerPosition() / 10 <= 4) {
                white = 100;
            } else if ((svBar.getmBarPointerPosition() - 360) / 10 > 95) {
                white = 0;
            } else {
                white = (100 - (svBar.getmBarPointerPosition() - 360) / 10);
            }
        } else if (displayUtil.getScreenWidth(mActivity) == 720) {
            if (svBar.getmBarPointerPosition() / 10 <= 4) {
                white = 100;
            } else if ((svBar.getmBarPointerPosition() + 360) / 10 > 95) {
                white = 0;
            } else {
                white = (100 - (svBar.getmBarPointerPosition() + 360) / 10);
            }
        } else {
            float[] hsv = new float[3];
            Color.colorToHSV(color, hsv);
            white = Math.round(hsv[2] * 100);
        }

        // Throttle: within 200 ms of the last send, the command and stored state are skipped,
        // though the labels above and the slot previews below still update. Brightness under 10
        // sends an all-zero command, while each bulb's stored state still gets the picked colour.
        if (System.currentTimeMillis() - LastCheckTime > 200) {
            LastCheckTime = System.currentTimeMillis();
            if (white < 10) {
                actInteraction.onControlSendCmd(CMD.cmd_rgb(0, 0, 0, 0, 0));
                // Each bulb in the shared static list gets a new DBLightState under its device id
                // and name, passed to update. A null or empty list stores nothing.
                if (BulbStudioActivity.bulbList != null && BulbStudioActivity.bulbList.size() > 0) {
                    for (MyBulb myBulb : BulbStudioActivity.bulbList) {
                        dbLightState = new DBLightState(myBulb.getDevice_id(), myBulb.getDevice_name(), CMD.cmd_rgb(red, green, blue, 0, 0));
                        dbLightStateService.update(dbLightState);
                    }
                }
            } else {
                actInteraction.onControlSendCmd(CMD.cmd_rgb(red, green, blue, 0, 0));
                if (BulbStudioActivity.bulbList != null && BulbStudioActivity.bulbList.size() > 0) {
                    for (MyBulb myBulb : BulbStudioActivity.bulbList) {
                        dbLightState = new DBLightState(myBulb.getDevice_id(), myBulb.getDevice_name(), CMD.cmd_rgb(red, green, blue, 0, 0));
                        dbLightStateService.update(dbLightState);
                    }
                }
            }
        }

        //与长按保存颜色相关
        if (isLongClick1) {
            // A slot whose flag is set previews the live colour and brightness. At most one flag
            // is ever set, because onLongClick cancels a running edit before it raises its own.
            textCenterBlue.setBackgroundColor(Color.rgb(red, green, blue));
            textCenterBlue.setText(String.valueOf(white) + "%");
        }
        if (isLongClick2) {
            textCenterYellow.setBackgroundColor(Color.rgb(red, green, blue));
            textCenterYellow.setText(String.valueOf(white) + "%");
        }
        if (isLongClick3) {
            textCenterPurple.setBackgroundColor(Color.rgb(red, green, blue));
            textCenterPurple.setText(String.valueOf(white) + "%");
        }
        if (isLongClick4) {
            textCenterRed.setBackgroundColor(Color.rgb(red, green, blue));
            textCenterRed.setText(String.valueOf(white) + "%");
        }

    }

    @Override
    public void onColorSelected(int color) {
    }

    @Override
    public void onClick(View v) {
        // Each slot case reads its row from the picker table, with one query per channel, and
        // moves the wheel to that colour. Once the activity link exists, it sends the colour at
        // once, without the 200 ms throttle, and stores it for every listed bulb. The slot's
        // stored brightness is not read here. Slot ids are blue 1, yellow 2, purple 3 and red 4.
        switch (v.getId()) {
            case R.id.center_text_blue:
                picker.setColor(Color.rgb(dbPickerService.query(1).getRed(), dbPickerService.query(1).getGreen(), dbPickerService.query(1).getBlue()));
                if (actInteraction != null) {
                    actInteraction.onControlSendCmd(CMD.cmd_rgb(dbPickerService.query(1).getRed(), dbPickerService.query(1).getGreen(), dbPickerService.query(1).getBlue(), 0, 0));
                    if (BulbStudioActivity.bulbList != null && BulbStudioActivity.bulbList.size() > 0) {
                        for (MyBulb myBulb : BulbStudioActivity.bulbList) {
                            dbLightState = new DBLightState(myBulb.getDevice_id(), myBulb.getDevice_name(), CMD.cmd_rgb(dbPickerService.query(1).getRed(), dbPickerService.query(1).getGreen(), dbPickerService.query(1).getBlue(), 0, 0));
                            dbLightStateService.update(dbLightState);
                        }
                    }
                }
                break;
            case R.id.center_text_purple:
                picker.setColor(Color.rgb(dbPickerService.query(3).getRed(), dbPickerService.query(3).getGreen(), dbPickerService.query(3).getBlue()));
                if (actInteraction != null) {
                    actInteraction.onControlSendCmd(CMD.cmd_rgb(dbPickerService.query(3).getRed(), dbPickerService.query(3).getGreen(), dbPickerService.query(3).getBlue(), 0, 0));
                    if (BulbStudioActivity.bulbList != null && BulbStudioActivity.bulbList.size() > 0) {
                        for (MyBulb myBulb : BulbStudioActivity.bulbList) {
                            dbLightState = new DBLightState(myBulb.getDevice_id(), myBulb.getDevice_name(), CMD.cmd_rgb(dbPickerService.query(3).getRed(), dbPickerService.query(3).getGreen(), dbPickerService.query(3).getBlue(), 0, 0));
                            dbLightStateService.update(dbLightState);
                        }
                    }
                }
                break;
            case R.id.center_text_red:
                picker.setColor(Color.rgb(dbPickerService.query(4).getRed(), dbPickerService.query(4).getGreen(), dbPickerService.query(4).getBlue()));
                if (actInteraction != null) {
                    actInteraction.onControlSendCmd(CMD.cmd_rgb(dbPickerService.query(4).getRed(), dbPickerService.query(4).getGreen(), dbPickerService.query(4).getBlue(), 0, 0));
                    if (BulbStudioActivity.bulbList != null && BulbStudioActivity.bulbList.size() > 0) {
                        for (MyBulb myBulb : BulbStudioActivity.bulbList) {
                            dbLightState = new DBLightState(myBulb.getDevice_id(), myBulb.getDevice_name(), CMD.cmd_rgb(dbPickerService.query(4).getRed(), dbPickerService.query(4).getGreen(), dbPickerService.query(4).getBlue(), 0, 0));
                            dbLightStateService.update(dbLightState);
                        }
                    }
                }
                break;
            case R.id.center_text_yellow:
                picker.setColor(Color.rgb(dbPickerService.query(2).getRed(), dbPickerService.query(2).getGreen(), dbPickerService.query(2).getBlue()));
                if (actInteraction != null) {
                    actInteraction.onControlSendCmd(CMD.cmd_rgb(dbPickerService.query(2).getRed(), dbPickerService.query(2).getGreen(), dbPickerService.query(2).getBlue(), 0, 0));
                    if (BulbStudioActivity.bulbList != null && BulbStudioActivity.bulbList.size() > 0) {
                        for (MyBulb myBulb : BulbStudioActivity.bulbList) {
                            dbLightState = new DBLightState(myBulb.getDevice_id(), myBulb.getDevice_name(), CMD.cmd_rgb(dbPickerService.query(2).getRed(), dbPickerService.query(2).getGreen(), dbPickerService.query(2).getBlue(), 0, 0));
                            dbLightStateService.update(dbLightState);
                        }
                    }
                }
                break;
            case R.id.choiceN:
                // Cancel repaints the edited slot from its stored row, undoing the live preview,
                // then clears the flags and ends the edit.
                switch (index) {
                    case 1:
                        textCenterBlue.setBackgroundColor(Color.rgb(dbPickerService.query(1).getRed(), dbPickerService.query(1).getGreen(), dbPickerService.query(1).getBlue()));
                        textCenterBlue.setText(dbPickerService.query(1).getWhite().toString() + "%");
                        break;
                    case 2:
                        textCenterYellow.setBackgroundColor(Color.rgb(dbPickerService.query(2).getRed(), dbPickerService.query(2).getGreen(), dbPickerService.query(2).getBlue()));
                        textCenterYellow.setText(dbPickerService.query(2).getWhite().toString() + "%");
                        break;
                    case 3:
                        textCenterPurple.setBackgroundColor(Color.rgb(dbPickerService.query(3).getRed(), dbPickerService.query(3).getGreen(), dbPickerService.query(3).getBlue()));
                        textCenterPurple.setText(dbPickerService.query(3).getWhite().toString() + "%");
                        break;
                    case 4:
                        textCenterRed.setBackgroundColor(Color.rgb(dbPickerService.query(4).getRed(), dbPickerService.query(4).getGreen(), dbPickerService.query(4).getBlue()));
                        textCenterRed.setText(dbPickerService.query(4).getWhite().toString() + "%");
                        break;
                    default:
                        break;
                }

                //不保存颜色
                isLongClick1 = false;
                isLongClick2 = false;
                isLongClick3 = false;
                isLongClick4 = false;

                choiceLayout.setVisibility(View.GONE);
                colorTip.setText(getResources().getString(R.string.long_click));
                break;
            case R.id.choiceY:
                //保存颜色
                isLongClick1 = false;
                isLongClick2 = false;
                isLongClick3 = false;
                isLongClick4 = false;
                // Saves the wheel's current colour, with the brightness from the last
                // onColorChanged call, into row index, replacing that slot's preset. For example,
                // after a long press on yellow and a drag to 0xFF80FF00, row 2 gets red 128, green
                // 255, blue 0.
                int red = (picker.getColor() & 0xFF0000) >> 16;
                int green = (picker.getColor() & 0x00FF00) >> 8;
                int blue = picker.getColor() & 0x0000FF;
                //replace
                dbPicker = new DBPicker(index, "one", red, green, blue, white);
                dbPickerService.update(dbPicker);

                choiceLayout.setVisibility(View.GONE);
                colorTip.setText(getResources().getString(R.string.long_click));
                break;
            case R.id.rgblayout:
                // The sheet opens seeded with the wheel's current colour.
                showBottomSheet(picker.getColor());
                break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // An edit already in progress is cancelled first, so only the slot in index previews and
        // is saved or restored.
        if (choiceLayout.getVisibility() == View.VISIBLE) {
            onClick(unChoice);
        }
        // Each slot case records its id in index, raises its preview flag, shows the confirm and
        // cancel buttons and vibrates for 80 ms. Returning true consumes the press, so no click
        // follows it and the slot's preset is not applied.
        colorTip.setText(getResources().getString(R.string.long_clickTip));
        switch (v.getId()) {
            case R.id.center_text_blue:
                index = 1;
                isLongClick1 = true;
                choiceLayout.setVisibility(View.VISIBLE);
                vibrator.vibrate(80);
                break;
            case R.id.center_text_yellow:
                index = 2;
                isLongClick2 = true;
                choiceLayout.setVisibility(View.VISIBLE);
                vibrator.vibrate(80);
                break;
            case R.id.center_text_purple:
                index = 3;
                isLongClick3 = true;
                choiceLayout.setVisibility(View.VISIBLE);
                vibrator.vibrate(80);
                break;
            case R.id.center_text_red:
                index = 4;
                isLongClick4 = true;
                choiceLayout.setVisibility(View.VISIBLE);
                vibrator.vibrate(80);
                break;
        }
        return true;
    }

    /**
     * If checkColumnExists(database, "COLORPICKER", 1) returns false, the four default presets are
     * inserted as ids 1 to 4, each with brightness 100. In both branches every slot is then
     * painted from a fresh query. A SQLiteException is only printed, leaving any slots not yet
     * painted as the layout drew them.
     */
    private void setSelfColor() {
        try {
            if (!dbPickerService.checkColumnExists(database, "COLORPICKER", 1)) {
                dbPicker = new DBPicker(1, "one", 0, 115, 250, 100);
                dbPickerService.insert(dbPicker);
                textCenterBlue.setBackgroundColor(Color.rgb(dbPickerService.query(1).getRed(), dbPickerService.query(1).getGreen(), dbPickerService.query(1).getBlue()));
                textCenterBlue.setText(dbPickerService.query(1).getWhite().toString() + "%");

                dbPicker = new DBPicker(2, "two", 255, 160, 0, 100);
                dbPickerService.insert(dbPicker);
                textCenterYellow.setBackgroundColor(Color.rgb(dbPickerService.query(2).getRed(), dbPickerService.query(2).getGreen(), dbPickerService.query(2).getBlue()));
                textCenterYellow.setText(dbPickerService.query(2).getWhite().toString() + "%");

                dbPicker = new DBPicker(3, "three", 250, 0, 210, 100);
                dbPickerService.insert(dbPicker);
                textCenterPurple.setBackgroundColor(Color.rgb(dbPickerService.query(3).getRed(), dbPickerService.query(3).getGreen(), dbPickerService.query(3).getBlue()));
                textCenterPurple.setText(dbPickerService.query(3).getWhite().toString() + "%");

                dbPicker = new DBPicker(4, "four", 255, 0, 0, 100);
                dbPickerService.insert(dbPicker);
                textCenterRed.setBackgroundColor(Color.rgb(dbPickerService.query(4).getRed(), dbPickerService.query(4).getGreen(), dbPickerService.query(4).getBlue()));
                textCenterRed.setText(dbPickerService.query(4).getWhite().toString() + "%");
            } else {
                textCenterBlue.setBackgroundColor(Color.rgb(dbPickerService.query(1).getRed(), dbPickerService.query(1).getGreen(), dbPickerService.query(1).getBlue()));
                textCenterBlue.setText(dbPickerService.query(1).getWhite().toString() + "%");

                textCenterYellow.setBackgroundColor(Color.rgb(dbPickerService.query(2).getRed(), dbPickerService.query(2).getGreen(), dbPickerService.query(2).getBlue()));
                textCenterYellow.setText(dbPickerService.query(2).getWhite().toString() + "%");

                textCenterPurple.setBackgroundColor(Color.rgb(dbPickerService.query(3).getRed(), dbPickerService.query(3).getGreen(), dbPickerService.query(3).getBlue()));
                textCenterPurple.setText(dbPickerService.query(3).getWhite().toString() + "%");

                textCenterRed.setBackgroundColor(Color.rgb(dbPickerService.query(4).getRed(), dbPickerService.query(4).getGreen(), dbPickerService.query(4).getBlue()));
                textCenterRed.setText(dbPickerService.query(4).getWhite().toString() + "%");
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Channels are split as in onColorChanged. Each bar's listener rebuilds the colour from all
     * three bars, updates its own label and the swatch, and sets the wheel to the result.
     */
    public void showBottomSheet(int rgbColor) {
        int r = (rgbColor & 0xFF0000) >> 16;
        int g = (rgbColor & 0x00FF00) >> 8;
        int b = rgbColor & 0x0000FF;
        View bsView = View.inflate(mActivity, R.layout.bottomsheet_rgb, null);
        final AppCompatTextView bt_cl_color = (AppCompatTextView) bsView.findViewById(R.id.bt_cl_color);
        final AppCompatTextView bt_cl_r = (AppCompatTextView) bsView.findViewById(R.id.bt_cl_r);
        final AppCompatTextView bt_cl_g = (AppCompatTextView) bsView.findViewById(R.id.bt_cl_g);
        final AppCompatTextView bt_cl_b = (AppCompatTextView) bsView.findViewById(R.id.bt_cl_b);
        final AppCompatSeekBar bt_cl_seek_r = (AppCompatSeekBar) bsView.findViewById(R.id.bt_cl_seek_r);
        final AppCompatSeekBar bt_cl_seek_g = (AppCompatSeekBar) bsView.findViewById(R.id.bt_cl_seek_g);
        final AppCompatSeekBar bt_cl_seek_b = (AppCompatSeekBar) bsView.findViewById(R.id.bt_cl_seek_b);
        AppCompatButton bs_cl_ok = (AppCompatButton) bsView.findViewById(R.id.bs_cl_ok);
        AppCompatTextView bs_cl_cancel = (AppCompatTextView) bsView.findViewById(R.id.bs_cl_cancel);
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
        // Progress is set after the listeners are attached, so each bar whose value changes runs
        // its listener. While r is applied, the green and blue bars still hold their earlier
        // progress, so the wheel passes through partial colours before the last bar is set.
        bt_cl_seek_r.setProgress(r);
        bt_cl_seek_g.setProgress(g);
        bt_cl_seek_b.setProgress(b);
        // A new dialog replaces the field each time; the shared close listener and
        // setUserVisibleHint act on whichever dialog was shown last.
        dialog = new BottomSheetDialog(mActivity);
        dialog.setContentView(bsView);
        dialog.show();
    }

    public void onDestroyView() {
        super.onDestroyView();
        // Closing each helper also closes the writable handle that initHolder took from it.
        if (myColorSQLiteOpenHelper != null) {
            myColorSQLiteOpenHelper.close();
        }
        if (dbLightOpenHelper != null) {
            dbLightOpenHelper.close();
        }
        LogUtil.d("testGzj", "--COLOR--onDestroyView---");
    }


    public void onDestroy() {
        super.onDestroy();
        LogUtil.d("testGzj", "--COLOR--onDestroy---");
    }


    /**
     * Only logs; actInteraction keeps the activity set in initData.
     */
    public void onDetach() {
        super.onDetach();
        LogUtil.d("testGzj", "--COLOR--onDetach---");
    }


}
