// Stand-in for cn.carbs.android.gregorianlunarcalendar.library.util.Util (GregorianLunarCalendar
// library, not served here): the Chinese names of lunar months and days.
package cn.carbs.android.gregorianlunarcalendar.library.util;

public class Util {
    private static final String[] MONTH_NAMES = {"正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊"};
    private static final String[] DIGITS = {"一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};

    /** 1 gives "正", 11 "冬", 12 "腊"; a negative (leap) month gets "闰" before it, -4 gives "闰四". */
    public static String getLunarNameOfMonth(int month) {
        int m = Math.abs(month);
        if (m < 1 || m > 12) {
            throw new IllegalArgumentException("lunar month out of range: " + month);
        }
        return (month < 0 ? "闰" : "") + MONTH_NAMES[m - 1];
    }

    /** 1 gives "初一", 10 "初十", 15 "十五", 20 "二十", 21 "廿一", 30 "三十". */
    public static String getLunarNameOfDay(int day) {
        if (day < 1 || day > 30) {
            throw new IllegalArgumentException("lunar day out of range: " + day);
        }
        if (day <= 10) {
            return "初" + DIGITS[day - 1];
        }
        if (day < 20) {
            return "十" + DIGITS[day - 11];
        }
        if (day == 20) {
            return "二十";
        }
        if (day < 30) {
            return "廿" + DIGITS[day - 21];
        }
        return "三十";
    }
}
