package jeus.util.message;

import java.util.logging.Level;

import jeus.util.logging.message.ErrorMsgManager;

/**
 * Stand-in for JEUS: the cloud support message that the providers log.
 */
public class JeusMessage_CloudSupport extends JeusMessage {
    public static final String moduleName = "CloudSupport";
    public static int _103;
    public static final Level _103_LEVEL = Level.INFO;
    public static final String _103_MSG = "Cloud service provider {0} is stopped.";

    static {
        ErrorMsgManager.init(JeusMessage_CloudSupport.class);
    }
}
