/*
 * Declares the log messages for the Kubernetes provider. Each message has an int id field, a Level
 * and a pattern with {0}-style placeholders. The static block sets the levels before registering
 * the class with ErrorMsgManager. KubeProvider logs init failures through _000, whose pattern {0}
 * prints the exception message unchanged.
 */
package com.renmeno.message;

import java.util.logging.Level;

import jeus.util.logging.message.ErrorMsgManager;
import jeus.util.message.JeusMessage;

public class JeusMessage_KubeSupport extends JeusMessage {
    public static final String moduleName = "JeusKubeProvider";
    public static int _000;
    public static final Level _000_LEVEL;
    public static final String _000_MSG = "{0}";
    public static int _001;
    public static final Level _001_LEVEL;
    public static final String _001_MSG = "JSON is not a map: {0}";
    public static int _002;
    public static final Level _002_LEVEL;
    public static final String _002_MSG = "JSON object is missing property \"items\": {0}";
    public static int _003;
    public static final Level _003_LEVEL;
    public static final String _003_MSG = "\"Skipping pod {0} since it has no IP or it \"";
    public static int _004;
    public static final Level _004_LEVEL;
    public static final String _004_MSG = "\"Skipping pod {0} since it is not RUNNING\"";
    public static int _005;
    public static final Level _005_LEVEL;
    public static final String _005_MSG = "getPods({0}, {1}) = {2}";

    static {
        // All six levels are INFO, so any check with isLoggable passes whenever INFO is enabled.
        _000_LEVEL = Level.INFO;
        _001_LEVEL = Level.INFO;
        _002_LEVEL = Level.INFO;
        _003_LEVEL = Level.INFO;
        _004_LEVEL = Level.INFO;
        _005_LEVEL = Level.INFO;
        // Runs inside static initialisation after the levels are set, so it happens once, when the
        // class is first used.
        ErrorMsgManager.init(JeusMessage_KubeSupport.class);
    }
}
