/*
 * Keeps a small draggable window floating over other apps that shows the battery level and offers
 * a home button for kiosk mode. onCreate makes the service foreground on Oreo and later and then
 * builds the window, and onDestroy undoes both. The window position is kept in PreferencesManager
 * as an "x,y" string, read once when the window is added and rewritten on every drag step. Each
 * touch or long press first rereads the kiosk app list and stops the service when that list is
 * empty, so the button lasts only while kiosk apps are configured.
 */
package com.belledor.common.android.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.BatteryManager;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belledor.amdm.android.common.R;
import com.belledor.common.android.manager.PreferencesManager;
import com.belledor.common.android.util.Util;

import java.util.ArrayList;
import java.util.List;

public class KioskFloatActionButtonService extends Service{

	/**
	 * Set when the floating views are built and cleared when they are removed; both methods use it
	 * as their guard.
	 */
	private WindowManager mWindowManager;
	private RelativeLayout statusBarView;
	private View topLeftView;
	/**
	 * Distance from the finger to the view's top-left corner, taken on ACTION_DOWN and added to
	 * every later raw touch point so the view does not jump under the finger.
	 */
	private float offsetX;
	private float offsetY;
	/**
	 * Screen position of the view at ACTION_DOWN, used to tell a real drag from a touch that has
	 * not moved.
	 */
	private int originalXPos;
	private int originalYPos;
	/**
	 * Set once a drag has moved the window; it lets later tiny moves through and makes ACTION_UP
	 * consume the gesture.
	 */
	private boolean moving;

	//Constantes de configuracion del Canal
	public static String CHANNEL_ID = "kiosk_float_action_button";

