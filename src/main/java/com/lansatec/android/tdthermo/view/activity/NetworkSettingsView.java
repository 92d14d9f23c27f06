/*
 * Drives a network-settings screen for one logger: a device header, a wireless upload status
 * diagram, a WLAN on/off switch, the upload interval and three access-point slots, with overlays
 * shown while settings are applied or tested. The constructor inflates the layout and wires
 * listeners through initView. Each call to update rebuilds the Arguments snapshot in settings from
 * the given device info and then redraws the header, status, settings and connection sections in
 * that order. User choices go out through Callback, tagged with a 0-based slot index where
 * relevant. While an overlay is up, isMessageViewVisible makes touch and back-key handling report
 * events as consumed, so the screen underneath stays inert.
 */
package com.lansatec.android.tdthermo.view.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lansatec.android.tdthermo.App;
import com.lansatec.android.tdthermo.R;
import com.lansatec.android.tdthermo.db.WssPendingEntity;
import com.lansatec.android.tdthermo.exception.ActionException;
import com.lansatec.android.tdthermo.model.DeviceInfoType;
import com.lansatec.android.tdthermo.model.DeviceInfoWss;
import com.lansatec.android.tdthermo.model.IDeviceInfo;
import com.lansatec.android.tdthermo.model.IDeviceUpload;
import com.lansatec.android.tdthermo.model.WirelessLanStatus;
import com.lansatec.android.tdthermo.utility.Stuff;
import com.lansatec.android.tdthermo.view.fragment.widget.TDErrorDialogFragment;

import java.util.ArrayList;
import java.util.List;

public class NetworkSettingsView extends ViewBase {

/**
 * Implemented by the screen's owner. It supplies the host activity and the live device info, and
 * it receives each user action. The index arguments are the slot numbers 0, 1 or 2 passed from the
 * connection rows.
 */
public interface Callback {
  AppCompatActivity activity();

  IDeviceInfo deviceInfo();

  void onBackButtonClicked();

  void onEditWlanSelected(int index);

  void onSearchWlanSelected(int index);

  void onWpsSelected();

  void onApplyUploadInterval(int uploadIntervalSec);

  void onHistroySelected(int index);

  void onTestSelected(int index);

  void onApplyButtonSelected(int uploadIntervalSec);

  void onApplyWlanEnable(boolean isEnable);
}

/**
 * Per-update snapshot built by createArgument. Only uploadIntervalSec changes afterwards, when the
 * user confirms a choice in the interval dialog. The Apply button reads that value for Wss
 * devices.
 */
public static class Arguments {
  public DeviceInfoType type;
  public IDeviceInfo deviceInfo;
  public WssPendingEntity pending;

  public int uploadIntervalSec;

  public String ssid1;

  public String ssid2;

  public String ssid3;

