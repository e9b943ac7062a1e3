/*
 * Holds the custom push-message permission name as a string constant.
 */
package net.obdatix.obdatix;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="am.doit.dohome.permission.JPUSH_MESSAGE";
    }
}
