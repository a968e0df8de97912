package com.renmeno.kube.util;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class Utils {

    /**
     * @return text of the file, or null when there is no such file
     */
    public static String readFileToString(String fileName) throws IOException {
        Path path = Paths.get(fileName);
        // Only a path that does not exist gives null; an unreadable file or a directory throws
        // IOException instead.
        if (!Files.exists(path)) {
            return null;
        }
        return new String(Files.readAllBytes(path), StandardCharsets.UTF_8);
    }
}
