package com.zaltatro.shortvideo.common.util;

/**
 * Runs a shell command and returns its output.
 */
public class CommandUtil {

    private static final long TIMEOUT_MS = 3000;

    /**
     * The command's output, trimmed ("" when it fails or prints nothing).
     */
    public static String exec(String command) {
        if (command == null || command.length() == 0) {
            return "";
        }
        String out = new ShellExecutor().execute(command, TIMEOUT_MS).getResult();
        return out == null ? "" : out.trim();
    }
}
