/*
 * Converts dates between the app's string formats and builds display strings, all through static
 * helpers that share no mutable state apart from the public format instances declared at the top.
 * Parsing uses SimpleDateFormat or Joda-Time, and the result is formatted into a target pattern.
 * Relative-time text comes from comparing against the current clock. Most parse failures are
 * caught, and the helper then returns null, an empty string or a fallback value instead of
 * throwing, so callers must check the result. Formatting uses the default time zone unless a
 * formatter sets one.
 */
package com.obvomex.ObvoMex.utils;

import android.content.Context;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;
import com.obvomex.ObvoMex.utils.logs.L;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;

/**
 * Utility Class for Date things!
 * <p/>
 */
@SuppressWarnings("WeakerAccess")
public abstract class DateUtils {

    public static final String USER_BIRTHDATE_FORMAT = "MM/dd/yyyy";

    private static final String DATE_YEAR_TIME = "yyyy 'at' hh:mm aaa";
    private static final String DETAILED_DATE = "E, MMM d 'at' hh:mm aaa";
    private static final String DETAILED_DATE_YEAR = "MMM d, yyyy 'at' hh:mm aaa";
    /**
     * Epoch-zero date used as an "empty" marker. isEmptyDate checks it by identity and also by a
     * zero timestamp.
     */
    static final Date NULL_DATE = new Date(0);

    public static final String BLOCKED_USER_ALERT_DATE_FORMAT = "MMM dd, yyyy";

