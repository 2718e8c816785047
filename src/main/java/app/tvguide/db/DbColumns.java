/*
 * Keeps shared column lists for database queries on shows, programs, program alarms and watched
 * episodes, used as projections or select clauses.
 */
package app.tvguide.db;

public class DbColumns {
    /**
     * A ready-made select clause whose names are qualified with the table alias s, so the query it
     * goes into must give the show table that alias.
     */
    public static String showSelectColumns = "s.stationId, s.parentProgramId, s.tvObjectId, s.showTitle, s.showDes, s.showImgDir, s.showImgName, s.showReleaseYear, s.autoSetReminder, s.onlyNewEpisode, s.includeWatchedEpisode, s.showReminderBefore, s.lastUpdated";

    public static String[] programColumns =  {"programId","parentProgramId","programAutoId","stationId","programTitle","programSubtitle","startTimeUTC", "endTimeUTC", "seasonNumber", "episodeNumber","programAiringType","programCategory","programRating","tvObjectId", "stationCallSign", "stationNumber", "stationImgDir", "stationImgName", "showImgDir", "showImgName", "isAutoSet", "programReminderBefore"};
    /**
     * Same columns in the same order as programColumns, plus a computed alarmTime equal to
     * startTimeUTC minus programReminderBefore as the last column.
     */
    public static String[] programAlarmColumns =  {"programId","parentProgramId","programAutoId","stationId","programTitle","programSubtitle","startTimeUTC", "endTimeUTC", "seasonNumber", "episodeNumber","programAiringType","programCategory","programRating","tvObjectId", "stationCallSign", "stationNumber", "stationImgDir", "stationImgName", "showImgDir", "showImgName", "isAutoSet", "programReminderBefore", "(startTimeUTC - programReminderBefore) AS alarmTime"};
    public static String[] showColumns = {"stationId","parentProgramId","tvObjectId","showTitle","showDes","showImgDir","showImgName","showReleaseYear","autoSetReminder","onlyNewEpisode","includeWatchedEpisode","showReminderBefore","lastUpdated"};
    /**
     * Rows are keyed by object, season and episode, with a watched value per episode.
     */
    public static String[] watchedColumns = {"tvObjectId","seasonNumber","episodeNumber","watched"};
}
