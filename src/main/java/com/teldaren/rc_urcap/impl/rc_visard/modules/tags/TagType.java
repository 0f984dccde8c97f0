/*
 * Chooses between the AprilTag and QR code detectors in TagDetectDetect.
 */
package com.teldaren.rc_urcap.impl.rc_visard.modules.tags;

enum TagType {
    APRIL, QR;
}
