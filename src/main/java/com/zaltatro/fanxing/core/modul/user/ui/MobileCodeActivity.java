/*
 * Shows an SMS verification-code screen for the mobile number passed in the intent. The code comes
 * from a custom number keyboard or from an SMS reader, and is then used either to log in or to be
 * checked before the number is registered. Timer ticks, SMS codes read from messages and check
 * results are all sent as numbered messages (1 to 4) to one main-thread handler, which updates the
 * countdown, the input and the login button. The isRegister flag picks between the login path and
 * the check-then-register path. It is set first from the intent and again from each successful
 * resend response. onDestroy stops the timer and the SMS reader and dismisses any account dialog.
 */
package com.zaltatro.fanxing.core.modul.user.ui;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zaltatro.fanxing.core.common.base.BaseUIActivity;
import com.zaltatro.fanxing.core.common.base.PageRouter;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.core.modul.user.login2.SmsCodeReader;
import com.zaltatro.fanxing.core.modul.user.login2.UserHelper;
import com.zaltatro.fanxing.core.protocol.account.MobileCodeRequest;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.core.widget.FXInputEditText;
import com.zaltatro.fanxing.modul.keyboard.view.KeyboardListener;
import com.zaltatro.fanxing.modul.keyboard.view.NumberKeyboard;
import com.zaltatro.shortvideo.core.user.callback.LoginCallback;
import com.zaltatro.shortvideo.core.user.entity.UserLoginInfo;
import com.zaltatro.shortvideo.common.util.Md5Utils;
import com.zaltatro.shortvideo.common.util.SpUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.coremodule.login.multiaccount.MultiAccountDialog;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 类描述：手机验证码界面
 *
 */
