/*
 * Reads and writes named files under netease/pushservice on external storage with
 * java.util.Properties; every public call loads or replaces the whole file, and a set is stored as
 * keys with empty values.
 */
package com.netease.pushservice.util;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

/**
 * Small data files shared by the apps that use the push service, kept in one folder on the
 * external storage. A file holds either key=value properties (local_ip.dat, register_domain.dat)
 * or a set of values, one per key (uninstall.dat).
 */
public class DataStore {

	private static final String LOG_TAG = Logger.getTag(DataStore.class);

	private static File file(String name) {
		File dir = new File(Environment.getExternalStorageDirectory(), "netease/pushservice");
		// This runs on every access, so the folder exists before any read or write; the result of
		// mkdirs is not checked.
		dir.mkdirs();
		return new File(dir, name);
	}

	private static synchronized Properties read(String name) {
		Properties properties = new Properties();
		File f = file(name);
		if (f.exists()) {
			try (InputStream in = new FileInputStream(f)) {
				properties.load(in);
			} catch (IOException e) {
				Logger.error(LOG_TAG, "read " + name + " failed", e);
			}
		}
		// A missing or unreadable file yields an empty Properties, so getValue then returns null.
		return properties;
	}

	private static synchronized void write(String name, Properties properties) {
		// FileOutputStream truncates, so the file is replaced by exactly what properties holds.
		try (OutputStream out = new FileOutputStream(file(name))) {
			properties.store(out, null);
		} catch (IOException e) {
			Logger.error(LOG_TAG, "write " + name + " failed", e);
		}
	}

	public static boolean dataFileExists(String name) {
		return file(name).exists();
	}

	public static void deleteFile(String name) {
		file(name).delete();
	}

	public static String getValue(String name, String key) {
		return read(name).getProperty(key);
	}

	public static void writeProperty(String name, String key, String value) {
		// Read, change, write: the other keys in the file are kept.
		Properties properties = read(name);
		properties.setProperty(key, value);
		write(name, properties);
	}

	/**
	 * The set held in the file, or null when there is no such file.
	 */
	public static Set<String> getValues(String name) {
		if (!dataFileExists(name)) {
			return null;
		}
		// An existing but empty file gives an empty set, not null.
		return new HashSet<String>(read(name).stringPropertyNames());
	}

	public static void writeValue(String name, String value) {
		Properties properties = read(name);
		// Setting an existing key again changes nothing, so calling writeValue("uninstall.dat",
		// "a") twice still leaves the single key a.
		properties.setProperty(value, "");
		write(name, properties);
	}

	public static void writeValues(String name, Set<String> values) {
		// This starts from an empty Properties, so it replaces the stored set instead of merging
		// with it.
		Properties properties = new Properties();
		for (String value : values) {
			properties.setProperty(value, "");
		}
		write(name, properties);
	}
}
