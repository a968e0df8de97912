/*
 * Defines the log messages of the Azure provider, each as an int code field, a java.util.logging
 * level and a text whose {0}, {1} placeholders take the logged values. The static block assigns
 * the levels and then hands the class to ErrorMsgManager.init; the code fields are never assigned
 * in this class itself.
 */
package com.renmeno.message;

import java.util.logging.Level;

import jeus.util.logging.message.ErrorMsgManager;
import jeus.util.message.JeusMessage;

public class JeusMessage_AzureSupport extends JeusMessage {
    public static final String moduleName = "JeusAzureProvider";
    public static int _001;
    public static final Level _001_LEVEL;
    public static final String _001_MSG = "Requesting an access token from Azure AD";
    public static int _005;
    public static final Level _005_LEVEL;
    public static final String _005_MSG = "Server {0} is at {1}";
    public static int _008;
    public static final Level _008_LEVEL;
    public static final String _008_MSG = "Failed to get the virtual machines: {0}";
    public static int _010;
    public static final Level _010_LEVEL;
    public static final String _010_MSG = "Request URL: {0}";
    public static int _011;
    public static final Level _011_LEVEL;
    public static final String _011_MSG = "Skipping virtual machine {0} since it has no network interface id";
    public static int _012;
    public static final Level _012_LEVEL;
    public static final String _012_MSG = "Skipping virtual machine {0} since it has no IP address";
    public static int _013;
    public static final Level _013_LEVEL;
    public static final String _013_MSG = "Skipping virtual machine {0} since it has no network profile";

    static {
        _001_LEVEL = Level.INFO;
        _005_LEVEL = Level.INFO;
        // WARNING is the only level here above INFO, kept for failing to list the virtual
        // machines.
        _008_LEVEL = Level.WARNING;
        // At FINE the request URL stays out of logs kept at the usual INFO threshold.
        _010_LEVEL = Level.FINE;
        _011_LEVEL = Level.INFO;
        _012_LEVEL = Level.INFO;
        _013_LEVEL = Level.INFO;
        ErrorMsgManager.init(JeusMessage_AzureSupport.class);
    }
}
