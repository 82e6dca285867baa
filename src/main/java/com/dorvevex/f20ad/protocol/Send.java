/*
 * Builds the binary command frames the app sends to the device. Each static method allocates a
 * zero-filled little-endian ByteBuffer sized as the 4-byte head, plus that command's payload, plus
 * a 2-byte trailer. It writes the protocol header, the command code and the payload length as a
 * short, then the payload fields, and finally a CRC16 over every byte before the trailer. The
 * methods share no state beyond the two length constants and can be called in any order. Errors
 * while encoding strings are logged through Android's Log rather than thrown, so callers always
 * get an array back.
 */
package com.dorvevex.f20ad.protocol;

import android.util.Log;

import com.dorvevex.f20ad.utilities.ByteUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Random;

/**
 * 发送区协议
 */
public class Send {

    /**
     * Bytes before the payload: protocol header, command code and the 2-byte length field. The
     * field is public and not final, and every builder reads it when called, so changing it
     * resizes all frames.
     */
    public static int PROTOCOL_HEAD_LENGTH = 4;
    /**
     * Bytes after the payload, which hold the 16-bit CRC.
     */
    public static int PROTOCOL_END_LENGTH = 2;
    /**
     * Log tag shared by all the error and debug messages in this class.
     */
    private static final String TAG = "Send";

    /**
     * Udp搜索
     *
     * @param checkCode 校验码
     * @return UDP指令
     */
    public static byte[] UdpBroadcast(int checkCode) {
        // The payload is one 4-byte int, so the frame is 4 + 4 + 2 = 10 bytes.
        int size = PROTOCOL_HEAD_LENGTH + 4 + PROTOCOL_END_LENGTH;
        // ByteBuffer.allocate zero-fills the array, so any byte left unwritten is 0. Little-endian
        // order makes every putShort and putInt below write its low byte first.
        ByteBuffer Data = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
        // Header, command and length together must take exactly PROTOCOL_HEAD_LENGTH bytes.
        // Otherwise the payload and CRC no longer fit the allocated size.
        Data.put(ProtocolCommand.DMZ_F20AD_PROTOCOLHEADER);
        Data.put(ProtocolCommand.DMZ_F20AD_UDP_BROADCASTSEND);
        // The length field counts only payload bytes, not the head or the CRC trailer.
        Data.putShort((short) 4);

        // Little-endian int: a checkCode of 0x01020304 goes on the wire as 04 03 02 01.
        Data.putInt(checkCode);
        // The CRC covers bytes 0 to size - 3, here the first 8, which is everything already
        // written. It is cast to short and stored low byte first as the last two bytes.
        Data.putShort((short) CRC16.get(Data.array(), 0, size - PROTOCOL_END_LENGTH));
        return Data.array();
    }

    /**
     * 连接设备
     *
     * @param passwordEncryptionCode 密码加密码
     * @param password               密码
     * @return 指令
     */
    public static byte[] UdpCheck(String password, int passwordEncryptionCode) {
        // The payload is a 9-byte field: up to 8 password bytes plus at least one trailing zero.
        int size = PROTOCOL_HEAD_LENGTH + 9 + PROTOCOL_END_LENGTH;
        ByteBuffer Data = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
        Data.put(ProtocolCommand.DMZ_F20AD_PROTOCOLHEADER);
        Data.put(ProtocolCommand.DMZ_F20AD_UDP_PASSWORDCHECK);
        Data.putShort((short) 9);
        try {
            // A null password throws here. The catch logs it and the method still returns the
            // frame.
            byte[] password_array = (password).getBytes("UTF-8");
            byte[] data1 = new byte[9];

            // UTF-8 bytes beyond 8 are cut off, even in the middle of a multi-byte character.
            // Shorter passwords leave the rest of the 9 bytes zero.
            System.arraycopy(password_array, 0, data1, 0, password_array.length <= 8 ? password_array.length : 8);
            // Splits the encryption code into its four little-endian bytes, which serve as a
            // repeating XOR key.
            byte[] data2 = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(passwordEncryptionCode).array();
            // Only bytes 0 to 7 are XORed, cycling through the key with i % 4, so byte 8 stays 0.
            // Zero padding bytes also become key bytes. For example, password "ab" (0x61 0x62)
            // with code 1 gives key {01,00,00,00}, so the output is 60 62 00 00 01 00 00 00 00.
            for (int i = 0; i < 8; i++)
                data1[i] = (byte) (data1[i] ^ data2[i % 4]);
            Data.put(data1);
        } catch (Exception e) {
            // The exception is swallowed, so the returned frame has no encrypted password in it.
            Log.e(TAG, "UdpCheck: "+e.getMessage() );
        }
        Data.putShort((short) CRC16.get(Data.array(), 0, size - PROTOCOL_END_LENGTH));
        return Data.array();
    }

    /**
     * 修改密码
     *
     * @param isChange    是否确定修改 0:确定修改 1:取消修改
     * @param newPassword 新密码
     * @return 指令
     */
    public static byte[] UdpCheckChange(int isChange, String newPassword) {
        // Payload of 10 bytes: one flag byte plus a 9-byte password field.
        int size = PROTOCOL_HEAD_LENGTH + 10 + PROTOCOL_END_LENGTH;
        ByteBuffer Data = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
        Data.put(ProtocolCommand.DMZ_F20AD_PROTOCOLHEADER);
        Data.put(ProtocolCommand.DMZ_F20AD_UDP_PASSWORDCHANGE);
        Data.putShort((short) 10);
        // Only the low 8 bits of isChange are sent.
        Data.put((byte) isChange);
        try {
            byte[] password_array = newPassword.getBytes("UTF-8");
            // Same 9-byte layout as UdpCheck (at most 8 UTF-8 bytes, zero padded), but the new
            // password is sent without XOR.
            byte[] data = new byte[9];

            System.arraycopy(password_array, 0, data, 0, password_array.length <= 8 ? password_array.length : 8);
            Data.put(data);
        } catch (Exception e) {
            Log.e(TAG, "UdpCheck: "+e.getMessage() );
        }
        Data.putShort((short) CRC16.get(Data.array(), 0, size - PROTOCOL_END_LENGTH));
        return Data.array();
    }

