/*
 * Shows a full-screen popup listing read-only facts about one device as key/value rows, and copies
 * some values to the clipboard on long press. setDevice must be called before the popup is shown,
 * because onCreate runs initTopbar and it reads the device name. initRecyclerView then builds the
 * rows in a fixed order, and the long-press handler picks copyable rows by their position in that
 * order. The type label comes from getdevType and the copy goes through onClickCopy.
 */
package am.doit.dohome.MyView.Popup;

import am.doit.dohome.Adapter.BaseViewHolder;
import am.doit.dohome.Adapter.MyBaseAdapter;
import am.doit.dohome.Device.BaseDevice;
import am.doit.dohome.Device.Fan;
import am.doit.dohome.Device.Light;
import am.doit.dohome.Device.OTPLight;
import am.doit.dohome.Device.Plug;
import am.doit.dohome.Device.Robot;
import am.doit.dohome.MyView.RecyclerView.MyBaseDecoration;
import am.doit.dohome.MyView.RecyclerView.MySimpleDividerLookup;
import am.doit.dohome.R;
import am.doit.dohome.Utilities.ColorUtil;
import am.doit.dohome.Utilities.TimezoneHelper;
import am.doit.dohome.Utilities.ToastUtil;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lxj.xpopup.impl.FullScreenPopupView;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public class DevInfoPopupView extends FullScreenPopupView {

    /**
     * Kept so resource strings can be read and the clipboard service looked up after construction.
     */
    private Context mContext;
    /**
     * Fetched lazily on the first copy and reused after that.
     */
    private ClipboardManager mClipboardManager=null;
    private BaseDevice mDevice;

    public void setDevice(BaseDevice mDevice) {
        this.mDevice = mDevice;
    }

    public DevInfoPopupView(@NonNull Context context) {
        super(context);
        this.mContext = context;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        // Passing true gives black title text and a black back arrow over the transparent top bar.
        initTopbar(true);
        initRecyclerView();
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_dev_base_info;
    }

    public void initTopbar(boolean isBlack){
        View root = findViewById(R.id.topbar_root);
        root.setBackgroundColor(Color.TRANSPARENT);

        TextView title = findViewById(R.id.topbar_title);
        title.setTextColor(isBlack?Color.BLACK:Color.WHITE);
        // This throws if setDevice was not called first.
        title.setText(mDevice.getDevice_name());

        ImageView back = findViewById(R.id.topbar_left);
        back.setImageResource(isBlack?R.drawable.topbar_back_black:R.drawable.topbar_back_white);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow only closes this popup.
                DevInfoPopupView.this.dismiss();
            }
        });

        View right = findViewById(R.id.topbar_right);
        // INVISIBLE rather than GONE keeps the right slot's space, so the title layout stays the
        // same.
        right.setVisibility(View.INVISIBLE);
    }

    /**
     * 绑定recyclerView
     */
    private void initRecyclerView(){
        RecyclerView recyclerView = findViewById(R.id.dev_info_list);

        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));

        // Each entry is {label, value}, bound to item_key and item_value in this order.
        final ArrayList<String[]> list = new ArrayList<>();
        boolean isOTP=false;
