/*
 * Lists the stored recording files of one logger, draws the selected file in an embedded graph
 * fragment, and offers mail, upload, share, report and delete for it from a bottom navigation bar.
 * The host fills the list through update(list, name), which selects the first entry and asks the
 * host to load it via callback.onItemSelected; the loaded file comes back through
 * update(RecordFileEntity), which draws it. Files with method 0 are drawn in chunks of 10000
 * records, newest first, one chunk per second on the main looper. The flags onCreateGraphData and
 * forcedCancel coordinate that chunk loop with item clicks, deletion and back navigation, so a new
 * selection waits until the loop has stopped. Cursor readouts come back from the graph as message
 * 302 on graphHandler.
 */
package com.lansatec.android.tdthermo.view.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.text.Layout;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.lansatec.android.tdthermo.App;
import com.lansatec.android.tdthermo.R;
import com.lansatec.android.tdthermo.db.RecordFileEntity;
import com.lansatec.android.tdthermo.model.IDeviceInfo;
import com.lansatec.android.tdthermo.model.TdChType;
import com.lansatec.android.tdthermo.model.WsRecData;
import com.lansatec.android.tdthermo.utility.AppCommon;
import com.lansatec.android.tdthermo.utility.LogUtil;
import com.lansatec.android.tdthermo.utility.Stuff;
import com.lansatec.android.tdthermo.view.fragment.GraphFragment;
import com.lansatec.android.tdthermo.view.fragment.widget.TDConfirmDialogFragment;

import java.util.ArrayList;
import java.util.Date;

/**
 * Screen controller that holds no activity of its own; it works on the host activity obtained from
 * the callback.
 */
public class FileListView extends ViewBase {

	/**
	 * Host that supplies the activity and device info and carries out every file action by file
	 * id.
	 */
	private Callback callback = null;
	/**
	 * Entry currently shown. It stays null until a non-empty list arrives. The adapter and the
	 * click listener read its id.
	 */
	private FileListAction.FileIndex selectedFileIndex = null;
	private GraphFragment graphFragment = null;
	private BottomNavigationView bottomNav;
	private Handler graphHandler = null;
	private FileInfoAdapter listAdapter = null;
	/**
	 * The list passed to update, held by reference. Deletion removes entries from it directly, and
	 * adapter positions map onto it index for index.
	 */
	ArrayList<FileListAction.FileIndex> fileIndexesMaster;
	/**
	 * True while the chunked drawing of a method-0 file still has chunks left to post.
	 */
	private boolean onCreateGraphData = false;
	/**
	 * Request to stop the chunk loop. The loop clears it, together with onCreateGraphData, on its
	 * next tick.
	 */
	private boolean forcedCancel = false;
	/**
	 * Pending storage action. It is also passed as the permission request code, so the permission
	 * result can tell which action to resume.
	 */
	private int requestNumber;
	/**
	 * File drawn last. The readout handler reads its unit flag and channel-2 type from here.
	 */
	RecordFileEntity originalfile;
	/**
	 * Number of WSS records converted and drawn per chunk.
	 */
	private final int divValue = 10000;
	/**
	 * Index of the selection in fileIndexesMaster. Deletion uses it to pick the next entry.
	 */
	private int selectedPosition = 0;
	private int dspTopPosistion = 0;
	public final int REQUEST_PERMISSION_STORAGE_SENDMAIL = 1101;
	public final int REQUEST_PERMISSION_STORAGE_WSS = 1102;
	public final int REQUEST_PERMISSION_STORAGE_SHARE = 1103;
	public interface Callback {
		AppCompatActivity activity();
		IDeviceInfo deviceInfo();
		void onReportItemSelected(int id);
		void onSendMailItemSelected(int id);
		void onShareItemSelected(int id);
		void onWssItemSelected(int id);
		void onInfomationItemSelected(int id);
		void onDeleteItemSelected(int id);
		void onItemSelected(int id);
		void onBackActivity();
	}

