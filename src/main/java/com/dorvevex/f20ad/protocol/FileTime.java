package com.dorvevex.f20ad.protocol;

import java.util.ArrayList;
import java.util.List;

/**
 * One of the 8 timing slots of a playlist entry: on/off, the weekdays and a start and end time.
 */
public class FileTime {
    private int status = 0;     //1:启用
    private List<Week> weeks = new ArrayList<>();
    private int startHour = 0;
    private int startMinute = 0;
    private int endHour = 0;
    private int endMinute = 0;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * The list itself, so callers may change it in place.
     */
    public List<Week> getWeeks() {
        return weeks;
    }

    public void setWeeks(List<Week> weeks) {
        this.weeks = weeks;
    }

    public int getStartHour() {
        return startHour;
    }

    public void setStartHour(int startHour) {
        this.startHour = startHour;
    }

    public int getStartMinute() {
        return startMinute;
    }

    public void setStartMinute(int startMinute) {
        this.startMinute = startMinute;
    }

    public int getEndHour() {
        return endHour;
    }

    public void setEndHour(int endHour) {
        this.endHour = endHour;
    }

    public int getEndMinute() {
        return endMinute;
    }

    public void setEndMinute(int endMinute) {
        this.endMinute = endMinute;
    }

    /**
     * The flag byte sent in 0x34: bit 0 the status, bits 1-7 the weekdays, as Receive reads it.
     */
    public byte getStatusAndWeek() {
        int flags = status & 0x01;
        for (Week week : weeks) {
            flags |= week.value();
        }
        return (byte) flags;
    }

    /**
     * A slot that is switched on must start before it ends.
     */
    public boolean checkTime() {
        return status != 1 || startHour * 60 + startMinute < endHour * 60 + endMinute;
    }
}
