package com.renmeno.message;

import java.util.logging.Level;

import jeus.util.logging.message.ErrorMsgManager;

/**
 * KubeDNSProvider messages.
 */
public class JeusMessage_KubeDNS {
	/**
	 * Module name.
	 */
	public static final String moduleName = "KubeDNSProvider";

	/**
	 * Message index (KubeDNSProvider.000). Can be used with
	 * "KubeDNSProvider.000" pattern when get message code.
	 * 
	 * This is dynamically assigned by ErrorMsgManager in this class.
	 */
	public static int _000;

	/**
	 * Log-level for message code KubeDNSProvider.000.
	 */
	public static final Level _000_LEVEL = Level.INFO;

	/**
	 * Message string. (KubeDNSProvider.000)<br>
	 * {0}.
	 */
	public static final String _000_MSG = "{0}";

	/**
	 * Message index (KubeDNSProvider.001). Can be used with
	 * "KubeDNSProvider.001" pattern when get message code.
	 * 
	 * This is dynamically assigned by ErrorMsgManager in this class.
	 */
	public static int _001;

	/**
	 * Log-level for message code KubeDNSProvider.001.
	 */
	public static final Level _001_LEVEL = Level.INFO;

	/**
	 * Message string. (KubeDNSProvider.001)<br>
	 * Failed to get member lists. KUBERNETES_SUBDOMAIN should be set as system environment.
	 */
	public static final String _001_MSG = "Failed to get member lists. KUBERNETES_SUBDOMAIN should be set as system environment.";
	
	/**
	 * Message index (KubeDNSProvider.002). Can be used with
	 * "KubeDNSProvider.002" pattern when get message code.
	 * 
	 * This is dynamically assigned by ErrorMsgManager in this class.
	 */
	public static int _002;

	/**
	 * Log-level for message code KubeDNSProvider.002.
	 */
	public static final Level _002_LEVEL = Level.INFO;

	/**
	 * Message string. (KubeDNSProvider.002)<br>
	 * Failed to resolve domain [{0}]. Check domain name or services.
	 */
	public static final String _002_MSG = "Failed to resolve domain [{0}]. Check domain name or services.";

	/**
	 * Message index (KubeDNSProvider.003). Can be used with
	 * "KubeDNSProvider.003" pattern when get message code.
	 * 
	 * This is dynamically assigned by ErrorMsgManager in this class.
	 */
	public static int _003;

	/**
	 * Log-level for message code KubeDNSProvider.003.
	 */
	public static final Level _003_LEVEL = Level.INFO;

	/**
	 * Message string. (KubeDNSProvider.003)<br>
	 * Member lists of '{0}': {1}.
	 */
	public static final String _003_MSG = "Member lists of '{0}': {1}.";

	static {
		// Registers this message class and assigns the message indexes above.
		ErrorMsgManager.init(JeusMessage_KubeDNS.class);
	}
	
}
