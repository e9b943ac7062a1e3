/*
 * Mutable record of one device's state: identity, owner, name, two IP strings, a status string,
 * six int readings, two flags and further key, state and version fields. It implements Parcelable,
 * writing fields in a fixed order that the Parcel constructor reads back; CREATOR ties the two
 * together.
 */
package net.obdatix.obdatix.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MyBulb implements Parcelable {
    /**
     * Boxed Long so it can be null; the parcel code sends a presence byte before it for that
     * reason.
     */
    private Long id;
    private String user;
    private String device_id;
    private String device_name;
    private String host_ip;
    private String sta_ip;
    private String stat;
    private int power;
    private int motor;
    private int shake;
    private int spray;
    private int heat;
    private int temp;
    private boolean lan;
    private boolean wan;
    private String device_key;
    private int device_stat;
    private int remote_control;
    private String version;

    /**
     * Takes all nineteen fields in declaration order; several neighbours share a type, so swapping
     * two int or String arguments still compiles.
     */
    public MyBulb(Long id, String user, String device_id, String device_name, String host_ip, String sta_ip, String stat, int power, int motor, int shake, int spray, int heat, int temp, boolean lan, boolean wan, String device_key, int device_stat, int remote_control, String version) {
        this.id = id;
        this.user = user;
        this.device_id = device_id;
        this.device_name = device_name;
        this.host_ip = host_ip;
        this.sta_ip = sta_ip;
        this.stat = stat;
        this.power = power;
        this.motor = motor;
        this.shake = shake;
        this.spray = spray;
        this.heat = heat;
        this.temp = temp;
        this.lan = lan;
        this.wan = wan;
        this.device_key = device_key;
        this.device_stat = device_stat;
        this.remote_control = remote_control;
        this.version = version;
    }

    /**
     * Leaves id and every String null, each int 0 and both booleans false.
     */
    public MyBulb() {
    }

    /**
     * Reads in exactly the order writeToParcel writes; a new field must go at the same position in
     * both methods or every later field reads the wrong bytes.
     */
    protected MyBulb(Parcel in) {
        // A flag byte of 0 means no long follows: id 42 is written as byte 1 then long 42, while a
        // null id is just byte 0 and the next read is user.
        if (in.readByte() == 0) {
            id = null;
        } else {
            id = in.readLong();
        }
        user = in.readString();
        device_id = in.readString();
        device_name = in.readString();
        host_ip = in.readString();
        sta_ip = in.readString();
        stat = in.readString();
        power = in.readInt();
        motor = in.readInt();
        shake = in.readInt();
        spray = in.readInt();
        heat = in.readInt();
        temp = in.readInt();
        // Booleans travel as single bytes; any non-zero byte reads as true.
        lan = in.readByte() != 0;
        wan = in.readByte() != 0;
        device_key = in.readString();
        device_stat = in.readInt();
        remote_control = in.readInt();
        version = in.readString();
    }

    /**
     * May return null, for an instance from the no-arg constructor or one parcelled with a null
     * id.
     */
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public String getDevice_name() {
        return device_name;
    }

    public void setDevice_name(String device_name) {
        this.device_name = device_name;
    }

    public String getHost_ip() {
        return host_ip;
    }

    public void setHost_ip(String host_ip) {
        this.host_ip = host_ip;
    }

    public String getSta_ip() {
        return sta_ip;
    }

    public void setSta_ip(String sta_ip) {
        this.sta_ip = sta_ip;
    }

    public String getStat() {
        return stat;
    }

    public void setStat(String stat) {
        this.stat = stat;
    }

    public int getPower() {
        return power;
    }

    public void setPower(int power) {
        this.power = power;
    }

    public boolean getLan() {
        return lan;
    }

    public void setLan(boolean lan) {
        this.lan = lan;
    }

    public boolean getWan() {
        return wan;
    }

    public void setWan(boolean wan) {
        this.wan = wan;
    }

    public String getDevice_key() {
        return device_key;
    }

    public void setDevice_key(String device_key) {
        this.device_key = device_key;
    }

    public int getDevice_stat() {
        return device_stat;
    }

    public void setDevice_stat(int device_stat) {
        this.device_stat = device_stat;
    }

    public int getRemote_control() {
        return remote_control;
    }

    public void setRemote_control(int remote_control) {
        this.remote_control = remote_control;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getMotor() {
        return motor;
    }

    public void setMotor(int motor) {
        this.motor = motor;
    }

    public int getShake() {
        return shake;
    }

    public void setShake(int shake) {
        this.shake = shake;
    }

    public int getSpray() {
        return spray;
    }

    public void setSpray(int spray) {
        this.spray = spray;
    }

    public int getHeat() {
        return heat;
    }

    public void setHeat(int heat) {
        this.heat = heat;
    }

    public int getTemp() {
        return temp;
    }

    public void setTemp(int temp) {
        this.temp = temp;
    }

    /**
     * Wraps String fields in single quotes and leaves numbers and booleans bare, so a null string
     * prints as 'null' while a null id prints as null.
     */
    @Override
    public String toString() {
        return "MyBulb{" +
                "id=" + id +
                ", user='" + user + '\'' +
                ", device_id='" + device_id + '\'' +
                ", device_name='" + device_name + '\'' +
                ", host_ip='" + host_ip + '\'' +
                ", sta_ip='" + sta_ip + '\'' +
                ", stat='" + stat + '\'' +
                ", power=" + power +
                ", motor=" + motor +
                ", shake=" + shake +
                ", spray=" + spray +
                ", heat=" + heat +
                ", temp=" + temp +
                ", lan=" + lan +
                ", wan=" + wan +
                ", device_key='" + device_key + '\'' +
                ", device_stat=" + device_stat +
                ", remote_control=" + remote_control +
                ", version='" + version + '\'' +
                '}';
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the presence flag that the constructor tests before reading a long.
        if (id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(id);
        }
        // writeString accepts null and readString returns it as null, so null strings survive the
        // round trip without a flag.
        dest.writeString(user);
        dest.writeString(device_id);
        dest.writeString(device_name);
        dest.writeString(host_ip);
        dest.writeString(sta_ip);
        dest.writeString(stat);
        dest.writeInt(power);
        dest.writeInt(motor);
        dest.writeInt(shake);
        dest.writeInt(spray);
        dest.writeInt(heat);
        dest.writeInt(temp);
        // Encodes each boolean as 1 or 0 so it matches the byte check in the constructor.
        dest.writeByte((byte) (lan ? 1 : 0));
        dest.writeByte((byte) (wan ? 1 : 0));
        dest.writeString(device_key);
        dest.writeInt(device_stat);
        dest.writeInt(remote_control);
        dest.writeString(version);
    }

    /**
     * Android finds this static field by name; createFromParcel delegates to the protected
     * constructor, and newArray returns a typed array whose slots are null.
     */
    public static final Creator<MyBulb> CREATOR = new Creator<MyBulb>() {
        @Override
        public MyBulb createFromParcel(Parcel source) {
            return new MyBulb(source);
        }

        @Override
        public MyBulb[] newArray(int size) {
            return new MyBulb[size];
        }
    };
}
