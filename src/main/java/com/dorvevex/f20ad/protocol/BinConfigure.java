package com.dorvevex.f20ad.protocol;

//投影机bin文件配置
public class BinConfigure {
public int led_num = 0;//总的灯珠数量
public int subsection = 0;//分段数量
public int lamps = 4;//灯条数量
public byte[] adjust;//分段数组
public int per_bar; //每灯条LED数量
/**
 * Defaults of 4 bars and 8 PWM bits equal the fixed values Pov uses.
 */
public int bit = 8;//pwm位数
public int rows = 0;//行数
public int color = 0;//颜色种类
public double[] light;//亮度修正数组,亮度修正系数R、G、B权重
public int orientation = 0;//灯条初相位控制
}
