/*
 * Stores an earlier run's interval and acks straight into the settings file, then starts the SDK
 * and checks that the first token's settings replace them.
 */
package com.velvalix.frame.bigdata.ums;

import static org.junit.Assert.assertEquals;

import com.velvalix.frame.bigdata.stubs.CollectServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The settings of the first token in a process, over those an earlier run of the app stored. */
@RunWith(RobolectricTestRunner.class)
public class TokenSettingsTest {

	@Test
	public void firstTokenReplacesTheSettingsAnEarlierRunStored() throws Exception {
		SharedPrefUtil earlierRun = new SharedPrefUtil(RuntimeEnvironment.getApplication());
		// 5000L picks the long setValue overload, and 0 on the next line the int one.
		earlierRun.setValue("interval_time", 5000L);
		earlierRun.setValue("sp_acks", 0);
		// The server asks for five minutes and acks 1.
		Sdk.start(300);
		PreInfo info = PreInfo.getInstance(Sdk.app);
		// The server's 300 s arrives as 300000 ms.
		assertEquals(300000, info.getUploadInterval());
		assertEquals(1, info.getAcks());
		assertEquals(CollectServer.TIMEOUT * 1000, info.getTimeout());
	}
}