  /**
   * Calls isEmpty on all three fields, so each must be non-null. A disabled slot counts as empty
   * because createArgument stores "" for it.
   */
  public boolean isAllSsidEmpty() {
    return ssid1.isEmpty() && ssid2.isEmpty() && ssid3.isEmpty();
  }
}

private Callback callback;

/**
 * Stays null until the first update. The interval row, the Apply button and the connection rows
 * all dereference it when clicked.
 */
private Arguments settings;

private ImageView loggerImageView;
private ImageView line1ImageView;
private ImageView apImageView;
private ImageView line2ImageView;
private ImageView internetImageView;
private TextView apTextView;
private TextView internetTextView;
private TextView updateDateTextView;
private TextView networkMessageTextView;
private LinearLayout networkStatusContainer;

private LinearLayout settingsContainer;

private Switch enableWlanSwitch;
private LinearLayout enableWlanContainer;
private LinearLayout uploadIntervalContainer;
private TextView uploadIntervalTextView;

private LinearLayout connectionContainer;
private LinearLayout connection1Container;
private LinearLayout connection2Container;
private LinearLayout connection3Container;
private TextView connection1Label;
private TextView connection2Label;
private TextView connection3Label;
private TextView connection1TextView;
private TextView connection2TextView;
private TextView connection3TextView;

private LinearLayout testingMessageContainer;

private LinearLayout backgroundLayout;
private LinearLayout messageContainer;
private LinearLayout informationContainer;
private TextView labelMessage;

private Button applyButton;

/**
 * Set by the show*Message methods and cleared by the hide*Message methods. dispatchTouchEvent and
 * onKeyDown use it to swallow input under an overlay.
 */
private boolean isMessageViewVisible = false;
/**
 * True only for the duration of update. Listeners that fire because of programmatic widget changes
 * use it to avoid echoing those changes back to the callback.
 */
private boolean isUpdatingView = false;

/**
 * The activity must be available from the callback before super runs, because initView uses it at
 * once to set the content view.
 */
public NetworkSettingsView(Callback callback) {
  super(callback.activity());

  this.callback = callback;

  initView();
}

/**
 * The SSID of a disabled slot is recorded as "". For example, if wlan2 is disabled but still holds
 * an SSID, ssid2 becomes "" and that row's menu offers AddNew rather than Edit. pending is filled
 * only for Wss devices and stays null for every other type.
 */
public static Arguments createArgument(IDeviceInfo wsi) {
  final Arguments args = new Arguments();
  args.deviceInfo = wsi;
  args.uploadIntervalSec = wsi.uploadInfo().getIntervalSec();
  args.ssid1 = wsi.wlan1().isEnable() ? wsi.wlan1().getSsid() : "";
  args.ssid2 = wsi.wlan2().isEnable() ? wsi.wlan2().getSsid() : "";
  args.ssid3 = wsi.wlan3().isEnable() ? wsi.wlan3().getSsid() : "";
  if (wsi.getType() == DeviceInfoType.Wss) {
    args.pending = ((DeviceInfoWss) wsi).getPending();
  }
  args.type = wsi.getType();
  return args;
}

/**
 * Must run before any update or show/hide call, since those use the fields assigned here.
 */
public void initView() {
  activity.setContentView(R.layout.activity_network_settings);
  this.setupToolbar();
  this.activity.setTitle(R.string.setting_menu_network);

  informationContainer = (LinearLayout) activity.findViewById(R.id.informationContainer);
  messageContainer = (LinearLayout) activity.findViewById(R.id.messageContainer);
  // This looks up the same id as settingsContainer below, so backgroundLayout and
  // settingsContainer refer to one view. Dimming it dims the settings block.
  backgroundLayout = (LinearLayout) activity.findViewById(R.id.settingsContainer);
  labelMessage = (TextView) activity.findViewById(R.id.labelMessage);

  networkStatusContainer = (LinearLayout) activity.findViewById(R.id.networkStatusContainer);
  loggerImageView = (ImageView) activity.findViewById(R.id.loggerImageView);
  line1ImageView = (ImageView) activity.findViewById(R.id.line1ImageView);
  apImageView = (ImageView) activity.findViewById(R.id.apImageView);
  line2ImageView = (ImageView) activity.findViewById(R.id.line2ImageView);
  internetImageView = (ImageView) activity.findViewById(R.id.internetImageView);
  networkMessageTextView = (TextView) activity.findViewById(R.id.networkMessageTextView);
  apTextView = (TextView) activity.findViewById(R.id.apTextView);
  internetTextView = (TextView) activity.findViewById(R.id.internetTextView);
  updateDateTextView = (TextView) activity.findViewById(R.id.updateDateTextView);

  settingsContainer = (LinearLayout) activity.findViewById(R.id.settingsContainer);
  enableWlanContainer = (LinearLayout) activity.findViewById(R.id.enableWlanContainer);
  enableWlanSwitch = (Switch) this.activity.findViewById(R.id.enableWlanSwitch);
  uploadIntervalContainer = (LinearLayout) activity.findViewById(R.id.uploadIntervalContainer);
  uploadIntervalTextView = (TextView) this.activity.findViewById(R.id.uploadIntervalTextView);
  uploadIntervalContainer.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        showUploadIntervalDialog(settings.deviceInfo);
      }
    });
  enableWlanSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton compoundButton, boolean enable) {
        // These visibility changes also run when update calls setChecked. The later steps of
        // update then set the final visibility of both containers.
        uploadIntervalContainer.setVisibility(enable ? View.VISIBLE : View.GONE);
        connectionContainer.setVisibility(enable ? View.VISIBLE : View.GONE);
        IDeviceInfo di = callback.deviceInfo();
        // The enable change is forwarded only if at least one of the three wlans has an SSID, read
        // from the live device info rather than settings, and only when the user made it (the
        // listener also fires when setChecked runs in updateSettingContainer).
        boolean ssidCheck = !di.wlan1().getSsid().isEmpty() || !di.wlan2().getSsid().isEmpty() ||
                            !di.wlan3().getSsid().isEmpty();
        if (ssidCheck && !isUpdatingView) {
          callback.onApplyWlanEnable(enable);
        }
      }
    });

  connectionContainer = (LinearLayout) activity.findViewById(R.id.connectionContainer);
  connection1Container = (LinearLayout) activity.findViewById(R.id.connection1Container);
  connection2Container = (LinearLayout) activity.findViewById(R.id.connection2Container);
  connection3Container = (LinearLayout) activity.findViewById(R.id.connection3Container);
  testingMessageContainer = (LinearLayout) activity.findViewById(R.id.testingMessageContainer);

  connection1Container.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        showActionDialog(0);
      }
    });

  connection2Container.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        showActionDialog(1);
      }
    });

  connection3Container.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        showActionDialog(2);
      }
    });

  connection1TextView = (TextView) activity.findViewById(R.id.connection1TextView);
  connection2TextView = (TextView) activity.findViewById(R.id.connection2TextView);
  connection3TextView = (TextView) activity.findViewById(R.id.connection3TextView);

  connection1Label = (TextView) activity.findViewById(R.id.connection1Label);
  connection2Label = (TextView) activity.findViewById(R.id.connection2Label);
  connection3Label = (TextView) activity.findViewById(R.id.connection3Label);

  // The resource is used as a format pattern with one integer, so the rows are labelled with the
  // numbers 1 to 3. updateStatusContainer uses the same pattern for the active access point.
  String text =  activity.getString(R.string.network_top_ap);
  connection1Label.setText(String.format(text, 1));
  connection2Label.setText(String.format(text, 2));
  connection3Label.setText(String.format(text, 3));

  applyButton = (Button) this.activity.findViewById(R.id.applyButton);
  applyButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Sends the interval held in settings, which may be a value the user picked but has not
        // yet applied.
        callback.onApplyButtonSelected(settings.uploadIntervalSec);
      }
    });
  // The Apply button appears only for Wss devices. For other types, changes in the interval dialog
  // and on the switch are sent immediately instead.
  applyButton.setVisibility(
          callback.deviceInfo().getType() == DeviceInfoType.Wss ?
          View.VISIBLE : View.GONE
          );
  // Sets the initial overlay state: no overlay, full opacity and the flag cleared. Every container
  // it touches has already been looked up above.
  hideApplyingMessage();
}

