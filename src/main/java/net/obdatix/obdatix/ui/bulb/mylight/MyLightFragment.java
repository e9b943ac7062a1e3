/*
 * Lists the user's saved dynamic lights, sends the chosen one's command to the connected bulbs
 * and, for type-1 lights, runs a timed colour preview. initData loads the list from DBManager into
 * myLights; onResume refills it, and the adapter shows it. A tap (mylightClick) builds the
 * command, stores it as each bulb's saved state and restarts the ticker that steps updateMyLight.
 * A long press records clickPosition and opens a sheet whose edit and delete buttons act on that
 * row. The add button opens a sheet for creating a new light. The ticker is stopped when the
 * fragment pauses or becomes hidden.
 */
package net.obdatix.obdatix.ui.bulb.mylight;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.obdatix.obdatix.HiBulbApplication;
import net.obdatix.obdatix.R;
import net.obdatix.obdatix.adapter.MyLightAdapter;
import net.obdatix.obdatix.database.DBLightOpenHelper;
import net.obdatix.obdatix.database.DBLightState;
import net.obdatix.obdatix.database.DBLightStateService;
import net.obdatix.obdatix.database.DBManager;
import net.obdatix.obdatix.database.DBMyLight;
import net.obdatix.obdatix.listener.MyLightListener;
import net.obdatix.obdatix.model.CMD;
import net.obdatix.obdatix.model.MyBulb;
import net.obdatix.obdatix.mvp.base.BaseFragment;
import net.obdatix.obdatix.ui.bulb.BulbStudioActivity;
import net.obdatix.obdatix.ui.bulb.OnFrag2ActInteraction;
import net.obdatix.obdatix.ui.custom.CustomLightActivity;
import net.obdatix.obdatix.ui.flow.FlowGroupActivity;
import net.obdatix.obdatix.util.BottomSheetDialogUtil;
import net.obdatix.obdatix.util.LogUtil;

