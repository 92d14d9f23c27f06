/*
 * Edits the warning-notification settings: sound on or off, vibration on or off, volume and which
 * alarm sound to use. The constructor copies the given Arguments into plain fields, turning the
 * volume into a 0-100 integer. It then looks up the widgets and wires their listeners, and finally
 * pushes the fields into the widgets through update. Each listener writes a field and then redraws
 * from the fields, or plays a short test sound. getCurrentValues builds a new Arguments from the
 * fields, and isModifyValues compares that result against the Arguments the screen was opened
 * with.
 */
package com.lansatec.android.tdthermo.view.activity;

import android.content.DialogInterface;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.lansatec.android.tdthermo.R;
import com.lansatec.android.tdthermo.utility.LogUtil;
import com.lansatec.android.tdthermo.utility.WarningSoundPlayer;

import java.util.ArrayList;

/**
 * 警告通知 View
 *
 */
public class WarningNotificationView extends ViewBase {

	// ---------------------------------------------------------------------------------------------

	private static int TEST_SOUND_PLAY_DURATION_MS = 2000;

	/**
	 * Supplied by the host: getActivity provides the activity passed to the base constructor and
	 * used for strings and the sound dialog, and onBackButtonClicked receives the toolbar home
	 * tap.
	 */
	public interface Callback {
		void onBackButtonClicked();
		AppCompatActivity getActivity();
	}

	// ---------------------------------------------------------------------------------------------
	// Fields
	// ---------------------------------------------------------------------------------------------

	private Callback callback;
	/**
	 * Opening values, kept unchanged so isModifyValues can compare the current state against them.
	 */
	private final Arguments orgArg;

	private Switch enableSoundSwitch;		// 音による通知
	private Switch enableVibrationSwitch;	// 振動による通知
	private SeekBar soundVolumeSeekBar;		// ボリューム
	private LinearLayout enableSoundSubContainer;	// 「音による通知」ONの時に表示 ON→View.VISIBLE, OFF→View.GONE

	private LinearLayout soundTypeContainer;	// 通知音容器
	private TextView soundTextView;			// 通知音テキスト

	// 設定値
	private boolean isSoundEnabled = false;		// 音による通知 ON/OFF
	private boolean isVibrationEnabled = false;	// 振動による通知 ON/OFF
	/**
	 * Position in soundList, not a sound ID; updateContentsView, getCurrentValues and
	 * playWarningSound all index soundList with it, so the list must hold an entry at this
	 * position.
	 */
	private int selectedSoundListIndex = 0;		// 使用する音のリストINDEX番号

	/**
	 * Changes only when a seek bar drag ends; getCurrentValues divides it back into a 0.0-1.0
	 * fraction.
	 */
	int volume = 0;				// 設定値として保存されるボリューム値(0-100)
	// ---------------------------------------------------------------------------------------------
	// Life Cycle
	// ---------------------------------------------------------------------------------------------

	private ArrayList<WarningSoundPlayer.WarningSound> soundList = new ArrayList<>();

	public WarningNotificationView(Callback callback, Arguments orgArg) {
		super(callback.getActivity());
		this.callback = callback;
		this.orgArg = orgArg;
		// Must be assigned before getSoundListIndexByID runs below, since that lookup searches
		// this list.
		this.soundList = orgArg.soundList;
		// soundVolume is a 0.0–1.0 fraction; scaling by 100 gives the seek bar range, e.g. 0.75
		// becomes 75. Rounded, as the float 0.53 times 100 is just under 53.
		this.volume = Math.round(orgArg.soundVolume * 100);
		this.isSoundEnabled = orgArg.soundEnable;
		this.isVibrationEnabled = orgArg.viblate;
		this.selectedSoundListIndex = getSoundListIndexByID(orgArg.soundID);
		// initView must run before update, because updateContentsView writes to the widgets that
		// initView looks up.
		initView();
		this.update(orgArg);

	}

