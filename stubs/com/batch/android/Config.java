/*
 * Stand-in for Batch's Config, written from the app's calls (batch/BatchWrapper.java:
 * new Config(apiKey)).
 */
package com.batch.android;

public class Config {

    public final String apiKey;

    public Config(String apiKey) {
        this.apiKey = apiKey;
    }
}
