/*
 * Shared tests for a part started with an hour's upload interval, so within a test's wait only
 * onSysEvent's immediate upload gets a line to the server.
 */
package com.velvalix.frame.bigdata.ums;

import static com.velvalix.frame.bigdata.ums.Sdk.app;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The part's UmsAgent with an hour's upload interval: its interval, debug output and system event.
 * The interval test comes first (name order; see Sdk), and leaves the timer as it was: only
 * onSysEvent restarts it.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public abstract class PartSysEventTest {

	@Test
	public void postIntervalSetsTheUploadIntervalWithAFloor() throws Exception {
		Sdk.start(3600);
		UmsAgent.setPostIntervalMillis(app, 5000);
		assertEquals(5000, PreInfo.getInstance(app).getUploadInterval());
		UmsAgent.setPostIntervalMillis(app, 500);
		// A request of 500 ms is raised to the 1000 ms floor, while 5000 ms is kept as given.
		assertEquals(1000, PreInfo.getInstance(app).getUploadInterval());
	}

	@Test
	public void setDebugEnabledTurnsLoggingOnAndOff() throws Exception {
		Sdk.start(3600);
		UmsAgent.setDebugEnabled(true);
		UmsAgent.setAutoLocation(false);
		// With debug on, the setAutoLocation call leaves one entry under LOG_TAG; with it off, the
		// second call adds none.
		assertEquals(1, ShadowLog.getLogsForTag(UmsConstants.LOG_TAG).size());
		UmsAgent.setDebugEnabled(false);
		UmsAgent.setAutoLocation(false);
		assertEquals(1, ShadowLog.getLogsForTag(UmsConstants.LOG_TAG).size());
	}

	@Test
	public void sysEventUploadsAtOnce() throws Exception {
		Sdk.start(3600);
		UmsAgent.onSysEvent("sys", "1", "2", "t", "r", "p", "c", "i", "o");
		// The arguments go in as title, start, end, type, request, params, code, info, passive
		// object; the line orders them as title, passive object, request, params, code, info, an
		// empty from position, start, end, type.
		assertEquals(asList("sys", "o", "r", "p", "c", "i", "", "1", "2", "t"), Sdk.uploaded("sys").subList(14, 24));
	}
}
