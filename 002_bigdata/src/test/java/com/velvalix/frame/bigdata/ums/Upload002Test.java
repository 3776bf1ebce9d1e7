/*
 * Runs the shared upload tests on 002's uploader and checks that TokenManager hands back its
 * stored token without asking the server again.
 */
package com.velvalix.frame.bigdata.ums;

import static com.velvalix.frame.bigdata.ums.Sdk.app;
import static com.velvalix.frame.bigdata.ums.Sdk.server;
import static org.junit.Assert.assertEquals;

import com.velvalix.frame.bigdata.upload.TokenManager;

import org.junit.Test;

/** 002's UploadTask and TokenManager: see PartUploadTest. */
public class Upload002Test extends PartUploadTest {

    @Test
    public void storedTokenIsReused() throws Exception {
        String token = TokenManager.getInstance().getToken(app, false).getResult().getAccessToken();
        // The count before the second call; the same count afterwards means no new token was
        // issued.
        int issued = server.tokensIssued();
        assertEquals(token, TokenManager.getInstance().getToken(app, false).getResult().getAccessToken());
        assertEquals(issued, server.tokensIssued());
    }
}