@Override
public boolean onOptionsItemSelected(MenuItem item) {
  if (item.getItemId() == android.R.id.home) {
    callback.onBackButtonClicked();
  }
  // Returns true for every menu item, including ones other than home.
  return true;
}

@Override
public boolean dispatchTouchEvent(MotionEvent ev) {
  // Reports the event as consumed only while an overlay is visible. Otherwise it returns false.
  if (this.isMessageViewVisible) {
    return true;
  } else {
    return false;
  }
}

@Override
public boolean onKeyDown(int keyCode, KeyEvent event) {
  if (keyCode == KeyEvent.KEYCODE_BACK) {
    // モーダル表示する場合はバックキーでは戻らない
    if (!isMessageViewVisible) {
      this.callback.onBackButtonClicked();
    }
    // The back key is always reported as handled, whether or not the callback was invoked.
    return true;
  } else {
    return false;
  }
}

public void update( final IDeviceInfo wsi) {
  // The flag is raised before any widget changes and lowered after all four redraws, so the switch
  // and interval listeners see it during this pass.
  this.isUpdatingView = true;

  this.settings = createArgument(wsi);
  this.updateHeaderContainer(wsi);
  this.updateStatusContainer(wsi);
  // Must run before updateConnectionContainer. The setChecked call inside it triggers the switch
  // listener, which changes connectionContainer visibility, and the following step then sets the
  // correct value.
  this.updateSettingContainer(wsi);
  this.updateConnectionContainer(wsi);

  this.isUpdatingView = false;
}

