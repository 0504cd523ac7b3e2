/*
 * Holds an optional start and end Date, filled through the setters, and renders them as German
 * text. The three public toString variants all delegate to one private formatter and differ only
 * in the separator and in the suffix appended after the last time.
 */
package com.sellatix.mobile.data.types;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class HiOrgStartEndDate implements Serializable {

    private static final long serialVersionUID = 1L;

    private Date start;
    private Date end;

    public HiOrgStartEndDate() {
        super();
    }

    @Override
    public String toString() {
        return this.toString(false, " Uhr");
    }

    public String toStringSmall() {
        return this.toString(true, "");
    }

    public String toStringSmallPrepend() {
        return this.toString(true, " Uhr");
    }

    private String toString(final boolean small, String appendStart) {
        final SimpleDateFormat sdfStart = new SimpleDateFormat("EE, dd.MM.yyyy HH:mm",Locale.GERMAN);
        SimpleDateFormat sdfEnd =  new SimpleDateFormat("HH:mm",Locale.GERMAN);

        String days = "";
        // The start is printed with weekday, date and time, but the end only with its time of day.
        // The separator is " - " normally and "-" when small.
        if (isValidDate(start) && isValidDate(end)) {
            String separator = " - ";
            if (small) {
                separator = "-";
            }
            days += sdfStart.format(start) + separator + sdfEnd.format(end) + appendStart;
        }
        else
        {
            // With only one usable date, just that part is printed, followed by the suffix. With
            // neither, the result is an empty string.
            if (!isValidDate(start) && !isValidDate(end))
            {
                // keine Zeiten
                days = "";
            }
            else if (!isValidDate(start))
            {
                days += sdfEnd.format(end) + appendStart;
            }
            else if (!isValidDate(end))
            {
                days += sdfStart.format(start) + appendStart;
            }
        }
        return days;
    }

    /**
     * Null and the epoch instant new Date(0) both count as no date.
     */
    public boolean isValidDate(Date date) {
        return date != null && !date.equals(new Date(0));
    }

    public String getStartTimeString() {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm",Locale.GERMAN);
        return sdf.format(this.start);
    }

    public String getStartDateString() {
        SimpleDateFormat sdf = new SimpleDateFormat("EE, dd.MM.yy",Locale.GERMAN);
        return sdf.format(this.start);
    }


    public String getEndTimeString() {
        // Returns an empty string when end is null or the epoch instant.
        if (!isValidDate(end)) return "";
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm",Locale.GERMAN);
        return sdf.format(this.end);
    }

    public Date getStart()
    {
        return start;
    }

    public void setStart(Date start)
    {
        this.start = start;
    }

    public Date getEnd()
    {
        return end;
    }

    public void setEnd(Date end)
    {
        this.end = end;
    }
}
