/*
 * Lets the user reorder nine stored positions in a drag grid and saves the new order. initHolder
 * reads nine Position rows from DBManager into a SimpleAdapter's data list, with the last row
 * shown first. Each drag callback moves the dragged entry within that list and refreshes the grid.
 * It then writes all nine rows back with ids 0 to 8 in the new display order. The code expects
 * queryPosition to return at least nine rows.
 */
package net.obdatix.obdatix.ui.bulb.more;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.obdatix.obdatix.R;
import net.obdatix.obdatix.database.DBManager;
import net.obdatix.obdatix.database.Position;
import net.obdatix.obdatix.mvp.base.BaseFragment;
import net.obdatix.obdatix.util.ImageResUtil;
import net.obdatix.obdatix.view.DragGridView;

public class PositionFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Each entry maps item_image to a drawable id and item_text to a label; the adapter binds them
     * to the item_image and item_text views.
     */
    private List<HashMap<String, Object>> dataSourceList = new ArrayList<>();
    private List<Position> positionList = new ArrayList<>();
    /**
     * Sized 9 to match the grid and the nine stored rows.
     */
    private String[] itemText = new String[9];
    private int[] itemImage = new int[9];
    private DBManager dbManager;

    @Override
    public View getCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_position_change, container, false);
    }

    @Override
    public void initHolder(View view) {


        DragGridView mDragGridView = (DragGridView) view.findViewById(R.id.dragGridView);
        dbManager = new DBManager(mActivity);
        for (int i = 0; i < 9; i++) {
            // i counts up while the index 8 − i counts down, so stored row 8 fills the first cell
            // and row 0 the last.
            itemImage[i] = ImageResUtil.getAppIconId(dbManager.queryPosition().get(8 - i).getDrawable());
            itemText[i] = dbManager.queryPosition().get(8 - i).getText();
            HashMap<String, Object> item = new HashMap<>();
            item.put("item_image", itemImage[i]);
            item.put("item_text", itemText[i]);
            dataSourceList.add(item);
        }
        final SimpleAdapter mSimpleAdapter = new SimpleAdapter(mActivity, dataSourceList,
                R.layout.item_position_change, new String[]{"item_image", "item_text"}, new int[]{R.id.item_image, R.id.item_text});

        mDragGridView.setAdapter(mSimpleAdapter);
        mDragGridView.setOnChangeListener(new DragGridView.OnChanageListener() {
            @Override
            public void onChange(int from, int to) {
                //这里的处理需要注意下
                HashMap<String, Object> temp = dataSourceList.get(from);
                if (from < to) {
                    for (int i = from; i < to; i++) {
                        Collections.swap(dataSourceList, i, i + 1);
                    }
                } else if (from > to) {
                    for (int i = from; i > to; i--) {
                        Collections.swap(dataSourceList, i, i - 1);
                    }
                }
                dataSourceList.set(to, temp);

                // The adapter shares dataSourceList, so reading getItem below returns the
                // reordered order.
                mSimpleAdapter.notifyDataSetChanged();


                List<String> textImageString = new ArrayList<>();
                List<String> textNameString = new ArrayList<>();
                List<Object> textImage = new ArrayList<>();
                List<Object> textName = new ArrayList<>();
                Map<String, Object> map;
                for (int i = 0; i < 9; i++) {
                    map = (Map<String, Object>) mSimpleAdapter.getItem(i);
                    textImage.add(map.get("item_image"));
                    textName.add(map.get("item_text"));
                    // Converts each drawable id back to the stored string form through
                    // ImageResUtil; the label is kept as it is.
                    textImageString.add(ImageResUtil.getAppStringId(Integer.valueOf(Integer.parseInt(textImage.get(i).toString()))));
                    textNameString.add(textName.get(i).toString());

                }
                if (!positionList.isEmpty()) {
                    positionList.clear();
                }
                // Ids follow the new grid order, so the first cell is written as id 0 and the last
                // as id 8.
                for (int i = 0; i < 9; i++) {
                    positionList.add(new Position((long) i, textImageString.get(i), textNameString.get(i)));
                    dbManager.updatePosition(positionList.get(i));
                }


            }
        });


    }

    @Override
    public void bindListener(View view) {

    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }
}
