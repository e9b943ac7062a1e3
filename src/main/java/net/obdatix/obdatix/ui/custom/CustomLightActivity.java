/*
 * Lets the user build a custom light effect from up to sixteen colour slots, a mode, a speed and a
 * name, then stores it as a DBMyLight record. initHolder takes the record being edited from the
 * application, or builds a new one, and initView binds the views and fills them from it. Tapping a
 * swatch opens a bottom-sheet editor for that slot, and long-pressing clears the slot. Every
 * listener reads and writes the one shared dbMyLight, and a slot whose A value is -1 counts as
 * empty. Saving needs at least one filled slot and a name no other light uses; it then draws a
 * ring-shaped PNG logo, inserts or updates the record and closes the screen.
 */
package net.obdatix.obdatix.ui.custom;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.SVBar;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import net.obdatix.obdatix.HiBulbApplication;
import net.obdatix.obdatix.R;
import net.obdatix.obdatix.database.DBManager;
import net.obdatix.obdatix.database.DBMyLight;
import net.obdatix.obdatix.model.CMD;
import net.obdatix.obdatix.model.CustomLight;
import net.obdatix.obdatix.mvp.base.BaseActivity;
import net.obdatix.obdatix.util.FileStorage;
import net.obdatix.obdatix.util.LogUtil;
import net.obdatix.obdatix.view.BorderTextView;

/**
 * All edits go straight into the in-memory dbMyLight; nothing reaches the database until the save
 * button passes its checks.
 */
public class CustomLightActivity extends BaseActivity implements ColorPicker.OnColorChangedListener, ColorPicker.OnColorSelectedListener, View.OnClickListener,View.OnLongClickListener {
    private AppCompatEditText name;
    private DBMyLight dbMyLight;
    private AppCompatButton custom_light_save;
    private BottomSheetDialog dialog;
    private ColorPicker picker;
    private SVBar svBar;
    /**
     * Swatch views in slot order: cs[i] shows dbMyLight.getData().get(i), so the index here, in
     * the click handlers and in the data list must stay aligned.
     */
    private BorderTextView[] cs = new BorderTextView[16];
    private AppCompatRadioButton custom_light_rb1, custom_light_rb2, custom_light_rb3;
    private AppCompatSeekBar custom_light_seek;
    private AppCompatTextView custom_light_speed;
    /**
     * Other saved lights from the application, used only to reject a name already taken by a
     * different light.
     */
    private List<DBMyLight> dbMyLights;
    private HiBulbApplication app;

