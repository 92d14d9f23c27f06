/*
 * Bridge object that a WebView's JavaScript calls while creating and printing a report. JavaScript
 * sends a JSON request to notify, which parses it and dispatches it on an RxJava io thread.
 * Answers go back by evaluating variableName.onNotifyResponse(id, status, data) on the main thread
 * through the weakly held WebView. variableName, parent and recordObj are public and must be
 * assigned before requests arrive. Report errors and the ready-to-print signal reach the host
 * through Callback, and both are posted to the main thread.
 */
package com.lansatec.android.tdthermo.model;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lansatec.android.tdthermo.App;
import com.lansatec.android.tdthermo.db.RecordFileEntity;
import com.lansatec.android.tdthermo.utility.Action;
import com.lansatec.android.tdthermo.utility.LogUtil;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;

public class TR7ANotify {

    public static interface Callback {
        //レポート作成中エラー情報を通知するコールバック
        public void onCreateReportError(TR7NotifyError error);
        //印刷準備完了コールバック
        public void onReadyPrinting();
    }

    /**
     * detailMessage puts this code in front of the error message.
     */
    public static enum TR7ANotifyErrorCode {
        JavaScriptError("1003"),        //JavaScriptエラー
        BrowserError("1004");           //ブラウザエラー
        String code;
        TR7ANotifyErrorCode(String code) {
            this.code = code;
        }
    }

    /**
     * detailMessage joins the code and the message with a space, so BrowserError with message x
     * gives "1004 x".
     */
    public static class TR7NotifyError {
        TR7ANotifyErrorCode code;
        String message;
        public static TR7NotifyError makeError(TR7ANotifyErrorCode code, String message) {
            TR7NotifyError error = new TR7NotifyError();
            error.code = code;
            error.message = message;
            return error;
        }
        public String detailMessage() {
            return code.code + " " + message;
        }
    }

    /**
     * These are the status values passed as the second argument of onNotifyResponse, and this
     * class's handlers send only NOTIFY_SUCCESS.
     */
    static final int NOTIFY_SUCCESS = 0;
    static final int NOTIFY_FAILURE = 1;
    static final int NOTIFY_PROGRESS = 2;

    /**
     * getRecord returns this record JSON verbatim, so it must be set before the page asks for it.
     */
    public JsonObject recordObj;
    /**
     * This names the JavaScript object whose onNotifyResponse method receives the answers.
     */
    public String variableName;
    /**
     * The WebView is held weakly so this bridge does not keep it alive. It stays null until
     * assigned, and onNotifyResponse dereferences it.
     */
    public WeakReference<WebView> parent = null;

    public final RecordFileEntity recordFileEntity;
    public final ReportParams reportParams;
    private Callback callback;

    public TR7ANotify(RecordFileEntity recordFileEntity, ReportParams reportParams, Callback callback) {
        // A Realm-managed entity is detached with copyFromRealm. Managed Realm objects are
        // confined to their thread, and this entity is read later on io threads.
        if (recordFileEntity.isManaged()) {
            this.recordFileEntity = App.realm.copyFromRealm(recordFileEntity);
        } else {
            this.recordFileEntity = recordFileEntity;
        }
        this.reportParams = reportParams;
        this.callback = callback;
    }

    /**
     * When cond is false this throws with the given message, and inside notify that exception is
     * caught and only logged.
     */
    public void verify(boolean cond, String exceptionmessage) throws RuntimeException {
        if (cond) {
            return;
        }
        throw new RuntimeException(exceptionmessage);
    }

