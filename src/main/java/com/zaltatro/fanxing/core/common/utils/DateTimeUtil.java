/*
 * Turns millisecond timestamps into display strings (dates, clock times, durations and relative
 * "time ago" labels) and parses one fixed date-time pattern back into milliseconds. Most
 * formatters build a new SimpleDateFormat on each call, but the short-date and hour-minute
 * formatters reuse two shared static instances. formatRelativeTime and formatChatTime choose among
 * these formatters by how long ago the time was and whether it falls on today or in this year, as
 * seen in the default time zone. Several formatters swallow formatting exceptions and return null.
 */
package com.zaltatro.fanxing.core.common.utils;

import android.annotation.SuppressLint;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 日期／时间操作
 */
public class DateTimeUtil {
	/**
	 * Shared static instance used by formatShortDate, printing month and day without leading
	 * zeros, e.g. 8-8.
	 */
	public static final SimpleDateFormat shortDateFormat = new SimpleDateFormat("M-d", Locale.getDefault());
	public static final SimpleDateFormat hourMinuteFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
	
	/**
	 * 将毫秒数装换成"分:秒"的格式显示时间
	 * @param time The time in millisecond
	 * @return Returns the String formatted as {@code mm:ss}
	 */
	public static String formatMinuteSecond(long time) {
	    // The formatter adds the zone's raw offset, so subtracting it first makes a duration print
	    // as clock time from zero: 125000 ms prints as 02:05. Minutes wrap at 60, so 3725000 ms
	    // also prints as 02:05.
	    final long minuteSeconds = time - TimeZone.getDefault().getRawOffset();
	    SimpleDateFormat dateFormat = new SimpleDateFormat("mm:ss");
	    return dateFormat.format(minuteSeconds);
	}
	
	/**
	 * 传入一个时间毫秒数，根据指定的format返回需要的格式化字符串
	 * @param format 指定的format样式
	 * @param time 传入的时间毫秒数
	 * @return 格式化好的字符串
	 */
	public static String formatWithPattern(String format, long time){
		// The pattern is compiled outside the try, so an invalid pattern throws from this method.
		// Only an exception during formatting is caught, and then the method returns null.
		SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.getDefault());
		Date d = new Date(time);
		String reStr = null;
		try {
			reStr = dateFormat.format(d);
		} catch (Exception e) {
		}
		
