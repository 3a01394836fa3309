package com.pingplusplus.android;

/**
 * Stand-in for the Ping++ SDK's log switch (see PaymentActivity): the app sets DEBUG by its
 * environment; the stand-in logs nothing either way.
 */
public class PingppLog {

    public static boolean DEBUG = false;
}
