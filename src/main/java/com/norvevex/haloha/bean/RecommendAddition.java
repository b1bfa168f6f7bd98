/*
 * Gson-mapped recommendation quota: how many items can be pushed, how many are currently
 * available, for how many days, and the expiry date from which getCountDown works out the days
 * remaining.
 */
package com.norvevex.haloha.bean;

import com.velrinix.engine.application.manager.DateManager;
import com.google.gson.annotations.SerializedName;

import java.util.Calendar;
import java.util.Date;

public class RecommendAddition {
    @SerializedName("show_count")
    private int showCount;//可推送旺仔数

    @SerializedName("hatu_max")
    private int hatu_max;//当前可用于推荐的旺仔数

    @SerializedName("show_days")
    private int showDays;//可推送的天数

    public int getShowCount() {
        return showCount;
    }

    public void setShowCount(int showCount) {
        this.showCount = showCount;
    }

    @SerializedName("expired_date")
    private String expiredDate;//过期日期

    public String getExpiredDate() {
        return expiredDate;
    }

    public void setExpiredDate(String expiredDate) {
        this.expiredDate = expiredDate;
    }

    public int getShowDays() {
        return showDays;
    }

    public int getCountDown(){
        Date date = DateManager.NLDates.parse(expiredDate,"yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        // Only day-of-year numbers are compared and the year is ignored, so today on day 100 and
        // an expiry on day 103 give 3, and an expiry earlier in the same year gives a negative
        // value.
        int day = calendar.get(Calendar.DAY_OF_YEAR);

        calendar.setTime(date);
        int day1 = calendar.get(Calendar.DAY_OF_YEAR);
        return day1 - day;
    }

    public int getHatu_max() {
        return hatu_max;
    }

    public void setHatu_max(int hatu_max) {
        this.hatu_max = hatu_max;
    }

    public void setShowDays(int showDays) {
        this.showDays = showDays;
    }
}
