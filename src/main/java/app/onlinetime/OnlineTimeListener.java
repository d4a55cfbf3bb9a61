/*
 * Callback that receives the running total and the seconds just added.
 */
package app.onlinetime;

public interface OnlineTimeListener
{
    void onTimeAccumulated(Long totalSeconds, int interval);
}
