/*
 * Picks a display title for the current day: getHolidayStr formats today as a yyyy-MM-dd string
 * and looks for it in the date lists of the MessageBean entries held in message, falling back to
 * title when none matches. MessageBean has the same shape as each object in holidaysJson: a title,
 * an id and a date array of yyyy-MM-dd strings. The message list must be set before getHolidayStr
 * is called, because the loop reads it directly.
 */
package com.norvevex.haloha.bean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Description: 节日信息
 */
public class HolidayInfo {
    private String title;

    private String holidayTitle;

    /**
     * Embedded JSON array whose objects use the same title, id and date keys as MessageBean; each
     * date entry uses the yyyy-MM-dd form that getHolidayStr produces, so the strings can match by
     * plain equality.
     */
    private String holidaysJson = "[{\"title\":\"春节\",\"id\":\"0205\",\"date\":[\"2019-02-03\",\"2019-02-04\",\"2019-02-05\"]},{\"title\":\"情人节\",\"id\":\"0214\",\"date\":[\"2019-02-09\",\"2019-02-10\",\"2019-02-11\",\"2019-02-12\",\"2019-02-13\",\"2019-02-14\"]},{\"title\":\"元宵节\",\"id\":\"0219\",\"date\":[\"2019-02-17\",\"2019-02-18\",\"2019-02-19\"]},{\"title\":\"三八妇女节\",\"id\":\"0308\",\"date\":[\"2019-03-06\",\"2019-03-07\",\"2019-03-08\"]},{\"title\":\"植树节\",\"id\":\"0312\",\"date\":[\"2019-03-10\",\"2019-03-11\",\"2019-03-12\"]},{\"title\":\"清明节\",\"id\":\"0405\",\"date\":[\"2019-04-03\",\"2019-04-04\",\"2019-04-05\"]},{\"title\":\"五一劳动节\",\"id\":\"0501\",\"date\":[\"2019-04-29\",\"2019-04-30\",\"2019-05-01\"]},{\"title\":\"青年节\",\"id\":\"0504\",\"date\":[\"2019-05-02\",\"2019-05-03\",\"2019-05-04\"]},{\"title\":\"母亲节\",\"id\":\"0512\",\"date\":[\"2019-05-10\",\"2019-05-11\",\"2019-05-12\"]},{\"title\":\"儿童节\",\"id\":\"0601\",\"date\":[\"2019-05-30\",\"2019-05-31\",\"2019-06-01\"]},{\"title\":\"端午节\",\"id\":\"0607\",\"date\":[\"2019-06-05\",\"2019-06-06\",\"2019-06-07\"]},{\"title\":\"父亲节\",\"id\":\"0616\",\"date\":[\"2019-06-14\",\"2019-06-15\",\"2019-06-16\"]},{\"title\":\"建党节\",\"id\":\"0701\",\"date\":[\"2019-06-29\",\"2019-06-30\",\"2019-07-01\"]},{\"title\":\"建军节\",\"id\":\"0801\",\"date\":[\"2019-07-30\",\"2019-07-31\",\"2019-08-01\"]},{\"title\":\"七夕节\",\"id\":\"0807\",\"date\":[\"2019-08-05\",\"2019-08-06\",\"2019-08-07\"]},{\"title\":\"教师节\",\"id\":\"0910\",\"date\":[\"2019-09-08\",\"2019-09-09\",\"2019-09-10\"]},{\"title\":\"中秋节\",\"id\":\"0913\",\"date\":[\"2019-09-11\",\"2019-09-12\",\"2019-09-13\"]},{\"title\":\"国庆节\",\"id\":\"1001\",\"date\":[\"2019-09-28\",\"2019-09-29\",\"2019-09-30\",\"2019-10-01\"]},{\"title\":\"重阳节\",\"id\":\"1007\",\"date\":[\"2019-10-05\",\"2019-10-06\",\"2019-10-07\"]},{\"title\":\"圣诞节\",\"id\":\"1225\",\"date\":[\"2019-12-22\",\"2019-12-23\",\"2019-12-24\",\"2019-12-25\"]},{\"title\":\"元旦\",\"id\":\"0101\",\"date\":[\"2019-12-29\",\"2019-12-30\",\"2019-12-31\",\"2020-01-01\"]}]";

    private List<MessageBean> message;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getHolidayTitle() {
        return holidayTitle;
    }

    public void setHolidayTitle(String holidayTitle) {
        this.holidayTitle = holidayTitle;
    }

    public List<MessageBean> getMessage() {
        return message;
    }

    public void setMessage(List<MessageBean> message) {
        this.message = message;
    }

    public String getHolidayStr() {
        Date date=new Date();
        // The pattern must match the stored date strings exactly, because List.contains compares
        // whole strings; any other format or padding would never match.
        String format = new SimpleDateFormat("yyyy-MM-dd").format(date);
        // Entries are checked in list order and the first whose date list contains today wins, so
        // overlapping day ranges resolve to the earlier entry.
        for (MessageBean bean : message) {
            if(bean.getDate().contains(format)){
                return bean.title;
            }
        }
        return title;
    }

    /**
     * One holiday entry: a title, an id and the list of yyyy-MM-dd days on which that title
     * applies.
     */
    public static class MessageBean {
        private String title;
        private String id;
        private List<String> date;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public List<String> getDate() {
            return date;
        }

        public void setDate(List<String> date) {
            this.date = date;
        }
    }
}
