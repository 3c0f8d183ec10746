/*
 * Reads SMS verification codes for the login screen and validates phone and code input. After the
 * runtime SMS permissions are granted, startReading registers a broadcast receiver for incoming
 * SMS. The receiver decodes the message parts, keeps a code only from a body that fully matches a
 * configurable template, and calls the listener on the main thread. A content observer path
 * instead queries the newest unread message from configured sender numbers and then stops.
 * stopReading tears down both paths, and the validators show a toast on bad input.
 */
package com.zaltatro.fanxing.core.modul.user.login2;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.telephony.SmsMessage;
import android.text.TextUtils;

import com.zaltatro.common.permission.PermissionCallback;
import com.zaltatro.common.permission.PermissionRequest;
import com.zaltatro.fanxing.core.common.base.config.DKConfigHelper;
import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.fanxing.core.common.utils.ListUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.shortvideo.R;
import com.zaltatro.shortvideoapp.common.action.SimpleErrorAction;
import com.tencent.bugly.crashreport.CrashReport;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * @Description: 短信验证码获取工具。读取短信并获取验证码。
 */
public class SmsCodeReader {
    /**
     * Projection for the observer's query; only body is read from it.
     */
    public static final String[] SMS_COLUMNS = {"_id", "address", "read",
            "body"};
    private SvSMSReceiver receiver;
    /**
     * Root of the SMS provider; the observer's selection on address and read, not this URI,
     * narrows which messages come back.
     */
    private Uri SMS_INBOX = Uri.parse("content://sms/");
    private SmsObserver observer;
    private Activity activity;
    private SmsCodeListener listener;

    public SmsCodeReader(Activity activity) {
        this.activity = activity;
    }

    /**
     * 申请短信权限，获得后监听短信验证码
     */
    public void startReading(Handler handler, final SmsCodeListener listener) {
        // Does nothing when the enable_sms_read config flag is off; it defaults to on.
        if (isSmsReadEnabled()) {
            PermissionRequest.with(activity).runtime().permission("android.permission.READ_SMS", "android.permission.RECEIVE_SMS")
                    .onGranted(new PermissionCallback<List<String>>() {
                        @Override
                        public void onAction(List<String> strings) {
                            // Registers only when both permissions are actually held at callback
                            // time.
                            if (PermissionRequest.hasPermissions(activity, "android.permission.READ_SMS", "android.permission.RECEIVE_SMS")) {
                                // The listener must be stored before registerReceiver, which hands
                                // it to the new receiver.
                                SmsCodeReader.this.listener = listener;
                                registerReceiver();
                            }
                        }
                    }).start();
        }
    }

    public void stopReading() {
        if (observer != null) {
            activity.getContentResolver().unregisterContentObserver(observer);
            observer = null;
        }
        unregisterReceiver();
    }

    public void registerReceiver() {
        try {
            // At most one receiver is registered; a second call keeps the first receiver and its
            // listener.
            if (receiver == null) {
                final IntentFilter filter = new IntentFilter(
                        "android.provider.Telephony.SMS_RECEIVED");
                // Priority 1000 asks to get the SMS_RECEIVED broadcast ahead of lower-priority
                // receivers.
                filter.setPriority(1000);
                receiver = new SvSMSReceiver(listener);
                activity.registerReceiver(receiver, filter);
            }
        } catch (Throwable e) {
            // Failures are printed and not rethrown.
            e.printStackTrace();
        }
    }

