/*
 * Hosts a fixed-width tab bar and a non-swiping view pager for timer-related pages, with two fixed
 * tab titles. initData captures the host activity, and initView then builds the tabs and the
 * pager. The pager's adapter reads page fragments and titles by position from two lists owned by
 * this fragment, and onDestroyView clears and nulls both lists. Visibility changes are only
 * logged, and are also shown as a toast when Globals.DEBUG is set.
 */
package am.doit.dohome.Fragment;

import am.doit.dohome.Activity.StripControlActivity;
import am.doit.dohome.Component.NoScrollViewPager;
import am.doit.dohome.Global.Globals;
import am.doit.dohome.R;
import am.doit.dohome.Utilities.LogUtil;
import am.doit.dohome.Utilities.ToastUtil;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class StripTimeTaskFragment extends BaseFragmentNew {
    /**
     * Host activity, used as the Context for resolving tab colors.
     */
    private StripControlActivity parent;


    private StripDelayerFragment mDelayerFrag;
    private StripTimerFragment mTimerFrag;

    private NoScrollViewPager mViewPager;
    private TabLayout mTabLayout;




    private ArrayList<Fragment> mPageFrags;
    private List<String> mTabTitles;


    @Override
    protected int setContentView() {
        return R.layout.fragment_timer_task;
    }

    @Override
    protected void HandleFragmentVisible(boolean visible) {
        // Skip when the fragment is not attached, because the toast needs a live context.
        if(getActivity()==null){
            return;
        }
        LogUtil.e(LogUtil.F,"=== TimeTaskFrag"+ "==> "+(visible?"显示":"隐藏"));
        if(Globals.DEBUG)ToastUtil.showToast(mContext,"TimeTaskFrag"+"==> "+(visible?"显示":"隐藏"));
    }


    @Override
    protected void initData() {
        parent = (StripControlActivity) mActivity;
    }

    @Override
    protected void initView() {
        initTabAndPager();
    }

    private void initTabAndPager(){
        mTabLayout = mRootView.findViewById(R.id.tab_layout_timer_task);
        mViewPager = mRootView.findViewById(R.id.view_pager_timer_task);


        mTabLayout.setTabMode(TabLayout.MODE_FIXED);
        // Unselected tab text is dark gray and the selected tab is white.
        mTabLayout.setTabTextColors(ContextCompat.getColor(parent, R.color.myGrayDark), ContextCompat.getColor(parent, R.color.White));
        mTabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(parent, R.color.myGrayLight));
        mTabTitles = new ArrayList<>();
        mTabTitles.add("定时");
        mTabTitles.add("倒计时");
        // The adapter counts pages from this list each time it is queried, so the pager shows
        // exactly as many pages as the list holds.
        mPageFrags =new ArrayList<>();

        // The child fragment manager makes the page fragments owned by, and removed along with,
        // this fragment. setupWithViewPager runs after the adapter is set, so the tabs are built
        // from getPageTitle.
        mViewPager.setAdapter(new ContentPagerAdapter(getChildFragmentManager()));
        mTabLayout.setupWithViewPager(mViewPager);
    }


    class ContentPagerAdapter extends FragmentPagerAdapter {
        public ContentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // getPageTitle uses the same position, so mTabTitles must have at least as many
            // entries as mPageFrags.
            return (Fragment)mPageFrags.get(position);
        }


        @Override
        public int getCount() {
            return mPageFrags.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTabTitles.get(position);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The lists are nulled after super, so any adapter call after this point would throw
        // NullPointerException.
        if(mTabTitles!=null){
            mTabTitles.clear();
            mTabTitles=null;
        }

        if(mPageFrags!=null){
            mPageFrags.clear();
            mPageFrags=null;
        }
        // Forwards teardown to the delayer page when one is held.
        if(mDelayerFrag!=null){
            mDelayerFrag.onDestroyView();
        }
    }


}
