/*
 * Gives one unit of database work its own set of the nine DAOs. The constructor copies each DAO's
 * config from the map DaoMaster built, sets the requested identity scope on the copy, creates the
 * DAO around it and registers it under its entity class, so the generic session methods can route
 * an entity to its DAO. The getters hand out these instances, which live as long as the session.
 */
package net.obdatix.obdatix.database;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import net.obdatix.obdatix.model.Config;
import net.obdatix.obdatix.model.LocalTrack;
import net.obdatix.obdatix.model.MyBulb;

/**
 * {@inheritDoc}
 * 
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session copies of the master's configs, each carrying this session's identity scope.
     */
    private final DaoConfig accountDaoConfig;
    private final DaoConfig dBDeviceDaoConfig;
    private final DaoConfig myBulbDaoConfig;
    private final DaoConfig configDaoConfig;
    private final DaoConfig dBGroupDaoConfig;
    private final DaoConfig dBSceneDaoConfig;
    private final DaoConfig dBMyLightDaoConfig;
    private final DaoConfig localTrackDaoConfig;
    private final DaoConfig positionDaoConfig;

    private final AccountDao accountDao;
    private final DBDeviceDao dBDeviceDao;
    private final MyBulbDao myBulbDao;
    private final ConfigDao configDao;
    private final DBGroupDao dBGroupDao;
    private final DBSceneDao dBSceneDao;
    private final DBMyLightDao dBMyLightDao;
    private final LocalTrackDao localTrackDao;
    private final PositionDao positionDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps initIdentityScope from touching the shared config in daoConfigMap, so
        // sessions opened with different scope types do not share one cache. A DAO class missing
        // from the map would make get return null and clone throw a NullPointerException.
        accountDaoConfig = daoConfigMap.get(AccountDao.class).clone();
        accountDaoConfig.initIdentityScope(type);

        dBDeviceDaoConfig = daoConfigMap.get(DBDeviceDao.class).clone();
        dBDeviceDaoConfig.initIdentityScope(type);

        myBulbDaoConfig = daoConfigMap.get(MyBulbDao.class).clone();
        myBulbDaoConfig.initIdentityScope(type);

        configDaoConfig = daoConfigMap.get(ConfigDao.class).clone();
        configDaoConfig.initIdentityScope(type);

        dBGroupDaoConfig = daoConfigMap.get(DBGroupDao.class).clone();
        dBGroupDaoConfig.initIdentityScope(type);

        dBSceneDaoConfig = daoConfigMap.get(DBSceneDao.class).clone();
        dBSceneDaoConfig.initIdentityScope(type);

        dBMyLightDaoConfig = daoConfigMap.get(DBMyLightDao.class).clone();
        dBMyLightDaoConfig.initIdentityScope(type);

        localTrackDaoConfig = daoConfigMap.get(LocalTrackDao.class).clone();
        localTrackDaoConfig.initIdentityScope(type);

        positionDaoConfig = daoConfigMap.get(PositionDao.class).clone();
        positionDaoConfig.initIdentityScope(type);

        // The DAOs are built only after every config is ready, and each is also handed this
        // session.
        accountDao = new AccountDao(accountDaoConfig, this);
        dBDeviceDao = new DBDeviceDao(dBDeviceDaoConfig, this);
        myBulbDao = new MyBulbDao(myBulbDaoConfig, this);
        configDao = new ConfigDao(configDaoConfig, this);
        dBGroupDao = new DBGroupDao(dBGroupDaoConfig, this);
        dBSceneDao = new DBSceneDao(dBSceneDaoConfig, this);
        dBMyLightDao = new DBMyLightDao(dBMyLightDaoConfig, this);
        localTrackDao = new LocalTrackDao(localTrackDaoConfig, this);
        positionDao = new PositionDao(positionDaoConfig, this);

        // Keying by entity class lets generic session calls such as insert or load find the DAO
        // from an object or class. DBScene is this package's type, while Config, LocalTrack and
        // MyBulb come from the model package.
        registerDao(Account.class, accountDao);
        registerDao(DBDevice.class, dBDeviceDao);
        registerDao(MyBulb.class, myBulbDao);
        registerDao(Config.class, configDao);
        registerDao(DBGroup.class, dBGroupDao);
        registerDao(DBScene.class, dBSceneDao);
        registerDao(DBMyLight.class, dBMyLightDao);
        registerDao(LocalTrack.class, localTrackDao);
        registerDao(Position.class, positionDao);
    }

    /**
     * Each getter returns the instance built in the constructor, not a new DAO.
     */
    public AccountDao getAccountDao() {
        return accountDao;
    }

    public DBDeviceDao getDBDeviceDao() {
        return dBDeviceDao;
    }

    public MyBulbDao getMyBulbDao() {
        return myBulbDao;
    }

    public ConfigDao getConfigDao() {
        return configDao;
    }

    public DBGroupDao getDBGroupDao() {
        return dBGroupDao;
    }

    public DBSceneDao getDBSceneDao() {
        return dBSceneDao;
    }

    public DBMyLightDao getDBMyLightDao() {
        return dBMyLightDao;
    }

    public LocalTrackDao getLocalTrackDao() {
        return localTrackDao;
    }

    public PositionDao getPositionDao() {
        return positionDao;
    }

}
