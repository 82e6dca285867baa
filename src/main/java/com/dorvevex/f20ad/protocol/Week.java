package com.dorvevex.f20ad.protocol;

/**
 * Weekdays of a timing slot, each one bit of the slot's flag byte: bit 1 Monday to bit 7 Sunday
 * (bit 0 is the slot's on/off status).
 */
public enum Week {
    MONDAY(1 << 1),
    TUESDAY(1 << 2),
    WEDNESDAY(1 << 3),
    THURSDAY(1 << 4),
    FRIDAY(1 << 5),
    SATURDAY(1 << 6),
    SUNDAY(1 << 7);

    private final int bit;

    Week(int bit) {
        this.bit = bit;
    }

    public int value() {
        return bit;
    }

    /**
     * The day whose bit this is, or null for any other value.
     */
    public static Week valueOf(int bit) {
        for (Week week : values()) {
            if (week.bit == bit)
                return week;
        }
        return null;
    }
}
