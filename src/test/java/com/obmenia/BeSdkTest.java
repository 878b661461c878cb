/*
 * Checks that starting the game sets BaseService's base address from the AccountServer's url,
 * fills BaseInfo from the init answer and keeps the application in BeSdk.
 */
package com.obmenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.obmenia.sdk.net.service.BaseService;
import com.obmenia.sdk.net.status.BaseInfo;

import org.junit.Test;

public class BeSdkTest extends SdkTestCase {

    @Test
    public void initSetsAddressesAndFillsBaseInfoFromServer() {
        // Set before startGame so the init answer carries 1 instead of the 0 the base setup uses.
        server.setShowXy(1);
        startGame();
        assertEquals(server.url() + "/api", BaseService.BASE_URL);
        assertEquals(1, BaseInfo.show_xy);
        assertEquals(server.url() + "/html/ysxy.html", BaseInfo.ysxy_url);
        assertEquals(server.url() + "/html/xieyi.html", BaseInfo.argeement_url);
        assertNotNull(BaseInfo.tempPhpsessid);
        assertEquals(app, BeSdk.getInstance().getApplication());
    }
}
