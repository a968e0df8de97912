package jeus.util.message;

/**
 * Stand-in for JEUS: the base of the message classes.
 */
public class JeusMessage {
}