    /**
     * Shared formatter instances are built once with the default locale, so month and AM/PM text
     * follow the device language. Every caller reuses the same object.
     */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.getDefault());

    public static final SimpleDateFormat OBVOMEX_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());

    public static final SimpleDateFormat OBVOMEX_DATE_FORMAT_NEW_TIMEZONE = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZ", Locale.getDefault());

    /**
     * Lowercase z parses and prints a general zone name such as "PST" or "GMT-08:00". Uppercase Z
     * in the neighbouring patterns is a numeric offset such as "-0800".
     */
    public static final SimpleDateFormat OBVOMEX_DATE_FORMAT_WITH_TIMEZONE = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssz", Locale.getDefault());

    public static final SimpleDateFormat PURCHASE_DATE_FORMAT = new SimpleDateFormat("MMM d, yyyy", Locale.getDefault());
    private static final String REPLY_DATE = "MMMd'@'hh:mma";

    public static final SimpleDateFormat DETAILED_DATE_ = new SimpleDateFormat("MMM d, yyyy 'at' hh:mm aaa", Locale.getDefault());

    public static final SimpleDateFormat EVENT_TIME_FORMAT = new SimpleDateFormat("MMM dd, yyyy  hh:mm aaa", Locale.getDefault());

    /**
     * The quoted 'Z' is a literal letter, not an offset, so text is read and written in this
     * formatter's own zone.
     */
    public static final SimpleDateFormat ISO_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());

    public static final SimpleDateFormat ISO_FORMAT_WITH_ZONE = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());

    public static final SimpleDateFormat SIMPLE_TIME_FORMAT = new SimpleDateFormat("hh:mm a", Locale.getDefault());

    /**
     * Not final, so the shared instance can be replaced at runtime. getAge, getDobDateObject and
     * getScheduleBuilderFormattedDate all parse through it.
     */
    public static SimpleDateFormat DOB_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    public static SimpleDateFormat AAP_DATE_FORMAT = new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault());

    public static SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("hh:mm a", Locale.getDefault());


    public static boolean isEmptyDate(Date date) {
        // A date counts as empty when it is null, the NULL_DATE instance itself, or any other Date
        // at epoch 0.
        return (date == null || date == NULL_DATE || date.getTime() == 0);
    }

    /**
     * Calculates the number of whole 24-hour periods from one date to another.
     *
     * @param d1 The first date.
     * @param d2 The second date.
     * @return The number of whole days from {@code d1} to {@code d2}.
     */
    private static final int daysBetween(Date d1, Date d2) {
        // Integer division truncates toward zero. For example, 47 hours is 169,200,000 ms, and
        // dividing by 86,400,000 gives 1. If d2 is before d1 the result is negative: -36 hours
        // gives -1.
        return (int) ((d2.getTime() - d1.getTime()) / (1000 * 60 * 60 * 24));
    }

    /**
     * Counts from d1 up to the current time, so a past date gives a positive count. d1 must be
     * non-null.
     */
    public static int daysBetweenNow(Date d1) {
        Date d2 = new Date();
        return daysBetween(d1, d2);
    }

    /**
     * @param date date from which the time difference string will be calculated
     * @return time difference in terms as "2 days ago" ..
     */
    public static String timeDiffBetweenNow(Date date, Context context) {
        // Defaults relativeDateFormat to true, so dates a week or more old come back as a detailed
        // date with time.
        return timeDiffBetweenNow(date, context, true);
    }

    /**
     * @param date               date from which the time difference string will be calculated
     * @param context            context to get string resources from
     * @param relativeDateFormat if true, dates a week or more old are returned as a detailed date with time
     * @return time difference in terms as "2 days ago" ..
     */
    public static String timeDiffBetweenNow(Date date, Context context, boolean relativeDateFormat) {
        return timeDiffBetweenNow(date, context, relativeDateFormat, false);
    }

    /**
     * @param date                  date from which the time difference string will be calculated
     * @param context               context to get string resources from
     * @param relativeDateFormat    if true, dates a week or more old are returned as a detailed date with time
     * @param ignoreShortMonthNames if true and {@code relativeDateFormat} is false, dates a week or more old
     *                              are returned in a compact form
     * @return time difference in terms as "2 days ago" ..
     */
    public static String timeDiffBetweenNow(Date date, Context context, boolean relativeDateFormat,
                                            boolean ignoreShortMonthNames) {

        Date currentDate = new Date();

        String timeDiffStr = "";

        // Seconds elapsed from date to now. The date must be non-null. A future date gives a
        // negative value and falls into the "just now" branch.
        int diffSeconds = (int) ((currentDate.getTime() - date.getTime()) / 1000);

        if (context == null) {
            // A null context falls back to the application context, so callers without one still
            // get localized strings.
            context = AppDelegate.getAppContext();
        }

        // Thresholds are checked in ascending order, and each branch divides by its unit with
        // truncation. For example, 90 s gives "1m " plus the "ago" text, and 259,200 s gives "3d "
        // plus the "ago" text. Anything of 7 days or more falls through to an absolute date.
        if (diffSeconds <= 1) {
            timeDiffStr += context.getString(R.string.label_time_just_now);
        } else if (diffSeconds < 60) {
            timeDiffStr += Integer.toString(diffSeconds) + "s " + context.getString(R.string.ago_text);
        } else if (diffSeconds < 60 * 60) {
            timeDiffStr += Integer.toString(diffSeconds / 60) + "m " + context.getString(R.string.ago_text);
        } else if (diffSeconds < 60 * 60 * 24) {
            timeDiffStr += Integer.toString(diffSeconds / 3600) + "h " + context.getString(R.string.ago_text);
        } else if (diffSeconds < 60 * 60 * 24 * 7) {
            timeDiffStr += Integer.toString(diffSeconds / (3600 * 24)) + "d " + context.getString(R.string.ago_text);
        } else {
            if (relativeDateFormat) {
                // Date.getYear counts from 1900 for both values, so comparing the two still tells
                // whether the years differ. Only dates from another year get the pattern that
                // includes the year.
                if (currentDate.getYear() != date.getYear()) {
                    return new SimpleDateFormat(DETAILED_DATE_YEAR, Locale.getDefault()).format(date);
                }
                return new SimpleDateFormat(DETAILED_DATE, Locale.getDefault()).format(date);
            } else {
                if (ignoreShortMonthNames) {
                    // compact form such as "Jan5@03:04p"
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat(REPLY_DATE, Locale.US);
                    DateFormatSymbols dfs = new DateFormatSymbols(Locale.US);
                    dfs.setAmPmStrings(new String[]{"a", "p"});
                    simpleDateFormat.setDateFormatSymbols(dfs);
                    return simpleDateFormat.format(date);
                }
            }

            // Reached when relativeDateFormat is false and compact output is not requested. The
            // result looks like "Apr 07, 2020", with no time.
            return AAP_DATE_FORMAT.format(date);
        }
        return timeDiffStr;
    }


    public static String formatToUTC(Date date) {
        // The zone is forced to UTC, so the Z offset always prints as "+0000" whatever the device
        // zone is.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return dateFormat.format(date);
    }

    /**
     * get difference of two dates in string representation
     *
     * @param fromDate               first date
     * @param toDate                 second date
     * @param isRelativeTimeEnabled  not used
     * @param isShortTimeFormatUsed  not used
     * @return abbreviated relative time span string, or an empty string if either date is null
     */
    public static String timeDiffBetweenTwoDates(Date fromDate, Date toDate, boolean isRelativeTimeEnabled, boolean isShortTimeFormatUsed){
        String timeDiffStr = "";

        // The abbreviated style gives short forms of the relative phrase.
        int flags = android.text.format.DateUtils.FORMAT_ABBREV_RELATIVE;             // Abbreviated text that can be used in list.

        if(fromDate == null || toDate == null){
            return timeDiffStr;
        }

        // fromDate is the time being described and toDate is the reference "now". A fromDate
        // earlier than toDate therefore reads as past time. The resolution is in seconds.
        timeDiffStr += android.text.format.DateUtils.getRelativeTimeSpanString(fromDate.getTime(),
                toDate.getTime(),
                android.text.format.DateUtils.SECOND_IN_MILLIS,
                flags).toString();

        return timeDiffStr;
    }

    public static String formatBirthDate(String birthDate) {
        try {
            // Joda parses ISO-8601 text, so "1990-04-07" becomes "04/07/1990". Any parse error is
            // logged and yields null.
            return DateTime.parse(birthDate)
                    .toString(DateTimeFormat.forPattern(USER_BIRTHDATE_FORMAT));
        }
        catch (Exception ex) {
            L.e(ex.toString());
            return null;
        }
    }

    public static String formatBirthDateOnTimeStamp(String birthDate) {
        try {
            DateTime dateTime = DateTime.parse(birthDate);
            // Three outcomes: an instant at epoch 0, such as "1970-01-01T00:00:00Z", gives an
            // empty string; text that fails to parse gives null; anything else gives MM/dd/yyyy.
            return dateTime.toDate().getTime() != 0 ? dateTime.toString(DateTimeFormat.forPattern(USER_BIRTHDATE_FORMAT)) : "";
        } catch (Exception ex) {
            L.e(ex.toString());
            return null;
        }
    }

    public static String displayFormatBirthDateOnTimeStamp(String birthDate) {
        try {
            DateTime dateTime = DateTime.parse(birthDate);
            // Same rules as formatBirthDateOnTimeStamp, but the output reads like "Apr 07, 1990".
            return dateTime.toDate().getTime() != 0 ? dateTime.toString(DateTimeFormat.forPattern(BLOCKED_USER_ALERT_DATE_FORMAT)) : "";
        } catch (Exception ex) {
            L.e(ex.toString());
            return null;
        }
    }
    public static int getDateFromSelectedDate(String date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
        Calendar cal = Calendar.getInstance();
        try {
            // If parsing fails, the calendar keeps the current time, so today's day of month is
            // returned instead.
            cal.setTime(dateFormat.parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return cal.get(Calendar.DAY_OF_MONTH);
    }
    public static String getDobFormatFromPurchaseFormat(String date) {
        SimpleDateFormat purchaseFormat = new SimpleDateFormat("MMM dd, yyyy");
        Date purchaseDateObject = null;
        try {
            purchaseDateObject = purchaseFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
        // For example, "Apr 07, 2020" becomes "2020-04-07". Month names are read in the default
        // locale, so English abbreviations only parse under an English locale.
        return DOB_DATE_FORMAT.format(purchaseDateObject);
    }


    public static  int getSecFromMiliSec(Long l){
        // The conversion goes long to String to int, truncating milliseconds: 1500 becomes 1. A
        // null argument throws on unboxing. A second count beyond the int range throws
        // NumberFormatException.
        return   Integer.parseInt(String.valueOf(TimeUnit.MILLISECONDS.toSeconds(l)));
    }
    public static int getMonthFromSelectedDate(String date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
        Calendar cal = Calendar.getInstance();
        try {

            cal.setTime(dateFormat.parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
    // Calendar months are zero-based, so "04/07/1990" gives 3. On a parse failure the current
    // month is returned.
    return cal.get(Calendar.MONTH);
    }
    public static int getYearFromSelectedDate(String date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
        Calendar cal = Calendar.getInstance();
        try {
            cal.setTime(dateFormat.parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return cal.get(Calendar.YEAR);
    }
    public static String formatReleaseDate(String dateString) {
        if (dateString == null) return null;

        try{
            // The offset in the input is honoured, but the output is printed in the device zone,
            // so the day can shift. For example, "2020-04-07T23:30:00-0500" shows as "Apr 08,
            // 2020" on a UTC device. A null input or any parse error gives null.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
            Date date = dateFormat.parse(dateString);
            return AAP_DATE_FORMAT.format(date);

        }
        catch(Exception e){
            e.printStackTrace();
            return null;
        }
    }

    public static String formatArticleReleaseDate(String dateString) {
        if (dateString == null) return null;

        try{
            // Same parsing and output rules as formatReleaseDate.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
            Date date = dateFormat.parse(dateString);
            return AAP_DATE_FORMAT.format(date);

        }
        catch(Exception e){
            e.printStackTrace();
            return null;
        }
    }

    public static String aapReleaseDate(String dateString) {
        if (dateString == null) return null;

        try{
            // Same parsing and output rules as formatReleaseDate.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
            Date date = dateFormat.parse(dateString);
            return AAP_DATE_FORMAT.format(date);

        }
        catch(Exception e){
            e.printStackTrace();
            return null;
        }
    }
    public static String seasonReleaseDate(String dateString) {
        if (dateString == null) return null;

        try {
            // Same parsing and output rules as formatReleaseDate.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
            Date date = dateFormat.parse(dateString);
            return AAP_DATE_FORMAT.format(date);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String aapUpdatedOnDate(String dateString) {
        if (dateString == null) return null;

        try{
            // Same parsing and output rules as formatReleaseDate.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
            Date date = dateFormat.parse(dateString);
            return AAP_DATE_FORMAT.format(date);

        }
        catch(Exception e){
            e.printStackTrace();
            return null;
        }
    }


    public static String formatBirthDate(int year, int month_of_year, int day_of_month) {
        try {
            // Joda months are 1-based, so (1990, 4, 7) gives "04/07/1990". An out-of-range field
            // such as month 13 throws, which is logged and yields null.
            return new DateTime(year, month_of_year, day_of_month, 0, 0)
                    .toString(DateTimeFormat.forPattern(USER_BIRTHDATE_FORMAT));
        }
        catch (Exception ex) {
            L.e(ex.toString());
            return null;
        }
    }

    public static String getTodayDate() {
        Calendar cal = Calendar.getInstance();
        // Today's date in the MM/dd/yyyy birth-date pattern.
        DateFormat dateformat = new SimpleDateFormat(USER_BIRTHDATE_FORMAT);
        return dateformat.format(cal.getTime());
    }

    public static String getTodayYearAndTime() {
        Calendar cal = Calendar.getInstance();
        // The current time in the detailed pattern that includes the year, in the default locale.
        DateFormat dateformat = new SimpleDateFormat(DETAILED_DATE_YEAR);
        return dateformat.format(cal.getTime());
    }

    public static int getAge(String dateofbirth) {
        Date birthdate = null;
        try {
            // Input must be yyyy-MM-dd. On failure birthdate stays null and the method returns 0.
            birthdate = DOB_DATE_FORMAT.parse(dateofbirth);
        } catch (Exception ex) {
            System.out.println(ex);
        }
        if (birthdate != null) {
            Calendar c = Calendar.getInstance();
            c.setTime(birthdate);
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            LocalDate dob = new LocalDate();
            int currentyear = dob.getYear();
            int age = currentyear - year;
            // LocalDate months are 1-based and Calendar.MONTH is zero-based, so subtracting 1
            // aligns the two. For example, a birth date of 2000-06-15 checked on 2024-06-14 starts
            // at 24. The months match and 14 is less than 15, so the age drops to 23.
            int currentMonth = dob.getMonthOfYear() - 1;
            if (currentMonth < month || (currentMonth == month && dob.getDayOfMonth() < day)) {
                age--;
            }
            return age;
        } else {
            return 0;
        }
    }

    public static String getFormattedDateForConcert(String dateString) {
        // The trailing space in the pattern separates the time from the zone code appended at the
        // end.
        SimpleDateFormat formatter = new SimpleDateFormat("MMM d, yyyy 'at' h:mm aa ", Locale.getDefault());

        Date date = ConversionHelper.parseObvomexDateWithTimeZone(dateString);

        String tzCode = null;

        String dateToomCodeToPrint = formatter.format(date);
        // Lowercase markers are replaced, so the output reads like "Apr 7, 2020 at 7:30 PM"
        // followed by the zone code.
        dateToomCodeToPrint = dateToomCodeToPrint.replace("am", "AM");
        dateToomCodeToPrint = dateToomCodeToPrint.replace("pm", "PM");

        try {
            // Joda looks up the formatter's default zone ID to get a short name key. If Joda
            // rejects the ID with IllegalArgumentException, the catch block uses Java's short
            // display name instead.
            DateTimeZone dtz = DateTimeZone.forID(formatter.getTimeZone().getID());
            tzCode = dtz.getNameKey(System.currentTimeMillis());
        } catch (IllegalArgumentException ex) {
            AndroidLogger.logException(ex.getMessage());
            //reverting to Android Time Zone Display Name
            tzCode = formatter.getTimeZone().getDisplayName(false, TimeZone.SHORT);
        }

        dateToomCodeToPrint = dateToomCodeToPrint + tzCode;
        return dateToomCodeToPrint;
    }

    public static Date getDobDateObject(String dobDate) {
        Date dob = null;
        try {
            dob = DOB_DATE_FORMAT.parse(dobDate);
        } catch (ParseException e) {
            e.printStackTrace();
            // A null result means the text was not in yyyy-MM-dd form.
            return null;
        }
        return dob;
    }

    public static String getScheduleBuilderFormattedDate(String dobDate) {
        Date dob = null;
        String sbDate = "";
        try {
            dob = DOB_DATE_FORMAT.parse(dobDate);
            // Converts yyyy-MM-dd to the "MMM dd, yyyy" display form; "2020-04-07" becomes "Apr
            // 07, 2020". A parse failure gives null.
            sbDate = AAP_DATE_FORMAT.format(dob);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
        return sbDate;
    }
    public static Boolean compareDates(String dateOldString, String dateNewStrings) {
        // The result starts as true and turns false only when the old date is strictly after the
        // new one. For example, "10-04-2020" against "09-04-2020" gives false. Equal dates, and
        // any parse error, give true.
        Boolean resultValue = true;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
            Date oldDate = sdf.parse(dateOldString);
            Date newDate = sdf.parse(dateNewStrings);

           int oldValue= oldDate.compareTo(newDate);
            if(oldValue>0){
                resultValue = false;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return resultValue;
    }

    public static Boolean compareTime(String timeOldString, String timeNewStrings) {
        Boolean resultValue = true;
        try {
            // Both times parse onto the same base day, so only the clock time is compared. "09:00
            // PM" against "08:00 AM" gives false. Equal times and parse errors give true.
            SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");
            Date oldTime = sdf.parse(timeOldString);
            Date newTime = sdf.parse(timeNewStrings);

            int oldValue= oldTime.compareTo(newTime);
            if(oldValue>0){
                resultValue = false;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return resultValue;
    }

    public static String getFormattedDate(String dateString) {
        String createdDate="";
        try {
            // Reads day-month-year and prints it month-first with the abbreviated weekday in
            // front. "07-04-2020" becomes the weekday plus ", 04/07/2020". A parse failure leaves
            // the empty string.
            Date date = new SimpleDateFormat("dd-MM-yyyy").parse(dateString);
            createdDate = new SimpleDateFormat("E, MM/dd/yyyy").format(date);

        }catch (ParseException e){

        }
        return createdDate;
    }

    public static String getFormattedDateWODay(String dateString) {
        String createdDate="";
        try {
            Date date = new SimpleDateFormat("dd-MM-yyyy").parse(dateString);
            // The same conversion without the weekday: "07-04-2020" becomes "04/07/2020".
            createdDate = new SimpleDateFormat("MM/dd/yyyy").format(date);

        }catch (ParseException e){

        }
        return createdDate;
    }

    public static String getFormattedDateNormalFormat(String dateString) {
        String createdDate="";
        try {
            Date date = new SimpleDateFormat("MM/dd/yyyy").parse(dateString);
            // The reverse of getFormattedDateWODay: "04/07/2020" becomes "07-04-2020". A parse
            // failure gives an empty string.
            createdDate = new SimpleDateFormat("dd-MM-yyyy").format(date);

        }catch (ParseException e){

        }
        return createdDate;
    }
    public static String getFormattedEventDate(String dateString,String timeString) {
        String createdDate="";
        try {
            // Both inputs must parse or the result stays empty. The date part comes from
            // dateString and the clock part from timeString; the two are joined with ", ".
            Date date = new SimpleDateFormat("dd-MM-yyyy").parse(dateString);
            Date time = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(timeString);
            createdDate = new SimpleDateFormat("E, MM/dd/yyyy").format(date) + ", "
                    + new SimpleDateFormat("hh:mm a").format(time);

        }catch (ParseException e){

        }
        return createdDate;
    }
    public static String getFormattedTime(String dateString) {
        // Starts as the input, so a parse failure returns the original text unchanged.
        // "2020-04-07T18:05:00" gives "06:05 PM".
        String createdTime=dateString;
        try {

            Date time = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(dateString);
            createdTime = new SimpleDateFormat("hh:mm a").format(time);

        }catch (ParseException e){

        }
        return createdTime;
    }
    public static String getTimeDiff(String start,String end) {

        // Any parse error leaves the literal text "null", not a null reference.
        String durationString="null";
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

            Date end_date = format.parse(end);
            Date start_date = format.parse(start);
// Get msec from each, and subtract.
            long diff = end_date.getTime() - start_date.getTime();
            // For example, 10:00 to 12:30 is 9,000,000 ms. That gives 2 whole hours and 150 % 60 =
            // 30 minutes, so the result is "2 hours 30 minutes". Exactly 120 minutes gives "2
            // hours", and 45 minutes gives "45 minutes".
            int diffHours = (int) (diff / (60 * 60 * 1000));
            int diffMinutes = (int) (diff / (60 * 1000)) % 60;
            if(diffHours>0){
                if(diffMinutes>0)
                    durationString = diffHours+" hours "+diffMinutes+" minutes";
                else
                    durationString = diffHours+" hours";
            }else{
                durationString = diffMinutes+" minutes";
            }


        }catch (Exception e){

        }
        return durationString;
    }
}