    /**
     * 测试指令
     *
     * @param isOn true:发送1
     *             false:发送0
     * @return 指令
     */
    public static byte[] OtherControl(boolean isOn) {
        // One payload byte, so the frame is 7 bytes.
        int size = PROTOCOL_HEAD_LENGTH + 1 + PROTOCOL_END_LENGTH;
        ByteBuffer Data = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
        Data.put(ProtocolCommand.DMZ_F20AD_PROTOCOLHEADER);
        Data.put(ProtocolCommand.DMZ_F20AD_OTHERCONTROL);
        Data.putShort((short) 1);
        // The boolean becomes 1 or 0.
        Data.put((byte) (isOn ? 1 : 0));
        Data.putShort((short) CRC16.get(Data.array(), 0, size - PROTOCOL_END_LENGTH));
        return Data.array();
    }

    /**
     * 配网指令
     *
     * @param isClose 0:LAN配网
     *                1:保持局域网配网不变
     * @param ssid    SSID1
     * @param pwd     WIFI_PWD1
     * @return 指令
     */
    public static byte[] LanChange(int isClose, String ssid, String pwd) {
        // Payload of 99 bytes: 1 flag byte + a 33-byte SSID field + a 65-byte password field.
        int size = PROTOCOL_HEAD_LENGTH + 99 + PROTOCOL_END_LENGTH;
        ByteBuffer Data = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
        Data.put(ProtocolCommand.DMZ_F20AD_PROTOCOLHEADER);
        Data.put(ProtocolCommand.DMZ_F20AD_LANCHANGE);
        Data.putShort((short) 99);
        // Flag byte, truncated to its low 8 bits.
        Data.put((byte) isClose);
        try {
            // ByteUtils converts the SSID with a limit of 32. The copy below still caps it at 32
            // bytes, so the 33-byte field always ends in at least one zero.
            byte[] ssid_array = ByteUtils.stringToBytes(ssid, 32);
            byte[] data1 = new byte[33];

            System.arraycopy(ssid_array, 0, data1, 0, ssid_array.length <= 32 ? ssid_array.length : 32);
            Data.put(data1);
            // The Wi-Fi password is UTF-8 encoded directly. A null ssid or pwd throws inside the
            // try and is only logged.
            byte[] pwd_array = pwd.getBytes("UTF-8");
            byte[] data2 = new byte[65];

            // At most 64 bytes are copied into the 65-byte field, leaving a trailing zero.
            System.arraycopy(pwd_array, 0, data2, 0, pwd_array.length <= 64 ? pwd_array.length : 64);
            Data.put(data2);
        } catch (Exception e) {
            Log.e(TAG, "WifiChange: " +e.getMessage());
        }
        Data.putShort((short) CRC16.get(Data.array(), 0, size - PROTOCOL_END_LENGTH));
        return Data.array();
    }

    /**
     * 连接设备指令，始终发送2
     *
     * @param isOn 未使用
     *             0：设备将接收屏幕分享图像的80%压缩
     *             1：设备直接接收屏幕分享图像，不进行时间戳减小
     *             2：设备将接收屏幕分享图像30%的压缩
     * @return 指令
     */
    public static byte[] DeviceConnectCommand(int isOn) {
        // One payload byte, 7-byte frame.
        int size = PROTOCOL_HEAD_LENGTH + 1 + PROTOCOL_END_LENGTH;
        ByteBuffer Data = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
        Data.put(ProtocolCommand.DMZ_F20AD_PROTOCOLHEADER);
        Data.put(ProtocolCommand.DMZ_F20AD_COMMANDCONNECT);
        Data.putShort((short) 1);
        // The payload byte is the constant 0x02 whatever isOn holds; the parameter is never read.
        Data.put((byte) 0x02);
        Data.putShort((short) CRC16.get(Data.array(), 0, size - PROTOCOL_END_LENGTH));
        return Data.array();
    }

    /**
     * 获取设备信息
     *
     * @return 指令
     */
    public static byte[] GetDeviceVersion() {
        // Empty payload: the frame is just the 4 head bytes plus the CRC computed over those 4
        // bytes, 6 bytes in all.
        int size = PROTOCOL_HEAD_LENGTH + 0 + PROTOCOL_END_LENGTH;
        ByteBuffer Data = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
        Data.put(ProtocolCommand.DMZ_F20AD_PROTOCOLHEADER);
        Data.put(ProtocolCommand.DMZ_F20AD_GETFIRMWAREVERSION);
        Data.putShort((short) 0);
        Data.putShort((short) CRC16.get(Data.array(), 0, size - PROTOCOL_END_LENGTH));
        return Data.array();
    }

