/*
 * Holds the fixed bytes of the device protocol: the frame header 0xFA, the instruction header
 * 0x68, the protocol version and one-byte command codes. The codes cover UDP discovery, connection
 * and passwords; device settings such as name, power, angle, brightness, clock and volume; file,
 * playlist and bin transfers; and grouping and joint control. They are not listed in numeric
 * order, but each value is distinct, so a new code must be checked against the whole list.
 */
package com.dorvevex.f20ad.protocol;

public class ProtocolCommand {
/**
 * As a signed byte this is -6, so compare it only with byte values; an int 0xFA read unsigned
 * never equals it.
 */
public static final byte DMZ_F20AD_PROHEADER = (byte) 0xFA; // 协议头，0xFA,1字节
/**
 * Declared int, unlike the byte codes, so placing it into a byte frame needs a cast; 0x03 fits
 * without change.
 */
public static final int PROTOCOL_VERSION = 0x03; //通讯协议版本
public static final byte DMZ_F20AD_PROTOCOLHEADER = (byte) 0x68; // 协议指令头，0x68
// UDP广播
public static final byte DMZ_F20AD_UDP_BROADCASTSEND = 0x00;  // 手机广播
// UDP连接请求
public static final byte DMZ_F20AD_UDP_CONNECT = 0x01;   // udp连接投影机指令
// UDP密码校验
public static final byte DMZ_F20AD_UDP_PASSWORDCHECK = 0x02;   // UDP密码校验
// UDP校验密码更改
public static final byte DMZ_F20AD_UDP_PASSWORDCHANGE = 0x05;	// udp校验密码更改
// 投影机其他操作指令
public static final byte DMZ_F20AD_OTHERCONTROL = 0x06;	// 投影机其他操作指令
// UDP投影机局域网连接处理
public static final byte DMZ_F20AD_LANCHANGE = 0x07;	 // UDP投影机修改局域网名称和密码
// 连接获取投影机固件版本指令
public static final byte DMZ_F20AD_COMMANDCONNECT = 0x10;
public static final byte DMZ_F20AD_GETFIRMWAREVERSION = 0x11;
// 手机心跳包
public static final byte DMZ_F20AD_HEARTBEAT = 0x14;
// 固件更新
public static final byte DMZ_F20AD_FIRMWAREPACKAGESEND = 0x15;
// 设备名称更改
public static final byte DMZ_F20AD_DEVICENAMESETTING = 0x16;
// 设备开关
public static final byte DMZ_F20AD_DEVICESWITCH = 0x17;
// 角度控制
public static final byte DMZ_F20AD_ANGLECONTROL = 0x18;
// 重启
public static final byte DMZ_F20AD_RESET = 0x19;
// 工作模式请求
public static final byte DMZ_F20AD_WORKMODEL = 0x1A;
// 查询设备参数
public static final byte DMZ_F20AD_PARAMETERQUERY = 0x12;
public static final byte DMZ_F20AD_BRIGHTNESS = 0x13;
// 设置时钟
public static final byte DMZ_F20AD_CLOCKSET = 0x21;
// 连接绑定(蓝牙版本独有)
public static final byte DMZ_F20AD_MATCHINGCODE = 0x22;
// 获取参数(新版本)
public static final byte DMZ_F20AD_SWITCHPARAMETER = 0x20;
// 蓝牙模块音量
public static final byte DMZ_F20AD_BLEVOLUME = 0x23;
//显示模式
public static final byte DMZ_F20AD_DISPLAYMODE = 0x24;
//手势控制
public static final byte DMZ_F20AD_GESTURE_CONTROL = 0x25;
//播放控制上一首、下一首和选歌播放等控制相关
public static final byte DMZ_F20AD_PLAYCONTROL = 0x35;
// U盘文件删除
public static final byte DMZ_F20AD_DELETEFILE = 0x32;
// U盘文件操作
public static final byte DMZ_F20AD_MOVEFILE = 0x33;
public static final byte DMZ_F20AD_CHANGEFILE = 0x34;
//播放列表查询
public static final byte DMZ_F20AD_PLAYLISTQUERY = 0x31;
//内容传输，文件传输
public static final byte DMZ_F20AD_FILESEND = 0x30;
public static final byte DMZ_F20AD_FILEHEADERSEND = 0x36;

public static final byte DMZ_F20AD_PROJECTION = 0x37;
public static final byte DMZ_F20AD_GROUP = 0x51;
//设备选择，开始播放
public static final byte DMZ_F20AD_SELECTDEVICE = 0x53;

//拼接和控制其他设备
public static final byte DMZ_F20AD_JOINTMODEL = 0x52;

//传输bin文件
public static final byte DMZ_F20AD_BINSEND = 0x38;

//用手机标记提示音
public static final byte DMZ_F20AD_NOTICEAUDIO = 0x3A;
//内容转码处理
public static final byte DMZ_F20AD_TRANSCODING = 0x3B;
//获取bin文件参数
public static final byte DMZ_F20AD_GETBINPARAM = 0x39;

}
