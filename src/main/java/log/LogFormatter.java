/*
 * Formats each java.util.logging record as one line ending in a newline. When the record carries a
 * throwable, its stack trace follows that line.
 */
package log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * One line per record: time, level, message, then the stack trace if any.
 */
public final class LogFormatter extends Formatter {
    @Override
    public String format(LogRecord record) {
        // A new SimpleDateFormat is built per call, since instances are not thread-safe. Locale.US
        // keeps the digits ASCII, and formatMessage fills any {0}-style parameters of the record.
        StringBuilder line = new StringBuilder()
                .append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date(record.getMillis())))
                .append(' ').append(record.getLevel()).append(' ').append(formatMessage(record)).append('\n');
        if (record.getThrown() != null) {
            StringWriter trace = new StringWriter();
            // printStackTrace writes its own line ends, so the trace follows the message line with
            // no separator added.
            record.getThrown().printStackTrace(new PrintWriter(trace));
            line.append(trace);
        }
        return line.toString();
    }
}
