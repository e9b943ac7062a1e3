package net.obdatix.obdatix.bean;

/**
 * State "type":3: a custom flow.
 */
public class Stat3 {
}
