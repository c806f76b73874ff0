package com.dalromex.service;

/**
 * Progress of the connection to the system call service for one reported call.
 */
public interface ServerCallBack {
    void onServerReady();

    void onServerConnecting();

    void onServerFail();
}
