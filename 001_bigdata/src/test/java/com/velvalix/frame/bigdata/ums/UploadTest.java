/*
 * Adds two checks for 001: an event is uploaded with the key at index 9 and then leaves the store,
 * and TokenTools reuses a stored token instead of asking the server each time.
 */
package com.velvalix.frame.bigdata.ums;

import static com.velvalix.frame.bigdata.ums.Sdk.app;
import static com.velvalix.frame.bigdata.ums.Sdk.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.velvalix.frame.bigdata.net.TokenTools;

import org.junit.Test;

/** 001's uploader and TokenTools: see PartUploadTest. */
public class UploadTest extends PartUploadTest {

	@Test
	public void eventReachesTheServerWithTheKeyAndLeavesTheStore() throws Exception {
		UmsAgent.onEvent("up", "x");
		assertEquals(Sdk.KEY, Sdk.uploaded("up").get(9));
		Sdk.await(() -> Sdk.stored().isEmpty());
	}

	@Test
	public void storedTokenIsReusedUntilItExpires() throws Exception {
		String token = TokenTools.getInstance().getToken(app, false).getResult().getAccess_token();
		int issued = server.tokensIssued();
		assertEquals(token, TokenTools.getInstance().getToken(app, false).getResult().getAccess_token());
		// A second getToken while the stored token is still accepted issues no new one.
		assertEquals(issued, server.tokensIssued());
		PreInfo.getInstance(app).setTOKEN(
				"{\"errcode\":\"500110\",\"errmsg\":\"ok\",\"result\":{\"access_token\":\"old\",\"active_time\":1}}");
		// The replaced token is not reused: the next getToken fetches a new one from the server,
		// exactly one more.
		assertNotEquals("old", TokenTools.getInstance().getToken(app, false).getResult().getAccess_token());
		assertEquals(issued + 1, server.tokensIssued());
	}
}
