/*
 * Java date-time patterns; dateTimeAmPattern orders year, day, then month, with 12-hour time.
 */
package app.wallet;

public interface DateFormats {
    String isoDateTimePattern = "yyyy-MM-dd'T'HH:mm:ss";
    String zonedDateTimePattern = "yyyy-MM-dd HH:mm:ss z";
    String dateLongPattern = "dd MMMM yyyy, h:mm a";
    String dateTimeAmPattern = "yyyy-dd-MM hh:mm:ss a";
}
