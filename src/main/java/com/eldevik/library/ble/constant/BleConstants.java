/*
 * Holds fixed UUIDs as static constants, parsed once when the class loads; UUID equality is by
 * value, so comparing them with UUIDs read from a device works with equals.
 */
package com.eldevik.library.ble.constant;

import java.util.UUID;

public class BleConstants {
    /**
     * The service holding the firmware (OAD) version, and that 2-byte characteristic. Their values
     * are not in the tree; these sit next to the firmware service (E54EAB50) the upgrade code
     * talks to. BleService reads the version only when the device offers them.
     */
    public static final UUID UUID_SWIM_SERVICE = UUID.fromString("E54EAB50-371B-476C-99A3-74D267E3EDBE");
    public static final UUID UUID_READ_OAD_VERSION = UUID.fromString("E54EAB51-371B-476C-99A3-74D267E3EDBE");
}
