/*
 * Holds one shared instance bound to a main-looper Handler and wraps static platform,
 * advertising-ID, JSON and text calls as instance methods. Callers go through getInstance(), or
 * can construct their own with another Handler.
 */
package com.app.web;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//Wraps platform and JSON calls behind instance methods
public class DeviceHelper {
  /**
   * Created when the class is first loaded, so Looper.getMainLooper() must be available by then.
   */
  private static DeviceHelper instance = new DeviceHelper(new Handler(Looper.getMainLooper()));

  public static DeviceHelper getInstance() {
    return instance;
  }

  public final Handler mainHandler;

  public DeviceHelper(Handler mainHandler) {
    this.mainHandler = mainHandler;
  }

  public File getStorageDir() {
    return Environment.getExternalStorageDirectory();
  }

  public String getStorageState() {
    return Environment.getExternalStorageState();
  }

  public boolean isSdkAtLeast(int apiLevel) {
    return Build.VERSION.SDK_INT >= apiLevel;
  }

  /**
   * Delegates to the Google Play services advertising-ID client for the given context.
   */
  public com.google.android.gms.ads.identifier.AdvertisingIdClient.Info getAdvertisingIdInfo(Context context) {
    return com.google.android.gms.ads.identifier.AdvertisingIdClient.getAdvertisingIdInfo(context);
  }

  public JSONObject newJsonObject() {
    return new JSONObject();
  }

  public JSONArray newJsonArray() {
    return new JSONArray();
  }

  public JSONObject parseJson(String json) throws JSONException {
    return new JSONObject(json);
  }

  /**
   * Compares looper identity, so a thread with no looper (myLooper() returns null) counts as not
   * the main thread.
   */
  public boolean isMainThread() {
    return Looper.myLooper() == Looper.getMainLooper();
  }

  public boolean isEmpty(CharSequence str) {
    return TextUtils.isEmpty(str);
  }

  /**
   * Returns its argument unchanged.
   */
  public Activity asActivity(Activity activity) {
    return activity;
  }

  public void setThreadPriority(int priority) {
    android.os.Process.setThreadPriority(priority);
  }

  public Context getViewContext(View view) {
    return view.getContext();
  }
}
