package jeus.util.logging.message;

import java.lang.reflect.Field;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for JEUS: gives each _NNN field of a message class its code and registers its _NNN_MSG text.
 */
public class ErrorMsgManager {
    private static final List<String> messages = new ArrayList<>();

    public static synchronized void init(Class<?> messageClass) {
        try {
            String moduleName = (String) messageClass.getField("moduleName").get(null);
            for (Field field : messageClass.getFields()) {
                if (field.getType() == int.class && field.getName().matches("_\\d+")) {
                    String text = (String) messageClass.getField(field.getName() + "_MSG").get(null);
                    field.setInt(null, messages.size());
                    // quotes in the texts are shown as they are
                    messages.add("[" + moduleName + field.getName().replace('_', '.') + "] " + text.replace("'", "''"));
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static synchronized String getMessage(int code, Object... params) {
        return MessageFormat.format(messages.get(code), params);
    }
}
