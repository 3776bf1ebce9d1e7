/*
 * Checks 001's UmsAgent by reading lines back from its local store rather than from the server.
 * Each test drains the store with take or line, so every assertion sees only the lines that test
 * made, and the hour-long interval keeps the uploader from taking them first. Changes to SPLIT,
 * batch count and auto location are undone before a test ends, since later tests share the same
 * static SDK.
 */
package com.velvalix.frame.bigdata.ums;

import static com.velvalix.frame.bigdata.ums.Sdk.app;
import static com.velvalix.frame.bigdata.ums.Sdk.line;
import static com.velvalix.frame.bigdata.ums.Sdk.own;
import static com.velvalix.frame.bigdata.ums.Sdk.take;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.velvalix.frame.bigdata.task.ActionTask;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/**
 * 001's UmsAgent jobs, read back from the store. The init test runs first (name order) and starts
 * the SDK with a long upload interval: nothing leaves the store on its own here.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class UmsAgentTest {

	@Before
	public void setUp() throws Exception {
		if (Sdk.server != null)
			Sdk.start(3600);
	}

	@Test
	public void aa_initRefusesEmptyKeyThenKeepsAGoodOne() throws Exception {
		Sdk.assertEmptyKeyRefused();
		Sdk.start(3600);
		assertEquals(Sdk.KEY, PreInfo.getInstance(app).getKEY());
	}

	@Test
	public void eventsStoreTheirValues() throws Exception {
		UmsAgent.onEvent("click", "button");
		// line() asserts that exactly one line was stored since the last take.
		assertEquals(asList("click", "button", "", "", "", "", "", "", "", ""), own(line()));
		UmsAgent.onEvent("open", "page", "req", "param");
		assertEquals(asList("open", "page", "req", "param", "", "", "", "", "", ""), own(line()));
		UmsAgent.onRetEvent("ret", "obj", "200", "ok");
		assertEquals(asList("ret", "obj", "", "", "200", "ok", "", "", "", ""), own(line()));
		UmsAgent.onRetEvent("ret7", "obj", "url", "p", "500", "fail", "home");
		assertEquals(asList("ret7", "obj", "url", "p", "500", "fail", "home", "", "", ""), own(line()));
		AddLogParam param = new AddLogParam();
		param.setAction_id("log");
		param.setStart_time("1");
		param.setEnd_time("2");
		param.setAction_type("t");
		param.setRequest("r");
		param.setParams("p");
		param.setRetCode("c");
		param.setRetInfo("i");
		param.setPassive_object("o");
		UmsAgent.onRetEvent(param);
		// Index 20, the from position, has no AddLogParam field and stays empty.
		assertEquals(asList("log", "o", "r", "p", "c", "i", "", "1", "2", "t"), own(line()));
		UmsAgent.onResume(app);
		assertEquals(ActionType.RESUME, own(line()).get(0));
		UmsAgent.onPause(app);
		assertEquals(ActionType.PAUSE, own(line()).get(0));
	}

	@Test
	public void autoLocationPutsTheLastKnownLocation() throws Exception {
		Sdk.setLastKnownLocation();
		UmsAgent.onEvent("before", "");
		// With auto location off, index 1 takes the stored device location, which is empty here.
		assertEquals("", Sdk.fields(line()).get(1));
		UmsAgent.setAutoLocation(true);
		UmsAgent.onEvent("after", "");
		assertEquals("31.5,120.25", Sdk.fields(line()).get(1));
		UmsAgent.setAutoLocation(false);
	}

	@Test
	public void splitFollowsEachLine() throws Exception {
		UmsAgent.setSPLIT("|");
		UmsAgent.onEvent("a", "");
		UmsAgent.onEvent("b", "");
		String batch = take();
		// Restored right after take, before the assertion, so a failing match does not leave "|"
		// for later tests.
		UmsAgent.setSPLIT("\\r\\n");
		// Each line is followed by the separator, the last one included.
		assertTrue(batch.matches("[^|]*@_@a@_@[^|]*\\|[^|]*@_@b@_@[^|]*\\|"));
	}

	@Test
	public void delayedActionWaitsAndClearTaskDropsIt() throws Exception {
		UmsAgent.addActionDelay(new ActionTask("late"), 60000);
		// take drains the SDK thread first, and the task is not yet due, so nothing is stored.
		assertEquals("", take());
		ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
		assertEquals("late", own(line()).get(0));
		UmsAgent.addActionDelay(new ActionTask("dropped"), 60000);
		UmsAgent.clearTask();
		ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
		// The cleared task never ran, so nothing was stored.
		assertEquals("", take());
	}

	@Test
	public void registeredActionIsReturned() {
		ActionType.registAction("login", "sys_200001");
		assertEquals("sys_200001", ActionType.getAction("login"));
	}

	@Test
	public void getActionsHandsOutOldestBatchAndDeleteRemovesIt() throws Exception {
		// With a batch count of 2, take hands out and deletes the two oldest lines; the third is
		// left for line().
		PreInfo.getInstance(app).setBatchCount(2);
		for (String title : new String[] { "one", "two", "three" })
			UmsAgent.onEvent(title, "");
		String batch = take();
		PreInfo.getInstance(app).setBatchCount(300);
		// The separator is the four characters backslash, r, backslash, n, hence the doubled
		// escaping in the pattern.
		assertTrue(batch.matches(".*@_@one@_@.*\\\\r\\\\n.*@_@two@_@.*\\\\r\\\\n"));
		assertEquals("three", own(line()).get(0));
	}
}
