/*
 * Checks that the user, product, source, soft and log-version setters reach the uploaded line at
 * indices 6, 2, 7, 5 and 0.
 */
package com.velvalix.frame.bigdata.ums;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The part's setters, first in a class of their own (see Sdk). */
@RunWith(RobolectricTestRunner.class)
public abstract class PartSettersTest {

	@Test
	public void settersShowInTheUploadedLine() throws Exception {
		Sdk.start(1);
		UmsAgent.setUserID("user7");
		UmsAgent.setProductID("prod7");
		UmsAgent.setUserFrom("from7");
		UmsAgent.setSoft("phone");
		UmsAgent.setLog_Version("9");
		UmsAgent.onEvent("e", "");
		List<String> fields = Sdk.uploaded("e");
		assertEquals(asList("9", "", "prod7"), fields.subList(0, 3));
		// Index 5 is the soft info, which carries the setSoft value as "d-type:phone".
		assertEquals(asList("d-type:phone", "user7", "from7"), fields.subList(5, 8));
		assertEquals(Sdk.KEY, fields.get(9));
		// Index 11 is the app version, the "1.0" that Sdk.start installs.
		assertEquals("1.0", fields.get(11));
	}
}
