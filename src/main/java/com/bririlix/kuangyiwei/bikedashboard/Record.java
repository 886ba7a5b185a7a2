/*
 * Holds one ride's round and the times of its first and last rows, and cuts those "yyyy-MM-dd
 * HH:mm:ss" strings into the date, the clock range and the elapsed time for display.
 */
package com.bririlix.kuangyiwei.bikedashboard;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * One recorded ride: its round and the "yyyy-MM-dd HH:mm:ss" times of its first and last rows in
 * gps_record.
 */
public class Record {
    private int round;
    private String starttime;
    private String endtime;

    public Record(int round, String starttime, String endtime) {
        this.round = round;
        this.starttime = starttime;
        this.endtime = endtime;
    }

    public int getRound() {
        return round;
    }

    public String getDate() {
        return starttime.substring(0, 10);
    }

    public String getRecordTime() {
        // Characters 11 to 16 are HH:mm; a time string shorter than 16 characters throws.
        return starttime.substring(11, 16) + " ~ " + endtime.substring(11, 16);
    }

    // Elapsed time from the first to the last row as HH:mm:ss.
    public String getdiff() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long diff;
        try {
            diff = sdf.parse(endtime).getTime() - sdf.parse(starttime).getTime();
        } catch (ParseException e) {
            return "";
        }
        // Example: 3725000 ms gives 01:02:05. Hours are not wrapped, so 25 hours prints 25:00:00;
        // an unparseable time returns "" instead.
        return String.format("%02d:%02d:%02d", diff / 3600000, diff / 60000 % 60, diff / 1000 % 60);
    }
}
