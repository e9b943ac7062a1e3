/*
 * Single access point for the app's greenDAO tables: accounts, devices, bulbs, config, groups,
 * scenes, custom lights, local tracks and positions. Callers get the shared instance through
 * getInstance. Each public method then opens the database through helper, wraps it in a new
 * DaoMaster and DaoSession, and makes one DAO call or query. No session is kept between calls, so
 * each method reads or writes the database afresh. The list-update methods replace stored rows
 * instead of merging them, and the per-user ones delete only rows whose User column matches.
 */
package net.obdatix.obdatix.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.lang.ref.WeakReference;
import java.util.List;

import net.obdatix.obdatix.model.Config;
import net.obdatix.obdatix.model.LocalTrack;
import net.obdatix.obdatix.model.MyBulb;
import net.obdatix.obdatix.util.LogUtil;

import org.greenrobot.greendao.query.QueryBuilder;

public class DBManager {

    /**
     * Database name passed to both helpers, so both open the same SQLite database.
     */
    private static final String dbName = "hibulb";

    /**
     * greenDAO development helper, created in the constructor for the same database name as
     * helper.
     */
    private DaoMaster.DevOpenHelper openHelper;

    /**
     * Gives every SQLiteDatabase that the DAOs below use; both getters rebuild it if it is null.
     */
    private DownloadOpenHelper helper;

    /**
     * Held weakly so the manager does not keep the caller's Context alive; once that Context is
     * collected, get() returns null to any helper created afterwards.
     */
    private WeakReference<Context> contextWeakReference;

    // 单例模式获得操作数据库的对象
    private static volatile DBManager mInstance = null;

    /**
     * Public as well, so instances can also be made outside getInstance, each with its own pair of
     * helpers.
     */
    public DBManager(Context context) {
        contextWeakReference = new WeakReference<>(context);
        // 创建数据库
        openHelper = new DaoMaster.DevOpenHelper(contextWeakReference.get(),
                dbName, null);
        // 创建下载数据库
        helper = new DownloadOpenHelper(contextWeakReference.get(), dbName, null);
    }

    /**
     * Double-checked locking: the volatile field lets the unlocked first check see a fully built
     * instance, and the lock makes sure only one is created. Only the Context from the first call
     * is kept; later arguments are ignored once the instance exists.
     */
    public static DBManager getInstance(Context context) {
        if (mInstance == null) {
            synchronized (DBManager.class) {
                if (mInstance == null) {
                    mInstance = new DBManager(context);
                }
            }
        }
        return mInstance;
    }

    /**
     * Rebuilds helper from the weakly held Context when the field is null, then asks it for a read
     * handle.
     */
    private SQLiteDatabase getReadableDatabase() {
        if (helper == null) {
            helper = new DownloadOpenHelper(contextWeakReference.get(), dbName, null);
        }
        return helper.getReadableDatabase();
    }

    /**
     * 获取可写数据库
     */
    private SQLiteDatabase getWritableDatabase() {
        if (helper == null) {
            helper = new DownloadOpenHelper(contextWeakReference.get(), dbName, null);
        }
        return helper.getWritableDatabase();
    }

    // 插入用户
    public void insertUser(Account user) {
        // Each call wraps the current database in a fresh DaoMaster and session, so entities are
        // not shared with the sessions of other calls.
        DaoMaster daoMaster = new DaoMaster(getWritableDatabase());
        DaoSession s = daoMaster.newSession();
        AccountDao userDao = s.getAccountDao();
        userDao.insert(user);
    }

    // 插入用户集合
    public void insertUserList(List<Account> userList) {
        // Null or empty input returns before the database is opened.
        if (userList == null || userList.isEmpty()) {
            return;
        }
        DaoMaster daoMaster = new DaoMaster(getWritableDatabase());
        DaoSession session = daoMaster.newSession();
        AccountDao userDao = session.getAccountDao();
        // All rows are inserted in one transaction, so a failure partway through leaves none of
        // them inserted.
        userDao.insertInTx(userList);
    }

    // 删除用户
    public void deleteUser(Account user) {
        DaoMaster daoMaster = new DaoMaster(getWritableDatabase());
        DaoSession s = daoMaster.newSession();
        AccountDao userDao = s.getAccountDao();
        userDao.delete(user);
    }

    // 更新用户
    public void updateUser(Account user) {
        DaoMaster daoMaster = new DaoMaster(getWritableDatabase());
        DaoSession s = daoMaster.newSession();
        AccountDao userDao = s.getAccountDao();
        userDao.update(user);
    }

    // 查询用户列表
    public List<Account> queryUserList() {
        DaoMaster daoMaster = new DaoMaster(getReadableDatabase());
        DaoSession s = daoMaster.newSession();
        AccountDao userDao = s.getAccountDao();
        QueryBuilder<Account> qb = userDao.queryBuilder();
        return qb.list();
    }

