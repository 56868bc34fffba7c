/*
 * Gives typed access to the twenty-two views of the activity_device_control layout under a
 * ScrollView root: seven buttons, ten text views, an input field, an expandable list, a progress
 * bar and two linear layouts. inflate builds the tree and passes it to bind, which resolves every
 * child by id in a fixed order. The holder is created only when all of them are found; otherwise
 * bind throws, naming the first missing id.
 */
package com.elmeno.ncomgateway.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elmeno.ncomgateway.R;

public final class ActivityDeviceControlBinding implements ViewBinding {
  /**
   * The layout's root, cast to ScrollView in bind; getRoot hands it out as the view to display.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button btDebug;

  @NonNull
  public final Button btFirmwareUpgrade;

  @NonNull
  public final Button btScanTest;

  @NonNull
  public final Button btScanToConnect;

  @NonNull
  public final Button btStartUpdate;

  @NonNull
  public final TextView demoversion;

  @NonNull
  public final EditText etInput;

  /**
   * An ExpandableListView shows nothing until the caller sets an adapter on it; the holder only
   * stores the reference.
   */
  @NonNull
  public final ExpandableListView gattServicesList;

  /**
   * R.id.ll_1 is the same id constant that ActivityTempDebugBinding looks up. Each holder searches
   * only under its own root, so the two layouts do not clash.
   */
  @NonNull
  public final LinearLayout ll1;

  @NonNull
  public final LinearLayout ll3;

  @NonNull
  public final ProgressBar progressbarFile;

  @NonNull
  public final TextView sdkversion;

  @NonNull
  public final Button selectXml;

  @NonNull
  public final Button sendLog;

  @NonNull
  public final TextView tvBattery;

  @NonNull
  public final TextView tvConnectionState;

  @NonNull
  public final TextView tvDeviceAddress;

  @NonNull
  public final TextView tvDeviceName;

  @NonNull
  public final TextView tvDisplayResult;

  @NonNull
  public final TextView tvSelectFilePath;

  @NonNull
  public final TextView tvUpdateProgress;

  @NonNull
  public final TextView tvUpdateState;

