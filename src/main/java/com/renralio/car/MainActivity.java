/*
 * Serves the Dart side's method calls: pairing a car through the companion device manager, listing
 * bonded Bluetooth devices, opening system settings, requesting runtime permissions and reporting
 * a status map. Calls that need a user answer, association and permission requests, park their
 * MethodResult in pendingCallbacks under a request code. The matching platform callback,
 * onActivityResult or onRequestPermissionsResult, removes that result and completes it.
 * getPairedDevices and getStatus answer at once from system services and return plain maps and
 * lists. onResume runs GreetingUtils.triggerSync each time the activity returns to the foreground.
 */
package com.renralio.car;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.companion.AssociationInfo;
import android.companion.AssociationRequest;
import android.companion.CompanionDeviceManager;
import android.companion.DeviceFilter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.MacAddress;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;

import host.HostActivity;

import compat.PlatformCalls;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import channel.MethodResult;

import tuples.KeyValue;

import collections.CollectionUtils;
import collections.EmptyList;
import collections.Maps;
import collections.Sets;

import app.bubble.AssociationCallback;
import app.bubble.BridgeCallHandler;
import app.bubble.CarFirstComparator;
import app.bubble.ClipStore;
import app.bubble.CompanionAssociator;
import app.bubble.DeviceInfo;
import app.bubble.GreetingUtils;

public final class MainActivity extends HostActivity {
   public static final int defaultCode = 0;
   /**
    * Holds each MethodResult still waiting for a platform answer, keyed by boxed request code: 101
    * for notifications, 102 for Bluetooth connect and 103 for companion association. Only one
    * result per code is kept. A newer request first completes the older one with false, so the
    * earlier caller is not left without a reply.
    */
   public final LinkedHashMap pendingCallbacks = new LinkedHashMap<>();

