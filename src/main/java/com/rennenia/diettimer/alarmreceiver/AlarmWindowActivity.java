/*
 * Shows the alarm screen over the lock screen, rings and vibrates for a set time, and then takes
 * the user through a rotating series of pop-ups when the alarm is closed. onCreate sets window
 * flags and registers a screen-off receiver. It then calls execute, which fills the views, takes a
 * wake lock, disables the keyguard and starts PlayTimer, and finally registers a call listener.
 * The timer's ticks drive the ringtone and vibration, and its onFinish is the shared stop path
 * also used on screen-off, incoming calls, back and destroy. Settings come from the "PREFS"
 * preferences, where a pop-up stage counter decides which dialog the close button opens next.
 */
package com.rennenia.diettimer.alarmreceiver;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.rennenia.diettimer.R;
import com.rennenia.diettimer.billing.BillingConfiguration;
import com.rennenia.diettimer.billing.BillingHelper;
import com.rennenia.diettimer.dialog.OtherAppsActivity;
import com.rennenia.diettimer.dialog.RateAppActivity;
import com.rennenia.diettimer.dialog.ShopActivity;
import com.rennenia.diettimer.tabbedmenu.sounds.SoundsHelper;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Calendar;

public class AlarmWindowActivity extends SherlockActivity implements View.OnClickListener{