    // 查询用户列表
    public List<Account> queryUserList(String email) {
        DaoMaster daoMaster = new DaoMaster(getReadableDatabase());
        DaoSession s = daoMaster.newSession();
        AccountDao userDao = s.getAccountDao();
        QueryBuilder<Account> qb = userDao.queryBuilder();
        // The equality filter means every result has the same email, so the ascending sort on that
        // column does not reorder anything.
        qb.where(AccountDao.Properties.Email.eq(email)).orderAsc(AccountDao.Properties.Email);
        return qb.list();
    }

    // 查询用户所有设备列表
    public List<DBDevice> queryDeviceList() {
        DaoMaster daoMaster = new DaoMaster(getReadableDatabase());
        DaoSession s = daoMaster.newSession();
        DBDeviceDao dao = s.getDBDeviceDao();
        QueryBuilder<DBDevice> qb = dao.queryBuilder();
        return qb.list();
    }

    // 更新用户所有设备列表
    public void updateDeviceList(List<DBDevice> devices) {
        DaoMaster daoMaster = new DaoMaster(getWritableDatabase());
        DaoSession s = daoMaster.newSession();
        DBDeviceDao dao = s.getDBDeviceDao();
        // The whole device table is wiped before the empty check, so passing null or an empty list
        // leaves it empty; otherwise the new list is inserted in one transaction.
        dao.deleteAll();
        if (devices == null || devices.isEmpty()) {
            return;
        }
        dao.insertInTx(devices);
    }

    // 查询所有Bulb设备列表
    public List<MyBulb> queryMyBulbList(String user) {
        DaoMaster daoMaster = new DaoMaster(getReadableDatabase());
        DaoSession s = daoMaster.newSession();
        MyBulbDao dao = s.getMyBulbDao();
        QueryBuilder<MyBulb> qb = dao.queryBuilder();
        // Only this user's bulbs, in ascending id order.
        qb.where(MyBulbDao.Properties.User.eq(user)).orderAsc(MyBulbDao.Properties.Id);
        return qb.list();
    }

    // 更新Bulb设备列表
    public void updateMyBulbList(List<MyBulb> devices, String user) {
        DaoMaster daoMaster = new DaoMaster(getWritableDatabase());
        DaoSession s = daoMaster.newSession();
        MyBulbDao dao = s.getMyBulbDao();
        QueryBuilder<MyBulb> qb = dao.queryBuilder();
        // Deletes only rows whose User matches, then inserts or replaces by primary key. Example:
        // with bulbs 1 and 2 stored for user A and bulb 3 for user B, passing bulb 3 for user A
        // deletes rows 1 and 2 and overwrites row 3. Null or empty input still clears the user's
        // bulbs.
        qb.where(MyBulbDao.Properties.User.eq(user));
        dao.deleteInTx(qb.list());
        if (devices == null || devices.isEmpty()) {
            return;
        }
        dao.insertOrReplaceInTx(devices);
    }

    // 更新Bulb设备
    public void updateMyBulb(MyBulb device) {
        // device must be non-null; a bulb with no id is skipped without touching the database.
        if(device.getId() != null) {
            DaoMaster daoMaster = new DaoMaster(getWritableDatabase());
            DaoSession daoSession = daoMaster.newSession();
            MyBulbDao bulbDao = daoSession.getMyBulbDao();
            bulbDao.update(device);
        }
    }

    // 删除Bulb设备
    public void deleteMyBulb(MyBulb device) {
        // Same id guard as updateMyBulb: a bulb with no id is ignored.
        if(device.getId() != null) {
            DaoMaster daoMaster = new DaoMaster(getWritableDatabase());
            DaoSession daoSession = daoMaster.newSession();
            MyBulbDao bulbDao = daoSession.getMyBulbDao();
            bulbDao.delete(device);
        }
    }

    // 根据键获取配置
    public Config queryConfig(String key) {
        DaoMaster daoMaster = new DaoMaster(getReadableDatabase());
        DaoSession daoSession = daoMaster.newSession();
        ConfigDao configDao = daoSession.getConfigDao();
        // Looks up the row by its String primary key; returns null when no row has that key.
        return configDao.load(key);
    }

    // 保存配置
    public void saveConfig(Config config) {
        DaoMaster daoMaster = new DaoMaster(getWritableDatabase());
        DaoSession daoSession = daoMaster.newSession();
        ConfigDao configDao = daoSession.getConfigDao();
        // Upsert by key: a row with the same key is overwritten, and otherwise a new row is added.
        configDao.insertOrReplace(config);
    }

