/*
 * Same feature list as the studio screen's, but for the tank screen: rows and the change-position
 * button open MoreActivity using TankBulbActivity's static bulbList and bulbTitle. A tapped row
 * passes its item name as a String key. MoreActivity resolves that key in TankBulbActivity.tankMap
 * only when BulbStudioActivity.map is empty; otherwise it looks in the studio map. The button
 * passes int 100, which opens PositionFragment.
 */
package net.obdatix.obdatix.ui.bulb.more;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import net.obdatix.obdatix.R;
import net.obdatix.obdatix.adapter.MoreItemAdapter;
import net.obdatix.obdatix.listener.MoreItemListener;
import net.obdatix.obdatix.mvp.base.BaseFragment;
import net.obdatix.obdatix.ui.bulb.TankBulbActivity;

public class MoreFragmentTank extends BaseFragment implements View.OnClickListener, MoreItemListener {

    private static final String TAG = "MoreFragmentTank";
    private RecyclerView recyclerView;
    private MoreItemAdapter itemAdapter;
    private Button btPo;

    @Override
    public View getCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_more, container, false);
    }

    @Override
    public void initHolder(View view) {
        super.initHolder(view);
        recyclerView = view.findViewById(R.id.rv_more);
        btPo = view.findViewById(R.id.bt_change_position);
        // Draws a gray divider between the rows of the vertical list.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(mActivity, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(mActivity, R.drawable.shape_driver_gray));
        recyclerView.addItemDecoration(dividerItemDecoration);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));

    }

    @Override
    public void bindListener(View view) {
        btPo.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // This fragment receives the adapter's row callbacks as the MoreItemListener.
        itemAdapter = new MoreItemAdapter(mActivity, this);
        recyclerView.setAdapter(itemAdapter);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.bt_change_position:
                if (TankBulbActivity.bulbTitle != null) {
                    // The literal 100 selects the Integer overload, so MoreActivity opens
                    // PositionFragment.
                    MoreActivity.start(mActivity, TankBulbActivity.bulbList, TankBulbActivity.bulbTitle, 100);
                }
                break;
        }
    }

    @Override
    public void getItemName(int position, String itemName) {
        if (TankBulbActivity.bulbTitle != null) {
            // Passes the item name as the fragment-map key MoreActivity looks up.
            MoreActivity.start(mActivity, TankBulbActivity.bulbList, TankBulbActivity.bulbTitle, itemName);
        }

    }

    /**
     * Left empty; row selection is handled through getItemName.
     */
    @Override
    public void ItemClick(int position) {

    }
}
