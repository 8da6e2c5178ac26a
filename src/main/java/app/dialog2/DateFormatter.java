/*
 * Turns epoch timestamps into date strings with fixed patterns, and second counts into clock-style
 * durations. Each call builds a fresh English-locale SimpleDateFormat or String.format.
 */
package app.dialog2;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormatter {

    public static String formatDate(Long time) {
        // Values below 10000000000 are taken as seconds and scaled to milliseconds. For example,
        // 1700000000 becomes 1700000000000, while a millisecond value such as 1700000000000 passes
        // through unchanged.
        if (time < 10000000000L) {
            time = time * 1000L;
        }
        return new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH)
                .format(new Date(time));
    }

    /**
     * 自定义格式： yy/MM/dd
     */
    public static String formatShortDate(Long time) {
        if (time < 10000000000L) {
            time = time * 1000L;
        }
        return new SimpleDateFormat("yy/MM/dd", Locale.ENGLISH)
                .format(new Date(time));
    }

    /**
     * 自定义格式： yyyy/MM/dd
     */
    public static String formatIsoDate(Long time) {
        if (time < 10000000000L) {
            time = time * 1000L;
        }
        return new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH)
                .format(new Date(time));
    }

    /**
     * 自定义格式： ddMMyyyy_HHmmss
     */
    public static String formatFileStamp(long time) {
        if (time < 10000000000L) {
            time *= 1000L;
        }
        return new SimpleDateFormat("ddMMyyyy_HHmmss", Locale.ENGLISH)
                .format(new Date(time));
    }

    /**
     * 自定义格式： HH:mm:ss 或 mm:ss
     */
    public static String formatDuration(long duration, boolean needHour) {
        // Hours appear when asked for or once duration exceeds 3600 seconds. So 3725 gives
        // 01:02:05, while exactly 3600 without needHour gives 60:00.
        if (needHour || duration > 3600) {
            return String.format(Locale.ENGLISH, "%02d:%02d:%02d",
                    duration / 3600,
                    duration / 60 % 60,
                    duration % 60);
        } else {
            return String.format(Locale.ENGLISH, "%02d:%02d",
                    duration / 60,
                    duration % 60);
        }
    }

    /**
     * 自定义格式： mm:ss,
     */
    public static String formatMinutes(long timeStamp) {
        // Hours are dropped rather than folded into minutes, so 3725 seconds gives 02:05 and not
        // 62:05.
        return String.format(Locale.ENGLISH, "%02d:%02d",
                timeStamp / 60 % 60,
                timeStamp % 60L);
    }

}
