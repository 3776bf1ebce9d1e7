/*
 * Runs the shared job tests on 003's UmsAgent, posting delayed actions as ActionTask instances.
 */
package com.velvalix.frame.bigdata.ums;

import com.velvalix.frame.bigdata.task.ActionTask;

/** 003's UmsAgent: see PartJobsTest. */
public class UmsAgent003Test extends PartJobsTest {

    @Override
    protected void addActionDelay(String title, long delay) {
        UmsAgent.addActionDelay(new ActionTask(title), delay);
    }
}
