package com.zaltatro.shortvideo.common.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.concurrent.TimeUnit;

/**
 * Runs a shell command line with a time limit and keeps its standard output.
 */
public class ShellExecutor {

    private String result = "";
    private int exitCode = -1;

    /**
     * Runs {@code sh -c command}, waiting at most {@code timeoutMs}; returns this.
     */
    public ShellExecutor execute(String command, long timeoutMs) {
        result = "";
        exitCode = -1;
        Process process = null;
        try {
            process = new ProcessBuilder("sh", "-c", command).redirectErrorStream(true).start();
            final Process p = process;
            final StringBuilder out = new StringBuilder();
            Thread reader = new Thread(new Runnable() {
                @Override
                public void run() {
                    BufferedReader br = null;
                    try {
                        br = new BufferedReader(new InputStreamReader(p.getInputStream(), "UTF-8"));
                        String line;
                        while ((line = br.readLine()) != null) {
                            synchronized (out) {
                                if (out.length() > 0) {
                                    out.append('\n');
                                }
                                out.append(line);
                            }
                        }
                    } catch (Exception ignored) {
                    } finally {
                        IoUtils.closeQuietly(br);
                    }
                }
            }, "shell-reader");
            reader.start();
            if (process.waitFor(timeoutMs, TimeUnit.MILLISECONDS)) {
                exitCode = process.exitValue();
            }
            reader.join(Math.max(50, timeoutMs / 5));
            synchronized (out) {
                result = out.toString();
            }
        } catch (Exception e) {
            Logger.warn("ShellExecutor", "command failed: " + e);
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
        return this;
    }

    public String getResult() {
        return result;
    }

    public int getExitCode() {
        return exitCode;
    }
}
