/*
 * Keeps the home screen's device, group and scene lists for one account, loads them from the
 * database and puts them in an ArrayMap keyed by localized section titles. initData must run
 * first, because it fills the lists and places a synthetic all-devices group at index 0 of the
 * group list, which handlerBulbData, bulbAddGroup, updateBulbByLogOut and saveData depend on. Scan
 * results are merged into the device list by device id, and the live lists are then handed to
 * callbacks. Logout and LAN removal prune the lists in place, and saveData writes bulbs and user
 * groups back. The map holds the same list objects that the getters return, so an edit through
 * either is seen by both.
 */
package net.obdatix.obdatix.ui.home;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import java.util.ArrayList;
import java.util.List;

import net.obdatix.obdatix.R;
import net.obdatix.obdatix.database.Account;
import net.obdatix.obdatix.database.DBGroup;
import net.obdatix.obdatix.database.DBManager;
import net.obdatix.obdatix.database.DBScene;
import net.obdatix.obdatix.model.BulbItem;
import net.obdatix.obdatix.model.MyBulb;
import net.obdatix.obdatix.util.BulbStateUtil;
import net.obdatix.obdatix.util.LogUtil;
import net.obdatix.obdatix.util.ToastUtil;

//data process
public class HomeModel {
	/**
	 * Keys are the entries of groupNameArray, and each value is the matching list field itself,
	 * not a copy.
	 */
	private ArrayMap<String, List<BulbItem>> bulbMap;
	/**
	 * Order matters: index 0 is the devices title, 1 the groups title and 2 the scenes title, as
	 * initData and the three name getters assume.
	 */
	private String groupNameArray[];
	private List<BulbItem> bulbItemList = new ArrayList<BulbItem>();
	/**
	 * After initData, element 0 is always the all-devices group and the user's stored groups
	 * follow.
	 */
	private List<BulbItem> groupItemList = new ArrayList<BulbItem>();
	private List<BulbItem> sceneItemList = new ArrayList<BulbItem>();
	private Account account;

	private Context mContext;
	private DBManager dbManager;

	/**
	 * account may be null, in which case initData loads nothing from the database and saveData
	 * writes nothing.
	 */
	public HomeModel(Context context, Account account) {
		this.account = account;
		this.mContext = context;
		dbManager = DBManager.getInstance(mContext);
		groupNameArray = new String[] { mContext.getResources().getString(R.string.devices),
										mContext.getResources().getString(R.string.groups),
										mContext.getResources().getString(R.string.scenes),
									  };
		bulbMap = new ArrayMap<String, List<BulbItem>>();
		bulbItemList = new ArrayList<BulbItem>();
		groupItemList = new ArrayList<BulbItem>();
		sceneItemList = new ArrayList<BulbItem>();
	}

	/**
	 * The lists are appended to, not cleared, so calling this twice without clearAllData puts
	 * every stored item in twice.
	 */
	public void initData() {
		DBGroup allGroup = new DBGroup();
		// The timestamp only gives this synthetic group an id. It is never stored, because
		// saveData skips the group at index 0.
		allGroup.setGroup_id(System.currentTimeMillis() + "");
		allGroup.setGroup_name(mContext.getResources().getString(R.string.alldevices));
		if(account != null ) {
			LogUtil.d("testDB", "---dbManager.queryGroupList()----" + dbManager.queryMyBulbList(account.getEmail()).size());
			List<String> devicelist = new ArrayList<String>();
			for(MyBulb bulb: dbManager.queryMyBulbList(account.getEmail())) {
				// Stored bulbs start marked as not seen on the LAN, and handlerBulbData turns the
				// flag on again when a scan reports them.
				bulb.setLan(false);
				bulbItemList.add(new BulbItem(bulb, null, null));
				devicelist.add(bulb.getDevice_id());
			}
			// Without an account the devicelist is never set, which handlerBulbData allows for
			// with its null check.
			allGroup.setDevicelist(devicelist);
		}
		bulbMap.put(groupNameArray[0], bulbItemList);
		// Added even without an account, so index 0 of groupItemList is filled after initData.
		groupItemList.add(new BulbItem(null, allGroup, null));

		if(account != null ) {
			for(DBGroup group: dbManager.queryGroupListByUser(account.getEmail())) {
				groupItemList.add(new BulbItem(null, group, null));
				LogUtil.d("testDB", "---queryGroupListByUser----" + group.getGroup_id());
			}
		}
		bulbMap.put(groupNameArray[1], groupItemList);

		if(account != null ) {
			for(DBScene scene: dbManager.querySceneListByUser(account.getEmail())) {
				sceneItemList.add(new BulbItem(null, null, scene));
			}
		}
		bulbMap.put(groupNameArray[2], sceneItemList);

	}

