/*
 * Builds a headless MicroEmulator device and installs it through DeviceFactory, so tests can later
 * create images and fonts. The static flag and the class-wide lock make repeat or concurrent calls
 * return without work after the first call that succeeds.
 */
package unnamed;

import java.io.InputStream;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Sets up MicroEmulator's device (headless) once, so tests can make images and fonts.
 */
public final class TestDevice {
    private static boolean ready;

    public static synchronized void init() throws Exception {
        // If device creation throws, the flag stays false and the next call tries again.
        if (ready)
            return;
        EmulatorContext context = new EmulatorContext() {
            private final DeviceDisplay display = new J2SEDeviceDisplay(this);
            private final FontManager fonts = new J2SEFontManager();
            private final InputMethod input = new J2SEInputMethod();

            // Null here, because no window exists: tests paint into off-screen images instead.
            public DisplayComponent getDisplayComponent() { return null; }
            public InputMethod getDeviceInputMethod() { return input; }
            public DeviceDisplay getDeviceDisplay() { return display; }
            public FontManager getDeviceFontManager() { return fonts; }
            // Names without a leading slash resolve relative to this class's package.
            public InputStream getResourceAsStream(String name) { return TestDevice.class.getResourceAsStream(name); }
            // Opens nothing; false reports that the request was not handled.
            public boolean platformRequest(String url) { return false; }
        };
        DeviceFactory.setDevice(DeviceImpl.create(context, TestDevice.class.getClassLoader(),
                DeviceImpl.DEFAULT_LOCATION, J2SEDevice.class));
        ready = true;
    }
}
