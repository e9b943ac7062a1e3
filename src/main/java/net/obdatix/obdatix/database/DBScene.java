/*
 * Carries one saved scene: row id, owner, scene identifier, name and the list of SceneBulb
 * entries. DBSceneDao fills it from database rows and reads it back, and the Parcelable methods
 * let it pass between Android components. On both paths devicelist is turned into a string by
 * GsonConverter rather than written entry by entry.
 */
package net.obdatix.obdatix.database;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import net.obdatix.obdatix.database.util.GsonConverter;
import net.obdatix.obdatix.model.SceneBulb;

/**
 * Row of the DBSCENE table. devicelist is stored, and parcelled, as JSON text.
 */
public class DBScene implements Parcelable {
    private Long id;
    private String user;
    private String scene_id;
    private String scene_name;
    private List<SceneBulb> devicelist;

    public DBScene(Long id, String user, String scene_id, String scene_name,
                   List<SceneBulb> devicelist) {
        this.id = id;
        this.user = user;
        this.scene_id = scene_id;
        this.scene_name = scene_name;
        this.devicelist = devicelist;
    }

    /**
     * Leaves every field null until the setters fill it.
     */
    public DBScene() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: flag byte and optional id,
     * user, scene_id, scene_name, then the devicelist string. Changing one side without the other
     * misreads every later field.
     */
    protected DBScene(Parcel in) {
        // Flag byte first, because a null Long cannot be written as a long.
        if (in.readByte() == 0) {
            id = null;
        } else {
            id = in.readLong();
        }
        user = in.readString();
        scene_id = in.readString();
        scene_name = in.readString();
        // Rebuilds the list from the string written last by writeToParcel, using a new
        // GsonConverter each time.
        devicelist = new GsonConverter().convertToEntityProperty(in.readString());
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUser() {
        return this.user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getScene_id() {
        return this.scene_id;
    }

    public void setScene_id(String scene_id) {
        this.scene_id = scene_id;
    }

    public String getScene_name() {
        return this.scene_name;
    }

    public void setScene_name(String scene_name) {
        this.scene_name = scene_name;
    }

    public List<SceneBulb> getDevicelist() {
        return this.devicelist;
    }

    public void setDevicelist(List<SceneBulb> devicelist) {
        this.devicelist = devicelist;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes 0 for a missing id, and 1 followed by the long otherwise; id 7 becomes byte 1
        // then 7. The Parcel constructor reads the byte to decide whether a long follows.
        if (id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(id);
        }
        dest.writeString(user);
        dest.writeString(scene_id);
        dest.writeString(scene_name);
        dest.writeString(new GsonConverter().convertToDatabaseValue(devicelist));
    }

    /**
     * Android uses CREATOR to rebuild DBScene instances and arrays from a Parcel.
     */
    public static final Creator<DBScene> CREATOR = new Creator<DBScene>() {
        @Override
        public DBScene createFromParcel(Parcel source) {
            return new DBScene(source);
        }

        @Override
        public DBScene[] newArray(int size) {
            return new DBScene[size];
        }
    };
}
