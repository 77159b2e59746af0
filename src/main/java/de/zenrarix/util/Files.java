package de.zenrarix.util;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Stack;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A class embodying general file operations using java.io.
 * 
 */
public final class Files {

	/**
	 * Logger, shared instance.
	 */
	private static final Logger LOG = LoggerFactory.getLogger(Files.class);

	static {
		LOG.debug("Class Files loaded.");
	}

	/**
	 * Removes all files from a directory and creates the directory if it does
	 * not exist.
	 * 
	 * @param name
	 *            Directory name to clear.
	 * @return <code>true</code> if clearing the folder was successful,
	 *         <code>false</code> otherwise.
	 * @see #deleteDirectory(File)
	 */
	public static boolean clearDirectory(final String name) {
		final File file = new File(name);
		if (file.exists()) {
			if (file.list().length == 0) {
				return true;
			}
			// The directory itself is removed here and recreated by mkdirs() below; this result is
			// ignored.
			deleteDirectory(file);
		}
		// mkdirs() returns false if the directory still exists, e.g. when deletion left something
		// behind.
		return file.mkdirs();
	}

	/**
	 * Deletes all files in a directory and also deletes subdirectories.
	 * 
	 * @param dir
	 *            The directory to delete, not necessarily an empty directory.
	 * @return <code>true</code> if deleting was successful, <code>false</code>
	 *         if it was not.
	 */
	public static boolean deleteDirectory(final File dir) {
		// A missing path returns false; a plain file passes and is deleted below.
		if (!dir.exists() && !dir.isDirectory()) {
			return false;
		}
		final String[] children = dir.list();
		// plain files have no children and are deleted directly
		if (children != null) {
			for (int i = 0; i < children.length; i++) {
				// Children go first because File.delete() fails on a non-empty directory. Their
				// results are ignored; the final delete() reports failure.
				deleteDirectory(new File(dir, children[i]));
			}
		}
		return dir.delete();
	}
	
	/**
	 * Call {@link #deleteDirectory(File)} with <code>new File(name)</code>.
	 * @param name the name of the directory
	 * @return <code>true</code> if deleting was successful, 
	 * 		<code>false</code> otherwise
	 */
	public static boolean deleteDirectoy(final String name) {
		return deleteDirectory(new File(name));
	}

	/**
	 * Recursively list files according to any {@link FilenameFilter}.
	 * 
	 * @param dir The directory to recursively list.
	 * @param filter The filter, as in File.listFiles(FilenameFilter).
	 * @return A {@link LinkedList} with the found files.
	 */
	public static List<File> listFiles(final String dir, final FilenameFilter filter) {
		final LinkedList<File> out = new LinkedList<File>();
		final Stack<File> stack = new Stack<File>();
		stack.push(new File(dir));
		while (!stack.isEmpty()) {
			// invariant: dir's on stack are dir's
			final File current = stack.pop();
			if (!current.isDirectory()) {
				// Only the start path can fail here; every directory pushed below has already
				// passed isDirectory().
				throw new IllegalArgumentException("Expected directory, but got " + current);
			}
			// Matches from every level are collected, directories too if the filter accepts them.
			// Descent ignores the filter, and the directory pushed last is processed first.
			out.addAll(Arrays.asList(current.listFiles(filter)));
			for (final File file : current.listFiles()) {
				if (file.isDirectory()) {
					stack.push(file);
				}
			}
		}
		return out;
	}
	
	/**
	 * Call <code>new File(name).mkdirs()</code>.
	 * 
	 * @param name The name of the directory to create.
	 */
	public static void makeDirectory(final String name) {
		// The result of mkdirs() is discarded, so a failure goes unreported.
		new File(name).mkdirs();
	}

}
