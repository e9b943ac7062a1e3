/*
 * Reuses WarmColorFragment3 unchanged under another class name.
 */
package am.doit.dohome.Fragment;

public class WYColorFragment extends WarmColorFragment3 {}