	/**
	 * Handles readouts from the graph. For message 302, obj is a double[] holding the time in ms
	 * at [0] and channel values at [1..4]. Double.MAX_VALUE marks a missing value.
	 */
	Handler.Callback graphEvent = new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {

			switch (msg.what) {
				case 302:

					double values[];
					ImageView dateTimeImage = (ImageView)activity.findViewById(R.id.datetimeImageView);
					LinearLayout chLayout = (LinearLayout)activity.findViewById(R.id.chContainer);
					dateTimeImage.setVisibility(ImageView.VISIBLE);
					chLayout.setVisibility(LinearLayout.VISIBLE);

					values = (double[]) msg.obj;
					// The time is in milliseconds and is divided by 1000 to get the seconds that
					// Sa_GetTimeStr takes.
					String sText = AppCommon.Sa_GetTimeStr((long)values[0] /1000, activity.getString(R.string.ot_time_format2));
					TextView value = (TextView)activity.findViewById(R.id.dataTime);
					value.setText(sText);

					sText = "";
					for(int i = 0; i < 4; i ++)
					{
						String temp;
						if(values[i+1] != Double.MAX_VALUE)
						{
							if(i == 0)
							{
								// Fahrenheit values are formatted to two decimals and the last
								// digit is dropped, so the value is truncated rather than rounded:
								// 71.456 gives "71.46" and then "71.4". A small negative such as
								// -0.04 gives "-0.0", which is replaced by "0.0" so no minus sign
								// is shown.
								if(originalfile.realmGet$isCelsius() == false)
								{
									temp = String.format("%.2f", values[i+1]);
									sText = temp.substring(0,temp.length()-1);
									if(sText.equals("-0.0"))
									{
										sText = "0.0"+ activity.getString(R.string.ot_unit_f8);
									}
									else
										sText = sText + activity.getString(R.string.ot_unit_f8);

								}
								else
								{
									// Celsius is rounded to one decimal, e.g. 21.46 becomes
									// "21.5".
									temp = String.format("%.1f", values[i+1]);
									sText = temp + activity.getString(R.string.ot_unit_c8);
								}
							}
							else
							if(i == 1)
							{
								// A temperature on channel 2 follows the same Celsius/Fahrenheit
								// rules as channel 1.
								if(Stuff.isTemperature(originalfile.realmGet$ch2Type())) {
									if(originalfile.realmGet$isCelsius() == false)
									{
										temp = String.format("%.2f", values[i+1]);
										sText = temp.substring(0,temp.length()-1);
										if(sText.equals("-0.0"))
											sText = "0.0"+ activity.getString(R.string.ot_unit_f8);
										else
											sText = sText + activity.getString(R.string.ot_unit_f8);

									}
									else
									{
										temp = String.format("%.1f", values[i+1]);
										sText = temp + activity.getString(R.string.ot_unit_c8);
									}
								}
								else
								if(originalfile.realmGet$ch2Type() == TdChType.HUMIDITY.toValue()) {
									// For HUMIDITY the value is formatted to one decimal and the
									// last two characters are cut, leaving the whole number: 55.7
									// gives "55.7" and then "55".
									temp = String.format("%.1f", values[i+1]);
									sText = temp.substring(0,temp.length()-2);
									sText = sText + activity.getString(R.string.humidity_unit);
								}
								else
								if(originalfile.realmGet$ch2Type() == TdChType.HUMIDITY_H.toValue()) {
									// HUMIDITY_H keeps the one decimal.
									temp = String.format("%.1f", values[i+1]);
									sText = temp + activity.getString(R.string.humidity_unit);
								}

							}
						}
						else
							sText = " -----";

						// Only indexes 0 and 1 have a view here, so only the first two channels
						// are displayed.
						switch(i)
						{
							case 0:
								value = (TextView)activity.findViewById(R.id.ch1value);
								value.setText(sText);
								break;
							case 1:
								value = (TextView)activity.findViewById(R.id.ch2value);
								value.setText(sText);
								break;
						}
					}
					break;
			}
			// Returning false passes the message on to the Handler's own handleMessage, which does
			// nothing for a plain Handler.
			return false;
		}
	};

	/**
	 * Builds the whole screen at construction, so the host's activity must be able to take a
	 * content view at this point.
	 */
	public FileListView(Callback callback) {
		super(callback.activity());
		this.callback = callback;
		initView();
	}

	/*
	  ------------------------------------------------------------------
	  初期化
	  ------------------------------------------------------------------
	 */
	private void initView() {

		// The layout must be set before any findViewById below.
		activity.setContentView(R.layout.activity_file_list);
		activity.setTitle(activity.getString(R.string.devicetop_nav_file));

		setupToolbar();

		// The graph fragment comes from the layout. Giving it graphHandler routes its readout
		// messages to graphEvent.
		graphFragment = (GraphFragment)activity.getSupportFragmentManager().findFragmentById(R.id.graphFragment);
		graphHandler = new Handler(graphEvent);
		graphFragment.setParentHandler(graphHandler);


		ProgressBar progressBar = (ProgressBar)activity.findViewById(R.id.progressbar);
		progressBar.setVisibility(View.GONE);

		ListView listView = (ListView) activity.findViewById(R.id.filelist);
		// Long-pressing a row then opens the menu built in onCreateContextMenu.
		activity.registerForContextMenu(listView);

		// Tapping a different file moves the selection, refreshes the actions and the highlight,
		// and loads the file. If chunked drawing is running, it first sets forcedCancel and polls
		// every 100 ms until the loop reports it has stopped. Only then does it request the new
		// file, so two draws never run together.
		listView.setOnItemClickListener((parent, view, position, id) -> {
			LogUtil.d(String.format("<selectedPos> %d %d",position,selectedFileIndex.id));

			// 同じファイルなら何もしない
			if(fileIndexesMaster.get(position).id == selectedFileIndex.id)
				return;

			selectedFileIndex = fileIndexesMaster.get(position);
			setupBottomNavigation(selectedFileIndex);
			selectedPosition = position;
			listAdapter.notifyDataSetChanged();

			if (onCreateGraphData) {
				// 現在の処理をキャンセルして新しいデータ表示へ
				forcedCancel = true;
				// Start time of the wait, used for the 10-second limit below.
				long start = new Date().getTime();
				Handler handler = new Handler(activity.getMainLooper());
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (!onCreateGraphData) {
							callback.onItemSelected(selectedFileIndex.id);
							return;
						}
						// After 10 seconds the poll stops without loading; the new row stays
						// highlighted but its graph is not requested.
						if (new Date().getTime() > (start + 10 * 1000)) {
							// 10秒たっても onCreateGraphの処理が終わらない場合はおかしい
							return;
						}
						handler.postDelayed(this, 100);
					}
				});
			} else {
				// Clears any cancel left from an earlier back press or setGraphCancel, so the next
				// chunk loop is not stopped on its first tick.
				forcedCancel = false;
				callback.onItemSelected(selectedFileIndex.id);
			}
		});

		bottomNav = (BottomNavigationView) activity.findViewById(R.id.bottomNavigationFile);
		bottomNav.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
			@Override
			public boolean onNavigationItemSelected(MenuItem item) {
				if (selectedFileIndex == null) {
					return false;
				}
				// Passing null disables all five actions, which prevents a second tap while one
				// action is in progress. The dialogs' cancel handlers restore them through
				// updateBottomNavigation.
				setupBottomNavigation(null);
				switch (item.getItemId()) {
					case R.id.mail:
						// requestNumber has to be set before confirmExternalStorage, which both
						// chooses the action from it and uses it as the request code.
						requestNumber = REQUEST_PERMISSION_STORAGE_SENDMAIL;
						confirmExternalStorage();
						return true;
					case R.id.wss:
						requestNumber = REQUEST_PERMISSION_STORAGE_WSS;
						confirmExternalStorage();
						return true;
					case R.id.share:
						requestNumber = REQUEST_PERMISSION_STORAGE_SHARE;
						confirmExternalStorage();
						return true;
					case R.id.report:
						callback.onReportItemSelected(selectedFileIndex.id);
						return true;
					case R.id.delete:
						showDeleteConfirmationDialog();
						return true;
				}
				return false;
			}
		});

	}

	/*
	  ------------------------------------------------------------------
	  onCreateContextMenu

	  ------------------------------------------------------------------
	 */
	public void onCreateContextMenu(ContextMenu menu, final View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// The file menu is added only for the file list view.
		if (v.getId() == R.id.filelist) {
			activity.getMenuInflater().inflate(R.menu.filelist_context_menu, menu);
		}
	}

	/*
	  ------------------------------------------------------------------
    onContextItemSelected

	  ------------------------------------------------------------------
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {

		switch (item.getItemId())
		{
			case R.id.file_information:
			// The menu position indexes fileIndexesMaster directly, because the adapter rows are
			// built in the same order.
			AdapterView.AdapterContextMenuInfo cmInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			int id = fileIndexesMaster.get(cmInfo.position).id;
			callback.onInfomationItemSelected(id);
			break;
		default:
			return false;
		}

		return true;
	}

	/*
	  ------------------------------------------------------------------
    onOptionsItemSelected

	  ------------------------------------------------------------------
	 */
	public boolean onOptionsItemSelected(MenuItem item){
		// Sets forcedCancel before leaving so the chunk loop stops on its next tick. Every item is
		// reported as handled.
		switch(item.getItemId()) {
			case android.R.id.home:
				forcedCancel = true;
				callback.onBackActivity();
				break;
		}
		return true;
	}

	/**
	 * Asks before uploading to WSS, showing the first and last data dates. OK uploads by id;
	 * Cancel re-enables the actions.
	 */
	private void showUploadConfirmationDialog() {
		if (selectedFileIndex == null) return;
		String message = activity.getString(R.string.file_message_send_to_wss_confirmation) + "\n";
		message += activity.getString(R.string.setting_menu_graph_save_first_data_date);
		message += ":";
		message += Stuff.toStr.date(selectedFileIndex.firstDataUnixtime, selectedFileIndex.getSecToLocaltime(), null);
		message += "\n";
		message += activity.getString(R.string.setting_menu_graph_save_last_data_date);
		message += ":";
		message += Stuff.toStr.date(selectedFileIndex.lastDataUnixtime, selectedFileIndex.getSecToLocaltime(), null);
		TDConfirmDialogFragment dialogFragment = TDConfirmDialogFragment.newInstance(
				"",
				message
		);
		dialogFragment.setOnOkClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				callback.onWssItemSelected(selectedFileIndex.id);
			}
		});
		dialogFragment.setOnCancelClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				updateBottomNavigation();
			}
		});
		dialogFragment.show(activity.getFragmentManager(), "delete_confirmation");
	}

	/**
	 * Asks before deleting, showing the first and last data dates. It uses custom Delete/Cancel
	 * labels.
	 */
	private void showDeleteConfirmationDialog() {
		if (selectedFileIndex == null) return;
		String message = activity.getString(R.string.file_message_delete_confirmation) + "\n";
		message += activity.getString(R.string.setting_menu_graph_save_first_data_date);
		message += ":";
		message += Stuff.toStr.date(selectedFileIndex.firstDataUnixtime, selectedFileIndex.getSecToLocaltime(), null);
		message += "\n";
		message += activity.getString(R.string.setting_menu_graph_save_last_data_date);
		message += ":";
		message += Stuff.toStr.date(selectedFileIndex.lastDataUnixtime, selectedFileIndex.getSecToLocaltime(), null);
		TDConfirmDialogFragment dialogFragment = TDConfirmDialogFragment.newInstance(
				"",
				message,
				activity.getString(R.string.delete),
				activity.getString(R.string.cancel),
				true
		);
		dialogFragment.setOnOkClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Chunked drawing of the deleted file is stopped first. updateFromDelete later
				// waits for that stop before loading the next file.
				if (onCreateGraphData) {
					forcedCancel = true;
				}
				callback.onDeleteItemSelected(selectedFileIndex.id);
				fileIndexesMaster.remove(selectedFileIndex);
				// Keeps the position within range after the removal. For example, with 3 files and
				// the last one (position 2) deleted, the size becomes 2 and the position 1, so the
				// previous file is selected; otherwise the file after the deleted one moves into
				// its position.
				if (selectedPosition >= fileIndexesMaster.size()) {
					selectedPosition--;
				}
				ListView listView = activity.findViewById(R.id.filelist);
				// When the last file is gone, the list is emptied, the graph is redrawn with
				// cleared axes and the no-data message is shown.
				if (fileIndexesMaster.isEmpty()) {
					updateFromDelete(fileIndexesMaster);
					resetGraph();
					TextView textView = activity.findViewById(R.id.messageView);
					textView.setText(activity.getString(R.string.file_message_no_data));
				} else {
					selectedFileIndex = fileIndexesMaster.get(selectedPosition);
					updateFromDelete(fileIndexesMaster);
					// Scrolls the list to the new selection, with the row selectedPosition pixels
					// below the top edge.
					listView.setSelectionFromTop(selectedPosition,selectedPosition);
				}
			}
		});
		dialogFragment.setOnCancelClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				updateBottomNavigation();
			}
		});
		dialogFragment.show(activity.getFragmentManager(), "delete_confirmation");
	}


	/**
	 * Landscape shows the graph full screen with its header and scroll footer, and hides the
	 * labels, list and actions. Portrait restores them. Both orientations redraw the graph in mode
	 * 0.
	 */
	public void changeGraphView(Configuration newConfig) {
		ConstraintLayout labelContainer = (ConstraintLayout)activity.findViewById(R.id.labelContainer);
		ListView listView = (ListView)activity.findViewById(R.id.filelist);
		LinearLayout graphContainer = (LinearLayout)activity.findViewById(R.id.graphContainer);
		LinearLayout graphHeader = (LinearLayout)activity.findViewById(R.id.graphHeader);
		LinearLayout graphFooter = (LinearLayout)activity.findViewById(R.id.myscroll_layout);

		float density = activity.getResources().getDisplayMetrics().density;
		BottomNavigationView bottomNav = (BottomNavigationView)activity.findViewById(R.id.bottomNavigationFile);

		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			labelContainer.setVisibility(LinearLayout.GONE);
			listView.setVisibility(ListView.GONE);
			bottomNav.setVisibility(BottomNavigationView.GONE);
			graphHeader.setVisibility(LinearLayout.VISIBLE);
			graphFooter.setVisibility(LinearLayout.VISIBLE);
			graphFragment.setVScrollBar();

			Point size = new Point();
			activity.getWindowManager().getDefaultDisplay().getSize(size);

			graphFragment.setGraphMode_and_Redraw(0);
			graphFragment.updateHGuideLine_current();
			// Widens the channel-name column to fit the longer name while the readout is visible
			// in landscape.
			adjustChannelTextView();

		} else {
			activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			labelContainer.setVisibility(LinearLayout.VISIBLE);
			listView.setVisibility(ListView.VISIBLE);
			bottomNav.setVisibility(BottomNavigationView.VISIBLE);
			graphHeader.setVisibility(LinearLayout.GONE);
			graphFooter.setVisibility(LinearLayout.GONE);

			graphFragment.setGraphMode_and_Redraw(0);
		}
	}

	/**
	 * Sets which actions are enabled. Mail, share and delete only need a selection. Report needs
	 * method 1 or 2. WSS upload also needs a logged-in account, meaning a non-empty userID. For
	 * example, a method-0 file with a logged-in user enables mail, share and delete but not report
	 * or upload.
	 */
	private void setupBottomNavigation(FileListAction.FileIndex fileIndex) {
		boolean selected = fileIndex != null;
		int method = fileIndex != null ? fileIndex.method : -1;
		boolean isViaBle = method == 1;
		boolean isViaWifi = method == 2;
		String userId = App.getAccount().realmGet$userID();
		boolean loggedIn = !userId.isEmpty();

		Menu menu = bottomNav.getMenu();
		menu.findItem(R.id.mail).setEnabled(selected);
		menu.findItem(R.id.wss).setEnabled(loggedIn && (isViaBle || isViaWifi));
		menu.findItem(R.id.share).setEnabled(selected);

		menu.findItem(R.id.report).setEnabled(isViaBle || isViaWifi);
		menu.findItem(R.id.delete).setEnabled(selected);
	}

	/**
	 * Re-applies the enable rules for the current selection, e.g. after a dialog is cancelled.
	 */
	public void updateBottomNavigation() {
		setupBottomNavigation(selectedFileIndex);
	}

	/**
	 * Fills the list from scratch: a new adapter each time, with one fInfo row per entry in the
	 * same order, so row positions match fileIndexesMaster.
	 */
	public void update(final ArrayList<FileListAction.FileIndex> fileIndexes, String loggerName) {
		this.fileIndexesMaster = fileIndexes;

		ListView listView = (ListView)activity.findViewById(R.id.filelist);

		activity.setTitle(loggerName);

		ArrayList<fInfo> fInfoList = new ArrayList<fInfo>();
		listAdapter = new FileInfoAdapter(activity);
		listAdapter.setFInfoList(fInfoList);
		listView.setAdapter(listAdapter);

		for(int i = 0; i < fileIndexes.size(); i ++)
		{
			fInfo fileinfo = new fInfo();
			fileinfo.setId(fileIndexes.get(i).id);
			fileinfo.setMethod(fileIndexes.get(i).method);
			fileinfo.setPeriod(makeSavedDataPeriodStr(fileIndexes.get(i)));
			fInfoList.add(fileinfo);
		}

		listAdapter.notifyDataSetChanged();

		// An empty list disables every action and shows the no-data message instead of loading a
		// graph.
		if(fileIndexes.isEmpty())
		{
			setupBottomNavigation(null);
			TextView textView = (TextView)activity.findViewById(R.id.messageView);
			textView.setText(activity.getString(R.string.file_message_no_data));
		} else {
			// The first file becomes the selection. getView compares every row with it, so it must
			// be set whenever the list has rows.
			this.selectedFileIndex = fileIndexesMaster.get(0);
			updateBottomNavigation();
			// The first file is requested 100 ms later, on the looper of the calling thread,
			// rather than during this call.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					callback.onItemSelected(fileIndexes.get(0).id);
				}
			}, 100L);
		}
	}

	/**
	 * Rebuilds the rows after a deletion without touching the title or the selection, which the
	 * delete handler has already chosen.
	 */
	public void updateFromDelete(ArrayList<FileListAction.FileIndex> fileIndexes) {
		this.fileIndexesMaster = fileIndexes;
		ListView listView = (ListView)activity.findViewById(R.id.filelist);

		ArrayList<fInfo> fInfoList = new ArrayList<fInfo>();
		listAdapter = new FileInfoAdapter(activity);
		listAdapter.setFInfoList(fInfoList);
		listView.setAdapter(listAdapter);

		for(int i = 0; i < fileIndexes.size(); i ++) {
			fInfo fileinfo = new fInfo();
			fileinfo.setId(fileIndexes.get(i).id);
			fileinfo.setMethod(fileIndexes.get(i).method);
			fileinfo.setPeriod(makeSavedDataPeriodStr(fileIndexes.get(i)));
			fInfoList.add(fileinfo);
		}

		listAdapter.notifyDataSetChanged();

		if(fileIndexes.isEmpty()) {
			setupBottomNavigation(null);
		} else {
			// Checks every 100 ms until the chunk loop has stopped, then loads the current
			// selection. An empty list leaves the graph to the caller.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (onCreateGraphData) {
						graphHandler.postDelayed(this, 100L);
						return;
					}
					callback.onItemSelected(selectedFileIndex.id);
				}
			}, 100L);
		}
	}

	/**
	 * Draws the file the host loaded. It resets the readouts, finds the file's entry by id, and
	 * chooses how to draw from its method. If no id matches, it falls back to index 0.
	 */
	public void update(final RecordFileEntity file) {

		originalfile = file;

		TextView chName = (TextView)activity.findViewById(R.id.ch1name);
		chName.setText(file.realmGet$ch1Name());
		chName = (TextView)activity.findViewById(R.id.ch2name);
		chName.setText(file.realmGet$ch2Name());
		((TextView)activity.findViewById(R.id.ch1value)).setText("");
		((TextView)activity.findViewById(R.id.ch2value)).setText("");
		((TextView)activity.findViewById(R.id.dataTime)).setText("");

		int selectedPosition = 0;
		for(int i = 0; i < fileIndexesMaster.size(); i ++) {
			if(fileIndexesMaster.get(i).id == file.realmGet$id()) {
				selectedPosition = i;
				break;
			}
		}

		// Method 0 is drawn in chunks, newest first. With dataCount 25000, records 15000 to 25000
		// are drawn now. The loop then draws 5000 to 15000 on its first tick and 0 to 5000 one
		// second later, and stops on the tick after that. With dataCount 8000, one draw of 0 to
		// 8000 covers everything.
		if(fileIndexesMaster.get(selectedPosition).method == 0)	//WSS
		{
			graphFragment.resetXYOrg();
			final int initialStart = file.realmGet$dataCount() - divValue < 0 ? 0 : file.realmGet$dataCount() - divValue;
			final int end = file.realmGet$dataCount();
			drawWsDataMng(file, initialStart, end);
			// The flag is raised only after the first chunk is drawn. It tells click, delete and
			// updateFromDelete that more chunks are pending.
			onCreateGraphData = true;
			if (initialStart != 0) {
				// 残りのデータを末尾側から divValue 件ずつ順に描画する
				Handler handler;
				handler = new Handler(activity.getMainLooper());
				handler.post(new Runnable() {
					int windowStart = initialStart;
					int windowEnd = end;

					@Override
					public void run() {
						// A pending cancel ends the loop and clears both flags. This is the signal
						// the waiting pollers watch for.
						if (forcedCancel) {
							forcedCancel = false;
							onCreateGraphData = false;
							return;
						}
						// Each new window ends where the previous one started, and its start is
						// clamped at 0.
						windowEnd = windowStart;
						if (windowStart == 0) {
							onCreateGraphData = false;
							return;
						}
						windowStart = (windowStart - divValue < 0) ? 0 : windowStart - divValue;
						drawWsDataMng(file, windowStart, windowEnd);
						handler.postDelayed(this, 1000L);
					}
				});
			} else {
				onCreateGraphData = false;
			}

		} else if (fileIndexesMaster.get(selectedPosition).method == 1) {
			// Method 1 is drawn in a single pass from the raw command record and header, with the
			// axes reset first.
			graphFragment.setGraphMode(0);
			graphFragment.resetXYMaxMin();
			graphFragment.resetXYOrg();
			graphFragment.setRawGraphData(file.realmGet$cmdRecord(),file.realmGet$cmdHeader(),file.realmGet$firstDataUnixtime(), file.secToLocaltime());
			graphFragment.updateGraph(0);
			onCreateGraphData = false;
		} else if (fileIndexesMaster.get(selectedPosition).method == 2) {
			graphFragment.setGraphMode(0);
			graphFragment.resetXYMaxMin();
			graphFragment.resetXYOrg();
			// Method 2 uses the raw records when the file has no trz path, and the entity itself
			// otherwise.
			if (file.realmGet$trzPath() == null) {
				graphFragment.setRawGraphData(file.realmGet$cmdRecord(),file.realmGet$cmdHeader(),file.realmGet$firstDataUnixtime(), file.secToLocaltime());
			} else {
				graphFragment.setRawGraphData(file);
			}
			graphFragment.updateGraph(0);
			onCreateGraphData = false;
		}
		// The readout stays hidden until the graph sends its first message 302.
		ImageView dateTimeImage = (ImageView)activity.findViewById(R.id.datetimeImageView);
		LinearLayout chLayout = (LinearLayout)activity.findViewById(R.id.chContainer);
		dateTimeImage.setVisibility(ImageView.GONE);
		chLayout.setVisibility(LinearLayout.GONE);

	}

	/**
	 * Clears the axis ranges and origin and redraws. This is used once the last file has been
	 * deleted.
	 */
	public void resetGraph() {
		graphFragment.resetXYMaxMin();
		graphFragment.resetXYOrg();
		graphFragment.updateGraph(0);
	}

	/**
	 * Only raises the flag; the chunk loop notices it on its next tick, up to one second later.
	 */
	public void setGraphCancel() {
		forcedCancel = true;
	}

	/**
	 * Builds a three-line label: the first date, an arrow and the last date, separated by CRLF.
	 */
	private String makeSavedDataPeriodStr(FileListAction.FileIndex fileindex) {
		String sText = String.format("%s\r\n%s\r\n%s",
				Stuff.toStr.date(fileindex.firstDataUnixtime, fileindex.getSecToLocaltime(), null),
				activity.getString(R.string.file_list_arrow),
				Stuff.toStr.date(fileindex.lastDataUnixtime, fileindex.getSecToLocaltime(), null)
		);
		return sText;
	}

	//WSSデータの指定範囲をグラフ用データに変換して描画する
	private void drawWsDataMng(final RecordFileEntity file, int start, int end) {

		LogUtil.d(String.format("start=%d, end=%d", start, end));
		WsRecData wsdata = makeWsData(file, start, end);
		if(wsdata == null)
			return;

		// When the fragment's first channel holds no points, this is the first chunk, so the mode
		// and axes are reset before data is set. Later chunks are added onto the existing graph
		// without a reset.
		if(graphFragment.getChDataNum(0) == 0)
		{
			LogUtil.d("DrawGraph1");
			graphFragment.setGraphMode(0);
			graphFragment.resetXYMaxMin();
			graphFragment.resetXYOrg();
			graphFragment.setWsGraphData(file, wsdata);
			graphFragment.updateGraph(0);
		}
		else
		{
			LogUtil.d("DrawGraph2");
			graphFragment.setWsGraphData(file, wsdata);
			graphFragment.updateGraph(0);

		}
	}

	//WSSデータの指定範囲をRealmから取得し、グラフ用データに変換する
	private WsRecData makeWsData(final RecordFileEntity file,int start, int end)
	{
		// Builds two-channel data; channels 3 and 4 are always passed as Double.MAX_VALUE.
		WsRecData wsdata = new WsRecData();
		wsdata.setChanNum(2);
		wsdata.setCh1Name(file.realmGet$ch1Name());
		wsdata.setCh2Name(file.realmGet$ch2Name());

		long unixtime = 0;

		long dataID = -1;
		long lastunixtime = 0;
		long targettime= 0;

		// Walks records start to end-1. The interval between the first two records of a run
		// becomes the expected step (targettime).
		for(int i = start; i < end; i ++)
		{
			unixtime = file.realmGet$wssRecord().get(i).realmGet$unixtime();

			if(dataID == -1) {
				dataID = file.realmGet$wssRecord().get(i).realmGet$dataID();
				if (i < end - 1)
					targettime = file.realmGet$wssRecord().get(i + 1).realmGet$unixtime() - file.realmGet$wssRecord().get(i).realmGet$unixtime();
			} else{

				// データが途切れている場合は区切りを入れて再開する
				if(unixtime - lastunixtime != targettime) {
					// A break is inserted only when the step differs and the dataID is not the
					// next one. Example: times 0, 60, 120, 600 with IDs 1, 2, 3, 10 give a step of
					// 60; at 600 the step is 480 and ID 10 is not 4, so an empty point is added at
					// 120001 ms. The decrement then replays the record at 600 as the start of a
					// new run, with its step measured again.
					if (file.realmGet$wssRecord().get(i).realmGet$dataID() != dataID + 1) {
						wsdata.setData((lastunixtime * 1000) + 1, Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE);
						i--;
						dataID = -1;
						lastunixtime = 0;
						continue;
					}
				}

				dataID = file.realmGet$wssRecord().get(i).realmGet$dataID();
			}

			boolean isExist = false;
			// Looks back over at most the last 5 points, e.g. indexes 2, 1 and 0 when there are 3,
			// for a point with the same millisecond time.
			final int n = wsdata.getWsGraphData().size();
			final int p = n < 5 ? 0 : n - 5;
			int j;
			for(j = n - 1; j >= p; j --)
			{
				if(wsdata.getWsGraphData().get(j).date == (unixtime * 1000)) {
					isExist = true;
					break;
				}
			}

			double ch1 = Double.MAX_VALUE;
			double ch2 = Double.MAX_VALUE;

			// A null channel value stays Double.MAX_VALUE, which the graph and the readout treat
			// as missing. Present values are narrowed to float precision.
			if(file.realmGet$wssRecord().get(i).realmGet$ch1Value() != null) {
				//CH1
				ch1 = file.realmGet$wssRecord().get(i).realmGet$ch1Value().floatValue();
			}
			if(file.realmGet$wssRecord().get(i).realmGet$ch2Value() != null) {
				//CH2
				ch2 = file.realmGet$wssRecord().get(i).realmGet$ch2Value().floatValue();
			}

			// A new time is appended; a repeated time overwrites the point found at index j.
			if(isExist == false)
			{
				wsdata.setData(unixtime * 1000, ch1 ,ch2 , Double.MAX_VALUE, Double.MAX_VALUE);
			}
		    else
				wsdata.setData(j,unixtime * 1000, ch1 ,ch2 , Double.MAX_VALUE, Double.MAX_VALUE);

			lastunixtime = unixtime;
		}
		return wsdata;
	}

	/**
	 * Adapter for the file rows. Its highlight reads fileIndexesMaster at the same position, so
	 * both lists must keep the same length and order.
	 */
	public class FileInfoAdapter extends BaseAdapter {
		Context context;
		ArrayList<fInfo> fInfoList;
		LayoutInflater layoutInflater = null;
		public FileInfoAdapter(Context context)
		{
			this.context = context;

			layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public void setFInfoList(ArrayList<fInfo> fInfoList) {this.fInfoList = fInfoList;}

		@Override
		public int getCount() {
			return fInfoList.size();
		}

		@Override
		public Object getItem(int position) {
			return fInfoList.get(position);
		}

		/**
		 * The row id is the file id.
		 */
		@Override
		public long getItemId(int position) {
			return fInfoList.get(position).getId();
		}

		public View getView(final int position, View convertView, ViewGroup parent) {

			View view = null;
			// A new row view is inflated for every call; convertView is not reused.
			view = layoutInflater.inflate(R.layout.list_item_filelist, parent, false);

			if(view != null)
			{
				ImageView imageView;
				imageView = (ImageView)view.findViewById(R.id.iconImage);
				int resID = R.mipmap.ic_app_icon;
				// The icon follows the method: 0 WSS, 1 BLE, 2 Wi-Fi, and the app icon for
				// anything else.
				if(fInfoList.get(position).getMethod() == 0)
					resID = R.mipmap.ic_file_via_wss;
				else
					if(fInfoList.get(position).getMethod() == 1)
						resID = R.mipmap.ic_file_via_ble;
				else
					if(fInfoList.get(position).getMethod() == 2)
						resID = R.mipmap.ic_file_via_wifi;

				imageView.setImageResource(resID);

				TextView message =  (TextView)view.findViewById(R.id.period);
				message.setText(fInfoList.get(position).getPeriod());

				// The row of the selected file gets the selected background; all others get the
				// normal one.
				if(fileIndexesMaster.get(position).id == selectedFileIndex.id)
					view.setBackgroundResource(R.color.file_background_selected);
				else
					view.setBackgroundResource(R.color.file_background_normal);
			}
			return view;
		}

	}

	/**
	 * Display data for one row: the file id, the method and the period text.
	 */
	public class fInfo {
		long id;
		int method;
		String period;

		public long getId() {
			return id;
		}

		public void setId(long id) {
			this.id = id;
		}

		public int getMethod() {
			return this.method;
		}
		public void setMethod(int method) {this.method = method; }
		public String getPeriod() {
			return period;
		}
		public void setPeriod(String period) {
			this.period = period;
		}
	}

	/**
	 * With storage permission already granted, the pending action runs at once: mail and share go
	 * straight to the host, and upload first asks for confirmation. Otherwise the permission is
	 * requested with requestNumber as the code.
	 */
	private void confirmExternalStorage() {
		if (ActivityCompat.checkSelfPermission(
				activity,
				"android.permission.WRITE_EXTERNAL_STORAGE"
		) == PackageManager.PERMISSION_GRANTED) {
			if (requestNumber == REQUEST_PERMISSION_STORAGE_SENDMAIL) {
				callback.onSendMailItemSelected(selectedFileIndex.id);
			} else if (requestNumber == REQUEST_PERMISSION_STORAGE_WSS) {
				showUploadConfirmationDialog();
			} else if (requestNumber == REQUEST_PERMISSION_STORAGE_SHARE) {
				callback.onShareItemSelected(selectedFileIndex.id);
			}
		} else {
			ActivityCompat.requestPermissions(
					activity,
					new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
					requestNumber);
		}
	}

	/**
	 * Runs the mail action without re-checking permission, once permission has been granted.
	 */
	public void permitSendMail() {
		callback.onSendMailItemSelected(selectedFileIndex.id);
	}

	/**
	 * Runs the upload confirmation without re-checking permission.
	 */
	public void permitSendWss() { showUploadConfirmationDialog(); }

	/**
	 * Runs the share action without re-checking permission.
	 */
	public void permitShare() {
		callback.onShareItemSelected(selectedFileIndex.id);
	}

	/**
	 * Measures both channel names in their own paint and sets the name column to the wider one in
	 * pixels, rounded up: widths 83.2 and 97.6 give 84 and 98, so 98 px is used, at full parent
	 * height.
	 */
	private void adjustChannelTextView() {
		TextView ch1Name = (TextView)activity.findViewById(R.id.ch1name);
		TextView ch2Name = (TextView)activity.findViewById(R.id.ch2name);
		LinearLayout ch1namelayout = (LinearLayout)activity.findViewById(R.id.ch1namelayout);
		int length1 = (int)Math.ceil(Layout.getDesiredWidth(ch1Name.getText(), ch1Name.getPaint()));
		int length2 = (int)Math.ceil(Layout.getDesiredWidth(ch2Name.getText(), ch2Name.getPaint()));
		int maxlength = (length1 <= length2) ? length2 : length1;

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)(maxlength), ViewGroup.LayoutParams.MATCH_PARENT);
		ch1namelayout.setLayoutParams(params);
	}

}
