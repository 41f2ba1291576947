/*
 * Parses date text with a SimpleDateFormat pattern that is built fresh on each call in the default
 * locale and time zone, then converts the Date to epoch milliseconds. Text that cannot be parsed
 * raises ParseException.
 */
package alralor.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class DateUtil {

  public static Date parseDate(String source, String format) throws ParseException{
    return new SimpleDateFormat(format).parse(source);
  }


  public static long parseTimestamp(String dateString, String format) throws ParseException {
    Date date = parseDate(dateString, format);
    if (date == null)
      return 0;
    return toMillis(date);
  }

  public static long toMillis(Date date) {
    return date.getTime();
  }
}
