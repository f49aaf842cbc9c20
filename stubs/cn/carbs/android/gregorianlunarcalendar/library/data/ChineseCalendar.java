// Stand-in for cn.carbs.android.gregorianlunarcalendar.library.data.ChineseCalendar
// (GregorianLunarCalendar library, not served here): a GregorianCalendar that also answers the
// Chinese lunar year, month and day of its date (fields 801, 802 and 803; a leap month is given as
// a negative month). The conversion is done by the platform's android.icu.util.ChineseCalendar.
package cn.carbs.android.gregorianlunarcalendar.library.data;

import java.util.GregorianCalendar;

public class ChineseCalendar extends GregorianCalendar {
    public static final int CHINESE_YEAR = 801;
    public static final int CHINESE_MONTH = 802;
    public static final int CHINESE_DATE = 803;

    /** ICU counts Chinese years from 2637 BC; this makes them line up with Gregorian years. */
    private static final int ICU_YEAR_OFFSET = 2637;

    /** A Gregorian date; month is 0-based as in Calendar. */
    public ChineseCalendar(int year, int month, int dayOfMonth) {
        super(year, month, dayOfMonth);
    }

    /** The Gregorian date of a lunar date; lunarMonth is 1-based and negative for a leap month. */
    public static ChineseCalendar fromLunar(int lunarYear, int lunarMonth, int lunarDay) {
        android.icu.util.ChineseCalendar icu = new android.icu.util.ChineseCalendar();
        icu.clear();
        icu.set(android.icu.util.ChineseCalendar.EXTENDED_YEAR, lunarYear + ICU_YEAR_OFFSET);
        icu.set(android.icu.util.ChineseCalendar.MONTH, Math.abs(lunarMonth) - 1);
        icu.set(android.icu.util.ChineseCalendar.IS_LEAP_MONTH, lunarMonth < 0 ? 1 : 0);
        icu.set(android.icu.util.ChineseCalendar.DAY_OF_MONTH, lunarDay);
        icu.set(android.icu.util.ChineseCalendar.HOUR_OF_DAY, 12);
        java.util.Calendar gregorian = java.util.Calendar.getInstance();
        gregorian.setTimeInMillis(icu.getTimeInMillis());
        return new ChineseCalendar(gregorian.get(YEAR), gregorian.get(MONTH), gregorian.get(DAY_OF_MONTH));
    }

    @Override
    public int get(int field) {
        if (field != CHINESE_YEAR && field != CHINESE_MONTH && field != CHINESE_DATE) {
            return super.get(field);
        }
        android.icu.util.ChineseCalendar icu = new android.icu.util.ChineseCalendar();
        // Noon of the Gregorian date, so the day cannot slip across midnight.
        java.util.Calendar noon = java.util.Calendar.getInstance();
        noon.clear();
        noon.set(super.get(YEAR), super.get(MONTH), super.get(DAY_OF_MONTH), 12, 0);
        icu.setTimeInMillis(noon.getTimeInMillis());
        switch (field) {
            case CHINESE_YEAR:
                return icu.get(android.icu.util.ChineseCalendar.EXTENDED_YEAR) - ICU_YEAR_OFFSET;
            case CHINESE_MONTH:
                int month = icu.get(android.icu.util.ChineseCalendar.MONTH) + 1;
                return icu.get(android.icu.util.ChineseCalendar.IS_LEAP_MONTH) == 1 ? -month : month;
            default:
                return icu.get(android.icu.util.ChineseCalendar.DAY_OF_MONTH);
        }
    }
}