    /**
     * 获取设备子参数
     *
     * @return 指令
     */
    public static byte[] ParameterQuery() {
        // Same 6-byte empty-payload shape as GetDeviceVersion, differing only in the command code.
        int size = PROTOCOL_HEAD_LENGTH + 0 + PROTOCOL_END_LENGTH;
        ByteBuffer Data = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
        Data.put(ProtocolCommand.DMZ_F20AD_PROTOCOLHEADER);
        Data.put(ProtocolCommand.DMZ_F20AD_PARAMETERQUERY);
        Data.putShort((short) 0);
        Data.putShort((short) CRC16.get(Data.array(), 0, size - PROTOCOL_END_LENGTH));
        return Data.array();
    }
    /*
     * 分段转码参数查询
     *
     * @return 指令
     */
    public static byte[] TranscodingParamterQuery() {
        // Empty-payload query, 6 bytes in total.
        int size = PROTOCOL_HEAD_LENGTH + 0 + PROTOCOL_END_LENGTH;
        ByteBuffer Data = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
        Data.put(ProtocolCommand.DMZ_F20AD_PROTOCOLHEADER);
        Data.put(ProtocolCommand.DMZ_F20AD_TRANSCODING);
        Data.putShort((short) 0);
        Data.putShort((short) CRC16.get(Data.array(), 0, size - PROTOCOL_END_LENGTH));
        return Data.array();
    }

    /**
     * 灯光设置
     *
     * @param lightMode 0: 0 档	1 档
     *                  1：1 档	2 档
     *                  2：2 档	不允许 2 档其余可以调节
     *                  3：3 档	三档可调节
     * @return 指令
     */
    public static byte[] LightSetting(int lightMode) {
        // One payload byte. lightMode values above 255 wrap, since only the low 8 bits are kept.
        int size = PROTOCOL_HEAD_LENGTH + 1 + PROTOCOL_END_LENGTH;
        ByteBuffer Data = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
        Data.put(ProtocolCommand.DMZ_F20AD_PROTOCOLHEADER);
        Data.put(ProtocolCommand.DMZ_F20AD_BRIGHTNESS);
        Data.putShort((short) 1);
        Data.put((byte) lightMode);
        Data.putShort((short) CRC16.get(Data.array(), 0, size - PROTOCOL_END_LENGTH));
        return Data.array();
    }

    /**
     * 心跳包
     *
     * @return 指令
     */
    public static byte[] HeartPkg() {
        // Heartbeat frames carry no payload, only head and CRC.
        int size = PROTOCOL_HEAD_LENGTH + 0 + PROTOCOL_END_LENGTH;
        ByteBuffer Data = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
        Data.put(ProtocolCommand.DMZ_F20AD_PROTOCOLHEADER);
        Data.put(ProtocolCommand.DMZ_F20AD_HEARTBEAT);
        Data.putShort((short) 0);
        Data.putShort((short) CRC16.get(Data.array(), 0, size - PROTOCOL_END_LENGTH));
        return Data.array();
    }

    /**
     * 固件升级
     *
     * @param fileLength 文件长度
     * @return 指令
     */
    public static byte[] FirmwareUpdate(int fileLength) {
        // Payload is one int, so the frame is 10 bytes.
        int size = PROTOCOL_HEAD_LENGTH + 4 + PROTOCOL_END_LENGTH;
        ByteBuffer Data = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
        Data.put(ProtocolCommand.DMZ_F20AD_PROTOCOLHEADER);
        Data.put(ProtocolCommand.DMZ_F20AD_FIRMWAREPACKAGESEND);
        Data.putShort((short) 4);

        // File length as a 4-byte little-endian int; 1000 is sent as E8 03 00 00.
        Data.putInt(fileLength);
        Data.putShort((short) CRC16.get(Data.array(), 0, size - PROTOCOL_END_LENGTH));
        return Data.array();
    }

    /**
     * 设备名修改
     *
     * @param DeviceName  设备名称
     * @param isChangeWifi 是否修改wifi热点名 0:不修改 1：修改
     * @return 指令
     */
    public static byte[] DeviceNameSetting(String DeviceName,boolean isChangeWifi) {
        // Payload of 26 bytes: a 25-byte name field plus one flag byte.
        int size = PROTOCOL_HEAD_LENGTH + 26 + PROTOCOL_END_LENGTH;
        ByteBuffer Data = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
        Data.put(ProtocolCommand.DMZ_F20AD_PROTOCOLHEADER);
        Data.put(ProtocolCommand.DMZ_F20AD_DEVICENAMESETTING);
        Data.putShort((short) 26);
        try {
            // ByteUtils is given a limit of 24. The copy below also caps at 24, so byte 25 of the
            // field is always zero.
            byte[] deviceName = ByteUtils.stringToBytes(DeviceName, 24);
            byte[] data1 = new byte[25];
            System.arraycopy(deviceName, 0, data1, 0, deviceName.length <= 24 ? deviceName.length : 24);
            Data.put(data1);
            // The flag is written inside the try, so if the name conversion throws, this byte is
            // never written.
            Data.put((byte) (isChangeWifi?1:0));
        } catch (Exception e) {
            Log.e(TAG, "DeviceNameSetting: "+e.getMessage());
        }
        Data.putShort((short) CRC16.get(Data.array(), 0, size - PROTOCOL_END_LENGTH));
        return Data.array();
    }

    /**
     * 开关设置
     *
     * @param SwitchSetting 0x00:关闭自动播放
     *                      0x01:开启自动播放
     *                      0x02:自动休眠
     *                      0x03:禁用自动休眠
     * @return 指令
     */
    public static byte[] SwitchSetting(int SwitchSetting) {
        // Single setting byte, truncated to 8 bits.
        int size = PROTOCOL_HEAD_LENGTH + 1 + PROTOCOL_END_LENGTH;
        ByteBuffer Data = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
        Data.put(ProtocolCommand.DMZ_F20AD_PROTOCOLHEADER);
        Data.put(ProtocolCommand.DMZ_F20AD_DEVICESWITCH);
        Data.putShort((short) 1);
        Data.put((byte) SwitchSetting);
        Data.putShort((short) CRC16.get(Data.array(), 0, size - PROTOCOL_END_LENGTH));
        return Data.array();
    }