	/**
	 * bulbMap
	 */
	public ArrayMap<String, List<BulbItem>> getBulbMap() {
		return bulbMap;
	}

	/**
	 * get deviceGroupName
	 * @return deviceGroupName
	 */
	public String getDeviceGroupName() {
		return groupNameArray[0];
	}

	/**
	 * get groupGroupName
	 * @return groupGroupName
	 */
	public String getGroupGroupName() {
		return groupNameArray[1];
	}

	/**
	 * get sceneGroupName
	 * @return sceneGroupName
	 */
	public String getSceneGroupName() {
		return groupNameArray[2];
	}

	/**
	 * get bulbItemLst
	 * @return bulbItemList
	 */
	public List<BulbItem> getBulbItemList() {
		return bulbItemList;
	}

	/**
	 * get Group BulbItemList
	 * @return groupItemList
	 */
	public List<BulbItem> getGroupItemList() {
		return groupItemList;
	}

	/**
	 * get scene Item List
	 * @return sceneItemList
	 */
	public List<BulbItem> getSceneItemList() {
		return sceneItemList;
	}

	/**
	 * get bulblist
	 * @return list of blub
	 */
	public ArrayList<MyBulb> getBulbList() {
		// The result keeps the order of bulbItemList and holds the same MyBulb objects.
		List<BulbItem> deviceList = new ArrayList<BulbItem>(bulbItemList);
		List<MyBulb> bulbList =  new ArrayList<MyBulb>();
		for (BulbItem bulbItem : deviceList) {
			MyBulb bulb = bulbItem.getMyBulb();
			bulbList.add(bulb);
		}
		return  (ArrayList<MyBulb>) bulbList;
	}

	/**
	 * get sceneList
	 * @return sceneItemList
	 */
	private List<BulbItem> getSceneList() {
		// Adds only database scenes whose scene id is not already listed. With listed ids [s1] and
		// stored [s1, s2], only s2 is appended. account must not be null here.
		List<DBScene> sceneList = dbManager.querySceneListByUser(account.getEmail());
		if(sceneList != null && sceneList.size() > 0 ) {
			for(int i=0; i<sceneList.size(); i++) {
				DBScene scene = sceneList.get(i);
				boolean isContain = false;
				for (BulbItem bulb : sceneItemList) {
					if(bulb.getDbScene().getScene_id().equals(scene.getScene_id())){
						isContain = true;
					}
				}
				if(!isContain) {
					sceneItemList.add(new BulbItem(null, null, scene));
				}
			}
		}
		return sceneItemList;
	}

