package com.velvalix.frame.bigdata.ums;

import static com.velvalix.frame.bigdata.ums.Sdk.app;
import static com.velvalix.frame.bigdata.ums.Sdk.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.velvalix.frame.bigdata.db.ActionHelper;
import com.velvalix.frame.bigdata.net.TokenTools;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 001's uploader against the stand-in server, which asks for an upload every second. */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {

	@Before
	public void setUp() throws Exception {
		Sdk.start(1);
	}

	@Test
	public void eventReachesTheServerWithTheKeyAndLeavesTheStore() throws Exception {
		UmsAgent.onEvent("up", "x");
		assertEquals(Sdk.KEY, Sdk.uploaded("up").get(9));
		Sdk.await(() -> ActionHelper.getInstance(app).getActions(false).isEmpty());
	}

	@Test
	public void refusedBatchStaysWhileAcksIsNotZero() throws Exception {
		Sdk.restartServer();
		UmsAgent.onEvent("kept", "x");
		Thread.sleep(2500);
		assertTrue(server.lines().isEmpty());
		assertTrue(ActionHelper.getInstance(app).getActions(false).contains("@_@kept@_@"));
		// Without a stored token the uploader asks the new server for one, and the batch goes up.
		PreInfo.getInstance(app).setTOKEN("");
		Sdk.uploaded("kept");
	}

	@Test
	public void storedTokenIsReusedUntilItExpires() throws Exception {
		String token = TokenTools.getInstance().getToken(app, false).getResult().getAccess_token();
		int issued = server.tokensIssued();
		assertEquals(token, TokenTools.getInstance().getToken(app, false).getResult().getAccess_token());
		assertEquals(issued, server.tokensIssued());
		PreInfo.getInstance(app).setTOKEN(
				"{\"errcode\":\"500110\",\"errmsg\":\"ok\",\"result\":{\"access_token\":\"old\",\"active_time\":1}}");
		assertNotEquals("old", TokenTools.getInstance().getToken(app, false).getResult().getAccess_token());
		assertEquals(issued + 1, server.tokensIssued());
	}
}
