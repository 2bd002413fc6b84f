package com.lf.commons.cron;

import java.util.Date;

/**
 * A job that a {@link CronManager} runs on its plan.
 */
public interface CronTask {
    /** The plan, in cron notation. */
    String getPlan();

    String getDescription();

    int getExecutionCount();

    /** When it last ran, or null. */
    Date getLastRun();

    int getPriority();
}
