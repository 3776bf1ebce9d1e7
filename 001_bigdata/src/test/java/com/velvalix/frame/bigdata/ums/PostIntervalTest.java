package com.velvalix.frame.bigdata.ums;

import static com.velvalix.frame.bigdata.ums.Sdk.app;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** In a class of its own: see Sdk. */
@RunWith(RobolectricTestRunner.class)
public class PostIntervalTest {

	@Test
	public void postIntervalSetsTheUploadIntervalWithAFloor() throws Exception {
		Sdk.start(3600);
		UmsAgent.setPostIntervalMillis(app, 5000);
		assertEquals(5000, PreInfo.getInstance(app).getUploadInterval());
		UmsAgent.setPostIntervalMillis(app, 500);
		assertEquals(1000, PreInfo.getInstance(app).getUploadInterval());
	}
}
