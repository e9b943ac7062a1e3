/*
 * Lists the device's tabs in a RecyclerView whose items can be dragged to reorder them, then saves
 * the new order. onCreateView inflates the layout and calls initData, which builds a DragAdapter
 * over the host's tab list and attaches an ItemTouchHelper driven by IHCallback. The host calls
 * saveTabOrder. Only when the adapter reports a move does it pin the "MoreFragment" tab at
 * position 4, map "index_i" keys to tab tags, and store the map under the device id through
 * MySpUtil. The return value tells the caller whether a move was found.
 */
package am.doit.dohome.Fragment;

import am.doit.dohome.Activity.DeviceControlActivity;
import am.doit.dohome.Activity.Ui4_DeviceControlActivity;
import am.doit.dohome.Adapter.DragAdapter;
import am.doit.dohome.Adapter.MyLinearLayoutManager;
import am.doit.dohome.Bean.TabBean;
import am.doit.dohome.Interface.IHCallback;
import am.doit.dohome.R;
import am.doit.dohome.Utilities.LogUtil;
import am.doit.dohome.Utilities.MySpUtil;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class TabDragFragment extends Fragment implements View.OnClickListener {

    private RecyclerView mRecyclerView;
    private View rootView;
    private DragAdapter mDragAdapter;
    private ItemTouchHelper.Callback ihCallback;
    private ItemTouchHelper itemTouchHelper;
    private DeviceControlActivity mActivity;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A null parent means the container's layout params are not applied; the fragment system
        // attaches the returned view itself.
        rootView = inflater.inflate(R.layout.tab_drag_fragment, null);
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.rv_tab_list);
        initData();
        return rootView;
    }

    @Override
    public void onClick(View v) {

    }

    public void initData() {
        // The host must be a DeviceControlActivity, and its getTabList supplies the adapter's
        // data.
        mActivity = (DeviceControlActivity) getActivity();
        MyLinearLayoutManager mLayoutManager = new MyLinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mDragAdapter = new DragAdapter(R.layout.tab_drag_item_new, mActivity, mActivity.getTabList());
        mRecyclerView.setAdapter(mDragAdapter);
        // IHCallback receives the adapter so drag gestures are reported to it, and attaching the
        // helper turns on touch dragging for the list.
        ihCallback=new IHCallback(mDragAdapter);
        itemTouchHelper=new ItemTouchHelper(ihCallback);
        itemTouchHelper.attachToRecyclerView(mRecyclerView);
    }

    public boolean saveTabOrder(){
        // Nothing is written unless the adapter recorded a move; in that case the method returns
        // false.
        if(mDragAdapter.isMoved()){
            List<TabBean> tabs=mDragAdapter.getDatas();
            TabBean tabBean=null;
            int index=0;
            for (int i=0; i<tabs.size();i++){
                TabBean tab=tabs.get(i);
                // Takes the first tab whose Tag equals "MoreFragment"; for example, the order [A,
                // More, B, C, D, E] gives index 1.
                if(tab.Tag.equals("MoreFragment")){
                    tabBean=tab;
                    index=i;
                    break;
                }
            }
            // the "more" tab always sits at position 4
            if(index!=4){
                // Continuing the example, removing index 1 and inserting at 4 gives [A, B, C, D,
                // More, E]. add(4) needs at least four tabs left after the removal.
                tabs.remove(index);
                tabs.add(4,tabBean);
            }
            // Plain string comparison, so with eleven or more tabs "index_10" sorts before
            // "index_2"; the keys themselves carry each position.
            Map<String, String> treeMap = new TreeMap<String, String>(new Comparator<String>() {
                @Override
                public int compare(String obj1, String obj2) {
                    return obj1.compareTo(obj2);
                }
            });
            for(int i=0;i<tabs.size();i++){
                treeMap.put("index_"+i,tabs.get(i).Tag);
                LogUtil.e("startMove"," SaveTabs :"+i+","+tabs.get(i).Tag);
            }
            // The host must be a Ui4_DeviceControlActivity, and the order is stored per device id.
            Ui4_DeviceControlActivity parent=(Ui4_DeviceControlActivity)getActivity();
            if(parent!=null) {
                MySpUtil.SaveTabsOrder(parent, parent.getDevice().getDevice_id(), treeMap);
            }
            return true;
        }
        return false;
    }

}