    /** ****************************Group Table Add Delete Modify Query ************************************* */
    /**
     * 获取所有的分组列表
     *
     * @return DBGroup List
     */
    public List<DBGroup> queryGroupList() {
        DaoMaster daoMaster = new DaoMaster(getReadableDatabase());
        DaoSession s = daoMaster.newSession();
        DBGroupDao dao = s.getDBGroupDao();
        QueryBuilder<DBGroup> qb = dao.queryBuilder();
        return qb.list();
    }

    /**
     * 获取指定用户的分组列表
     *
     * @return DBGroup List
     */
    public List<DBGroup> queryGroupListByUser(String user) {
        DaoMaster daoMaster = new DaoMaster(getReadableDatabase());
        DaoSession s = daoMaster.newSession();
        DBGroupDao dao = s.getDBGroupDao();
        QueryBuilder<DBGroup> qb = dao.queryBuilder();
        // Filters on the User column only; queryGroupList returns the groups of every user.
        qb.where(DBGroupDao.Properties.User.eq(user));
        List<DBGroup> list = qb.list();
        LogUtil.d("testDB", "---queryGroupListByUser----"+ list.size());
        return list;
    }

    public void insertGroup(DBGroup group) {
        DaoMaster daoMaster = new DaoMaster(getWritableDatabase());
        DaoSession session = daoMaster.newSession();
        session.getDBGroupDao().insert(group);
    }


    // 插入或替换分组
    public void insertOrReplaceGroup(DBGroup group) {
        DaoMaster daoMaster = new DaoMaster(getWritableDatabase());
        DaoSession session = daoMaster.newSession();
        DBGroupDao dbGroupDao = session.getDBGroupDao();
        dbGroupDao.insertOrReplace(group);
    }

    // 删除分组
    public void deleteGroup(DBGroup group) {
        // A group with no id is ignored, whereas updateGroup below passes any group to the DAO.
        if(group.getId() != null) {
            DaoMaster daoMaster = new DaoMaster(getWritableDatabase());
            DaoSession session = daoMaster.newSession();
            session.getDBGroupDao().delete(group);
        }
    }

    public void updateGroup(DBGroup group) {
        DaoMaster daoMaster = new DaoMaster(getWritableDatabase());
        DaoSession session = daoMaster.newSession();
        session.getDBGroupDao().update(group);
    }

    public void updateDBGroupListByUser(List<DBGroup> groupList, String user) {
        // Unlike updateDeviceList and updateMyBulbList, null or empty input returns before
        // anything is deleted, so the user's stored groups are kept.
        if (groupList == null || groupList.isEmpty()) {
            return;
        }
        DaoMaster daoMaster = new DaoMaster(getWritableDatabase());
        DaoSession session = daoMaster.newSession();
        DBGroupDao groupDao = session.getDBGroupDao();

        QueryBuilder<DBGroup> qb = groupDao.queryBuilder();
        qb.where(DBGroupDao.Properties.User.eq(user));
        // The delete and the insert-or-replace run as two separate transactions; if the second
        // fails, the user's old groups are already gone.
        groupDao.deleteInTx(qb.list());
        groupDao.insertOrReplaceInTx(groupList);
    }

    /** ****************************SCENE Table Add Delete Modify Query ************************************* */
    public List<DBScene> querySceneList() {
        DaoMaster daoMaster = new DaoMaster(getReadableDatabase());
        DaoSession s = daoMaster.newSession();
        DBSceneDao dao = s.getDBSceneDao();
        QueryBuilder<DBScene> qb = dao.queryBuilder();
        return qb.list();
    }

    public List<DBScene> querySceneListByUser(String user) {
        DaoMaster daoMaster = new DaoMaster(getReadableDatabase());
        DaoSession s = daoMaster.newSession();
        DBSceneDao dao = s.getDBSceneDao();
        QueryBuilder<DBScene> qb = dao.queryBuilder();
        qb.where(DBSceneDao.Properties.User.eq(user));
        return qb.list();
    }

    public void insertScene(DBScene scene) {
        DaoMaster daoMaster = new DaoMaster(getWritableDatabase());
        DaoSession session = daoMaster.newSession();
        session.getDBSceneDao().insert(scene);
    }

    /**
     * No id check here, in contrast to deleteGroup; the scene goes straight to the DAO.
     */
    public void deleteScene(DBScene scene) {
        DaoMaster daoMaster = new DaoMaster(getWritableDatabase());
        DaoSession session = daoMaster.newSession();
        session.getDBSceneDao().delete(scene);
    }

    public void updateScene(DBScene scene) {
        DaoMaster daoMaster = new DaoMaster(getWritableDatabase());
        DaoSession session = daoMaster.newSession();
        session.getDBSceneDao().update(scene);
    }


