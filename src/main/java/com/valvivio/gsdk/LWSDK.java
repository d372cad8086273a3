/*
 * Static facade for a game SDK. It keeps process-wide settings and counters in static fields and
 * forwards most requests to BasicAPI, APIInfo, DeviceInfo and ChannelReporter. It also drives the
 * privacy-consent, real-name and anti-addiction dialogs. init stores the activity and shows the
 * privacy dialog; only after consent does it initialise APIInfo, DeviceInfo and Umeng and call the
 * caller's listener. Real-name verification submits the name and ID, then sends an "OPEN"
 * heartbeat; if play is allowed it closes the dialog and starts a polling timer that can block
 * play. Lifecycle hooks report active time measured from sdkInitTime, and the privacy URLs must be
 * set before init for the consent dialog to appear.
 */
package com.valvivio.gsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvivio.gsdk.Privacy.PrivacyDialog;
import com.valvivio.gsdk.Privacy.PrivacyPolicyDialog;
import com.valvivio.gsdk.api.APIInfo;
import com.valvivio.gsdk.api.APIResponse;
import com.valvivio.gsdk.api.BasicAPI;
import com.valvivio.gsdk.api.IAPICallListener;
import com.valvivio.gsdk.api.StatEventParam;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class LWSDK {
	/**
	 * Defaults to true and is only read and written through isAuditStatus and setAuditStatus.
	 */
	private static boolean auditStatus = true;
	private static JSONObject configObj;
	private static Activity gameActivity;
	private static String version = "4.8.7";
	/**
	 * Epoch seconds, set when the class is first used and reset on every onResume, so the
	 * "enter_ts" sent by onStop and onDestroy is the most recent resume time.
	 */
	private static long sdkInitTime = System.currentTimeMillis() / 1000L;
	private static String umengAppID = "";
	private static String umengChannel = "";
	/**
	 * The three display counters are only stored and returned here; nothing in this class
	 * increments them, so callers own their values.
	 */
	private static int adDisplayRewardViedoTimes = 0;
	private static int adDisplayViedoTimes = 0;
	private static int adDisplayInterTimes = 0;
	/**
	 * The four "TimesNeed" thresholds are plain stored values for callers; this class never
	 * compares the counters against them.
	 */
	private static int reportRegisterShowRewardAdTimesNeed = 0;
    private static int reportRegisterShowVideoAdTimesNeed = 0;
    private static int reportRegisterShowInterAdTimesNeed = 0;
	private static int reportBehaviorShowAdTimesNeed = 0;
	private static boolean isActiveUserReportRegister = false;
	private static String uid = "";
	/**
	 * Sent as the user identifier with every heartbeat, so it should be set before any real-name
	 * or heartbeat call.
	 */
	private static String uuid = "";
	/**
	 * Holds the real-name dialog created by setRealNameVerifyDialog so the heartbeat callback can
	 * dismiss it after a successful "OPEN" check.
	 */
	private static AlertDialog dialog = null;
	private static int privacyType = 0;
	/**
	 * An empty privacy or user-agreement URL makes createPrivacyView skip the consent dialog and
	 * report success at once.
	 */
	private static String privacyUrl = "";
	private static String userAgreementUrl = "";
	private static int skipAd = 0;
	private static boolean isShowPrivacyBeforePermission = true;
	private static boolean isRequestPermissionAgainIfReject = true;
	private static boolean isTTCanUsePhoneState = false;
	/**
	 * Written only by the consent checkbox listener and read by the enter button; being static, it
	 * keeps its value for the life of the process.
	 */
	private static boolean isAgreed = false;
	/**
	 * True between onStop and the next onResume.
	 */
	private static boolean isAppInBack = false;
	private static boolean isAppFirstResume = true;
	/**
	 * Keeps the single polling timer so a later circulateHeartBeat call can cancel it before
	 * starting a new one.
	 */
	private static Timer heartBeatTimer = null;

	public static void checkAndroidUpdate(IAPICallListener listener) {
		BasicAPI.checkAndroidUpdate(listener);
	}

	/**
	 * Starts anti-addiction polling. Each tick sends a "HEARTBEAT" action through heartBeat and
	 * blocks play if the server says to stop.
	 */
	public static void circulateHeartBeat(){
		// 创建定时任务
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				// Failures are ignored, and the timer simply tries again on the next tick.
				LWSDK.heartBeat("HEARTBEAT", new IAPICallListener() {
					@Override
					public void onFail(int code, String msg) {
					}

					@Override
					public void onSuccess(APIResponse d) {
						// optInt defaults to 0, so a missing flag keeps the game running; only the
						// exact value 1 stops play.
						if (d.data.optInt("should_stop_playing", 0) == 1) {
							// 创建警告框 并显示
							if (getGameActivity() != null) {
								AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getGameActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
								alertBuilder.setTitle("防沉迷提醒");
								alertBuilder.setMessage("根据我国相关法律法规以及我司青少年保护政策，您当前时间段不可进行游戏，请下线休息");
								alertBuilder.setPositiveButton("下线休息", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										android.os.Process.killProcess(android.os.Process.myPid());
									}
								});
								// The dialog cannot be cancelled, so its single button, which
								// kills the process, is the only way out.
								alertBuilder.setCancelable(false);
								alertBuilder.show();
							}
						}

					}
				});
			}
		};
		// The first check runs 5 minutes after the call (300000 ms) and then every 5 minutes. Each
		// call cancels the earlier schedule, so only one polling schedule runs.
		if (heartBeatTimer != null) {
			// A cancelled Timer cannot accept new tasks, so a fresh Timer is always created after
			// the old one is stopped.
			heartBeatTimer.cancel();
		}
		heartBeatTimer = new Timer();
		heartBeatTimer.schedule(task, 300000, 300000);
	}

	/**
	 * 显示隐私协议弹窗
	 * @param activity
	 * @param listener
	 */
	public static void createPrivacyView(final Activity activity, final IAPICallListener listener) {
		// A null activity returns without calling the listener, so init's continuation never runs.
		if (activity == null) {
			return;
		}
		// 判断SharePreference是否已经显示过隐私协议
		SharedPreferences sharedPreferences = activity.getSharedPreferences("data_cache",  Context.MODE_PRIVATE);
		// The flag is stored only after the user agrees through the enter button. Once it is set,
		// every later call goes straight to listener.onSuccess(null).
		boolean isShowPrivacy = sharedPreferences.getBoolean("isShowPrivacy" , false);
		if (isShowPrivacy || privacyUrl.isEmpty() || userAgreementUrl.isEmpty()) {
			// Success is reported with a null response both here and after consent, so listeners
			// must not read the response.
			listener.onSuccess(null);
			return;
		}
		final PrivacyDialog dialog = new PrivacyDialog(activity);
		TextView tv_privacy_btn = dialog.findViewById(R.id.tv_privacy_btn);
		TextView btn_exit = dialog.findViewById(R.id.btn_exit);
		TextView btn_enter = dialog.findViewById(R.id.btn_enter);
		CheckBox isAgreeCheckBox = dialog.findViewById(R.id.agree_checkbox);
		isAgreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				// The enter button checks this mirrored state rather than the checkbox itself.
				isAgreed = isChecked;
			}
		});
		dialog.show();
 		String privacyText = activity.getResources().getString(R.string.sdk_privacy_look);
		String privacyKey = activity.getResources().getString(R.string.sdk_privacy_tips_key);
		// The key text must occur inside the privacy text; each span covers [start, start + key
		// length), e.g. a key of length 6 found at index 5 covers characters 5 to 10.
		int privacyStart = privacyText.indexOf(privacyKey);
		SpannableString privacySpanable = new SpannableString(privacyText);
		//设置点击效果颜色
		privacySpanable.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.colorBlue)),
				privacyStart, privacyStart + privacyKey.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		//设置字体大小，单位是dp
		privacySpanable.setSpan(new AbsoluteSizeSpan(14, true), privacyStart, privacyStart + privacyKey.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		// Clicking this span opens the privacy URL in an in-app web dialog.
		privacySpanable.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View view) {
				showPrivacyPolicy(activity, LWSDK.privacyUrl);
			}

			// The empty override skips ClickableSpan's default link colour and underline, so the
			// look comes only from the colour and size spans set above.
			@Override
			public void updateDrawState(TextPaint ds) {
			}
		}, privacyStart, privacyStart + privacyKey.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		String userAgreementKey = activity.getResources().getString(R.string.sdk_userAgreement_tips_key);
		// The user-agreement key is searched in the same privacy text and gets the same colour, 14
		// dp size and click treatment.
		int userAgreementStart = privacyText.indexOf(userAgreementKey);
		privacySpanable.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.colorBlue)),
				userAgreementStart, userAgreementStart + userAgreementKey.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		//设置字体大小，单位是dp
		privacySpanable.setSpan(new AbsoluteSizeSpan(14, true), userAgreementStart, userAgreementStart + userAgreementKey.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		privacySpanable.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View view) {
				showPrivacyPolicy(activity, LWSDK.userAgreementUrl);
			}

			@Override
			public void updateDrawState(TextPaint ds) {
			}
		}, userAgreementStart,userAgreementStart + userAgreementKey.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv_privacy_btn.setHighlightColor(Color.TRANSPARENT);
		// LinkMovementMethod is what makes the ClickableSpans respond to taps, and the transparent
		// highlight hides the tap background.
		tv_privacy_btn.setMovementMethod(LinkMovementMethod.getInstance());
		tv_privacy_btn.setText(privacySpanable);
		WindowManager wm = activity.getWindowManager();
		Display display = wm.getDefaultDisplay();
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		// The dialog is made 90% of the display width, e.g. 1080 px gives 972 px.
		params.width = (int) (display.getWidth() * 0.9);
		dialog.getWindow().setAttributes(params);

		btn_exit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Declining ends the process without calling the listener.
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});
		btn_enter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (isAgreed) {
					dialog.dismiss();
					// The listener runs before the flag is saved; apply() writes the preference
					// asynchronously.
					listener.onSuccess(null);
					// 显示成功之后将标识存到SharedPreferences
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putBoolean("isShowPrivacy", true);
					editor.apply();
				} else {
					// 提示用户选中
					Toast.makeText(activity, "请查看并同意隐私政策才能进入游戏哦~", Toast.LENGTH_SHORT).show();
				}
			}
		});

	}

	/**
	 * Converts dp to pixels and rounds to the nearest integer by adding 0.5 before truncating,
	 * e.g. 350 dp at density 2.75 gives 962.5 + 0.5 = 963 px.
	 */
	public static int dip2px(Activity activity, float dipValue) {
		float scale = activity.getResources().getDisplayMetrics().density;
		return (int)(dipValue * scale + 0.5F);
	}

	public static int getAdDisplayInterTimes() {
		return adDisplayInterTimes;
	}

	public static int getAdDisplayRewardViedoTimes() {
		return adDisplayRewardViedoTimes;
	}

	public static int getAdDisplayViedoTimes() {
		return adDisplayViedoTimes;
	}

	public static String getChannelClass() {
		return DeviceInfo.getChannelClass();
	}

	public static String getChn() {
		return APIInfo.getChn();
	}

	public static void getClientIPAndRegion(IAPICallListener listener) {
		BasicAPI.getClientIPAndRegion(listener);
	}

	public static void getClientIp(IAPICallListener listener)
	{
		BasicAPI.getClientIp(listener);
	}

	public static JSONObject getConfigObj() {
		return configObj;

	}

	public static void getDailyCount(String code, IAPICallListener listener) {
		BasicAPI.getDailyCount(code, listener);
	}

	public static String getDebugHost() {
		return APIInfo.getDebugHost();
	}

	public static Activity getGameActivity() {
		return gameActivity;
	}

	public static String getHost() {
		return APIInfo.getHost();
	}


	public static boolean getIsActiveUserReportRegister() {
		return isActiveUserReportRegister;
	}

	public static boolean getIsRequestPermissionAgainIfReject() {
		return isRequestPermissionAgainIfReject;
	}

	public static boolean getIsShowPrivacyBeforePermission() {
		return isShowPrivacyBeforePermission;
	}

	public static boolean getIsTTCanUsePhoneState() {
		return isTTCanUsePhoneState;
	}

	public static String getNetwork() {
		return DeviceInfo.getNetwork();
	}

	public static String getPlatform() {
		return DeviceInfo.getPlatform();
	}


	public static int getPrivacyType() {
		return privacyType;
	}

	public static int getReportBehaviorShowAdTimesNeed() {
		return reportBehaviorShowAdTimesNeed;
	}

    public static int getReportRegisterShowInterAdTimesNeed() {
        return reportRegisterShowInterAdTimesNeed;
    }

    public static int getReportRegisterShowRewardAdTimesNeed() {
		return reportRegisterShowRewardAdTimesNeed;
	}

	public static int getReportRegisterShowVideoAdTimesNeed() {
		return reportRegisterShowVideoAdTimesNeed;
	}

	public static String getResourceHost() {
		return APIInfo.getResourceHost();
	}

	public static void getServeTime(IAPICallListener listener) {
		BasicAPI.getServeTime(listener);
	}

	/**
	 * Returns BasicAPI's value rather than any field held in this class.
	 */
	public static int getSkipAd() {return BasicAPI.getSkipAd();}

	public static String getUUid() {
		return uuid;
	}

	public static String getUid() {
		return uid;
	}

	public static void getUserLabels(IAPICallListener listener)
	{
		BasicAPI.getUserLabels(listener);
	}

	public static String getVersion() {
		return version;
	}


	public static String getumengAppID() {
		return umengAppID;
	}

	public static String getumengChannel() {
		return umengChannel;
	}

	/**
	 * Sends the uuid with an action, which this class passes as "OPEN", "HEARTBEAT" or "CLOSE". It
	 * logs the result and relays failure or success to the listener unchanged, so the listener
	 * must not be null.
	 */
	public static void heartBeat(String action, IAPICallListener listener) {
		BasicAPI.antiAddictionCheckOnlineTime(uuid, action, new IAPICallListener() {
			@Override
			public void onFail(int code, String msg) {
				Log.i("LWSDK",  "code:" + code + ",msg:" + msg);
				listener.onFail(code, msg);
			}
			@Override
			public void onSuccess(APIResponse d) {
				Log.i("LWSDK",  "code:" + d.code + ",d:" + d.data.toString());
				listener.onSuccess(d);
			}
		});
	}

	public static void incrDailyCount(String code, IAPICallListener listener) {
		BasicAPI.incrDailyCount(code,listener);
	}

	/**
	 * The activity is stored first, so the dialogs and getGameActivity can use it even before
	 * consent. The rest of setup runs only inside the consent callback.
	 */
	public static void init(final InitParam param, final Activity currentActivity, IAPICallListener listener) {
		gameActivity = currentActivity;
		showPrivacy(currentActivity, new IAPICallListener() {
			@Override
			public void onFail(int code, String msg) {

			}

			@Override
			public void onSuccess(APIResponse d) {
				// Initialisation order is APIInfo, then DeviceInfo, then Umeng through the
				// application context, and the caller is notified last.
				APIInfo.init(param, currentActivity);
				DeviceInfo.init(currentActivity);
				UmengManager.init(gameActivity.getApplicationContext());
				listener.onSuccess(null);
			}
		});
	}

	public static boolean isAuditStatus() {
		return auditStatus;
	}

	public static boolean isDebug() {
		return APIInfo.isDebug();
	}

	public static boolean isIsAppInBack() {
		return isAppInBack;
	}

	public static void login(IAPICallListener listener) {
		BasicAPI.login(listener);
	}

	public static void loginWithRedeemCode(String redeemCode, IAPICallListener listener) {
		BasicAPI.loginWithRedeemCode(redeemCode,listener);
	}

	/**
	 * Reports an "exit" event in the "ACTIVE_TIME" group. Unlike onStop it does not check for a
	 * token first. For example, a resume at 1000 s and destroy at 1600 s sends enter_ts 1000 and
	 * leave_ts 1600.
	 */
	public static void onDestroy() {
		final StatEventParam param = new StatEventParam();
		param.action = "exit";
		param.timestamp = System.currentTimeMillis() / 1000L;
		param.ext = new JSONObject();
		try {
			param.ext.put("enter_ts", sdkInitTime);
			param.ext.put("leave_ts", param.timestamp);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		BasicAPI.reportEvent(param, "ACTIVE_TIME", new IAPICallListener() {
			@Override
			public void onFail(int code, String msg) {
				Log.e("LWSDK", param.action + " report err: " + msg);
			}
			@Override
			public void onSuccess(APIResponse d)
			{

			}
		});
	}


	/**
	 * Saves the login session and notifies the channel reporter, then sends a "CLOSE" heartbeat
	 * whose result is ignored. It uses gameActivity, so init must have run first.
	 */
	public static void onPause() {
		APIInfo.saveLoginSession(gameActivity);
		ChannelReporter.onPause(gameActivity);
		heartBeat("CLOSE", new IAPICallListener() {
			@Override
			public void onFail(int code, String msg) {
			}

			@Override
			public void onSuccess(APIResponse d) {
			}
		});
	}

	public static void onResume() {
		isAppInBack = false;
		Log.i("LWSDK",  "isAppInBack:" + isAppInBack);
		ChannelReporter.onResume(gameActivity);
		// Restarting the active-time window here makes the next enter_bg or exit report measure
		// only this foreground session.
		sdkInitTime = System.currentTimeMillis() / 1000;
		Log.i("LWSDK",  "showTime:" + sdkInitTime);

	}

	/**
	 * Marks the app as backgrounded and reports an "enter_bg" event covering the time since the
	 * last resume.
	 */
	public static void onStop() {
		isAppInBack = true;
		Log.i("LWSDK",  "isAppInBack:" + isAppInBack);
		isAppFirstResume = false;
		// 先判断是否有token 如果没有token则不进行上报
		if(APIInfo.getToken() == null || APIInfo.getToken().isEmpty()){
			Log.e("LWSDK","token 为空，不进行上报");
			return;
		}
		final StatEventParam param = new StatEventParam();
		param.action = "enter_bg";
		param.timestamp = System.currentTimeMillis() / 1000L;
		param.ext = new JSONObject();
		try {
			param.ext.put("enter_ts", sdkInitTime);
			param.ext.put("leave_ts", param.timestamp);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		BasicAPI.reportEvent(param, "ACTIVE_TIME", new IAPICallListener() {
			@Override
			public void onFail(int code, String msg) {
				Log.e("LWSDK", param.action + " report err: " + msg);
			}
			@Override
			public void onSuccess(APIResponse d)
			{

			}
		});
	}

	public static void openMarketWithPkgName(String pkgName) {
		Uri uri = Uri.parse("market://details?id=" + pkgName);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		try {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		} catch (Exception e) {
		}
		getGameActivity().startActivity(intent);
	}

	public static void reportEndStage(int stageId, int star, int score, int remainTime, int totalTime, IAPICallListener listener) {
		BasicAPI.reportEndStage(stageId, star, score, remainTime, totalTime, listener);
	}

	public static void reportEnterStage(int stageId, IAPICallListener listener) {
		BasicAPI.reportEnterStage(stageId, listener);
	}


	/**
	 * The single-event and array overloads both go to BasicAPI; only the private lifecycle reports
	 * pass the "ACTIVE_TIME" group name.
	 */
	public static void reportEvent(StatEventParam param, IAPICallListener listener) {
		BasicAPI.reportEvent(param, listener);
	}

	public static void reportEvent(StatEventParam[] params, IAPICallListener listener) {
		BasicAPI.reportEvent(params, listener);
	}

	public static void reportLevelUp() {
		ChannelReporter.reportLevelUp();
	}

	/**
	 * Forwards to ChannelReporter's payment report.
	 */
	public static void reportPurchase() {
		ChannelReporter.reportPayment();
	}

	public static void reportSkipGuide(int step, IAPICallListener listener) {
		BasicAPI.reportSkipGuide(step, listener);
	}

	public static void reportUserGuide(int step, IAPICallListener listener) {
		BasicAPI.reportUserGuide(step, listener);
	}

	public static void setAdDisplayInterTimes(int interTimes) {
		adDisplayInterTimes = interTimes;
	}

	public static void setAdDisplayRewardViedoTimes(int viedoShowTimes) {
		adDisplayRewardViedoTimes = viedoShowTimes;
	}

	public static void setAdDisplayViedoTimes(int viedoShowTimes) {
		adDisplayViedoTimes = viedoShowTimes;
	}

	public static void setAuditStatus(boolean auditStatus) {
		LWSDK.auditStatus = auditStatus;
	}

	public static void setConfigObj(JSONObject configObject) {
		configObj = configObject;
	}

	public static void setIsActiveUserReportRegister(boolean isActiveUser) {
		isActiveUserReportRegister = isActiveUser;
	}

	public static void setIsRequestPermissionAgainIfReject(boolean isEnableRequest) {
		isRequestPermissionAgainIfReject = isEnableRequest;
	}

	public static void setIsShowPrivacyBeforePermission(boolean show) {
		isShowPrivacyBeforePermission = show;
	}

	public static void setIsTTCanUsePhoneState(boolean canUse){
		isTTCanUsePhoneState = canUse;
	}


	public static void setPrivacyType(int type) {
		privacyType = type;
	}

	public static void setPrivacyUrl(String url) {
		privacyUrl = url;
	}

	/**
	 * 显示实名认证弹窗
	 */
	public static void setRealNameVerifyDialog(){
		// Without a stored activity nothing is shown and no callback exists, so init must be
		// called first.
		if (gameActivity == null){
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(gameActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		View verifyView = LayoutInflater.from(gameActivity).inflate(R.layout.real_name_verify, null);
		EditText name = verifyView.findViewById(R.id.name);
		EditText personId = verifyView.findViewById(R.id.personId);
		RelativeLayout exit = verifyView.findViewById(R.id.exit);
		RelativeLayout notAgreeSubmit = verifyView.findViewById(R.id.not_agree_submit);
		RelativeLayout agreeSubmit = verifyView.findViewById(R.id.agree_submit);
		// The exit area ends the process, which is the only way to leave this non-cancelable
		// dialog without verifying.
		exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (gameActivity != null) {
					android.os.Process.killProcess(android.os.Process.myPid());
		}
			}
		});
		// 创建警告弹窗
		AlertDialog.Builder errorDialog = new AlertDialog.Builder(gameActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		errorDialog.setTitle("验证错误");
		errorDialog.setMessage("姓名未输入，身份证输入不符合规范或名字与身份证不符!");
		errorDialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		// 创建警告弹窗
		AlertDialog.Builder reportDialog = new AlertDialog.Builder(gameActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		reportDialog.setTitle("验证错误");
		reportDialog.setMessage("网络错误，请重新提交!");
		reportDialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		agreeSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Only a null text is rejected here; an empty string passes on to the server,
				// which decides the result.
				if (personId.getText() == null) {
					errorDialog.show();
					return;
				}
				String idText = personId.getText().toString();
				Log.i("LWSDK", "" + idText.length());
				// IDs longer than 30 characters are rejected locally before any network call, e.g.
				// a 31-character entry shows the "too long" alert.
				if (idText.length() > 30){
					AlertDialog.Builder alertBuilder = new AlertDialog.Builder(gameActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
					alertBuilder.setTitle("验证错误");
					alertBuilder.setMessage("身份证输入长度过长!");
					alertBuilder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					alertBuilder.show();
					return;
				}
				if (name.getText() == null) {
					errorDialog.show();
					return;
				}
				String nameText = name.getText().toString();
				// The name and ID are sent for verification, and a network failure shows the
				// "resubmit" alert.
				BasicAPI.antiAddictionRealNameVerify(nameText, idText,
						new IAPICallListener() {
					@Override
					public void onFail(int code, String msg) {
						Log.i("LWSDK",  "code:" + code + ",msg:" + msg);
						reportDialog.show();
					}
					@Override
					public void onSuccess(APIResponse d) {
						Log.i("LWSDK",  "code:" + d.code + ",d:" + d.data.toString());
						// 实名认证失败的
						if (d.data.optString("real_name_status").equals("NOT_VERIFY")){
							errorDialog.show();
						}else {
							// 进行一次首次游戏心跳上报
							heartBeat("OPEN", new IAPICallListener() {
								@Override
								public void onFail(int code, String msg) {
									reportDialog.show();
								}
								@Override
								public void onSuccess(APIResponse d) {
									// If play is blocked, the real-name dialog stays open beneath
									// the forced-exit alert. Otherwise it is dismissed and polling
									// starts.
									if (d.data.optInt("should_stop_playing", 0) == 1) {
										// 创建警告框 并显示
										if (getGameActivity() != null) {
											AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getGameActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
											alertBuilder.setTitle("防沉迷提醒");
											alertBuilder.setMessage("根据我国相关法律法规以及我司青少年保护政策，您当前时间段不可进行游戏，请下线休息");
											alertBuilder.setPositiveButton("下线休息", new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													android.os.Process.killProcess(android.os.Process.myPid());
												}
											});
											alertBuilder.setCancelable(false);
											alertBuilder.show();
										}
									} else {
										// 可以进行关闭弹窗
										if (dialog != null) {
											// This refers to the static field assigned below, so
											// it only dismisses after builder.show() has returned
											// and stored the dialog.
											dialog.dismiss();
										}
										// 开始进行心跳轮询
										circulateHeartBeat();
									}
								}
							});

						}
					}
				});
			}
		});
		// 只显示同意提交按钮
		notAgreeSubmit.setVisibility(View.GONE);
		agreeSubmit.setVisibility(View.VISIBLE);
		builder.setView(verifyView);
		// Back presses and outside taps cannot close the dialog; only exit or a passed check ends
		// it.
		builder.setCancelable(false);
		dialog = builder.show();

		// The size is applied to the shown dialog's window as 350×340 dp, e.g. 1050×1020 px at
		// density 3.0.
		dialog.getWindow().setLayout(dip2px(gameActivity,350),dip2px(gameActivity,340));
	}

	public static void setReportBehaviorShowAdTimesNeed(int times) {
		reportBehaviorShowAdTimesNeed = times;
	}

    public static void setReportRegisterShowInterAdTimesNeed(int times) {
        reportRegisterShowInterAdTimesNeed = times;
    }

    public static void setReportRegisterShowRewardAdTimesNeed(int times) {
		reportRegisterShowRewardAdTimesNeed = times;
	}

	public static void setReportRegisterShowVideoAdTimesNeed(int times) {
		reportRegisterShowVideoAdTimesNeed = times;
	}

	public static void setUUid(String id) {
		uuid = id;
	}

	public static void setUid(String id) {
		uid = id;
	}

	public static void setUserAgreementUrl(String url) {
		userAgreementUrl = url;
	}

	public static void setUserLabels(ArrayList<String> addLabels, IAPICallListener listener)
	{
		BasicAPI.setUserLabels(addLabels, listener);
	}

	public static void setumengAppID(String appId) {
		umengAppID = appId;
	}

	public static void setumengChannel(String channel) {
		umengChannel = channel;
	}

	/**
	 * Behaves exactly like showPrivacyForUnity; both build the consent dialog directly.
	 */
	public static void showPrivacy(final Activity activity, final IAPICallListener listener) {
		createPrivacyView(activity, listener);
	}

	public static void showPrivacyBeginNameVerify() {
		setRealNameVerifyDialog();
	}

	public static void showPrivacyForUnity(final Activity activity, final IAPICallListener listener) {
		createPrivacyView(activity, listener);
	}

	/**
	 * Shows a URL in a dialog holding a WebView. The work is posted to the UI thread so callers on
	 * other threads can use it.
	 */
	public static void showPrivacyPolicy(final Activity mainActivity, final String url) {
		mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final PrivacyPolicyDialog dialog = new PrivacyPolicyDialog(mainActivity);
				FrameLayout web_view_container = dialog.findViewById(R.id.web_view_container);
				Button btn_close = dialog.findViewById(R.id.btn_close);
				dialog.show();
				// The WebView is built with the application context and added to the container
				// only after the dialog is shown.
				WebView webView = new WebView(mainActivity.getApplicationContext());
				ViewGroup.LayoutParams params =
						new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				webView.setLayoutParams(params);
				// Setting a WebViewClient makes link navigation stay inside this WebView rather
				// than open an external browser.
				webView.setWebViewClient(new WebViewClient());
				web_view_container.addView(webView);
				webView.loadUrl(url);
				btn_close.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dialog.dismiss();
						// The close button destroys the WebView after dismissing the dialog,
						// releasing it once it is no longer shown.
						webView.destroy();
					}
				});
				WindowManager wm = mainActivity.getWindowManager();
				Display display = wm.getDefaultDisplay();
				WindowManager.LayoutParams windowParams = dialog.getWindow().getAttributes();
				// The dialog fills 80% of the display in each direction, e.g. a 1080×2340 display
				// gives an 864×1872 window.
				windowParams.width = (int) (display.getWidth() * 0.8);
				windowParams.height = (int) (display.getHeight() * 0.8);
				dialog.getWindow().setAttributes(windowParams);
			}
		});
	}

	/**
	 * Forwards the archive object, slot number and sync flag to BasicAPI unchanged.
	 */
	public static void updateArchiveInfo(final JSONObject arc, int slot, boolean sync, IAPICallListener listener) {
		BasicAPI.updateArchiveInfo(arc, slot, sync, listener);
	}

	/**
	 * Forwards the signature check to BasicAPI, which reports its result through the listener.
	 */
	public static void verifyApkSign(IAPICallListener listener) {
		BasicAPI.verifyApkSign(listener);
	}
}
