package com.bellevan.library.smartpos;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;

import com.bellevan.apiservice.ApiService;
import com.bellevan.library.smartpos.emv.Emv;
import com.bellevan.library.smartpos.keymanager.KeyManager;
import com.bellevan.library.smartpos.printer.Printer;
import com.bellevan.library.smartpos.serialport.SerialPort;
import com.bellevan.library.smartpos.servicemanager.ServiceManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowSystemProperties;

import java.lang.reflect.Field;

import static org.robolectric.Shadows.shadowOf;

/** Installs the stand-in terminal service for the SDK's bind and clears the SDK's static caches. */
public final class Terminal {
    /** What ServiceManager.bindPosServer binds to. */
    public static final Intent BIND = new Intent("com.pos.aidl.remote.service").setPackage("com.bellevan.apiservice");

    private Terminal() { }

    public static Application app() { return RuntimeEnvironment.getApplication(); }

    /** A fresh stand-in answers the bind on the spot; a non-null model goes into ro.ft.product.model. */
    public static void install(String model) {
        bind(new ApiService());
        if (model != null) ShadowSystemProperties.override("ro.ft.product.model", model);
    }

    /** Makes the bind hand over this binder (null: the bind finds no service interface). */
    public static void bind(IBinder service) {
        reset();
        ShadowApplication shadow = shadowOf(app());
        shadow.setComponentNameAndServiceForBindServiceForIntent(BIND,
                new ComponentName("com.bellevan.apiservice", "com.bellevan.apiservice.ApiService"), service);
        shadow.setBindServiceCallsOnServiceConnectedDirectly(true);
    }

    /** Robolectric keeps loaded classes between tests, so the cached model, binders and singletons are cleared. */
    public static void reset() {
        ApiService.reset();
        set(ServiceManager.class, "iServiceManager", null);
        set(ServiceManager.class, "iServiceManagerF100", null);
        set(ServiceManager.class, "mOnServiceConnectCallback", null);
        set(ServiceManager.class, "aCtx", null);
        set(ServiceManager.class, "mIsBound", false);
        set(ServiceManager.class, "mDeviceModel", ServiceManager.DEVICE_MODE_UNKOWN);
        for (Class<?> c : new Class<?>[] {Printer.class, SerialPort.class, KeyManager.class, Emv.class}) set(c, "instance", null);
        set(Emv.class, "pan", null);
        set(Emv.class, "cardTypeSupport", 0);
    }

    private static void set(Class<?> c, String field, Object value) {
        try {
            Field f = c.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
