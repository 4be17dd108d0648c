// Stand-in part: the car behind the OBD adapter stand-in (see Elm327) - its engine control unit.
package com.zendeza.ccbad.stubs.obd;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The state of a car's engine that a run sets, and what its ECU answers for it: mode 01 data bytes
 * by the SAE J1979 formulas, the stored trouble codes of mode 03. The ECU answers only while the
 * ignition is on. The car has a mass air flow sensor and no manifold pressure sensor until a run
 * changes the PIDs it supports. Setters return the engine, so a run can write
 * {@code engine.rpm(2000).speed(60)}.
 */
public final class Engine {
    /** Gasoline: stoichiometric air-fuel ratio and density (g/L), to turn the fuel rate into air flow. */
    private static final double AIR_FUEL_RATIO = 14.7;
    private static final double FUEL_DENSITY = 725;

    private volatile boolean ignition = true;
    private volatile boolean can = true;
    private volatile int rpm;
    private volatile int speed;
    private volatile int coolant = 20;
    private volatile double fuelRate;
    private volatile int intakeTemp = 25;
    private volatile int ambient = 25;
    private volatile int load;
    private volatile int throttle;
    private volatile int manifoldPressure = 101;
    private volatile double voltage = 12.6;
    private volatile long startedAt;
    private final List<String> codes = new CopyOnWriteArrayList<String>();
    private final Set<Integer> pids = new ConcurrentSkipListSet<Integer>(Arrays.asList(
            0x04, 0x05, 0x0C, 0x0D, 0x0F, 0x10, 0x11, 0x1F, 0x33, 0x42, 0x46, 0x5E));

    /** Key on (the ECU answers) or off (the adapter finds no ECU). */
    public Engine ignition(boolean on) {
        ignition = on;
        return this;
    }

    /** The car's bus: ISO 15765-4 CAN 11 bit 500 kbaud (true, the default) or ISO 9141-2 (false). */
    public Engine can(boolean isCan) {
        can = isCan;
        return this;
    }

    /** Engine speed, r/min; 0 is a stopped engine. */
    public Engine rpm(int value) {
        if (rpm == 0 && value > 0) {
            startedAt = System.currentTimeMillis();
        }
        rpm = value;
        return this;
    }

    /** Vehicle speed, km/h (0-255). */
    public Engine speed(int value) {
        speed = value;
        return this;
    }

    /** Coolant temperature, °C. */
    public Engine coolant(int value) {
        coolant = value;
        return this;
    }

    /** Fuel burnt, L/h; the air flow the MAF sensor reports follows from it. */
    public Engine fuelRate(double litresPerHour) {
        fuelRate = litresPerHour;
        return this;
    }

    /** Intake air temperature, °C. */
    public Engine intakeTemp(int value) {
        intakeTemp = value;
        return this;
    }

    /** Ambient air temperature, °C. */
    public Engine ambient(int value) {
        ambient = value;
        return this;
    }

    /** Calculated engine load, %. */
    public Engine load(int percent) {
        load = percent;
        return this;
    }

    /** Absolute throttle position, %. */
    public Engine throttle(int percent) {
        throttle = percent;
        return this;
    }

    /** Intake manifold absolute pressure, kPa (answered once PID 0B is supported). */
    public Engine manifoldPressure(int kPa) {
        manifoldPressure = kPa;
        return this;
    }

    /** Battery voltage, V (the adapter's ATRV and PID 42). */
    public Engine voltage(double volts) {
        voltage = volts;
        return this;
    }

    /** Stored trouble codes, e.g. "P0133", "C0035", "U0100"; replaces the codes stored before. */
    public Engine codes(String... troubleCodes) {
        codes.clear();
        codes.addAll(Arrays.asList(troubleCodes));
        return this;
    }

    /** Whether the ECU answers that mode 01 PID (0x01-0xFF); the PID 00/20/40... bitmaps follow. */
    public Engine supports(int pid, boolean yes) {
        if (yes) {
            pids.add(pid);
        } else {
            pids.remove(pid);
        }
        return this;
    }

    boolean ignition() {
        return ignition;
    }

    boolean isCan() {
        return can;
    }

    double voltage() {
        return voltage;
    }

    List<String> storedCodes() {
        return new ArrayList<String>(codes);
    }

    /** The data bytes of a mode 01 PID, or null when the ECU doesn't answer it. */
    int[] mode01(int pid) {
        if (pid % 0x20 == 0) {
            return supportedBitmap(pid);
        }
        if (!pids.contains(pid)) {
            return null;
        }
        switch (pid) {
        case 0x04:
            return bytes(Math.round(load * 255 / 100f), 1);
        case 0x05:
            return bytes(coolant + 40, 1);
        case 0x0B:
            return bytes(manifoldPressure, 1);
        case 0x0C:
            return bytes(rpm * 4, 2);
        case 0x0D:
            return bytes(speed, 1);
        case 0x0F:
            return bytes(intakeTemp + 40, 1);
        case 0x10:
            return bytes((int) Math.round(fuelRate * FUEL_DENSITY * AIR_FUEL_RATIO / 3600 * 100), 2);
        case 0x11:
            return bytes(Math.round(throttle * 255 / 100f), 1);
        case 0x1F:
            return bytes(rpm > 0 ? (int) ((System.currentTimeMillis() - startedAt) / 1000) : 0, 2);
        case 0x33:
            return bytes(101, 1);
        case 0x42:
            return bytes((int) Math.round(voltage * 1000), 2);
        case 0x46:
            return bytes(ambient + 40, 1);
        case 0x5E:
            return bytes((int) Math.round(fuelRate * 20), 2);
        default:
            // a supported PID this car reports no value for: the bytes of a zero reading
            return new int[] {0, 0};
        }
    }

    /** PID 00, 20, 40...: which of the next 32 PIDs are answered; the last bit tells the next range. */
    private int[] supportedBitmap(int base) {
        long bits = 0;
        for (int pid : pids) {
            if (pid > base && pid <= base + 0x20) {
                bits |= 1L << (32 - (pid - base));
            } else if (pid > base + 0x20) {
                bits |= 1L;
            }
        }
        return base == 0 || bits != 0 ? bytes(bits, 4) : null;
    }

    private static int[] bytes(long value, int count) {
        int[] b = new int[count];
        for (int i = 0; i < count; i++) {
            b[i] = (int) (Math.max(0, value) >> (8 * (count - 1 - i))) & 0xFF;
        }
        return b;
    }
}
