/*
 * Bottom-sheet menu of actions for one bulb: rename, delete (unbind), remote, repeater and strip
 * settings, and firmware upgrade. The bulb and its repeater connection map arrive as fragment
 * arguments through show and are unpacked in onCreate. onCreateDialog then builds the views, hides
 * items that don't fit the bulb's LAN/WAN state, and creates the presenter. Requests go through
 * BulbManagerDialogPresenter, which reports back through the OnManagerRequestListener methods.
 * Firmware upgrade runs a download, then a version prompt, then an OTAAndroid transfer on a worker
 * thread whose progress and end events drive a progress dialog. Successful rename or delete
 * results are handed to the host through OnFragmentCallBackListener before the sheet closes.
 */
package net.obdatix.obdatix.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrero.OTAAndroid;
import com.dalrero.OTAListener;

import java.lang.reflect.Field;
import java.util.Map;

import net.obdatix.obdatix.HiBulbApplication;
import net.obdatix.obdatix.R;
import net.obdatix.obdatix.bean.BeanFirmware;
import net.obdatix.obdatix.database.Account;
import net.obdatix.obdatix.model.ManagerRepeaterMap;
import net.obdatix.obdatix.model.MyBulb;
import net.obdatix.obdatix.ui.device.manager.BulbManagerActivity;
import net.obdatix.obdatix.ui.setting.RemoteSettingActivity;
import net.obdatix.obdatix.ui.setting.RepeaterSettingActivity;
import net.obdatix.obdatix.ui.setting.StripeSettingActivity;
import net.obdatix.obdatix.util.DialogManager;
import net.obdatix.obdatix.util.LogUtil;
import net.obdatix.obdatix.util.StringUtil;
import net.obdatix.obdatix.util.ToastUtil;
import net.obdatix.obdatix.util.VersionCompare;