	// ---------------------------------------------------------------------------------------------
	// Methods
	// ---------------------------------------------------------------------------------------------
	/* Private */
	private void initView() {
		// The layout is set first so the findViewById calls below can find its widgets.
		activity.setContentView(R.layout.activity_warning_notification);
		setupToolbar();

		activity.setTitle(R.string.app_settings_warning_operation);
		// 音による通知 ON/OFF
		enableSoundSwitch = (Switch) activity.findViewById(R.id.enableSoundSwitch);
		enableSoundSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The field is the source of truth; updateContentsView then also shows or hides
				// the sound sub-settings.
				isSoundEnabled = isChecked;
				updateContentsView();
			}
		});
		// 振動による通知 ON/OFF
		enableVibrationSwitch = (Switch) activity.findViewById(R.id.enableVibrationSwitch);
		enableVibrationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Stores the new state and redraws the screen from the fields.
				isVibrationEnabled = isChecked;
				updateContentsView();
			}
		});

		// ボリューム
		soundVolumeSeekBar = (SeekBar) activity.findViewById(R.id.soundVolumeSeekBar);

		// 「音による通知」ONの時に表示
		enableSoundSubContainer = (LinearLayout) activity.findViewById(R.id.enableSoundSubContainer);

		// 通知音項目
		soundTypeContainer = (LinearLayout) activity.findViewById(R.id.soundTypeContainer);
		// The whole row is clickable, not only the title text.
		soundTypeContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSoundSelectDialog();	// 通知音設定アラートを表示して音を選ばせる
			}
		});

		// 通知音値
		soundTextView = (TextView) activity.findViewById(R.id.soundTextView);

		soundVolumeSeekBar = (SeekBar) activity.findViewById(R.id.soundVolumeSeekBar);
		// progress uses the same 0-100 scale as volume, so no conversion is needed.
		soundVolumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Read only when the finger lifts, so the test sound plays once per drag rather
				// than on every step.
				volume = seekBar.getProgress();
				playWarningSound();	// 音量が変化したらテスト再生する
			}
		});
	}

	// ---------------------------------------------------------------------------------------------
	// Override Method
	// ---------------------------------------------------------------------------------------------
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// Only the toolbar home item is handled, yet true is returned for every item.
		switch (id) {
			case android.R.id.home:
				callback.onBackButtonClicked();
				break;
		}
		return true;
	}
	// ---------------------------------------------------------------------------------------------
	// Public Method
	// ---------------------------------------------------------------------------------------------
	public static class Arguments {
		int soundID;	// 音ID
		boolean soundEnable;	// 音による通知有効/無効
		float soundVolume;	// 音量
		boolean viblate;	// 振動による通知有効/無効
		ArrayList<WarningSoundPlayer.WarningSound> soundList;	// 警告通知設定に表示する音のリスト

		@Override
		public boolean equals(Object other) {
			if (this == other) return true;
			if (!(other instanceof Arguments)) return false;
			Arguments right = (Arguments) other;
			if (this.soundID != right.soundID) return false;
			if (this.viblate != right.viblate) return false;
			// Exact float comparison: an opening volume such as 0.753 becomes 75 and then 0.75, so
			// it counts as changed even if the user never moved the bar.
			if (this.soundVolume != right.soundVolume) return false;
			if (this.soundEnable != right.soundEnable) return false;
			// soundList takes no part in equality; only the four settings do.
			return true;
		}
	}


	/**
	 * The argument is not read; the screen is redrawn from the fields the constructor already set.
	 */
	public void update(Arguments arg) {
		// スイッチ表示を設定
		updateContentsView();
	}

	/**
	 * True when any of sound ID, sound on/off, volume or vibration differs from the opening
	 * values.
	 */
	public boolean isModifyValues() {
		Arguments current = getCurrentValues();
		return !current.equals(this.orgArg);
	}

	public Arguments getCurrentValues() {
		Arguments arg = new Arguments();
		// Turns the list position back into the sound's ID for storage.
		arg.soundID = soundList.get(selectedSoundListIndex).getId();
		arg.soundEnable = isSoundEnabled;
		// Dividing by 100.0 rather than 100 keeps the fraction: 75 becomes 0.75, where integer
		// division would give 0.
		arg.soundVolume = (float)(volume/100.0);
		arg.viblate = isVibrationEnabled;
		return arg;
	}

	// ---------------------------------------------------------------------------------------------
	// Private Method
	// ---------------------------------------------------------------------------------------------

	// 画面を更新する
	private void updateContentsView() {
		// 音による通知の状態
		enableSoundSwitch.setChecked(this.isSoundEnabled);
		// The volume and sound-choice controls exist only while sound is enabled.
		if (this.isSoundEnabled) {
			// 音による通知ON→音設定部分を表示
			enableSoundSubContainer.setVisibility(View.VISIBLE);
		} else {
			// 音による通知OFF→音設定部分を隠す
			enableSoundSubContainer.setVisibility(View.GONE);
		}

		// 選択したアラーム音を表示
		soundTextView.setText(soundList.get(selectedSoundListIndex).getTitle());

		// バイブレーション
		enableVibrationSwitch.setChecked(this.isVibrationEnabled);

		// ボリューム
		soundVolumeSeekBar.setProgress(this.volume);
	}


	// アラーム音を選ばせるためのアラートダイアログを表示する
	private void showSoundSelectDialog() {
		// Dialog strings and builder both use the callback's activity.
		String title = callback.getActivity().getString(R.string.app_settings_warning_sound);
		int size = soundList.size();
		ArrayList<String> sound_titles = new ArrayList<>();
		// Titles are added in list order, so a dialog position is also a soundList index.
		for (int i = 0; i < size; i++) {
			sound_titles.add(soundList.get(i).getTitle());
		}
		new AlertDialog.Builder(callback.getActivity())
				.setTitle(title)
				.setSingleChoiceItems(sound_titles.toArray(new String[size]),
						selectedSoundListIndex,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// which is the tapped row's position; the choice is stored and
								// played at once, before OK is pressed.
								selectedSoundListIndex = which;
								LogUtil.i(String.format("%d番目がおされた。title=%s", selectedSoundListIndex, soundList.get(selectedSoundListIndex).getTitle()));
								playWarningSound();	// 音を変えたらテスト再生する
							}
						})
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The index was already stored on tap; OK only refreshes the shown title.
						updateContentsView();
						LogUtil.i(sound_titles.get(selectedSoundListIndex));
					}
				})
				.show();
	}

	private int getSoundListIndexByID(int sound_id)
	{
		// The matching index is found by WarningSoundPlayer from this view's list.
		return WarningSoundPlayer.getSoundListIndexByID(soundList, sound_id);
	}


	// 選択された音を再生する
	private void playWarningSound() {
		// Plays the currently selected sound at the integer volume for TEST_SOUND_PLAY_DURATION_MS
		// (2000 ms).
		WarningSoundPlayer.WarningSound sound = soundList.get(this.selectedSoundListIndex);
		WarningSoundPlayer.getInstance().playOnlyOnce(
				// 音設定値
				sound.getId(),
				this.volume,
				TEST_SOUND_PLAY_DURATION_MS
		);
	}

}