    public void unregisterReceiver() {
        if (receiver != null) {
            // Cancels any parse still in flight first, so no code reaches the listener after
            // unregistering.
            receiver.cancelSubscription();
            activity.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    /**
     * Parses each received SMS broadcast off the main thread and reports the first code found to
     * the listener on the main thread.
     */
    public static class SvSMSReceiver extends BroadcastReceiver {
        /**
         * Weak reference, so the receiver does not keep the listener alive; once it is collected,
         * codes are dropped.
         */
        private WeakReference<SmsCodeListener> listenerRef;
        private Subscription subscription;

        public SvSMSReceiver(SmsCodeListener listener) {
            this.listenerRef = new WeakReference<SmsCodeListener>(listener);
        }

        public void cancelSubscription() {
            if (subscription != null) {
                subscription.unsubscribe();
                subscription = null;
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // Only the newest broadcast's result is delivered; an earlier parse still running
                // is unsubscribed.
                cancelSubscription();
                // Parsing runs on the io scheduler and delivery on the main thread; an exception
                // while parsing, such as one from a bad configured pattern, goes to
                // SimpleErrorAction instead of the listener.
                subscription = Observable.just(intent).map(new Func1<Intent, String>() {
                    @Override
                    public String call(Intent intent) {
                        SmsMessage[] messages = getMessagesFromIntent(intent);
                        if (messages != null) {
                            // The first message part with a non-empty code wins.
                            for (SmsMessage message : messages) {
                                String body = message.getMessageBody();
                                if (Logger.DEBUG) {
                                    Logger.debug("msg body length: " + (body == null ? 0 : body.length()));
                                }
                                String code = extractCode(body);
                                if (!TextUtils.isEmpty(code)) {
                                    return code;
                                }
                            }
                        }
                        // Reached when no part yields a code; this null is still emitted, so the
                        // listener receives null.
                        return null;
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<String>() {
                    @Override
                    public void call(String code) {
                        onCode(code);
                    }

                    public void onCode(String code) {
                        SmsCodeListener listener = listenerRef.get();
                        if (listener != null) {
                            listener.onCodeReceived(code);
                        }
                    }
                }, new SimpleErrorAction());
            }
        }
    }

    /**
     * Rebuilds SmsMessage objects from the pdus extra, one per pdu in order; returns null when the
     * extra is missing or not an Object array.
     */
    public static SmsMessage[] getMessagesFromIntent(Intent intent) {
        SmsMessage retMsgs[] = null;
        Object[] pdus;
        try {
            pdus = (Object[]) intent.getSerializableExtra("pdus");
        } catch (ClassCastException e) {
            if (Logger.DEBUG) {
                Logger.error("getMessagesFromIntent: " + e);
            }
            return retMsgs;
        }
        if (pdus == null) {
            if (Logger.DEBUG) {
                Logger.error("pdus does not exist in the intent");
            }
        } else {
            String format = intent.getStringExtra("format");

            int pduCount = pdus.length;
            retMsgs = new SmsMessage[pduCount];
            for (int i = 0; i < pduCount; i++) {
                byte[] pdu = (byte[]) pdus[i];
                // From Android M the format extra selects 3GPP or 3GPP2 decoding; older releases
                // use the single-argument factory.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    retMsgs[i] = SmsMessage.createFromPdu(pdu, format);
                } else {
                    retMsgs[i] = SmsMessage.createFromPdu(pdu);
                }
            }
        }
        return retMsgs;
    }

    /**
     * Two-step match: the whole trimmed body must match the message pattern, then the first
     * substring matching the code pattern is the code. With the defaults, a body that fits the
     * template yields its six digits; any other body, an empty one included, yields an empty
     * string, never null.
     */
    public static String extractCode(String smsBody) {
        String smsCode = "";
        smsBody = TextUtils.isEmpty(smsBody) ? "" : smsBody.trim();
        // Both configured patterns are trimmed, so stray spaces from config do not enter the
        // regex.
        String msgRegex = getMessagePattern().trim();
        // Pattern.matches needs the entire body to match, not just a part of it.
        boolean match = Pattern.matches(msgRegex, smsBody);
        if (match) {
            String continuousNumberRegex = getCodePattern().trim();
            Pattern p = Pattern.compile(continuousNumberRegex);
            Matcher m = p.matcher(smsBody);
            if (m.find()) {
                smsCode = m.group();
                if (Logger.DEBUG) {
                    Logger.debug("sms code length: " + smsCode.length());
                }
            }
        }
        return smsCode;
    }

    private static String getCodePattern() {
        return DKConfigHelper.getString("sms_code_pattern", "\\d{6}");
    }

    private static String getMessagePattern() {
        return DKConfigHelper.getString("sms_msg_pattern", "【示例音乐】您的登录验证码\\d{6}。如非本人操作，请不要把验证码泄露给任何人。");
    }

    private static boolean isSmsReadEnabled() {
        return DKConfigHelper.getFlag("enable_sms_read", true);
    }

    /**
     * One-shot check of the provider on change: reads the newest unread message from the
     * configured sender numbers, passes its code to the listener, then stops reading.
     */
    class SmsObserver extends ContentObserver {
        /**
         * Owning reader used for the resolver, listener and stopReading; it has to be set before
         * onChange runs.
         */
        SmsCodeReader outer;
        private Cursor cursor;

        protected SmsObserver() {
            // No Handler is given, so onChange is not posted to any looper's thread.
            super(null);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            if (uri != null && Logger.DEBUG) {
                Logger.debug("selfChange: " + selfChange + ",uri=" + uri.toString());
            }
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            try {
                String numbers = getSmsNumbers();
                // Splitting an empty string gives one empty element, so the isEmpty check on
                // numbers is what catches an empty config.
                String[] numberArgs = numbers.split(",");
                if (TextUtils.isEmpty(numbers) || ListUtils.isEmpty(numberArgs)) {
                    // The finally block then calls stopReading again, which finds both fields
                    // already cleared.
                    outer.stopReading();
                    return;
                }

                ContentResolver cr = outer.activity.getContentResolver();
                int length = numberArgs.length;
                // With the three default numbers this builds "(address=? or address=? or
                // address=?) and read=0", one placeholder per number, bound from numberArgs.
                StringBuilder selection = new StringBuilder("(");
                for (int i = 0; i < length; i++) {
                    selection.append("address=?");
                    if (i < length - 1) {
                        selection.append(" or ");
                    }
                }
                selection.append(") and read=0");
                // Sorted newest first, so the first row is the most recent unread match.
                cursor = cr.query(outer.SMS_INBOX, SMS_COLUMNS, selection.toString(), numberArgs, "_id desc");

                if (cursor != null && !cursor.isClosed()) {
                    // 只在调试日志开启时遍历全部短信
                    while (cursor.moveToNext() && Logger.DEBUG) {
                        int smsBodyIdx = cursor.getColumnIndex("body");
                        String smsBody = cursor.getString(smsBodyIdx);
                        if (Logger.DEBUG) {
                            Logger.debug("smsBody length: " + (smsBody == null ? 0 : smsBody.length()));
                        }
                    }
                    // Only the newest row is used; its code, which may be empty, goes to the
                    // listener.
                    if (cursor.moveToFirst()) {
                        int smsBodyIdx = cursor.getColumnIndex("body");
                        String smsBody = cursor.getString(smsBodyIdx);
                        if (Logger.DEBUG) {
                            Logger.debug("smsBody length: " + (smsBody == null ? 0 : smsBody.length()));
                        }
                        if (outer.listener != null) {
                            outer.listener.onCodeReceived(extractCode(smsBody));
                        }
                    }
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        cursor.close();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closes the cursor on every path; a failing close is reported to the crash
                // reporter, not thrown.
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Throwable e) {
                        CrashReport.postCatchedException(e);
                    }
                }
                // Reading always stops after one change, whether a code was found or the query
                // failed.
                outer.stopReading();
            }
        }
    }

    /**
     * Comma-separated sender numbers from config; each becomes one address placeholder.
     */
    private static String getSmsNumbers() {
        return DKConfigHelper.getString("sms_number", "10690000000001,10690000000002,10690000000003");
    }

    public boolean validateMobileCode(String inputMobileCode) {
        boolean valid = true;
        // Only emptiness is checked; a toast reports it.
        if (inputMobileCode.length() == 0) {
            valid = false;
            ToastUtils.show(activity, R.string.fx_fastlogin_mobilecode_null);
        }
        return valid;
    }

    public boolean validatePhoneNumber(String phoneNums) {
        boolean valid = true;
        // Both checks need exactly 11 characters, all digits: "1234567890" fails on length and
        // "1234567890a" on the regex.
        if (!hasLength(phoneNums, 11)
                || !isMobileNumber(phoneNums)) {
            valid = false;
            ToastUtils2.makeResToast(activity, R.string.fx_regpho_phonenumber_error);
        }
        return valid;
    }

    /**
     * Checks whether the string has the specified length.
     *
     * @param s             string to check
     * @param expectedLength expected length of the string. If the given length is less to 0 - check always fails.
     * @return <tt>true</tt> if the string is not empty and has the exact length, <tt>false</tt> otherwise
     */
    public boolean isValidPhone(String phone) {
        // Delegates to validatePhoneNumber, so an invalid number also shows the error toast.
        return validatePhoneNumber(phone);
    }

    public boolean isValidCode(String code) {
        return validateMobileCode(code);
    }

    public static boolean hasLength(String s, int expectedLength) {
        // s must not be null; a zero or negative expectedLength never matches, because empty
        // strings are rejected and no other length equals it.
        return !s.isEmpty() && s.length() == expectedLength;
    }

    /**
     * 验证手机格式
     */
    public static boolean isMobileNumber(String mobiles) {
        String telRegex = "\\d{11}";// 11位数字
        if (TextUtils.isEmpty(mobiles)) {
            return false;
        } else {
            // matches needs the whole string to be 11 digits, so spaces, a plus sign or a country
            // prefix fail.
            return mobiles.matches(telRegex);
        }
    }

    /**
     * Receives the extracted code; from the broadcast path it can be null, from the observer path
     * an empty string.
     */
    public interface SmsCodeListener {
        abstract public void onCodeReceived(String code);
    }
}
