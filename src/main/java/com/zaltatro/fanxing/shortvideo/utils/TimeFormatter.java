/*
 * Turns "yyyy-MM-dd HH:mm:ss" publish-time strings into relative Chinese labels. These are 刚刚
 * within a minute, N分钟前 within an hour, HH:mm for later today, 昨天 HH:mm for yesterday, MM-dd HH:mm
 * for other days this year, and yyyy-MM-dd for other years. formatRelativeTime checks for today,
 * then yesterday, then falls back to formatWithPattern. That method parses both times and lets
 * formatDateForDisplay choose a format by comparing calendar years. A lazily created instance
 * holds the SimpleDateFormat objects, all using Locale.CHINA and the default time zone. Parse
 * failures are printed and become false, Long.MAX_VALUE or an empty string.
 */
package com.zaltatro.fanxing.shortvideo.utils;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeFormatter {

    /**
     * Created on first call to getInstance without locking. The public constructor still allows
     * separate instances.
     */
    private static TimeFormatter instance = null;

    /**日期格式*/
    private SimpleDateFormat dateFormat = null,shortDateFormat = null;

    /**时间格式*/
    private SimpleDateFormat timeFormat = null,monthDayTimeFormat = null;

    /**
     * Package-private full timestamp format, used to parse every publish string.
     */
    SimpleDateFormat fullDateFormat = null;

    public TimeFormatter(){
        initFormats();
    }

    public static TimeFormatter getInstance(){
        if(instance == null){
            instance = new TimeFormatter();
        }
        return instance;
    }

    private void initFormats() {
        fullDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        monthDayTimeFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
        timeFormat =  new SimpleDateFormat("HH:mm", Locale.CHINA);
        shortDateFormat = new SimpleDateFormat("yy/M/dd", Locale.CHINA);
    }

    public String formatPublishTime(String publishTime) {
        return formatRelativeTime(publishTime,System.currentTimeMillis());
    }

    /**
     * Taking currentTime as a parameter makes the result reproducible. For example, a publish time
     * of 10:00:00 against now at 10:00:45 the same day gives 45000 ms and "刚刚". Now at 10:30:00
     * gives "30分钟前", and now at 11:05:00 gives "10:00".
     */
    public String formatRelativeTime(String publishTime,long currentTime){
        boolean isToday = isToday(publishTime,fullDateFormat,currentTime);
        if(isToday) {
            // A publish time later today than now gets Long.MAX_VALUE, fails all three checks
            // below, and ends up as MM-dd HH:mm through the final fallback.
            long intervalTimeMillis = getIntervalMillis(publishTime,fullDateFormat,currentTime);
            if (intervalTimeMillis <= 60 * 1000) { // 1分钟以内
                return "刚刚";
            }

            if(intervalTimeMillis <= 60 * 60 * 1000) { //1小时内
                // Integer division truncates, so 59m59s shows "59分钟前", and exactly 60 minutes
                // shows "60分钟前" because the bound is inclusive.
                return intervalTimeMillis / (60 * 1000) + "分钟前";
            }

            //同一天
            if(intervalTimeMillis <= 24 * 60 * 60 * 1000){
                // Passing timeFormat makes the output HH:mm, because the year necessarily matches.
                return formatWithPattern(timeFormat, publishTime,"yyyy-MM-dd HH:mm:ss",currentTime);
            }
        }else{
            boolean isYesterday = isYesterday(publishTime,fullDateFormat,currentTime);
            if(isYesterday){
                return "昨天 "+formatWithPattern(timeFormat,publishTime,"yyyy-MM-dd HH:mm:ss",currentTime);
            }
        }
        // This fallback handles older days, future times today, and yesterday when it falls in the
        // previous year. In that last case isYesterday returns false and the year difference
        // selects yyyy-MM-dd.
        return formatWithPattern(null, publishTime,"yyyy-MM-dd HH:mm:ss",currentTime);
    }

    /**
     * 判断是否为当日
     */
    public boolean isToday(String publishTime,SimpleDateFormat dateFormat,long currentTimeMillis){
        try {
            // The parameter dateFormat shadows the field, so this.dateFormat (date only) is used
            // here. Formatting now as yyyy-MM-dd and parsing it back gives local midnight today.
            Date phoneDate = this.dateFormat.parse(this.dateFormat.format(currentTimeMillis));

            //判断发布时间是否为当日
            long todayBeginTimeInMillis = phoneDate.getTime();//当日凌晨
            long publishTimeLong = dateFormat.parse(publishTime).getTime();

            // Today is the window from midnight, included, to 24 hours later, excluded.
            if (publishTimeLong - todayBeginTimeInMillis < 24 * 60 * 60 * 1000 && publishTimeLong >= todayBeginTimeInMillis) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean isYesterday(String publishTime,SimpleDateFormat dateFormat,long currentTimeMillis) {
        try {
            Date phoneDate = this.dateFormat.parse(this.dateFormat.format(currentTimeMillis));

            // Date.getYear returns the year minus 1900. Only equality is tested, so the offset
            // cancels out.
            int systemYear = phoneDate.getYear();
            /*今天的起始时间*/
            long todayBeginTimeInMillis = phoneDate.getTime();
            /*昨天的起始时间*/
            long yesterdayBeginTimeInMillis = phoneDate.getTime() - 24 * 3600 * 1000;

            /*发布的时间*/
            long publishTimeLong = dateFormat.parse(publishTime).getTime();
            // The publish year is found the same way, by round-tripping the publish time through
            // the date-only format.
            int publishYear = this.dateFormat.parse(this.dateFormat.format(publishTimeLong)).getYear();
            if(systemYear != publishYear){
                return false;
            }

            //判断发布时间是否为昨天
            if (publishTimeLong < todayBeginTimeInMillis && publishTimeLong >= yesterdayBeginTimeInMillis) {
                return true;
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return false;
    }

    public long getIntervalMillis(String publishTime,SimpleDateFormat dateFormat,long currentTime){
        // Long.MAX_VALUE is returned for a null format, an empty string, a parse failure or a
        // publish time in the future. None of the thresholds in formatRelativeTime can match it.
        long result = Long.MAX_VALUE;

        if(dateFormat != null && !TextUtils.isEmpty(publishTime)){
            try {
                long publishTime2Long = dateFormat.parse(publishTime).getTime();
                if(currentTime >= publishTime2Long){
                    result = currentTime - publishTime2Long;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public String formatWithPattern(SimpleDateFormat format,String publishTime, String formatStr,long currentTime){
        String date = "";
        if(!TextUtils.isEmpty(formatStr)) {
            try {
                // A fresh format is built from formatStr. With the full pattern, the round trip of
                // the current time drops its milliseconds.
                SimpleDateFormat dateFormat = new SimpleDateFormat(formatStr, Locale.CHINA);
                long publishTime2Long = dateFormat.parse(publishTime).getTime();
                Date phoneDate = dateFormat.parse(dateFormat.format(currentTime));
                date = formatDateForDisplay(format,publishTime2Long,phoneDate);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return date;
    }

    /**
     * Compares calendar years in the default zone. A year difference of 0 uses the given format,
     * or MM-dd HH:mm when it is null. Any other difference, including a future year, uses the
     * date-only field.
     */
    private String formatDateForDisplay(SimpleDateFormat format,long publishTimeLong,Date phoneDate) {
        String date = "";
        try {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(publishTimeLong);
            int targetYear = cal.get(Calendar.YEAR);
            cal.setTime(phoneDate);
            int thisYear = cal.get(Calendar.YEAR);

            int yearWeight = thisYear - targetYear;

            if (yearWeight == 0) {
                if (format != null)
                    date = format.format(publishTimeLong);
                else
                    date = monthDayTimeFormat.format(publishTimeLong);
            } else {
                date = dateFormat.format(publishTimeLong);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return date;
    }
}
