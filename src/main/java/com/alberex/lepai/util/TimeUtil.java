/*
 * Formats millisecond timestamps as Chinese-language relative or calendar labels. timeFormat gives
 * a coarse label for how long ago the time was. chatTimeFormat compares the time's year, month and
 * day with the current date and picks a format. Today's times get the time of day with a period
 * prefix, earlier days this year get month and day, and other years get a full date.
 */
package com.alberex.lepai.util;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class TimeUtil {

    public static String timeFormat(long time){
        // Integer division keeps whole seconds, and each unit is then checked from largest to
        // smallest. Example: a time 5400 s ago gives day 0 and hour 1, so the hours label "1小时前".
        // Anything under 60 s gives "刚刚".
        long timeStamp = (System.currentTimeMillis()-time)/1000;
        long day = timeStamp/(60*60*24);
        long hour = timeStamp/(60*60);
        long minute = timeStamp/(60);
        return day>0?(day+"天前"):(hour>0?(hour+"小时前"):(minute>0?(minute+"分钟前"):("刚刚")));
    }

    /*
        0点到6点叫凌晨
        6点到12点叫上午
        12点到18点叫下午
        18点到24点叫晚上
        出于方便中间的12点也叫中午
    */
    public static String chatTimeFormat(long time){
        // The time is formatted once as colon-separated fields, so year, month, day and hour can
        // be split out and compared as integers in the default time zone.
        SimpleDateFormat sdfTemp = new SimpleDateFormat("yyyy:MM:dd:HH:mm", Locale.getDefault());
        String formatDate = sdfTemp.format(new Timestamp(time));
        String[] date = formatDate.split(":");
        String dateTime = "";
        Calendar cal = Calendar.getInstance();
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int month = cal.get(Calendar.MONTH)+1;
        int year = cal.get(Calendar.YEAR);
        if(year==Integer.parseInt(date[0])){
            if(month>Integer.parseInt(date[1])){
                SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日 HH:mm", Locale.getDefault());
                dateTime =sdf.format(new Timestamp(time));
            }else if(day>Integer.parseInt(date[2])){
                SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日 HH:mm", Locale.getDefault());
                dateTime =sdf.format(new Timestamp(time));
            }else{
                // Example: 09:05 today gets the morning prefix. 12:30 today fails the 6–12 range,
                // whose upper bound is exclusive, and the afternoon range, which starts at 13, so
                // it reaches the final branch and gets the noon prefix.
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
                if(Integer.parseInt(date[3])>=0 && Integer.parseInt(date[3])<6){
                    dateTime = "凌晨" + sdf.format(new Timestamp(time));
                }else if(Integer.parseInt(date[3])>=6 && Integer.parseInt(date[3])<12){
                    dateTime = "上午" + sdf.format(new Timestamp(time));
                }else if(Integer.parseInt(date[3])>=13 && Integer.parseInt(date[3])<18){
                    dateTime = "下午" + sdf.format(new Timestamp(time));
                }else if(Integer.parseInt(date[3])>=18 && Integer.parseInt(date[3])<24){
                    dateTime = "晚上" + sdf.format(new Timestamp(time));
                }else{
                    dateTime = "中午" + sdf.format(new Timestamp(time));
                }
            }
        }else if(year>Integer.parseInt(date[0])){
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.getDefault());
            dateTime = sdf.format(new Timestamp(time));
        }else{
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.getDefault());
            dateTime = sdf.format(new Timestamp(time));
        }
        return dateTime;
    }
}
