/*
 * Empty class with no fields or methods, so instances carry no state.
 */
package net.obdatix.obdatix.model;

public class Stat {
}
