/*
 * Builds the screen for adding a WSS account on the activity that the callback returns, and keeps
 * the Add button enabled only while both the ID and password fields hold text. A click on Add, on
 * either link, on Home or on the Back key is passed to the Callback. The Callback decides what
 * happens next, and this class holds no account state. The constructor has to run initView after
 * super(), because that sets up the activity which every view lookup uses.
 */
package com.lansatec.android.tdthermo.view.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lansatec.android.tdthermo.R;

/**
 * WSSアカウント追加画面のViewクラス
 */
public class WssAccountAddView extends ViewBase {

    /**
     * イベント処理時のコールバック
     */
    public interface Callback {
        /**
         * 閲覧権限のみのアカウントを受け付けるか
         */
        boolean isAllowReadonlyAccount();

        /**
         * [Add] ボタンクリック時の処理
         *
         * @param id       ユーザーID
         * @param password パスワード
         */
        void onAddAccount(String id, String password);

        /**
         * パスワードを忘れた場合のリンク選択時の処理
         */
        void onPasswordResetSelected();

        /**
         * アカウント作成のリンク選択時の処理
         */
        void onCreateAccountSelected();

        /**
         * [Home] ボタン / [Back] ボタンクリック時の処理
         */
        void onBackButtonClicked();

        /**
         * 呼び出し元のActivityを取得する
         */
        AppCompatActivity getActivity();
    }

    /**
     * The callback is set once in the constructor and used by every click handler.
     */
    private Callback callback;

    // Views.
    private EditText userIdEditText;
    private EditText passwordEditText;
    private Button addButton;

    public WssAccountAddView(final Callback callback) {
        // callback.getActivity() is used before this.callback is assigned, so the callback must
        // already be able to return its activity.
        super(callback.getActivity());
        this.callback = callback;
        initView();
    }

    private void initView() {
        // The layout has to be set before the findViewById calls below, otherwise they would
        // return null.
        activity.setContentView(R.layout.activity_wss_account_add);
        setupToolbar();
        activity.setTitle(R.string.wssaccount_add_title);

        userIdEditText = activity.findViewById(R.id.userIdEditText);
        passwordEditText = activity.findViewById(R.id.passwordEditText);
        addButton = activity.findViewById(R.id.addAccountButton);
        addButton.setOnClickListener(v -> onAddButtonClicked());

        // The add button is usable only while both fields hold text.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateAddButton();
            }
        };
        // One watcher serves both fields, because updateAddButton reads both of them on every
        // change.
        userIdEditText.addTextChangedListener(watcher);
        passwordEditText.addTextChangedListener(watcher);
        // Watchers fire only on changes, so this call sets the starting state: with both fields
        // empty, the button starts disabled.
        updateAddButton();

        // 閲覧権限のみのアカウントが使えない画面では、その旨を表示する
        TextView readonlyNoteTextView = activity.findViewById(R.id.readonlyNoteTextView);
        readonlyNoteTextView.setVisibility(callback.isAllowReadonlyAccount() ? View.GONE : View.VISIBLE);

        TextView forgotPasswordTextView = activity.findViewById(R.id.forgotPasswordTextView);
        // Neither link looks at the entered text; they only tell the callback.
        forgotPasswordTextView.setOnClickListener(v -> callback.onPasswordResetSelected());
        TextView createAccountTextView = activity.findViewById(R.id.createAccountTextView);
        createAccountTextView.setOnClickListener(v -> callback.onCreateAccountSelected());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            callback.onBackButtonClicked();
        }
        // Returning true for every menu item marks it as handled, so nothing else processes it.
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware Back key takes the same path as the Home button. Returning false for other
        // keys leaves them to default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            callback.onBackButtonClicked();
            return true;
        }
        return false;
    }

    private void updateAddButton() {
        // Only the length is checked, so a value of spaces counts as text. For example, ID "a"
        // with an empty password leaves the button disabled.
        addButton.setEnabled(userIdEditText.getText().length() > 0
                && passwordEditText.getText().length() > 0);
    }

    private void onAddButtonClicked() {
        hideKeyboard();
        // Both texts go to the callback as typed, without trimming.
        callback.onAddAccount(userIdEditText.getText().toString(), passwordEditText.getText().toString());
    }
}