    /**
     * 角度控制
     *
     * @param Angle 角度范围:35——19°
     * @return 指令
     */
    public static byte[] ControlAngle(int Angle) {
        // The payload is one 2-byte value, so the frame is 8 bytes.
        int size = PROTOCOL_HEAD_LENGTH + 2 + PROTOCOL_END_LENGTH;
        ByteBuffer Data = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
        Data.put(ProtocolCommand.DMZ_F20AD_PROTOCOLHEADER);
        Data.put(ProtocolCommand.DMZ_F20AD_ANGLECONTROL);
        Data.putShort((short) 2);
        // The angle goes out as a little-endian short; 30 becomes 1E 00. Values outside the short
        // range wrap.
        Data.putShort((short) Angle);
        Data.putShort((short) CRC16.get(Data.array(), 0, size - PROTOCOL_END_LENGTH));
        return Data.array();
    }

    /**
     * 重置
     *
     * @param isClear true:清空当前设置,重新开始, (‘X’的asc码，一般用于没有播放的设备)
     *                false:待机视频继续播放，（‘U’的asc码，一般用于播放中断电，或者模式发生变化导致父子关系发生丢失的设备）
     * @return 指令
     */
    public static byte[] Reset(boolean isClear) {
        int size = PROTOCOL_HEAD_LENGTH + 1 + PROTOCOL_END_LENGTH;
        ByteBuffer Data = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
        Data.put(ProtocolCommand.DMZ_F20AD_PROTOCOLHEADER);
        Data.put(ProtocolCommand.DMZ_F20AD_RESET);
        Data.putShort((short) 1);
        // Only these two values are ever sent for this command.
        Data.put((byte) (isClear?0x58:0x55));
        Data.putShort((short) CRC16.get(Data.array(), 0, size - PROTOCOL_END_LENGTH));
        return Data.array();
    }

    /**
     * 显示模式切换
     *
     * @param model 0：正投
     *              1：正投
     *              2：正投
     * @return 指令
     */
    public static byte[] DisplayMode(int model) {
        // Single mode byte, low 8 bits of model.
        int size = PROTOCOL_HEAD_LENGTH + 1 + PROTOCOL_END_LENGTH;
        ByteBuffer Data = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
        Data.put(ProtocolCommand.DMZ_F20AD_PROTOCOLHEADER);
        Data.put(ProtocolCommand.DMZ_F20AD_DISPLAYMODE);
        Data.putShort((short) 1);
        Data.put((byte) model);
        Data.putShort((short) CRC16.get(Data.array(), 0, size - PROTOCOL_END_LENGTH));
        return Data.array();
    }

    /**
     * 手势控制
     *
     * @param isGesture 0：关闭手势
     *                  1：开启手势
     * @return 指令
     */
    public static byte[] GestureControl(int isGesture) {
        // Payload is 2 bytes although only one carries information.
        int size = PROTOCOL_HEAD_LENGTH + 2 + PROTOCOL_END_LENGTH;
        ByteBuffer Data = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
        Data.put(ProtocolCommand.DMZ_F20AD_PROTOCOLHEADER);
        Data.put(ProtocolCommand.DMZ_F20AD_GESTURE_CONTROL);
        Data.putShort((short) 2);
        Data.put((byte) isGesture);
        // The second payload byte is always 0.
        Data.put((byte) 0x00);
        Data.putShort((short) CRC16.get(Data.array(), 0, size - PROTOCOL_END_LENGTH));
        return Data.array();
    }

    /**
     * 开关参数设置
     *
     * @param onVideo      0:不自动播放
     *                     1：自动播放
     * @param displayControl 0-30分钟:30分钟不操作自动休眠 0为不休眠
     * @param standby      0-30个小时:待机多少小时关机，0为不关机
     * @param timeEndHour   定时关机时间小时数
     * @param timeEndMinute   定时关机时间分钟数
     * @param timeStartHour   0-24:定时开机时间小时数
     * @param timeStartMinute   0-60:定时开机时间分钟数
     * @return 指令
     */
    public static byte[] SwitchParameterSetting(int onVideo, int displayControl, int standby, int timeEndHour, int timeEndMinute, int timeStartHour, int timeStartMinute) {
        // Seven one-byte fields, so the frame is 13 bytes.
        int size = PROTOCOL_HEAD_LENGTH + 7 + PROTOCOL_END_LENGTH;
        ByteBuffer Data = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
        Data.put(ProtocolCommand.DMZ_F20AD_PROTOCOLHEADER);
        Data.put(ProtocolCommand.DMZ_F20AD_SWITCHPARAMETER);
        Data.putShort((short) 7);

        // The bytes follow the parameter order, end time before start time. Each value keeps only
        // its low 8 bits.
        Data.put((byte) onVideo);
        Data.put((byte) displayControl);
        Data.put((byte) standby);
        Data.put((byte) timeEndHour);
        Data.put((byte) timeEndMinute);
        Data.put((byte) timeStartHour);
        Data.put((byte) timeStartMinute);
        Data.putShort((short) CRC16.get(Data.array(), 0, size - PROTOCOL_END_LENGTH));
        return Data.array();
    }

