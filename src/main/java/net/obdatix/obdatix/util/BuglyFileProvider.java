/*
 * Adds nothing to the support FileProvider; it only supplies its own class name.
 */
package net.obdatix.obdatix.util;

import android.support.v4.content.FileProvider;

public class BuglyFileProvider extends FileProvider {
}
