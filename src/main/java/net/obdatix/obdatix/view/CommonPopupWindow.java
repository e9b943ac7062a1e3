/*
 * Shows a layout inflated from a resource as a focusable popup just below an anchor view and
 * reports which child was tapped. The constructor builds the window and puts a click listener on
 * each direct child of the layout's root. show dims the activity window to 0.6 alpha before
 * showing, and the dismiss listener restores full alpha however the popup closes: by a child tap,
 * by dismiss or by a tap outside.
 */
package net.obdatix.obdatix.view;

import android.graphics.drawable.Drawable;
import android.support.annotation.LayoutRes;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import net.obdatix.obdatix.R;

/**
 * 通用的PopupWindow
 */
public class CommonPopupWindow {
    private PopupWindow popupWindow;
    private View mParentView;
    private AppCompatActivity mContext;


    /**
     * 带参数的构造方法
     *
     * @param context  上下文
     * @param layoutId 需要显示的布局文件
     * @param parent   父View
     */
    public CommonPopupWindow(final AppCompatActivity context, @LayoutRes int layoutId, View parent, final OnPopupItemClickListener itemClickListener) {
        this.mContext = context;
        this.mParentView = parent;
        // The layout's root must be a ViewGroup for the cast below; only its direct children get
        // click listeners, so taps on nested views are not reported.
        ViewGroup mContentView;
        //获取需要显示的布局文件
        mContentView = (ViewGroup) LayoutInflater.from(context).inflate(layoutId, null);
        //创建PopupWindow对象
        popupWindow = new PopupWindow(mContentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        //为子View单独设置点击监听器
        for (int i = 0; i < mContentView.getChildCount(); i++) {
            mContentView.getChildAt(i).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // With a null listener a tap neither closes the popup nor reports anything.
                    if (itemClickListener != null) {
                        // Dismissing first restores the window alpha before the callback runs.
                        dismiss();
                        //传递当前点击的View的id值
                        itemClickListener.onPopupItemClickListener(v.getId());
                    }
                }
            });
        }
        //设置PopupWindow关闭监听器
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                //将透明度重置过来
                WindowManager.LayoutParams lp = context.getWindow().getAttributes();
                lp.alpha = 1.0f;
                context.getWindow().setAttributes(lp);
            }
        });
        //设置PopupWindow的背景
        Drawable drawable = context.getResources().getDrawable(R.drawable.home_popup_corner_round_bg);
        popupWindow.setBackgroundDrawable(drawable);
        //设置PopupWindow以外部分是否允许触摸
        popupWindow.setOutsideTouchable(true);
        //更新UI
        popupWindow.update();
    }

    /**
     * 弹窗出现
     */
    public void show() {
        // The isShowing check keeps a second call from dimming the window again or showing the
        // popup twice.
        if (popupWindow != null && !popupWindow.isShowing()) {
            //设置背景图标的透明度，在Android系统中，1为不透明，0为完全透明
            WindowManager.LayoutParams lp = mContext.getWindow().getAttributes();
            lp.alpha = 0.6f;
            mContext.getWindow().setAttributes(lp);
            int[] location = new int[2];
            mParentView.getLocationOnScreen(location);
            // Screen coordinates put the popup's top-left at the anchor's bottom-left corner.
            popupWindow.showAtLocation(mParentView, Gravity.NO_GRAVITY,
                    location[0], location[1] + mParentView.getHeight());
        }
    }

    /**
     * 弹窗消失
     */
    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * 弹窗子元素点击接口
     */
    public interface OnPopupItemClickListener {

        /**
         * 弹窗内子元素被点击，弹窗随之消失
         *
         * @param id 弹窗内子元素id
         */
        void onPopupItemClickListener(int id);
    }

}
