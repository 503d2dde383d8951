/*
 * Stand-in for Batch's com.batch.android.json.JSONObject, written from the app's calls
 * (batch/BatchWrapper.java, app/PushSender.java use it only as the event data type): an
 * org.json.JSONObject.
 */
package com.batch.android.json;

public class JSONObject extends org.json.JSONObject {
}
