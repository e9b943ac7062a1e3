/*
 * Wraps one MyBulb with the DBGroup and DBScene it belongs to so the three can travel together,
 * for example in a Bundle, through Android's Parcelable mechanism. The Parcel constructor and
 * writeToParcel form a matched pair, with CREATOR calling that constructor to rebuild an instance.
 */
package net.obdatix.obdatix.model;

import android.os.Parcel;
import android.os.Parcelable;

import net.obdatix.obdatix.database.DBGroup;
import net.obdatix.obdatix.database.DBScene;

public class BulbItem implements Parcelable {
    private MyBulb myBulb;
    private DBGroup dbGroup;
    private DBScene dbScene;

    public BulbItem() {
    }

    /**
     * Stores the three references as given; any of them may be null, and nothing here checks them.
     */
    public BulbItem(MyBulb myBulb, DBGroup dbGroup, DBScene dbScene) {
        this.myBulb = myBulb;
        this.dbGroup = dbGroup;
        this.dbScene = dbScene;
    }

    /**
     * Must read what writeToParcel writes, in the same order. That is myBulb and dbScene;
     * DBGroup is not Parcelable, so dbGroup stays null here.
     */
    protected BulbItem(Parcel in) {
        this.myBulb = in.readParcelable(MyBulb.class.getClassLoader());
        this.dbScene = in.readParcelable(DBScene.class.getClassLoader());
    }

    public MyBulb getMyBulb() {
        return myBulb;
    }

    public void setMyBulb(MyBulb myBulb) {
        this.myBulb = myBulb;
    }

    public DBGroup getDbGroup() {
        return dbGroup;
    }

    public void setDbGroup(DBGroup dbGroup) {
        this.dbGroup = dbGroup;
    }

    public DBScene getDbScene() {
        return dbScene;
    }

    public void setDbScene(DBScene dbScene) {
        this.dbScene = dbScene;
    }

    @Override
    public String toString() {
        // Prints dbGroup as well, so an instance built from a Parcel shows dbGroup=null here.
        return "BulbItem{" +
                "myBulb=" + myBulb +
                ", dbGroup=" + dbGroup +
                ", dbScene=" + dbScene +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable records the object's class name before its fields, so a null myBulb or
        // dbScene is written and read back as null rather than failing; the order must match the
        // constructor's reads.
        dest.writeParcelable(this.myBulb, flags);
        dest.writeParcelable(this.dbScene, flags);
    }
    /**
     * Android finds this static field by name to rebuild instances; newArray returns an array
     * whose slots are all null.
     */
    public static final Creator<BulbItem> CREATOR = new Creator<BulbItem>() {
        @Override
        public BulbItem createFromParcel(Parcel source) {
            return new BulbItem(source);
        }

        @Override
        public BulbItem[] newArray(int size) {
            return new BulbItem[size];
        }
    };
}