    /**
     * Starts the screen with no extras; which light is edited comes from the application's
     * getDbMyLight(), not from the intent.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, CustomLightActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_custom_light;
    }

    @Override
    protected void initHolder() {
        setSubPageTitle(getString(R.string.customlight), true);
        app = ((HiBulbApplication) getApplication());
        dbMyLight = app.getDbMyLight();
        dbMyLights = app.getMyLights();
        // The id and default name both embed the current millisecond time, so two new lights made
        // at different moments get different ids and names.
        if (dbMyLight == null) {
            dbMyLight = new DBMyLight();
            long time = System.currentTimeMillis();
            dbMyLight.setLight_id("customlight_" + time);
            dbMyLight.setLight_name(getString(R.string.customlight) + time);
            dbMyLight.setLight_type(1);
            dbMyLight.setMode(1);
            dbMyLight.setSpeed(80);
            List<CustomLight> customLights = new ArrayList<>();
            customLights.add(new CustomLight(255, 116, 116, 100));
            customLights.add(new CustomLight(173, 243, 113, 100));
            customLights.add(new CustomLight(118, 231, 255, 100));
            customLights.add(new CustomLight(255, 234, 91, 100));
            customLights.add(new CustomLight(181, 163, 255, 100));
            // Twelve placeholder entries after the five preset colours; a -1 A value marks a slot
            // as empty for the save check, the swatch display and the logo.
            for (int i = 0; i < 12; i++) {
                customLights.add(new CustomLight(-1, -1, -1));
            }
            dbMyLight.setData(customLights);
        }
        initView();
        // Asked for up front because creatLogo only draws and writes the logo when this permission
        // is already granted at save time.
        if (ContextCompat.checkSelfPermission(CustomLightActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(CustomLightActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 5);
        }
    }

    @Override
    protected void initData() {

    }

    /**
     * Binds views and attaches listeners before pushing the record's values into them, so the
     * setChecked and setProgress calls at the end run through those listeners and keep the labels
     * and the record in step.
     */
    public void initView() {
        name = (AppCompatEditText) findViewById(R.id.editText);
        cs[0] = (BorderTextView) findViewById(R.id.c1);
        cs[1] = (BorderTextView) findViewById(R.id.c2);
        cs[2] = (BorderTextView) findViewById(R.id.c3);
        cs[3] = (BorderTextView) findViewById(R.id.c4);
        cs[4] = (BorderTextView) findViewById(R.id.c5);
        cs[5] = (BorderTextView) findViewById(R.id.c6);
        cs[6] = (BorderTextView) findViewById(R.id.c7);
        cs[7] = (BorderTextView) findViewById(R.id.c8);
        cs[8] = (BorderTextView) findViewById(R.id.c9);
        cs[9] = (BorderTextView) findViewById(R.id.c10);
        cs[10] = (BorderTextView) findViewById(R.id.c11);
        cs[11] = (BorderTextView) findViewById(R.id.c12);
        cs[12] = (BorderTextView) findViewById(R.id.c13);
        cs[13] = (BorderTextView) findViewById(R.id.c14);
        cs[14] = (BorderTextView) findViewById(R.id.c15);
        cs[15] = (BorderTextView) findViewById(R.id.c16);
        // Each swatch gets both handlers: a tap opens the slot editor and a long press clears the
        // slot.
        for (int i = 0; i < cs.length; i++) {
            cs[i].setOnClickListener(this);
            cs[i].setOnLongClickListener(this);
        }
        custom_light_rb1 = (AppCompatRadioButton) findViewById(R.id.custom_light_rb1);
        custom_light_rb2 = (AppCompatRadioButton) findViewById(R.id.custom_light_rb2);
        custom_light_rb3 = (AppCompatRadioButton) findViewById(R.id.custom_light_rb3);
        // Each radio button writes its own mode number (1, 2 or 3) only when it becomes checked,
        // so the uncheck event of the previous button changes nothing.
        custom_light_rb1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    dbMyLight.setMode(1);
            }
        });
        custom_light_rb2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    dbMyLight.setMode(2);
            }
        });
        custom_light_rb3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    dbMyLight.setMode(3);
            }
        });
        custom_light_seek = (AppCompatSeekBar) findViewById(R.id.custom_light_seek);
        custom_light_speed = (AppCompatTextView) findViewById(R.id.custom_light_speed);
        // Every progress change, including the programmatic setProgress below, updates both the
        // on-screen number and the stored speed.
        custom_light_seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                custom_light_speed.setText(progress + "");
                dbMyLight.setSpeed(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        custom_light_save = (AppCompatButton) findViewById(R.id.custom_light_save);
        custom_light_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs the command string built from the current slots, mode and speed.
                LogUtil.d("CustomLightActivity", CMD.cmd_custom(dbMyLight.getData(), dbMyLight.getMode(), dbMyLight.getSpeed()));
                // Scans indices 0 to 15 only; the save is refused if every one of them has A equal
                // to -1.
                boolean nullData = true;
                for (int i = 0; i < 16; i++) {
                    if (dbMyLight.getData().get(i).getA() != -1)
                        nullData = false;
                }
                if (nullData) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(CustomLightActivity.this);
                    builder.setTitle(getString(R.string.tip));
                    builder.setMessage(getString(R.string.nocolor));
                    builder.setCancelable(true);
                    builder.setNegativeButton("OK", null);
                    builder.show();

                } else {
                    String myname = name.getText().toString();
                    boolean newname = true;
                    // A clash counts only when the matching name belongs to a light with a
                    // different id, so re-saving an existing light under its own name is allowed;
                    // with no list the name is always accepted.
                    if (dbMyLights != null) {
                        for (int i = 0; i < dbMyLights.size(); i++) {
                            if (dbMyLights.get(i).getLight_name().equals(myname)) {
                                if (!TextUtils.equals(dbMyLights.get(i).getLight_id(), dbMyLight.getLight_id()))
                                    newname = false;
                            }
                        }
                    }
                    if (newname) {
                        dbMyLight.setLight_name(myname);
                        // The logo is drawn before the database write so the file path set by
                        // creatLogo is stored with the record.
                        creatLogo();
                        DBManager dbManager = DBManager.getInstance(getApplicationContext());

                        // A null database id means the record has never been stored, so it is
                        // inserted; otherwise the existing row is updated.
                        if (dbMyLight.getId() == null) {
                            dbManager.insertMyLight(dbMyLight);
                        } else {
                            dbManager.updateMyLight(dbMyLight);
                        }
                        finish();
                    } else {
                        name.setError(getString(R.string.repeat_name));
                    }
                }
            }
        });

        //show value
        name.setText(dbMyLight.getLight_name());
        // Any mode other than 1 or 2 selects the third button, which in turn sets the mode to 3
        // through its listener.
        if (dbMyLight.getMode() == 1) {
            custom_light_rb1.setChecked(true);
        } else if (dbMyLight.getMode() == 2) {
            custom_light_rb2.setChecked(true);
        } else {
            custom_light_rb3.setChecked(true);
        }
        // Also fills the speed label, because the seek bar listener fires on this programmatic
        // change.
        custom_light_seek.setProgress(dbMyLight.getSpeed());
        // Filled slots show their colour scaled by D as a percentage with integer division: A=255,
        // B=116, C=116, D=50 gives rgb(127, 58, 58). Empty slots keep the layout's background.
        for (int i = 0; i < 16; i++) {
            if (dbMyLight.getData().get(i).getA() != -1)
                cs[i].setBackgroundColor(Color.rgb(dbMyLight.getData().get(i).getA() * dbMyLight.getData().get(i).getD() / 100, dbMyLight.getData().get(i).getB() * dbMyLight.getData().get(i).getD() / 100, dbMyLight.getData().get(i).getC() * dbMyLight.getData().get(i).getD() / 100));
        }
    }

    /**
     * Opens an editor for one slot with R, G, B and percentage seek bars plus a colour wheel;
     * changes stay in the sheet until OK copies them into the slot at index.
     */
    public void showBottomSheet(final int index) {
        int a = dbMyLight.getData().get(index).getA();
        int b = dbMyLight.getData().get(index).getB();
        int c = dbMyLight.getData().get(index).getC();
        int d = dbMyLight.getData().get(index).getD();
        // An empty slot opens with starting values 255, 125, 0 and 100 percent instead of its -1
        // markers.
        if (a == -1) {
            a = 255;
            b = 125;
            c = 0;
            d = 100;
        }
        View view = View.inflate(this, R.layout.bottomsheet_customlight, null);
        picker = (ColorPicker) view.findViewById(R.id.picker_myLight);
        picker.setShowOldCenterColor(false);

        svBar = (SVBar) view.findViewById(R.id.svbar_myLight);
        picker.addSVBar(svBar);
        svBar.setValue(1.0f);

        // Runs before any color-changed listener is set on this picker, so this starting wheel
        // colour does not change the seek bars.
        picker.setColor(Color.rgb(0, 120, 255));
        picker.setOnColorChangedListener(this);
        picker.setOnColorSelectedListener(this);

        final AppCompatTextView bt_cl_color = (AppCompatTextView) view.findViewById(R.id.bt_cl_color);
        final AppCompatTextView bt_cl_r = (AppCompatTextView) view.findViewById(R.id.bt_cl_r);
        final AppCompatTextView bt_cl_g = (AppCompatTextView) view.findViewById(R.id.bt_cl_g);
        final AppCompatTextView bt_cl_b = (AppCompatTextView) view.findViewById(R.id.bt_cl_b);
        final AppCompatTextView bt_cl_s = (AppCompatTextView) view.findViewById(R.id.bt_cl_s);
        final AppCompatSeekBar bt_cl_seek_r = (AppCompatSeekBar) view.findViewById(R.id.bt_cl_seek_r);
        final AppCompatSeekBar bt_cl_seek_g = (AppCompatSeekBar) view.findViewById(R.id.bt_cl_seek_g);
        final AppCompatSeekBar bt_cl_seek_b = (AppCompatSeekBar) view.findViewById(R.id.bt_cl_seek_b);
        final AppCompatSeekBar bt_cl_seek_s = (AppCompatSeekBar) view.findViewById(R.id.bt_cl_seek_s);
        final AppCompatButton ok = (AppCompatButton) view.findViewById(R.id.bs_cl_ok);
        final AppCompatTextView cancel = (AppCompatTextView) view.findViewById(R.id.bs_cl_cancel);

        // Replaces the activity-level listener set above. Each wheel move sets the R, G and B
        // seek bars, which update the preview, and only OK commits their values to the slot.
        picker.setOnColorChangedListener(new ColorPicker.OnColorChangedListener() {
            @Override
            public void onColorChanged(int color) {
                // Splits the packed wheel colour into channels: 0xFF3366CC gives aa=51, bb=102,
                // cc=204, which then move the R, G and B seek bars.
                int aa = (picker.getColor() & 0xff0000) >> 16;
                int bb = (picker.getColor() & 0x00ff00) >> 8;
                int cc = (picker.getColor() & 0x0000ff);
                Log.i("picker", "----" + aa + "  " + bb + " " + cc);
                bt_cl_seek_r.setProgress(aa);
                bt_cl_seek_g.setProgress(bb);
                bt_cl_seek_b.setProgress(cc);

            }

        });

        bt_cl_seek_r.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                bt_cl_r.setText(String.format("%03d", seekBar.getProgress()));
                // The preview always uses the same formula as the swatches, channel times the S
                // bar divided by 100, so the sheet shows what the swatch will show after OK.
                bt_cl_color.setBackgroundColor(Color.rgb(seekBar.getProgress() * bt_cl_seek_s.getProgress() / 100, bt_cl_seek_g.getProgress() * bt_cl_seek_s.getProgress() / 100, bt_cl_seek_b.getProgress() * bt_cl_seek_s.getProgress() / 100));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        final AppCompatSeekBar bt_cl_seek_g1 = bt_cl_seek_g;
        bt_cl_seek_g1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                bt_cl_g.setText(String.format("%03d", seekBar.getProgress()));
                bt_cl_color.setBackgroundColor(Color.rgb(bt_cl_seek_r.getProgress() * bt_cl_seek_s.getProgress() / 100, seekBar.getProgress() * bt_cl_seek_s.getProgress() / 100, bt_cl_seek_b.getProgress() * bt_cl_seek_s.getProgress() / 100));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        final AppCompatSeekBar bt_cl_seek_b1 = bt_cl_seek_b;
        bt_cl_seek_b1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                bt_cl_b.setText(String.format("%03d", seekBar.getProgress()));
                bt_cl_color.setBackgroundColor(Color.rgb(bt_cl_seek_r.getProgress() * bt_cl_seek_s.getProgress() / 100, bt_cl_seek_g1.getProgress() * bt_cl_seek_s.getProgress() / 100, seekBar.getProgress() * bt_cl_seek_s.getProgress() / 100));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        final AppCompatSeekBar bt_cl_seek_s1 = bt_cl_seek_s;
        bt_cl_seek_s1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                bt_cl_s.setText(seekBar.getProgress() + "");
                // Changing the percentage recomputes the preview from all three channel bars at
                // once.
                bt_cl_color.setBackgroundColor(Color.rgb(bt_cl_seek_r.getProgress() * seekBar.getProgress() / 100, bt_cl_seek_g1.getProgress() * seekBar.getProgress() / 100, bt_cl_seek_b1.getProgress() * seekBar.getProgress() / 100));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sheet is only hidden, so its seek bars still hold the chosen values when
                // they are read on the next lines.
                hideDialog();
                // Writes the raw channels and the percentage separately; the scaling is applied
                // only when drawing.
                dbMyLight.getData().get(index).setA(bt_cl_seek_r.getProgress());
                dbMyLight.getData().get(index).setB(bt_cl_seek_g1.getProgress());
                dbMyLight.getData().get(index).setC(bt_cl_seek_b1.getProgress());
                dbMyLight.getData().get(index).setD(bt_cl_seek_s1.getProgress());
                cs[index].setBackgroundColor(Color.rgb(bt_cl_seek_r.getProgress() * bt_cl_seek_s1.getProgress() / 100, bt_cl_seek_g1.getProgress() * bt_cl_seek_s1.getProgress() / 100, bt_cl_seek_b1.getProgress() * bt_cl_seek_s1.getProgress() / 100));
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideDialog();
            }
        });

        // Set after the listeners are attached so the labels and preview fill in; the percentage
        // bar is set last, so the final preview is computed with all four values in place.
        bt_cl_seek_r.setProgress(a);
        bt_cl_seek_g1.setProgress(b);
        bt_cl_seek_b1.setProgress(c);
        bt_cl_seek_s1.setProgress(d);
        // A new dialog is built on every open, after the previous one is dismissed. The field
        // always points to the latest one.
        if (dialog != null) dialog.dismiss();
        // The sheet view is built fresh for each open, so the index captured by the OK handler
        // always refers to the swatch that was tapped.
        dialog = new BottomSheetDialog(this);
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * Only hides the dialog. It is dismissed when the next sheet opens or in onDestroy.
     */
    public void hideDialog() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.hide();
            }
        }
    }

    @Override
    public void onColorChanged(int color) {

    }

    @Override
    public void onColorSelected(int color) {

    }

    @Override
    public void onClick(View v) {
        // A view id outside c1 to c16 falls back to slot 0.
        int index = 0;
        switch (v.getId()) {
            case R.id.c1:
                index = 0;
                break;
            case R.id.c2:
                index = 1;
                break;
            case R.id.c3:
                index = 2;
                break;
            case R.id.c4:
                index = 3;
                break;
            case R.id.c5:
                index = 4;
                break;
            case R.id.c6:
                index = 5;
                break;
            case R.id.c7:
                index = 6;
                break;
            case R.id.c8:
                index = 7;
                break;
            case R.id.c9:
                index = 8;
                break;
            case R.id.c10:
                index = 9;
                break;
            case R.id.c11:
                index = 10;
                break;
            case R.id.c12:
                index = 11;
                break;
            case R.id.c13:
                index = 12;
                break;
            case R.id.c14:
                index = 13;
                break;
            case R.id.c15:
                index = 14;
                break;
            case R.id.c16:
                index = 15;
                break;
        }
        // Opens the editor with the slot's current values; nothing changes in the record until OK
        // is pressed.
        showBottomSheet(index);
    }

    @Override
    public boolean onLongClick(View v) {
        int index = 0;
        switch (v.getId()) {
            case R.id.c1:
                index = 0;
                break;
            case R.id.c2:
                index = 1;
                break;
            case R.id.c3:
                index = 2;
                break;
            case R.id.c4:
                index = 3;
                break;
            case R.id.c5:
                index = 4;
                break;
            case R.id.c6:
                index = 5;
                break;
            case R.id.c7:
                index = 6;
                break;
            case R.id.c8:
                index = 7;
                break;
            case R.id.c9:
                index = 8;
                break;
            case R.id.c10:
                index = 9;
                break;
            case R.id.c11:
                index = 10;
                break;
            case R.id.c12:
                index = 11;
                break;
            case R.id.c13:
                index = 12;
                break;
            case R.id.c14:
                index = 13;
                break;
            case R.id.c15:
                index = 14;
                break;
            case R.id.c16:
                index = 15;
                break;
        }
        // Clears the swatch text and shows a fully transparent background.
        cs[index].setText("");
        cs[index].setBackgroundColor(0x00ffffff);
        // All four fields are set to -1, which the save check, the display loop and creatLogo read
        // as an empty slot; returning true stops a normal click from also firing.
        dbMyLight.getData().get(index).setA(-1);
        dbMyLight.getData().get(index).setB(-1);
        dbMyLight.getData().get(index).setC(-1);
        dbMyLight.getData().get(index).setD(-1);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hides and then dismisses the last sheet built, so its window does not outlive the
        // activity.
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.hide();
            }
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Draws a 192-pixel square PNG holding a ring whose stroke sweeps through the filled slot
     * colours, saves it to a new file and stores that path as the record's logo.
     */
    public void creatLogo() {
        // Without write permission nothing is drawn and the logo value already on the record stays
        // as it was.
        if (ContextCompat.checkSelfPermission(CustomLightActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            int size = 192;
            Bitmap bgBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bgBitmap);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.STROKE);//只画线不填充
            paint.setStrokeWidth(30);
            // Counts filled slots among indices 0 to 15 so the gradient array holds only real
            // colours.
            int num = 0;
            for (int h = 0; h < 16; h++) {
                if (dbMyLight.getData().get(h).getA() != -1) {
                    num += 1;
                }
            }
            // One extra entry repeats the first colour at the end; with three filled slots the
            // array is [c0, c1, c2, c0], so the sweep meets itself without a hard edge. The save
            // check guarantees at least one filled slot, which makes the array at least two long.
            int[] colors = new int[num + 1];
            int k = 0;
            for (int h = 0; h < 16; h++) {
                if (dbMyLight.getData().get(h).getA() != -1) {
                    // Uses the same D-percentage scaling as the swatches, so the logo matches what
                    // the screen shows.
                    colors[k] = Color.rgb(dbMyLight.getData().get(h).getA() * dbMyLight.getData().get(h).getD() / 100, dbMyLight.getData().get(h).getB() * dbMyLight.getData().get(h).getD() / 100, dbMyLight.getData().get(h).getC() * dbMyLight.getData().get(h).getD() / 100);
                    k += 1;
                }
            }
            colors[num] = colors[0];
            for (int h = 0; h < num; h++) {
                LogUtil.d("CustomLightActivity", "colors[i]:" + colors[h]);
            }
            Shader mShader = new SweepGradient(size / 2, size / 2, colors, null);//梯度时从第一个和最后一个颜色开始
            paint.setShader(mShader);
            // Radius 65 with a 30-pixel stroke puts the ring between 50 and 80 pixels from the
            // centre at 96, which stays inside the 192-pixel canvas.
            canvas.drawCircle(size / 2, size / 2, 65, paint);
            try {
                // Any failure creating or writing the file is only printed, and the logo path is
                // then left unchanged.
                File file = new FileStorage().createPNGFile();
                try (FileOutputStream fos = new FileOutputStream(file)) {
                    bgBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.flush();
                }
                LogUtil.d("SceneEditActivity", file.toString());
                dbMyLight.setLogo(file.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The bitmap is freed after the PNG is written because only the file path is kept.
            bgBitmap.recycle();
        }
    }
}