    /**
     * 时钟设置
     *
     * @param clockFlag 0:不设定时钟
     * @param year      设置2010-2100，当前最大值=99
     * @param month     设置1~12
     * @param day       设置1~31
     * @param hour      设置0～23
     * @param minute    设置0～59
     * @param second    设置0~59
     * @param week      设置1~7分别代表号~周日
     * @return 指令
     */
    public static byte[] ClockSet(int clockFlag, int year, int month, int day, int hour, int minute, int second, int week) {
        // Eight one-byte fields, so the frame is 14 bytes.
        int size = PROTOCOL_HEAD_LENGTH + 8 + PROTOCOL_END_LENGTH;
        ByteBuffer Data = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
        Data.put(ProtocolCommand.DMZ_F20AD_PROTOCOLHEADER);
        Data.put(ProtocolCommand.DMZ_F20AD_CLOCKSET);
        Data.putShort((short) 8);

        Data.put((byte) clockFlag);
        // Cast to a byte, so a two-digit year fits directly. A full year such as 2024 would keep
        // only its low 8 bits, 0xE8.
        Data.put((byte) year);
        Data.put((byte) month);
        Data.put((byte) day);
        // Week is written before hour, unlike the parameter order. The wire order is flag, year,
        // month, day, week, hour, minute, second.
        Data.put((byte) week);
        Data.put((byte) hour);
        Data.put((byte) minute);
        Data.put((byte) second);
        Data.putShort((short) CRC16.get(Data.array(), 0, size - PROTOCOL_END_LENGTH));
        return Data.array();
    }

    /**
     * 配对码设置
     *
     * @param matchingCode （范围000-bf） 匹配码,若>bf，则服从默认值be，仅对wifi有效果
     * @return 指令
     */
    public static byte[] MatchingCode(int matchingCode) {
        // One payload byte. Values above 255 lose their high bits in the cast.
        int size = PROTOCOL_HEAD_LENGTH + 1 + PROTOCOL_END_LENGTH;
        ByteBuffer Data = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
        Data.put(ProtocolCommand.DMZ_F20AD_PROTOCOLHEADER);
        Data.put(ProtocolCommand.DMZ_F20AD_MATCHINGCODE);
        Data.putShort((short) 1);
        Data.put((byte) matchingCode);
        Data.putShort((short) CRC16.get(Data.array(), 0, size - PROTOCOL_END_LENGTH));
        return Data.array();
    }

    /**
     * 蓝牙音量设置
     *
     * @param openMusic 1开启，0关闭
     * @param volume    蓝牙音量设置 00：静音
     *                  01-05：音量从小到大
     * @return 指令
     */
    public static byte[] BleVolumeSetting(int openMusic, int volume) {
        // Two one-byte payload fields.
        int size = PROTOCOL_HEAD_LENGTH + 2 + PROTOCOL_END_LENGTH;
        ByteBuffer Data = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
        Data.put(ProtocolCommand.DMZ_F20AD_PROTOCOLHEADER);
        Data.put(ProtocolCommand.DMZ_F20AD_BLEVOLUME);
        Data.putShort((short) 2);

        // Music switch first, then volume.
        Data.put((byte) openMusic);
        Data.put((byte) volume);
        Data.putShort((short) CRC16.get(Data.array(), 0, size - PROTOCOL_END_LENGTH));
        return Data.array();
    }

    /**
     * FIle文件发送
     *
     * @param filePath    文件路径
     * @param fileType    文件类型 0x00:bmp
     *                    0x01:avi
     *                    0x02:mp4
     *                    0x03:mp3
     *                    0x04:wav
     *                    0x05:省略
     *                    0x06:gif
     * @param playMode    1:断点播放
     *                    2:顺序播放
     * @param cameraPwd   填写P4相机密码(定时开关机用到)
     * @param frameOffset 文件头长度
     * @return 指令
     */
    public static byte[] FileSending(String filePath, int playMode, String cameraPwd, int fileType, int frameOffset) {
        // Payload of 114 bytes: a 101-byte path + play mode + a 9-byte camera password + file type
        // + a 2-byte header length.
        int size = PROTOCOL_HEAD_LENGTH + 114 + PROTOCOL_END_LENGTH;
        ByteBuffer Data = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
        Data.put(ProtocolCommand.DMZ_F20AD_PROTOCOLHEADER);
        Data.put(ProtocolCommand.DMZ_F20AD_FILESEND);
        Data.putShort((short) 114);
        try {
            // The path is converted with a limit of 100 and copied into a 101-byte field, leaving
            // at least one trailing zero.
            byte[] data = ByteUtils.stringToBytes(filePath, 100);
            byte[] data1 = new byte[101];
            System.arraycopy(data, 0, data1, 0, data.length <= 100 ? data.length : 100);
            Data.put(data1);
            Data.put((byte) playMode);
            // The camera password is UTF-8, capped at 8 bytes in a 9-byte zero-padded field, and
            // sent without XOR. A null cameraPwd throws and is logged.
            byte[] data5 = cameraPwd.getBytes("UTF-8");
            byte[] data6 = new byte[9];

            System.arraycopy(data5, 0, data6, 0, data5.length <= 8 ? data5.length : 8);
            Data.put(data6);
            Data.put((byte) fileType);
            // frameOffset is written as a little-endian short, so values above 32767 wrap.
            Data.putShort((short) frameOffset);
        } catch (Exception e) {
            Log.e(TAG, "DeviceNameSetting: " +e.getMessage());
        }
        Data.putShort((short) CRC16.get(Data.array(), 0, size - PROTOCOL_END_LENGTH));
        return Data.array();
    }

