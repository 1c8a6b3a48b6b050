package com.ralnevio.common.utils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * File helpers.
 */
public final class FileUtil {

    private FileUtil() {
    }

    /**
     * @return the file's bytes, or null when it cannot be read
     */
    public static byte[] readFile(File file) {
        try {
            return Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            return null;
        }
    }
}
