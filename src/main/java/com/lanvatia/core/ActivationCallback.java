package com.lanvatia.core;

import java.io.File;

/**
 * Receives the serial number and the provision file of an activation.
 */
public interface ActivationCallback {

    void onActivation(String serialNumber, File provision);
}
