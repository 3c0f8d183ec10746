package com.zaltatro.common.utils;

/**
 * The common log under the name some callers use; the same flags and methods as Logger.
 */
public class CommonLogger extends Logger {
}
