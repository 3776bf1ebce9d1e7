package com.velvalix.frame.bigdata.ums;

import static com.velvalix.frame.bigdata.ums.Sdk.app;
import static com.velvalix.frame.bigdata.ums.Sdk.server;
import static org.junit.Assert.assertTrue;

import com.velvalix.frame.bigdata.db.ActionHelper;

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
	public void refusedBatchStaysWhileAcksIsNotZero() throws Exception {
		Sdk.restartServer();
		UmsAgent.onEvent("kept", "x");
		Thread.sleep(2500);
		assertTrue(server.lines().isEmpty());
		assertTrue(ActionHelper.getInstance(app).getActions(false).contains("@_@kept@_@"));
		// Without a stored token the uploader asks the new server for one; the batch goes up and is deleted.
		PreInfo.getInstance(app).setTOKEN("");
		Sdk.uploaded("kept");
		Sdk.await(() -> ActionHelper.getInstance(app).getActions(false).isEmpty());
	}
}