		return reStr;
	}
	
	/**
	 * 将毫秒数装换成yyyy-MM-dd的格式显示时间
	 * @param time The time in millisecond
	 * @return Returns the String formatted as {@code yyyy-MM-dd}
	 */
	public static String formatDate(long time) {
		return formatWithPattern("yyyy-MM-dd", time);
	}
	
	/**
	 * 将毫秒数装换成8-8的格式显示时间
	 * @param time The time in millisecond
	 * @return Returns the String formatted as {@code M-d}
	 */
	public static String formatShortDate(long time) {
		// Formats with the shared shortDateFormat and returns null if formatting throws.
		Date dateDate = new Date(time);
		String reStr = null;
		try {
			reStr = shortDateFormat.format(dateDate);
		} catch (Exception e) {
		}
		
		return reStr;
	}
	
	/**
	 * 将毫秒数装换成20:22的格式显示时间
	 * @param time The time in millisecond
	 * @return Returns the String formatted as {@code HH:mm}
	 */
	public static String formatHourMinute(long time) {
		// Formats with the shared hourMinuteFormat in the default zone, e.g. 20:22, and returns
		// null if formatting throws.
		Date dateDate = new Date(time);
		String reStr = null;
		try {
			reStr = hourMinuteFormat.format(dateDate);
		} catch (Exception e) {
		}
		
		return reStr;
	}
	
	public static long parseDateTime(String dateTimeStr){
	    // Input must match yyyy-MM-dd HH:mm:ss in the default zone. On a ParseException the result
	    // stays 0, the epoch, so callers cannot tell a failure apart from that instant.
	    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
	    long time = 0;
		try {
			Date dateDate = dateFormat.parse(dateTimeStr);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(dateDate);
			time = calendar.getTimeInMillis();
		} catch (ParseException e) {
		}
		return time;
	} 
	public static String formatDateTime(long time) {
		Date mDate = new Date(time);
		String reStr = null;
		try {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
		    reStr = formatter.format(mDate);
		} catch (Exception e) {
		}
		  
		return reStr;
	}
	
	/**
	 * 指定的format格式，格式化
	 */
	public static String formatDateWithPattern(Date date,String format){
		// A null date gives an empty string instead of an exception.
		if (date == null) {
			return "";
		}
		DateFormat df = new SimpleDateFormat(format, Locale.getDefault());
		return df.format(date);
	}
	
	/**
	 * 毫秒转换成时间长度
	 * @param isShowHour 当时间为0的时候，是否显示00:00（即是否强制显示小时部分）
	 */
	public static String formatDuration(long millseconds, boolean isShowHour) {
		// Works in whole seconds, truncating any fraction, and clamps negatives to zero. For
		// example, 3725000 ms gives 3725 s, split into hour 1, minute 2, second 5, which prints as
		// "01:02:05".
		int totalSeconds = (int) (millseconds / 1000);
		if (totalSeconds < 0) {
			totalSeconds = 0;
		}
		int hour = totalSeconds / 3600;
		int minute = (totalSeconds - hour * 60 * 60) / 60;
		int second = totalSeconds - hour * 60 * 60 - (minute * 60);
		
		StringBuilder timeBuilder = new StringBuilder();
		// The hour part appears only when it is non-zero or forced, so 0 ms prints "00:00", or
		// "00:00:00" with isShowHour. Hours of 100 or more print all their digits.
		if (hour > 0 || isShowHour) {
			String hourStr = "";
			if (hour >= 10) {
				hourStr += hour;
			} else {
				hourStr = "0" + hour;
			}
			timeBuilder.append(hourStr).append(":");
		}
		String minuteStr = "";
		String secondStr = "";
		if (minute >= 10) {
			minuteStr += minute;
		} else {
			minuteStr = "0" + minute;
		}
		
		timeBuilder.append(minuteStr).append(":");
		
		if (second >= 10) {
			secondStr += second;
		} else {
			secondStr = "0" + second;
		}
		timeBuilder.append(secondStr);
		return timeBuilder.toString();
	}

	/**
	 * 毫秒转换成时间长度
	 * @param isShowHour 当时间为0的时候，是否显示00:00（即是否强制显示小时部分）
	 */
	public static String formatDurationChinese(long millseconds, boolean isShowHour) {
		// Splits the time exactly as formatDuration does. The only difference is that 分 follows
		// the minutes instead of a colon, so 125000 ms gives "02分05". The hour separator stays a
		// colon, and nothing follows the seconds.
		int totalSeconds = (int) (millseconds / 1000);
		if (totalSeconds < 0) {
			totalSeconds = 0;
		}
		int hour = totalSeconds / 3600;
		int minute = (totalSeconds - hour * 60 * 60) / 60;
		int second = totalSeconds - hour * 60 * 60 - (minute * 60);

		StringBuilder timeBuilder = new StringBuilder();
		if (hour > 0 || isShowHour) {
			String hourStr = "";
			if (hour >= 10) {
				hourStr += hour;
			} else {
				hourStr = "0" + hour;
			}
			timeBuilder.append(hourStr).append(":");
		}
		String minuteStr = "";
		String secondStr = "";
		if (minute >= 10) {
			minuteStr += minute;
		} else {
			minuteStr = "0" + minute;
		}

		timeBuilder.append(minuteStr).append("分");

		if (second >= 10) {
			secondStr += second;
		} else {
			secondStr = "0" + second;
		}
		timeBuilder.append(secondStr);
		return timeBuilder.toString();
	}
	
	 /**
     * 传入一个时间，并返回一个前端需要展示的时间字符串
     */
    public static String formatRelativeTime(long time) {
        long currentTime = System.currentTimeMillis();
        long futureTimeOffSet = currentTime - time;
        // A time in the future and the exact current instant both show 刚刚.
        if (futureTimeOffSet <= 0) {
            return "刚刚";
        } else if (futureTimeOffSet < 60 * 60 * 1000) {// 一小时内 显示――3分钟，10分钟
            // Counts whole minutes, rounded down and then raised to at least 1, so 30 s ago shows
            // 1分钟 and 59 min 59 s ago shows 59分钟.
            int interval = (int) (futureTimeOffSet / 60 / 1000);
            if (interval < 1) {
                interval = 1;
            }
            return interval + "分钟";
        } else {// 大于一小时
            Calendar calendarNew = Calendar.getInstance();
            calendarNew.setTimeInMillis(currentTime);

            Calendar calendarOld = Calendar.getInstance();
            calendarOld.setTimeInMillis(time);

            // 一小时以后就获得新旧日历的标志年
            int sameYearFlag = calendarNew.get(Calendar.YEAR);

            // 如果年度相同
            if (sameYearFlag == calendarOld.get(Calendar.YEAR)) {
                // 如果月份相同-日期相同
                if (calendarNew.get(Calendar.MONTH) == calendarOld.get(Calendar.MONTH)
                                && calendarNew.get(Calendar.DATE) == calendarOld.get(Calendar.DATE)) {
                    // Same calendar day in the default zone shows only the clock time, even when
                    // the time is several hours old.
                    return formatHourMinute(time);
                } else {// 日期不同
                    // Same year but a different day shows month-day, e.g. 8-8.
                    return formatShortDate(time);
                }
                // 年度不同 显示 yyyy-MM-dd
            } else {
                // A different year shows the full yyyy-MM-dd date.
                return formatDate(time);
            }
        }
    }
    
    @SuppressLint("WrongConstant")
    public static String formatChatTime(long lastTime){
        // Unlike formatRelativeTime, future times give a negative difference and fall into the
        // first branch as 刚刚. Minutes are rounded down with no minimum, so 90 s ago shows 1分钟前.
        long currentTime = System.currentTimeMillis();
        long diffTime = currentTime - lastTime;
        String currentTimeStr = null;
        if(diffTime < 1000*60){
            currentTimeStr = "刚刚";
        }else if(diffTime < 1000*60*60){
            String timeShow = (int)(diffTime / (1000*60)) + "分钟前";
            currentTimeStr = timeShow;
        }else{
            //将时间戳转换为时间
            Calendar cal = Calendar.getInstance();
            SimpleDateFormat sdf ;
            // Today's year, month and day must be read before the same Calendar is moved to
            // lastTime.
            cal.setTime(new Date(currentTime));
            int year = cal.get(Calendar.YEAR);
            int month = cal.get(Calendar.MONTH);
            int day = cal.get(Calendar.DAY_OF_MONTH);
            
            cal.setTime(new Date(lastTime));
            int oldYear = cal.get(Calendar.YEAR);
            int oldMonth = cal.get(Calendar.MONTH);
            int oldDay = cal.get(Calendar.DAY_OF_MONTH);
            
            if(oldYear == year){
                if(oldMonth == month  &&  oldDay == day){
                    currentTimeStr = formatDateWithPattern(new Date(lastTime), "HH:mm");
                }else{
                    // Same year but a different day gives a zero-padded month and day with Chinese
                    // unit characters; a different year adds the year.
                    sdf = new SimpleDateFormat("MM月dd日", Locale.getDefault());
                    currentTimeStr = sdf.format(new Date(lastTime));
                }
            }else{
                sdf = new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault());
                currentTimeStr = sdf.format(new Date(lastTime));
            }
        }
        return currentTimeStr;
    }
    
    /**
     * 计算两个时间间隔的天数
     * @param from	格式：毫秒数
     * @param to	格式：毫秒数
     */
    public static int daysBetween(long from, long to){
    	// Both ends are truncated to local midnight before subtracting, so 23:59 on one day to
    	// 00:01 the next counts as 1 day. Rounding absorbs a 23- or 25-hour day across a
    	// daylight-saving change. The result is negative when to is earlier than from.
    	Calendar cl = Calendar.getInstance();   
    	cl.setTimeInMillis(from);  
    	cl.set(Calendar.HOUR_OF_DAY, 0);  
    	cl.set(Calendar.MINUTE, 0);  
    	cl.set(Calendar.SECOND, 0);  
    	cl.set(Calendar.MILLISECOND, 0);//重置毫秒数、秒速、分、时  
    	long fromMidnight = cl.getTime().getTime();  

    	cl.setTimeInMillis(to);  
    	cl.set(Calendar.HOUR_OF_DAY, 0);  
    	cl.set(Calendar.MINUTE, 0);  
    	cl.set(Calendar.SECOND, 0);  
    	cl.set(Calendar.MILLISECOND, 0);  
    	long toMidnight = cl.getTime().getTime();  
        
        return (int) Math.round((toMidnight - fromMidnight) / (1000.0 * 3600 * 24));
    }

}
