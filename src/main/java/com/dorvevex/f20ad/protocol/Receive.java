/*
 * Parses reply frames from the device into values or small model objects, with one static method
 * per command and no state shared between calls. Each method takes one whole frame, checks the
 * command byte at index 1 and usually a minimum length, then reads from index 4 onward. Every
 * multi-byte field is read little-endian. The structured parsers copy the bytes between the 4-byte
 * head and the last 2 bytes into a ByteBuffer and read fields strictly in order, so each read
 * advances the offset that the next field depends on. A rejected frame yields null, false, a
 * sentinel number or a default object, depending on the method.
 */
package com.dorvevex.f20ad.protocol;

import android.util.Log;

import com.dorvevex.f20ad.utilities.ByteUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class Receive {

    private static final String TAG = "wyt Receive";

    //接收UDP连接的反馈
    public static UdpDevice UdpConnect(byte[] data){
        // A frame under 45 bytes gives null. 45 minus the 4 head bytes and 2 tail bytes leaves
        // exactly the 39 bytes read below (1+1+25+6+1+1+4).
        if(data[1] != ProtocolCommand.DMZ_F20AD_UDP_CONNECT || data.length < 45){
            return null;
        }
        //mac 用-隔开
         /*
            1 连接状态
            1 是否修改密码
            25 设备名称
            6 mac
            1 设备类型
            1 协议版本号
            4 ip
          */
        byte[] payload = new byte[data.length-6];
        // Starting at index 4 skips the frame head, and data.length - 6 leaves off the last 2
        // bytes, so the buffer holds only the listed fields.
        System.arraycopy(data, 4, payload, 0, data.length - 6);
        ByteBuffer buf = ByteBuffer.wrap(payload).order(ByteOrder.LITTLE_ENDIAN);
        UdpDevice device = new UdpDevice();
        // Masking with 0xFF keeps the connect status in 0..255. The other single bytes are passed
        // on signed.
        device.setConnectStatus(buf.get()&0xFF);
        device.setIsPassword(buf.get());
        byte[] name = new byte[25];
        buf.get(name);
        // The name is padded to 25 bytes. String.trim drops the trailing NUL or space padding
        // along with any other characters up to U+0020.
        device.setName(new String(name, Charset.forName("UTF-8")).trim());
        byte[] mac = new byte[6];
        buf.get(mac);
        device.setMac(ByteUtils.bytesToHex(mac,'-'));
        device.setType(buf.get());
        device.setVer(buf.get());
        byte[] ip = new byte[4];
        buf.get(ip);
        // The four address bytes are stored as received, in frame order.
        device.setIp(ip);
        return device;
    }

    //接收UDP认证反馈
    public static boolean UdpCheck(byte[] data){
        // The 7-byte minimum covers the head, one status byte at index 4 and the 2 tail bytes.
        if(data[1] != ProtocolCommand.DMZ_F20AD_UDP_PASSWORDCHECK || data.length < 7){
            return false;
        }
        // Only a status byte of 0 gives true. Any other value, including a negative one, gives
        // false.
        return data[4] == 0;
    }

    //接收UDP更改认证反馈
    public static boolean UdpCheckChange(byte[] data){
        if(data[1] != ProtocolCommand.DMZ_F20AD_UDP_PASSWORDCHANGE || data.length < 7){
            return false;
        }
        return data[4] == 0;
    }

    //接收控制反馈
    public static boolean OtherControl(byte[] data){
        if(data[1] != ProtocolCommand.DMZ_F20AD_UDP_PASSWORDCHANGE || data.length < 7){
            return false;
        }
        return data[4] == 0;
    }

    //接收LAN设置反馈
    public static boolean LanChange(byte[] data){
        if(data[1] != ProtocolCommand.DMZ_F20AD_LANCHANGE || data.length < 7){
            return false;
        }
        return data[4] == 0;
    }

    //接收主动连接反馈
    public static boolean DeviceConnect(byte[] data){
        // Only the command byte is checked. There is no length or status test, so any frame with
        // this command counts as connected.
        return data[1] == ProtocolCommand.DMZ_F20AD_COMMANDCONNECT;
    }

    //获取设备版本返回
    public static DevVersionInfo GetDeviceVersion(byte[] data){
        DevVersionInfo devVersionInfo = new DevVersionInfo();
        // A mismatch returns a fresh DevVersionInfo with unset fields rather than null, so callers
        // cannot test for null to detect failure.
        if(data[1] != ProtocolCommand.DMZ_F20AD_GETFIRMWAREVERSION || data.length < 10){
            return devVersionInfo;
        }
        // Bytes 2 and 15 give version 215. The bytes are signed, so values above 127 enter as
        // negatives.
        devVersionInfo.setVersion(data[4]*100 + data[5]);
        devVersionInfo.setDeviceType(data[6]);
        devVersionInfo.setProtocolVersion(data[7]);
        return devVersionInfo;
    }

    //剩余空间、总的空间等等参数查询
    public static DeviceParameter ParameterQuery(byte[] data){
        DeviceParameter deviceParameter = new DeviceParameter();
        // The reads below consume 320 payload bytes. The 330-byte minimum guarantees 324, so no
        // read runs past the buffer.
        if(data[1] != ProtocolCommand.DMZ_F20AD_PARAMETERQUERY||data.length < 330){
            return deviceParameter;
        }

        byte[] payload = new byte[data.length-6];
        System.arraycopy(data, 4, payload, 0, data.length - 6);
        ByteBuffer buf = ByteBuffer.wrap(payload).order(ByteOrder.LITTLE_ENDIAN);
        // Total capacity comes first, then available capacity, each as a 4-byte signed int.
        deviceParameter.setSd_capacity_total(buf.getInt());
        deviceParameter.setSd_capacity_availabel(buf.getInt());

        byte[] mac = new byte[6];
        buf.get(mac);
        deviceParameter.setSn(ByteUtils.bytesToHex(mac,'-'));

        byte[] name = new byte[25];
        buf.get(name);
        deviceParameter.setDevice_name(new String(name, Charset.forName("UTF-8")).trim());
        byte[] device_model = new byte[25];
        buf.get(device_model);
        deviceParameter.setDevice_model(new String(device_model, Charset.forName("UTF-8")).trim());

        // Only bit 0 of this byte is kept.
        deviceParameter.setDevice_switch(buf.get()&0x01);
        deviceParameter.setFactory_year(buf.get());
        deviceParameter.setFactory_month(buf.get());
        deviceParameter.setFactory_day(buf.get());
        deviceParameter.setMax_fps(buf.get());
        deviceParameter.setContent_type(buf.get());
        deviceParameter.setDevice_diam(buf.getShort());
        deviceParameter.setJpg_size(buf.getShort());
        deviceParameter.setJpg_width(buf.getShort());

        // def carries ten flags, bit 0 first, and each shift brings the next bit to position 0.
        // For example, 0x0205 sets auto_on_disable, timing_play_disable and
        // gesture_control_support and clears the other seven.
        short def = buf.getShort();
        deviceParameter.setAuto_on_disable(def&0x01);
        def >>= 1;
        deviceParameter.setTiming_switch_disable(def&0x01);
        def >>= 1;
        deviceParameter.setTiming_play_disable(def&0x01);
        def >>= 1;
        deviceParameter.setProjection_disable(def&0x01);
        def >>= 1;
        deviceParameter.setSync_disable(def&0x01);
        def >>= 1;
        deviceParameter.setRemote_disable(def&0x01);
        def >>= 1;
        deviceParameter.setRouter_disable(def&0x01);
        def >>= 1;
        deviceParameter.setClock_disable(def&0x01);
        def >>= 1;
        deviceParameter.setVoice_disable(def&0x01);
        def >>= 1;
        deviceParameter.setGesture_control_support(def&0x01);

        // This block and the later default_val blocks are read only to advance the buffer.
        // Dropping any of them would shift every field after it.
        byte[] default_val = new byte[10];
        buf.get(default_val);

        byte[] wifi = new byte[25];
        buf.get(wifi);
        deviceParameter.setWifi_name(new String(wifi, Charset.forName("UTF-8")).trim());

        byte[] wifi_password = new byte[25];
        buf.get(wifi_password);
        deviceParameter.setWifi_password(new String(wifi_password, Charset.forName("UTF-8")).trim());

        // The LAN name and password use 33 and 65 bytes, not the 25-byte width of the Wi-Fi fields
        // above.
        byte[] app_wifi_name = new byte[33];
        buf.get(app_wifi_name);
        deviceParameter.setLan_name(new String(app_wifi_name, Charset.forName("UTF-8")).trim());

        byte[] app_wifi_password = new byte[65];
        buf.get(app_wifi_password);
        deviceParameter.setLan_password(new String(app_wifi_password, Charset.forName("UTF-8")).trim());

        byte[] udpcheck_password = new byte[9];
        buf.get(udpcheck_password);
        deviceParameter.setUdpcheck_password(new String(udpcheck_password, Charset.forName("UTF-8")).trim());
        deviceParameter.setLan_connected(buf.get());
        deviceParameter.setWifi_showed(buf.get());
        deviceParameter.setUdpcheck_switched(buf.get());
        deviceParameter.setOther_control(buf.get());

        byte[] default_val1 = new byte[15];
        buf.get(default_val1);

        deviceParameter.setTime_shutdown(buf.get());
        deviceParameter.setTime_boot(buf.get());
        deviceParameter.setShutdown_hour(buf.get());
        deviceParameter.setShutdown_minutes(buf.get());
        deviceParameter.setBoot_hour(buf.get());
        deviceParameter.setBoot_minutes(buf.get());
        int bt = buf.get();
        deviceParameter.setWork_auto(bt);

        deviceParameter.setGesture_control(buf.get());
        // The byte widens to a signed int. For 0x8A, bt is -118, so (bt>>7)&1 gives ble_switch 1
        // and bt&0x1f gives volume 10.
        bt = buf.get();
        deviceParameter.setBle_switch(1&(bt>>7));
        deviceParameter.setVolume(bt&0x1f);

        byte[] default_val2 = new byte[15];
        buf.get(default_val2);

        // The angle is a signed 2-byte value.
        deviceParameter.setAngle(buf.getShort());
        deviceParameter.setBrightness(buf.get()); // 背光亮度
        deviceParameter.setDisplay_mode(buf.get()); // 幕布显示模式
        deviceParameter.setLed_g(buf.get());    // 氛围灯颜色 G
        deviceParameter.setLed_b(buf.get());    // 氛围灯颜色 B

        byte[] default_val3 = new byte[18];
        buf.get(default_val3);

        deviceParameter.setCoordinate_x(buf.getShort());  // 窗口坐标X
        deviceParameter.setCoordinate_y(buf.getShort());  // 窗口坐标Y
        deviceParameter.setCoordinate_level(buf.get());  // 窗口级别

        deviceParameter.setSync_flag(buf.get());  // 同步连接中
        deviceParameter.setGroup_num(buf.get());  // 拼控分组
        deviceParameter.setJoint_model(buf.get());  // 拼接模式

        return deviceParameter;
    }

    //解析转码参数
    public static Transcoding AnalyticTranscoding(byte[] data){
        Transcoding result = new Transcoding();
        // 6 covers head and tail, and 264 is the fixed part: 8 bytes of counts and flags plus the
        // 256-byte adjust table. The ratio bytes follow that part.
        if(data[1] != ProtocolCommand.DMZ_F20AD_TRANSCODING  || data.length < 6+264){
            return result;
        }

        byte[] payload = new byte[data.length-6];
        System.arraycopy(data, 4, payload, 0, data.length - 6);
        ByteBuffer buf = ByteBuffer.wrap(payload).order(ByteOrder.LITTLE_ENDIAN);
        // ledNum sizes ratioData below, so it is checked against the payload length less the 264
        // fixed bytes before any array is allocated. As a signed short, counts of 0x8000 and
        // above read negative and are rejected.
        int ledNum = buf.getShort();
        if(ledNum < 0 || ledNum > payload.length - 264){
            return result;
        }
        result.setLedNum(ledNum);
        result.setRows(buf.getShort());
        result.setDirection(buf.get());
        result.setDeliveryTimes(buf.get());
        result.setLightBarNum(buf.get());
        result.setQuality(buf.get());

        // The adjust table is always 256 bytes, whatever ledNum says.
        byte adjustData[] = new byte[256];
        buf.get(adjustData);
        result.setAdjustData(adjustData);

        // The earlier check makes this fit. A 300-byte frame gives a 294-byte payload, so ledNum
        // may be at most 30.
        byte ratioData[] = new byte[result.getLedNum()];
        buf.get(ratioData);
        result.setRatioData(ratioData);

        return result;
    }

    //设置灯光返回
    public static int LightSetting(byte[] data){
        // LightSetting, HeartPkg, FirmwareUpdate and SwitchSetting return 0 for another command or
        // a frame under 7 bytes. A status byte of 0 yields the same value, while DeviceNameSetting
        // and many later parsers use -1.
        if(data[1] != ProtocolCommand.DMZ_F20AD_BRIGHTNESS || data.length < 7){
            return 0;
        }
        return data[4];
    }

    //心跳包
    public static int HeartPkg(byte[] data){
        if(data[1] != ProtocolCommand.DMZ_F20AD_HEARTBEAT || data.length < 7){
            return 0;
        }
        return data[4];
    }

    //FirmwareUpdate
    public static int FirmwareUpdate(byte[] data){
        if(data[1] != ProtocolCommand.DMZ_F20AD_FIRMWAREPACKAGESEND || data.length < 7){
            return 0;
        }
        return data[4];
    }

    //设备名称设置
    public static int DeviceNameSetting(byte[] data){
        if(data[1] != ProtocolCommand.DMZ_F20AD_DEVICENAMESETTING || data.length < 7){
            return -1;
        }
        return data[4];
    }

    public static int SwitchSetting(byte[] data){
        if(data[1] != ProtocolCommand.DMZ_F20AD_DEVICESWITCH || data.length < 7){
            return 0;
        }
        return data[4];
    }

    /**
     * Bytes 4-5 are read as a signed short, so the angle lies in -32768..32767. The 8-byte minimum
     * ensures the payload holds both bytes, and a mismatched frame gives 0, the same as a real
     * angle of 0.
     */
    public static int ControlAngle(byte[] data){
        int angle = 0;
        if(data[1] != ProtocolCommand.DMZ_F20AD_ANGLECONTROL || data.length < 8){
            return 0;
        }
        byte[] payload = new byte[data.length-6];
        System.arraycopy(data, 4, payload, 0, payload.length);
        ByteBuffer buf = ByteBuffer.wrap(payload).order(ByteOrder.LITTLE_ENDIAN);
        angle = buf.getShort();
        return angle;
    }

    //重置
    public static int Reset(byte[] data){
        if(data[1] != ProtocolCommand.DMZ_F20AD_RESET || data.length < 7){
            return -1;
        }
        return data[4];
    }

    //SwitchParameterSetting 0x20
    public static int SwitchParameterSetting(byte[] data){
        if(data[1] != ProtocolCommand.DMZ_F20AD_SWITCHPARAMETER || data.length < 7){
            return -1;
        }
        return data[4];
    }

    // Gesture Control Setting
    public static int GestureControlSetting(byte[] data){
        if(data[1] != ProtocolCommand.DMZ_F20AD_GESTURE_CONTROL || data.length < 7){
            return -1;
        }
        return data[4];
    }

    //时钟设置 0x21
    public static DeviceTime ClockSet(byte[] data){
        DeviceTime deviceTime = new DeviceTime();
        // The length is tested first, so data[1] is never read from an array shorter than 14
        // bytes.
        if(data.length < 14 || data[1] != ProtocolCommand.DMZ_F20AD_CLOCKSET){
            return deviceTime;
        }
        deviceTime.setStatus(data[4]);
        // The year byte is an offset added to 2000.
        deviceTime.setYear(data[5]+2000);
        deviceTime.setMonth(data[6]);
        deviceTime.setDay(data[7]);
        deviceTime.setWeek(data[8]);
        deviceTime.setHour(data[9]);
        deviceTime.setMinute(data[10]);
        deviceTime.setSecond(data[11]);
        return deviceTime;
    }

    //MatchingCode 0x22
    public static int MatchingCode(byte[] data){
        int code = -1;
        if(data.length < 7 || data[1] != ProtocolCommand.DMZ_F20AD_MATCHINGCODE){
            return code;
        }
        code = data[4];
        return code;
    }

    //BleVolumeSetting
    public static int BleVolumeSetting(byte[] data){
        int code = -1;
        if(data.length < 7 || data[1] != ProtocolCommand.DMZ_F20AD_BLEVOLUME){
            return code;
        }
        code = data[4];
        return code;
    }

    //文件发送
    public static int FileSending(byte[] data){
        if(data[1] != ProtocolCommand.DMZ_F20AD_FILESEND || data.length < 7){
            return -1;
        }
        // Masking gives 0..255, so status 0xC8 returns 200 instead of -56.
        return data[4]&0xFF;
    }

    //文件发送
    public static int BinSending(byte[] data){
        if(data[1] != ProtocolCommand.DMZ_F20AD_BINSEND || data.length < 7){
            return -1;
        }
        return data[4]&0xFF;
    }

    //Notice Audio Data
    public static int NoticeAudio(byte[] data){
        // The 6-byte minimum is just head plus tail. A matching frame returns 0 without reading
        // any payload.
        if(data[1] != ProtocolCommand.DMZ_F20AD_NOTICEAUDIO || data.length < 6){
            return -1;
        }
        return 0;
    }

    //解析Bin参数，长度与包头不符时返回null
    public static BinConfigure GetBinParam(byte[] data){
        if(data[1] != ProtocolCommand.DMZ_F20AD_GETBINPARAM || data.length < 273){
            return null;
        }

        // The whole frame is wrapped here, not a payload copy, so the reads start at index 0.
        ByteBuffer buf = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        buf.getShort();
        // Bytes 2-3 give the count of bytes between head and tail, so len + 6 must equal the frame
        // length exactly.
        int len = buf.getShort();
        if(len + 6 != data.length)
            return null;
        BinConfigure configure = new BinConfigure();
        configure.led_num = buf.getShort();
        // The count is a signed short, so values of 0x8000 and above read negative and are
        // rejected before sizing the light array.
        if(configure.led_num < 0)
            return null;
        configure.subsection = buf.get();
        configure.lamps = buf.get();
        configure.rows = buf.getShort();
        configure.color = buf.get();
        configure.bit = buf.get();
        configure.orientation = buf.get();
        configure.per_bar = buf.get();
        configure.adjust = new byte[256];
        buf.get(configure.adjust);
        // Each LED starts at a factor of 1.0, so LEDs beyond the supplied light bytes keep that
        // value.
        configure.light = new double[configure.led_num];
        Arrays.fill(configure.light, 1);

        // 266 is the fixed part after the length field: ten bytes of counts and flags plus the
        // 256-byte adjust table. The 273-byte minimum forces len to at least 267, leaving one or
        // more light bytes and the 2 tail bytes unread.
        byte[] light = new byte[len-266];
        buf.get(light);
        for(int i=0; i<light.length && i<configure.led_num; i++)
            configure.light[i] = light[i] * 0.01;
        return configure;
    }

    //获取文件列表
    public static List<DeviceFile> GetFileList(byte[] data){
        List<DeviceFile> deviceFileList = new ArrayList<>();
        // The array holds bare 180-byte entries with no head, and integer division drops a partial
        // entry. A 500-byte array yields 2 files and ignores the last 140 bytes.
        int entity_len = 180;
        int file_num = data.length / entity_len;
        ByteBuffer buf = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);

        for(int i=0;i<file_num;i++){
            DeviceFile deviceFile = new DeviceFile();
            byte[] name = new byte[101];
            buf.get(name);
            deviceFile.setName(new String(name, Charset.forName("UTF-8")).trim());
            deviceFile.setType(buf.get());
            // The getShort inside the log call consumes two bytes of the entry. Removing it would
            // shift every following field.
            Log.d(TAG, "GetFileList: 总："+buf.getShort());
            deviceFile.setTime(buf.getShort());
            deviceFile.setRepeating(buf.get());
            deviceFile.setShow(buf.get());
            byte[] id = new byte[9];
            buf.get(id);
            deviceFile.setId(new String(id, Charset.forName("UTF-8")).trim());
            deviceFile.setStatus(buf.get());

            // The timing block holds eight 5-byte slots.
            byte[] playTiming = new byte[40];
            buf.get(playTiming);

            int time_num = 8;
            FileTime[] playTimes = new FileTime[time_num];
            for (int j=0;j<time_num;j++){
                FileTime fileTime = new FileTime();
                // In byte 0 of each slot, bit 0 is the enable flag and bits 1-7 are day flags
                // passed to Week.valueOf as 2..128. For 0x07, status is 1 and the days are 2 and
                // 4.
                fileTime.setStatus(playTiming[j*5]&0x01);
                List<Week> weekList = new ArrayList<>();
                for(int k=1;k<8;k++){
                    if((1<<k&playTiming[j*5]) != 0)
                        weekList.add(Week.valueOf(1<<k));
                }
                fileTime.setWeeks(weekList);
                fileTime.setStartHour(playTiming[j*5+1]);
                fileTime.setStartMinute(playTiming[j*5+2]);
                fileTime.setEndHour(playTiming[j*5+3]);
                fileTime.setEndMinute(playTiming[j*5+4]);
                playTimes[j] = fileTime;
            }
            deviceFile.setPlayTiming(playTimes);

            // The 22 skipped bytes complete the entry: 101+1+2+2+1+1+9+1+40+22 = 180.
            byte[] default_value = new byte[22];
            buf.get(default_value);

            deviceFileList.add(deviceFile);
        }

        return deviceFileList;
    }

    //文件删除 0x32
    public static int DeleteFile(byte[] data){
        if(data[1] != ProtocolCommand.DMZ_F20AD_DELETEFILE || data.length < 7){
            return -1;
        }
        return data[4];
    }

    //文件移动 0x33
    public static int MoveFile(byte[] data){
        if(data[1] != ProtocolCommand.DMZ_F20AD_MOVEFILE || data.length < 7){
            return -1;
        }
        return data[4];
    }

    //文件编辑 0x34
    public static int ChangeFile(byte[] data){
        if(data[1] != ProtocolCommand.DMZ_F20AD_CHANGEFILE || data.length < 7){
            return -1;
        }
        return data[4];
    }

    //控制播放 0x35
    public static HashMap<String,Integer> ControlPlay(byte[] data){
        // A mismatch returns an empty map, so callers must check that the keys are present before
        // unboxing.
        HashMap<String,Integer> result = new HashMap<>();
        if(data[1] != ProtocolCommand.DMZ_F20AD_PLAYCONTROL || data.length < 8){
            return result;
        }
        // Both values come from signed bytes.
        result.put("isorderplay",(int)data[4]);
        result.put("sort",(int)data[5]);
        return result;
    }

    //SetCoord
    public static int SetCoord(byte[] data){
        // The literal is cast to byte so it compares equal to the signed value read from the
        // frame.
        if(data[1] != (byte) 0x50 || data.length < 7){
            return -1;
        }
        return data[4];
    }

    //GroupSetting
    public static int GroupSetting(byte[] data){
        if(data[1] != ProtocolCommand.DMZ_F20AD_GROUP || data.length < 7){
            return -1;
        }
        return data[4];
    }

    //JointModel
    public static int JointModel(byte[] data){
        // This method and the two after it check neither command nor length. The frame must hold
        // at least 5 bytes, or an ArrayIndexOutOfBoundsException is thrown.
        return data[4];
    }

    //SelectDevice
    public static int SelectDevice(byte[] data){
        return data[4];
    }

    // SetWorkModel
    public static int SetWorkModel(byte[] data){
        return data[4];
    }

    //projection
    public static int Projection(byte[] data){
        if(data[1] != ProtocolCommand.DMZ_F20AD_PROJECTION || data.length < 7){
            return -1;
        }
        return data[4];
    }

}