private void updateHeaderContainer(IDeviceInfo wsi) {
  final String sn = Stuff.toStr.serial(wsi);
  final String deviceName = Stuff.toStr.loggerName(wsi);
  final String mac = wsi.getMacAddr();

  TextView modelTextView = (TextView) activity.findViewById(R.id.modelTextView);
  TextView serialTextView = (TextView) activity.findViewById(R.id.serialTextView);
  TextView deviceNameTextView = (TextView) activity.findViewById(R.id.deviceNameTextView);
  TextView macAddressTextView = (TextView) activity.findViewById(R.id.macAddressTextView);
  TableRow macAddressRow = (TableRow) activity.findViewById(R.id.macAddressRow);

  modelTextView.setText(Stuff.toStr.model(wsi));
  serialTextView.setText(sn);
  deviceNameTextView.setText(deviceName);

  // The MAC address row is filled and shown only for Bluetooth devices and Lan devices.
  if (wsi.getType().isBluetoothDevice() || wsi.getType() == DeviceInfoType.Lan) {
    macAddressTextView.setText(mac);
    macAddressRow.setVisibility(View.VISIBLE);
  } else {
    macAddressTextView.setVisibility(View.GONE);
  }
}

private void updateStatusContainer(IDeviceInfo wsi) {

  // The connection diagram is drawn only for Bluetooth devices. For every other type the whole
  // status block is hidden.
  if (!wsi.getType().isBluetoothDevice()) {
    this.networkStatusContainer.setVisibility(View.GONE);
    return;
  }

  WirelessLanStatus status = new WirelessLanStatus(
      wsi.uploadInfo().getResult(),
      (int) wsi.uploadInfo().getLastUploadUnixtime()
      );

  WirelessLanStatus.DisplayPattern pattern = status.getResult().toDisplayPattern();

  String resultMessage = status.getResult().toString();
  String detailMessage = status.getResult().toDetailString();
  String lastUpdateDateMessage = "";
  // When a detail string exists, it goes on a second line in parentheses. A result "A" with detail
  // "B" becomes "A\n(B)".
  if (!"".equals(detailMessage)) {
    resultMessage = String.format("%s\n(%s)", resultMessage, detailMessage);
  }
  // The timestamp line stays "" when the status has no last-connect date string.
  if (!"".equals(status.getLastWirelessLanConnectDateString())) {
    lastUpdateDateMessage = String.format(
        activity.getString(R.string.network_top_updated_timestamp),
        status.getLastWirelessLanConnectDateString()
        );
  }

  String text = activity.getString(R.string.network_top_ap);
  // The access-point index is 0-based, so index 0 is shown with the number 1, matching the
  // connection row labels.
  apTextView.setText(
      String.format(text, wsi.uploadInfo().getAccessPointIndex() + 1)
      );

  final int greeeColor = App.getAppColor(R.color.result_message_success);
  final int redColor = App.getAppColor(R.color.result_message_error);
  // The icons mark where the chain logger → access point → internet broke. Failure1 marks the
  // logger as the error, Failure2 marks the first link, Failure3 marks the second link. Success
  // enables everything in green text. Unknown disables every icon and hides both text lines. Any
  // other pattern leaves the previous drawing unchanged.
  switch (pattern) {
    case Success:
      loggerImageView.setImageResource(R.mipmap.ic_network_logger_enabled);
      apImageView.setImageResource(R.mipmap.ic_network_ap_enabled);
      internetImageView.setImageResource(R.mipmap.ic_network_internet_enabled);
      line1ImageView.setImageResource(R.mipmap.ic_network_line_success);
      line2ImageView.setImageResource(R.mipmap.ic_network_line_success);
      networkMessageTextView.setText(resultMessage);
      networkMessageTextView.setTextColor(greeeColor);
      networkMessageTextView.setVisibility(View.VISIBLE);
      updateDateTextView.setText(lastUpdateDateMessage);
      updateDateTextView.setVisibility(View.VISIBLE);
      break;

    case Failure1: // Loggerまで接続できない
      loggerImageView.setImageResource(R.mipmap.ic_network_logger_error);
      apImageView.setImageResource(R.mipmap.ic_network_ap_disabled);
      internetImageView.setImageResource(R.mipmap.ic_network_internet_disabled);
      line1ImageView.setImageResource(R.mipmap.ic_network_line_disabled);
      line2ImageView.setImageResource(R.mipmap.ic_network_line_disabled);
      networkMessageTextView.setText(resultMessage);
      networkMessageTextView.setTextColor(redColor);
      networkMessageTextView.setVisibility(View.VISIBLE);
      updateDateTextView.setText(lastUpdateDateMessage);
      updateDateTextView.setVisibility(View.VISIBLE);
      break;

    case Failure2: // AcessPointまで接続できない
      loggerImageView.setImageResource(R.mipmap.ic_network_logger_enabled);
      apImageView.setImageResource(R.mipmap.ic_network_ap_disabled);
      internetImageView.setImageResource(R.mipmap.ic_network_internet_disabled);
      line1ImageView.setImageResource(R.mipmap.ic_network_line_error);
      line2ImageView.setImageResource(R.mipmap.ic_network_line_disabled);
      networkMessageTextView.setText(resultMessage);
      networkMessageTextView.setTextColor(redColor);
      networkMessageTextView.setVisibility(View.VISIBLE);
      updateDateTextView.setText(lastUpdateDateMessage);
      updateDateTextView.setVisibility(View.VISIBLE);
      break;

    case Failure3: // サーバまで接続できない
      loggerImageView.setImageResource(R.mipmap.ic_network_logger_enabled);
      apImageView.setImageResource(R.mipmap.ic_network_ap_enabled);
      internetImageView.setImageResource(R.mipmap.ic_network_internet_disabled);
      line1ImageView.setImageResource(R.mipmap.ic_network_line_success);
      line2ImageView.setImageResource(R.mipmap.ic_network_line_error);
      networkMessageTextView.setText(resultMessage);
      networkMessageTextView.setTextColor(redColor);
      networkMessageTextView.setVisibility(View.VISIBLE);
      updateDateTextView.setText(lastUpdateDateMessage);
      updateDateTextView.setVisibility(View.VISIBLE);
      break;

    case Unknown:
      loggerImageView.setImageResource(R.mipmap.ic_network_logger_disabled);
      apImageView.setImageResource(R.mipmap.ic_network_ap_disabled);
      internetImageView.setImageResource(R.mipmap.ic_network_internet_disabled);
      line1ImageView.setImageResource(R.mipmap.ic_network_line_disabled);
      line2ImageView.setImageResource(R.mipmap.ic_network_line_disabled);
      networkMessageTextView.setVisibility(View.GONE);
      updateDateTextView.setVisibility(View.GONE);
      break;

    default:
      break;
  }
}