	/**
	 * get MyBulb from scan operation data processing
	 * @param scanBulbList
	 */
	public void handlerBulbData(List<MyBulb> scanBulbList, OnHandlerBulbDataCallBack mCallBack) {
		// With an empty device list, the scan results are copied in as they are, with no check for
		// duplicate ids.
		if(bulbItemList.size() == 0) {
			for (MyBulb myBulb : scanBulbList) {
				bulbItemList.add(new BulbItem(myBulb, null, null));
			}
		} else {
			for(int j=0 ; j<scanBulbList.size();j++) {
				MyBulb scanBulb = scanBulbList.get(j);

				boolean sign = false;
				for (int i = 0; i < bulbItemList.size(); i++) {
					MyBulb bulb = bulbItemList.get(i).getMyBulb();
					// Matching is by device id. IPs are overwritten, but the wan and lan flags can
					// only be switched on here. A stored bulb with wan=true and lan=false, scanned
					// with lan=true, ends with both flags true.
					if (scanBulb.getDevice_id().equals(bulb.getDevice_id())) {
						//update lan device info
						bulb.setSta_ip(scanBulb.getSta_ip());
						bulb.setHost_ip(scanBulb.getHost_ip());
						if(!bulb.getWan()) bulb.setWan(scanBulb.getWan());
						if(!bulb.getLan()) bulb.setLan(scanBulb.getLan());
						// The entry is rewrapped at the same index so the list order stays the
						// same. The loop does not break, so every entry with that id is updated.
						bulbItemList.remove(i);
						bulbItemList.add(i, new BulbItem(bulb, null, null));

						sign = true;
					}
				}
				// Scanned bulbs with no match are appended at the end.
				if (!sign) {
					bulbItemList.add(new BulbItem(scanBulb, null, null));
				}
			}
		}

		// Needs the all-devices group at index 0, so an empty groupItemList throws
		// IndexOutOfBoundsException.
		DBGroup group = groupItemList.get(0).getDbGroup();
		// Builds a fresh id list of the existing ids plus any new ones without repeats. Existing
		// [A] with bulbs A and B gives [A, B].
		List<String> deviceList = new ArrayList<String>();
		if(group.getDevicelist() != null) {
			deviceList.addAll(group.getDevicelist());
		}
		for (BulbItem bulbItem : bulbItemList) {
			MyBulb bulb = bulbItem.getMyBulb();
			if(!deviceList.contains(bulb.getDevice_id())) {
				deviceList.add(bulb.getDevice_id());
			}
			group.setDevicelist(deviceList);
		}
		// The callback receives the live lists, not copies.
		mCallBack.onHandlerBulbDataCallBack(bulbItemList, groupItemList);
	}

	/**
	 * Update bulb status
	 * @param deviceID
	 * @param responStat
	 * @param mCallBack
	 */
	private void updateBulbState(String deviceID, String responStat, OnUpdateBulbStateCallBack mCallBack) {
		for (BulbItem bulbItem : bulbItemList) {
			MyBulb bulb = bulbItem.getMyBulb();
			String stat = bulb.getStat();
			LogUtil.d("bulbReceiver","--beforeState: " + stat + "-bulbName: "+ bulb.getDevice_name() );
			if(bulb.getDevice_id().equals(deviceID)) {
				int power = bulb.getPower();
				BulbStateUtil.updateBulbState(bulb, responStat, mContext);
				String afterStat = bulb.getStat();
				LogUtil.d("afterBulbReceiver","--afterState: " + afterStat + "-bulbName: "+ bulb.getDevice_name() );
				int afterPower = bulb.getPower();
				if(stat == null || (!stat.equals(afterStat) || power != afterPower)){
					if(mCallBack != null){
						mCallBack.onUpdateBulbStateCallBack(bulbItemList);
					}
				}
				break;
			}
		}
	}

	/**
	 * DELETE bulb from bulblist
	 * @param deviceID
	 * @return DeviceItemList
	 */
	private List<BulbItem> deleteBulb(String deviceID) {
		// Deletes the bulb from the database and from the list. The break right after remove stops
		// the for-each loop before it goes on over a changed list.
		for (BulbItem bulbItem : bulbItemList) {
			MyBulb bulb = bulbItem.getMyBulb();
			if (bulb.getDevice_id().equals(deviceID)) {
				dbManager.deleteMyBulb(bulb);
				bulbItemList.remove(bulbItem);
				break;
			}
		}
		return bulbItemList;
	}