    /**
     * Bin文件发送，负载部分以随机字节异或
     *
     * @param filePath  文件名
     * @param fps       每帧时长(ms)，以微秒发送
     * @param frames    帧数
     * @param isAudio   是否含音频
     * @return 指令
     */
    public static byte[] BinSending(String filePath, int fps, int frames, boolean isAudio) {
        // Debug log of the frame time as given in milliseconds.
        Log.d(TAG, "BinSending: fps:"+fps);
        // A fresh random key from 0 to 255 for each frame. It is written in clear in the payload
        // so the receiver can undo the XOR.
        byte xor = (byte) new Random().nextInt(256);
        // Frame is 36 bytes. The writes below fill it completely: the 20-byte name starts at index
        // 4, fps at 24, frames at 28, the audio flag at 32, the key at 33 and the reserved short
        // at 34.
        int size = PROTOCOL_HEAD_LENGTH + 30 + PROTOCOL_END_LENGTH;
        ByteBuffer Data = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
        Data.put(ProtocolCommand.DMZ_F20AD_PROTOCOLHEADER);
        Data.put(ProtocolCommand.DMZ_F20AD_BINSEND);
        Data.putShort((short) 30);
        try {
            byte[] data = ByteUtils.stringToBytes(filePath, 20);
            // Unlike the other string fields, this one is exactly 20 bytes, so a 20-byte name has
            // no trailing zero.
            byte[] data1 = new byte[20];
            System.arraycopy(data, 0, data1, 0, data.length <= 20 ? data.length : 20);
            Data.put(data1);

            // Milliseconds to microseconds: 40 ms becomes 40000, written as 40 9C 00 00.
            Data.putInt(fps * 1000);
            Data.putInt(frames);
            Data.put((byte) (isAudio?1:0));
            // The XOR key byte sits at index 33, just past the range the loop below scrambles.
            Data.put(xor);

            // These two bytes are the last ones in the buffer. The CRC written below replaces
            // them.
            Data.putShort((short) 0);         //保留2个字节
        } catch (Exception e) {
            Log.e(TAG, "DeviceNameSetting: "+ e.getMessage());
        }

        // From here on, the backing array is edited directly, because the buffer's position is
        // already at the end.
        byte[] bytes = Data.array();
        // XORs indices 4 through 32 with the key: the name, fps, frame count and audio flag. Head
        // bytes 0 to 3 and the key at index 33 stay readable.
        for (int i = 4; i < 33; i++) {
            bytes[i] = (byte) (bytes[i] ^ xor);
        }
        // The CRC is computed after the XOR, so it covers the scrambled bytes as they go on the
        // wire.
        short crc16 = (short) CRC16.get(bytes, 0, size - PROTOCOL_END_LENGTH);

        // Stores the CRC low byte first, the same byte order putShort uses in the other builders.
        bytes[size - PROTOCOL_END_LENGTH] = (byte) (crc16 & 0xFF);
        bytes[size - PROTOCOL_END_LENGTH + 1] = (byte) ((crc16 >> 8) & 0xFF);
        return bytes;
    }

    /**
     * 无图推流前声明有音讯
     *
     * @return 指令
     */
    public static byte[] NoticeAudio() {
        // Empty-payload frame, 6 bytes.
        int size = PROTOCOL_HEAD_LENGTH + 0 + PROTOCOL_END_LENGTH;
        ByteBuffer Data = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
        Data.put(ProtocolCommand.DMZ_F20AD_PROTOCOLHEADER);
        Data.put(ProtocolCommand.DMZ_F20AD_NOTICEAUDIO);
        Data.putShort((short) 0);
        Data.putShort((short) CRC16.get(Data.array(), 0, size - PROTOCOL_END_LENGTH));
        return Data.array();
    }
    /**
     * bin文件获取
     *
     * @return 指令
     */
    public static byte[] GetBinParam() {
        // Empty-payload query, 6 bytes.
        int size = PROTOCOL_HEAD_LENGTH + 0 + PROTOCOL_END_LENGTH;
        ByteBuffer Data = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
        Data.put(ProtocolCommand.DMZ_F20AD_PROTOCOLHEADER);
        Data.put(ProtocolCommand.DMZ_F20AD_GETBINPARAM);
        Data.putShort((short) 0);
        Data.putShort((short) CRC16.get(Data.array(), 0, size - PROTOCOL_END_LENGTH));
        return Data.array();
    }

    /**
     * 获取文件列表
     *
     * @return 指令
     */
    public static byte[] GetFileList() {
        // Empty-payload playlist query, 6 bytes.
        int size = PROTOCOL_HEAD_LENGTH + 0 + PROTOCOL_END_LENGTH;
        ByteBuffer Data = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
        Data.put(ProtocolCommand.DMZ_F20AD_PROTOCOLHEADER);
        Data.put(ProtocolCommand.DMZ_F20AD_PLAYLISTQUERY);
        Data.putShort((short) 0);
        Data.putShort((short) CRC16.get(Data.array(), 0, size - PROTOCOL_END_LENGTH));
        return Data.array();
    }

    /**
     * 删除文件
     *
     * @param isDelete 1:删除文件
     * @param sort     文件索引值
     * @return 指令
     */
    public static byte[] DeleteFile(int isDelete, int sort) {
        // Two one-byte fields, so file indexes go out as a single byte, 0 to 255 read unsigned.
        int size = PROTOCOL_HEAD_LENGTH + 2 + PROTOCOL_END_LENGTH;
        ByteBuffer Data = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
        Data.put(ProtocolCommand.DMZ_F20AD_PROTOCOLHEADER);
        Data.put(ProtocolCommand.DMZ_F20AD_DELETEFILE);
        Data.putShort((short) 2);
        // Delete flag first, then the index.
        Data.put((byte) isDelete);
        Data.put((byte) sort);
        Data.putShort((short) CRC16.get(Data.array(), 0, size - PROTOCOL_END_LENGTH));
        return Data.array();
    }