private void updateSettingContainer(IDeviceInfo wsi) {
  settingsContainer.setVisibility(View.VISIBLE);

  final DeviceInfoType type = wsi.getType();
  final boolean isUploadEnable = wsi.isUploadEnable();

  // The on/off switch is offered only for Bluetooth and Lan devices. For Bluetooth and Lan
  // devices, setChecked fires the listener, but isUpdatingView stops the change from reaching the
  // callback.
  if (!type.isBluetoothDevice() && type != DeviceInfoType.Lan) {

    // 無線LANのON/OFFスイッチを非表示
    enableWlanContainer.setVisibility(View.GONE);

  } else {
    // 無線LANのON/OFFスイッチを表示
    enableWlanSwitch.setChecked(isUploadEnable);
    enableWlanContainer.setVisibility(View.VISIBLE);
  }

  this.updateUploadIntervalView(wsi.uploadInfo().getIntervalSec());

  // This overrides the visibility set by the switch listener. The interval row shows when upload
  // is enabled, or always for Wss devices. For example, a Lan device with upload disabled hides
  // it.
  if (!isUploadEnable && type != DeviceInfoType.Wss) {
    uploadIntervalContainer.setVisibility(View.GONE);
  } else {
    uploadIntervalContainer.setVisibility(View.VISIBLE);
  }
}

private void updateUploadIntervalView(int uploadIntervalSec) {
  uploadIntervalTextView.setText(Stuff.toStr.uploadInterval(uploadIntervalSec));
}

private void updateConnectionContainer(IDeviceInfo wsi) {
  // A null or empty SSID is shown as the localized "none" text through getSsidString. The raw
  // device SSIDs are used here even for disabled slots.
  this.connection1TextView.setText(this.getSsidString(wsi.wlan1().getSsid()));
  this.connection2TextView.setText(this.getSsidString(wsi.wlan2().getSsid()));
  this.connection3TextView.setText(this.getSsidString(wsi.wlan3().getSsid()));

  // The access-point rows show only for non-Wss devices with upload enabled. This value overrides
  // whatever the switch listener set during the same update.
  connectionContainer.setVisibility((wsi.getType() != DeviceInfoType.Wss && wsi.isUploadEnable()) ? View.VISIBLE : View.GONE);
}

