/*
 * Gson-mapped device record that combines fields parsed from a device JSON with binding data
 * copied from a BindDevice. Parsing fills the annotated fields; setDeviceInfo fills nine of the
 * unannotated ones and also overwrites airWaterType. Because airWaterType is both parsed from the
 * key type and replaced by setDeviceInfo, whichever happens last wins. getDeviceShortName reads
 * deviceType and airWaterType to pick a display label, and getLocation joins the address fields
 * into one line.
 */
package com.alroza.xinfeng.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Device implements Serializable {
    @SerializedName("key")
    private String key;
    @SerializedName("id")
    private long id;
    @SerializedName("seqno")
    private String seqno;
    @SerializedName("mac")
    private String mac;
    /**
     * Gson reads the name from any of eagleName, awName or fanName, and writes it back out under
     * eagleName.
     */
    @SerializedName(value = "eagleName", alternate = {"awName", "fanName"})
    private String name;
    /**
     * Starts as an empty string, so it is non-null when the JSON has no version key.
     */
    @SerializedName("version")
    private String version = "";
    @SerializedName("upgradeRemind")
    private int upgradeRemind;
    @SerializedName("snowVersion")
    private int snowVersion;
    @SerializedName("isAnion")
    private int isAnion;
    @SerializedName("isDenoise")
    private int isDenoise;
    /**
     * Accepts either longitude or longtitude on input; output uses longitude.
     */
    @SerializedName(alternate = "longtitude", value = "longitude")
    private double longitude;
    @SerializedName("latitude")
    private double latitude;
    @SerializedName("altitude")
    private double altitude;
    @SerializedName("registTime")
    private String registTime;
    @SerializedName("cleanTime")
    private int cleanTime;
    @SerializedName("province")
    private String province;
    @SerializedName("city")
    private String city;
    @SerializedName("town")
    private String town;
    @SerializedName("area")
    private String area;
    @SerializedName("street")
    private String street;
    @SerializedName("floor")
    private int floor;
    @SerializedName("waterType")
    private int waterType;
    @SerializedName("cleanTime1")
    private int cleanTime1;
    @SerializedName("cleanTime2")
    private int cleanTime2;
    /**
     * Parsed from the JSON key type, defaulting to 10 when that key is absent; setDeviceInfo
     * replaces it with BindDevice.subType.
     */
    @SerializedName("type")
    private int airWaterType = 10;

    // 以下字段由 setDeviceInfo(BindDevice) 填充
    private int forbidden;
    private int forbiddenType;
    private String sharerUserName;
    private int uid;
    private String userName;
    private String phone;
    private int master;
    private String bindTime;
    private int deviceType;// 设备主类型：1-Pro，2/20-AirWater，3-Heater
    /**
     * setDeviceInfo leaves this one untouched, so it keeps its previous value (0 on a fresh
     * object) unless setIsElectrolysis is called.
     */
    private int isElectrolysis;

    public int getAirWaterType() {
        return airWaterType;
    }

    public double getAltitude() {
        return altitude;
    }

    public String getArea() {
        return area;
    }

    public String getBindTime() {
        return bindTime;
    }

    public String getCity() {
        return city;
    }

    public int getCleanTime() {
        return cleanTime;
    }

    public int getCleanTime1() {
        return cleanTime1;
    }

    public int getCleanTime2() {
        return cleanTime2;
    }

    /**
     * Chooses a label by deviceType: 1, 2 and 20 map straight to fixed labels, while 3 goes on to
     * check airWaterType, returning the first label for 20 and the second for any other value,
     * including the default 10. Any other deviceType, including 0 before setDeviceInfo runs, falls
     * out of the switch and returns null, so callers must handle null. Example: deviceType 3 with
     * airWaterType 10 returns the second heater-branch label.
     */
    public String getDeviceShortName() {
        switch (deviceType) {
            case 1:
                return "AIRMX Pro";
            case 2:
            case 20:
                return "AirWater";
            case 3:
                if (airWaterType == 20) {
                    return "Air Flow";
                }
                return "Air Heater";
        }
        return null;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public int getFloor() {
        return floor;
    }

    public int getForbidden() {
        return forbidden;
    }

    public int getForbiddenType() {
        return forbiddenType;
    }

    public long getId() {
        return id;
    }

    public int getIsDenoise() {
        return isDenoise;
    }

    public int getIsElectrolysis() {
        return isElectrolysis;
    }

    public String getKey() {
        return key;
    }

    public double getLatitude() {
        return latitude;
    }

    /**
     * Builds a space-separated address: province first, then city only when it differs from
     * province, then town only when city is non-empty, then street unless withoutStreet is true.
     * Null or empty parts are skipped through TextUtils.isEmpty. Example: province P, city P, town
     * T, street S, withoutStreet false gives "P T S"; with city C instead it gives "P C T S". When
     * town is empty the city's trailing space stays ("P C "); with only street set the result is "
     * S"; with nothing set it is an empty string.
     */
    public String getLocation(boolean withoutStreet) {
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(province)) {
            builder.append(province).append(" ");
        }
        // TextUtils.equals is null-safe, so a null province with a non-empty city still appends
        // the city.
        if (!TextUtils.isEmpty(city) && !TextUtils.equals(province, city)) {
            builder.append(city).append(" ");
        }

        if (!TextUtils.isEmpty(city)) {
            if (!TextUtils.isEmpty(town)) {
                builder.append(town);
            }
        }

        if (!TextUtils.isEmpty(street) && !withoutStreet) {
            builder.append(" ").append(street);
        }
        return builder.toString();
    }

    public double getLongitude() {
        return longitude;
    }

    public String getMac() {
        return mac;
    }

    public int getMaster() {
        return master;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getProvince() {
        return province;
    }

    public String getRegistTime() {
        return registTime;
    }

    public String getSeqno() {
        return seqno;
    }

    public String getSharerUserName() {
        return sharerUserName;
    }

    public int getSnowVersion() {
        return snowVersion;
    }

    public String getStreet() {
        return street;
    }

    public String getTown() {
        return town;
    }

    public int getUid() {
        return uid;
    }

    public int getUpgradeRemind() {
        return upgradeRemind;
    }

    public String getUserName() {
        return userName;
    }

    public String getVersion() {
        return version;
    }

    public int getWaterType() {
        return waterType;
    }

    /**
     * Only the exact value 1 counts as true; 0, 2 or any other value gives false.
     */
    public boolean isAnion() {
        return isAnion == 1;
    }

    public void setAirWaterType(int airWaterType) {
        this.airWaterType = airWaterType;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setBindTime(String bindTime) {
        this.bindTime = bindTime;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCleanTime(int cleanTime) {
        this.cleanTime = cleanTime;
    }

    public void setCleanTime1(int cleanTime1) {
        this.cleanTime1 = cleanTime1;
    }

    public void setCleanTime2(int cleanTime2) {
        this.cleanTime2 = cleanTime2;
    }

    /**
     * Copies binding and ownership data from a BindDevice onto this device; a null argument throws
     * NullPointerException at the first getter call. The identity fields id, mac, seqno and name
     * are not copied, so they keep what parsing set. airWaterType is overwritten with subType, so
     * any value parsed from the type key is lost here.
     */
    public void setDeviceInfo(BindDevice bindDevice) {
        this.sharerUserName = bindDevice.getSharerUserName();
        this.uid = bindDevice.getUid();
        this.master = bindDevice.getMaster();
        this.phone = bindDevice.getPhone();
        this.userName = bindDevice.getUserName();
        this.forbidden = bindDevice.getForbidden();
        this.forbiddenType = bindDevice.getForbiddenType();
        this.bindTime = bindDevice.getBindTime();
        this.deviceType = bindDevice.getType();
        this.airWaterType = bindDevice.getSubType();
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public void setFloor(int floor) {
        this.floor = floor;
    }

    public void setForbidden(int forbidden) {
        this.forbidden = forbidden;
    }

    public void setForbiddenType(int forbiddenType) {
        this.forbiddenType = forbiddenType;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setIsAnion(int isAnion) {
        this.isAnion = isAnion;
    }

    public void setIsDenoise(int isDenoise) {
        this.isDenoise = isDenoise;
    }

    public void setIsElectrolysis(int isElectrolysis) {
        this.isElectrolysis = isElectrolysis;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setMaster(int master) {
        this.master = master;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setRegistTime(String registTime) {
        this.registTime = registTime;
    }

    public void setSeqno(String seqno) {
        this.seqno = seqno;
    }

    public void setSharerUserName(String sharerUserName) {
        this.sharerUserName = sharerUserName;
    }

    public void setSnowVersion(int snowVersion) {
        this.snowVersion = snowVersion;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public void setTown(String town) {
        this.town = town;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setUpgradeRemind(int upgradeRemind) {
        this.upgradeRemind = upgradeRemind;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setWaterType(int waterType) {
        this.waterType = waterType;
    }
}
