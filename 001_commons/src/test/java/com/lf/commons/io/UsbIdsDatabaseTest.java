/*
 * Checks vendor and device name lookups in the USB id database by hexadecimal vendor and device
 * codes. Misses return null.
 */
package com.lf.commons.io;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class UsbIdsDatabaseTest {
    @Test
    void vendorAndDeviceNamesAreLookedUp() {
        UsbIdsDatabase database = new UsbIdsDatabase();
        // Codes are passed as lowercase hexadecimal strings.
        assertEquals("Logitech, Inc.", database.getVendorName("046d"));
        assertEquals("M105 Optical Mouse", database.getDeviceName("046d", "c077"));
        assertEquals("CH340 serial converter", database.getDeviceName("1a86", "7523"));
        // a device belongs to the vendor above it; interface and device-class lines are no entries
        assertNull(database.getDeviceName("0403", "c077"));
        assertNull(database.getDeviceName("046d", "0000"));
        assertNull(database.getDeviceName("1a86", "01"));
    }
}