    /**
     * 移动文件索引值
     *
     * @param sort0 原文件索引
     * @param sort1 新文件索引
     * @return 指令
     */
    public static byte[] MoveFile(int sort0, int sort1) {
        // Source index then target index, one byte each.
        int size = PROTOCOL_HEAD_LENGTH + 2 + PROTOCOL_END_LENGTH;
        ByteBuffer Data = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
        Data.put(ProtocolCommand.DMZ_F20AD_PROTOCOLHEADER);
        Data.put(ProtocolCommand.DMZ_F20AD_MOVEFILE);
        Data.putShort((short) 2);
        Data.put((byte) sort0);
        Data.put((byte) sort1);
        Data.putShort((short) CRC16.get(Data.array(), 0, size - PROTOCOL_END_LENGTH));
        return Data.array();
    }

    /**
     * 修改文件信息
     *
     * @param sort 填写本文件原先的排序
     * @param playName 填写txt文件名，以a-z，A-Z,0-9等字符表示
     * @param playMode 文件播放方式 0x01:断点播放
     *                 0x02:顺序播放
     *                 播放方式用手机端选择的方式为准
     * @param fileType 0x00:仅显示
     *                 0x01:显示+语音
     * @param fileTimes 定时功能，最多支持8段，每段的格式位：
     *     bit[0]:bit[1]:代表该定时时间段选择的星期，
     *         比如星期一：bit0：1 其他：0；
     *         星期日：bit6：1 其他：0；
     *     bit[2]:bit[15]：预留
     *     bit[16]:bit[23]:代表播放开始时间的小时
     *     bit[24]:bit[31]:代表播放开始时间的分钟
     *      bit[32]:bit[39]:代表播放结束时间的小时
     *      bit[40]:bit[47]:代表播放结束时间的分钟
     * @return 指令
     */
    public static byte[] ChangeFile(int sort, String playName, int playMode, int fileType, FileTime[] fileTimes) {
        // Payload of 144 bytes: 1 index byte + a 101-byte name + play mode + file type + 40 bytes
        // of time slots.
        int size = PROTOCOL_HEAD_LENGTH + 144 + PROTOCOL_END_LENGTH;
        ByteBuffer Data = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
        Data.put(ProtocolCommand.DMZ_F20AD_PROTOCOLHEADER);
        Data.put(ProtocolCommand.DMZ_F20AD_CHANGEFILE);
        Data.putShort((short) 144);
        try {
            Data.put((byte) sort);
            // The name is converted with a limit of 100 into a 101-byte field, so it always ends
            // in a zero.
            byte[] data = ByteUtils.stringToBytes(playName, 100);
            byte[] data1 = new byte[101];

            System.arraycopy(data, 0, data1, 0, data.length <= 100 ? data.length : 100);
            Data.put(data1);

            Data.put((byte) playMode);

            Data.put((byte) fileType);

            // Eight slots of 5 bytes each. Slots not filled from fileTimes stay zero.
            byte[] fileTimeS = new byte[40];

            // More than eight entries index past the 40-byte array. A null array throws at once.
            // Either exception lands in the catch and is only logged.
            for (int i = 0; i < fileTimes.length; i++) {
                final FileTime fileTime = fileTimes[i];
                // Each slot is status/week byte, start hour, start minute, end hour, end minute.
                // Entry i starts at offset i*5, so entry 2 fills bytes 10 to 14.
                fileTimeS[i*5+0] = fileTime.getStatusAndWeek();
                fileTimeS[i*5+1] = (byte)fileTime.getStartHour();
                fileTimeS[i*5+2] = (byte)fileTime.getStartMinute();
                fileTimeS[i*5+3] = (byte)fileTime.getEndHour();
                fileTimeS[i*5+4] = (byte)fileTime.getEndMinute();
            }

            Data.put(fileTimeS);
        } catch (Exception e) {
            Log.e(TAG, "DeviceNameSetting: " + e.getMessage());
        }
        Data.putShort((short) CRC16.get(Data.array(), 0, size - PROTOCOL_END_LENGTH));
        return Data.array();
    }

    /**
     * 控制目标文件播放
     *
     * @param PlayOrStop 0:停止
     *                   1:播放目标文件
     * @param sort     填写目标文件的索引号
     * @return 指令
     */
    public static byte[] ControlPlay(int PlayOrStop, int sort) {
        // Play/stop flag then file index, one byte each.
        int size = PROTOCOL_HEAD_LENGTH + 2 + PROTOCOL_END_LENGTH;
        ByteBuffer Data = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
        Data.put(ProtocolCommand.DMZ_F20AD_PROTOCOLHEADER);
        Data.put(ProtocolCommand.DMZ_F20AD_PLAYCONTROL);
        Data.putShort((short) 2);
        Data.put((byte) PlayOrStop);
        Data.put((byte) sort);
        Data.putShort((short) CRC16.get(Data.array(), 0, size - PROTOCOL_END_LENGTH));
        return Data.array();
    }

    /**
     * 获取文件头
     *
     * @param data 文件头
     * @return 指令
     */
    public static byte[] GetFileHeader(byte[] data) {
        // The payload is the caller's bytes, unchanged. Lengths above 32767 wrap negative in this
        // short, so the allocation or the put below fails for such input.
        short size1 = (short) data.length;
        // For a 100-byte header, the frame is 4 + 100 + 2 = 106 bytes.
        int size = PROTOCOL_HEAD_LENGTH + size1 + PROTOCOL_END_LENGTH;
        ByteBuffer Data = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
        Data.put(ProtocolCommand.DMZ_F20AD_PROTOCOLHEADER);
        Data.put(ProtocolCommand.DMZ_F20AD_FILEHEADERSEND);
        // The length field carries the same short value used to size the buffer.
        Data.putShort(size1);
        Data.put(data);
        Data.putShort((short) CRC16.get(Data.array(), 0, size - PROTOCOL_END_LENGTH));
        return Data.array();
    }