   /** Registers the two channels that the Dart side calls: device info, and every other method. */
   @Override
   public final void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setMethodCallHandler("com.renralio.car/device", new BridgeCallHandler(this, 0));
      this.setMethodCallHandler("com.renralio.car/app", new BridgeCallHandler(this, 1));
   }

   /**
    * Asks the companion device manager to associate with the Bluetooth device whose address equals
    * targetAddress. It answers false right away when the API level is below 26 or the service is
    * missing. Otherwise the result is stored under 103, and onActivityResult later completes it
    * with whether the user accepted.
    */
   public final void associateDevice(String targetAddress, MethodResult result) {
      // request code under which the association result is delivered
      Integer requestKey = 103;
      int sdk = Build.VERSION.SDK_INT;
      if (sdk < 26) {
         result.success(false);
         return;
      }

      CompanionDeviceManager manager = this.getSystemService(CompanionDeviceManager.class);
      if (manager == null) {
         result.success(false);
         return;
      }

      // The filter matches only the given address, and singleDevice limits the request to one
      // device, so the system dialog offers just that device.
      AssociationRequest request = PlatformCalls.singleDevice(PlatformCalls.associationRequestBuilder().addDeviceFilter((DeviceFilter) PlatformCalls.bluetoothFilterBuilder().setAddress(targetAddress).build())).build();
      Map callbacks = this.pendingCallbacks;
      // Completes any earlier association still waiting with false before this one takes its slot.
      MethodResult previous = (MethodResult) callbacks.remove(requestKey);
      if (previous != null) {
         previous.success(false);
      }

      callbacks.put(requestKey, result);
      AssociationCallback callback = new AssociationCallback(this);
      // API 33 adds the associate overload that takes an executor; older levels go through
      // CompanionAssociator with the same callback.
      if (sdk >= 33) {
         manager.associate(request, this.getMainExecutor(), callback);
         return;
      }

      CompanionAssociator.associate(manager, request, callback);
   }

   /**
    * Returns bonded devices as maps with name, address and a car flag. It returns an empty list
    * when BLUETOOTH_CONNECT is missing on API 31+ or the device has no Bluetooth adapter.
    */
   public final List getPairedDevices() {
      int sdk = Build.VERSION.SDK_INT;
      List none = EmptyList.INSTANCE;
      // checkSelfPermission returns 0 for granted. Below API 31, Bluetooth access needs no runtime
      // grant, so the check is skipped there.
      if (sdk >= 31 && this.checkSelfPermission("android.permission.BLUETOOTH_CONNECT") != 0) {
         return none;
      }

      Object service = this.getSystemService("bluetooth");
      BluetoothAdapter adapter = ((BluetoothManager) service).getAdapter();
      if (adapter == null) {
         return none;
      }

      Iterable bondedDevices = adapter.getBondedDevices();
      // A null bonded set is treated as empty, which yields an empty sorted list.
      if (bondedDevices == null) {
         bondedDevices = Sets.EMPTY;
      }

      ArrayList list = new ArrayList<>(CollectionUtils.sizeOf(bondedDevices));
      for (BluetoothDevice d : (Iterable<BluetoothDevice>) bondedDevices) {
         // A device without a Bluetooth class gets a null deviceClass and so is never flagged as a
         // car.
         BluetoothClass cls = d.getBluetoothClass();
         Integer deviceClass;
         if (cls != null) {
            deviceClass = cls.getDeviceClass();
         } else {
            deviceClass = null;
         }

         String name = d.getName();
         // Unnamed devices use their address as the name.
         if (name == null) {
            name = d.getAddress();
         }

         KeyValue nameEntry = new KeyValue("name", name);
         String address = d.getAddress();
         KeyValue addressEntry = new KeyValue("address", address);
         // 1056 = hands-free audio device, 1032 = car audio
         boolean isCar = deviceClass != null && deviceClass.intValue() == 1056 || deviceClass != null && deviceClass.intValue() == 1032;
         list.add(Maps.of(new KeyValue[]{nameEntry, addressEntry, new KeyValue("car", isCar)}));
      }

      // The list is ordered by CarFirstComparator before it is returned.
      return CollectionUtils.sorted(list, new CarFirstComparator());
   }

   /**
    * Overlay and battery open system screens and reply null at once, before the user acts, so
    * their outcome can only be read back through getStatus. Notifications and bluetooth go through
    * requestPermission, and any other name gets notImplemented.
    */
   public final void handleSettingRequest(String name, MethodResult result) {
      switch (name) {
      case "overlay":
         this.startActivity(new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION", Uri.parse("package:" + this.getPackageName())));
         result.success(null);
         return;
      case "battery":
         this.startActivity(new Intent("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS", Uri.parse("package:" + this.getPackageName())));
         result.success(null);
         return;
      case "notifications":
         this.requestPermission("android.permission.POST_NOTIFICATIONS", 33, 101, result);
         return;
      case "bluetooth":
         this.requestPermission("android.permission.BLUETOOTH_CONNECT", 31, 102, result);
         return;
      default:
         break;
      }

      result.notImplemented();
   }

   public final void requestPermission(String permission, int api, int requestCode, MethodResult result) {
      // Asks only when the API level gates the permission and it is not yet granted; otherwise it
      // replies true at once. Example: notifications on API 32 fails the 33 check and answers
      // true. On API 33 with the permission missing, the result waits under 101 for
      // onRequestPermissionsResult.
      if (Build.VERSION.SDK_INT >= api && this.checkSelfPermission(permission) != 0) {
         Integer key = requestCode;
         Map callbacks = this.pendingCallbacks;
         MethodResult previous = (MethodResult) callbacks.remove(key);
         if (previous != null) {
            previous.success(false);
         }

         callbacks.put(requestCode, result);
         this.requestPermissions(new String[]{permission}, requestCode);
         return;
      }

      result.success(true);
   }

   @Override
   public final void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      // Only the association request code is handled here. -1 is Activity.RESULT_OK, so any other
      // result code, such as a cancel, logs the other message and reports false to the waiting
      // caller.
      if (requestCode == 103) {
         boolean granted = resultCode == -1;
         String message = granted ? "Đã ghép App với xe" : "Khách huỷ ghép với xe";
         GreetingUtils.instance.log(this, "info", message);
         MethodResult callback = (MethodResult) this.pendingCallbacks.remove(103);
         if (callback != null) {
            callback.success(granted);
         }
      }
   }

   @Override
   public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      // Codes with no waiting result, such as one already completed, are ignored.
      MethodResult callback = (MethodResult) this.pendingCallbacks.remove(requestCode);
      if (callback != null) {
         Integer firstResult;
         // An empty grant array, which comes back when the request is interrupted, counts as
         // denied. Otherwise only the first entry matters, because each request asks for a single
         // permission.
         if (grantResults.length == 0) {
            firstResult = null;
         } else {
            firstResult = grantResults[0];
         }

         callback.success(firstResult != null && firstResult.intValue() == 0);
      }
   }

   @Override
   public final void onResume() {
      super.onResume();
      GreetingUtils.triggerSync(this);
   }

   /**
    * Builds one map describing the current setup. It holds the SDK level, a default mode, the
    * overlay, notification, Bluetooth and battery-optimization grants, and whether
    * GreetingService.instance is set. It also holds companion support, the associated addresses,
    * ClipStore.accIntents and the result of DeviceInfo.findAiBoxLabel.
    */
   public final Map getStatus() {
      Object service = this.getSystemService("power");
      PowerManager pm = (PowerManager) service;
      int sdk = Build.VERSION.SDK_INT;
      KeyValue sdkEntry = new KeyValue("sdk", sdk);
      PackageManager packageManager = this.getPackageManager();
      // Devices with the automotive feature, or with no telephony such as a Wi-Fi-only tablet,
      // default to car. A device that has telephony and is not automotive defaults to phone.
      String defaultMode = packageManager.hasSystemFeature("android.hardware.type.automotive")
            || !packageManager.hasSystemFeature("android.hardware.telephony") ? "car" : "phone";
      KeyValue modeEntry = new KeyValue("default_mode", defaultMode);
      KeyValue overlayEntry = new KeyValue("overlay", Settings.canDrawOverlays(this));
      // Below API 33 for notifications, and below 31 for Bluetooth connect, no runtime grant
      // exists, so these report true.
      KeyValue notificationsEntry = new KeyValue("notifications", sdk < 33 || this.checkSelfPermission("android.permission.POST_NOTIFICATIONS") == 0);
      KeyValue bluetoothEntry = new KeyValue("bluetooth", sdk < 31 || this.checkSelfPermission("android.permission.BLUETOOTH_CONNECT") == 0);
      KeyValue batteryEntry = new KeyValue("battery", pm.isIgnoringBatteryOptimizations(this.getPackageName()));
      KeyValue serviceEntry = new KeyValue("service", GreetingService.instance != null);
      KeyValue cdmEntry = new KeyValue("cdm", sdk >= 26 && this.getPackageManager().hasSystemFeature("android.software.companion_device_setup"));
      Object associated = EmptyList.INSTANCE;
      if (sdk >= 26) {
         CompanionDeviceManager cdm = this.getSystemService(CompanionDeviceManager.class);
         if (cdm != null) {
            try {
               ArrayList list;
               // API 33 exposes AssociationInfo objects, and associations without a MAC address
               // are skipped. Older levels return address strings directly. Both paths upper-case
               // with Locale.ROOT so the casing does not depend on the device language.
               if (sdk >= 33) {
                  Iterable myAssociations = cdm.getMyAssociations();
                  list = new ArrayList<>();
                  for (AssociationInfo info : (Iterable<AssociationInfo>) myAssociations) {
                     MacAddress mac = info.getDeviceMacAddress();
                     String text;
                     String upper;
                     if (mac != null && (text = mac.toString()) != null) {
                        upper = text.toUpperCase(Locale.ROOT);
                     } else {
                        upper = null;
                     }

                     if (upper != null) {
                        list.add(upper);
                     }
                  }
               } else {
                  Iterable associations = cdm.getAssociations();
                  list = new ArrayList<>(CollectionUtils.sizeOf(associations));
                  for (String address : (Iterable<String>) associations) {
                     list.add(address.toUpperCase(Locale.ROOT));
                  }
               }

               associated = list;
            } catch (Exception e) {
               // associations stay empty when they can't be read
            }
         }
      }

      return Maps.of(new KeyValue[]{sdkEntry, modeEntry, overlayEntry, notificationsEntry, bluetoothEntry, batteryEntry, serviceEntry, cdmEntry, new KeyValue("associated", associated), new KeyValue("default_acc", ClipStore.accIntents), new KeyValue("aibox", DeviceInfo.findAiBoxLabel(this, null, null))});
   }
}
