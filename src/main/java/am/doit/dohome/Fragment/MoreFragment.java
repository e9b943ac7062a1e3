/*
 * Lists the host's tabs from index 4 onward, followed by an added "change order" entry, and
 * forwards a tapped row to the host as a tab page. Row position p maps back to tab index p+4, so
 * the first row opens tab 4.
 */
package am.doit.dohome.Fragment;

import am.doit.dohome.Activity.DeviceControlActivity;
import am.doit.dohome.Adapter.MoreFragmentAdapter;
import am.doit.dohome.Bean.TabBean;
import am.doit.dohome.R;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class MoreFragment extends Fragment implements AdapterView.OnItemClickListener {

    private ListView list;
    private MoreFragmentAdapter mAdapter;
    private DeviceControlActivity mActivity;
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.tab_more_fragment, null);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host must be a DeviceControlActivity for this cast to succeed.
        mActivity = (DeviceControlActivity )getActivity();
        List<TabBean> tabLists=mActivity.getTabList();
        List<TabBean> mList=new ArrayList<>();
        // Skips the first four tabs; with six tabs, the rows are tabs 4 and 5 followed by the
        // added entry.
        for(int i=4;i<tabLists.size();i++){
            mList.add(tabLists.get(i));
        }


        // The added entry has id 10 and uses the sync icon for both states; it sits at position
        // tabLists.size() - 4, so tapping it asks for page tabLists.size().
        mList.add(new TabBean(10,getString(R.string.change_order),R.drawable.sync, R.drawable.sync,"TabDragFragmen"));
        list = rootView.findViewById(R.id.more_fragment_list);
        mAdapter = new MoreFragmentAdapter(getContext(), mList);
        list.setOnItemClickListener(this);

        list.setAdapter(mAdapter);
    }

    /**
     * Adds 4 to undo the offset of the skipped tabs before asking the host to switch pages.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ((DeviceControlActivity )getActivity()).goToNextPage(position+4,true);
    }
}
