/*
 * Stand-in for the LTSM push SDK's answer callback: 1 means done.
 */
package com.sydefen.net;

public interface INetResponse {
    void onResult(int code);
}
