/*
 * Answers method-channel calls with data and actions from the host activity, in one of two modes
 * fixed at construction. Mode 0 serves only "info", a map describing the device and the app. Any
 * other mode dispatches on the method name to queries, to actions that open screens or drive the
 * greeting service, or hands the result to the activity. Unknown names get notImplemented, and an
 * exception in that mode is logged and returned as a "native" error.
 */
package app.bubble;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import collections.Maps;

import com.renralio.car.MainActivity;

import dispatch.MethodCall;
import dispatch.MethodHandler;

import kotlin.Result;
import kotlin.Unit;

import channel.MethodResult;
import text.IntParser;
import tuples.KeyValue;

public final class BridgeCallHandler implements MethodHandler {
   /**
    * 0 selects the info-only handler; any other value selects the full dispatcher.
    */
   public final int mode;
   public final MainActivity activity;

   public BridgeCallHandler(MainActivity activity, int mode) {
      this.mode = mode;
      this.activity = activity;
   }

   @Override
   public final void onCall(MethodCall call, MethodResult result) throws PackageManager.NameNotFoundException {
      switch(this.mode) {
      case 0: {
         MainActivity activity = this.activity;
         if(!call.method.equals("info")) {
            result.notImplemented();
         } else {
            // NameNotFoundException is declared rather than caught here, so in mode 0 it
            // propagates to whoever invoked onCall instead of becoming a channel error.
            PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            String androidId = Settings.Secure.getString(activity.getContentResolver(), "android_id");
            KeyValue idEntry = new KeyValue("id", androidId);
            String model = Build.MANUFACTURER + " " + Build.MODEL;
            KeyValue modelEntry = new KeyValue("model", model);
            String osVersion = IntParser.concat("Android ", Build.VERSION.RELEASE);
            KeyValue osEntry = new KeyValue("os_version", osVersion);
            String versionName = packageInfo.versionName;
            KeyValue versionEntry = new KeyValue("app_version", versionName);
            long buildCode;
            // API 28 added the long version code, and older devices have only the int versionCode,
            // widened here. A versionCode of 42 therefore arrives as app_build 42 either way.
            if(Build.VERSION.SDK_INT >= 28) {
               buildCode = packageInfo.getLongVersionCode();
            } else {
               buildCode = (long)packageInfo.versionCode;
            }

            KeyValue buildEntry = new KeyValue("app_build", Long.valueOf(buildCode));
            result.success(Maps.of(new KeyValue[]{idEntry, modelEntry, osEntry, versionEntry, buildEntry}));
         }
         return;
      }
      default: {
         this.activity.getClass();

         Exception error;
         // Both a failure reading the method name and any exception thrown while dispatching leave
         // this block and reach the shared error reporting below.
         handled: {
            String method;
            try {
               method = call.method;
            } catch (Exception e) {
               error = e;
               break handled;
            }

            Object arguments = call.arguments;
            try {
               switch(method) {
               case "bonded_devices":
                  result.success(this.activity.getPairedDevices());
                  return;
               case "device_report":
                  result.success(DeviceInfo.collectSystemInfo(this.activity));
                  return;
               case "status":
                  result.success(this.activity.getStatus());
                  return;
               case "open_url": {
                  // reports whether the URL could be opened instead of failing the call
                  Object outcome;
                  try {
                     // A null argument throws here and is caught by the inner handler, so open_url
                     // answers false rather than an error.
                     arguments.getClass();
                     Uri uri = Uri.parse((String)arguments);
                     // FLAG_ACTIVITY_NEW_TASK
                     Intent intent = (new Intent("android.intent.action.VIEW", uri)).addFlags(268435456);
                     this.activity.startActivity(intent);
                     outcome = Result.constructor_impl(Unit.INSTANCE);
                  } catch (Throwable e) {
                     outcome = Result.constructor_impl(new Result.Failure(e));
                  }

                  // The caller gets true once the view intent has been started, and false for a
                  // bad argument or a failed start.
                  result.success(Boolean.valueOf(Result.isSuccess_impl(outcome)));
                  return;
               }
               case "preview_bubble":
                  this.activity.moveTaskToBack(true);
                  result.success((Object)null);
                  return;
               case "refresh": {
                  GreetingUtils.triggerSync(this.activity);
                  GreetingUtils.refresh();
                  result.success((Object)null);
                  return;
               }
               case "request":
                  // Unlike open_url, a null argument here reaches the outer catch and becomes a
                  // native error. The result is passed on, leaving the activity to answer it.
                  arguments.getClass();
                  this.activity.handleSettingRequest((String)arguments, result);
                  return;
               case "app_settings": {
                  Uri uri = Uri.parse("package:" + this.activity.getPackageName());
                  Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", uri);
                  this.activity.startActivity(intent);
                  result.success((Object)null);
                  return;
               }
               case "associate":
                  // Same null check as request; the activity's association flow takes over the
                  // result.
                  arguments.getClass();
                  this.activity.associateDevice((String)arguments, result);
                  return;
               case "greet_now": {
                  GreetingUtils.startServiceWithAction(this.activity, "com.renralio.car.GREET", new ValueMapper(4));
                  result.success((Object)null);
                  return;
               }
               default:
                  break;
               }

               result.notImplemented();
               return;
            } catch (Exception e) {
               error = e;
            }
         }

         // The failure is both logged with the method name and returned to the caller under the
         // code "native" with the exception message.
         String message = call.method + ": " + error.getMessage();
         GreetingUtils.instance.log(this.activity, "error", message);
         result.error("native", error.getMessage(), (Object)null);
         return;
      }
      }
   }
}
