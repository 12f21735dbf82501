/*
 * Checks how the service manager binds, registers and unbinds, and how it works out the device
 * model. Each test installs or binds a terminal through Terminal. The bind outcome is read in
 * three places: the callback results, the last broadcast action and the registration count. The
 * model test rewrites system properties and Build.MODEL through Robolectric shadows, and calls
 * Terminal.reset before each case because the model, once worked out, is kept.
 */
package com.bellevan.library.smartpos.servicemanager;

import android.content.Intent;

import com.bellevan.apiservice.ApiService;
import com.bellevan.library.smartpos.Terminal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ServiceManagerTest {
    private final List<String> results = new ArrayList<>();
    private final OnServiceConnectCallback callback = new OnServiceConnectCallback() {
        @Override public void onSuccess() { results.add("success"); }
        @Override public void onFail(int errorCode) { results.add("fail " + errorCode); }
    };

    /**
     * Reads the action of the most recent broadcast the application sent, taken from Robolectric's
     * record of it.
     */
    private String lastBroadcast() {
        List<Intent> sent = shadowOf(Terminal.app()).getBroadcastIntents();
        return sent.get(sent.size() - 1).getAction();
    }

    @Test
    public void bindsToTheServiceAndRegisters() {
        Terminal.install(null);
        // The callback has already fired when bindPosServer returns; there is one success result
        // and one registration.
        ServiceManager.bindPosServer(Terminal.app(), callback);
        assertEquals("[success]", results.toString());
        assertEquals("com.bellevan.library.smartpos.binding.success", lastBroadcast());
        assertEquals(1, ApiService.registered.size());
        assertNotNull(ServiceManager.getServiceManager(Terminal.app()));
        assertTrue(ServiceManager.checkServiceManager(Terminal.app()));

        // An F100 takes the F100 manager and leaves the other one unset.
        Terminal.install("F100");
        assertTrue(ServiceManager.checkServiceManager(Terminal.app()));
        assertNotNull(ServiceManager.getServiceManagerF100(Terminal.app()));

        ServiceManager.unbindPosServer();
        // The first unbind releases exactly one service connection.
        assertEquals(1, shadowOf(Terminal.app()).getUnboundServiceConnections().size());
        // A second unbind has nothing left to undo: Android would throw for the connection.
        ServiceManager.unbindPosServer();
        assertEquals(1, shadowOf(Terminal.app()).getUnboundServiceConnections().size());
    }

    @Test
    public void aNullBinderFailsTheBind() {
        // Binding a null service makes bindPosServer report -536674303 through the callback and
        // send the fail broadcast. No manager is then available.
        Terminal.bind(null);
        ServiceManager.bindPosServer(Terminal.app(), callback);
        assertEquals("[fail -536674303]", results.toString());
        assertEquals("com.bellevan.library.smartpos.binding.fail", lastBroadcast());
        assertFalse(ServiceManager.checkServiceManager(Terminal.app()));
        assertNull(ServiceManager.getServiceManager(Terminal.app()));
    }

    private static int model(String property, String buildModel) {
        // Clears the kept model so that the new properties are looked at.
        Terminal.reset();
        ShadowSystemProperties.override("ro.ft.product.model", property);
        ShadowBuild.setModel(buildModel);
        return ServiceManager.getDeviceModel();
    }

    @Test
    public void deviceModelComesFromThePropertyOrBuildModel() {
        assertEquals(ServiceManager.DEVICE_MODE_F100, model("F100", "x"));
        // The property F20 counts as an F100 only with this Build.MODEL; with "x" it gives an
        // F200, as the last case shows.
        assertEquals(ServiceManager.DEVICE_MODE_F100, model("F20", "full_k61v1_32_bsp_1g"));
        assertEquals(ServiceManager.DEVICE_MODE_F600_300, model("F300", "x"));
        assertEquals(ServiceManager.DEVICE_MODE_F600_300, model("F600", "x"));
        assertEquals(ServiceManager.DEVICE_MODE_F210, model("F210", "x"));
        assertEquals(ServiceManager.DEVICE_MODE_M200, model("M200", "x"));
        assertEquals(ServiceManager.DEVICE_MODE_F200, model("F20", "x"));
        // With both properties empty, Build.MODEL decides.
        ShadowSystemProperties.override("ro.product.model", "");
        assertEquals(ServiceManager.DEVICE_MODE_F210, model("", "F210"));
        // The model is worked out once and then kept.
        ShadowSystemProperties.override("ro.ft.product.model", "F100");
        assertEquals(ServiceManager.DEVICE_MODE_F210, ServiceManager.getDeviceModel());
    }
}
