package jeus.util.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

import jeus.util.logging.message.ErrorMsgManager;

/**
 * Stand-in for JEUS: logs the registered messages by their codes through java.util.logging.
 */
public class JeusLogger {
    private final Logger logger;

    private JeusLogger(Logger logger) {
        this.logger = logger;
    }

    public static JeusLogger getLogger(String name) {
        return new JeusLogger(Logger.getLogger(name));
    }

    public boolean isLoggable(Level level) {
        return logger.isLoggable(level);
    }

    public void log(Level level, int code, Object... params) {
        logger.log(level, ErrorMsgManager.getMessage(code, params));
    }
}
