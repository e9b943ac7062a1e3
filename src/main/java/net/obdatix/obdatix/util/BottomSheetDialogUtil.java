/*
 * Builds bottom sheet menus from a layout whose root must be a LinearLayout. Each direct child of
 * that root becomes a menu item whose click goes to the listener and then closes the sheet. The
 * second variant also writes a name into the text view of known rename rows and hides the
 * scene-manager row. Nested views get no listener of their own.
 */
package net.obdatix.obdatix.util;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.design.widget.BottomSheetDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.obdatix.obdatix.R;

/**
 * Describe: 封装底部弹出菜单
 */
public class BottomSheetDialogUtil {


    /**
     * Receives the clicked child view itself, so callers tell items apart by its id.
     */
    public interface OnSheetDialogItemClickListener {
        void onSheetDialogItemClickListener(View view);
    }


    /**
     * 弹出底部弹出菜单
     * @param context
     * @param contentLayoutId
     */
    public static void showBottomSheetDialog(Context context, @LayoutRes int contentLayoutId, final OnSheetDialogItemClickListener listener) {
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(context);
        LinearLayout linearLayout = (LinearLayout)View.inflate(context, contentLayoutId, null);
        for(int i=0; i<linearLayout.getChildCount(); i++) {
            linearLayout.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With a null listener, clicks do nothing and the sheet stays open. The sheet
                    // closes only after a click has been delivered.
                    if(listener != null) {
                        listener.onSheetDialogItemClickListener(v);
                        bottomSheetDialog.dismiss();
                    }

                }
            });
        }

        bottomSheetDialog.setContentView(linearLayout);
        bottomSheetDialog.show();
    }

    /**
     * 弹出不同类型底部弹出菜单 in homefragment
     * @param context
     * @param contentLayoutId
     * @param deviceName
     */
    public static void showHomeBulbBottomSheetDialog(Context context, @LayoutRes int contentLayoutId,String deviceName, OnSheetDialogItemClickListener listener) {
        // Copied into a final local because the anonymous listener below can only capture final or
        // effectively final variables.
        final OnSheetDialogItemClickListener finalListener = listener;
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(context);
        LinearLayout linearLayout = (LinearLayout)View.inflate(context, contentLayoutId, null);
        for(int i=0; i<linearLayout.getChildCount(); i++) {
            View childAt = linearLayout.getChildAt(i);
            TextView textView = null;
            // Children whose id is not listed get only the click listener and keep their text.
            switch (childAt.getId()) {
                case R.id.rl_group_rename:
                    textView = (TextView) childAt.findViewById(R.id.tv_group_name);
                    break;
                case R.id.rl_device_rename:
                    textView = (TextView) childAt.findViewById(R.id.tv_device_name);
                    break;
                case R.id.rl_scene_rename:
                    textView = (TextView) childAt.findViewById(R.id.tv_scene_name);
                    break;
                case R.id.tv_scene_manager:
                    // The row is hidden but still gets a listener in the loop below.
                    childAt.setVisibility(View.GONE);
                    break;
            }

            // The same deviceName is shown in whichever rename row is present, whether group,
            // device or scene.
            if(textView != null) textView.setText(deviceName);
            childAt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(finalListener != null) {
                        finalListener.onSheetDialogItemClickListener(v);
                        bottomSheetDialog.dismiss();
                    }

                }
            });
        }

        bottomSheetDialog.setContentView(linearLayout);
        bottomSheetDialog.show();
    }
}
