/*
 * Static text helpers: blank checks, HTML entity and quote conversion, and date formatting and
 * parsing in fixed or given patterns with the Korean locale. Others build duration, size and
 * distance strings, group currency, mask passwords, zero byte buffers and wrap body HTML in a full
 * page. The parsing helpers that catch exceptions return an empty string or 0 on bad input, while
 * convertDateToYMD(String) throws ParseException to the caller.
 */
package com.velsavik.lib.util;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class StringUtils {
    /**
     * Groups every three digits with no decimals, for example 1234567 as 1,234,567, using the
     * default locale's separator.
     */
    private static DecimalFormat CurrencyFormat = new DecimalFormat("#,##0");

    /**
     * Whitespace-only strings count as empty, so isNotEmpty returns false for them too.
     */
    public static boolean isEmpty(String s) {
        if(s==null) return true;
        return s.trim().length()==0;
    }
    public static boolean isNotEmpty(String s) {
        return isEmpty(s)==false;
    }

    /**
     * s must not be null. After the entities are decoded, apostrophes become backticks; a pair of
     * them becomes a closing double quotation mark and a single one a right single quotation mark,
     * so &apos;&apos; ends as ” and &apos; as ’.
     */
    public static String decodeHtml(String s) {
            s = s.replace("&lt;","<");
            s = s.replace("&gt;",">");
            s = s.replace("&quot;","\"");
            s = s.replace("&apos;","'");
            // "&amp;" is handled last so that "&amp;lt;" becomes "&lt;" rather than "<".
            s = s.replace("&amp;","&");
            s = s.replace("'","`");
        s = s.replace("``","”");
        s = s.replace("`","’");
        s = s.replace("`","“");
    	return s;
    }

    /**
     * & is replaced first so the ampersands of the entities added below are not encoded again;
     * since ' becomes &apos; before backticks become ', a backtick comes out as a plain apostrophe
     * and typographic quotes end as backticks.
     */
    public static String encodeHtml(String s) {
        s = s.replace("&","&amp;");
        s = s.replace("<","&lt;");
        s = s.replace(">","&gt;");
        s = s.replace("\"","&quot;");
        s = s.replace("'","&apos;");
        s = s.replace("`","'");
        s = s.replace("”","``");
        s = s.replace("’","`");
        s = s.replace("“","`");
        return s;
    }

    /**
     * Expects the 12-digit yyyyMMddHHmm form and returns an empty string when it cannot be parsed,
     * null included.
     */
    public static String convertDateToYMDHMS(String date) {
        String ret = "";
        try {
            SimpleDateFormat ORG_FMT = new SimpleDateFormat("yyyyMMddHHmm", Locale.KOREA);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.KOREA);
            Date d = ORG_FMT.parse(date);
            ret = sdf.format(d);
        } catch (Exception e) {

        }
        return ret;
    }

    public static String convertDateToYMDHMS(long value) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.KOREA);
        return sdf.format(new Date(value));
    }

    public static String convertDateToYMDHMS2(long value) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm", Locale.KOREA);
        return sdf.format(new Date(value));
    }

    /**
     * Unlike the String overload above, a parse failure is thrown to the caller.
     */
    public static String convertDateToYMD(String date) throws ParseException {
        SimpleDateFormat ORG_FMT = new SimpleDateFormat("yyyyMMddhhmm", Locale.KOREA);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.KOREA);
        Date dt = ORG_FMT.parse(date);
        return sdf.format(dt);
    }

    /**
     * DateFormat.format accepts a Number, so value is taken as milliseconds since the epoch.
     */
    public static String convertDateToYMD(long value, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.KOREA);
        return sdf.format(value);
    }

    /**
     * Converts a date string from one pattern to another and returns an empty string on any
     * failure.
     */
    public static String convertYMDToDate(String date, String inFormat, String outFormat) {
        String strDate = "";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(inFormat, Locale.KOREA);
            Date d = sdf.parse(date);
            SimpleDateFormat fmt = new SimpleDateFormat(outFormat, Locale.KOREA);
            return fmt.format(d);
        } catch (Exception e) {
        }
        return strDate;
    }

    public static String convertDateToHM(long date) {
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm", Locale.KOREA);
        return sdf.format(new Date(date));
    }

    /**
     * Returns 0 when the string does not match the pattern, which callers cannot tell apart from
     * the epoch itself.
     */
    public static long convertDateStringToLong(String date, String format) {
        long ret = 0;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.KOREA);
            Date d = sdf.parse(date);
            ret = d.getTime();
        } catch (Exception e) {

        }
        return ret;
    }

    /**
     * 90061000 ms is 1 day, 1 h, 1 min and 1 s and gives "1 01:01:01"; below one day the day field
     * is left out, so 3661000 gives "01:01:01", and a negative value gives an empty string.
     */
    public static String convertDateToShortString(long msNow) {
        if (msNow < 0) return "";

        int days = (int) (msNow / (24 * 60 * 60 * 1000));
        // 24L forces long arithmetic, so the product does not overflow int once days reaches 25.
        msNow -= days * 24L * 60 * 60 * 1000;

        int hours = (int) (msNow / (60 * 60 * 1000));
        msNow -= hours * 60 * 60 * 1000;

        int mins = (int) (msNow / (60 * 1000));
        msNow -= mins * 60 * 1000;

        int secs = (int) (msNow / (1000));
        return days > 0
                ? String.format("%d %02d:%02d:%02d", days, hours, mins, secs)
                : String.format("%02d:%02d:%02d", hours, mins, secs);
    }

    public static String convertDateFormat(long value, String format) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat(format
                , Locale.KOREA);
        return sdf.format(new Date(value));
    }

    public static String formatCurrency(long orgCurrency) {
        return	CurrencyFormat.format(orgCurrency);
    }

    public static void printPacket(byte data) {
        // Values below 0x10 get an extra 0 so each such byte prints as two hex digits, for example
        // 0x0a.
        if(data < 0x10)
            System.out.print("0x0" + Integer.toHexString(data) + " ");
        else
            System.out.print("0x" + Integer.toHexString(data) + " ");
    }

    public static byte[] createByteBuffer(int size) {
        byte[] data = new byte[size];
        for(int i=0; i<size; i++) data[i] = 0x00;
        return data;
    }
    public static void clearBuffer(byte[] buf) {
        for(int i=0; i<buf.length; i++) buf[i] = 0x00;
    }

    /**
     * Keeps the first dispLen characters and replaces each remaining one with *, so ("abcd", 1)
     * gives a***; a dispLen greater than the string length makes substring throw.
     */
    public static String stringToPassword(String pwd, int dispLen) {


        if (StringUtils.isEmpty(pwd)) return "";
        StringBuffer sb = new StringBuffer();
        sb.append(pwd.substring(0, dispLen));
        for (int i = dispLen; i < pwd.length(); ++i) {
            sb.append("*");
        }
        return sb.toString();
    }

    /**
     * z is the number of whole powers of 1024 in the value and picks the unit letter from kmgtpe;
     * for example, 1536 gives z = 1 and "1.5 kb", and values under 1024 print with b.
     */
    public static String convertByteToUnitString(long value) {
        if(value < 1024) {
            return value +" b";
        } else {
            double d = value;
            int z = (int) (Math.log(d) / Math.log(1024));
            return String.format("%.1f %sb", d / Math.pow(1024, z), "kmgtpe".charAt(z - 1));
        }
    }

    /**
     * Uses 1024 steps like convertByteToUnitString, with km as the unit; for example, 2048 gives z
     * = 1 and "2.0km".
     */
    public static String convertDistanceToUnitString(int value) {
        if(value < 1024) {
            return value +"m";
        } else {
            double d = value;
            int z = (int) (Math.log(d) / Math.log(1024));
            return String.format("%.1f%s", d / Math.pow(1024, z), "km");
        }
    }

    /**
     * html 문서의 head를 붙임
     * @param body body content
     * @param screenWidth body margin in px
     * @return html document
     */
    public static String addHtmlHeader(String body, int screenWidth) {
        // screenWidth becomes the margin on all four sides of the body, and body is inserted as
        // given, without escaping.
        return new StringBuffer()
                .append("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">")
                .append("<html xmlns=\"http://www.w3.org/1999/xhtml\" lang=\"ko\" xml:lang=\"ko\">")
                .append("<head><title>PURE GiFT</title>")
                .append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />")
                .append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, minimum-scale=1.0, user-scalable=no, target-densitydpi=medium-dpi\"/>")
                .append("</head>")
                .append("<body style=\"margin:" + screenWidth + "px; padding:0px; border: 0px;\">")
                .append(body)
                .append("</body>")
                .append("</html>")
                .toString();
    }
}
