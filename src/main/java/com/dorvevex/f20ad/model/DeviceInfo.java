/*
 * Holds one device's settings and status as a plain entity that can also be sent through an
 * Android Parcel. writeToParcel and the Parcel constructor walk the fields in the same fixed
 * order, so the two must change together. Several fields are stored boxed so they can be null,
 * while their getters return primitives and their setters come in both primitive and boxed forms.
 * The remaining methods derive display values: storage sizes in GB, a dotted firmware version, a
 * MAC address without separators, and conversion between the stored camera angle and a display
 * angle.
 */
package com.dorvevex.f20ad.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dorvevex.f20ad.utilities.ByteUtils;

import java.text.DecimalFormat;

/**
 * Function: 实体类，设备信息
 */

public class DeviceInfo implements Parcelable {
    /**
     * Boxed so it may be null; the Parcel form writes a presence byte ahead of it.
     */
    private Long id;
    /**
     * 设备热点名称
     */
    private String ssidAp;
    /**
     * 设备总容量，单位KB
     */
    private int storageCapacity;
    /**
     * 设备可用容量，单位KB
     */
    private int storageAvailable;
    /**
     * 设备当前状态
     */
    private byte state;
    /**
     * 是否在充电
     */
    private byte powerState;
    /**
     * mac地址，包含了":"
     */
    private String macAddress;
    /**
     * 屏幕亮度
     */
    private byte bright;
    /**
     * 网络模式，AP或STA
     */
    private byte networkType;
    /**
     * 设备名称
     */
    private String alias;
    /**
     * 设备热点密码
     */
    private String passwordAp;
    /**
     * 连接路由器SSID
     */
    private String ssidSta;
    /**
     * 连接路由器密码
     */
    private String passwordSta;
    /**
     * 固件版本号
     * 如： MainVersion.SubVersion
     */
    private byte[] firmwareVersion;
    /**
     * 设备型号
     */
    private Byte deviceModel;
    /**
     * 硬件版本号
     */
    private Byte hardwareVersion;
    /**
     * 相机角度
     * 0-720
     */
    private Integer angle;
    /**
     * 影调调节参数
     */
    private byte[] rgbScale;
    /**
     * 设备特殊id
     */
    private Integer specialId;
    /**
     * 功能标志
     */
    private byte[] functionFlag;
    /**
     * 出厂日期
     */
    private byte[] manufactureDate;
    /**
     * 是否已同步
     */
    private Byte syncFlag;
    /**
     * 存放最后一次tree list同步的id
     */
    private Integer syncId;
    /**
     * 定时开关
     */
    private Byte timerSwitch;
    /**
     * 定时的数据
     */
    private byte[] timer;

    /**
     * Leaves every field at its default: null for object and boxed fields, 0 for primitives.
     */
    public DeviceInfo() {
    }

