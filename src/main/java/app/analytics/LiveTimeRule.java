/*
 * Immutable pairing of a run-time threshold in minutes with the id that AppRunReporter reports
 * once that threshold is crossed.
 */
package app.analytics;

public class LiveTimeRule
{
    private final int minutes;
    private final int reportId;

    public LiveTimeRule(int minutes, int reportId)
    {
        this.minutes = minutes;
        this.reportId = reportId;
    }

    public int getMinutes()
    {
        return minutes;
    }

    public int getReportId()
    {
        return reportId;
    }
}