	public static final String PREF_FILE_NAME = "PrefFile";
	/** The main message context variable */
	private Context context = this;
	/** Hour textview */
	private TextView time;
	private TextView message;
	private TextView title;
	/** Timer used to loop a specific sound some time */
	private PlayTimer timer;
	private Button closeButton;
	/** Flag showing if the alarm is being executed */
	private boolean isExecuted = false;
	private boolean doNotExecute = true;
	/**
	 * Both fields normally point to the "PREFS" file; onClick briefly switches preferences to
	 * PREF_FILE_NAME to read the rated flag and then switches it back.
	 */
	private SharedPreferences preferences;
	private SharedPreferences prefs;
	private ScreenReceiver receiver;
	private PowerManager.WakeLock wl;
	private KeyguardManager.KeyguardLock lock;
	/**
	 * Equal to CLOSE_APP_CODE (both 2), so results from the rate pop-up go through the same checks
	 * in onActivityResult as the other pop-ups.
	 */
	private static int RATE_POPUP_CODE = 2;
	private static final int CLOSE_APP_CODE = 2;
	private BillingHelper billingHelper;
	/**
	 * Set when the other-apps pop-up returns result 5; the next tap on the close button then
	 * reopens that pop-up instead of advancing the stage counter.
	 */
	private boolean showOtherAppsAgain= false;
	private InterstitialAd interstitial;
	/**
	 * Makes the ad setup in onWindowFocusChanged run only on the first focus change of this
	 * instance.
	 */
	private boolean isScaled = false;
	private LinearLayout.LayoutParams params;
	/** The call listener, removed again in onDestroy. */
	private PhoneStateListener phoneListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.alarm_window_dialog_layout);
		preferences = getSharedPreferences("PREFS", 
				Context.MODE_PRIVATE);

		receiver = new ScreenReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		AlarmWindowActivity.this.registerReceiver(receiver, filter);

		// execute looks up views, so it must come after setContentView. It also sets prefs, which
		// the call listener reads as soon as it is registered.
		execute();
		registerCallListener();
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onStart(){
		super.onStart();

	}
	@Override
	protected void onStop(){
		super.onStop();

	}

	/** This Broadcast receiver stops the 
	 * Ringtone when the screen goes off */
	private class ScreenReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
				Log.e("DIET", "SCREEN WENT OFF");
				// With sounds off, screen-off leaves the timer running, so vibration continues
				// until the ringing time ends.
				if (prefs.getBoolean("SOUNDS", true) == true) {
					SoundsHelper.stopRingtone(prefs);

					timer.cancel();
					// Ends the ringing as the timer's end does: the wake lock and keyguard go too.
					timer.onFinish();
				}
			} else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
				Log.e("DIET", "SCREEN WENT ON");
			}
		}
	}

	private void incrementCounter(){
		// The default of 1 means the first increment stores 2.
		int c = preferences.getInt("INTERSTITIAL_ALARM_COUNTER", 1);
		c++;
		SharedPreferences.Editor etr = preferences.edit();
		etr.putInt("INTERSTITIAL_ALARM_COUNTER",c);
		etr.commit();
		Log.e("DIET", "incr: "+c);
		
	}
	private void removeAds(){
		// If the app is purchased, both banners are handed to the billing helper; otherwise each
		// banner gets its own fresh ad request.
		if (billingHelper.checkIfAppPurchased()) {
			AdView adv = (AdView) findViewById(R.id.advert_alarm_top);
			billingHelper.removeAds(adv);
			AdView adv2 = (AdView) findViewById(R.id.advert_alarm_bottom);
			billingHelper.removeAds(adv2);
		}else{
			AdView adv = (AdView) findViewById(R.id.advert_alarm_top);
			AdView adv2 = (AdView) findViewById(R.id.advert_alarm_bottom);
			AdRequest adRequest = new AdRequest.Builder().build();
			AdRequest adRequest2 = new AdRequest.Builder().build();
			adv.loadAd(adRequest);
			adv2.loadAd(adRequest2);
		}

	}

	private void execute(){

		Log.d("DIET", "execute");
		Bundle b = getIntent().getExtras();
		// prefs has to be set before the timer starts, because every tick and onFinish read it.
		prefs = getSharedPreferences("PREFS", Context.MODE_PRIVATE);
		title = (TextView) findViewById(R.id.alarm_window_title);
		// The title comes from the intent extra, while the message at the next lines is read from
		// the stored "ALARM_MESSAGE" preference.
		title.setText(b.getString("ALARM_TITLE"));
		message = (TextView) findViewById(R.id.alarm_window_message);
		time = (TextView) findViewById(R.id.alarm_window_time);
		closeButton = (Button) findViewById(R.id.alarm_window_close_button);
		closeButton.setOnClickListener(this);
		message.setText(prefs.getString("ALARM_MESSAGE", ""));

		Calendar cal = Calendar.getInstance();
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int minutes = cal.get(Calendar.MINUTE);

		// In 12-hour mode 14:05 shows as "02:05" and 00:05 as "12:05"; hours 1 to 12 are left
		// unchanged.
		if(!DateFormat.is24HourFormat(context)){
			if(hour > 12)
				hour -= 12;			
			else if(hour == 0)
				hour = 12;
		}
		// Each part is zero-padded to two digits, so 9:05 becomes "\n09:05" and 14:30 becomes
		// "\n14:30"; the text always starts with a newline.
		if(hour<10)	{
			if (minutes<10) {
				time.setText("\n0" + hour + ":0" + minutes);
			}
			else
				time.setText("\n0" + hour + ":" + minutes);
		} else if(minutes<10)
			time.setText("\n" + hour + ":0" + minutes);
		else
			time.setText("\n" + hour + ":" + minutes);

		// The ringtone manager must be ready before the timer's ticks call playRingtone.
		SoundsHelper.initRingtoneManager(context);

		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		
		// ACQUIRE_CAUSES_WAKEUP turns the screen on when acquired. The lock is released by the
		// close button or when the ringing ends.
		wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "ALARM_WAKELOCK");

		// The keyguard lock is kept in the lock field so that setKeyGuardUnLock can re-enable it
		// later.
		setKeyGuardLock();
		
		wl.acquire();
		
		Log.d("DIET", "WakeLock acquired");

		// RINGING_DURATION is in seconds: the default 10 gives a 10000 ms timer that ticks every
		// 1000 ms, so the ringtone and vibration are checked about ten times.
		timer = new PlayTimer(prefs.getInt("RINGING_DURATION", 10)*1000, 1000);
		timer.start();
	}

	@Override
	public void onResume(){
		// A new helper is built on each resume, so removeAds and the shop pop-up see the current
		// purchase state; showPopUp depends on this field being set here.
		billingHelper = new BillingHelper(this,BillingConfiguration.getSkuRemoveAds(),
				BillingConfiguration.getMarketRequest(), BillingConfiguration.getPublicKey(),
				BillingConfiguration.getPrefFileName());
		removeAds();
		super.onResume();
	}


	/** Stops the ringing of the alarm */
	public void onBackPressed() {
		// The ringtone and timer stop and the wake lock is released, as at the timer's end; the
		// window stays open.
		if (prefs.getBoolean("SOUNDS", true) == true) {
			SoundsHelper.stopRingtone(prefs);
		}

		timer.cancel();
		timer.onFinish();
		
		setKeyGuardUnLock();


	}

	// Detects the phone call state (incoming call)
	private void registerCallListener(){
		//Get the Telephony Manager
		final TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE); 

		//Create a new phoneStateListener
		phoneListener = new PhoneStateListener() {

			public void onCallStateChanged(int state, String incomingNumber) {
				String status = "N/A";
				SharedPreferences.Editor editor = prefs.edit(); 
				switch (state) {
				// When call starts ringing
				case TelephonyManager.CALL_STATE_RINGING:
					status = "Ringing";

					Log.e("DIET", "INCOMING CALL");
					// With sounds on, an incoming call ends the ringing through cancel and
					// onFinish. With sounds off, the timer keeps ticking and vibrating.
					if (prefs.getBoolean("SOUNDS", true) == true) {
						SoundsHelper.stopRingtone(prefs);

						timer.cancel();
						timer.onFinish();
					}

					break;
					// Call is dismissed/hanged
				case TelephonyManager.CALL_STATE_IDLE:
					status = "idle";
					Log.e("DIET", "all on");
					Log.e("DIET", "CALL ENDED / REJECTED");
					// Clearing CALL lets any remaining ticks resume sound and vibration.
					if(prefs.getBoolean("CALL", false) == true){
						editor = prefs.edit();
						editor.putBoolean("CALL", false);
						editor.commit();
					}

					break;
					// When call is started
				case TelephonyManager.CALL_STATE_OFFHOOK: 
					status = "offhook";
					Log.e("DIET", "all off");
					Log.e("DIET", "CALL IN PROGRESS");
					// Here we must halt ringtone:
					editor = prefs.edit();
					// While CALL is true, onTick skips both the ringtone and the vibration.
					editor.putBoolean("CALL", true);
					editor.commit();


					break;

				}
				Log.d("DIET", String.format("\nonCallStateChanged: %s", status));
			}

		};
		// Register listener for LISTEN_CALL_STATE

		telephony.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	/** Listen to onClick event for all buttons */
	public void onClick(View v) {
		// Closes the alarm window
		if (v.getId() == R.id.alarm_window_close_button) {
			preferences = getSharedPreferences("PREFS",
					Context.MODE_PRIVATE);
			// Unlike the other stop paths, the close button releases the lock itself and only
			// cancels the timer, without calling onFinish.
			if(wl.isHeld()){
				Log.d("DIET", "WakeLock released");
				wl.release();
				
			}

			if (prefs.getBoolean("SOUNDS", true) == true) {
				SoundsHelper.stopRingtone(prefs);
				Log.d("DIET", "playback stoped");
			}

			timer.cancel();
			
			setKeyGuardUnLock();

			// The interstitial counter counts closes of the alarm window.
			incrementCounter();
			
			if (showOtherAppsAgain==true) {
				Intent intent = new Intent(this, OtherAppsActivity.class);
				startActivityForResult(intent, 5);
				showOtherAppsAgain = false;
				Log.e("DIET", "OTHER AGAIN");
			}
			else if(preferences.getInt("POP_UP_COUNT_ALARM", 1) == 1){
				showOtherAppsPopUp();
				Log.e("DIET", "OTHERAPPS");
			}
			else if(preferences.getInt("POP_UP_COUNT_ALARM", 1) == 2){
				// The isRated flag lives in the PREF_FILE_NAME file. showRatePopUp reads it
				// through the same preferences field, so both checks use that file until it is
				// switched back below.
				preferences = getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
				if (!(preferences.getBoolean("isRated", false))) {
					showRatePopUp();
					Log.e("DIET", "RATE");
				} else{
					preferences = getSharedPreferences("PREFS", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = preferences.edit();
					editor.putInt("POP_UP_COUNT_ALARM", 3); 
					editor.putInt("ratePopup", 1);

					editor.commit();

					this.finish();
				}
				preferences = getSharedPreferences("PREFS", Context.MODE_PRIVATE);
			}
			else if(preferences.getInt("POP_UP_COUNT_ALARM", 1) == 3){
				Log.e("DIET", "BUY");
				showPopUp();
			}

			// A started pop-up's result finishes the window in onActivityResult; the branches
			// that start none finish it themselves.
		}

	}

	/**
	 * The screen receiver and the call listener are both removed here, so neither can reach the
	 * timer after the window is gone.
	 */
	@Override
	protected void onDestroy() {
		// Stops broadcast receiver
		AlarmWindowActivity.this.unregisterReceiver(receiver);   
		((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneListener,
				PhoneStateListener.LISTEN_NONE);
		// A window destroyed before it was closed stops ringing and releases its hold too.
		timer.cancel();
		timer.onFinish();
		super.onDestroy();
	}

	/** A timer to play specific ringtoe some time 
	 * <br>It is part of ringtone handling
	 */
	private class PlayTimer extends CountDownTimer {

		/** Time to receive sounds from specific ringtone */
		private long ringingTime;
		/** The constructor. Takes two arguments:
		 * @param timeToRing - how long timer lasts
		 * @param timeToRingInterval - how long we were receiving onTick notifies
		 */
		public PlayTimer(long timeToRing, long timeToRingInterval){
			// Both values are in milliseconds: the total ringing time and the gap between ticks.
			super(timeToRing, timeToRingInterval);
		}

		/**
		 * Guarded by isHeld, so when several stop paths call this after cancel, only the first one
		 * releases the wake lock and re-enables the keyguard; the ringtone stop runs on every
		 * call.
		 */
		public void onFinish() {
			if(wl.isHeld()){
				Log.d("DIET", "WakeLock released");
				wl.release();
				setKeyGuardUnLock();
			}
			if (prefs.getBoolean("SOUNDS", true) == true) {
				SoundsHelper.stopRingtone(prefs);
				Log.d("DIET", "playback stoped");
			}
			isExecuted = false;

		}

		public void onTick(long millisUntilFinished) {
			// CALL is set while a call is off the hook; during that time a tick does nothing.
			if (prefs.getBoolean("CALL", false) == false) {
				if (prefs.getBoolean("SOUNDS", true) == true) {
					Log.d("DIET", "sound playing");
					// The ringtone is restarted only when it is not already playing, so a ringtone
					// shorter than the ringing time is started again on the next tick.
					if (SoundsHelper.isPlaying(prefs) == false) {
						Log.d("DIET", "playback started");
						SoundsHelper.playRingtone(prefs);
					}
				}else    Log.d("DIET", "not playing sounds");


				if (prefs.getBoolean("VIBRATIONS", true) == true) {
					Log.d("DIET", "vibrating");
					((Vibrator)AlarmWindowActivity.this.context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(500);
				}else            Log.d("DIET", "not vibrating");
			}
		}
	}	

	private void showPopUp(){
		
		// Either way the stage counter goes back to 1. Only the purchased branch closes the window
		// directly; otherwise the shop's result decides.
		if(!billingHelper.checkIfAppPurchased()){
			Intent intent = new Intent(this, ShopActivity.class);
			startActivityForResult(intent, CLOSE_APP_CODE);

			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("POP_UP_COUNT_ALARM", 1); 
			editor.commit();
		} else {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("POP_UP_COUNT_ALARM", 1); 
			editor.commit();
			this.finish();
		}
		
	}

	private void showOtherAppsPopUp(){
		Intent intent = new Intent(this, OtherAppsActivity.class);
		// Uses CLOSE_APP_CODE as the request code, so this pop-up can close the window or ask to
		// be shown again through onActivityResult.
		startActivityForResult(intent, CLOSE_APP_CODE);

		SharedPreferences.Editor editor = prefs.edit(); 
		editor.putInt("POP_UP_COUNT_ALARM", 2); 
		editor.commit();

	}

	private void showRatePopUp() {

		// preferences points at PREF_FILE_NAME when this is called from onClick, while the new
		// stage is written to prefs, which is the "PREFS" file.
		if (preferences.getBoolean("isRated", false) == false) {
			Intent intent = new Intent(this, RateAppActivity.class);
			startActivityForResult(intent, RATE_POPUP_CODE);	
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("POP_UP_COUNT_ALARM", 3); 
			editor.commit();
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A canceled result leaves the window open. For request 2, result 2 finishes the window
		// and result 5 arms showOtherAppsAgain; any other result also leaves it open until the
		// next tap.
		if(resultCode != RESULT_CANCELED){
			if(requestCode==CLOSE_APP_CODE){
				if(resultCode==CLOSE_APP_CODE)
					this.finish();  
			}   
			if(requestCode==CLOSE_APP_CODE){
				if(resultCode==5)
					showOtherAppsAgain = true;
			}       
		}
	}
	private void setKeyGuardLock(){

		KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		lock = km.newKeyguardLock("keyguard");
		lock.disableKeyguard();


	}
	private void setKeyGuardUnLock(){
		// lock stays null until setKeyGuardLock runs, so this re-enables the keyguard only after
		// it was disabled.
		if(lock!=null){
			lock.reenableKeyguard();
		}
	}

	private static void runJustBeforeBeingDrawn(final View view) {
		final ViewTreeObserver vto = view.getViewTreeObserver();
		final ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				final ViewTreeObserver vto = view.getViewTreeObserver();
				vto.removeOnPreDrawListener(this);
				return true;
			}
		};
		vto.addOnPreDrawListener(preDrawListener);
	}


	public void onWindowFocusChanged(boolean hasFocus) {		
		if (isScaled==false) {
			DisplayMetrics metrics = this.getResources().getDisplayMetrics();
			final int width = metrics.widthPixels;
			final AdView advTop = (AdView) findViewById(R.id.advert_alarm_top);
			final AdView advBot = (AdView) findViewById(R.id.advert_alarm_bottom);

			// The bottom banner's layout params get centered gravity and are then applied to both
			// banners when the animation ends.
			params = (LinearLayout.LayoutParams)advBot.getLayoutParams();
			params.gravity = Gravity.CENTER_HORIZONTAL;
			// Create animation
			ScaleAnimation animScale = new ScaleAnimation(1f,
					0.85f, 1f, 0.85f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f);
			// The shift is 7.5% of the screen width, for example 81 px on a 1080 px screen.
			// Together with the 0.85 scale pivoted at the left edge, this centers the shrunken
			// banner.
			TranslateAnimation translate = new TranslateAnimation(0.0f,(int) (width * 0.075),0, 0);
			final AnimationSet setOut = new AnimationSet(true);
			setOut.setFillEnabled(true);
			setOut.setFillAfter(true);
			setOut.addAnimation(animScale);
			setOut.addAnimation(translate);
			// A zero duration with fill-after applies the shrink and shift at once and keeps them
			// after the animation ends.
			setOut.setDuration(0);

			setOut.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {
				}

				public void onAnimationRepeat(Animation animation) {
				}

				public void onAnimationEnd(Animation animation) {
					advBot.setLayoutParams(params);
					advTop.setLayoutParams(params);
				}
			});

			// The animation starts only when each banner's ad has loaded; both banners share the
			// one AnimationSet.
			advBot.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					advBot.startAnimation(setOut);
					super.onAdLoaded();
				}
			});
			advTop.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					advTop.startAnimation(setOut);
					super.onAdLoaded();
				}
			});


		}
		isScaled = true;
		super.onWindowFocusChanged(hasFocus);
	}


	private void loadInterstitialAd(){
		billingHelper = new BillingHelper(getApplicationContext(),BillingConfiguration.getSkuRemoveAds(),
				BillingConfiguration.getMarketRequest(), BillingConfiguration.getPublicKey(),
				BillingConfiguration.getPrefFileName());
		 if(!billingHelper.checkIfAppPurchased()){
			 this.getSharedPreferences(BillingConfiguration.getPrefFileName(), Context.MODE_PRIVATE);
				// Create the interstitial.
				interstitial = new InterstitialAd(this);
				interstitial.setAdUnitId(getString(R.string.interstitial));
				// Create ad request.
				AdRequest adRequest = new AdRequest.Builder().build();
				// Begin loading your interstitial.
				interstitial.loadAd(adRequest);
			 final Handler handler = new Handler();
				new Thread(new Runnable(){
					@Override
					public void run(){
						try{
							Thread.sleep(4000);
							
						}catch (InterruptedException e) {
							e.printStackTrace();
						}
						handler.post(new Runnable() {
							@Override
							public void run() {
								displayInterstitial();
							}
						});
					}
					
				}).start();
		}

	}
	private void displayInterstitial() {
		// Display the interstitial.
			interstitial.show();
	}


}