private String getSsidString(String ssid) {
  if (ssid == null || "".equals(ssid)) {
    return App.getAppString(R.string.setting_none);
  } else {
    return ssid;
  }
}

/**
 * Undoes showApplyingMessage: the three sections return to full opacity and both overlays are
 * hidden.
 */
public void hideApplyingMessage() {
  this.isMessageViewVisible = false;

  informationContainer.setAlpha(1f);
  backgroundLayout.setAlpha(1f);
  connectionContainer.setAlpha(1f);
  messageContainer.setVisibility(View.GONE);
  testingMessageContainer.setVisibility(View.GONE);
}

/**
 * The sections stay visible but are dimmed to half opacity under the message. Focus moves to the
 * serial label, and touches and back presses are swallowed until hideApplyingMessage runs.
 */
public void showApplyingMessage(String message) {
  this.isMessageViewVisible = true;
  labelMessage.setText(message);

  final TextView ft = (TextView) activity.findViewById(R.id.labelSerial);
  ft.requestFocus();
  informationContainer.setAlpha(0.5f);
  backgroundLayout.setAlpha(0.5f);
  connectionContainer.setAlpha(0.5f);
  messageContainer.setVisibility(View.VISIBLE);
  testingMessageContainer.setVisibility(View.GONE);
}

/**
 * This makes connectionContainer visible regardless of device type or upload state. Only the next
 * update restores the visibility rule from updateConnectionContainer.
 */
public void hideTestingMessage() {
  this.isMessageViewVisible = false;
  messageContainer.setVisibility(View.GONE);
  settingsContainer.setVisibility(View.VISIBLE);
  connectionContainer.setVisibility(View.VISIBLE);
  testingMessageContainer.setVisibility(View.GONE);
}

/**
 * Unlike the applying overlay, this hides the settings and connection sections entirely rather
 * than dimming them.
 */
public void showTestingMessage() {
  this.isMessageViewVisible = true;
  final TextView ft = (TextView) activity.findViewById(R.id.labelSerial);
  ft.requestFocus();
  messageContainer.setVisibility(View.GONE);
  settingsContainer.setVisibility(View.GONE);
  connectionContainer.setVisibility(View.GONE);
  testingMessageContainer.setVisibility(View.VISIBLE);
}

@Override
public void showErrorMessage(ActionException e) {
  // The dialog goes through the platform fragment manager of the activity under the tag
  // "error_dialog".
  TDErrorDialogFragment.newInstance(e).show(this.activity.getFragmentManager(), "error_dialog");
}

public void onEndTest(IDeviceUpload du) {
}

/**
 * The menu depends on whether the slot has an SSID in settings and on whether the device is
 * Bluetooth. A Bluetooth device with an SSID in slot 0 gets Edit, Search, Wps, History and Test. A
 * non-Bluetooth device with an empty slot gets only AddNew and History. An index outside 0 to 2 is
 * treated as an empty slot.
 */
