/*
 * Detects whether the device runs MIUI by loading the system build.prop file into a static
 * Properties field. Separately, it reads single system properties by running the getprop command.
 * Every isMiui call goes through load(), whose private constructor rebuilds the shared
 * buildProperties, so the file is reread on each check.
 */
package com.zaltatro.fanxing.core.common.utils;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Properties;
import java.util.regex.Pattern;

public class RomPropertyUtil {

	static String romName = null;
	public static String romVersion = null;
	static String romType = null;
	static String romStorage = null;

	private static final Pattern miuiPattern = Pattern.compile("MIUI_.*");
	private static final Pattern flymePattern = Pattern.compile("FLYME_.*");
	private static final Pattern emuiPattern = Pattern.compile("EMUI_.*");

	public static boolean isMiui() {
		boolean miui;
		try {
			load();
			// Any one of the three MIUI keys is enough. If the file cannot be opened or read, the
			// method returns false instead of throwing.
			miui = buildProperties.getProperty("ro.miui.ui.version.code", null) != null
					|| buildProperties.getProperty("ro.miui.ui.version.name", null) != null
					|| buildProperties.getProperty("ro.miui.internal.storage", null) != null;
		} catch (IOException e) {
			e.printStackTrace();
			miui = false;
		}
		return miui;
	}

	/**
	 * 通过 getprop 读取系统属性
	 */
	public static String getSystemProperty(String property) {
		String propertyValue = null;
		java.lang.Process process = null;
		BufferedReader reader = null;
		try {
			// Only the first output line is returned. The result is null when getprop prints
			// nothing or the command fails with an IOException.
			process = Runtime.getRuntime().exec("getprop " + property);
			reader = new java.io.BufferedReader(new InputStreamReader(process.getInputStream()), 1024);
			propertyValue = reader.readLine();
			reader.close();
		} catch (IOException e) {
			Log.e("BuildPropertiesUtil", "Unable to read sysprop " + property, e);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					Log.e("BuildPropertiesUtil", "Exception while closing InputStream", e);
				}
			}
		}
		return propertyValue;
	}

	private static Properties buildProperties;

	/**
	 * The constructor fills the static field, not an instance field, so the returned object serves
	 * only as a handle. The stream is closed even when loading fails.
	 */
	private RomPropertyUtil() throws IOException {
		buildProperties = new Properties();
		FileInputStream fis = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"));
		try {
			buildProperties.load(fis);
		} finally {
			fis.close();
		}
	}

	/**
	 * 加载build.prop
	 */
	public static RomPropertyUtil load() throws IOException {
		return new RomPropertyUtil();
	}
}
