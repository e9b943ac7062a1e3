/*
 * Shows a full-screen guide of four setup images in a ViewPager that seems to loop without end,
 * with a row of dots that marks the current image. initHolder binds the views and the page
 * listener. initData builds one ImageView and one dot per image and then installs the adapter.
 * handleIntent replaces the title with the one passed to start. Page positions are reduced modulo
 * 4 both in the adapter and in onPageSelected, so the dot index and the image index always agree.
 */
package net.obdatix.obdatix.ui.guide;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import net.obdatix.obdatix.R;
import net.obdatix.obdatix.mvp.base.BaseActivity;
import net.obdatix.obdatix.util.StringUtil;

/**
 * 引导界面
 */
public class GuideActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private ViewPager vpGuide;  // 引导图片的展示
    private LinearLayout llPoint;   // 引导界面上的小圆点底部的点可以更改
    private TextView tvTitle;
    private ImageView ivBack;

    private int[] imageResIds;  // 引导界面图片
    private ArrayList<ImageView> imageViews;
    private int lastPosition;   // 记录上一个点的位置

    private static final String TITLE = "title";

    @Override
    protected int getContentViewId() {
        return R.layout.activity_guide;
    }

    /**
     * Puts the title into the extras under TITLE, where handleIntent reads it back. A null or
     * empty title leaves the layout's own title text in place.
     */
    public static void start(Context context, String title) {
        Intent starter = new Intent(context, GuideActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString(TITLE, title);
        starter.putExtras(bundle);
        context.startActivity(starter);

    }

    /**
     * 处理Intent携带的参数
     *
     * @param intent
     */
    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);
        String title = intent.getStringExtra(TITLE);
        // tvTitle must already be bound by initHolder when this runs.
        if (!StringUtil.isEmpty(title)) {
            tvTitle.setText(title);
        }
    }

    @Override
    protected void initHolder() {
        vpGuide = (ViewPager) findViewById(R.id.vp_guide);
        llPoint = (LinearLayout) findViewById(R.id.ll_point); // 底部的点可以更改
        tvTitle = (TextView) findViewById(R.id.tv_title_guide);
        ivBack = (ImageView) findViewById(R.id.iv_back_guide);
        vpGuide.setOnPageChangeListener(this);
    }

    @Override
    protected void initData() {
        imageResIds = new int[]{
                R.drawable.setup_step1, R.drawable.setup_step2,
                R.drawable.setup_step3, R.drawable.setup_step4
        };

        imageViews = new ArrayList<>();
        for (int i = 0; i < imageResIds.length; i++) {
            ImageView view = new ImageView(this);   // 建立图片对象
            view.setBackgroundResource(imageResIds[i]);
            imageViews.add(view);

            // 添加点
            View point = new View(this);
            point.setBackgroundResource(R.drawable.point_selector);
            // 布局参数
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(20, 20);
            if (i != 0) {   // 不是第一个点的话添加左边距
                params.leftMargin = 10;
            }
            // All dots start off, and initAdapter then turns on the first one.
            point.setEnabled(false);    // 默认点的显示状态
            llPoint.addView(point, params);
        }
        initAdapter();
        ivBack.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initAdapter(){
        // Must run after initData has added the dots, or getChildAt(0) returns null.
        llPoint.getChildAt(0).setEnabled(true); // 初始化显示第一个点被选中
        lastPosition = 0;
        vpGuide.setAdapter(new MyPagerAdapter());
        // Starting far from zero lets the user swipe backward as well as forward. 4000000 % 4 is
        // 0, so the first image and the first dot match.
        vpGuide.setCurrentItem(4000000);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Maps the virtual position onto one of the four images; for example, 4000001 gives 1.
        // This 4 must equal the number of images and dots.
        position = position % 4;
        llPoint.getChildAt(lastPosition).setEnabled(false);
        llPoint.getChildAt(position).setEnabled(true);
        lastPosition = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back_guide:
                finish();
                break;
        }
    }

    // 设置adpter
    class MyPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // The near-endless count makes the pager wrap, and instantiateItem maps each position
            // back onto the four views.
            return Integer.MAX_VALUE;
        }

        // 判断页面视图是否与对象对应
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        // 初始化条目
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            position = position % 4;
            // The same four views are reused, and a view can have only one parent. This works
            // while no more than four pages are attached at once.
            ImageView view = imageViews.get(position);
            container.addView(view);
            return view;
        }

        // 销毁条目
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Detaching the view frees it to be added again when its position comes back into
            // range.
            container.removeView((View) object);
        }
    }
}
