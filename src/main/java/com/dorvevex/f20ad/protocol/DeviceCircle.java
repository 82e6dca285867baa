/*
 * Plain holder whose constructor copies its five arguments, unchecked, into public fields that
 * stay mutable afterwards.
 */
package com.dorvevex.f20ad.protocol;

public class DeviceCircle {
public String key = "";//对应的蓝牙地址列表MAC
public int x = 0;//设备区位图X坐标
public int y = 0;//设备区位图Y坐标
public int diam = 0;//观察直径/1024
public int level = 0;//灰度值(0~255)

public DeviceCircle(String key,int x,int y,int diam,int level)
{
	this.key = key;
	this.x = x;
	this.y = y;
	this.diam = diam;
	this.level = level;
}
}
