// Stand-in for cn.carbs.android.gregorianlunarcalendar.library.view.GregorianLunarCalendarView
// (GregorianLunarCalendar library, not served here): a date picker of three wheels (year, month,
// day) that shows either Gregorian dates or Chinese lunar ones (leap months included) and can switch
// between the two keeping the picked day. getCalendarData gives the picked day as a ChineseCalendar.
package cn.carbs.android.gregorianlunarcalendar.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import cn.carbs.android.gregorianlunarcalendar.library.data.ChineseCalendar;
import cn.carbs.android.gregorianlunarcalendar.library.util.Util;

public class GregorianLunarCalendarView extends LinearLayout {
    private static final int YEAR_START = 1901;
    private static final int YEAR_END = 2099;

    private final NumberPicker yearPicker;
    private final NumberPicker monthPicker;
    private final NumberPicker dayPicker;
    private boolean gregorian = true;
    /** The months the month wheel shows, in order: 1..12, or lunar months with a leap month as negative. */
    private final List<Integer> months = new ArrayList<>();

    public GregorianLunarCalendarView(Context context) {
        this(context, null);
    }

    public GregorianLunarCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        yearPicker = addPicker(context);
        monthPicker = addPicker(context);
        dayPicker = addPicker(context);
        NumberPicker.OnValueChangeListener refill = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (picker == yearPicker) {
                    int month = months.get(monthPicker.getValue());
                    fillMonths(yearPicker.getValue(), month);
                }
                fillDays(dayPicker.getValue());
            }
        };
        yearPicker.setOnValueChangedListener(refill);
        monthPicker.setOnValueChangedListener(refill);
        init(Calendar.getInstance(), true);
    }

    private NumberPicker addPicker(Context context) {
        NumberPicker picker = new NumberPicker(context);
        picker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        addView(picker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    /** Shows the calendar's day, in Gregorian dates when isGregorian, else in lunar ones. */
    public void init(Calendar calendar, boolean isGregorian) {
        ChineseCalendar day = new ChineseCalendar(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        show(day, isGregorian);
    }

    public void toGregorianMode() {
        if (!gregorian) {
            show(picked(), true);
        }
    }

    public void toLunarMode() {
        if (gregorian) {
            show(picked(), false);
        }
    }

    public CalendarData getCalendarData() {
        return new CalendarData(picked());
    }

    private void show(ChineseCalendar day, boolean isGregorian) {
        gregorian = isGregorian;
        int year = isGregorian ? day.get(Calendar.YEAR) : day.get(ChineseCalendar.CHINESE_YEAR);
        int month = isGregorian ? day.get(Calendar.MONTH) + 1 : day.get(ChineseCalendar.CHINESE_MONTH);
        int date = isGregorian ? day.get(Calendar.DAY_OF_MONTH) : day.get(ChineseCalendar.CHINESE_DATE);
        yearPicker.setMinValue(YEAR_START);
        yearPicker.setMaxValue(YEAR_END);
        yearPicker.setValue(Math.max(YEAR_START, Math.min(YEAR_END, year)));
        fillMonths(yearPicker.getValue(), month);
        fillDays(date);
    }

    /** Fills the month wheel for the year and picks the month (or the nearest one left in that year). */
    private void fillMonths(int year, int month) {
        months.clear();
        if (gregorian) {
            for (int m = 1; m <= 12; m++) {
                months.add(m);
            }
        } else {
            for (int m = 1; m <= 12; m++) {
                months.add(m);
                int leap = -m;
                // A leap month exists when its first day maps back to the same lunar month.
                ChineseCalendar first = ChineseCalendar.fromLunar(year, leap, 1);
                if (first.get(ChineseCalendar.CHINESE_MONTH) == leap && first.get(ChineseCalendar.CHINESE_YEAR) == year) {
                    months.add(leap);
                }
            }
        }
        String[] names = new String[months.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = gregorian ? months.get(i) + "月" : Util.getLunarNameOfMonth(months.get(i)) + "月";
        }
        monthPicker.setDisplayedValues(null);
        monthPicker.setMinValue(0);
        monthPicker.setMaxValue(names.length - 1);
        monthPicker.setDisplayedValues(names);
        int index = months.indexOf(month);
        if (index < 0) {
            index = months.indexOf(Math.abs(month));
        }
        monthPicker.setValue(Math.max(0, index));
    }

    /** Fills the day wheel for the picked year and month and picks the day (capped at the month's last). */
    private void fillDays(int date) {
        int year = yearPicker.getValue();
        int month = months.get(monthPicker.getValue());
        int count;
        String[] names;
        if (gregorian) {
            Calendar c = Calendar.getInstance();
            c.clear();
            c.set(year, month - 1, 1);
            count = c.getActualMaximum(Calendar.DAY_OF_MONTH);
            names = new String[count];
            for (int d = 1; d <= count; d++) {
                names[d - 1] = d + "日";
            }
        } else {
            // A lunar month has 30 days when its 30th day still falls in it, else 29.
            ChineseCalendar thirtieth = ChineseCalendar.fromLunar(year, month, 30);
            count = thirtieth.get(ChineseCalendar.CHINESE_DATE) == 30 ? 30 : 29;
            names = new String[count];
            for (int d = 1; d <= count; d++) {
                names[d - 1] = Util.getLunarNameOfDay(d);
            }
        }
        dayPicker.setDisplayedValues(null);
        dayPicker.setMinValue(1);
        dayPicker.setMaxValue(count);
        dayPicker.setDisplayedValues(names);
        dayPicker.setValue(Math.max(1, Math.min(count, date)));
    }

    private ChineseCalendar picked() {
        int year = yearPicker.getValue();
        int month = months.get(monthPicker.getValue());
        int date = dayPicker.getValue();
        return gregorian ? new ChineseCalendar(year, month - 1, date) : ChineseCalendar.fromLunar(year, month, date);
    }

    /** The picked day. */
    public static class CalendarData {
        private final ChineseCalendar calendar;

        CalendarData(ChineseCalendar calendar) {
            this.calendar = calendar;
        }

        public Calendar getCalendar() {
            return calendar;
        }
    }
}
