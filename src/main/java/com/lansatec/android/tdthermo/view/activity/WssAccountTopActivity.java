/*
 * Lists the WSS accounts stored in AppSettingsEntity and puts a check on the one App currently
 * uses. A tap makes that account current. A long press asks for confirmation and then removes the
 * account. Every change writes both the settings and App's current account, clears the WSS device
 * info in App.diMgr, and ends in update(). update() rebuilds the list on every resume and closes
 * the screen once no account is left. The list position is used directly as the index into the
 * stored account list.
 */
package com.lansatec.android.tdthermo.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.lansatec.android.tdthermo.App;
import com.lansatec.android.tdthermo.R;
import com.lansatec.android.tdthermo.db.AppSettingsEntity;
import com.lansatec.android.tdthermo.db.WssAccountEntity;
import com.lansatec.android.tdthermo.utility.Action;
import com.lansatec.android.tdthermo.view.fragment.widget.TDConfirmDialogFragment;

/**
 *  WSSアカウント一覧画面(アカウント登録済みの場合)
 *
 *  登録済みのアカウントを一覧し、タップで使用するアカウントを切り替え、長押しで削除する。
 */
public class WssAccountTopActivity extends ActivityBase {

    /**
     * This plain ViewBase is returned from viewDelegate and sets up the toolbar.
     */
    private ViewBase view;
    private ListView accountListView;
    private ArrayAdapter<String> adapter;

    @Override
    public ActivityViewDelegateInterface viewDelegate() {
        return view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        view = new ViewBase(this);
        setContentView(R.layout.activity_wss_account_top);
        view.setupToolbar();
        setTitle(R.string.wssaccount_top_title);

        // This single-choice row layout, together with CHOICE_MODE_SINGLE, shows one check mark
        // that is set in update().
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice);
        accountListView = findViewById(R.id.accountListView);
        accountListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        accountListView.setAdapter(adapter);
        // The position is passed on as the account index, which holds only because update() adds
        // the accounts in stored order.
        accountListView.setOnItemClickListener((parent, v, position, id) -> onAccountSelected(position));
        accountListView.setOnItemLongClickListener((parent, v, position, id) -> {
            showRemoveConfirmation(position);
            // Returning true consumes the long press, so the item-click handler does not also run.
            return true;
        });

        Button addAccountButton = findViewById(R.id.addAccountButton);
        addAccountButton.setOnClickListener(v -> startActivity(new Intent(this, WssAccountAddActivity.class)));
    }

    @Override
    public void onResume() {
        super.onResume();
        // 追加画面から戻った時も一覧を更新する
        update();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 一覧を登録済みアカウントで作り直し、使用中のアカウントにチェックを付ける
     */
    private void update() {
        // The settings are read again on every call, so changes made on other screens show up.
        AppSettingsEntity settings = AppSettingsEntity.get();
        // アカウントが無くなった場合は設定画面に戻る(設定画面からは追加画面が開く)
        if (settings.realmGet$wssAccounts().isEmpty()) {
            finish();
            return;
        }

        // Clearing and re-adding in stored order keeps row i equal to account i.
        adapter.clear();
        for (WssAccountEntity account : settings.realmGet$wssAccounts()) {
            adapter.add(account.realmGet$userID());
        }
        adapter.notifyDataSetChanged();

        // Choices are cleared first so a check left on the previous row does not stay beside the
        // new one.
        accountListView.clearChoices();
        // A negative result means the current ID is not in the list, and then no row is checked.
        int current = settings.find(App.getAccount().realmGet$userID());
        if (current >= 0) {
            accountListView.setItemChecked(current, true);
        }
    }

    /**
     * 選択したアカウントを使用中にする
     */
    private void onAccountSelected(int position) {
        // The ID is captured before select() so it can be compared with the account chosen
        // afterwards.
        String currentID = App.getAccount().realmGet$userID();
        AppSettingsEntity settings = AppSettingsEntity.get();
        settings.select(position);
        App.setAccount(settings.getWssAccount());
        // 前のアカウントの機器情報を消す。新しいアカウントの機器一覧はホーム画面で取得し直す。
        if (!currentID.equals(App.getAccount().realmGet$userID())) {
            App.diMgr.deleteAllDeviceInfoWss();
        }
        // update() moves the check mark to the newly selected row.
        update();
    }

    private void showRemoveConfirmation(int position) {
        // The ID is read at long-press time, and the dialog later removes by that ID, not by
        // position.
        final String userID = AppSettingsEntity.get().realmGet$wssAccounts().get(position).realmGet$userID();
        TDConfirmDialogFragment dialog = TDConfirmDialogFragment.newInstance(
                getString(R.string.wssaccount_top_remove),
                String.format(getString(R.string.wssaccount_top_message_remove_confirmation), userID));
        dialog.setOnOkClickListener((d, which) -> removeAccount(userID));
        dialog.show(getFragmentManager(), "remove_confirmation");
    }

    /**
     * アカウントをアプリから削除する
     */
    private void removeAccount(String userID) {
        AppSettingsEntity settings = AppSettingsEntity.get();
        String currentID = App.getAccount().realmGet$userID();
        // The copy is taken before delete(), which is the only point at which the region of the
        // removed account can still be read. A null copy leaves both push flags untouched.
        WssAccountEntity removed = settings.copyWssAccountInfo(userID);

        settings.delete(userID);
        // The account that was in use is picked again by its ID when it was not the one removed.
        if (!currentID.equals(userID)) {
            settings.select(currentID);
        }
        // The account in use is refreshed after the delete, whether or not it was the one removed.
        App.setAccount(settings.getWssAccount());
        // delete() drops the stored WSS device rows; the ones in memory go with them.
        App.diMgr.deleteAllDeviceInfoWss();

        // 削除したアカウントの地域にアカウントが残っていなくても、空の登録を送りプッシュ通知を止める
        if (removed != null) {
            if (removed.isJpnAccount()) {
                settings.setRegisterPushEnableJpn(true);
            } else {
                settings.setRegisterPushEnableAbr(true);
            }
        }
        // Push registration is sent even when neither flag was set above.
        Action.registerPush();

        // If the removed account was the last one, update() closes the screen.
        update();
    }
}