    /**
     * 设定坐标系
     *
     * @param coordX 起始坐标x轴
     * @param coordY 起始坐标y轴
     * @param height 每个坐标（x,y）绘制点上的点数量
     * @param isOn 0x00:由APP数据决定
     *             0x01:用设备端默认坐标
     * @return 指令
     */
    public static byte[] SetCoord(short coordX, short coordY, int height, boolean isOn) {
        // Payload of 6 bytes: two shorts + one count byte + one flag byte.
        int size = PROTOCOL_HEAD_LENGTH + 6 + PROTOCOL_END_LENGTH;
        ByteBuffer Data = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
        Data.put(ProtocolCommand.DMZ_F20AD_PROTOCOLHEADER);
        // The command code here is the literal 0x50 instead of a ProtocolCommand constant.
        Data.put((byte) 0x50);
        Data.putShort((short) 6);
        // X and Y go out as little-endian shorts; X = 100 becomes 64 00.
        Data.putShort(coordX);
        Data.putShort(coordY);
        Data.put((byte) height);
        Data.put((byte) (isOn?1:0));
        Data.putShort((short) CRC16.get(Data.array(), 0, size - PROTOCOL_END_LENGTH));
        return Data.array();
    }

    /**
     * 控制部分失效时，利用局域网解决问题
     *
     * @param isOn0         远程状态  1：远程开启 0：远程关闭
     * @param lightsSync    亮度同步 1:开启 0:关闭
     * @return 指令
     */
    public static byte[] GroupSetting(int isOn0, int lightsSync) {
        // Two one-byte flags, remote state then brightness sync.
        int size = PROTOCOL_HEAD_LENGTH + 2 + PROTOCOL_END_LENGTH;
        ByteBuffer Data = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
        Data.put(ProtocolCommand.DMZ_F20AD_PROTOCOLHEADER);
        Data.put(ProtocolCommand.DMZ_F20AD_GROUP);
        Data.putShort((short) 2);
        Data.put((byte) isOn0);
        Data.put((byte) lightsSync);
        Data.putShort((short) CRC16.get(Data.array(), 0, size - PROTOCOL_END_LENGTH));
        return Data.array();
    }

    /**
     * 拼接模式
     *
     * @param isOn 默认0 替换模式 子盖父
     *             1：平铺模式 子与父平铺(仅限于相同类型设备) 0×00:替换模式（默认）
     *             0×01:平铺模式（仅限相同类型设备）
     * @return 指令
     */
    public static byte[] JointModel(int isOn) {
        // One mode byte, low 8 bits of isOn.
        int size = PROTOCOL_HEAD_LENGTH + 1 + PROTOCOL_END_LENGTH;
        ByteBuffer Data = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
        Data.put(ProtocolCommand.DMZ_F20AD_PROTOCOLHEADER);
        Data.put(ProtocolCommand.DMZ_F20AD_JOINTMODEL);
        Data.putShort((short) 1);
        Data.put((byte) isOn);
        Data.putShort((short) CRC16.get(Data.array(), 0, size - PROTOCOL_END_LENGTH));
        return Data.array();
    }

    /**
     * 选择拼接的设备
     *
     * @param Model 0：不选
     *              1：左边
     *              2：右边
     *              3：上面
     *              4：下面
     * @return 指令
     */
    public static byte[] SelectDevice(int Model) {
        // One byte selecting the neighbour position.
        int size = PROTOCOL_HEAD_LENGTH + 1 + PROTOCOL_END_LENGTH;
        ByteBuffer Data = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
        Data.put(ProtocolCommand.DMZ_F20AD_PROTOCOLHEADER);
        Data.put(ProtocolCommand.DMZ_F20AD_SELECTDEVICE);
        Data.putShort((short) 1);
        Data.put((byte) Model);
        Data.putShort((short) CRC16.get(Data.array(), 0, size - PROTOCOL_END_LENGTH));
        return Data.array();
    }

    /**
     * 工作模式
     *
     * @param Model 默认0
     *              0x00:一般屏幕长截图模式 P5 默认0 参数保持
     * @return 指令
     */
    public static byte[] SetWorkModel(int Model) {
        // One work-mode byte, truncated to 8 bits.
        int size = PROTOCOL_HEAD_LENGTH + 1 + PROTOCOL_END_LENGTH;
        ByteBuffer Data = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
        Data.put(ProtocolCommand.DMZ_F20AD_PROTOCOLHEADER);
        Data.put(ProtocolCommand.DMZ_F20AD_WORKMODEL);
        Data.putShort((short) 1);
        Data.put((byte) Model);
        Data.putShort((short) CRC16.get(Data.array(), 0, size - PROTOCOL_END_LENGTH));
        return Data.array();
    }

    /**
     * 展望详细参数
     *
     * @param Model 0x00:关闭推图(此时相机不会一直传图)
     *              0x01:打开推图
     * @return 指令
     */
    public static byte[] Projection(int Model) {
        // One byte switching image pushing on or off.
        int size = PROTOCOL_HEAD_LENGTH + 1 + PROTOCOL_END_LENGTH;
        ByteBuffer Data = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
        Data.put(ProtocolCommand.DMZ_F20AD_PROTOCOLHEADER);
        Data.put(ProtocolCommand.DMZ_F20AD_PROJECTION);
        Data.putShort((short) 1);
        Data.put((byte) Model);
        Data.putShort((short) CRC16.get(Data.array(), 0, size - PROTOCOL_END_LENGTH));
        return Data.array();
    }

}
