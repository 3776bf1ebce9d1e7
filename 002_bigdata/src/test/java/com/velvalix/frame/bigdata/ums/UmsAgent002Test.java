/*
 * Runs the shared job tests on 002's UmsAgent, posting delayed actions as EventTask instances.
 */
package com.velvalix.frame.bigdata.ums;

import com.velvalix.frame.bigdata.event.EventTask;

/** 002's UmsAgent: see PartJobsTest. */
public class UmsAgent002Test extends PartJobsTest {

    @Override
    protected void addActionDelay(String title, long delay) {
        UmsAgent.addActionDelay(new EventTask(title), delay);
    }
}