	/**
	 * add bulb to group
	 * @param mybulb
	 */
	public void bulbAddGroup(MyBulb mybulb, OnBulbAddGroupCallBack mCallBack) {
		if(mybulb == null || account == null) {
			return;
		}

		// Bulbs with wan off only get a toast and cannot be added to a group.
		if (!mybulb.getWan()) {
			ToastUtil.showToast(mContext, mContext.getResources().getString(R.string.home_unbind_device_not_add_group));
			return;
		}

		// The arrays run parallel to groupItemList, including the all-devices group at index 0,
		// and every box starts unchecked.
		final String groupNames[] = new String[groupItemList.size()];
		final boolean groupCheck[] = new boolean[groupItemList.size()];
		for (int i = 0; i < groupItemList.size(); i ++) {
			groupNames[i] = groupItemList.get(i).getDbGroup().getGroup_name();
			groupCheck[i] = false;
		}

		String deviceName = mybulb.getDevice_name();
		if(mCallBack != null){
			mCallBack.onBulbAddGroupCallBack(deviceName, groupNames, groupCheck);
		}

	}

	/**
	 * group management
	 * @param group
	 * @param mCallBack
	 */
	public void groupManager(DBGroup group, OnGroupManagerCallBack mCallBack) {
		if(group == null || account == null) {
			return;
		}

		// A null list is replaced by a new empty list that is not attached to the group. A
		// non-null list is the group's own list, so changes made by the callback go to the group.
		List<String> deviceList = group.getDevicelist();
		if(deviceList == null) {
			deviceList = new ArrayList<String>();
		}
		final String bulbNames[] = new String[bulbItemList.size()];
		final boolean bulbCheck[] = new boolean[bulbItemList.size()];
		for (int i = 0; i < bulbItemList.size(); i ++) {
			MyBulb myBulb = bulbItemList.get(i).getMyBulb();
			bulbNames[i] = myBulb.getDevice_name();
			bulbCheck[i] = false;
			// Pre-checks the bulbs whose id is already in the group.
			if(deviceList.contains(myBulb.getDevice_id())) {
				bulbCheck[i] = true;
			}
		}

		String groupName = group.getGroup_name();
		if(mCallBack != null){
			mCallBack.onGroupManagerCallBack(groupName, bulbNames, bulbCheck, deviceList);
		}
	}

	/**
	 * delete scene
	 * @param dbScene
	 * @return sceneItemList
	 */
	public List<BulbItem> sceneDelete(DBScene dbScene) {
		// Removes the first listed scene with the same id, then deletes dbScene from the database
		// even if no list entry matched.
		if(dbScene != null ) {
			for(BulbItem bean: sceneItemList) {
				DBScene scene = bean.getDbScene();
				if(dbScene.getScene_id().equals(scene.getScene_id())) {
					sceneItemList.remove(bean);
					break;
				}
			}
			dbManager.deleteScene(dbScene);
		}
		return sceneItemList;
	}

	/**
	 * update bulb state after logout
	 */
	public void updateBulbByLogOut() {
		// Walks a copy so entries can be removed from the real list during the loop.
		List<BulbItem> bulbList = new ArrayList<BulbItem>(bulbItemList);
		for (BulbItem bulbItem : bulbList) {
			MyBulb bulb = bulbItem.getMyBulb();
			// Drops bulbs that are bound (wan) but not seen on the LAN. LAN-visible bulbs stay.
			if(bulb.getWan() && !bulb.getLan()){
				bulbItemList.remove(bulbItem);
			}
		}

		// keep only the first (all devices) group
		if(groupItemList.size() > 0) {
			List<BulbItem> list = new ArrayList<BulbItem>(groupItemList);
			for (int i =0; i<list.size(); i++){
				BulbItem bulbItem = list.get(i);
				// Removes by object from the real list, so only the first entry is left.
				if(i > 0) groupItemList.remove(bulbItem);
			}
		}

		if(sceneItemList.size() > 0 ) {
			sceneItemList.clear();
		}

	}

