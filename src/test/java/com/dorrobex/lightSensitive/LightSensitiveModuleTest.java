/*
 * Checks LightSensitiveModule under Robolectric: ModuleHost.light feeds a light reading into the
 * page's context, and the module must push one result per reading to the Call of the latest start
 * until end is called.
 */
package com.dorrobex.lightSensitive;

import static org.junit.Assert.assertEquals;

import com.uzmap.pkg.uzcore.UZWebView;

import host.Call;
import host.ModuleHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LightSensitiveModuleTest {
    private UZWebView page;
    private LightSensitiveModule module;

    @Before
    public void setUp() {
        page = ModuleHost.phone();
        module = new LightSensitiveModule(page);
    }

    /**
     * Every method here takes an empty parameter object.
     */
    private Call call(String method) throws Exception {
        return Call.call(module, page, method, "{}");
    }

    @Test
    public void testAnswersStatusTrue() throws Exception {
        assertEquals("success {\"status\":true}", call("test").result(0));
    }

    @Test
    public void startPushesEachLightChangeUntilEnd() throws Exception {
        Call start = call("start");
        ModuleHost.light(page.getContext(), 123.5f);
        ModuleHost.light(page.getContext(), 7f);
        // Readings come through as given: 123.5 stays fractional and 7f is written as the integer
        // 7.
        assertEquals("success {\"status\":true,\"light\":123.5}", start.result(0));
        assertEquals("success {\"status\":true,\"light\":7}", start.result(1));

        // end answers nothing when a start is active, and the reading after it is not delivered,
        // so start stays at two results.
        assertEquals(0, call("end").count());
        ModuleHost.light(page.getContext(), 99f);
        assertEquals(2, start.count());

        // A start after end listens again.
        Call again = call("start");
        ModuleHost.light(page.getContext(), 42f);
        assertEquals("success {\"status\":true,\"light\":42}", again.result(0));
    }

    @Test
    public void secondStartReplacesTheFirstListener() throws Exception {
        // The second start replaces the first listener, so only the latest Call receives readings.
        Call first = call("start");
        Call second = call("start");
        ModuleHost.light(page.getContext(), 5f);
        assertEquals(0, first.count());
        assertEquals(1, second.count());
    }

    @Test
    public void endWithoutStartIsAnError() throws Exception {
        // end without start goes through the error channel: ret {"status":false} and err with msg
        // "no start".
        assertEquals("error {\"status\":false} {\"msg\":\"no start\"}", call("end").result(0));
    }
}
