/*
 * Backs a two-level expandable list. Each header is one entry of groupNameArray, and its children
 * are the BulbItem list stored under that same name in mBulbMap. Each child row uses one of three
 * layouts (device, group or scene), chosen by comparing the header name with the devices, groups
 * and scenes string resources, and rows are cached by position in one SparseArray per kind. Taps,
 * long taps and power-button taps become calls on the single OnChildClickEventListener; for groups
 * and scenes the adapter first matches member device ids against bulbItemLists to hand over MyBulb
 * objects. The setters replace or update mBulbMap and then call notifyDataSetChanged, and clearAll
 * releases everything at the end.
 */
package net.obdatix.obdatix.adapter;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.obdatix.obdatix.R;
import net.obdatix.obdatix.database.DBGroup;
import net.obdatix.obdatix.database.DBScene;
import net.obdatix.obdatix.model.BulbItem;
import net.obdatix.obdatix.model.MyBulb;
import net.obdatix.obdatix.model.SceneBulb;
import net.obdatix.obdatix.util.LogUtil;
import net.obdatix.obdatix.util.StringUtil;

public class BulbHomeExpandableAdapter extends BaseExpandableListAdapter {

    private static final String TAG = "BulbHomeExpandableAdapter";
    private final LayoutInflater inflater;
    private final Context mContext;
    /**
     * Last view built for the header at position 0, handed out by getTopView; null until that
     * header has been drawn.
     */
    private View topView;
    /**
     * Child lists keyed by header name; a header with no entry here shows zero children.
     */
    private ArrayMap<String, List<BulbItem>> mBulbMap;
    /**
     * Header titles in display order; the array length is the header count and each title is also
     * the key into mBulbMap.
     */
    private String[] groupNameArray;
    /**
     * Row caches keyed by child position, one per row kind, so the same position in different
     * kinds never collides; clearAll empties and then nulls them.
     */
    private SparseArray<View> bulbViewMap;
    private SparseArray<View> groupViewMap;
    private SparseArray<View> sceneViewMap;
    private OnChildClickEventListener childClickListener;
    /**
     * Full device list used to turn the device ids held by groups and scenes into MyBulb objects.
     */
    private List<BulbItem> bulbItemLists;

    /**
     * Stores the header names and the device list as given; every header has zero children until a
     * setter fills mBulbMap.
     */
    public BulbHomeExpandableAdapter(Context context, String[] groupNameArray, List<BulbItem> bulbItemLists) {
        inflater = LayoutInflater.from(context);
        mContext = context;
        mBulbMap = new ArrayMap<>();
        bulbViewMap = new SparseArray<>();
        groupViewMap = new SparseArray<>();
        sceneViewMap = new SparseArray<>();

        this.groupNameArray = groupNameArray;

        this.bulbItemLists = bulbItemLists;
    }

    /**
     * 设置数据源
     *
     * @param datas 数据源集合
     */
    public void setBulbData(Map<String, List<BulbItem>> datas) {
        // Clearing first means a header missing from datas ends up with no children instead of
        // keeping its old list.
        mBulbMap.clear();
        mBulbMap.putAll(datas);
        notifyDataSetChanged();
    }

    /**
     * Only bulbItemList is stored, under the first header name, replacing whatever that header had
     * before.
     */
    public void addBulb(List<BulbItem> bulbItemList, List<BulbItem> bulbLists) {
        mBulbMap.put(groupNameArray[0], bulbItemList);
        notifyDataSetChanged();
    }

    /**
     * Like the other refresh methods below, this writes under groupNameArray[0] only, so every
     * other header keeps its current list.
     */
    public void refreshAll(List<BulbItem> bulbItemList) {
        mBulbMap.put(groupNameArray[0], bulbItemList);
        notifyDataSetChanged();
    }

    public void refreshBulb(List<BulbItem> bulbItemList) {
        mBulbMap.put(groupNameArray[0], bulbItemList);
        notifyDataSetChanged();
    }
    public void refreshGroup(List<BulbItem> bulbItemList) {
        mBulbMap.put(groupNameArray[0], bulbItemList);
        notifyDataSetChanged();
    }

