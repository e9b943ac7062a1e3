/*
 * Power switch for the first bulb in TankBulbActivity.bulbList, using the same off layout. When
 * the view is built, the button state follows the bulb's power flag, and selected means off.
 * Turning off sends an all-zero RGB command and sets power to 0. Turning on sets power to 1 and
 * resends the device's saved command from the light-state table, or a fixed default if none is
 * stored. The database helper lives from initHolder to onDestroyView.
 */
package net.obdatix.obdatix.ui.bulb.off;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import net.obdatix.obdatix.R;
import net.obdatix.obdatix.database.DBLightOpenHelper;
import net.obdatix.obdatix.database.DBLightState;
import net.obdatix.obdatix.database.DBLightStateService;
import net.obdatix.obdatix.model.CMD;
import net.obdatix.obdatix.model.MyBulb;
import net.obdatix.obdatix.mvp.base.BaseFragment;
import net.obdatix.obdatix.ui.bulb.OnFrag2ActInteraction;
import net.obdatix.obdatix.ui.bulb.TankBulbActivity;
import net.obdatix.obdatix.util.LogUtil;

public class OffFragmentTank extends BaseFragment implements View.OnClickListener {
    private ImageView ivBulbState;
    private ImageButton ibBulbSwitch;

    private OnFrag2ActInteraction actInteraction;
    private DBLightOpenHelper dbLightOpenHelper;
    private SQLiteDatabase lightDatabase;
    private static String TAG="OffFragmentTank";

    @Override
    public View getCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_off, container, false);
    }

    @Override
    public void initHolder(View inflateView) {
        super.initHolder(inflateView);
        ivBulbState = (ImageView) inflateView.findViewById(R.id.iv_bulb_state);
        ibBulbSwitch = (ImageButton) inflateView.findViewById(R.id.ib_bulb_switch);
        dbLightOpenHelper = new DBLightOpenHelper(mActivity);
        // Writable handle used only for the per-device existence check in onClick.
        lightDatabase = dbLightOpenHelper.getWritableDatabase();
        dbLightStateService=new DBLightStateService(mActivity);
        // With no tank bulb known, the switch keeps its layout default state.
        if(TankBulbActivity.bulbList!=null&& TankBulbActivity.bulbList.size()>0){
            getDeviceStat(TankBulbActivity.bulbList.get(0));
        }
    }

    @Override
    public void bindListener(View inflateView) {
        ibBulbSwitch.setOnClickListener(this);
    }
    private void getDeviceStat(MyBulb myBulb) {
        LogUtil.d(TAG,"--------------getDeviceStat="+myBulb.getPower());
        if(myBulb!=null){
            // Power 1 shows the switch unselected (on); any other value shows it selected (off).
            if(myBulb.getPower()==1){
                ibBulbSwitch.setSelected(false);
            }else{
                ibBulbSwitch.setSelected(true);
            }
        }
    }

    private DBLightState dbLightState=null;
    private DBLightStateService dbLightStateService=null;
    @Override
    public void initData() {
        actInteraction= (OnFrag2ActInteraction) mActivity;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ib_bulb_switch) {
            // An unselected switch means the bulb is on, so this click turns it off.
            if (!ibBulbSwitch.isSelected()) {
                ibBulbSwitch.setSelected(true);
                if (actInteraction != null) {
                    actInteraction.onControlSendCmd(
                            CMD.cmd_rgb(0,0,0,0,0)
                    );
                }
                if(TankBulbActivity.bulbList!=null&& TankBulbActivity.bulbList.size()>0){
                    // The power flag is written even if no command could be sent.
                    TankBulbActivity.bulbList.get(0).setPower(0);
                }
            } else {
                ibBulbSwitch.setSelected(false);
                if (actInteraction != null) {
                    // Turning on requires both an activity link and a bulb; otherwise nothing is
                    // sent and the flag is unchanged.
                    if(TankBulbActivity.bulbList!=null&& TankBulbActivity.bulbList.size()>0){
                        TankBulbActivity.bulbList.get(0).setPower(1);
                        //在table表中查找是否存在deviceid列，存在则是之前连接过的
                        if(dbLightStateService.checkColumnExists(lightDatabase,"LIGHTSTATE", TankBulbActivity.bulbList.get(0).getDevice_id())){
                            // Resends the command last saved for this tank bulb's device id.
                            actInteraction.onControlSendCmd(
                                    dbLightStateService.query(TankBulbActivity.bulbList.get(0).getDevice_id()).getCMD()
                            );
                        }else{
                            actInteraction.onControlSendCmd(
                                    CMD.cmd_rgb(0,0,0,70,0)
                            );
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.d("testGzj","--OFF--onResume---");
    }

    @Override
    public void onDestroyView() {
        // The helper is closed before the parent's teardown runs, and both references are cleared
        // so initHolder reopens them for a new view.
        if (dbLightOpenHelper != null) {
            dbLightOpenHelper.close();
            dbLightOpenHelper = null;
            lightDatabase = null;
        }
        super.onDestroyView();
        LogUtil.d("testGzj","--OFF--onDestroyView---");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.d("testGzj","--OFF--onDestroy---");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LogUtil.d("testGzj","--OFF--onDetach---");
    }
}