    /**
     * Expects JSON such as {"id":"7","arg":["getPrms"]}, where arg[0] picks the handler and
     * onError receives the whole array. The work is moved to an io thread, so the bridge call
     * returns at once.
     */
    @JavascriptInterface
    public void notify(final String actionJson) {
        LogUtil.d("notify [" + actionJson + "]");
        Observable<Boolean> observable = Observable.create(e -> {
            try {
                Gson gson = new Gson();
                JsonObject obj = gson.fromJson(actionJson, JsonObject.class);
                String id = obj.get("id").getAsString();
                JsonArray array = obj.getAsJsonArray("arg");
                this.verify(array.size() >= 1, "arg[0]");
                String type = array.get(0).getAsString();
                switch (type) {
                    case "getPrms":
                        getPrms(id);
                        break;
                    case "getRecord":
                        getRecord(id);
                        break;
                    case "onReadyPrinting":
                        onReadyPrinting(id);
                        break;
                    case "onError":
                        onError(array);
                        break;
                    default:
                        throw new RuntimeException("arg[0]");
                }
            }catch (RuntimeException ex){
                // Malformed JSON, a missing id or arg, or an unknown type ends here and is only
                // logged. No response or callback is sent, and onComplete still runs.
                LogUtil.e("notify : " + ex.getLocalizedMessage());
            }
            e.onComplete();
        });
        observable.subscribeOn(Schedulers.io()).subscribe(
                v -> {},
                error -> {},
                () -> {}
        );
    }

    @JavascriptInterface
    public void cancelNotify(final String requestId) {
        LogUtil.d("cancelNotify");

    }

    /**
     * reportParams is serialized against the record file, and its JSON text goes unquoted into the
     * script as the data argument.
     */
    public void getPrms(String id) {
        LogUtil.d("getPrms");
        onNotifyResponse(id, NOTIFY_SUCCESS, "getPrms", this.reportParams.toJson(this.recordFileEntity).toString());
    }

    public void getRecord(String id) {
        LogUtil.d("getRecord");
        onNotifyResponse(id, NOTIFY_SUCCESS, "getRecord", this.recordObj.toString());
    }

    /**
     * Sends the page an acknowledgement with empty data, then tells the host that printing can
     * start.
     */
    public void onReadyPrinting(String id) {
        LogUtil.d("onReadyPrinting");
        onNotifyResponse(id, NOTIFY_SUCCESS, "onReadyPrinting", "");
        Action.asyncMainThread(()->{
            this.callback.onReadyPrinting();
        });
    }

    /**
     * No response goes back to the page here. The whole arg array, including its leading
     * "onError", becomes the BrowserError message.
     */
    public void onError(JsonArray array) {
        String status = array.toString();
        TR7NotifyError error = TR7NotifyError.makeError(TR7ANotifyErrorCode.BrowserError, status);
        Action.asyncMainThread(()->{
            this.callback.onCreateReportError(error);
        });
    }

    /**
     * If the WebView has been collected, the response is dropped silently. For example,
     * variableName "bridge", id "12", status 0 and data {"a":1} produce
     * bridge.onNotifyResponse(12, 0, {"a":1}).
     */
    public void onNotifyResponse(final String requestId, final int status, final String type, final String jsonData) {
        if (this.parent.get() == null) {
            return;
        }
        // evaluateJavascript must run on the UI thread, which is why the script is built and
        // evaluated in a posted task.
        Action.asyncMainThread(()->{
            String script = variableName + ".onNotifyResponse(";
            script += toScriptLiteral(requestId) + ", ";
            script += Integer.toString(status) + ", ";
            script += jsonData;
            script += ")";
            try {
                this.parent.get().evaluateJavascript(script, null);
            } catch (RuntimeException e) {
                // The request type becomes the message, so a failure while answering getPrms
                // reports "1003 getPrms".
                TR7NotifyError error = TR7NotifyError.makeError(TR7ANotifyErrorCode.JavaScriptError, type);
                this.callback.onCreateReportError(error);
            }
        });
    }

    /**
     * Numeric ids are emitted bare so JavaScript receives a number. Anything else, including null,
     * is JSON-encoded, so abc becomes "abc" with quotes and escaping.
     */
    private static String toScriptLiteral(String value) {
        if (value != null && value.matches("-?\\d+(\\.\\d+)?([eE][+-]?\\d+)?")) {
            return value;
        }
        return new Gson().toJson(value);
    }
}