    /**
     * Argument order follows the field order above. Boxed arguments may be null here, but the
     * primitive getters unbox them.
     */
    public DeviceInfo(Long id, String ssidAp, int storageCapacity, int storageAvailable, byte state, byte powerState, String macAddress, byte bright, byte networkType, String alias, String passwordAp, String ssidSta, String passwordSta, byte[] firmwareVersion, Byte deviceModel, Byte hardwareVersion, Integer angle, byte[] rgbScale, Integer specialId, byte[] functionFlag, byte[] manufactureDate, Byte syncFlag, Integer syncId, Byte timerSwitch, byte[] timer) {
        this.id = id;
        this.ssidAp = ssidAp;
        this.storageCapacity = storageCapacity;
        this.storageAvailable = storageAvailable;
        this.state = state;
        this.powerState = powerState;
        this.macAddress = macAddress;
        this.bright = bright;
        this.networkType = networkType;
        this.alias = alias;
        this.passwordAp = passwordAp;
        this.ssidSta = ssidSta;
        this.passwordSta = passwordSta;
        this.firmwareVersion = firmwareVersion;
        this.deviceModel = deviceModel;
        this.hardwareVersion = hardwareVersion;
        this.angle = angle;
        this.rgbScale = rgbScale;
        this.specialId = specialId;
        this.functionFlag = functionFlag;
        this.manufactureDate = manufactureDate;
        this.syncFlag = syncFlag;
        this.syncId = syncId;
        this.timerSwitch = timerSwitch;
        this.timer = timer;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; any mismatch shifts every
     * later read. The id comes after a presence byte, where 0 means null.
     */
    protected DeviceInfo(Parcel in) {
        if (in.readByte() == 0) {
            id = null;
        } else {
            id = in.readLong();
        }
        ssidAp = in.readString();
        // Each read must match the width that was written, readInt for ints and readByte for
        // bytes, or every later field is misread.
        storageCapacity = in.readInt();
        storageAvailable = in.readInt();
        state = in.readByte();
        powerState = in.readByte();
        macAddress = in.readString();
        bright = in.readByte();
        networkType = in.readByte();
        alias = in.readString();
        passwordAp = in.readString();
        ssidSta = in.readString();
        passwordSta = in.readString();
        // createByteArray gives null where writeByteArray was given null, so array fields keep a
        // null across the Parcel. The boxed fields below are read as primitives, so a null written
        // as 0 comes back as 0, not null.
        firmwareVersion = in.createByteArray();
        deviceModel = in.readByte();
        hardwareVersion = in.readByte();
        angle = in.readInt();
        rgbScale = in.createByteArray();
        specialId = in.readInt();
        functionFlag = in.createByteArray();
        manufactureDate = in.createByteArray();
        syncFlag = in.readByte();
        syncId = in.readInt();
        timerSwitch = in.readByte();
        timer = in.createByteArray();
    }

    /**
     * Android uses this to rebuild DeviceInfo objects from a Parcel and to create typed arrays of
     * them.
     */
    public static final Creator<DeviceInfo> CREATOR = new Creator<DeviceInfo>() {
        @Override
        public DeviceInfo createFromParcel(Parcel in) {
            return new DeviceInfo(in);
        }

        @Override
        public DeviceInfo[] newArray(int size) {
            return new DeviceInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A marker byte tells the reader whether a long follows, since a Long may be null and
        // writeLong cannot carry that.
        if (id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(id);
        }
        // writeString accepts null, and readString returns it as null, so the String fields keep a
        // null across the Parcel.
        dest.writeString(ssidAp);
        dest.writeInt(storageCapacity);
        dest.writeInt(storageAvailable);
        dest.writeByte(state);
        dest.writeByte(powerState);
        dest.writeString(macAddress);
        dest.writeByte(bright);
        dest.writeByte(networkType);
        dest.writeString(alias);
        dest.writeString(passwordAp);
        dest.writeString(ssidSta);
        dest.writeString(passwordSta);
        dest.writeByteArray(firmwareVersion);
        // deviceModel, hardwareVersion, angle, specialId, syncFlag, syncId and timerSwitch are
        // written as primitives, a null one as 0.
        dest.writeByte(deviceModel == null ? 0 : deviceModel);
        dest.writeByte(hardwareVersion == null ? 0 : hardwareVersion);
        dest.writeInt(angle == null ? 0 : angle);
        dest.writeByteArray(rgbScale);
        dest.writeInt(specialId == null ? 0 : specialId);
        dest.writeByteArray(functionFlag);
        dest.writeByteArray(manufactureDate);
        dest.writeByte(syncFlag == null ? 0 : syncFlag);
        dest.writeInt(syncId == null ? 0 : syncId);
        dest.writeByte(timerSwitch == null ? 0 : timerSwitch);
        dest.writeByteArray(timer);
    }

    @Override
    public String toString() {
        // Byte arrays are rendered through ByteUtils.bytesToHex; the other fields are printed as
        // they are.
        return "DeviceInfo{" +
                "id=" + id +
                ", ssidAp='" + ssidAp + '\'' +
                ", storageCapacity=" + storageCapacity +
                ", storageAvailable=" + storageAvailable +
                ", state=" + state +
                ", powerState=" + powerState +
                ", macAddress='" + macAddress + '\'' +
                ", bright=" + bright +
                ", networkType=" + networkType +
                ", alias='" + alias + '\'' +
                ", passwordAp='" + passwordAp + '\'' +
                ", ssidSta='" + ssidSta + '\'' +
                ", passwordSta='" + passwordSta + '\'' +
                ", firmwareVersion=" + ByteUtils.bytesToHex(firmwareVersion) +
                ", deviceModel=" + deviceModel +
                ", hardwareVersion=" + hardwareVersion +
                ", angle=" + angle +
                ", rgbScale=" + ByteUtils.bytesToHex(rgbScale) +
                ", specialId=" + specialId +
                ", functionFlag=" + ByteUtils.bytesToHex(functionFlag) +
                ", manufactureDate=" + ByteUtils.bytesToHex(manufactureDate) +
                ", syncFlag=" + syncFlag +
                ", syncId=" + syncId +
                ", timerSwitch=" + timerSwitch +
                ", timer=" + ByteUtils.bytesToHex(timer) +
                '}';
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getSsidAp() {
        return ssidAp;
    }

    public void setSsidAp(String ssidAp) {
        this.ssidAp = ssidAp;
    }

    public int getStorageCapacity() {
        return storageCapacity;
    }

    public String getStorageCapacityForGB() {
        // The capacity is in KB, so two divisions by 1024 give GB. The pattern prints two decimals
        // and no forced integer digit: 16777216 KB gives "16.00GB" and 524288 KB gives ".50GB".
        return new DecimalFormat(".00").format((double) storageCapacity / (1024) / (1024)) + "GB";
    }

    public void setStorageCapacity(int storageCapacity) {
        this.storageCapacity = storageCapacity;
    }

    public int getStorageAvailable() {
        return storageAvailable;
    }

    public String getStorageAvailableForGB() {
        // Uses the same conversion for the available space, so 1572864 KB gives "1.50GB".
        return new DecimalFormat(".00").format((double) storageAvailable / (1024) / (1024)) + "GB";
    }

    public void setStorageAvailable(int storageAvailable) {
        this.storageAvailable = storageAvailable;
    }

    public byte getState() {
        return state;
    }

    public void setState(byte state) {
        this.state = state;
    }

    public byte getPowerState() {
        return powerState;
    }

    public void setPowerState(byte powerState) {
        this.powerState = powerState;
    }

    public String getMacAddress() {
        return macAddress;
    }

    /**
     * 获取不包含分隔符":"的mac地址
     */
    public String getMacAddressWithoutSeparator() {
        // Removes every ':' from the stored string, so "AA:BB:CC:DD:EE:FF" becomes "AABBCCDDEEFF".
        // The address must have been set first.
        return macAddress.replace(":", "");
    }

    public void setMacAddress(byte[] macAddress) {
        // Passes the raw bytes and ':' to ByteUtils.bytesToHex and keeps the resulting string, so
        // both setters store the address as text.
        this.macAddress = ByteUtils.bytesToHex(macAddress, ':');
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public byte getBright() {
        return bright;
    }

    public void setBright(byte bright) {
        this.bright = bright;
    }

    public byte getNetworkType() {
        return networkType;
    }

    public void setNetworkType(byte networkType) {
        this.networkType = networkType;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getPasswordAp() {
        return passwordAp;
    }

    public void setPasswordAp(String passwordAp) {
        this.passwordAp = passwordAp;
    }

    public String getSsidSta() {
        return ssidSta;
    }

    public void setSsidSta(String ssidSta) {
        this.ssidSta = ssidSta;
    }

    public String getPasswordSta() {
        return passwordSta;
    }

    public void setPasswordSta(String passwordSta) {
        this.passwordSta = passwordSta;
    }

    public byte[] getFirmwareVersion() {
        return firmwareVersion;
    }

    public String getFirmwareVersionFormatted() {
        // Joins the first two bytes with a dot, so {1, 5} gives "1.5". The array must hold at
        // least two bytes, and each byte prints as a signed number.
        return String.valueOf(firmwareVersion[0]) + "." + String.valueOf(firmwareVersion[1]);
    }

    public void setFirmwareVersion(byte[] firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public static String formatVersion(byte[] version) {
        // An array that is not exactly two bytes long gives "0.0"; otherwise the result matches
        // getFirmwareVersionFormatted, so {2, 10} gives "2.10". The array itself must not be null.
        if (version.length != 2)
            return "0.0";
        return String.valueOf(version[0]) + "." + String.valueOf(version[1]);
    }

    public byte getDeviceModel() {
        return deviceModel;
    }

    /**
     * This and the other primitive setters of boxed fields have Byte and Integer overloads further
     * down. Only those overloads can put null back into the field.
     */
    public void setDeviceModel(byte deviceModel) {
        this.deviceModel = deviceModel;
    }

    public byte getHardwareVersion() {
        return hardwareVersion;
    }

    public void setHardwareVersion(byte hardwareVersion) {
        this.hardwareVersion = hardwareVersion;
    }

    public int getAngle() {
        // Returns the raw stored value; getDisplayAngle converts it for display.
        return angle;
    }

    public void setAngle(int angle) {
        this.angle = angle;
    }

    public byte[] getRgbScale() {
        return rgbScale;
    }

    public void setRgbScale(byte[] rgbScale) {
        this.rgbScale = rgbScale;
    }

    public int getSpecialId() {
        return specialId;
    }

    public void setSpecialId(int specialId) {
        this.specialId = specialId;
    }

    public byte[] getFunctionFlag() {
        return functionFlag;
    }

    public void setFunctionFlag(byte[] functionFlag) {
        this.functionFlag = functionFlag;
    }

    public byte[] getManufactureDate() {
        return manufactureDate;
    }

    public void setManufactureDate(byte[] manufactureDate) {
        this.manufactureDate = manufactureDate;
    }

    public byte getSyncFlag() {
        return syncFlag;
    }

    public void setSyncFlag(byte syncFlag) {
        this.syncFlag = syncFlag;
    }

    public int getSyncId() {
        return syncId;
    }

    public void setSyncId(int syncId) {
        this.syncId = syncId;
    }

    public byte getTimerSwitch() {
        return timerSwitch;
    }

    public void setTimerSwitch(byte timerSwitch) {
        this.timerSwitch = timerSwitch;
    }

    public byte[] getTimer() {
        return timer;
    }

    public void setTimer(byte[] timer) {
        this.timer = timer;
    }

    public void setTimerSwitch(Byte timerSwitch) {
        this.timerSwitch = timerSwitch;
    }

    public void setDeviceModel(Byte deviceModel) {
        this.deviceModel = deviceModel;
    }

    public void setHardwareVersion(Byte hardwareVersion) {
        this.hardwareVersion = hardwareVersion;
    }

    public void setAngle(Integer angle) {
        this.angle = angle;
    }

    public void setSpecialId(Integer specialId) {
        this.specialId = specialId;
    }

    public void setSyncFlag(Byte syncFlag) {
        this.syncFlag = syncFlag;
    }

    public void setSyncId(Integer syncId) {
        this.syncId = syncId;
    }

    /**
     * 将相机角度转换为实际显示角度，范围：-180°~180°
     */
    public float getDisplayAngle() {
        // The stored angle covers 0-720, and halving it gives degrees. Values up to 360 map to 0
        // to 180, so 90 gives 45. Values above 360 wrap into the negative half: 540 gives (540 -
        // 360) / 2 - 180 = -90, and 361 gives -179.5. A stored 720 reduces to 0 and shows 0.
        int tmp = angle % 720;
        if (tmp < 0 || tmp > 360) {
            tmp -= 360;
            return tmp / 2f - 180;
        } else {
            return tmp / 2f;
        }
    }

    /**
     * 根据实际显示角度设置相机角度
     */
    public void setAngleFromDisplayAngle(float displayAngle) {
        // This is the inverse of getDisplayAngle. For example, 45 gives 90 and -90 gives (-90 +
        // 180) * 2 + 360 = 540. The int cast truncates, so 45.3 gives 90. 180 and -180 both give
        // 360, which reads back as 180.
        float tmp = displayAngle % 360;
        if (tmp < 0 || tmp > 180) {
            tmp += 180;
            angle = (int) (tmp * 2 + 360);
        } else {
            angle = (int) (tmp * 2);
        }
    }
}
