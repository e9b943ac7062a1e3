package net.obdatix.obdatix.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;

/**
 * Holds a map from String keys to Integer values and implements Parcelable, with CREATOR
 * rebuilding instances through the protected Parcel constructor.
 */
public class ManagerRepeaterMap implements Parcelable {
    private Map<String, Integer> connBulbMap;

    public ManagerRepeaterMap() {
    }

    /**
     * Must read exactly what writeToParcel writes, in the same order; the two change together.
     */
    protected ManagerRepeaterMap(Parcel in) {
    }

    /**
     * Returns the stored map itself, so a caller's changes to it show up here.
     */
    public Map<String, Integer> getConnBulbMap() {
        return connBulbMap;
    }

    public void setConnBulbMap(Map<String, Integer> connBulbMap) {
        this.connBulbMap = connBulbMap;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    public static final Creator<ManagerRepeaterMap> CREATOR = new Creator<ManagerRepeaterMap>() {
        @Override
        public ManagerRepeaterMap createFromParcel(Parcel in) {
            return new ManagerRepeaterMap(in);
        }

        @Override
        public ManagerRepeaterMap[] newArray(int size) {
            return new ManagerRepeaterMap[size];
        }
    };
}
