/*
 * Holds one scheduled program reminder as a serializable value object: program and episode
 * identity, airing times in epoch seconds, station display data, image locations and reminder
 * settings. A reminder is built empty, from a full argument list, or as a field-by-field copy of
 * another reminder, and can then be adjusted through setters. Besides plain getters, several
 * methods turn startTime into display text. getAiringDayLabel picks a relative day word or a full
 * date by comparing against bounds from TimeUtils, and three more methods render the clock time.
 * Every formatter is created inside the call that uses it, so instances share no formatting state.
 */
package com.dalvelor.models;

import app.reminders.TimeUtils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Reminder implements Serializable
{

    /**
     * Fixed stream version. Changing it makes reminders serialized under the old value fail to
     * deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = -6009263350724328867L;

    private String programId;

    private String stationId;

    private String programTitle;

    private String programSubtitle;

    private int season;

    private int episode;

    /**
     * Epoch time in seconds. Every formatting method multiplies it by 1000L before building a
     * Date, so a value already in milliseconds would be scaled a thousandfold and label a date far
     * in the future.
     */
    private long startTime;

    private long endTime;

    private String programAiringType;

    private String programCategory;

    private String programRating;

    private String tvObjectId;

    private String callSign;

    private double stationNumber;

    private String stationImgDir;

    private String stationImgName;

    private String showImgDir;

    private String showImgName;

    private long programAutoId;

    private long reminderBefore;

    private String parentProgramId;

    /**
     * An int flag kept exactly as stored; the class puts no limit on its values.
     */
    private int isAutoSet;

    /**
     * Starts every string as empty and every number as zero, so a reminder built this way returns
     * no null from any getter until a setter stores one.
     */
    public Reminder()
    {
        programId = "";
        stationId = "";
        programTitle = "";
        programSubtitle = "";
        season = 0;
        episode = 0;
        startTime = 0;
        endTime = 0;
        programAiringType = "";
        programCategory = "";
        programRating = "";
        tvObjectId = "";
        callSign = "";
        stationNumber = 0.0;
        stationImgDir = "";
        stationImgName = "";
        showImgDir = "";
        showImgName = "";
        programAutoId = 0;
        reminderBefore = 0;
        parentProgramId = "";
        isAutoSet = 0;
    }

    /**
     * Copy a reminder
     */
    public Reminder(
            Reminder reminder)
    {

        // Copies field by field through the source's getters. The fields are strings or
        // primitives, so the copy shares no mutable state with the source. A null source throws
        // NullPointerException at the first getter call.
        this.programId = reminder.getProgramId();
        this.stationId = reminder.getStationId();
        this.programTitle = reminder.getProgramTitle();
        this.programSubtitle = reminder.getProgramSubtitle();
        this.season = reminder.getSeason();
        this.episode = reminder.getEpisode();
        this.startTime = reminder.getStartTime();
        this.endTime = reminder.getEndTime();
        this.programAiringType = reminder.getProgramAiringType();
        this.programCategory = reminder.getProgramCategory();
        this.programRating = reminder.getProgramRating();
        this.tvObjectId = reminder.getTvObjectId();
        this.callSign = reminder.getCallSign();
        this.stationNumber = reminder.getStationNumber();
        this.stationImgDir = reminder.getStationImgDir();
        this.stationImgName = reminder.getStationImgName();
        this.showImgDir = reminder.getShowImgDir();
        this.showImgName = reminder.getShowImgName();
        this.programAutoId = reminder.getProgramAutoId();
        this.reminderBefore = reminder.getReminderBefore();
        this.parentProgramId = reminder.getParentProgramId();
        this.isAutoSet = reminder.getIsAutoSet();
    }

    /**
     * Parameters are not in field order: parentProgramId comes second and isAutoSet precedes
     * reminderBefore, so positional callers must follow this signature exactly. Arguments are
     * stored unchecked, nulls included.
     */
    public Reminder(
            String programId,
            String parentProgramId,
            String stationId,
            String programTitle,
            String programSubtitle,
            int season,
            int episode,
            long startTime,
            long endTime,
            String programAiringType,
            String programCategory,
            String programRating,
            String tvObjectId,
            String callSign,
            double stationNumber,
            String stationImgDir,
            String stationImgName,
            String showImgDir,
            String showImgName,
            long programAutoId,
            int isAutoSet,
            long reminderBefore)
    {

        this.programId = programId;
        this.parentProgramId = parentProgramId;
        this.stationId = stationId;
        this.programTitle = programTitle;
        this.programSubtitle = programSubtitle;
        this.season = season;
        this.episode = episode;
        this.startTime = startTime;
        this.endTime = endTime;
        this.programAiringType = programAiringType;
        this.programCategory = programCategory;
        this.programRating = programRating;
        this.tvObjectId = tvObjectId;
        this.callSign = callSign;
        this.stationNumber = stationNumber;
        this.stationImgDir = stationImgDir;
        this.stationImgName = stationImgName;
        this.showImgDir = showImgDir;
        this.showImgName = showImgName;
        this.programAutoId = programAutoId;
        this.isAutoSet = isAutoSet;
        this.reminderBefore = reminderBefore;
    }

    public void setCallSign(
            String callSign)
    {

        this.callSign = callSign;
    }

    public void setEndTime(
            long endTime)
    {

        this.endTime = endTime;
    }

    public void setEpisode(
            int episode)
    {

        this.episode = episode;
    }

    public void setIsAutoSet(
            int isAutoSet)
    {

        this.isAutoSet = isAutoSet;
    }

    public void setParentProgramId(
            String parentProgramId)
    {

        this.parentProgramId = parentProgramId;
    }

    public void setProgramAiringType(
            String programAiringType)
    {

        this.programAiringType = programAiringType;
    }

    public void setProgramAutoId(
            long programAutoId)
    {

        this.programAutoId = programAutoId;
    }

    public void setProgramCategory(
            String programCategory)
    {

        this.programCategory = programCategory;
    }

    public void setProgramId(
            String programId)
    {

        this.programId = programId;
    }

    public void setProgramRating(
            String programRating)
    {

        this.programRating = programRating;
    }

    public void setProgramSubtitle(
            String programSubtitle)
    {

        this.programSubtitle = programSubtitle;
    }

    public void setProgramTitle(
            String programTitle)
    {

        this.programTitle = programTitle;
    }

    public void setReminderBefore(
            long reminderBefore)
    {

        this.reminderBefore = reminderBefore;
    }

    public void setSeason(
            int season)
    {

        this.season = season;
    }

    public void setShowImgDir(
            String showImgDir)
    {

        this.showImgDir = showImgDir;
    }

    public void setShowImgName(
            String showImgName)
    {

        this.showImgName = showImgName;
    }

    public void setStartTime(
            long startTime)
    {

        this.startTime = startTime;
    }

    public void setStationId(
            String stationId)
    {

        this.stationId = stationId;
    }

    public void setStationImgDir(
            String stationImgDir)
    {

        this.stationImgDir = stationImgDir;
    }

    public void setStationImgName(
            String stationImgName)
    {

        this.stationImgName = stationImgName;
    }

    public void setStationNumber(
            double stationNumber)
    {

        this.stationNumber = stationNumber;
    }

    public void setTvObjectId(
            String tvObjectId)
    {

        this.tvObjectId = tvObjectId;
    }

    public String getCallSign()
    {

        return callSign;
    }

    /**
     * Returns a day label for startTime, using the US-locale pattern "MMMM d, yyyy" in the JVM
     * default time zone. A start outside the bounds returned by getYesterdayStartMillis and
     * getDayAfterTomorrowEndMillis gets the full date. Inside them, the formatted date is matched
     * in turn against yesterday's start, the current time, tomorrow's start and the upper bound,
     * giving Yesterday, Today, Tomorrow or a weekday name.
     */
    public String getAiringDayLabel()
    {

        // Formatted once and reused both as the fallback result and as the key that every later
        // branch compares against.
        String date = new SimpleDateFormat("MMMM d, yyyy", Locale.US)
                .format(
                        new Date(startTime * 1000L));
        long yesterdayStartMillis = TimeUtils.getYesterdayStartMillis();
        long dayAfterTomorrowEndMillis = TimeUtils.getDayAfterTomorrowEndMillis();
        // Both bounds are in milliseconds, so startTime is scaled first; for a startTime of
        // 1700000000, the compared instant is 1700000000000 ms. The bounds themselves count as
        // inside.
        if (startTime * 1000L < yesterdayStartMillis || startTime * 1000L > dayAfterTomorrowEndMillis)
        {
            return date;
        } else
        {
            // Days are matched by equal formatted strings rather than by arithmetic. Any two
            // instants on the same local calendar day therefore match, whatever their time of day.
            if ((new SimpleDateFormat("MMMM d, yyyy", Locale.US)
                    .format(
                            new Date(yesterdayStartMillis)))
                    .equals(date))
            {
                return "Yesterday";
            } else if ((new SimpleDateFormat("MMMM d, yyyy", Locale.US)
                    .format(
                            new Date()))
                    .equals(date))
            {
                return "Today";
            } else if ((new SimpleDateFormat("MMMM d, yyyy", Locale.US)
                    .format(
                            new Date(TimeUtils.getTomorrowStartMillis())))
                    .equals(date))
            {
                return "Tomorrow";
            } else if ((new SimpleDateFormat("MMMM d, yyyy", Locale.US)
                    .format(
                            new Date(dayAfterTomorrowEndMillis)))
                    .equals(date))
            {
                // Only the day of the upper bound gets a weekday name such as Saturday, and only
                // after the three earlier matches have failed.
                return (new SimpleDateFormat("EEEE", Locale.US)
                        .format(
                                new Date(startTime * 1000L)));
            } else
            {
                // Falls back to the full date when the start lies inside the bounds yet its day
                // equals none of the four formatted reference days.
                return date;
            }

        }
    }

    public long getEndTime()
    {

        return endTime;
    }

    public int getEpisode()
    {

        return episode;
    }

    /**
     * Renders startTime as 12-hour clock text with its marker. For example, 19:05 local time gives
     * "7:05 PM", with no leading zero on the hour.
     */
    public String getStartTimeWithAmPm()
    {

        SimpleDateFormat format = new SimpleDateFormat("h:mm a", Locale.US);
        return (format.format(
                new Date(startTime * 1000L)));
    }

    /**
     * Returns only the marker, "AM" or "PM" under Locale.US, for pairing with getStartTimeText.
     */
    public String getAmPm()
    {

        SimpleDateFormat format = new SimpleDateFormat("a", Locale.US);
        return (format.format(
                new Date(startTime * 1000L)));
    }

    /**
     * Gives 12-hour time without the marker. Both 19:05 and 07:05 render as "7:05", so getAmPm is
     * needed to tell them apart.
     */
    public String getStartTimeText()
    {

        SimpleDateFormat format = new SimpleDateFormat("h:mm", Locale.US);
        return (format.format(
                new Date(startTime * 1000L)));
    }

    public int getIsAutoSet()
    {

        return isAutoSet;
    }

    public String getParentProgramId()
    {

        return parentProgramId;
    }

    public String getProgramAiringType()
    {

        return programAiringType;
    }

    public long getProgramAutoId()
    {

        return programAutoId;
    }

    public String getProgramCategory()
    {

        return programCategory;
    }

    public String getProgramId()
    {

        return programId;
    }

    public String getProgramRating()
    {

        return programRating;
    }

    public String getProgramSubtitle()
    {

        return programSubtitle;
    }

    public String getProgramTitle()
    {

        return programTitle;
    }

    public long getReminderBefore()
    {

        return reminderBefore;
    }

    public int getSeason()
    {

        return season;
    }

    public String getShowImgDir()
    {

        return showImgDir;
    }

    public String getShowImgName()
    {

        return showImgName;
    }

    public long getStartTime()
    {

        return startTime;
    }

    public String getStationId()
    {

        return stationId;
    }

    public String getStationImgDir()
    {

        return stationImgDir;
    }

    public String getStationImgName()
    {

        return stationImgName;
    }

    public double getStationNumber()
    {

        return stationNumber;
    }

    public String getTvObjectId()
    {

        return tvObjectId;
    }

}
