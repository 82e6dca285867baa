/*
 * Holds one host device's parameter set as private fields, each read and written through a plain
 * get/set pair, for a device manager to keep. Every setter stores its argument unchanged except
 * setJpg_width and setJpg_size, which replace non-positive values with 672. So ranges such as 0~23
 * hours or 0~59 minutes are kept by callers, not here. Six flags use -1 for "leave unchanged", 0
 * for no and 1 for yes, and all six default to -1, so a fresh object requests no change on them.
 * String fields start as "" rather than null.
 */
package com.dorvevex.f20ad.protocol;

//主机设备参数保持到设备管理器
public class DeviceParameter
{
private int sd_capacity_total = 0;//SD总容量(B)
private int sd_capacity_availabel = 0;//SD可用容量(B)
private int other_control = 0;
/**
 * setSn checks neither the 12-byte length nor the hex form given in this comment.
 */
private String sn = "";//设备序列号(12字节/Hex)
private String device_name = "";//设备名称
private int device_switch = 0;//设备电源开关(信息反馈时反馈开关状态)
private int factory_year = 0;//出厂日期 - 年
private int factory_month = 0;//出厂日期 - 月
private int factory_day = 0;//出厂日期 - 日
/**
 * The default -1 has all 32 bits set in two's complement, so under the per-bit rule above every
 * function reads as disabled until setFunction_flag is called.
 */
private int function_flag = -1;//各种功能是否禁用标志,每比特0 - 功能可用,1 - 功能禁用
private int special_id = -1;//特殊型号编号 -1:无
/**
 * Stays 20 until setMax_fps is called; the setter also accepts 0 or negative rates.
 */
private int max_fps = 20;//最大的帧率
private String device_model = "";//设备型号
private String wifi_name = "";//WIFI名称
private String wifi_password = "";//WIFI密码
private String lan_name = "";//无线局域网名称(LAN连接)
private String lan_password = "";//无线局域网密码(LAN连接)
private String udpcheck_password = "";//UDP密码(WAN连接)
/**
 * This flag, the four below it and work_auto all start at -1, so an unset object carries "no
 * change" for each rather than "no".
 */
private int lan_connected = -1;//设备是否连接局域网标志 -1/0/1 (不变/否/是)
private int wifi_showed = -1;//wifi搜索页设备是否显示标志 -1/0/1 (不变/否/是)
private int udpcheck_switched = -1;//是否启动UDP密码校验，-1/0/1 (不变/否/是)
private int time_shutdown = -1;//是否启动定时关机标志 -1/0/1 (不变/否/是)
private int time_boot = -1;//是否启动定时开机标志 -1/0/1 (不变/否/是)
private int shutdown_hour = 0;//关机时位0~23
private int shutdown_minutes = 0;//关机分位0~59
private int boot_hour = 0;//开机时位0~23
private int boot_minutes = 0;//开机分位0~59
private int work_auto = -1;//开机是否自动工作，-1不变 ，0否，1是
private int angle = 0;
private int brightness = 0;
private int display_mode = 0;
private int led_r = 0;
private int led_g = 0;
private int led_b = 0;
private int coordinate_x = 0;
private int coordinate_y = 0;
private int sync_flag = 0;
private int coordinate_level = 0;
/**
 * Starts at 0 (off) even though -1 is listed as a possible value.
 */
private int ble_switch = 0;//手机蓝牙开关 -1:无,0:关,1:开
private int volume = 0;
private int projection_disable = 0;
private int group_num = 0;
private int remote_disable = 0;
private int router_disable = 0;
private int sync_disable = 0;
private int timing_switch_disable = 0;
private int timing_play_disable = 0;
private int clock_disable = 0;
private int voice_disable = 0;
private int auto_on_disable = 0;
private int gesture_control_support = 0;
private int gesture_control = 0;
private int content_type = 0;
/**
 * Default until setDevice_diam is called; unlike the JPEG setters, its setter keeps zero or
 * negative values.
 */
private int device_diam = 556;
/**
 * Both JPEG defaults equal the 672 used as IMAGE_SIZE in Pov and the fallback in their setters, so
 * defaults and fallbacks should change together.
 */
private int jpg_size = 672;
private int jpg_width = 672;
private int joint_model = 0;

public int getDisplay_mode() {
	return display_mode;
}

public void setDisplay_mode(int display_mode) {
	this.display_mode = display_mode;
}

public int getTiming_switch_disable() {
	return timing_switch_disable;
}

public void setTiming_switch_disable(int timing_switch_disable) {
	this.timing_switch_disable = timing_switch_disable;
}

public int getContent_type() {
	return content_type;
}

public void setContent_type(int content_type) {
	this.content_type = content_type;
}

public int getJpg_width() {
	return jpg_width;
}

/**
 * A width of 0 or less, e.g. setJpg_width(-5), resets to 672 instead of being stored, so
 * getJpg_width never returns a non-positive value.
 */
public void setJpg_width(int width) {
	if(width > 0) {
		jpg_width = width;
	} else {
		jpg_width = 672;//无效值时使用默认宽度
	}
}

public int getAuto_on_disable() {
	return auto_on_disable;
}

public void setAuto_on_disable(int auto_on_disable) {
	this.auto_on_disable = auto_on_disable;
}

public int getTiming_play_disable() {
	return timing_play_disable;
}

public void setTiming_play_disable(int timing_play_disable) {
	this.timing_play_disable = timing_play_disable;
}

public int getProjection_disable() {
	return projection_disable;
}

public void setProjection_disable(int projection_disable) {
	this.projection_disable = projection_disable;
}

public int getSync_disable() {
	return sync_disable;
}

public void setSync_disable(int sync_disable) {
	this.sync_disable = sync_disable;
}

public int getRemote_disable() {
	return remote_disable;
}

public void setRemote_disable(int remote_disable) {
	this.remote_disable = remote_disable;
}

public int getRouter_disable() {
	return router_disable;
}

public void setRouter_disable(int router_disable) {
	this.router_disable = router_disable;
}

public int getClock_disable() {
	return clock_disable;
}

public void setClock_disable(int clock_disable) {
	this.clock_disable = clock_disable;
}

public int getVoice_disable() {
	return voice_disable;
}

public void setVoice_disable(int voice_disable) {
	this.voice_disable = voice_disable;
}

public int getGesture_control_support() {
	return gesture_control_support;
}

public void setGesture_control_support(int gesture_control_support) {
	this.gesture_control_support = gesture_control_support;
}

public int getGesture_control() {
	return gesture_control;
}

public void setGesture_control(int gesture_control) {
	this.gesture_control = gesture_control;
}

public int getDevice_diam() {
	return device_diam;
}

public void setDevice_diam(int device_diam) {
	this.device_diam = device_diam;
}

public int getJpg_size() {
	return jpg_size;
}

/**
 * Same rule as setJpg_width: setJpg_size(0) leaves 672, so the getter never returns zero or a
 * negative size.
 */
public void setJpg_size(int jpg_size) {
	if(jpg_size > 0) {
		this.jpg_size = jpg_size;
	} else {
		this.jpg_size = 672;//无效值时使用默认尺寸
	}
}

public int getJoint_model() {
	return joint_model;
}

public void setJoint_model(int joint_model) {
	this.joint_model = joint_model;
}

public int getOther_control() {
	return other_control;
}

public void setOther_control(int other_control) {
	this.other_control = other_control;
}

public int getGroup_num() {
	return group_num;
}

public void setGroup_num(int group_num) {
	this.group_num = group_num;
}

public int getBle_switch() {
	return ble_switch;
}

/**
 * The parameter is named blt_switch but writes ble_switch, with no check against the -1/0/1
 * values.
 */
public void setBle_switch(int blt_switch) {
	this.ble_switch = blt_switch;
}

public int getVolume() {
	return volume;
}

public void setVolume(int volume) {
	this.volume = volume;
}

public int getSd_capacity_total()
{
	return sd_capacity_total;
}
public void setSd_capacity_total(int sd_capacity_total)
{
	this.sd_capacity_total = sd_capacity_total;
}
public int getSd_capacity_availabel()
{
	return sd_capacity_availabel;
}
public void setSd_capacity_availabel(int sd_capacity_availabel)
{
	this.sd_capacity_availabel = sd_capacity_availabel;
}

public String getSn()
{
	return sn;
}
/**
 * Stores null as given, after which getSn returns null instead of the empty default; the other
 * String setters behave the same way.
 */
public void setSn(String sn)
{
	this.sn = sn;
}

public String getDevice_name()
{
	return device_name;
}
public void setDevice_name(String device_name)
{
	this.device_name = device_name;
}

public int getDevice_switch()
{
	return device_switch;
}
public void setDevice_switch(int device_switch)
{
	this.device_switch = device_switch;
}

public int getFactory_year()
{
	return factory_year;
}
public void setFactory_year(int factory_year)
{
	this.factory_year = factory_year;
}

public int getFactory_month()
{
	return factory_month;
}
public void setFactory_month(int factory_month)
{
	this.factory_month = factory_month;
}

public int getFactory_day()
{
	return factory_day;
}
public void setFactory_day(int factory_day)
{
	this.factory_day = factory_day;
}

public int getFunction_flag()
{
	return function_flag;
}
public void setFunction_flag(int function_flag)
{
	this.function_flag = function_flag;
}

public int getSpecial_id()
{
	return special_id;
}
public void setSpecial_id(int special_id)
{
	this.special_id = special_id;
}

public int getMax_fps()
{
	return max_fps;
}
public void setMax_fps(int max_fps)
{
	this.max_fps = max_fps;
}

public String getDevice_model()
{
	return device_model;
}
public void setDevice_model(String device_model)
{
	this.device_model = device_model;
}

public String getWifi_name()
{
	return wifi_name;
}
public void setWifi_name(String wifi_name)
{
	this.wifi_name = wifi_name;
}

public String getWifi_password()
{
	return wifi_password;
}
/**
 * Kept as given in the object, with no length or character checks.
 */
public void setWifi_password(String wifi_password)
{
	this.wifi_password = wifi_password;
}

public String getLan_name()
{
	return lan_name;
}
public void setLan_name(String lan_name)
{
	this.lan_name = lan_name;
}

public String getLan_password()
{
	return lan_password;
}
public void setLan_password(String lan_password)
{
	this.lan_password = lan_password;
}

public String getUdpcheck_password()
{
	return udpcheck_password;
}
public void setUdpcheck_password(String udpcheck_password)
{
	this.udpcheck_password = udpcheck_password;
}

/**
 * Returns -1 until set, so callers must read -1 as "no change", not as "not connected".
 */
public int getLan_connected()
{
	return lan_connected;
}
public void setLan_connected(int lan_connected)
{
	this.lan_connected = lan_connected;
}

public int getWifi_showed()
{
	return wifi_showed;
}
public void setWifi_showed(int wifi_showed)
{
	this.wifi_showed = wifi_showed;
}

public int getUdpcheck_switched()
{
	return udpcheck_switched;
}
public void setUdpcheck_switched(int udpcheck_switched)
{
	this.udpcheck_switched = udpcheck_switched;
}

public int getTime_shutdown()
{
	return time_shutdown;
}
/**
 * Any int is stored; only -1, 0 and 1 carry the meanings listed on the field.
 */
public void setTime_shutdown(int time_shutdown)
{
	this.time_shutdown = time_shutdown;
}

public int getTime_boot()
{
	return time_boot;
}
public void setTime_boot(int time_boot)
{
	this.time_boot = time_boot;
}

public int getShutdown_hour()
{
	return shutdown_hour;
}
/**
 * No clamping: 24 or -1 is stored as given, so callers keep the 0~23 range; setShutdown_minutes
 * likewise does not enforce 0~59.
 */
public void setShutdown_hour(int shutdown_hour)
{
	this.shutdown_hour = shutdown_hour;
}

public int getShutdown_minutes()
{
	return shutdown_minutes;
}
public void setShutdown_minutes(int shutdown_minutes)
{
	this.shutdown_minutes = shutdown_minutes;
}

public int getBoot_hour()
{
	return boot_hour;
}
/**
 * Same as the shutdown setters: the 0~23 hour and the 0~59 minute for setBoot_minutes are not
 * checked.
 */
public void setBoot_hour(int boot_hour)
{
	this.boot_hour = boot_hour;
}

public int getBoot_minutes()
{
	return boot_minutes;
}
public void setBoot_minutes(int boot_minutes)
{
	this.boot_minutes = boot_minutes;
}

public int getWork_auto()
{
	return work_auto;
}
/**
 * Accepts any int; a new object keeps -1 here until this is called.
 */
public void setWork_auto(int work_auto)
{
	this.work_auto = work_auto;
}

public int getAngle() {
	return angle;
}

public void setAngle(int angle) {
	this.angle = angle;
}

public int getBrightness() {
	return brightness;
}

public void setBrightness(int brightness) {
	this.brightness = brightness;
}

public int getLed_r() {
	return led_r;
}

public void setLed_r(int led_r) {
	this.led_r = led_r;
}

public int getLed_g() {
	return led_g;
}

public void setLed_g(int led_g) {
	this.led_g = led_g;
}

public int getLed_b() {
	return led_b;
}

public void setLed_b(int led_b) {
	this.led_b = led_b;
}

public int getCoordinate_x() {
	return coordinate_x;
}

public void setCoordinate_x(int coordinate_x) {
	this.coordinate_x = coordinate_x;
}

public int getCoordinate_y() {
	return coordinate_y;
}

public void setCoordinate_y(int coordinate_y) {
	this.coordinate_y = coordinate_y;
}

public int getSync_flag() {
	return sync_flag;
}

public void setSync_flag(int sync_flag) {
	this.sync_flag = sync_flag;
}

public int getCoordinate_level() {
	return coordinate_level;
}

public void setCoordinate_level(int coordinate_level) {
	this.coordinate_level = coordinate_level;
}

}