public class MyLightFragment extends BaseFragment implements View.OnClickListener ,BottomSheetDialogUtil.OnSheetDialogItemClickListener,MyLightListener {
    private RecyclerView rvCustomLights;
    private TextView tvAddCustomLight;
    private List<DBMyLight> myLights;
    private OnFrag2ActInteraction actInteraction;
    private HiBulbApplication bulbApplication;
    private DBLightOpenHelper dbLightOpenHelper;
    private SQLiteDatabase lightDatabase;
    private DBMyLight myLight;
    /**
     * Set once the view is inflated and cleared in onDestroy, so setUserVisibleHint only touches
     * the handler while a view exists.
     */
    private boolean isCreate=false;
    /**
     * Tick counter for the preview: flag/10 picks the colour entry and flag%10 picks one of ten
     * blend steps toward the next entry.
     */
    private int myLight_flag=0;
    /**
     * Milliseconds between ticks, recomputed per light as 1050 - speed*10, so a speed of 50 gives
     * 550 ms.
     */
    private long flow_speed=250;
    private int r=0;
    private int g=0;
    private int b=0;
    /**
     * Row chosen by the last tap or long press; the sheet's edit and delete buttons act on this
     * index.
     */
    private int clickPosition = 0;
    private DBLightState dbLightState=null;
    private DBLightStateService dbLightStateService=null;
    private static final String TAG="MyLightFragment";
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        LogUtil.d("testGzj","--MyLight-onAttach--");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.d("testGzj","--MyLight-onCreate--");
    }

    private MyLightAdapter lightAdapter;
    @Override
    public View getCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        isCreate=true;
        return inflater.inflate(R.layout.fragment_my_light, container, false);
    }

    @Override
    public void initHolder(View inflateView) {
        super.initHolder(inflateView);
        tvAddCustomLight = (AppCompatTextView) inflateView.findViewById(R.id.tv_add_custom_light);
        tvAddCustomLight.setOnClickListener(this);
        rvCustomLights = (RecyclerView) inflateView.findViewById(R.id.rv_custom_lights);
        DividerItemDecoration divider = new DividerItemDecoration(mActivity, DividerItemDecoration.VERTICAL);
        divider.setDrawable(ContextCompat.getDrawable(mActivity, R.drawable.shape_driver_black));
        rvCustomLights.addItemDecoration(divider);
        rvCustomLights.setLayoutManager(new LinearLayoutManager(mActivity));
        dbLightOpenHelper = new DBLightOpenHelper(getContext());
        dbLightStateService = new DBLightStateService(getContext());
    }

    @Override
    public void initData() {
        actInteraction = (OnFrag2ActInteraction) mActivity;
        bulbApplication = (HiBulbApplication) mActivity.getApplication();
        // The same list object is passed to MyLightAdapter and later to the application, so later
        // changes go through this instance.
        myLights = DBManager.getInstance(mActivity).queryMyLightList();
        // A null query result becomes an empty list, so the adapter always receives a non-null
        // list.
        if(myLights==null){
            myLights = new ArrayList<>();
        }
        lightAdapter = new MyLightAdapter(myLights,this,mActivity);
        rvCustomLights.setAdapter(lightAdapter);

    }



    @Override
    public void onResume() {
        super.onResume();
        //重新加载数据库信息
        List<DBMyLight> myLightList = DBManager.getInstance(mActivity).queryMyLightList();
        // Cleared and refilled in place rather than reassigned, so the field keeps pointing at the
        // object passed to MyLightAdapter in initData.
        myLights.clear();
        myLights.addAll(myLightList);
        LogUtil.d("testGzj","-mylight-onResume--"+myLights.size());
        lightAdapter.notifyDataSetChanged();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        LogUtil.d("testGzj","--MyLight-setUserVisibleHint--"+isVisibleToUser);
        // Hiding the page stops the preview ticker; before the view exists there is nothing to
        // cancel.
        if(!isVisibleToUser&&isCreate){
            handler.removeCallbacks(runnable_mylight);
        }
    }

    @Override
    public void bindListener(View inflateView) {

    }

    private Handler handler=new Handler();
    /**
     * Each run advances the preview one step and then reposts itself, so the chain runs until
     * removeCallbacks cancels it.
     */
    private Runnable runnable_mylight=new Runnable() {
        @Override
        public void run() {
            LogUtil.d("MyLightFragment","---runnable_mylight----");
            updateMyLight();
            myLight_flag++;
            handler.postDelayed(runnable_mylight,flow_speed);//定时器
        }
    };
    private void updateMyLight(){
        if(myLight!=null){
            // Entry index from the tick count, wrapped to the list size; for example, flag 23 with
            // 4 entries gives 2 % 4 = 2.
            int index1=myLight_flag/10%myLight.getData().size();
            if(index1>=myLight.getData().size()) index1=0;
            // Entries whose A value is -1 are skipped, wrapping to index 0 at the end of the list.
            while(myLight.getData().get(index1).getA()==-1){
                index1++;
                if(index1>=myLight.getData().size()) index1=0;
            }
            // Each channel is scaled by the entry's D value as a percentage: A 200 with D 50 gives
            // 100.
            int r1=myLight.getData().get(index1).getA()*myLight.getData().get(index1).getD()/100;
            int g1=myLight.getData().get(index1).getB()*myLight.getData().get(index1).getD()/100;
            int b1=myLight.getData().get(index1).getC()*myLight.getData().get(index1).getD()/100;

            // The next usable entry, found with the same skip rule, is the blend target.
            index1++;
            if(index1>=myLight.getData().size()) index1=0;
            while(myLight.getData().get(index1).getA()==-1){
                index1++;
                if(index1>=myLight.getData().size()) index1=0;
            }
            int r2=myLight.getData().get(index1).getA()*myLight.getData().get(index1).getD()/100;
            int g2=myLight.getData().get(index1).getB()*myLight.getData().get(index1).getD()/100;
            int b2=myLight.getData().get(index1).getC()*myLight.getData().get(index1).getD()/100;

            // Blend step 0..9; with r1 100, r2 0 and step 3, r = 100 + (-100)*3/10 = 70.
            int index2=myLight_flag%10;
            r=r1+(r2-r1)*index2/10;
            g=g1+(g2-g1)*index2/10;
            b=b1+(b2-b1)*index2/10;

            OnFrag2ActInteraction onFrag2ActInteraction=actInteraction;
            LogUtil.d("FullscreenActivity","r:"+r+"g:"+g+"b:"+b);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_add_custom_light) {
            // Opens the sheet with the new-custom and new-flow choices; its clicks return to
            // onSheetDialogItemClickListener.
            BottomSheetDialogUtil.showBottomSheetDialog(mActivity, R.layout.bottomsheet_full,this);
        }
    }

    @Override
    public void onSheetDialogItemClickListener(View v) {
        if (v.getId() == R.id.bt_full_custom) {
            // No current light is set, which marks the editor session as creating a new entry; the
            // full list goes along with it.
            bulbApplication.setDbMyLight(null);
            bulbApplication.setMyLights(myLights);
            CustomLightActivity.start(mActivity);
        } else if (v.getId() == R.id.bt_full_flow) {
            bulbApplication.setDbMyLight(null);
            bulbApplication.setMyLights(myLights);
            FlowGroupActivity.start(mActivity);
        }else if (v.getId() == R.id.bt_mylight_edit){//编辑
            bulbApplication.setMyLights(myLights);
            // For edit, the tapped row becomes the application's current light, and its light_type
            // picks the editor.
            bulbApplication.setDbMyLight(myLights.get(clickPosition));
            if(myLights.get(clickPosition).getLight_type()==1){//自定义动态灯
                CustomLightActivity.start(mActivity);
            }else{//流动动态灯
                FlowGroupActivity.start(mActivity);
            }
        }else if(v.getId() == R.id.bt_mylight_delete){//删除
            // The row is removed from the database first, then from the list at the same index,
            // and the adapter is refreshed.
            DBManager.getInstance(mActivity).deleteMyLight(myLights.get(clickPosition));
            myLights.remove(clickPosition);
            lightAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void mylightClick(int position) {
        clickPosition = position;
        // Type 1 sends a custom command built from data, mode and speed; any other type sends a
        // mode-group command built from data and repeat.
        if(myLights.get(position).getLight_type()==1){
            LogUtil.d(TAG, CMD.cmd_custom(myLights.get(position).getData(),myLights.get(position).getMode(),myLights.get(position).getSpeed()));
            if (actInteraction != null) {
                actInteraction.onControlSendCmd(
                        CMD.cmd_custom(myLights.get(position).getData(),myLights.get(position).getMode(),myLights.get(position).getSpeed())
                );
                //将发送给灯泡的cmd更新到数据库
                if(BulbStudioActivity.bulbList!=null&&BulbStudioActivity.bulbList.size()>0){
                    // Each bulb in the shared list gets the same command saved as its light state,
                    // keyed by its device id and name.
                    for (MyBulb my:BulbStudioActivity.bulbList){
                        dbLightState = new DBLightState(my.getDevice_id(),my.getDevice_name(),
                                CMD.cmd_custom(myLights.get(position).getData(),myLights.get(position).getMode(),myLights.get(position).getSpeed()));
                        dbLightStateService.update(dbLightState);
                    }
                }
            }
            // Only type-1 lights feed the preview; the counter restarts so the preview begins at
            // the first entry.
            myLight = myLights.get(position);
            flow_speed=1050-myLight.getSpeed()*10;
            myLight_flag = 0;
        }else{
            // With no current light, the ticker still runs but updateMyLight does nothing.
            myLight = null;
            LogUtil.d(TAG, CMD.cmd_modegroup(myLights.get(position).getData(),myLights.get(position).getRepeat()));
            if (actInteraction != null) {
                actInteraction.onControlSendCmd(
                        CMD.cmd_modegroup(myLights.get(position).getData(),myLights.get(position).getRepeat())
                );
                //将发送给灯泡的cmd更新到数据库
                if(BulbStudioActivity.bulbList!=null&&BulbStudioActivity.bulbList.size()>0){
                    for (MyBulb my:BulbStudioActivity.bulbList){
                        dbLightState = new DBLightState(my.getDevice_id(),my.getDevice_name(),
                                CMD.cmd_modegroup(myLights.get(position).getData(),myLights.get(position).getRepeat()));
                        dbLightStateService.update(dbLightState);
                    }
                }
            }
        }
        // Cancelling first keeps only one pending runnable chain; repeated taps would otherwise
        // add chains that tick faster.
        handler.removeCallbacks(runnable_mylight);
        handler.post(runnable_mylight);
    }

    @Override
    public void mylightLongClick(int position) {
        // Records the row before the sheet opens, because the sheet's edit and delete callbacks
        // read clickPosition.
        clickPosition = position;
        BottomSheetDialogUtil.showBottomSheetDialog(mActivity, R.layout.bottomsheet_mylight,this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the preview while the fragment is not in the foreground.
        handler.removeCallbacks(runnable_mylight);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogUtil.d("testGzj","--mylight--onDestroyView---");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.d("testGzj","--mylight--onDestroy---");
        // Lets a later setUserVisibleHint skip removeCallbacks once the fragment is gone.
        isCreate=false;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LogUtil.d("testGzj","--mylight--onDetach---");
    }
}
