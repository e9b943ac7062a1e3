/*
 * Screen for renaming a scene and choosing which bulbs belong to it. start passes the scene id and
 * handleIntent reads it. initData finds the matching scene, builds parallel id and name lists of
 * the selectable bulbs plus the scene's current members, and ticks the members in a
 * multiple-choice list. onClick validates the name, rebuilds the member list from the ticks,
 * writes it into the scene and returns RESULT_OK to the caller.
 */
package net.obdatix.obdatix.ui.scene;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import net.obdatix.obdatix.HiBulbApplication;
import net.obdatix.obdatix.R;
import net.obdatix.obdatix.database.DBManager;
import net.obdatix.obdatix.database.DBScene;
import net.obdatix.obdatix.model.MyBulb;
import net.obdatix.obdatix.model.SceneBulb;
import net.obdatix.obdatix.mvp.base.BaseActivity;

/**
 * Edits the name and member bulbs of one scene from HiBulbApplication.getScenes(), offering the
 * bulbs of getMyBulbs(). The DBScene is changed in place (the scenes tab redraws from the same
 * objects) and saved through DBManager.updateScene.
 */
public class SceneEditActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Extra key shared by start and handleIntent.
     */
    private static final String SCENE_ID_KEY = "scene_id";

    private EditText etSceneName;
    private ListView lvSceneBulbs;
    private Button btnSceneSave;
    private String sceneId;
    private List<DBScene> scenes;
    private DBScene dbScene;
    /**
     * One entry per list row: device id and name.
     */
    private List<String> deviceIds = new ArrayList<>();
    private List<String> deviceNames = new ArrayList<>();

    public static void start(Activity activity, String sceneId, int requestCode) {
        Intent intent = new Intent(activity, SceneEditActivity.class);
        intent.putExtra(SCENE_ID_KEY, sceneId);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_scene_edit;
    }

    @Override
    protected void initHolder() {
        setSubPageTitle(getString(R.string.scenes), true);
        etSceneName = (EditText) findViewById(R.id.et_scene_name);
        lvSceneBulbs = (ListView) findViewById(R.id.lv_scene_bulbs);
        btnSceneSave = (Button) findViewById(R.id.btn_scene_save);
    }

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);
        // initData calls sceneId.equals, so this extra must be present in the intent.
        sceneId = intent.getStringExtra(SCENE_ID_KEY);
    }

    @Override
    public void initListener() {
        super.initListener();
        btnSceneSave.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        HiBulbApplication application = (HiBulbApplication) getApplication();
        scenes = application.getScenes();
        for (DBScene scene : scenes) {
            // If more than one scene has this id, the last match in the list is the one edited.
            if (sceneId.equals(scene.getScene_id())) {
                dbScene = scene;
            }
        }
        for (MyBulb bulb : application.getMyBulbs()) {
            // The same devices BulbHomePresenter.addScene leaves out of scenes.
            if (bulb == null || bulb.getDevice_id().contains("_LED2") || bulb.getDevice_id().contains("_SWITCH")
                    || bulb.getDevice_id().contains("_RECPTC") || bulb.getDevice_id().contains("_WIND")) {
                continue;
            }
            deviceIds.add(bulb.getDevice_id());
            deviceNames.add(bulb.getDevice_name());
        }
        // Ids of the scene's current members, used only to set the initial ticks.
        List<String> memberIds = new ArrayList<>();
        if (dbScene.getDevicelist() != null) {
            for (SceneBulb sceneBulb : dbScene.getDevicelist()) {
                memberIds.add(sceneBulb.getDevice_id());
                // Members not found now (offline) stay listed, so saving keeps them.
                if (!deviceIds.contains(sceneBulb.getDevice_id())) {
                    deviceIds.add(sceneBulb.getDevice_id());
                    deviceNames.add(sceneBulb.getDevice_name());
                }
            }
        }
        etSceneName.setText(dbScene.getScene_name());
        // The adapter shows deviceNames in order, so row i corresponds to deviceIds.get(i).
        lvSceneBulbs.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, deviceNames));
        // Example: with devices A, B and C and a scene holding only B, only row 1 is ticked.
        for (int i = 0; i < deviceIds.size(); i++) {
            lvSceneBulbs.setItemChecked(i, memberIds.contains(deviceIds.get(i)));
        }
    }

    @Override
    public void onClick(View v) {
        String sceneName = etSceneName.getText().toString().trim();
        if (sceneName.isEmpty()) {
            etSceneName.setError(getString(R.string.empty_name));
            return;
        }
        for (DBScene scene : scenes) {
            // Compared by identity, so keeping the scene's own name is not treated as a duplicate.
            // The check is case-sensitive and uses the trimmed name.
            if (scene != dbScene && sceneName.equals(scene.getScene_name())) {
                etSceneName.setError(getString(R.string.repeat_name));
                return;
            }
        }
        // A bulb that stays in the scene keeps its SceneBulb (position and colour); a new one starts
        // unplaced, as in BulbHomePresenter.addScene.
        List<SceneBulb> deviceList = new ArrayList<>();
        // Walks the rows in display order, so the new member list follows the list order and not
        // the scene's previous order.
        for (int i = 0; i < deviceIds.size(); i++) {
            if (!lvSceneBulbs.isItemChecked(i)) {
                continue;
            }
            SceneBulb member = null;
            if (dbScene.getDevicelist() != null) {
                for (SceneBulb sceneBulb : dbScene.getDevicelist()) {
                    if (sceneBulb.getDevice_id().equals(deviceIds.get(i))) {
                        member = sceneBulb;
                    }
                }
            }
            // A new member gets -100, -100, 0 and the row index i. For example, ticking row 2 adds
            // SceneBulb(id, name, -100, -100, 0, 2).
            deviceList.add(member != null ? member : new SceneBulb(deviceIds.get(i), deviceNames.get(i), -100, -100, 0, i));
        }
        dbScene.setScene_name(sceneName);
        dbScene.setDevicelist(deviceList);
        DBManager.getInstance(getApplicationContext()).updateScene(dbScene);
        // RESULT_OK tells the caller, which started this screen with startActivityForResult, that
        // the scene changed.
        setResult(RESULT_OK);
        finish();
    }
}
