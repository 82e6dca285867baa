/*
 * Plain holder for the fields of a clock reply, each set one by one through its setter. No setter
 * checks its range, so any int is kept as given, and status is stored beside the date and time
 * fields.
 */
package com.dorvevex.f20ad.protocol;

/**
 * Device clock from 0x21: full year, month 1-12, weekday 1 (Monday) to 7 (Sunday).
 */
public class DeviceTime {
    private int status;
    private int year;
    private int month;
    private int day;
    private int week;
    private int hour;
    private int minute;
    private int second;

    public void setStatus(int status) {
        this.status = status;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public void setWeek(int week) {
        this.week = week;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public void setSecond(int second) {
        this.second = second;
    }
}
