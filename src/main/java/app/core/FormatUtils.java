/*
 * Text helpers for amounts stored in hundredths of a unit, epoch-second timestamps and byte
 * counts. Numbers use Locale.CHINA, which writes a dot as the decimal separator. Each boxed
 * parameter is unboxed right away, so null throws NullPointerException.
 */
package app.core;

import format.FormatThreadLocal;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;

public abstract class FormatUtils {
    public static final FormatThreadLocal numberFormatter = new FormatThreadLocal(3);
    public static final FormatThreadLocal dateFormatter = new FormatThreadLocal(1);
    public static final FormatThreadLocal dateTimeFormatter = new FormatThreadLocal(2);

    public static String formatYuan(Number number) {
        // Example: 12345 gives "123.45", and -50 gives "-0.50".
        Object[] objArr = {Double.valueOf(number.doubleValue() / 100.0d)};
        String str = String.format(Locale.CHINA, "%.2f", Arrays.copyOf(objArr, objArr.length));
        Intrinsics.checkNotNullExpressionValue(str, "format(...)");
        return str;
    }

    public static String formatTimestamp(Long l) {
        // Zero or a negative value means no timestamp and shows a dash.
        if (l.longValue() <= 0) {
            return "—";
        }
        SimpleDateFormat simpleDateFormat = (SimpleDateFormat) dateFormatter.get();
        Intrinsics.checkNotNull(simpleDateFormat);
        // Seconds are scaled to milliseconds for Date; the pattern comes from the formatter that
        // dateFormatter returns.
        String str = simpleDateFormat.format(new Date(l.longValue() * 1000));
        Intrinsics.checkNotNullExpressionValue(str, "format(...)");
        return str;
    }

    public static String formatRemainingDays(Long l) {
        if (l.longValue() <= 0) {
            return "—";
        }
        // l is an absolute expiry in epoch seconds. Integer division floors the days, so 90000
        // seconds left shows "1 天" and anything under a day shows "0 天".
        long remainingSeconds = l.longValue() - (System.currentTimeMillis() / 1000);
        if (remainingSeconds <= 0) {
            return "已到期";
        }
        StringBuilder sb = new StringBuilder();
        sb.append(remainingSeconds / 86400);
        sb.append(" 天");
        return sb.toString();
    }

    public static String formatCurrency(Long l) {
        Object[] objArr = {Double.valueOf(l.doubleValue() / 100.0d)};
        String str = String.format(Locale.CHINA, "%.2f", Arrays.copyOf(objArr, objArr.length));
        Intrinsics.checkNotNullExpressionValue(str, "format(...)");
        return "¥".concat(str);
    }

    public static String formatPriceYuan(Double d) {
        Object[] objArr = {Double.valueOf(d.doubleValue() / 100.0d)};
        // Unlike formatCurrency, the symbol follows the number: 999.0 gives "9.99 ¥".
        String str = String.format(Locale.CHINA, "%.2f ¥", Arrays.copyOf(objArr, objArr.length));
        Intrinsics.checkNotNullExpressionValue(str, "format(...)");
        return str;
    }

    public static String formatBytes(long j) {
        if (j <= 0) {
            return "0 GB";
        }
        // Binary units: 1 GB is 2^30 bytes and 1 MB is 2^20 bytes.
        double d = 1.073741824E9d;
        double d2 = (double) j;
        double d3 = d2 / d;
        double d4 = d2 / 1048576.0d;
        if (d3 >= 1.0d) {
            StringBuilder sb = new StringBuilder();
            Object[] objArr = {Double.valueOf(d3)};
            sb.append(String.format(Locale.CHINA, "%.2f", Arrays.copyOf(objArr, objArr.length)));
            sb.append(" GB");
            return sb.toString();
        }
        // Example: 1572864 bytes is 0.0015 GB but 1.5 MB, which prints as "2 MB" because %.0f
        // rounds half up. Below 1 MB, 1536 bytes gives "1 KB" by integer division.
        if (d4 >= 1.0d) {
            StringBuilder sb2 = new StringBuilder();
            Object[] objArr2 = {Double.valueOf(d4)};
            sb2.append(String.format(Locale.CHINA, "%.0f", Arrays.copyOf(objArr2, objArr2.length)));
            sb2.append(" MB");
            return sb2.toString();
        }
        return (j / 1024) + " KB";
    }
}
