package com.velvalix.frame.bigdata.ums;

import static com.velvalix.frame.bigdata.ums.Sdk.app;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** In a class of its own: see Sdk. */
@RunWith(RobolectricTestRunner.class)
public class SettersTest {

	@Test
	public void settersShowInTheNextLine() throws Exception {
		Sdk.start(3600);
		UmsAgent.setUserID("user7");
		UmsAgent.setProductID("prod7");
		UmsAgent.setUserFrom("from7");
		UmsAgent.setSoft("phone");
		UmsAgent.setLog_Version("9");
		UmsAgent.onEvent("e", "");
		List<String> fields = Sdk.fields(Sdk.line());
		assertEquals("9", fields.get(0));
		assertEquals("prod7", fields.get(2));
		assertEquals("d-type:phone", fields.get(5));
		assertEquals("user7", fields.get(6));
		assertEquals("from7", fields.get(7));
		assertEquals(Sdk.KEY, fields.get(9));
		assertEquals("1.0", fields.get(11));
	}
}
