package com.tencent.stat;

/**
 * Stand-in for the Tencent MTA analytics SDK's start-up exception (library not served by any
 * registry). Checked, as MainActivity catches it.
 */
public class MtaSDkException extends Exception {
}
