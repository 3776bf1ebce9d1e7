package com.velvalix.frame.bigdata.ums;

import static com.velvalix.frame.bigdata.ums.Sdk.app;
import static com.velvalix.frame.bigdata.ums.Sdk.server;
import static com.velvalix.frame.bigdata.ums.Sdk.uploaded;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/**
 * The jobs of the part's own UmsAgent (002's, 003's), read at the stand-in server, which asks for
 * an upload every second. The init test runs first (name order).
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public abstract class PartJobsTest {

	@Before
	public void setUp() throws Exception {
		// Only once the first test has started the server; start then only reinstalls the package
		// version.
		if (server != null)
			Sdk.start(1);
	}

	@Test
	public void aa_initRefusesEmptyKeyThenAGoodOneUploads() throws Exception {
		Sdk.assertEmptyKeyRefused();
		Sdk.start(1);
		UmsAgent.onEvent("first", "x");
		// Index 9 of the line is the key, so the good key took the place of the refused one.
		assertEquals(Sdk.KEY, uploaded("first").get(9));
	}

	@Test
	public void eventsReachTheServerWithTheirValues() throws Exception {
		UmsAgent.onEvent("click", "button");
		UmsAgent.onEvent("open", "page", "req", "param");
		UmsAgent.onRetEvent("ret", "obj", "200", "ok");
		UmsAgent.onRetEvent("ret7", "obj", "url", "p", "500", "fail", "home");
		AddLogParam param = new AddLogParam();
		param.setAction_id("log");
		param.setRetCode("c");
		param.setStart_time("1");
		param.setPassive_object("o");
		UmsAgent.onRetEvent(param);
		UmsAgent.onResume(app);
		UmsAgent.onPause(app);
		// subList(14, 24) is title through action type; fields the event did not set arrive as
		// empty strings.
		assertEquals(asList("click", "button", "", "", "", "", "", "", "", ""), uploaded("click").subList(14, 24));
		assertEquals(asList("open", "page", "req", "param", "", "", ""), uploaded("open").subList(14, 21));
		assertEquals(asList("ret", "obj", "", "", "200", "ok", ""), uploaded("ret").subList(14, 21));
		assertEquals(asList("ret7", "obj", "url", "p", "500", "fail", "home"), uploaded("ret7").subList(14, 21));
		// Indices 14 to 21 are title, passive object, request, params, result flag, result, from
		// position and start time, so start_time "1" lands last.
		assertEquals(asList("log", "o", "", "", "c", "", "", "1"), uploaded("log").subList(14, 22));
		// Only waits for these lines to arrive; uploaded fails after 20 seconds otherwise.
		uploaded(ActionType.RESUME);
		uploaded(ActionType.PAUSE);
	}

	@Test
	public void autoLocationPutsTheLastKnownLocation() throws Exception {
		Sdk.setLastKnownLocation();
		UmsAgent.setAutoLocation(true);
		UmsAgent.onEvent("located", "");
		assertEquals("31.5,120.25", uploaded("located").get(1));
		UmsAgent.setAutoLocation(false);
	}

	@Test
	public void delayedTaskWaitsAndClearTaskDropsIt() throws Exception {
		addActionDelay("late", 60000);
		addActionDelay("dropped", 120000);
		Sdk.idle();
		// The 60-second task has not run yet, so no stored line has its title between two
		// separators.
		assertFalse(Sdk.stored().contains("@_@late@_@"));
		// Advancing the shadow clock 61 s makes the 60-second task due; the 120-second one is
		// still pending when clearTask removes it.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
		uploaded("late");
		UmsAgent.clearTask();
		ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
		// Leaves the one-second upload cycle time to send anything the dropped task might have
		// stored.
		Thread.sleep(2500);
		assertFalse(server.lines().stream().anyMatch(line -> line.contains("@_@dropped@_@")));
	}

	/** Posts the part's own task for this action, to run after the delay. */
	protected abstract void addActionDelay(String title, long delay);
}
