/*
 * Per-thread formatter, chosen by kind, for FormatUtils' shared formatters: kind 1 formats dates
 * ("yyyy-MM-dd"), kind 2 dates with time ("yyyy-MM-dd HH:mm") and any other kind numbers with two
 * decimals. Formats are not thread-safe, so each thread gets its own, made on first get.
 */
package format;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Locale;

public final class FormatThreadLocal extends ThreadLocal<Format> {
    public final int kind;

    public FormatThreadLocal(int kind) {
        this.kind = kind;
    }

    @Override
    protected final Format initialValue() {
        switch (this.kind) {
            case 1:
                return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
            case 2:
                return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
            default:
                return new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.CHINA));
        }
    }
}
