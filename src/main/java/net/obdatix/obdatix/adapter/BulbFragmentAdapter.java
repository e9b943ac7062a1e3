package net.obdatix.obdatix.adapter;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.obdatix.obdatix.R;

/**
 * One page per fragment of the list given to setFragmentsData, plus the custom tab views
 * (icon above name) for the TabLayout set up with the pager.
 */
public class BulbFragmentAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments;

    public BulbFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setFragmentsData(List<Fragment> fragments) {
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // The studio pages may hold null for a label with no fragment; that page stays empty.
        Fragment fragment = fragments.get(position);
        return fragment != null ? fragment : new Fragment();
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    public View getTabView(int position, Context context, int[] nameResIds, int[] drawableRes, TabLayout tabLayout) {
        return getTabView(position, context, context.getString(nameResIds[position]), drawableRes, tabLayout);
    }

    public View getTabView(int position, Context context, String[] names, int[] drawableRes, TabLayout tabLayout) {
        return getTabView(position, context, names[position], drawableRes, tabLayout);
    }

    private View getTabView(int position, Context context, String name, int[] drawableRes, TabLayout tabLayout) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_tab, tabLayout, false);
        ((ImageView) view.findViewById(R.id.iv_tab_icon)).setImageResource(drawableRes[position]);
        ((TextView) view.findViewById(R.id.tv_tab_name)).setText(name);
        return view;
    }
}
