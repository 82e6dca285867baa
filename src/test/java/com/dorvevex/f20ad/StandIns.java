package com.dorvevex.f20ad;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.dorvevex.f20ad.connect.UdpService;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import standin.device.FanDevice;
import standin.device.FanDeviceStandIn;
import standin.server.VendorServer;

/**
 * Starts the stand-ins the app talks to, points the app's settings at them, and does the host's
 * part that Robolectric leaves out: it creates the services the app starts and binds.
 */
public class StandIns {
    private VendorServer server;
    private FanDeviceStandIn fans;
    private final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();

    /**
     * The vendor-server stand-in over folder, on 127.0.0.1, as the app's "server" setting, its key
     * as the "public_key" setting.
     */
    public VendorServer server(File folder) throws IOException {
        server = new VendorServer(folder);
        server.start("127.0.0.1", 0);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("server", server.getOrigin()).putString("public_key", server.getPublicKey()).commit();
        return server;
    }

    /**
     * The fan-device stand-in answering discovery on discoveryAddress, the app's
     * udp_broadcast_address setting.
     */
    public FanDeviceStandIn fans(String discoveryAddress, FanDevice... devices) throws IOException {
        fans = new FanDeviceStandIn(discoveryAddress);
        for (FanDevice device : devices)
            fans.add(device);
        fans.start();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(UdpService.KEY_BROADCAST_ADDRESS, discoveryAddress).commit();
        return fans;
    }

    /**
     * Creates the service now and hands its binder to each bindService for it, as the system
     * would (Robolectric hands over none).
     */
    public void bindable(Class<? extends Service> serviceClass) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), serviceClass);
        ServiceController<? extends Service> service = Robolectric.buildService(serviceClass, intent).create();
        services.put(serviceClass.getName(), service);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                intent, intent.getComponent(), service.get().onBind(intent));
    }

    /**
     * Creates each service the app has started since the last call, once, and hands it each
     * start, as the system would.
     */
    @SuppressWarnings("unchecked")
    public void runServices() throws ClassNotFoundException {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> service = services.get(name);
            if (service == null) {
                service = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                services.put(name, service);
            }
            service.withIntent(intent).startCommand(0, services.size());
        }
    }

    /**
     * Runs the main looper (and the services started meanwhile) until condition holds, for at
     * most seconds; returns whether it holds.
     */
    public boolean runUntil(BooleanSupplier condition, double seconds) throws Exception {
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        do {
            shadowOf(Looper.getMainLooper()).idle();
            runServices();
            if (condition.getAsBoolean())
                return true;
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        return false;
    }

    public void stop() {
        for (ServiceController<? extends Service> service : services.values())
            service.destroy();
        if (fans != null)
            fans.stop();
        if (server != null)
            server.stop();
    }
}
