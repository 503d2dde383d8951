/*
 * Stand-in for Batch's Config, written from the app's calls (batch/BatchWrapper.java:
 * new Config(apiKey)). No push server: the key is not kept.
 */
package com.batch.android;

public class Config {

    public Config(String apiKey) {
    }
}
