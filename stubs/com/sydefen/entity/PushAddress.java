/*
 * Stand-in for the LTSM push SDK's server address.
 */
package com.sydefen.entity;

public class PushAddress {
    public String pushURL;
    public int pushPort;
}