public class MobileCodeActivity extends BaseUIActivity implements OnClickListener, KeyboardListener {
    /**重发按钮,同时显示重发倒计时*/
    private TextView resendView;
    private NumberKeyboard keyboard;
    private String mobileNumber;
    private StringBuilder codeBuilder;
    private Button loginButton;
    private FXInputEditText codeInput;
    private TimerTask timerTask;
    private Timer timer;
    /**
     * Seconds left before resend is allowed. Message 1 shows this value and then decrements it on
     * each tick, and a successful resend resets it to 30.
     */
    private int countdown = 30;
    private SmsCodeReader smsCodeHelper;
    /**
     * Main-thread handler that receives timer ticks, SMS codes and code-check results. It is
     * created in initViews, before the timer or the SMS reader can post to it.
     */
    private MobileCodeHandler handler;
    private MultiAccountDialog multiAccountHelper;
    private MobileCodeRequest codeRequester;
    /**
     * Cached by the MobileCodeHandler constructor and read when the countdown text is built.
     */
    private Resources resources;
    /**该验证码是注册账号的验证码，还是登录的验证码*/
    private boolean isRegister;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fx_mobile_code_activity);
        setSlideFinishEnabled(true);
        initViews();
        initTopRightView();
        // Must run after initViews, because the timer task posts through handler and each tick
        // writes to resendView.
        startCountdown();

    }

  
	private void initViews() {
        handler = new MobileCodeHandler(this);
        smsCodeHelper = new SmsCodeReader(this);
        codeBuilder = new StringBuilder();
        // SMS texts of at least 4 characters are posted as message 4, so the input is filled on
        // the main thread. Shorter texts are dropped.
        smsCodeHelper.startReading(handler, new SmsCodeReader.SmsCodeListener() {
			@Override
			public void onCodeReceived(final String sms) {
				if (sms.length() >= 4) {
					Message message = Message.obtain();
					message.obj = sms;
					message.what = 4;
					handler.sendMessage(message);
				}
			}
		});

		Intent intent = getIntent();
		mobileNumber = intent.getStringExtra("key_mobile_number");
        // A missing extra gives false, which sends the entered code through the
        // check-then-register path.
        isRegister = intent.getBooleanExtra("key_is_register",false);
		keyboard = new NumberKeyboard(findViewById(R.id.root_layout), getActivity());
		keyboard.setKeyboardListener(this);
		keyboard.open();

		// Splits the number into groups of 3, 4 and the rest, so "12345678901" is shown as "123
		// 4567 8901". The resend view is looked up and disabled only in this branch.
		if (!TextUtils.isEmpty(mobileNumber) && mobileNumber.length() >= 11) {
			((TextView) findViewById(R.id.mobile_number)).setText(
					mobileNumber.substring(0, 3) + " " + mobileNumber.substring(3, 7) + " " + mobileNumber.substring(7, mobileNumber.length()));

			resendView = (TextView) findViewAndSetClick(R.id.resend, this);
			resendView.setEnabled(false);
		}

		codeInput = (FXInputEditText) findViewAndSetClick(R.id.mobile_code_input, this);
		//设置软键盘是否弹出
		codeInput.getEditText().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(keyboard != null){
					keyboard.show();
				}
			}
		});
		// Suppresses the system keyboard, but focus and a visible cursor stay on the edit text, so
		// the NumberKeyboard is the only way to type.
		disableSoftInput(codeInput.getEditText());
		codeInput.getEditText().requestFocus();
		codeInput.getEditText().setCursorVisible(true);
		// The login button is enabled only once the input has at least 4 characters: "123" keeps
		// it disabled and "1234" enables it.
		codeInput.setOnTextChanged(new FXInputEditText.OnTextChangedListener() {
			@Override
			public void onTextChanged(String input) {
				if (TextUtils.isEmpty(input) || input.length() < 4) {
					loginButton.setEnabled(false);
				} else {
					loginButton.setEnabled(true);
				}
			}
		});
		loginButton = (Button) findViewAndSetClick(R.id.fx_login_button, this);

        getTitleBar().getTopLeftImage().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
	}

    /**
     * Puts a white 16sp text view into the title bar's right slot, and a tap on it opens the
     * feedback page. Its right padding is given in pixels.
     */
    private void initTopRightView(){
        TextView feedBack = new TextView(this);
        feedBack.setTextSize(TypedValue.COMPLEX_UNIT_SP,16f);
        feedBack.setTextColor(getResources().getColor(R.color.fx_white));
        feedBack.setPadding(0,0,30,0);
        feedBack.setText("遇到问题");
        feedBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PageRouter.openFeedback(getActivity());
            }

        });
        setTopRightView(feedBack);
    }

	@Override
	public void onKeyInput(String key) {
		// The cancel key only hides the keyboard. Every other key is appended to the code input.
		if (key.equals(getResources().getString(R.string.fx_fastlogin_mobile_code_cancel))
				&& keyboard != null) {
			keyboard.hide();
		}else if(codeInput != null){
			if(TextUtils.isEmpty(codeInput.getText())){
				codeInput.setText(key);
			}else if(codeInput.getText().length() < 11 ){
				codeInput.setText(codeInput.getText() + key);
			}
			codeInput.setSelection(codeInput.getText().length());
		}
	}

	@Override
	public void onKeyDelete() {
		if(codeInput != null && !TextUtils.isEmpty(codeInput.getText())){
			// Removes the last character. An empty field is left unchanged.
			codeInput.setText(codeInput.getText().substring(0, codeInput.getText().length()-1));
			}
	}
	
    
    private void startCountdown() {
    	if (timer == null) {
    		timer = new Timer();
    	}
    	if (timerTask == null) {
    		timerTask = new TimerTask() {
                @Override
                public void run() {
                	// The task runs on the Timer's own thread, so it only posts message 1 and the
                	// handler changes the views on the main thread.
                	handler.sendEmptyMessage(1);
                }
            };
    	}
    	// The first tick comes at once and the next ones every 1000 ms. The timer keeps ticking
    	// after countdown reaches 0 and is cancelled only in onDestroy, which lets a resend reset
    	// countdown and restart the display.
    	timer.schedule(timerTask, 0, 1000);
    }
    
    /**
     * Both the task and the timer are cancelled and set to null, so a later startCountdown would
     * create new ones.
     */
    private void stopCountdown() {
    	if (timerTask != null) {
    		timerTask.cancel();
    		timerTask = null;
    	}
    	if (timer != null) {
    		timer.cancel();
    		timer = null;
    	}
    }

    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	stopCountdown();
    	if (smsCodeHelper != null) {
    		smsCodeHelper.stopReading();
    	}
    	MultiAccountDialog.dismiss(multiAccountHelper);
    }
	
	/**
	 * Holds the activity through a weak reference, so pending messages do not keep it alive.
	 * Messages that arrive after the activity is gone or finishing are ignored.
	 */
	private static class MobileCodeHandler extends Handler {
        
        private final WeakReference<MobileCodeActivity> activityRef;
        
        public MobileCodeHandler(final MobileCodeActivity activity) {
            activityRef = new WeakReference<MobileCodeActivity>(activity);
            // Also stores the activity's Resources in its resources field, which case 1 reads.
            activity.resources = activity.getResources();
        }

        @Override
        public void handleMessage(final Message msg) {
        	super.handleMessage(msg);
        	MobileCodeActivity activity = activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                // 1: 重发倒计时, 2: 验证码校验通过, 3: 验证码校验失败, 4: 读取到的短信验证码
                switch (msg.what) {
                case 1:
                	// Trace with countdown at 30: the first tick shows "(30s)" and stores 29, and
                	// the thirtieth tick shows "(1s)" and stores 0. The next tick takes the else
                	// branch, which restores the plain text and enables resend, and every later
                	// tick repeats that branch.
                	if (activity.countdown > 0) {
                		// The shared builder is emptied before each rebuild so the text does not
                		// pile up.
                		activity.codeBuilder.delete(0, activity.codeBuilder.length());
                        activity.codeBuilder.append(activity.resources.getString(R.string.fx_fastlogin_mobile_code_resend))
                                            .append("(").append(activity.countdown--).append("s)");
                        activity.resendView.setText(activity.codeBuilder);
                	} else if (activity.countdown == 0) {
                		activity.resendView.setText(R.string.fx_fastlogin_mobile_code_resend);
                		activity.resendView.setEnabled(true);
                	}
                	break;
                case 2:
                	// The code check passed. The number is registered with the checked code, which
                	// is carried in msg.obj.
                	activity.registerWithCode((String) msg.obj);
                	break;
                case 3:
                	// A failed check only re-enables the button here; the callback that posted
                	// this message has already shown the toast.
                	activity.loginButton.setEnabled(true);
                	break;
                case 4:
                	String code = (String) msg.obj;
                	if (activity.codeInput != null) {
                		activity.codeInput.setText(code);
                	}
                	break;
                default:
                	break;
            	}
            }
        }
    }

	/**
	 * 请求获取短信验证码
	 */
	private void requestMobileCode(String mobileNumber) {
		if (codeRequester == null) {
			codeRequester = new MobileCodeRequest(this);
		}
		// On success this restarts SMS reading, updates the mode, disables resend and resets
		// countdown. The timer is still running, so it then shows a new 30-second wait.
		codeRequester.sendCode(mobileNumber, 5, null, null, new MobileCodeRequest.SendCodeCallback() {
			
			
			// Callbacks can arrive after the page has closed, so each one checks this before it
			// touches the UI.
			private boolean isActivityInvalid() {
				return getActivity() == null || getActivity().isFinishing();
			}
			
			@Override
			public void onSuccess(int interval,int code) {
				if (!isActivityInvalid()) {
					ToastUtils2.makeResToast(getActivity(), R.string.fx_fastlogin_send_code_success);

                    // Restarts reading with the same length filter and message 4 as in initViews.
                    smsCodeHelper.startReading(handler, new SmsCodeReader.SmsCodeListener() {
                        @Override
                        public void onCodeReceived(final String sms) {
                            if (sms.length() >= 4) {
                                Message message = Message.obtain();
                                message.obj = sms;
                                message.what = 4;
                                handler.sendMessage(message);
                            }
                        }
                    });
                    // The second value of the send-code callback selects the mode. 5 means
                    // register login through UserHelper, and any other value means the code is
                    // checked and the number then registered.
                    isRegister = code == 5;
                    resendView.setEnabled(false);
                    countdown = 30;
				}
			}
			@Override
			public void onFailure(int errorCode, String errorMessage) {
				if (!isActivityInvalid()) {
					ToastUtils.showText(getActivity(), errorMessage);
				}
			}

			@Override
			public void onNotLoggedIn() {
				if (!isActivityInvalid()) {
					ToastUtils2.makeResToast(getActivity(), R.string.fx_fastlogin_no_network);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// The four input ids and the code input all just show the number keyboard. The resend id
		// requests a new code, and the login button starts a login with account id 0.
		int id = v.getId();
		if (id == R.id.resend) {
			//重发验证码
			requestMobileCode(mobileNumber);
		} else if (id == R.id.input1) {
			if (keyboard != null) {
				keyboard.show();
			}
		} else if (id == R.id.input2) {
			if (keyboard != null) {
				keyboard.show();
			}
		} else if (id == R.id.input3) {
			if (keyboard != null) {
				keyboard.show();
			}
		} else if (id == R.id.input4) {
			if (keyboard != null) {
				keyboard.show();
			}
		} else if (id == R.id.fx_login_button) {
			// 0 means no account has been picked yet. The multi-account dialog calls back into
			// loginWithCode with the picked id.
			loginWithCode(0);
		}else if(id == R.id.mobile_code_input){
			if(keyboard != null){
				keyboard.show();
			}
		}
	}


    private void loginWithCode(final long kugouId) {
    	// The button stays disabled while a request is in flight. Each login, check-failure and
    	// register callback re-enables it when the page is still live.
    	loginButton.setEnabled(false);
    	codeBuilder.delete(0, codeBuilder.length());
		final String code = codeInput.getText();
        // In register mode the code goes straight to login. Otherwise it is checked, and the
        // result is posted to the handler as message 2 on success (the number is then registered)
        // or 3 on failure.
        if(isRegister){
            //注册码登录
            UserHelper.loginWithMobileCode(getActivity(), mobileNumber, code, false, kugouId, new LoginCallback(){


                @Override
                public void onSuccess(UserLoginInfo state) {

                    if (!isPageInvalid()) {
                        loginButton.setEnabled(true);
                        // Stores fast login as the last login method in shared preferences.
                        SpUtils.putString(getActivity(), "LAST_LOGIN_WAY_KEY", "LAST_FAST_LOGIN_VALUE");
                        // The event value is "1" when an account was picked from the dialog (id
                        // greater than 0) and empty otherwise. In the picked case a second event
                        // is also reported.
                        StatisticsReporter.onEventValue("dk_login_fast_login_success", kugouId > 0 ? "1" : "");
                        if(kugouId > 0){
                            StatisticsReporter.onEvent("dk_login_many_login_success");
                        }

                        if (null != getActivity() && !getActivity().isFinishing()) {
                            finish();
                        }

                    }

                }

                @Override
                public void onFailure(int state, String msg, String extra) {

                    if (!isPageInvalid()) {
                        loginButton.setEnabled(true);
                        // 手机号绑定了多个账号,选择账号后重新登录
                        if (state == 34175) {
                            MultiAccountDialog.show(
                                    getActivity(), multiAccountHelper, extra,  new MultiAccountDialog.AccountSelectListener() {
                                @Override
                                public void onAccountSelected(long kugouId) {
                                    loginWithCode(kugouId);
                                }
                            });
                        } else {
                            String errorMsg = !TextUtils.isEmpty(msg) ? msg : getString(R.string.fx_login_failture_detail,state);

                            ToastUtils2.makeTextToast(getActivity(), errorMsg);
                        }
                    }

                }

                @Override
                public void onNetworkError() {

                    if (!isPageInvalid()) {
                        loginButton.setEnabled(true);
                        ToastUtils2.makeResToast(getActivity(), R.string.fx_fastlogin_no_network);
                    }
                }
            });
        }else{
            //验证验证码
            if (codeRequester == null) {
                codeRequester = new MobileCodeRequest(this);
            }

            // The check results are not applied here but posted to the handler as messages 2 and
            // 3. A failure toast prefers the server's message and falls back to a string resource
            // when that message is empty.
            codeRequester.checkCode(mobileNumber, 1, code, new MobileCodeRequest.CheckCodeCallback() {
                @Override
                public void onSuccess(){
                    Message message = Message.obtain();
                    message.obj = code;
                    message.what = 2;
                    handler.sendMessage(message);
                }
                @Override
                public void onFailure(String errorMessage) {
                    handler.sendEmptyMessage(3);
                    if(!TextUtils.isEmpty(errorMessage)){
                        ToastUtils2.makeTextToast(getActivity(), errorMessage);
                    }else{
                        ToastUtils2.makeResToast(getActivity(), R.string.fx_fastlogin_mobile_code_fault);
                    }
                }
                @Override
                public void onNotLoggedIn() {
                    handler.sendEmptyMessage(3);
                    ToastUtils2.makeResToast(getActivity(), R.string.fx_fastlogin_no_network);
                }
            });
        }
    }

    /**
     * 注册码校验通过后注册该手机号, 如快速登录页: 不设密码, 密码由短信下发
     */
    private void registerWithCode(String code) {
        // Passes the number, the checked code, the MD5 of an empty string as the password
        // argument, an empty string and -1. Each outcome re-enables the button while the page is
        // live, and success also records fast login as the last login method, shows a toast and
        // closes the page.
        UserHelper.register(getActivity(), mobileNumber, code, Md5Utils.md5(""), "", -1, new LoginCallback() {
            @Override
            public void onSuccess(UserLoginInfo state) {
                if (!isPageInvalid()) {
                    loginButton.setEnabled(true);
                    SpUtils.putString(getActivity(), "LAST_LOGIN_WAY_KEY", "LAST_FAST_LOGIN_VALUE");
                    ToastUtils2.makeTextToast(getActivity(), "注册成功，注意查收短信密码哦");
                    finish();
                }
            }

            @Override
            public void onFailure(int state, String msg, String extra) {
                if (!isPageInvalid()) {
                    loginButton.setEnabled(true);
                    ToastUtils2.makeTextToast(getActivity(), msg);
                }
            }

            @Override
            public void onNetworkError() {
                if (!isPageInvalid()) {
                    loginButton.setEnabled(true);
                    ToastUtils2.makeResToast(getActivity(), R.string.fx_fastlogin_no_network);
                }
            }
        });
    }


  
/**
 * Keeps the system soft keyboard from appearing for this edit text. It sets the window mode to
 * always hidden and then, by reflection, turns off show-on-focus.
 */
public void disableSoftInput(EditText ed) {
	  	getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	  	int currentVersion = android.os.Build.VERSION.SDK_INT;
	  	String methodName = null;
	  	// API 16 and above use setShowSoftInputOnFocus, and API 14 and 15 use
	  	// setSoftInputShownOnFocus. Below 14 no method is chosen and the input type is set to
	  	// TYPE_NULL instead.
	  	if (currentVersion >= 16) {
  	        // 4.1
	  	    methodName = "setShowSoftInputOnFocus";
	  	} else if (currentVersion >= 14) {
  	        // 4.0
	  	    methodName = "setSoftInputShownOnFocus";
	  	} 
    
	  	if (methodName == null) {
	  		ed.setInputType(InputType.TYPE_NULL);
	  	} else {
	  	Class<EditText> cls = EditText.class;
  	        Method setShowSoftInputOnFocus;
  	        try {
	  	        // getMethod finds only public methods, including those EditText inherits, and the
	  	        // call passes false to turn show-on-focus off.
	  	        setShowSoftInputOnFocus = cls.getMethod(methodName, boolean.class);
	  	        setShowSoftInputOnFocus.setAccessible(true);
	  	        setShowSoftInputOnFocus.invoke(ed, false);
	  	    } catch (NoSuchMethodException e) {
  	    	    ed.setInputType(InputType.TYPE_NULL);
	  	        e.printStackTrace();
	  	    } catch (IllegalAccessException e) {
	  	        e.printStackTrace();
	  	    } catch (IllegalArgumentException e) {
	  	        e.printStackTrace();
	  	    } catch (InvocationTargetException e) {
	  	        e.printStackTrace();
	  	    }
	  	}
	}
}