public class BulbManagerDialogFragment extends BottomSheetDialogFragment
    implements View.OnClickListener, BulbManagerDialogPresenter.OnManagerRequestListener,
    OTAListener {
  private static final String TAG = "BulbManagerDialogFragment";
  private static final String DEVICE_KEY = "bulb_key";
  private static final String CONN_MAP_KEY = "conn_key";

  private TextView tvManagerBulbName;
  private TextView tvItemManagerRemoteSetting;
  private TextView tvItemManagerRepeaterSetting;
  private TextView tvItemManagerSettingStripe;
  private TextView tvItemManagerFirmwareUpdate;
  private TextView tvItemManagerDelete;
  private RelativeLayout rlItemManagerRename;

  /**
   * Set in onAttach. The host context must be a BulbManagerActivity, otherwise the cast throws.
   */
  private BulbManagerActivity managerActivity;
  private BulbManagerDialogPresenter presenter;
  private MyBulb bulb;
  /**
   * Keys are device ids. A bulb listed here has a repeater connection, which is what makes the
   * repeater item visible. Null when no map was passed.
   */
  private Map<String, Integer> connBulbMap;
  /**
   * Stays null unless the application reports a logged-in user.
   */
  private Account account;
  private HiBulbApplication application;
  /**
   * Optional. When it is unset, rename and delete results only close the sheet.
   */
  private OnFragmentCallBackListener callBackListener;

  /**
   * Created in otaDialog just before the OTA thread starts. otaProgress and otaEnd read it without
   * a null check, so they depend on that order.
   */
  ProgressDialog pbOTA;
  ProgressDialog pbDownlodFirware;

  /**
   * Version of the firmware being flashed. It is saved when the user confirms so that otaEnd can
   * write it onto the bulb.
   */
  private String pendingVersion;

  public interface OnFragmentCallBackListener {
    void onBulbRenameSucceed(String newName);

    void onBulbDeleteSucceed(MyBulb bulb);
  }

  /**
   * Use this overload rather than the plain show. It puts the bulb and the map into the arguments
   * bundle, which is where onCreate reads them and which is kept if the fragment is recreated.
   */
  public void show(FragmentManager manager, MyBulb bulb, ManagerRepeaterMap connBulbMap) {
    Bundle bundle = new Bundle();
    bundle.putParcelable(DEVICE_KEY, bulb);
    bundle.putParcelable(CONN_MAP_KEY, connBulbMap);
    setArguments(bundle);
    show(manager, "bulb_fragment");
  }

  public void setFragmentCallBack(OnFragmentCallBackListener listener) {
    this.callBackListener = listener;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    managerActivity = (BulbManagerActivity) context;
    application = (HiBulbApplication) managerActivity.getApplication();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    LogUtil.d(TAG, "----onCreate----");
    if (getArguments() != null) {
      Bundle bundle = getArguments();
      this.bulb = bundle.getParcelable(DEVICE_KEY);
      ManagerRepeaterMap map = bundle.getParcelable(CONN_MAP_KEY);
      if (map != null) {
        this.connBulbMap = map.getConnBulbMap();
      }
    }
  }

  @NonNull
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    LogUtil.d(TAG, "----onCreateDialog----");
    // The behavior is read from the dialog's private mBehavior field by reflection. If the field
    // is missing or can't be accessed, the exception is only printed and the sheet keeps its
    // default drag handling.
    BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
    View contentView = LayoutInflater.from(managerActivity).inflate(
        R.layout.fragment_bulb_manager_dialog, null, false);
    dialog.setContentView(contentView);
    // Keep the sheet expanded when the user starts dragging it
    Field behaviorField;
    try {
      behaviorField = dialog.getClass().getDeclaredField("mBehavior");
      behaviorField.setAccessible(true);
      final BottomSheetBehavior behavior =
          (BottomSheetBehavior) behaviorField.get(dialog);
      behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
          if (newState == BottomSheetBehavior.STATE_DRAGGING) {
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
          }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {
        }
      });
    } catch (NoSuchFieldException e) {
      e.printStackTrace();
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    }
    // Order matters: initListener and initData use the views found by initHolder, and initData
    // creates the presenter that onClick calls later.
    initHolder(contentView);
    initListener();
    initData();
    return dialog;
  }

  private void initHolder(View view) {
    rlItemManagerRename = view.findViewById(R.id.rl_item_manager_rename);
    tvManagerBulbName = view.findViewById(R.id.tv_manager_bulb_name);
    tvItemManagerRemoteSetting = view.findViewById(R.id.tv_item_manager_remote_setting);
    tvItemManagerRepeaterSetting = view.findViewById(R.id.tv_item_manager_repeater_setting);
    tvItemManagerSettingStripe = view.findViewById(R.id.tv_item_manager_setting_stripe);
    tvItemManagerFirmwareUpdate = view.findViewById(R.id.tv_item_manager_firmware_update);
    tvItemManagerDelete = view.findViewById(R.id.tv_item_manager_delete);
    initItemView();
  }

  /**
   * Visibility rules: the repeater item shows only for a LAN bulb listed in connBulbMap. Firmware
   * update is hidden when the bulb is not on LAN or has no version. Delete is hidden for a LAN
   * bulb but shown again whenever the bulb is on WAN, because the WAN check runs after the LAN
   * branch. Strip settings show only for strip devices reachable by LAN or WAN.
   */
  private void initItemView() {
    if (bulb == null) {
      return;
    }

    if (bulb.getLan()) {
      if (connBulbMap != null && connBulbMap.containsKey(bulb.getDevice_id())) {
        tvItemManagerRepeaterSetting.setVisibility(View.VISIBLE);
      } else {
        tvItemManagerRepeaterSetting.setVisibility(View.GONE);
      }
      if (StringUtil.isEmpty(bulb.getVersion())) {
        tvItemManagerFirmwareUpdate.setVisibility(View.GONE);
      }
      tvItemManagerDelete.setVisibility(View.GONE);
    } else {
      tvItemManagerRepeaterSetting.setVisibility(View.GONE);
      tvItemManagerFirmwareUpdate.setVisibility(View.GONE);
    }

    if(bulb.getWan()){
      tvItemManagerDelete.setVisibility(View.VISIBLE);
    }

    // The type is the slice between the first and last underscore, keeping the first underscore.
    // For "ab_STRIPE_12", indexOf gives 2 and lastIndexOf gives 9, so deviceType is "_STRIPE". The
    // id must contain an underscore, or indexOf returns -1 and substring throws.
    String device_id = bulb.getDevice_id();
    String deviceType =
        device_id.substring(device_id.indexOf("_"), device_id.lastIndexOf("_"));
    if ("_STRIPE".equals(deviceType) && (bulb.getLan() || bulb.getWan())) {
      tvItemManagerSettingStripe.setVisibility(View.VISIBLE);
    }
  }

  private void initListener() {
    rlItemManagerRename.setOnClickListener(this);
    tvItemManagerRemoteSetting.setOnClickListener(this);
    tvItemManagerRepeaterSetting.setOnClickListener(this);
    tvItemManagerFirmwareUpdate.setOnClickListener(this);
    tvItemManagerDelete.setOnClickListener(this);
    tvItemManagerSettingStripe.setOnClickListener(this);
  }

  private void initData() {
    presenter = new BulbManagerDialogPresenter(this);
    tvManagerBulbName.setText(bulb.getDevice_name());
    if (application.isLogin()) {
      account = application.getAccount();
    }
  }

  @Override
  public void onClick(View v) {
    // Without a logged-in account every item does nothing, including the settings screens that
    // never use the account.
    if (bulb == null || account == null) {
      return;
    }
    switch (v.getId()) {
      case R.id.rl_item_manager_rename:
        DialogManager.showEditDialog(managerActivity, bulb.getDevice_name(),
            new DialogManager.IDialogEditClickListener() {
              @Override
              public void onPositiveClickListener(EditText edit, String newBulbName) {
                // An unchanged name sends no request. On success the presenter calls
                // onRenameDeviceSucceed.
                if (!bulb.getDevice_name().equals(newBulbName)) {
                  presenter.renameDevice(account, bulb, newBulbName);
                }
              }
            });

        break;
      case R.id.tv_item_manager_remote_setting:
        RemoteSettingActivity.start(managerActivity, bulb);
        // Each settings item opens its screen and closes the sheet. Rename, delete and firmware
        // update keep the sheet open until their result arrives.
        dismiss();
        break;
      case R.id.tv_item_manager_repeater_setting:
        RepeaterSettingActivity.start(managerActivity, bulb, connBulbMap);
        dismiss();
        break;
      case R.id.tv_item_manager_setting_stripe:
        StripeSettingActivity.start(managerActivity, bulb);
        dismiss();
        break;
      case R.id.tv_item_manager_firmware_update:
        downloadFirmware();
        break;
      case R.id.tv_item_manager_delete:
        // The confirm text is the delete label followed by the bulb name and a question mark.
        String tip = getString(R.string.deletedevice) + bulb.getDevice_name() + "?";
        DialogManager.showAlertDialog(managerActivity, R.string.deletedevice, tip,
            new DialogManager.IDialogAlertClickListener() {
              @Override
              public void onPositiveClickListener() {
                if (account != null) {
                  // On success the presenter calls onUnBindBulbSucceed, which hands this bulb to
                  // the host.
                  presenter.unbindDevice(account, bulb);
                }
              }
            });
        break;
      default:
        break;
    }
  }

  /**
   * Shows the download progress first, then asks the presenter for the latest firmware for this
   * device type, to be kept under the app cache directory. The device type is taken from the id
   * the same way initItemView does it. The presenter answers with onDownLoadFirmwareSucceed once
   * both image files are on disk.
   */
  private void downloadFirmware() {
    firwareDialog();
    String device_id = bulb.getDevice_id();
    String deviceType =
        device_id.substring(device_id.indexOf("_"), device_id.lastIndexOf("_"));
    presenter.firmwareUpgrade(managerActivity.getCacheDir().getPath(), deviceType);
  }

  /**
   * Needs both local image paths and the bulb's current version, otherwise it shows the
   * download-failure toast. The update prompt appears only when VersionCompare rates the server
   * version above the bulb's (result > 0). Any other result shows the already-current toast.
   */
  private void startOTA(BeanFirmware firmware) {
    if (firmware == null || StringUtil.isEmpty(firmware.getUrl1()) ||
        StringUtil.isEmpty(firmware.getUrl2()) || StringUtil.isEmpty(
        bulb.getVersion())) {
      ToastUtil.showToast(managerActivity, R.string.manager_firmware_download_fail);
      return;
    }
    if (VersionCompare.compare(firmware.getVer(), bulb.getVersion()) > 0) {
      AlertDialog.Builder normalDialog = new AlertDialog.Builder(getActivity());
      normalDialog.setTitle("DoHome");
      normalDialog.setIcon(R.mipmap.ic_launcher);
      normalDialog.setMessage(getActivity().getResources().getString(R.string.have_new_version));
      normalDialog.setPositiveButton(getActivity().getResources().getString(R.string.update_button_ok), new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          dialog.dismiss();
          pendingVersion = firmware.getVer();
          otaDialog();
          // The transfer runs on its own thread, off the main thread. This fragment is passed as
          // the OTAListener that receives the progress and end events.
          new Thread(new Runnable() {
            @Override
            public void run() {
              OTAAndroid ota = new OTAAndroid(bulb.getDevice_id(), bulb.getSta_ip(), firmware, BulbManagerDialogFragment.this, managerActivity.getApplicationContext());
              ota.OTA_start();
            }
          }).start();
        }
      });
      normalDialog.setNegativeButton(getActivity().getResources().getString(R.string.check_net_cancel), null);
      normalDialog.show();
    } else {
      ToastUtil.showToast(managerActivity, R.string.manager_bulb_firmware_update);
    }
  }

  @Override
  public void onRenameDeviceSucceed(String newName) {
    if (callBackListener != null) {
      callBackListener.onBulbRenameSucceed(newName);
    }
    dismiss();
  }

  @Override
  public void onUnBindBulbSucceed() {
    if (callBackListener != null) {
      callBackListener.onBulbDeleteSucceed(bulb);
    }
    dismiss();
  }

  @Override
  public void onDownLoadFirmwareSucceed(BeanFirmware firmware) {
    if(pbDownlodFirware != null && pbDownlodFirware.isShowing()) {
      pbDownlodFirware.dismiss();
    }
    startOTA(firmware);
  }

  /**
   * Horizontal progress dialog that can't be cancelled by back or an outside touch. Its button
   * only hides it: the OTA thread keeps running, and otaProgress stops updating because it checks
   * isShowing.
   */
  private void otaDialog() {
    pbOTA = new ProgressDialog(managerActivity);
    pbOTA.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    pbOTA.setCancelable(false);
    pbOTA.setCanceledOnTouchOutside(false);
    pbOTA.setIcon(R.mipmap.ic_launcher);
    pbOTA.setTitle(R.string.upgrade);
    pbOTA.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.background), new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        pbOTA.dismiss();
      }
    });
    pbOTA.setMessage(getString(R.string.upgrading));
    pbOTA.show();
  }

  /**
   * Dialog shown during the firmware lookup and download. Its button hides it without stopping the
   * requests, so onDownLoadFirmwareSucceed still goes on to the update prompt.
   */
  private void firwareDialog() {
    pbDownlodFirware = new ProgressDialog(managerActivity);
    pbDownlodFirware.setCancelable(false);
    pbDownlodFirware.setCanceledOnTouchOutside(false);
    pbDownlodFirware.setIcon(R.mipmap.ic_launcher);
    pbDownlodFirware.setTitle(R.string.firware_download);
    pbDownlodFirware.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.background), new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        pbDownlodFirware.dismiss();
      }
    });
    pbDownlodFirware.show();
  }

  @Override
  public void otaProgress(String deviceId, long progress) {
    // Progress for other devices is ignored, and so are updates after the dialog has been hidden.
    // The long value is cast to int before it is applied.
    if (pbOTA.isShowing() && bulb.getDevice_id().equals(deviceId)) {
      pbOTA.setProgress((int)progress);
    }
  }

  @Override
  public void otaEnd(String deviceId) {
    // The flashed version is written onto the bulb only for this bulb's id, but the sheet closes
    // for any device id.
    if (bulb.getDevice_id().equals(deviceId)) {
      bulb.setVersion(pendingVersion);
    }
    if (pbOTA.isShowing() && bulb.getDevice_id().equals(deviceId)) {
      pbOTA.dismiss();
    }
    dismiss();
  }

  @Override
  public void otaFail() {

  }

  @Override
  public void onDestroy() {
    // Hides any progress dialogs still showing and drops the connection map. It also detaches the
    // presenter, so responses that arrive later no longer call back into this fragment.
    super.onDestroy();
    if (pbOTA != null && pbOTA.isShowing()) {
      pbOTA.dismiss();
    }

    if (pbDownlodFirware != null && pbDownlodFirware.isShowing()) {
      pbDownlodFirware.dismiss();
    }

    if (connBulbMap != null) {
      connBulbMap.clear();
      connBulbMap = null;
    }

    presenter.onDetach();
  }
}
