/*
 * Lets the user pick a bulb's Wi-Fi network from a list supplied by the host and hands the choice
 * back. A scan shows a progress row for two seconds, refreshing the list from the host callback on
 * each one-second tick and clearing the selection. It then swaps the row for a rescan link. The
 * adapter reports whether an entry is checked, which colours the next-step button, and pressing it
 * passes the checked name to the host. An event with CODE_TIP_NEXT_STEP from the event bus starts
 * a new scan.
 */
package net.obdatix.obdatix.ui.device.add;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import net.obdatix.obdatix.R;
import net.obdatix.obdatix.adapter.BulbWifiAdapter;
import net.obdatix.obdatix.event.BaseEventModel;
import net.obdatix.obdatix.event.BulbEvent;
import net.obdatix.obdatix.mvp.base.BaseFragment;
import net.obdatix.obdatix.ui.device.tip.TipActivity;
import net.obdatix.obdatix.util.StringUtil;

import org.greenrobot.eventbus.Subscribe;

public class SelectBulbFragment extends BaseFragment implements View.OnClickListener, BulbWifiAdapter.OnBulbWifiCheckListener {

  private static final String TAG = "SelectBulbFragment";
  private RecyclerView rvScanBulbList;
  private RelativeLayout rlScanBulb;
  private TextView tvScanBulb;
  private Button btnNextStep;
  private TextView tvTip;
  private BulbWifiAdapter bulbWifiAdapter;
  private OnFragmentBulbWifiListCallBack wifiListCallBack;
  private List<String> bulbWifiNames;
  /**
   * True only while the adapter reports a checked entry. It is cleared on every refresh tick,
   * because the list is replaced.
   */
  private boolean isCheckBulbWifi = false;

  @Override
  public View getCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_select_bulb, container, false);
  }

  @Override
  public void initHolder(View containerView) {
    super.initHolder(containerView);
    rvScanBulbList = (RecyclerView) containerView.findViewById(R.id.rv_scan_bulb_list);
    rvScanBulbList.setLayoutManager(new LinearLayoutManager(mActivity));
    rlScanBulb = (RelativeLayout) containerView.findViewById(R.id.rl_scan_bulb);
    tvScanBulb = (TextView) containerView.findViewById(R.id.tv_scan_bulb);
    btnNextStep = (Button) containerView.findViewById(R.id.btn_next_step);
    tvTip = (TextView) containerView.findViewById(R.id.tv_tip);
  }

  /**
   * The event-bus registration made here is undone in onDestroy.
   */
  @Override
  public void bindListener(View containerView) {
    BulbEvent.register(this);
    rlScanBulb.setOnClickListener(this);
    tvScanBulb.setOnClickListener(this);
    btnNextStep.setOnClickListener(this);
    tvTip.setOnClickListener(this);
  }

  @Subscribe
  public void onAcceptTipEvent(BaseEventModel event) {
    if (event.getCode() == BulbEvent.CODE_TIP_NEXT_STEP) {
      scanBulbWifi();
    }
  }

  @Override
  public void initData() {
    bulbWifiAdapter = new BulbWifiAdapter(mActivity);
    bulbWifiAdapter.setOnBulbWifiCheckListener(this);
    rvScanBulbList.setAdapter(bulbWifiAdapter);
    scanBulbWifi();
  }

  /**
   * Does nothing until the host callback is set, so the call from initData has no effect if the
   * host registers later. The timer callbacks check the callback again because onDetach can clear
   * it while the timer runs.
   */
  public void scanBulbWifi() {
    if (wifiListCallBack == null) {
      return;
    }
    rlScanBulb.setVisibility(View.VISIBLE);
    tvScanBulb.setVisibility(View.GONE);
    CountDownTimer countDownTimer = new CountDownTimer(2000, 1000) {
      @Override
      public void onTick(long millisUntilFinished) {
        if (wifiListCallBack != null) {
          bulbWifiNames = wifiListCallBack.getBulbWifiNames();
          bulbWifiAdapter.setData(bulbWifiNames);
          isCheckBulbWifi = false;
          btnNextStep.setBackgroundResource(R.drawable.shape_button_step_gray);
        }
      }

      @Override
      public void onFinish() {
        if (wifiListCallBack != null) {
          rlScanBulb.setVisibility(View.GONE);
          tvScanBulb.setVisibility(View.VISIBLE);
        }
      }
    };
    countDownTimer.start();
  }

  /**
   * Empties the held list and the adapter. Either may still be null before initData or the first
   * refresh tick.
   */
  public void clearBulbData() {
    if (bulbWifiNames != null) {
      bulbWifiNames.clear();
    }
    if (bulbWifiAdapter != null) {
      bulbWifiAdapter.clearData();
    }
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.tv_scan_bulb:
        scanBulbWifi();
        break;
      // The host is called only when an entry is checked, the list is non-empty, the checked
      // position lies inside the list and the name there is not empty.
      case R.id.btn_next_step:
        if (isCheckBulbWifi) {
          if (bulbWifiNames == null || wifiListCallBack == null) {
            return;
          }
          if (bulbWifiNames.size() > 0) {
            int checkPosition = bulbWifiAdapter.getCheckPosition();
            if (checkPosition < bulbWifiNames.size()) {
              String bulbWifiName = bulbWifiNames.get(checkPosition);
              if (!StringUtil.isEmpty(bulbWifiName)) {
                if (wifiListCallBack != null) {
                  wifiListCallBack.onSelectBulbNextStep(bulbWifiName);
                }
              }
            }
          }
        }
        break;
      case R.id.tv_tip:
        TipActivity.start(mActivity);
        break;
    }
  }

  /**
   * Keeps the flag and the button background in step with the adapter's checked state.
   */
  @Override
  public void onBulbWifiCheckListener(boolean isCheck) {
    if (isCheck) {
      isCheckBulbWifi = true;
      btnNextStep.setBackgroundResource(R.drawable.shape_button_step);
    } else {
      isCheckBulbWifi = false;
      btnNextStep.setBackgroundResource(R.drawable.shape_button_step_gray);
    }
  }


  /**
   * Implemented by the host, which supplies the current bulb Wi-Fi names and receives the chosen
   * one.
   */
  public interface OnFragmentBulbWifiListCallBack {
    void onSelectBulbNextStep(String bulbWifiName);

    List<String> getBulbWifiNames();
  }

  public void setOnFragmentBulbWifiListCallBack(OnFragmentBulbWifiListCallBack wifiListCallBack) {
    this.wifiListCallBack = wifiListCallBack;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    BulbEvent.unregister(this);
  }

  /**
   * Clearing the callback here stops pending timer ticks and later scans from calling a detached
   * host.
   */
  @Override
  public void onDetach() {
    super.onDetach();
    wifiListCallBack = null;
  }
}