	/**
	 * Lan operation bulb
	 */
	public List<BulbItem> removeLanBulb() {
		// Walks a copy, so bulbs appended during the loop are not visited again.
		List<BulbItem> bulbList = new ArrayList<BulbItem>(bulbItemList);
		for (BulbItem bulbItem : bulbList) {
			MyBulb bulb = bulbItem.getMyBulb();
			if(bulb.getLan()){
				// LAN-only bulbs are dropped. Bulbs that are also bound are moved to the end with
				// lan cleared, so [A(lan, wan), B(wan)] becomes [B, A].
				if(!bulb.getWan()) bulbItemList.remove(bulbItem);
				else {
					bulbItemList.remove(bulbItem);
					bulb.setLan(false);
					bulbItem.setMyBulb(bulb);
					bulbItemList.add(bulbItem);
				}
			}
		}
		return bulbItemList;
	}

	/**
	 * save data
	 */
	public void saveData() {
		List<BulbItem> deviceList = new ArrayList<BulbItem>(bulbItemList);
		// Without an account nothing is saved.
		if(account == null) return;
		//update bulbList
		List<MyBulb> bulblist = new ArrayList<MyBulb>();
		for (int i = 0; i < deviceList.size(); i++) {
			MyBulb myBulb = deviceList.get(i).getMyBulb();
			// Only bound bulbs are tagged with the account email, but every bulb is passed to
			// updateMyBulbList.
			if(myBulb.getWan()) myBulb.setUser(account.getEmail());
			bulblist.add(myBulb);
		}
		// An empty device list skips the database call.
		if(bulblist.size() > 0 ) {
			dbManager.updateMyBulbList(bulblist, account.getEmail());
		}

		//update grouplist
		List<DBGroup> grouplist = new ArrayList<DBGroup>();
		for (BulbItem item : groupItemList) {
			DBGroup group = item.getDbGroup();
			if(group != null) {
				// The all-devices group is skipped by its position at index 0, so a user group
				// with that same localized name is still saved.
				if (item != groupItemList.get(0)) {
					group.setUser(account.getEmail());
					grouplist.add(group);
				}
			}
		}
		if(grouplist.size() > 0 ) {
			dbManager.updateDBGroupListByUser(grouplist, account.getEmail());
		}
	}


	/**
	 * clear data
	 */
	public void clearAllData() {
		// The map is cleared too, so initData has to run again to fill it.
		if(bulbItemList != null )   bulbItemList.clear();
		if(groupItemList != null )  groupItemList.clear();
		if(sceneItemList != null )  sceneItemList.clear();
		if(bulbMap != null )        bulbMap.clear();
	}

	/**
	 *  bulb data handled callback interface
	 */
    public interface OnHandlerBulbDataCallBack{
    	/**
    	 * Called by handlerBulbData with the merged device list and the group list.
    	 */
    	void onHandlerBulbDataCallBack(List<BulbItem> bulbItemList, List<BulbItem> groupItemList);
    }
	/**
	 *  the status of bulb update callback interface
	 */
	public interface OnUpdateBulbStateCallBack{
		/**
		 * Called by updateBulbState only when a bulb's stat or power changed.
		 */
		void onUpdateBulbStateCallBack(List<BulbItem> bulbItemList);
	}
	/**
	 *  bulb add group
	 */
	public interface OnBulbAddGroupCallBack{
		/**
		 * groupNames and groupCheck have the same length and order as the group list.
		 */
		void onBulbAddGroupCallBack(String deviceName, final String groupNames[], final boolean groupCheck[]);
	}
	/**
	 *  group management
	 */
	public interface OnGroupManagerCallBack{
		/**
		 * deviceList may be the group's own list, so edits made to it change the group.
		 */
		void onGroupManagerCallBack(String groupName, final String bulbNames[], final boolean bulbCheck[], List<String> deviceList);
	}
}