private void showActionDialog(final int index) {
  String ssid;
  switch (index) {
    case 0:
      ssid = settings.ssid1;
      break;
    case 1:
      ssid = settings.ssid2;
      break;
    case 2:
      ssid = settings.ssid3;
      break;
    default:
      ssid = "";
      break;
  }
  final boolean hasSsid = (ssid != null && !"".equals(ssid));

  AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);

  final ArrayList<ActionListAdapter.ActionListItem> menu = new ArrayList<ActionListAdapter.ActionListItem>();
  if (hasSsid) {
    menu.add(new ActionListAdapter.ActionListItem(ActionMenu.Edit));
  } else {
    menu.add(new ActionListAdapter.ActionListItem(ActionMenu.AddNew));
  }
  if (settings.type.isBluetoothDevice()) {
    menu.add(new ActionListAdapter.ActionListItem(ActionMenu.Search));
  }
  if (settings.type.isBluetoothDevice()) {
    menu.add(new ActionListAdapter.ActionListItem(ActionMenu.Wps));
  }
  menu.add(new ActionListAdapter.ActionListItem(ActionMenu.History));
  if (hasSsid && settings.type.isBluetoothDevice()) {
    menu.add(new ActionListAdapter.ActionListItem(ActionMenu.Test));
  }
  // The click position is mapped back through the same menu list the adapter was built from, so
  // the order of the add calls above decides which item each position means.
  builder.setAdapter(
      new ActionListAdapter(this.activity, menu),
      new DialogInterface.OnClickListener() {
    @Override
    public void onClick(DialogInterface dialog, int itemNo) {
      dialog.dismiss();
      switch (menu.get(itemNo).getMenu()) {
        // Adding and editing lead to the same callback. Whether a slot is new can be told only
        // from its SSID.
        case AddNew:
        case Edit:
          callback.onEditWlanSelected(index);
          break;
        case Search:
          callback.onSearchWlanSelected(index);
          break;
        case Wps:
          callback.onWpsSelected();
          break;
        case History:
          callback.onHistroySelected(index);
          break;
        case Test:
          callback.onTestSelected(index);
          break;
        default:
          break;
      }
    }
  }
      );

  AlertDialog alertDialog = builder.create();
  // The title-less feature is requested before show, because window features must be requested
  // before the dialog content is installed.
  alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
  alertDialog.setTitle("");
  alertDialog.show();
  alertDialog.setCanceledOnTouchOutside(true);
}

private void showUploadIntervalDialog(IDeviceInfo wsi) {
  Integer deviceIntervalSec = null;
  Integer penindgIntervalSec = null;
  // Only Wss devices pass the device interval to the item list. They also pass the pending
  // interval when settings.pending reports a network change waiting. For every other type both
  // stay null.
  if (wsi.getType() == DeviceInfoType.Wss) {
    if (settings.pending.hasNetworkPending) {
      penindgIntervalSec = settings.pending.uploadIntervalSec;
    }
    deviceIntervalSec = wsi.uploadInfo().getIntervalSec();
  }

  final ArrayAdapter<NetworkSettingsMenu.UploadInterval> adapter =
      new ArrayAdapter<NetworkSettingsMenu.UploadInterval>(
          this.activity,
          android.R.layout.simple_list_item_single_choice);

  adapter.addAll(NetworkSettingsMenu.UploadInterval.createItems(deviceIntervalSec,
                                                                penindgIntervalSec));

  // The preselected row comes from settings.uploadIntervalSec. After an earlier confirmed choice,
  // this can differ from the device's own interval.
  final int selectedIntervalSec = this.settings.uploadIntervalSec;
  final String title = this.activity.getString(R.string.network_top_upload_interval);
  final int selectedItemIndex =
      NetworkSettingsMenu.UploadInterval.getItemIndex(selectedIntervalSec);

  androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this.activity);
  builder.setTitle(title);
  builder.setSingleChoiceItems(adapter, selectedItemIndex,
                               new DialogInterface.OnClickListener() {

    @Override
    public void onClick(DialogInterface dialog, int which) {
      // 選択位置はOKボタン押下時に参照するためリストのタグに保持する
      ((androidx.appcompat.app.AlertDialog) dialog).getListView().setTag(new Integer(which));
    }
  });

  builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
    @Override
    public void onClick(DialogInterface dialog, int which) {
      androidx.appcompat.app.AlertDialog alert = (androidx.appcompat.app.AlertDialog) dialog;
      ListView lv = alert.getListView();
      // The tag is set only when the user taps a row, so pressing OK without tapping leaves it
      // null. In that case nothing changes and the dialog just closes.
      Integer selectedItemIndex = (Integer) lv.getTag();
      if (selectedItemIndex != null) {
        int sec = adapter.getItem(selectedItemIndex).getSec();
        settings.uploadIntervalSec = sec;
        updateUploadIntervalView(sec);

        // Non-Wss devices apply the new interval immediately through the callback. For Wss devices
        // the value only updates settings and the label, and it is sent later by the Apply button.
        if (!isUpdatingView &&
            settings.deviceInfo.getType() != DeviceInfoType.Wss) {
          callback.onApplyUploadInterval(sec);
        }
      }
      dialog.dismiss();
    }
  });

  // Cancel leaves settings and the displayed interval unchanged.
  builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
    @Override
    public void onClick(DialogInterface dialog, int which) {
      dialog.dismiss();
    }
  });

  builder.show();
}

} //__END_OF_NetworkSettingsView