    public void refreshScene(List<BulbItem> bulbItemList) {
        mBulbMap.put(groupNameArray[0], bulbItemList);
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return groupNameArray.length;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A header with no list in mBulbMap reports 0 children.
        return mBulbMap.get(groupNameArray[groupPosition]) != null ? mBulbMap.get(groupNameArray[groupPosition]).size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mBulbMap.get(groupNameArray[groupPosition]);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Expects the header to have a list; for a header without one this dereferences null, and
        // the list only avoids that because getChildrenCount reported 0.
        return mBulbMap.get(groupNameArray[groupPosition]).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, so a child id repeats across headers; for example, the first
        // row of every header has id 0.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public int getChildTypeCount() {
        // Must cover every value getChildType returns, which are the three constants 0, 1 and 2.
        return 3;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * 分组视图
     *
     * @param groupPosition
     * @param isExpanded
     * @param convertView
     * @param parent
     * @return
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Recycled header views carry their holder in the tag, so findViewById runs only when a
        // header is first inflated.
        GroupViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_home_group, parent, false);
            holder = new GroupViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }


        List<BulbItem> groupData = mBulbMap.get(groupNameArray[groupPosition]);

        // The title is the name plus the child count in full-width parentheses when the list is
        // non-empty; for example, a name with 3 items becomes name（3）. An empty or missing list
        // shows the bare name.
        StringBuilder sb = new StringBuilder();
        sb.append(groupNameArray[groupPosition]);
        if (groupData != null && groupData.size() > 0) {
            sb.append("（" + groupData.size() + "）");
        }
        holder.tvParentGroupName.setText(sb.toString());
        // Forced to selected first; the branch below then leaves it selected only when the header
        // is expanded, so the arrow state always matches isExpanded.
        holder.ivParentGroupExpand.setSelected(true);
        //展开
        if (isExpanded) {
            if (!holder.ivParentGroupExpand.isSelected()) {
                holder.ivParentGroupExpand.setSelected(true);
            }
        } else {
            if (holder.ivParentGroupExpand.isSelected()) {
                holder.ivParentGroupExpand.setSelected(false);
            }
        }
        //获取顶部的view(第一组view)
        if (groupPosition == 0) {
            // Records whichever view currently renders the first header; with view recycling this
            // can be a different view on each call.
            topView = convertView;
        }

        return convertView;
    }


    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildDeviceViewHolder deviceHolder = null;
        ChildGroupViewHolder groupHolder = null;
        ChildSceneViewHolder sceneHolder = null;

        int childType = getChildType(groupPosition, childPosition);

        switch (childType) {
            case ITEM_DEVICE_TYPE:
                // The convertView passed in is not consulted; rows come from the per-kind cache,
                // keyed by childPosition.
                if (bulbViewMap.get(childPosition) == null) {
                    convertView = inflater.inflate(R.layout.item_home_bulb_device, parent, false);
                    deviceHolder = new ChildDeviceViewHolder(convertView);
                    bulbViewMap.put(childPosition, convertView);
                    convertView.setTag(deviceHolder);
                } else {
                    // A cached device row is not reused: a fresh view and holder are inflated
                    // every time, and this new view gets no tag.
                    convertView = inflater.inflate(R.layout.item_home_bulb_device, parent, false);
                    deviceHolder = new ChildDeviceViewHolder(convertView);
                }
                break;
            case ITEM_GROUP_TYPE:
                if (groupViewMap.get(childPosition) == null) {
                    convertView = inflater.inflate(R.layout.item_home_bulb_group, parent, false);
                    groupHolder = new ChildGroupViewHolder(convertView);
                    groupViewMap.put(childPosition, convertView);
                    convertView.setTag(groupHolder);
                } else {
                    // Group and scene rows are reused from the cache together with the holder kept
                    // in their tag, so the texts and listeners below are reapplied to the same
                    // view.
                    convertView = groupViewMap.get(childPosition);
                    groupHolder = (ChildGroupViewHolder) convertView.getTag();
                }
                break;
            case ITEM_SCENE_TYPE:
                if (sceneViewMap.get(childPosition) == null) {
                    convertView = inflater.inflate(R.layout.item_home_bulb_scence, parent, false);
                    sceneHolder = new ChildSceneViewHolder(convertView);
                    sceneViewMap.put(childPosition, convertView);
                    convertView.setTag(sceneHolder);
                } else {
                    convertView = sceneViewMap.get(childPosition);
                    sceneHolder = (ChildSceneViewHolder) convertView.getTag();
                }
                break;
        }
        final View finalConvertView = convertView;
        // The listener captures only the positions and reads the item through getChild at tap
        // time, so it sees whatever list is stored then.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (childClickListener != null) {
                    String groupName = groupNameArray[groupPosition];

                    BulbItem bulbItem = (BulbItem) getChild(groupPosition, childPosition);

                    // The branch is chosen by header name, not by child type. A device tap
                    // produces a one-item list and the type string ITEM_DEVICE_TYPE + "", which is
                    // "0".
                    if (groupName.equals(mContext.getString(R.string.devices))
                            && bulbItem != null) {
                        MyBulb myBulb = bulbItem.getMyBulb();
                        // A device item without a bulb produces no callback.
                        if (myBulb != null) {
                            ArrayList<MyBulb> selectedBulb = new ArrayList<MyBulb>();
                            selectedBulb.add(bulbItem.getMyBulb());
                            childClickListener.onChildClickListener(
                                    selectedBulb  //MyBulb
                                    , myBulb.getDevice_name()//设备名
                                    , myBulb.getDevice_id()//设备id
                                    , ITEM_DEVICE_TYPE + ""//0代表设备
                            );
                        }

                    } else if (groupName.equals(mContext.getString(R.string.groups))) {
                        DBGroup dbGroup = bulbItem.getDbGroup();
                        if (dbGroup != null) {
                            ArrayList<MyBulb> groupSelectedBulb = new ArrayList<MyBulb>();
                            // Members are matched against bulbItemLists by device id, in
                            // devicelist order. An id with no match is skipped and a duplicate id
                            // adds the bulb twice; for example, devicelist [b, a] with bulbs a and
                            // b gives [b, a].
                            List<String> devicelist = dbGroup.getDevicelist();
                            if (devicelist != null && devicelist.size() > 0) {
                                List<BulbItem> data = bulbItemLists;
                                for (int i = 0; i < devicelist.size(); i++) {
                                    for (int j = 0; j < data.size(); j++) {
                                        MyBulb myBulb1 = data.get(j).getMyBulb();
                                        if (devicelist.get(i).equals(myBulb1.getDevice_id())) {
                                            groupSelectedBulb.add(myBulb1);
                                        }
                                    }
                                }
                            }
                            // Called even when no id matched, in which case the list is empty.
                            childClickListener.onChildClickListener(
                                    groupSelectedBulb //MyBulb
                                    , dbGroup.getGroup_name()
                                    , dbGroup.getGroup_id()
                                    , dbGroup.getGroup_type()
                            );
                        }

                    } else if (groupName.equals(mContext.getString(R.string.scenes))) {
                        DBScene dbScene = bulbItem.getDbScene();
                        if (dbScene != null) {
                            // The scene callback gets every MyBulb in bulbItemLists, not only the
                            // scene's members.
                            List<MyBulb> myBulbList = new ArrayList<MyBulb>();
                            List<BulbItem> data2 = bulbItemLists;
                            for (BulbItem data3 : data2) {
                                myBulbList.add(data3.getMyBulb());
                            }
                            List<DBScene> scenesList = new ArrayList<DBScene>();

                            // The scene list is read from the list stored under the first header
                            // name, which is the key every refresh method writes.
                            List<BulbItem> data1 = mBulbMap.get(groupNameArray[0]);
                            for (BulbItem data : data1) {
                                scenesList.add(data.getDbScene());
                            }

                            childClickListener.onChildSceneClickListener(scenesList, myBulbList, dbScene.getScene_id()
                            );
                        }
                    }
                }
            }
        });
        //长按监听
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (childClickListener != null) {
                    childClickListener.onChildLongClickListener(groupPosition, childPosition, finalConvertView);
                }
                // Returning true consumes the long press, so the plain click listener does not
                // also fire for it.
                return true;
            }
        });

        //初始化数据
        BulbItem bulbItem = mBulbMap.get(groupNameArray[groupPosition]).get(childPosition);
        // The item is read from mBulbMap directly, so the header must have a list here. Each
        // holder check passes for its own kind because the switch above uses the same getChildType
        // result and creates that kind's holder.
        switch (getChildType(groupPosition, childPosition)) {
            case ITEM_DEVICE_TYPE:
                //初始化基本的View属性
                if (deviceHolder != null && bulbItem.getMyBulb() != null) {
                    initChildDeviceViewData(deviceHolder, bulbItem.getMyBulb());
                }
                break;
            case ITEM_GROUP_TYPE:
                //初始化基本的View属性
                if (groupHolder != null && bulbItem.getDbGroup() != null) {
                    initChildGroupViewData(groupHolder, bulbItem.getDbGroup());
                }
                break;
            case ITEM_SCENE_TYPE:
                //初始化基本的View属性
                if (sceneHolder != null && bulbItem.getDbScene() != null) {
                    initChildSceneViewData(sceneHolder, bulbItem.getDbScene());
                }
                break;
        }

        return convertView;
    }

    /**
     * Shared by every device row: the time of the last power tap on any device, and 0 before the
     * first tap.
     */
    private long powerClickTime;//开关时间

    /**
     * 初始化设备
     *
     * @param deviceHolder
     * @param device
     */
    private void initChildDeviceViewData(final ChildDeviceViewHolder deviceHolder, final MyBulb device) {

        if (device == null) return;

        deviceHolder.tvDeviceBulbName.setText(device.getDevice_name());

        String deviceId = device.getDevice_id();
        // The type is the text from the first underscore up to, but not including, the last one;
        // for example, an id ABC_LED_01 gives _LED and selects the bulb icon. With a single
        // underscore the range is empty and no icon branch matches; with no underscore,
        // substring(-1, -1) throws.
        final String deviceType = deviceId.substring(deviceId.indexOf("_"), deviceId.lastIndexOf("_"));

        if ("_STRIPE".equals(deviceType)) {
            deviceHolder.ivBulb.setImageResource(R.drawable.stripe);
        } else if ("_LED".equals(deviceType)) {
            deviceHolder.ivBulb.setImageResource(R.drawable.bulb);
        } else if ("_LED2".equals(deviceType)) {
            deviceHolder.ivBulb.setImageResource(R.drawable.bulb2);
        } else if ("_SWITCH".equals(deviceType)) {
            deviceHolder.ivBulb.setImageResource(R.drawable.ic_switch);
        } else if ("_RECPTC".equals(deviceType)) {
            deviceHolder.ivBulb.setImageResource(R.drawable.ic_recptc);
        } else if ("_WIND".equals(deviceType)) {
            deviceHolder.ivBulb.setImageResource(R.drawable.ic_wind);
        } else if ("_TANK".equals(deviceType)) {
            deviceHolder.ivBulb.setImageResource(R.drawable.tank);
        }

        // 判断设备开关状态
        if (device.getPower() == 1) {
            deviceHolder.ivDeviceBulbPower.setSelected(true);
        } else {
            deviceHolder.ivDeviceBulbPower.setSelected(false);
        }

        //灯泡开关按钮，两次点击间隔至少500毫秒
        deviceHolder.ivDeviceBulbPower.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (childClickListener != null) {

                    // _WIND rows differ from other devices only in the state strings they show.
                    if ("_WIND".equals(deviceType)) {
                        // A tap counts only when 500 ms or more have passed since the previous tap
                        // on any device row. Because powerClickTime is updated after every tap,
                        // even an ignored one, taps at 1000, 1300 and 1700 ms let only the first
                        // through, since each gap is under 500.
                        if (BulbHomeExpandableAdapter.this.powerClickTime == 0 || System.currentTimeMillis() - BulbHomeExpandableAdapter.this.powerClickTime >= 500) {
                            if (device.getPower() == 0) {    // 点击打开后发送给设备的命令
                                // 发送命令给设备
                                deviceHolder.ivDeviceBulbPower.setSelected(true);
                                deviceHolder.tvDeviceBulbState.setText(R.string.wind_on);
                                // The listener is called before setPower, so it sees the power
                                // value from before the tap.
                                childClickListener.onChildPowerClickListener(device);
                                device.setPower(1);
                            } else {    // 点击关闭后发送给设备的命令
                                deviceHolder.ivDeviceBulbPower.setSelected(false);
                                deviceHolder.tvDeviceBulbState.setText(R.string.wind_off);
                                childClickListener.onChildPowerClickListener(device);
                                device.setPower(0);
                            }
                        }
                    } else {

                        if (BulbHomeExpandableAdapter.this.powerClickTime == 0 || System.currentTimeMillis() - BulbHomeExpandableAdapter.this.powerClickTime >= 500) {
                            if (device.getPower() == 0) {    // 点击打开后发送给设备的命令
                                // 发送命令给设备
                                deviceHolder.ivDeviceBulbPower.setSelected(true);
                                deviceHolder.tvDeviceBulbState.setText(R.string.on);
                                childClickListener.onChildPowerClickListener(device);
                                device.setPower(1);
                            } else {    // 点击关闭后发送给设备的命令
                                deviceHolder.ivDeviceBulbPower.setSelected(false);
                                deviceHolder.tvDeviceBulbState.setText(R.string.off);
                                childClickListener.onChildPowerClickListener(device);
                                device.setPower(0);
                            }
                        }

                    }
                    // Runs whether or not the tap passed the 500 ms check.
                    BulbHomeExpandableAdapter.this.powerClickTime = System.currentTimeMillis();
                }
            }
        });

        // 根据设备在线状态设置开关按钮和状态文字
        if (device.getLan()) {    // 在线设备显示开关按钮，并设置灯泡状态文字
            // On the local network the button is made visible and the status shown only when there
            // is status text; otherwise both stay as the layout has them.
            if (!StringUtil.isEmpty(device.getStat())) {
                deviceHolder.ivDeviceBulbPower.setVisibility(View.VISIBLE);
                deviceHolder.tvDeviceBulbState.setText(device.getStat());
            }

        } else if (device.getWan() && !device.getLan()) {
            // For a remote-only device, device_stat 1 shows the button. Any other value shows the
            // offline text and hides the button with INVISIBLE, which keeps its space. A device
            // with neither flag set is left untouched.
            if (device.getDevice_stat() == 1) {
                deviceHolder.ivDeviceBulbPower.setVisibility(View.VISIBLE);
                if (!StringUtil.isEmpty(device.getStat())) {
                    deviceHolder.tvDeviceBulbState.setText(device.getStat());
                }
            } else {
                deviceHolder.tvDeviceBulbState.setText(R.string.offline);

                deviceHolder.ivDeviceBulbPower.setVisibility(View.INVISIBLE);

            }
        }
    }


    /**
     * 初始化分组
     *
     * @param groupHolder
     * @param dbGroup
     */
    private void initChildGroupViewData(final ChildGroupViewHolder groupHolder, final DBGroup dbGroup) {
        if (dbGroup != null) {

            groupHolder.tvGroupName.setText(dbGroup.getGroup_name());

            // The count text stays empty, instead of showing 0, when the group has no device list
            // or an empty one.
            String num = "";

            List<String> devicelist = dbGroup.getDevicelist();

            if (devicelist != null && devicelist.size() > 0) {
                num += devicelist.size();
            }

            groupHolder.tvGroupBulbNum.setText(num);

            if (!dbGroup.getGroup_type().isEmpty()) {
                LogUtil.d("BulbHomeExpandableAdapter", "--------getGroupType" + dbGroup.getGroup_type());
                // Checks 3 before 2, so a type containing both digits, such as 23, gets g3; a
                // non-empty type with neither digit gets g2.
                if (dbGroup.getGroup_type().contains("3")) {//如果分组类型包含3
                    groupHolder.ivGroupBulb.setImageResource(R.drawable.g3);
                } else if (dbGroup.getGroup_type().contains("2")) {//如果分组类型包含2
                    groupHolder.ivGroupBulb.setImageResource(R.drawable.g4);
                } else {
                    groupHolder.ivGroupBulb.setImageResource(R.drawable.g2);
                }

            } else {
                LogUtil.d("BulbHomeExpandableAdapter", "--------getGroupType=null");
                groupHolder.ivGroupBulb.setImageResource(R.drawable.g2);
            }


            groupHolder.ivgroupBulbPower.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //绑定设备时候传的分组信息
                    List<String> devicelist = dbGroup.getDevicelist();

                    List<MyBulb> bulbselected = new ArrayList<MyBulb>();
                    if (childClickListener != null) {

                        // With no member ids nothing happens at all, and the button state is not
                        // toggled.
                        if (devicelist != null && devicelist.size() > 0) {
                            List<BulbItem> data = bulbItemLists;
                            for (int i = 0; i < devicelist.size(); i++) {
                                for (int j = 0; j < data.size(); j++) {

                                    MyBulb myBulb1 = data.get(j).getMyBulb();

                                    if (devicelist.get(i).equals(myBulb1.getDevice_id())) {
                                        bulbselected.add(myBulb1);
                                    }
                                }
                            }

                            //执行分组开关灯泡的操作
                            if (groupHolder.ivgroupBulbPower.isSelected()) {
                                groupHolder.ivgroupBulbPower.setSelected(false);
                                if (bulbselected.size() == 0) return;
                                childClickListener.onChildGroupPowerClickListener(bulbselected, true);
                            } else {
                                groupHolder.ivgroupBulbPower.setSelected(true);
                                if (bulbselected.size() == 0) return;

                                childClickListener.onChildGroupPowerClickListener(bulbselected, false);

                            }

                        }
                    }

                }
            });
        }

    }


    /**
     * 初始化场景
     *
     * @param sceneHolder
     * @param dbScene
     */
    private void initChildSceneViewData(final ChildSceneViewHolder sceneHolder, final DBScene dbScene) {
        if (dbScene != null) {
            sceneHolder.tvChildSceneName.setText(dbScene.getScene_name());

            String num = "";

            List<SceneBulb> devicelist = dbScene.getDevicelist();

            if (devicelist != null && devicelist.size() > 0) {
                num += devicelist.size();
            }

            sceneHolder.tvSceneBulbNum.setText(num);

            sceneHolder.ivSceneBulbPower.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {//执行场景打开
                    //场景中的设备信息
                    List<SceneBulb> devicelist = dbScene.getDevicelist();
                    // Needs a listener and at least one member; each SceneBulb is matched by
                    // device id to a bulb in bulbItemLists.
                    if (childClickListener != null && devicelist != null && devicelist.size() > 0) {
                        List<BulbItem> dataList = bulbItemLists;

                        List<MyBulb> sceneSelectedBulb = new ArrayList<MyBulb>();

                        for (int i = 0; i < devicelist.size(); i++) {

                            for (int j = 0; j < dataList.size(); j++) {
                                MyBulb myBulb1 = dataList.get(j).getMyBulb();
                                if (devicelist.get(i).getDevice_id().equals(myBulb1.getDevice_id())) {
                                    sceneSelectedBulb.add(myBulb1);
                                }
                            }
                        }
                        // Unlike the group button, this early return comes before the toggle, so
                        // the state flips only when at least one member matched.
                        if (sceneSelectedBulb.size() == 0) return;

                        //场景的灯泡全开开关状态
                        if (sceneHolder.ivSceneBulbPower.isSelected()) {
                            sceneHolder.ivSceneBulbPower.setSelected(false);
                            childClickListener.onChildGroupPowerClickListener(sceneSelectedBulb, true);
                        } else {
                            sceneHolder.ivSceneBulbPower.setSelected(true);
                            childClickListener.onChildGroupPowerClickListener(sceneSelectedBulb, false);
                        }


                    }

                }
            });

        }

    }


    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }


    /**
     * Child view types; the values must stay within 0 to getChildTypeCount() - 1.
     */
    private static final int ITEM_DEVICE_TYPE = 0;
    private static final int ITEM_GROUP_TYPE = 1;
    private static final int ITEM_SCENE_TYPE = 2;

    /**
     * 获取孩子节点类型
     *
     * @param groupPosition（分组数组）
     * @return
     */
    @Override
    public int getChildType(int groupPosition, int childPosition) {
        // A header name matching none of the three strings falls back to the device layout.
        int type = ITEM_DEVICE_TYPE;

        if (groupNameArray[groupPosition].equals(mContext.getString(R.string.devices))) {
            type = ITEM_DEVICE_TYPE;
        } else if (groupNameArray[groupPosition].equals(mContext.getString(R.string.groups))) {
            type = ITEM_GROUP_TYPE;
        } else if (groupNameArray[groupPosition].equals(mContext.getString(R.string.scenes))) {
            type = ITEM_SCENE_TYPE;
        }
        return type;
    }

    /**
     * Returns the view last built for the first header, or null if none has been built yet.
     */
    public View getTopView() {
        return topView;
    }


    /**
     * Looks up the header's text and arrow once per inflated view, so getGroupView can reuse them
     * through the view's tag.
     */
    public class GroupViewHolder {
        private final TextView tvParentGroupName;
        private final ImageView ivParentGroupExpand;

        public GroupViewHolder(View view) {
            tvParentGroupName = (TextView) view.findViewById(R.id.tv_parent_group_name);
            ivParentGroupExpand = (ImageView) view.findViewById(R.id.iv_parent_group_expand);
        }
    }

    /**
     * Holds the four device row views; a new holder is made every time a device row is built.
     */
    public class ChildDeviceViewHolder {

        private final TextView tvDeviceBulbName;
        private final ImageView ivDeviceBulbPower;
        private final TextView tvDeviceBulbState;
        private final ImageView ivBulb;

        public ChildDeviceViewHolder(View view) {
            ivBulb = (ImageView) view.findViewById(R.id.iv_bulb);
            tvDeviceBulbName = (TextView) view.findViewById(R.id.tv_device_bulb_name);
            ivDeviceBulbPower = (ImageView) view.findViewById(R.id.iv_device_bulb_power);
            tvDeviceBulbState = (TextView) view.findViewById(R.id.tv_device_bulb_state);
        }
    }

    /**
     * Stored in the group row's tag and reused with the cached row.
     */
    public class ChildGroupViewHolder {

        private final TextView tvGroupName;
        private final TextView tvGroupBulbNum;
        private final ImageView ivgroupBulbPower;
        private final ImageView ivGroupBulb;

        public ChildGroupViewHolder(View view) {
            tvGroupName = (TextView) view.findViewById(R.id.tv_group_name);
            tvGroupBulbNum = (TextView) view.findViewById(R.id.tv_group_bulb_num);
            ivgroupBulbPower = (ImageView) view.findViewById(R.id.iv_group_bulb_power);
            ivGroupBulb = (ImageView) view.findViewById(R.id.iv_group_bulb);

        }
    }

    /**
     * Stored in the scene row's tag and reused with the cached row.
     */
    public class ChildSceneViewHolder {

        private final TextView tvChildSceneName;
        private final TextView tvSceneBulbNum;
        private final ImageView ivSceneBulbPower;

        public ChildSceneViewHolder(View view) {


            tvChildSceneName = (TextView) view.findViewById(R.id.tv_scene_name);
            tvSceneBulbNum = (TextView) view.findViewById(R.id.tv_scene_bulb_num);
            ivSceneBulbPower = (ImageView) view.findViewById(R.id.iv_scene_bulb_power);

        }
    }

    /**
     * 孩子节点的点击事件监听
     */
    public interface OnChildClickEventListener {
        /**
         * Receives the positions and the row view of a long-pressed child.
         */
        void onChildLongClickListener(int groupPosition, int childPosition, View view);

        /**
         * Gets the device before its power value is flipped.
         */
        void onChildPowerClickListener(MyBulb myBulb);

        /**
         * Used by both the group and the scene power buttons; the flag is true when the button was
         * selected before the tap.
         */
        void onChildGroupPowerClickListener(List<MyBulb> myBulb, boolean isgroup);

        /**
         * A device tap passes one bulb and type "0"; a group tap passes the matched members and
         * the group's own name, id and type.
         */
        void onChildClickListener(ArrayList<MyBulb> myBulb, String name, String id, String type);

        /**
         * Gets every scene in the first header's list, every known bulb and the tapped scene's id.
         */
        void onChildSceneClickListener(List<DBScene> dbScene, List<MyBulb> bulbLists, String scene_id);
    }

    /**
     * 给孩子节点设置事件监听器
     *
     * @param childClickListener
     */
    public void setOnChildLongClickListener(OnChildClickEventListener childClickListener) {
        // Sets the one listener used for every callback, not only long presses; with null, all
        // taps are ignored.
        this.childClickListener = childClickListener;
    }

    /**
     * 要及时清除集合中的数据
     */
    public void clearAll() {
        // After clearAll the maps are null, so the adapter must not be asked for rows or given
        // data again; getChildrenCount, getChildView and setBulbData would all dereference null.
        this.childClickListener = null;
        this.bulbViewMap.clear();
        this.groupViewMap.clear();
        this.sceneViewMap.clear();
        this.mBulbMap.clear();
        this.bulbViewMap = null;
        this.groupViewMap = null;
        this.sceneViewMap = null;
        this.mBulbMap = null;
    }
}