//        devType
        if(mDevice!=null){
            String deviceId = mDevice.getDevice_id();
            // IDs containing one of these OTP markers are treated as always local, and they skip
            // the MAC, timezone and version rows.
            isOTP=(deviceId.contains("_DT-OTP-WY")||
                    deviceId.contains("_DT-OTP-WYRGB")||
                    deviceId.contains("_DT-OTP-STRIP"));

            list.add(new String[]{mContext.getString(R.string.device_type),getdevType()});
//        devLocal
            if(isOTP){
                // OTP devices are always reported as local, whatever getLocal returns.
                list.add(new String[]{mContext.getString(R.string.device_network),mContext.getString(R.string.local_device)});
            }else {
                list.add(new String[]{mContext.getString(R.string.device_network),
                        mContext.getString(mDevice.getLocal()?R.string.local_device:R.string.remote_device)});
            }
//        devId
            list.add(new String[]{mContext.getString(R.string.device_id),mDevice.getDevice_id()});
            if(!isOTP){
//        devMac
                String mac = mDevice.getDevice_id();
                // The MAC is the part of the ID before the first underscore, so this assumes the
                // ID contains one.
                mac = mac.substring(0,mac.indexOf("_"));
                list.add(new String[]{mContext.getString(R.string.device_mac),mac});
//        devTimeZone
                int timezone = mDevice.getTimezone();;
                // A timezone of -1 shows the unknown string instead of a GMT offset.
                if(timezone==-1){
                    list.add(new String[]{mContext.getString(R.string.tab_timezone),mContext.getString(R.string.unknown)});
                }else{
                    // The hour and minute parts are combined into one GMT label by TimezoneHelper.
                    String gmtStr = TimezoneHelper.getGMTStr(timezone, mDevice.getTimezoneMinute());
                    list.add(new String[]{mContext.getString(R.string.tab_timezone), gmtStr});
                }
//        devVersion
                list.add(new String[]{mContext.getString(R.string.device_version),mDevice.getDevVersion()});
            }

//        devOEM
            list.add(new String[]{mContext.getString(R.string.manufacturer),"DoHome"});
        }


        final MyBaseAdapter<String[]> adapter = new MyBaseAdapter<String[]>(R.layout.item_key_value,mContext,list,false) {
            @Override
            public void bindViewHolder(BaseViewHolder holder, final String[] item, final int pos) {
                holder.setTextView(R.id.item_key,item[0]);
                holder.setTextView(R.id.item_value,item[1]);
                holder.setLongClickListener(R.id.item_key_value, new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                         // Only the first row (device type) and the second-to-last row can be
                         // copied. For a non-OTP device the list has 7 rows, so size-2 is 5, the
                         // version row. For an OTP device it has 4 rows, so size-2 is 2, the
                         // device ID row.
                         if(pos==0 ||pos==mDatas.size()-2){
                            onClickCopy(item[1]);
                            return true;
                        }
                        // Returning false lets the long press pass through on rows that cannot be
                        // copied.
                        return false;
                    }
                });
            }
        };
        recyclerView.setAdapter(adapter);

        MyBaseDecoration decoration = new MyBaseDecoration();
        int padding = ColorUtil.dp2px(5);
        // Draws 1-pixel gray dividers, inset by 5dp on each side.
        decoration.setDividerLookup(new MySimpleDividerLookup(1,getResources().getColor(R.color.plugBgGray),padding,padding));
        recyclerView.addItemDecoration(decoration);

    }


    @NotNull
    private String getdevType() {
        // The first instanceof match wins, so the order of these checks decides the label for any
        // class that matches more than one of them.
        if(mDevice instanceof Light){
            return mContext.getString(R.string.dev_type_name_light);
        }else if(mDevice instanceof Plug){
            return mContext.getString(R.string.dev_type_name_plug);
        }else if(mDevice instanceof Fan){
            return mContext.getString(R.string.dev_type_name_fan);
        }else if(mDevice instanceof Robot){
            return mContext.getString(R.string.dev_type_name_robot);
        } else if(mDevice instanceof OTPLight){
            return mContext.getString(R.string.dev_type_name_bt_light);
        }else{
            return mContext.getString(R.string.unknown);
        }
    }

    //拷贝到粘贴板
    public void onClickCopy(String value) {

        // The service is looked up only once and cached in the field.
        if(mClipboardManager ==null){
            mClipboardManager =(ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        }
        // If the clipboard service is unavailable, the copy is silently skipped and no toast is
        // shown.
        if(mClipboardManager==null){
                return;
            }
        mClipboardManager.setText(value);
        // The toast echoes the copied value so the user can see what was placed on the clipboard.
        ToastUtil.showToast(mContext,value +" 已复制");
    }
}
