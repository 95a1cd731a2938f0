/*
 * Reacts to system broadcasts by logging them through GreetingUtils and, when settings allow,
 * starting the service with the GREET action. Boot actions, BOOT_COMPLETED or any entry in
 * ClipStore.bootIntents, log the boot count and a device summary. They then greet in car mode with
 * auto-greet on, or otherwise call triggerSync. A package replacement only logs and syncs. An A2DP
 * connect greets outside car mode when the device is the car chosen in settings; ACL connect and
 * disconnect are only logged; any other action greets in car mode when a config exists.
 */
package com.renralio.car;

import text.IntParser;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import compat.DeviceIntents;

import kotlin.Result;

import lambdas.CapturedLambda;

import app.bubble.ClipStore;
import app.bubble.DeviceInfo;
import app.bubble.GreetSettings;
import app.bubble.GreetingUtils;

public final class TriggerReceiver extends BroadcastReceiver {
   public static final int defaultCode = 0;

   @Override
   public final void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if (action != null) {
         // Settings are read once per broadcast from a new ClipStore, and every branch below
         // decides from this snapshot.
         ClipStore store = new ClipStore(context);
         GreetSettings settings = store.settings();
         boolean isBoot = action.equals("android.intent.action.BOOT_COMPLETED");
         GreetingUtils logger = GreetingUtils.instance;
         if (!isBoot && !ClipStore.bootIntents.contains(action)) {
            if (action.equals("android.intent.action.MY_PACKAGE_REPLACED")) {
               logger.log(context, "info", "App vừa được cập nhật");
               GreetingUtils.triggerSync(context);
               return;
            }

            boolean a2dpChanged = action.equals("android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED");
            Object fallback = null;
            if (a2dpChanged) {
               // A missing state extra yields -1, which falls through to the numbered state text
               // and never counts as connected.
               int state = intent.getIntExtra("android.bluetooth.profile.extra.STATE", -1);
               BluetoothDevice device;
               if (Build.VERSION.SDK_INT >= 33) {
                  device = (BluetoothDevice) DeviceIntents.getDevice(intent);
               } else {
                  device = (BluetoothDevice) intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
               }

               Object addressResult;
               // Reading a device's name or address can throw, for example getName raising
               // SecurityException on API 31+ without BLUETOOTH_CONNECT. The Result wrapper turns
               // any failure into null so the broadcast is still logged.
               try {
                  addressResult = Result.constructor_impl(device != null ? device.getAddress() : null);
               } catch (Throwable e) {
                  addressResult = Result.constructor_impl(new Result.Failure(e));
               }

               String address = (String) (Result.isFailure_impl(addressResult) ? null : addressResult);
               Object nameResult;
               try {
                  nameResult = Result.constructor_impl(device != null ? device.getName() : null);
               } catch (Throwable e) {
                  nameResult = Result.constructor_impl(new Result.Failure(e));
               }

               String name = (String) (!Result.isFailure_impl(nameResult) ? nameResult : fallback);
               String stateText;
               // States 0 to 3 are BluetoothProfile's disconnected, connecting, connected and
               // disconnecting; any other value is shown with its number.
               if (state != 0) {
                  if (state != 1) {
                     if (state != 2) {
                        if (state != 3) {
                           stateText = IntParser.concat("tr\u1ea1ng th\u00e1i ", state);
                        } else {
                           stateText = "\u0111ang ng\u1eaft";
                        }
                     } else {
                        stateText = "\u0111\u00e3 k\u1ebft n\u1ed1i";
                     }
                  } else {
                     stateText = "\u0111ang k\u1ebft n\u1ed1i";
                  }
               } else {
                  stateText = "\u0111\u00e3 ng\u1eaft";
               }

               logger.log(context, "broadcast", "Bluetooth A2DP " + stateText + ": " + (name == null ? "?" : name) + " (" + address + ")");
               // Greeting here needs state 2 (connected), auto-greet on and car mode off. In car
               // mode, greeting comes only from the boot and other-action paths.
               if (state == 2 && !settings.isCarMode() && settings.autoGreet) {
                  String carAddress = settings.carAddress;
                  if (carAddress == null) {
                     logger.log(context, "skip", "Chưa chọn xe trong Cài đặt");
                  } else if (!carAddress.equalsIgnoreCase(address)) {
                     logger.log(context, "skip", "Không phải xe đã chọn (" + settings.carName + ")");
                  } else {
                     String reason = IntParser.concat("k\u1ebft n\u1ed1i Bluetooth ", name != null ? name : address);
                     GreetingUtils.startServiceWithAction(context, "com.renralio.car.GREET", new CapturedLambda(4, reason));
                  }
               }
            } else if (!action.equals("android.bluetooth.device.action.ACL_CONNECTED") && !action.equals("android.bluetooth.device.action.ACL_DISCONNECTED")) {
               logger.log(context, "broadcast", action + " " + GreetingUtils.formatExtras(intent) + " (receiver tĩnh)");
               if (store.hasConfig() && settings.isCarMode() && settings.autoGreet) {
                  String reason = "ACC: ".concat(action);
                  GreetingUtils.startServiceWithAction(context, "com.renralio.car.GREET", new CapturedLambda(4, reason));
                  return;
               }
            } else {
               BluetoothDevice device;
               if (Build.VERSION.SDK_INT >= 33) {
                  device = (BluetoothDevice) DeviceIntents.getDevice(intent);
               } else {
                  device = (BluetoothDevice) intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
               }

               Object nameResult;
               try {
                  nameResult = Result.constructor_impl(device != null ? device.getName() : null);
               } catch (Throwable e) {
                  nameResult = Result.constructor_impl(new Result.Failure(e));
               }

               String name = (String) (Result.isFailure_impl(nameResult) ? null : nameResult);
               String change;
               if (action.equals("android.bluetooth.device.action.ACL_CONNECTED")) {
                  change = "kết nối";
               } else {
                  change = "ngắt";
               }

               String shownName = name == null ? "?" : name;
               Object addressResult;
               try {
                  addressResult = Result.constructor_impl(device != null ? device.getAddress() : null);
               } catch (Throwable e) {
                  addressResult = Result.constructor_impl(new Result.Failure(e));
               }

               // A failed address read prints as "null" through String.valueOf.
               logger.log(context, "broadcast", "Bluetooth " + change + ": " + shownName + " (" + String.valueOf(Result.isFailure_impl(addressResult) ? null : addressResult) + ")");
            }
         } else {
            // boot_count is read from Settings.Global and shows -1 when the setting is absent.
            logger.log(context, "broadcast", "Khởi động máy: " + action + " (#" + Settings.Global.getInt(context.getContentResolver(), "boot_count", -1) + ")");

            // A failing summary is dropped so the greet or sync below still runs.
            try {
               logger.log(context, "info", DeviceInfo.buildSummary(context));
            } catch (Throwable e) {
            }

            if (store.hasConfig() && settings.isCarMode() && settings.autoGreet) {
               GreetingUtils.startServiceWithAction(context, "com.renralio.car.GREET", new CapturedLambda(4, "khởi động máy"));
            } else {
               GreetingUtils.triggerSync(context);
            }
         }
      }
   }
}