	/**
	 * Maps the charge level to a battery icon and writes the level as text. The level extra is
	 * used as a raw percentage with no scale applied, and it defaults to 0 when missing. A full
	 * battery counts as charging. The bands are 0, 1-5, 6-15, 16-20, 21-49, 50-59, 60-79, 80-89,
	 * 90-99 and 100, and while charging every level from 1 to 20 uses charging_20. For example, 17
	 * on battery gives ic_battery_20, and 55 while charging gives ic_battery_charging_50. A level
	 * outside 0-100 updates only the text.
	 */
	private BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context ctxt, Intent intent) {
			int level = intent.getIntExtra("level", 0);
			int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
			boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;

			// statusBarView is already inflated here, because the receiver is registered only
			// after that in setFloatBubbleView.
			TextView batteryTxt = (TextView) statusBarView.findViewById(R.id.txtPorcentBattery);
			ImageView imgBattery = (ImageView) statusBarView.findViewById(R.id.imgBattery);
			batteryTxt.setText(String.valueOf(level) + "%");

			if(level == 0){
				if(isCharging){
					imgBattery.setImageResource(R.drawable.ic_battery_charging_empty);
				}else{
					imgBattery.setImageResource(R.drawable.ic_battery_empty);
				}
			}else{
				if(level > 0 && level <= 5){
					if(isCharging){
						imgBattery.setImageResource(R.drawable.ic_battery_charging_20);
					}else{
						imgBattery.setImageResource(R.drawable.ic_battery_5);
					}
				}else{
					if(level > 5 && level <= 15){
						if(isCharging){
							imgBattery.setImageResource(R.drawable.ic_battery_charging_20);
						}else{
							imgBattery.setImageResource(R.drawable.ic_battery_15);
						}
					}else{
						if(level > 15 && level <= 20){
							if(isCharging){
								imgBattery.setImageResource(R.drawable.ic_battery_charging_20);
							}else{
								imgBattery.setImageResource(R.drawable.ic_battery_20);
							}
						}else{
							if(level > 20 && level < 50){
								if(isCharging){
									imgBattery.setImageResource(R.drawable.ic_battery_charging_30);
								}else{
									imgBattery.setImageResource(R.drawable.ic_battery_30);
								}
							}else{
								if(level >= 50 && level < 60){
									if(isCharging){
										imgBattery.setImageResource(R.drawable.ic_battery_charging_50);
									}else{
										imgBattery.setImageResource(R.drawable.ic_battery_50);
									}
								}else{
									if(level >= 60 && level < 80){
										if(isCharging){
											imgBattery.setImageResource(R.drawable.ic_battery_charging_60);
										}else{
											imgBattery.setImageResource(R.drawable.ic_battery_60);
										}
									}else{
										if(level >= 80 && level < 90){
											if(isCharging){
												imgBattery.setImageResource(R.drawable.ic_battery_charging_80);
											}else{
												imgBattery.setImageResource(R.drawable.ic_battery_80);
											}
										}else{
											if(level >= 90 && level < 100){
												if(isCharging){
													imgBattery.setImageResource(R.drawable.ic_battery_charging_90);
												}else{
													imgBattery.setImageResource(R.drawable.ic_battery_90);
												}
											}else{
												if(level == 100){
													if(isCharging){
														imgBattery.setImageResource(R.drawable.ic_battery_charging_full);
													}else{
														imgBattery.setImageResource(R.drawable.ic_battery_full);
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
	};

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		startServiceInForeground();
		setFloatBubbleView();
	}

	@Override
	public void onDestroy() {
		// Foreground mode is entered only on Oreo and later, so it is left only there.
		if (Util.isOreoOrHigher()) {
			stopForeground(true);
		}
		// Exceptions from removing the windows are dropped so that super.onDestroy still runs.
		try{
			removeFloatBubbleView();
		}catch(Exception ex){}
		super.onDestroy();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void setFloatBubbleView() {
		// Makes the build run once; removeFloatBubbleView nulls the manager so that a later call
		// could build again.
		if (mWindowManager == null) {
			mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

			int type;
			// Oreo and later require TYPE_APPLICATION_OVERLAY for windows drawn over other apps;
			// older releases use TYPE_SYSTEM_ALERT.
			if (Util.isOreoOrHigher()) {
				type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
			} else {
				type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
			}

			//Se dibuja el boton Bublle
			statusBarView = (RelativeLayout)LayoutInflater.from(this).inflate(R.layout.float_action_button,null);
			// NOT_FOCUSABLE with NOT_TOUCH_MODAL keeps key input with the app underneath and
			// passes touches outside the button on to it.
			final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
					getResources().getDimensionPixelSize(R.dimen.float_action_button_width),
					getResources().getDimensionPixelSize(R.dimen.float_action_button_height),
					type,
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
					PixelFormat.TRANSLUCENT);

			String positionXY = PreferencesManager.getInstance(this).getKeyXYFloatActionKioskPosition();

			// The stored value must hold two integers joined by a comma, such as "120,300", or
			// parseInt throws; with the gravity below, they become offsets from the top-left
			// corner.
			String positionsXY[] = positionXY.split(",");

			params.gravity = Gravity.LEFT | Gravity.TOP;
			params.x = Integer.parseInt(positionsXY[0]);
			params.y = Integer.parseInt(positionsXY[1]);

			statusBarView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					PreferencesManager preferencesManager = PreferencesManager.getInstance(getContext());
					List<String> applistKiosk = new ArrayList<String>( preferencesManager.getKeyListApplicationKiosk());
					if(applistKiosk != null && applistKiosk.size() > 0){
						// A drag runs in three steps: DOWN records where the finger grabbed the
						// view, MOVE places the window, and UP ends it.
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							float x = event.getRawX();
							float y = event.getRawY();
							moving = false;
							int[] location = new int[2];
							statusBarView.getLocationOnScreen(location);
							originalXPos = location[0];
							originalYPos = location[1];
							// Example: with the view at screen (100,300) and the finger at
							// (130,320), the offset is (-30,-20).
							offsetX = originalXPos - x;
							offsetY = originalYPos - y;
						} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
							// The zero-size topLeftView sits at window coordinate (0,0), so its
							// screen position is the origin of overlay coordinates. Subtracting it
							// turns a screen point into window params; for example, screen y 380
							// with origin y 24 gives params.y 356.
							int[] topLeftLocationOnScreen = new int[2];
							topLeftView.getLocationOnScreen(topLeftLocationOnScreen);
							System.out.println("topLeftY=" + topLeftLocationOnScreen[1]);
							System.out.println("originalY=" + originalYPos);

							float x = event.getRawX();
							float y = event.getRawY();

							WindowManager.LayoutParams params = (WindowManager.LayoutParams) statusBarView.getLayoutParams();

							// Continuing the example, a finger at (200,400) puts the view's corner
							// at screen (170,380).
							int newX = (int) (offsetX + x);
							int newY = (int) (offsetY + y);

							// Before a drag has started, a move of under one pixel returns false,
							// so the touch still reaches normal click handling.
							if (Math.abs(newX - originalXPos) < 1 && Math.abs(newY - originalYPos) < 1 && !moving) {
								return false;
							}

							// Saved in the same window coordinates that setFloatBubbleView reads
							// back on the next start.
							PreferencesManager.getInstance(getContext()).setKeyXYFloatActionKioskPosition((newX - topLeftLocationOnScreen[0]) + "," + (newY - topLeftLocationOnScreen[1]));

							params.x = newX - (topLeftLocationOnScreen[0]);
							params.y = newY - (topLeftLocationOnScreen[1]);

							mWindowManager.updateViewLayout(statusBarView, params);
							moving = true;
						} else if (event.getAction() == MotionEvent.ACTION_UP) {
							// Consuming the release after a drag keeps it from also acting as a
							// tap.
							if (moving) {
								return true;
							}
						}
					}else{
						// With no kiosk apps left, the service leaves the foreground and stops
						// itself.
						if (Util.isOreoOrHigher()) {
							stopForeground(true);
						}
						stopSelf();
					}
					return false;
				}
			});

			ImageView imgHomeAction = (ImageView) statusBarView.findViewById(R.id.imgHomeAction);
			// Returning false leaves events to the image's normal handling, which lets the
			// long-click listener below fire.
			imgHomeAction.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					return false;
				}
			});

			imgHomeAction.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					PreferencesManager preferencesManager = PreferencesManager.getInstance(getContext());
					List<String> applistKiosk = new ArrayList<String>( preferencesManager.getKeyListApplicationKiosk());
					// A long press goes home only while kiosk apps exist; otherwise the service
					// stops, as in the touch listener.
					if(applistKiosk != null && applistKiosk.size() > 0){
						actionKioskHome();
					}else{
						if (Util.isOreoOrHigher()) {
							stopForeground(true);
						}
						stopSelf();
					}
					return false;
				}
			});

			//Agregar la vista al windowmanager
			mWindowManager.addView(statusBarView, params);

			//Deteccion de origen cuando change la orientacion
			topLeftView = new View(this);
			// An invisible marker window of zero size, pinned at (0,0) with the same type and
			// flags. Its screen position is read on each drag step, so origin shifts such as a
			// rotation are picked up.
			WindowManager.LayoutParams topLeftParams = new WindowManager.LayoutParams(
					WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.WRAP_CONTENT,
					type,
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
					PixelFormat.TRANSLUCENT);
			topLeftParams.gravity = Gravity.LEFT | Gravity.TOP;
			topLeftParams.x = 0;
			topLeftParams.y = 0;
			topLeftParams.width = 0;
			topLeftParams.height = 0;
			mWindowManager.addView(topLeftView, topLeftParams);
			// ACTION_BATTERY_CHANGED is sticky, so the receiver gets the current level right after
			// registering instead of waiting for the next change.
			this.registerReceiver(this.mBatInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		}
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void removeFloatBubbleView() {
		// Both windows are removed before the fields are cleared, and clearing mWindowManager lets
		// setFloatBubbleView build again.
		if (mWindowManager != null) {
			mWindowManager.removeView(statusBarView);
			mWindowManager.removeView(topLeftView);
			statusBarView = null;
			topLeftView = null;
			mWindowManager = null;
		}

		// unregisterReceiver throws IllegalArgumentException when the receiver is not registered,
		// and that is ignored here.
		try {
			this.unregisterReceiver(this.mBatInfoReceiver);
		}catch (Exception ex){}
	}

	/**
	 * Returns null in this class; the listeners above pass its result to
	 * PreferencesManager.getInstance.
	 */
	public Context getContext(){
		return null;
	}

	/**
	 * Opens the class from getKioskClass in a fresh task. A Service has no task of its own, so
	 * NEW_TASK is needed, and CLEAR_TASK drops whatever that task held before.
	 */
	public void actionKioskHome(){
		Intent homeKioskActivity = new Intent(this, getKioskClass());
		homeKioskActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		homeKioskActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(homeKioskActivity);
	}

	public Class<?> getKioskClass(){ return null; }

	private void startServiceInForeground() {
		// Below Oreo no channel or notification is made, and the service runs as a plain started
		// service.
		if (Util.isOreoOrHigher()) {
			Util.createNotificationChannel(this, CHANNEL_ID, getString(R.string.kiosk_float_action_button_service_name_channel), getString(R.string.kiosk_float_action_button_service_description_channel), NotificationManager.IMPORTANCE_MAX);
			Notification notification = Util.getNotification(this, CHANNEL_ID, null, R.drawable.ic_launcher_2, R.string.amdm_service_running, R.string.amdm_service_is_running, R.string.amdm_service_title);
			// 7350 is this service's notification id; the notification stays until
			// stopForeground(true) removes it.
			startForeground(7350, notification);
		}
	}
}
