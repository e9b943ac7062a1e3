/*
 * Shows a full-screen help popup with two rows: usage instructions and FAQ. Tapping a row builds a
 * localized help URL for the current device and opens it in SpeakerActivity. setDevice must be
 * called before the popup is shown, because initTopbar and the click handlers both read the
 * device. The row IDs defined below are what route a click to the right URL variant and web-view
 * index.
 */
package am.doit.dohome.MyView.Popup;

import am.doit.dohome.Activity.SpeakerActivity;
import am.doit.dohome.Adapter.BaseViewHolder;
import am.doit.dohome.Adapter.MyBaseAdapter;
import am.doit.dohome.Bean.BaseItemBean;
import am.doit.dohome.Device.BaseDevice;
import am.doit.dohome.MyView.RecyclerView.MyBaseDecoration;
import am.doit.dohome.MyView.RecyclerView.MySimpleDividerLookup;
import am.doit.dohome.R;
import am.doit.dohome.Utilities.ColorUtil;
import am.doit.dohome.Utilities.Constants;
import am.doit.dohome.Utilities.LogUtil;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lxj.xpopup.impl.FullScreenPopupView;

import java.util.ArrayList;

public class FAEPopupView extends FullScreenPopupView {

    private Context mContext;
    /**
     * Row IDs stored in BaseItemBean.Id and matched in the click switch; they only need to be
     * distinct from each other.
     */
    private static final int SET_INSTRUCTIONS=0x1001;
    private static final int SET_FAQ=0x1002;

    private BaseDevice mDevice;

    public void setDevice(BaseDevice mDevice) {
        this.mDevice = mDevice;
    }

    public FAEPopupView(@NonNull Context context) {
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
        return R.layout.popup_fae;
    }

    public void initTopbar(boolean isBlack){
        View root = findViewById(R.id.topbar_root);
        root.setBackgroundColor(Color.TRANSPARENT);

        TextView title = findViewById(R.id.topbar_title);
        title.setTextColor(isBlack?Color.BLACK:Color.WHITE);
        // This throws if setDevice was not called before onCreate.
        title.setText(mDevice.getDevice_name());

        ImageView back = findViewById(R.id.topbar_left);
        back.setImageResource(isBlack?R.drawable.topbar_back_black:R.drawable.topbar_back_white);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FAEPopupView.this.dismiss();
            }
        });

        View right = findViewById(R.id.topbar_right);
        // INVISIBLE keeps the right slot's space so the title stays in place.
        right.setVisibility(View.INVISIBLE);
    }

    /**
     * 绑定recyclerView
     */
    private void initRecyclerView(){
        RecyclerView recyclerView = findViewById(R.id.fae_list);

        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));

        // The row order here is the display order: instructions first, then FAQ.
        ArrayList<BaseItemBean> list = new ArrayList<>();

        list.add(BaseItemBean.builder(mContext)
                .setId(SET_INSTRUCTIONS)
                .setKey(R.string.how_to_use)
                .build());

        list.add(BaseItemBean.builder(mContext)
                .setId(SET_FAQ)
                .setKey(R.string.faq)
                .build());
        MyBaseAdapter<BaseItemBean> adapter = new MyBaseAdapter<BaseItemBean>(R.layout.item_setting_fun,mContext,list,true) {
            @Override
            public void bindViewHolder(BaseViewHolder holder, final BaseItemBean item,final int position) {

                holder.setTextView(R.id.setting_title,item.Key);
                // These rows show only a title, so the state text is hidden.
                holder.setVisibility(R.id.setting_state,View.GONE);
                holder.setClickListener(R.id.setting_item, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Id is cast to int so it can be matched against the int constants.
                        switch ((int)item.Id){
                            case SET_INSTRUCTIONS://使用说明
                                Configuration configuration = getResources().getConfiguration();
                                // The URL template is filled with the UI language code, for
                                // example "en", plus the device type, the firmware version and a
                                // final flag: 0 here for instructions.
                                String url=String.format(Constants.SPEAKER_URL[15],configuration.locale.getLanguage(),mDevice.getDeviceType(),mDevice.getDevVersion(),0);
                                LogUtil.e(LogUtil.KEY,url);
                                // Index 7 is passed to SpeakerActivity as speakerIndex for the
                                // instructions page.
                                openWebView(url,7);
                                break;
                            case SET_FAQ://查看faq
                                Configuration configuration2 = getResources().getConfiguration();
                                // Same template as above, but the final flag is 1, which selects
                                // the FAQ variant.
                                String url2=String.format(Constants.SPEAKER_URL[15],configuration2.locale.getLanguage(),mDevice.getDeviceType(),mDevice.getDevVersion(),1);
                                LogUtil.e(LogUtil.KEY,url2);
                                // Index 8 marks the FAQ page for SpeakerActivity.
                                openWebView(url2,8);
                                break;
                        }
                    }
                });
            }
        };
        recyclerView.setAdapter(adapter);

        MyBaseDecoration decoration = new MyBaseDecoration();
        int padding = ColorUtil.dp2px(5);
        decoration.setDividerLookup(new MySimpleDividerLookup(1,getResources().getColor(R.color.plugBgGray),padding,padding));
        recyclerView.addItemDecoration(decoration);
    }


    public void openWebView(String url, int speakIndex){
        Intent intent =new Intent();
        intent.setClass(mContext,SpeakerActivity.class);
        Bundle bundle = new Bundle();
        // SpeakerActivity must read the "bundle" extra first, then "url" and "speakerIndex" from
        // inside it, because the values are nested rather than stored as top-level extras.
        bundle.putString("url",url);
        bundle.putInt("speakerIndex",speakIndex);
        intent.putExtra("bundle",bundle);
        mContext.startActivity(intent);
    }
}