    /** ****************************MyLight Table Add Delete Modify Query ************************************* */
    public List<DBMyLight> queryMyLightList() {
        DaoMaster daoMaster = new DaoMaster(getReadableDatabase());
        DaoSession s = daoMaster.newSession();
        DBMyLightDao dao = s.getDBMyLightDao();
        QueryBuilder<DBMyLight> qb = dao.queryBuilder();
        // Newest first: DBMY_LIGHT ids are AUTOINCREMENT, so descending id order puts the latest
        // insert at the top.
        qb.orderDesc(DBMyLightDao.Properties.Id);
        return qb.list();
    }

    // 插入mylight
    public void insertMyLight(DBMyLight mylight) {
        DaoMaster daoMaster = new DaoMaster(getWritableDatabase());
        DaoSession session = daoMaster.newSession();
        // DBMyLightDao's updateKeyAfterInsert writes the new row id back into mylight after this
        // insert.
        session.getDBMyLightDao().insert(mylight);
    }

    // 删除mylight
    public void deleteMyLight(DBMyLight mylight) {
        DaoMaster daoMaster = new DaoMaster(getWritableDatabase());
        DaoSession session = daoMaster.newSession();
        session.getDBMyLightDao().delete(mylight);
    }

    public void updateMyLight(DBMyLight mylight) {
        DaoMaster daoMaster = new DaoMaster(getWritableDatabase());
        DaoSession session = daoMaster.newSession();
        session.getDBMyLightDao().update(mylight);
    }
    /** ****************************MyLight Table Add Delete Modify Query ************************************* */

    /**
     * *************************** Music Table Add Delete Modify Query ************************************* *
     */
    public List<LocalTrack> queryMusicList() {
        DaoMaster daoMaster = new DaoMaster(getReadableDatabase());
        DaoSession s = daoMaster.newSession();
        LocalTrackDao dao = s.getLocalTrackDao();
        QueryBuilder<LocalTrack> qb = dao.queryBuilder();
        return qb.list();
    }

    // 更新本地音乐列表
    public void updateMusicList(List<LocalTrack> municList) {
        DaoMaster daoMaster = new DaoMaster(getWritableDatabase());
        DaoSession s = daoMaster.newSession();
        LocalTrackDao dao = s.getLocalTrackDao();
        // Same replace-all pattern as updateDeviceList: the track table is cleared first, so null
        // or empty input leaves it empty.
        dao.deleteAll();
        if (municList == null || municList.isEmpty()) {
            return;
        }
        dao.insertInTx(municList);
    }
    /**
     * *************************** Music Table Add Delete Modify Query ************************************* *
     */

    public List<MyBulb> readMyBulb(String user) {
        // Delegates to queryMyBulbList and adds one log line per bulb; the same list is returned.
        List<MyBulb> bulbs = queryMyBulbList(user);
        for (MyBulb bulb : bulbs) {
            LogUtil.i("readMyBulb",
                    "readMyBulb--->" + bulb.getId() + "---" + bulb.getDevice_name() + "--"
                            + bulb.getDevice_id() + "--" + bulb.getDevice_stat() + "--"
                            + bulb.getDevice_stat());
        }

        return bulbs;
    }

    public Account getAccount() {
        Account user = null;
        List<Account> accounts = queryUserList();

        // Returns the first account marked as logged in, in the unfiltered order of queryUserList;
        // returns null when no account is marked, including when the table is empty.
        for (Account account : accounts) {
            LogUtil.i("LoginTAG", "queryUserList--after--->" + account.getId() + "---"
                    + account.getEmail() + "--"
                    + account.getLogintime() + "--" + account.getIsLogin());
            if (account.getIsLogin()) {
                user = account;
                break;
            }
        }
        return user;

    }

    // 插入位置信息
    public void insertPosition(  Position postion) {
        DaoMaster daoMaster = new DaoMaster(getWritableDatabase());
        DaoSession daoSession = daoMaster.newSession();
        PositionDao positionDao = daoSession.getPositionDao();
      positionDao.insert(postion);
    }

    //更新Position
    public void updatePosition(Position postion) {
                DaoMaster daoMaster = new DaoMaster(getWritableDatabase());
                DaoSession daoSession = daoMaster.newSession();
                PositionDao positionDao = daoSession.getPositionDao();
                 positionDao.update(postion);

    }
    public List<Position> queryPosition() {
        DaoMaster daoMaster = new DaoMaster(getReadableDatabase());
        DaoSession daoSession = daoMaster.newSession();
        PositionDao positionDao = daoSession.getPositionDao();
        QueryBuilder<Position> qb = positionDao.queryBuilder();
        // Highest id first, the same ordering as queryMyLightList.
        qb.orderDesc(PositionDao.Properties.Id);
        return qb.list();

    }

    public void deletePosition(Position postion) {
        DaoMaster daoMaster = new DaoMaster(getWritableDatabase());
        DaoSession daoSession = daoMaster.newSession();
        PositionDao positionDao = daoSession.getPositionDao();
        positionDao.delete(postion);

    }
}
