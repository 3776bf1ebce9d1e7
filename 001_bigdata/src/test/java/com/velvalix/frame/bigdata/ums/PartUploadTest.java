/*
 * Checks that a stored batch survives a stopped server, a server that knows none of the old tokens
 * and a failing token service, and that it is uploaded and deleted once a fresh token is issued.
 */
package com.velvalix.frame.bigdata.ums;

import static com.velvalix.frame.bigdata.ums.Sdk.app;
import static com.velvalix.frame.bigdata.ums.Sdk.server;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The part's uploader against the stand-in server, which asks for an upload every second. */
@RunWith(RobolectricTestRunner.class)
public abstract class PartUploadTest {

	@Before
	public void setUp() throws Exception {
		Sdk.start(1);
	}

	@Test
	public void batchStaysWhileTheServerIsDownOrRefusesIt() throws Exception {
		server.stop();
		UmsAgent.onEvent("kept", "x");
		// 2.5 s covers two ticks of the one-second upload cycle.
		Thread.sleep(2500);
		assertTrue(Sdk.stored().contains("@_@kept@_@"));
		Sdk.restartServer();
		Thread.sleep(2500);
		// The restarted server knows none of the old tokens, so it keeps no line and the batch
		// stays stored.
		assertTrue(server.lines().isEmpty());
		assertTrue(Sdk.stored().contains("@_@kept@_@"));
		// With acks 0 any reply deletes a batch, but no batch is posted while the token service fails.
		PreInfo.getInstance(app).setAcks(0);
		PreInfo.getInstance(app).setTOKEN("");
		UmsAgent.init(app, Sdk.KEY, server.uploadUrl(), server.uploadUrl(), false);
		Thread.sleep(2500);
		assertTrue(Sdk.stored().contains("@_@kept@_@"));
		// The uploader gets a token from the new server; the batch goes up and is deleted.
		UmsAgent.init(app, Sdk.KEY, server.uploadUrl(), server.tokenUrl(), false);
		Sdk.uploaded("kept");
		Sdk.await(() -> Sdk.stored().isEmpty());
	}
}