  /**
   * Takes views that bind has already checked; the constructor itself does no checks, which is why
   * it stays private.
   */
  private ActivityDeviceControlBinding(@NonNull ScrollView rootView, @NonNull Button btDebug,
      @NonNull Button btFirmwareUpgrade, @NonNull Button btScanTest,
      @NonNull Button btScanToConnect, @NonNull Button btStartUpdate,
      @NonNull TextView demoversion, @NonNull EditText etInput,
      @NonNull ExpandableListView gattServicesList, @NonNull LinearLayout ll1,
      @NonNull LinearLayout ll3, @NonNull ProgressBar progressbarFile,
      @NonNull TextView sdkversion, @NonNull Button selectXml, @NonNull Button sendLog,
      @NonNull TextView tvBattery, @NonNull TextView tvConnectionState,
      @NonNull TextView tvDeviceAddress, @NonNull TextView tvDeviceName,
      @NonNull TextView tvDisplayResult, @NonNull TextView tvSelectFilePath,
      @NonNull TextView tvUpdateProgress, @NonNull TextView tvUpdateState) {
    this.rootView = rootView;
    this.btDebug = btDebug;
    this.btFirmwareUpgrade = btFirmwareUpgrade;
    this.btScanTest = btScanTest;
    this.btScanToConnect = btScanToConnect;
    this.btStartUpdate = btStartUpdate;
    this.demoversion = demoversion;
    this.etInput = etInput;
    this.gattServicesList = gattServicesList;
    this.ll1 = ll1;
    this.ll3 = ll3;
    this.progressbarFile = progressbarFile;
    this.sdkversion = sdkversion;
    this.selectXml = selectXml;
    this.sendLog = sendLog;
    this.tvBattery = tvBattery;
    this.tvConnectionState = tvConnectionState;
    this.tvDeviceAddress = tvDeviceAddress;
    this.tvDeviceName = tvDeviceName;
    this.tvDisplayResult = tvDisplayResult;
    this.tvSelectFilePath = tvSelectFilePath;
    this.tvUpdateProgress = tvUpdateProgress;
    this.tvUpdateState = tvUpdateState;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Shortcut that inflates without a parent, so the inflater creates no layout params for the root
   * until it is added to a container.
   */
  @NonNull
  public static ActivityDeviceControlBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDeviceControlBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent while forbidding attachment lets the inflater create layout params for
    // the root from the parent. The view is then attached by hand, so the tree returned here is
    // always this layout's root and bind can cast it. A true flag with a null parent fails at
    // addView.
    View root = inflater.inflate(R.layout.activity_device_control, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDeviceControlBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id before searching. The first null breaks out of the labelled block with
    // id still naming that view, and the remaining lookups are skipped.
    missingId: {
      id = R.id.bt_debug;
      // Returns null when no view under the root carries this id.
      Button btDebug = ViewBindings.findChildViewById(rootView, id);
      if (btDebug == null) {
        break missingId;
      }

      id = R.id.bt_firmware_upgrade;
      Button btFirmwareUpgrade = ViewBindings.findChildViewById(rootView, id);
      if (btFirmwareUpgrade == null) {
        break missingId;
      }

      id = R.id.bt_scan_test;
      Button btScanTest = ViewBindings.findChildViewById(rootView, id);
      if (btScanTest == null) {
        break missingId;
      }

      id = R.id.bt_scan_to_connect;
      Button btScanToConnect = ViewBindings.findChildViewById(rootView, id);
      if (btScanToConnect == null) {
        break missingId;
      }

      id = R.id.bt_start_update;
      Button btStartUpdate = ViewBindings.findChildViewById(rootView, id);
      if (btStartUpdate == null) {
        break missingId;
      }

      id = R.id.demoversion;
      TextView demoversion = ViewBindings.findChildViewById(rootView, id);
      if (demoversion == null) {
        break missingId;
      }

      id = R.id.et_input;
      EditText etInput = ViewBindings.findChildViewById(rootView, id);
      if (etInput == null) {
        break missingId;
      }

      id = R.id.gatt_services_list;
      // The generic lookup returns whatever type the assignment asks for. If the view with this id
      // were of another class, the assignment would fail with a ClassCastException rather than
      // yield null.
      ExpandableListView gattServicesList = ViewBindings.findChildViewById(rootView, id);
      if (gattServicesList == null) {
        break missingId;
      }

      id = R.id.ll_1;
      LinearLayout ll1 = ViewBindings.findChildViewById(rootView, id);
      if (ll1 == null) {
        break missingId;
      }

      id = R.id.ll_3;
      LinearLayout ll3 = ViewBindings.findChildViewById(rootView, id);
      if (ll3 == null) {
        break missingId;
      }

      id = R.id.progressbar_file;
      ProgressBar progressbarFile = ViewBindings.findChildViewById(rootView, id);
      if (progressbarFile == null) {
        break missingId;
      }

      id = R.id.sdkversion;
      TextView sdkversion = ViewBindings.findChildViewById(rootView, id);
      if (sdkversion == null) {
        break missingId;
      }

      id = R.id.select_xml;
      Button selectXml = ViewBindings.findChildViewById(rootView, id);
      if (selectXml == null) {
        break missingId;
      }

      id = R.id.send_log;
      Button sendLog = ViewBindings.findChildViewById(rootView, id);
      if (sendLog == null) {
        break missingId;
      }

      id = R.id.tv_battery;
      TextView tvBattery = ViewBindings.findChildViewById(rootView, id);
      if (tvBattery == null) {
        break missingId;
      }

      id = R.id.tv_connection_state;
      TextView tvConnectionState = ViewBindings.findChildViewById(rootView, id);
      if (tvConnectionState == null) {
        break missingId;
      }

      id = R.id.tv_device_address;
      TextView tvDeviceAddress = ViewBindings.findChildViewById(rootView, id);
      if (tvDeviceAddress == null) {
        break missingId;
      }

      id = R.id.tv_device_name;
      TextView tvDeviceName = ViewBindings.findChildViewById(rootView, id);
      if (tvDeviceName == null) {
        break missingId;
      }

      id = R.id.tv_display_result;
      TextView tvDisplayResult = ViewBindings.findChildViewById(rootView, id);
      if (tvDisplayResult == null) {
        break missingId;
      }

      id = R.id.tv_select_file_path;
      TextView tvSelectFilePath = ViewBindings.findChildViewById(rootView, id);
      if (tvSelectFilePath == null) {
        break missingId;
      }

      id = R.id.tv_update_progress;
      TextView tvUpdateProgress = ViewBindings.findChildViewById(rootView, id);
      if (tvUpdateProgress == null) {
        break missingId;
      }

      id = R.id.tv_update_state;
      TextView tvUpdateState = ViewBindings.findChildViewById(rootView, id);
      if (tvUpdateState == null) {
        break missingId;
      }

      // Reached only when all twenty-two lookups succeeded; the cast requires the inflated root to
      // be a ScrollView.
      return new ActivityDeviceControlBinding((ScrollView) rootView, btDebug, btFirmwareUpgrade,
          btScanTest, btScanToConnect, btStartUpdate, demoversion, etInput, gattServicesList, ll1,
          ll3, progressbarFile, sdkversion, selectXml, sendLog, tvBattery, tvConnectionState,
          tvDeviceAddress, tvDeviceName, tvDisplayResult, tvSelectFilePath, tvUpdateProgress,
          tvUpdateState);
    }
    // For example, if bt_debug is found but bt_firmware_upgrade is not, id is
    // R.id.bt_firmware_upgrade here, and the message ends with its resource name in the form
    // package:id/bt_firmware_upgrade.
    String missingId = rootView.getResources().getResourceName(id);
    // Throws rather than returning null, so callers never receive a holder with empty fields.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
