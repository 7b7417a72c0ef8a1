/*
 * Runs the screen for a single voice call made with the Twilio Voice SDK, usually an outgoing
 * call, with some handling for incoming-call actions. For a new call, onCreate reads the call
 * details from intent extras and saves them to the "TwilioCallPreferences" store. A worker thread
 * may resolve the full number before it connects, and the Call.Listener callbacks then switch the
 * UI, the chronometer and that store into the connected state. When the activity is reopened
 * during a call, from its notification or because the store says a call is running, it takes the
 * details from the store and the Call object from MainApplication instead of dialling again. While
 * the activity is paused during a connected call, an ongoing notification with an end-call action
 * keeps the call reachable. The proximity sensor drives a wake lock. Every ending path clears the
 * store and finishes the activity.
 */
package au.jallemex.office.activity;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import au.jallemex.app.Utils.CheckAndRequestPermission;
import au.jallemex.app.Utils.LocaleManager;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.MsgResponse;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.service.TwilioKillNotificationsService;
import au.jallemex.app.twilio.twilionew.IncomingCallNotificationService;
import au.jallemex.app.twilio.twilionew.SoundPoolManager;
import au.jallemex.app.view.RoundedTransformation;

import com.google.gson.Gson;
import com.rsvp.app.R;
import com.squareup.picasso.Picasso;
import com.twilio.voice.Call;
import com.twilio.voice.CallException;
import com.twilio.voice.CallInvite;
import com.twilio.voice.ConnectOptions;
import com.twilio.voice.Voice;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import org.json.JSONArray;

/**
 * Acts as the Call.Listener for both outgoing connects and accepted invites, and as the click
 * handler for the mute, speaker, answer and hang-up views. Call state lives in three places that
 * must be kept in step: these fields, the "TwilioCallPreferences" store, and
 * MainApplication.mTwilioConnection / mActiveCallInvite.
 */
public class TwilioCallsFromAdminActivity extends AppCompatActivity implements Call.Listener, View.OnClickListener {

    private static final String TAG = TwilioCallsFromAdminActivity.class.getName();
    /**
     * Holds the audio mode captured when setAudioFocus(true) runs, and setAudioFocus(false) puts
     * it back. Until the first focus request it holds MODE_INVALID, and that is the value a
     * release then restores.
     */
    private int savedAudioMode = AudioManager.MODE_INVALID;
    /**
     * Written by the proximity listener: true while the last reading was below the sensor's
     * maximum range.
     */
    boolean near = false;
    /**
     * Wake lock level passed to newWakeLock. It starts at 32 and is replaced only if the
     * reflective lookup in onCreate succeeds.
     */
    private int wakeLockType = 32;
    /**
     * Stays empty until a hang-up click or onDisconnected reads the SID from the active Call. It
     * is sent as call_sid in the call log.
     */
    private String callSID = "";
    ImageView ivAvatar;
    /**
     * Avatar bitmap kept from the first download, so later addNotification calls reuse it instead
     * of fetching it again.
     */
    Bitmap userAvatar;
    /**
     * Call details. A new call takes them from intent extras, and a restored call overwrites them
     * from the preference store. phoneNumber is the dial target and may be replaced by a client
     * identity or a looked-up full number.
     */
    private String phoneNumber, companyID, callerUserRole, calleeUserRole, callerID, calleeID, callee_Name, item_id, item_type,
            callee_avatar, capabilityToken, calleeIdentity;
    /**
     * The live Call, from Voice.connect or onConnected. It is mirrored into
     * MainApplication.mTwilioConnection so a later instance can adopt it, and it is set to null by
     * disconnect and by the disconnect and failure callbacks.
     */
    private Call activeConnection;
    /**
     * The incoming invite when this screen handles one. It decides whose name is shown and, when
     * non-null, suppresses the call log on disconnect.
     */
    private CallInvite activeCallInvite;
    /**
     * Id of the incoming-call notification to cancel on answer, reject or cancel. It is 0 when the
     * extra is missing.
     */
    private int activeCallNotificationId;
    private AudioManager audioManager;
    private int savedVolumeControlStream;
    /**
     * Created only on the new-call path of handleCalls. Until then registerReceiver does nothing.
     */
    private VoiceBroadcastReceiver voiceBroadcastReceiver;
    /**
     * Acquired while something is near the proximity sensor, and released when it moves away, on
     * pause, and on reset, reject and cancel.
     */
    private PowerManager.WakeLock wakeLock;
    PowerManager powerManager;
    SensorManager sensorManager;
    Sensor proximitySensor;
    SensorEventListener proximityListener;
    private NotificationManager notificationManager;

    /**
     * Toggled by the mute button and persisted under "mute_microphone", so a restored instance
     * shows the same label.
     */
    private boolean muteMicrophone;
    /**
     * Toggled by the speaker button and persisted under "speaker_phone". resetUI forces it back to
     * false.
     */
    private boolean speakerPhone;
    /**
     * Creation time of this activity. It is formatted and sent as the "time" field of the call
     * log.
     */
    private Date dateTime;
    TextView tvName, tvMute, tvSpeaker, tvVideo;
    LinearLayout llHangUpCall, llAnswerCall;
    private Chronometer chronometer;
    private TextView tvStatus;
    /**
     * Each one equals CALL_NOTIFY_ID only when the activity was opened by the notification's
     * end-call action or its body. Any other value, including the 0 default, means neither.
     */
    private int is_from_notification, isFromNotificationClick;
    /**
     * Serves both as the ongoing notification's id and as the marker value put into the extras and
     * into "is_from_notification_click".
     */
    private int CALL_NOTIFY_ID = 10;
    /**
     * Base on the SystemClock.elapsedRealtime() scale for the call chronometer.
     */
    long startBaseTimer;
    /**
     * Wall-clock milliseconds when the call started, used as the notification's when so its
     * chronometer counts from there.
     */
    long startNotificationTimer;
    /**
     * Null until addNotification runs. After that, setCallUI and the avatar download update and
     * re-post the same notification through it.
     */
    NotificationCompat.Builder builder = null;
    /**
     * Once true, onPause stops posting the ongoing notification, because the call is ending.
     */
    boolean isFromHangUpClick = false;
    /**
     * Once true, the pending outgoing call is not placed. retrieveAccessToken checks it both
     * before starting the worker and before makeCall.
     */
    boolean isHangUpClicked = false;
    /**
     * Tracks the LocalBroadcastManager registration so that register and unregister are each done
     * at most once per pair.
     */
    private boolean isReceiverRegistered = false;
    /**
     * The same preference file is also opened by name in the helper methods below. It is shared by
     * every instance of this activity.
     */
    SharedPreferences mTwilioPrefs;
    /**
     * Taken from the "app_visible" extra of each intent that has an action, defaulting to true.
     * When false, ending the call first opens OfficeUserActivity at the last visited URL, if one
     * is stored.
     */
    boolean isAPPVisible = true;

    /**
     * Sets up the window, reads the extras, prepares sensors and views, and then either starts or
     * restores a call through handleCalls. If the microphone permission is missing, it requests it
     * and defers handleCalls to onRequestPermissionsResult.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Window window = getWindow();
        // These flags let the call screen appear over the lock screen, turn the display on and
        // keep it on for the whole call.
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // requestFeature has to run before setContentView adds content, so it is called ahead of
        // super.onCreate and the layout.
        window.requestFeature(Window.FEATURE_ACTION_BAR);
        if (getActionBar() != null) {
            getActionBar().hide();
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calling);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        // Other methods read strings through MainApplication.sLastActivity, so it must point to a
        // live activity before the notification or permission dialog code runs.
        MainApplication.sLastActivity = this;
        mTwilioPrefs = getApplicationContext().getSharedPreferences("TwilioCallPreferences", Context.MODE_PRIVATE);
        dateTime = new Date();
        if (getIntent() != null) {
            phoneNumber = getIntent().getStringExtra("phoneNumber");
            companyID = getIntent().getStringExtra("companyID");
            callerUserRole = getIntent().getStringExtra("callerUserRole");
            calleeUserRole = getIntent().getStringExtra("calleeUserRole");
            callerID = getIntent().getStringExtra("callerID");
            calleeID = getIntent().getStringExtra("calleeID");
            callee_Name = getIntent().getStringExtra("callee_name");
            item_id = getIntent().getStringExtra("item_id");
            item_type = getIntent().getStringExtra("item_type");
            callee_avatar = getIntent().getStringExtra("callee_avatar");
            capabilityToken = getIntent().getStringExtra("capabilityToken");
            calleeIdentity = getIntent().getStringExtra("calleeIdentity");
            is_from_notification = getIntent().getIntExtra("is_from_end_call_notification", 0);
            isFromNotificationClick = getIntent().getIntExtra("is_from_notification_click", 0);
            // If the extras are missing, both timers default to "now", so a new call counts from
            // this moment.
            startBaseTimer = getIntent().getLongExtra("start_base_timer", SystemClock.elapsedRealtime());
            startNotificationTimer = getIntent().getLongExtra("start_timer_for_notification", System.currentTimeMillis());
            // For a callee with role "user", the dial target becomes a client identity rather than
            // a number. For example, calleeID "42" with no calleeIdentity gives "user_42".
            if (calleeUserRole != null && calleeUserRole.equalsIgnoreCase("user")){
                if (calleeIdentity == null || calleeIdentity.equalsIgnoreCase("")){
                    calleeIdentity = "user_" + calleeID;
                }
                phoneNumber = calleeIdentity;
            }
        }
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // Tries to read the wake lock level by reflection. Any Throwable leaves the default of 32
        // in place.
        try {
            Field field = PowerManager.class.getClass().getField("PROXIMITY_SCREEN_OFF_WAKE_LOCK");
            wakeLockType = field.getInt(null);
        } catch (Throwable ignored) {
        }

        powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // The wake lock is only created here. The proximity listener acquires it.
        wakeLock = powerManager.newWakeLock(wakeLockType, getLocalClassName());
        tvName = findViewById(R.id.tv_name);
        ivAvatar = findViewById(R.id.iv_avatar);
        tvMute = findViewById(R.id.tv_mute);
        tvSpeaker = findViewById(R.id.tv_speaker);
        tvVideo = findViewById(R.id.tv_video);
        llHangUpCall = findViewById(R.id.ll_hang_up_call);
        llAnswerCall = findViewById(R.id.ll_answer_call);
        chronometer = findViewById(R.id.chronometer);
        tvStatus = findViewById(R.id.tv_status);
        tvName = findViewById(R.id.tv_name);
        ivAvatar = findViewById(R.id.iv_avatar);
        tvMute.setOnClickListener(this);
        tvSpeaker.setOnClickListener(this);
        llHangUpCall.setOnClickListener(this);
        llAnswerCall.setOnClickListener(this);
        // getDefaultSensor returns null on devices without a proximity sensor, which is why
        // onResume, onPause, reject and handleCancel check proximitySensor before using it.
        proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        proximityListener = new SensorEventListener() {
            public void onSensorChanged(SensorEvent event) {
                // The reading is truncated to int before the comparison. With a maximum range of
                // 5.0, a reading of 0.0 counts as near and acquires the lock, while 5.0 counts as
                // far and releases it.
                if ((int) event.values[0] < event.sensor.getMaximumRange()) {
                    near = true;
                    if (!wakeLock.isHeld()) {
                        wakeLock.acquire();
                    }
                } else {
                    near = false;
                    if (wakeLock.isHeld()) {
                        wakeLock.release();
                    }
                }
            }

            public void onAccuracyChanged(Sensor p1, int p2) {
            }
        };
        sensorManager.registerListener(proximityListener, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
        // Without the permission, ringing stops and the invite is kept from the intent, so a later
        // reject can still decline it.
        if (!CheckAndRequestPermission.hasRecordAudioPermission(this)) {
            SoundPoolManager.getInstance(this).stopRinging();
            CheckAndRequestPermission.requestMicrophonePermission(this);
            try {
                activeCallInvite = getIntent().getParcelableExtra("INCOMING_CALL_INVITE");
                activeCallNotificationId = getIntent().getIntExtra("INCOMING_CALL_NOTIFICATION_ID", 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            handleCalls();
        }
        // A fresh instance started by the end-call action hangs up at once. The click runs reject,
        // which ends the call and finishes the activity.
        if (is_from_notification == CALL_NOTIFY_ID) {
            llHangUpCall.performClick();
        }
        // The labels are set after handleCalls because the restore path may have loaded mute and
        // speaker states from the store.
        if (muteMicrophone) {
            tvMute.setText(getResources().getString(R.string.ic_mute_true));
        } else {
            tvMute.setText(getResources().getString(R.string.ic_mute_false));
        }
        if (speakerPhone) {
            tvSpeaker.setText(getResources().getString(R.string.fa_volume_up));
        } else {
            tvSpeaker.setText(getResources().getString(R.string.fa_volume_off));
        }
        // This runs after handleCalls, so a non-empty phoneNumber replaces the status text set
        // there with "Calling <number> ...".
        showCustomerNumber();
    }

    /**
     * Chooses between starting a new call and restoring the running one. It takes the restore
     * branch when the activity was opened from the notification body, or when the store's
     * "in_calling" flag is true.
     */
    private void handleCalls() {
        if (isFromNotificationClick != CALL_NOTIFY_ID && !mIfFCallingInProgress()) {
            // New call: remember its data and start it
            startNotificationTimer = System.currentTimeMillis();
            // Saves with isCalling false, so "in_calling" and "connected" stay false until
            // setCallUI saves again on connect. A relaunch before then is therefore treated as a
            // new call.
            saveExtraDataInSharedPreference(false);
            if (callee_avatar != null && !callee_avatar.trim().equals("")) {
                // The avatar path is relative and prefixed with RequestWrapper.PROTOCOL_PATH. The
                // default avatar is shown while loading and on error.
                Picasso.get().load(RequestWrapper.PROTOCOL_PATH + callee_avatar)
                        .placeholder(R.drawable.ic_user_avatar)
                        .error(R.drawable.ic_user_avatar)
                        .transform(new RoundedTransformation(100, 0))
                        .into(ivAvatar);
            } else {
                ivAvatar.setImageDrawable(ContextCompat.getDrawable(MainApplication.getContext(), R.drawable.ic_user_avatar));
            }
            // The receiver must exist before registerReceiver runs, because that method skips
            // registration while the field is null.
            voiceBroadcastReceiver = new VoiceBroadcastReceiver();
            registerReceiver();
            // Saves the current volume stream, which onDestroy restores, and points the hardware
            // volume keys at the voice-call stream.
            savedVolumeControlStream = getVolumeControlStream();
            setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
            // Handles any incoming-call action before the UI is chosen. An intent with no action
            // leaves the invite fields unchanged.
            handleIncomingCallIntent(getIntent());
            String action = getIntent().getAction();
            // Incoming actions show the status as incoming; only the ringing and notification
            // actions also show the answer button. Any other intent is an outgoing call: the
            // number is dialled and the callee name is shown.
            if (action != null && (action.equals("ACTION_INCOMING_CALL") || action.equals("ACTION_INCOMING_CALL_NOTIFICATION"))) {
                llAnswerCall.setVisibility(View.VISIBLE);
                tvStatus.setText(R.string.incoming_call);
            } else if (action != null && (action.equals("ACTION_ACCEPT") || action.equals("ACTION_CANCEL_CALL"))) {
                llAnswerCall.setVisibility(View.GONE);
                tvStatus.setText(R.string.incoming_call);
            } else {
                // No call is placed once reject, cancel or a disconnect has set isHangUpClicked.
                if (!isHangUpClicked) {
                    retrieveAccessToken();
                }
                llAnswerCall.setVisibility(View.GONE);
                tvStatus.setText(R.string.call_mobile_);
                tvName.setText(String.format("%s", callee_Name));
            }
        } else {
            // A call is already in progress: restore its state
            if (phoneNumber != null && !phoneNumber.equals(mTwilioPrefs.getString("phoneNumber", ""))) {
                Toast.makeText(MainApplication.getContext(), getResources().getString(R.string.no_call_sent), Toast.LENGTH_LONG).show();
            }
            saveIsRemovedFromStack();
            // Adopts the Call and invite objects published by an earlier instance, so hang-up and
            // mute act on the running call.
            activeConnection = MainApplication.mTwilioConnection;
            activeCallInvite = MainApplication.mActiveCallInvite;
            // Values from the store override the extras that were read in onCreate.
            phoneNumber = mTwilioPrefs.getString("phoneNumber", "");
            companyID = mTwilioPrefs.getString("companyID", "");
            callerUserRole = mTwilioPrefs.getString("callerUserRole", "");
            calleeUserRole = mTwilioPrefs.getString("calleeUserRole", "");
            callee_Name = mTwilioPrefs.getString("callee_Name", "");
            callee_avatar = mTwilioPrefs.getString("callee_avatar", "");
            calleeID = mTwilioPrefs.getString("calleeID", "");
            callerID = mTwilioPrefs.getString("callerID", "");
            item_id = mTwilioPrefs.getString("item_id", "");
            item_type = mTwilioPrefs.getString("item_type", "");
            isFromNotificationClick = mTwilioPrefs.getInt("is_from_notification_click", 0);
            startBaseTimer = mTwilioPrefs.getLong("start_base_timer", SystemClock.elapsedRealtime());
            startNotificationTimer = mTwilioPrefs.getLong("start_timer_for_notification", System.currentTimeMillis());
            speakerPhone = mTwilioPrefs.getBoolean("speaker_phone", false);
            muteMicrophone = mTwilioPrefs.getBoolean("mute_microphone", false);
            if (callee_avatar != null && !callee_avatar.trim().equals("")) {
                Picasso.get().load(RequestWrapper.PROTOCOL_PATH + mTwilioPrefs.getString("callee_avatar", ""))
                        .placeholder(R.drawable.ic_user_avatar)
                        .error(R.drawable.ic_user_avatar)
                        .transform(new RoundedTransformation(100, 0))
                        .into(ivAvatar);
            } else {
                ivAvatar.setImageDrawable(ContextCompat.getDrawable(MainApplication.getContext(), R.drawable.ic_user_avatar));
            }
            if (activeCallInvite != null) {
                tvName.setText(Utils.handlingIncomingCallName(activeCallInvite.getFrom()));
            } else {
                tvName.setText(mTwilioPrefs.getString("callee_Name", ""));
            }
            // When connected, the chronometer resumes from the stored base rather than from zero.
            // For example, a stored base of 1,000,000 ms read at elapsedRealtime 1,090,000
            // displays 01:30.
            if (mTwilioPrefs.getBoolean("connected", false)) {
                tvStatus.setVisibility(View.INVISIBLE);
                llAnswerCall.setVisibility(View.GONE);
                chronometer.setVisibility(View.VISIBLE);
                chronometer.setBase(getStartBaseTimer());
                chronometer.start();
            } else {
                tvStatus.setVisibility(View.VISIBLE);
                chronometer.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Wraps the base context so resources resolve in the locale chosen by LocaleManager.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleManager.setLocale(newBase));
    }

    /**
     * Leaves the status text unchanged when phoneNumber is null or empty.
     */
    private void showCustomerNumber() {
        if (phoneNumber != null && !phoneNumber.equalsIgnoreCase("")) {
            StringBuilder builder = new StringBuilder()
                    .append(getString(R.string.calling))
                    .append(" ")
                    .append(Utils.fixViewMobilePhoneNumberString(phoneNumber))
                    .append(" ...");
            tvStatus.setText(builder);
        }
    }

    /**
     * Removes hyphens from the address, for example "04-1234-5678" becomes "0412345678". It then
     * connects with the intent's token and the company and user ids as call parameters. It runs on
     * the worker thread from retrieveAccessToken. Callbacks arrive at this activity, and the Call
     * is published to MainApplication at once.
     */
    private void makeCall(String address, boolean isDial) {
        Log.i(TAG, "contact  " + address);
        String contact = address.replaceAll("-", "");
        Log.i(TAG, "contact22222  " + contact);
        HashMap<String, String> params = new HashMap<>();
        params.put("to", contact);
        params.put("office_user", "1");
        params.put("receive_calls", "1");
        params.put("company_id", companyID);
        params.put("caller_user_id", callerID);
        params.put("callee_id", calleeID);
        params.put("callee_user_role", calleeUserRole);
        ConnectOptions connectOptions = new ConnectOptions.Builder(capabilityToken)
                .params(params)
                .build();
        activeConnection = Voice.connect(this, connectOptions, this);
        MainApplication.mTwilioConnection = activeConnection;
    }

    /**
     * Visible again, so the ongoing notification is removed. The sensor listener and the receiver
     * that onPause dropped are registered again.
     */
    @Override
    public void onResume() {
        if ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE) != null) {
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(CALL_NOTIFY_ID);
        }
        if (proximityListener != null) {
            if (proximitySensor != null) {
                sensorManager.registerListener(proximityListener, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
        }
        super.onResume();
        Utils.handleTheNotch(this);
        registerReceiver();
    }

    /**
     * A reused instance gets the end-call or notification intent here. setIntent makes later
     * getIntent calls read the new extras.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (intent != null) {
            is_from_notification = getIntent().getIntExtra("is_from_end_call_notification", 0);
        }
        if (is_from_notification == CALL_NOTIFY_ID) {
            llHangUpCall.performClick();
        }
        // This runs after the hang-up click, so reject has already used the old invite before the
        // new intent's extras overwrite activeCallInvite.
        handleIncomingCallIntent(intent);
    }

    /**
     * Runs the number lookup and the connect on a new thread, because
     * RequestWrapper.getFullNumbers returns its response synchronously.
     */
    private void retrieveAccessToken() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The number lookup runs only for a non-null role other than "user". The first
                // full number replaces phoneNumber only when it is non-blank; otherwise the
                // original value is dialled. makeCall then runs on this worker thread, unless the
                // call was hung up during the lookup.
                if (calleeUserRole != null &&
                        (!calleeUserRole.equalsIgnoreCase("user"))){
                    if (phoneNumber != null && !phoneNumber.equalsIgnoreCase("")){
                        // The lookup takes a one-element array holding the current number,
                        // together with the company id.
                        JSONArray fullNumbers = new JSONArray();
                        fullNumbers.put(phoneNumber);
                        MsgResponse msgResponse = RequestWrapper.getFullNumbers(fullNumbers, companyID);
                        if (msgResponse != null){
                            if (msgResponse.getFull_numbers() != null && !msgResponse.getFull_numbers().isEmpty() && msgResponse.getFull_numbers().get(0) != null && !msgResponse.getFull_numbers().get(0).trim().equalsIgnoreCase("")){
                                phoneNumber = msgResponse.getFull_numbers().get(0);
                            }
                        }
                    }
                }
                if (!isHangUpClicked) {
                    makeCall(phoneNumber, true);
                }
            }
        }).start();
    }

    /**
     * Switches the screen to the connected state on the UI thread, because onConnected and answer
     * can both call it. The stored "connected" flag makes it act only once, so an onConnected
     * after answer does not restart the timer.
     */
    private void setCallUI() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean isCalling = mTwilioPrefs.getBoolean("connected", false);
                if (!isCalling) {
                    tvStatus.setVisibility(View.INVISIBLE);
                    llAnswerCall.setVisibility(View.GONE);
                    chronometer.setVisibility(View.VISIBLE);
                    // The base is set before saveExtraDataInSharedPreference(true), because that
                    // method stores chronometer.getBase() for later restores.
                    chronometer.setBase(SystemClock.elapsedRealtime());
                    chronometer.start();
                    startNotificationTimer = System.currentTimeMillis();
                    saveExtraDataInSharedPreference(true);
                    // The builder exists only if a notification was already posted while paused.
                    // It is switched to a running chronometer from the new start time and
                    // re-posted under the same id.
                    if (builder != null) {
                        builder.setUsesChronometer(true);
                        builder.setWhen(getStartTimerForNotification());
                        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        notificationManager.notify(CALL_NOTIFY_ID, builder.build());
                    }
                }
            }
        });
    }


    /**
     * Clearing the field makes repeated calls harmless and keeps the hang-up handler from reading
     * a stale SID.
     */
    private void disconnect() {
        if (activeConnection != null) {
            activeConnection.disconnect();
            activeConnection = null;
        }
    }

    /**
     * For the microphone request: if the user blocked further prompts, a dialog pointing to the
     * app settings is shown and the call is rejected. If nothing was denied, the deferred
     * handleCalls runs; any denial also rejects.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 9 is the microphone permission request code
        if (requestCode == 9) {
            if (CheckAndRequestPermission.isNeverAskSelected(permissions, TwilioCallsFromAdminActivity.this)) {
                CheckAndRequestPermission.requestPermissionWithSettingsActionDialog(TwilioCallsFromAdminActivity.this, MainApplication.sLastActivity.getString(R.string.msgWrapper_grant_microphone_only_access_click_on_setting));
                reject();
            } else {
                boolean isFound = CheckAndRequestPermission.isFoundPermissionDenied(grantResults);
                if (!isFound) {
                    handleCalls();
                } else {
                    reject();
                }
            }
        }
    }

    /**
     * Returns the controls to defaults, releases audio focus, turns the speaker off and drops the
     * wake lock. It stops the chronometer, removes the ongoing notification and clears the whole
     * store. Clearing "in_calling" means the next launch starts a new call.
     */
    private void resetUI() {
        muteMicrophone = false;
        speakerPhone = false;
        tvMute.setText(getResources().getString(R.string.ic_mute_false));
        tvSpeaker.setText(getResources().getString(R.string.fa_volume_off));
        setAudioFocus(false);
        audioManager.setSpeakerphoneOn(speakerPhone);
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
        chronometer.setVisibility(View.GONE);
        chronometer.stop();
        if (getSystemService(Context.NOTIFICATION_SERVICE) != null) {
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(CALL_NOTIFY_ID);
        }
        clearExtraDataInSharedPreference();
    }

    /**
     * The hang-up case copies the SID before reject runs. disconnect then nulls activeConnection,
     * so onDisconnected can no longer read the SID for the call log.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_answer_call: {
                llAnswerCall.setVisibility(View.GONE);
                answer();
                break;
            }
            case R.id.ll_hang_up_call: {
                if (activeConnection != null) {
                    if (activeConnection.getSid() != null) {
                        Log.i(TAG, " CallSID = " + activeConnection.getSid());
                        callSID = activeConnection.getSid();
                    }
                }
                reject();
                break;
            }
            case R.id.tv_mute: {
                // Mute is persisted first and applied to the connection only when one exists.
                muteMicrophone = !muteMicrophone;
                mTwilioPrefs.edit().putBoolean("mute_microphone", muteMicrophone).apply();
                if (activeConnection != null) {
                    activeConnection.mute(muteMicrophone);
                }
                if (muteMicrophone) {
                    tvMute.setText(getResources().getString(R.string.ic_mute_true));
                } else {
                    tvMute.setText(getResources().getString(R.string.ic_mute_false));
                }
                break;
            }
            case R.id.tv_speaker: {
                // Each toggle requests focus and communication mode before the route change, so
                // the speaker switch applies to call audio.
                speakerPhone = !speakerPhone;
                mTwilioPrefs.edit().putBoolean("speaker_phone", speakerPhone).apply();
                setAudioFocus(true);
                audioManager.setSpeakerphoneOn(speakerPhone);
                if (speakerPhone) {
                    tvSpeaker.setText(getResources().getString(R.string.fa_volume_up));
                } else {
                    tvSpeaker.setText(getResources().getString(R.string.fa_volume_off));
                }
                break;

            }
            default:
                break;
        }
    }

    /**
     * Builds the form body here, so the duration is the chronometer text at this moment, for
     * example "01:30". Only the upload runs on a new thread. The "" + prefix turns a null value
     * into the text "null".
     */
    private void sendCallLog() {
        RequestBody body = new FormBody.Builder()
                .add("caller_id", "" + callerID)
                .add("callee_id", "" + calleeID)
                .add("caller_user_role", callerUserRole)
                .add("callee_user_role", calleeUserRole)
                .add("time", Utils.sdfDateTimeToSend.format(dateTime))
                .add("duration", chronometer.getText().toString())
                .add("call_sid", "" + callSID)
                .add("item_type", "" + item_type)
                .add("item_id", "" + item_id)
                .add("company_id", companyID)
                .add("os", "android")
                .add("office_user", "1")
                .build();
        new Thread(new Runnable() {
            @Override
            public void run() {
                RequestWrapper.saveCallLog(body);
                Log.i(TAG, "finish   admin call");
            }
        }).start();
    }

    /**
     * true stores the current mode, requests transient focus for the voice-call stream and enters
     * MODE_IN_COMMUNICATION. false restores the stored mode and abandons focus. Nothing happens
     * without an AudioManager.
     */
    private void setAudioFocus(boolean focus) {
        if (audioManager != null) {
            if (focus) {
                savedAudioMode = audioManager.getMode();
                // Request audio focus before making any device switch.
                audioManager.requestAudioFocus(null, AudioManager.STREAM_VOICE_CALL,
                        AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                /*
                 * Use MODE_IN_COMMUNICATION as the default audio mode.
                 */
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            } else {
                audioManager.setMode(savedAudioMode);
                audioManager.abandonAudioFocus(null);
            }
        }
    }

    /**
     * Failures while restoring the volume stream or releasing the sound pool are only printed, so
     * super.onDestroy and the sensor unregistration still run.
     */
    @Override
    protected void onDestroy() {
        try {
            setVolumeControlStream(savedVolumeControlStream);
            SoundPoolManager.getInstance(this).release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
        sensorManager.unregisterListener(proximityListener);
    }

    /**
     * Posts the ongoing call notification. Its end-call action reopens this activity with the
     * hang-up marker, and its body reopens it with every call detail and the notification-click
     * marker, which sends handleCalls down the restore branch.
     */
    private void addNotification() {
        Intent intent = new Intent(this, TwilioCallsFromAdminActivity.class);
        // SINGLE_TOP lets a running instance receive the end-call intent in onNewIntent instead of
        // stacking a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("is_from_end_call_notification", CALL_NOTIFY_ID);
        // Both PendingIntents use request code 0 and FLAG_UPDATE_CURRENT. The "hangup" action
        // makes this intent differ from the content intent, so neither replaces the other's
        // extras.
        intent.setAction("hangup");
        String channelId = "";
        // Channels exist only from Android O onward. Older versions pass a fixed id that the
        // builder ignores.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channelId = createNotificationChannel();
        } else {
            channelId = "tile_cleaners_channel_id";
        }
        String callerName = "";
        if (activeCallInvite != null) {
            callerName = Utils.handlingIncomingCallName(activeCallInvite.getFrom());
        } else {
            callerName = callee_Name;
        }
        builder = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.ic_call_icon_green)
                .setLargeIcon(((BitmapDrawable) ContextCompat.getDrawable(MainApplication.getContext(), R.drawable.ic_user_avatar)).getBitmap())
                .setContentText(callerName + "")
                .setContentTitle(MainApplication.sLastActivity.getString(R.string.ongoing) + " " + MainApplication.sLastActivity.getString(R.string.app_name) + " " + MainApplication.sLastActivity.getString(R.string.call))
                .setUsesChronometer(true)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(callerName + ""))
                .setPriority(Notification.PRIORITY_MAX)
                .setWhen(getStartTimerForNotification())
                .setAutoCancel(false)
                .setOngoing(true)
                .setChannelId(channelId)
                .addAction(R.drawable.ic_end_call_icon, MainApplication.sLastActivity.getString(R.string.end_call),
                        PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        // The chronometer on the notification is shown only once the call is connected. Before
        // that, the notification carries no timer.
        boolean isConnected = mTwilioPrefs.getBoolean("connected", false);
        if (isConnected) {
            builder.setWhen(getStartTimerForNotification());
            builder.setUsesChronometer(true);
        } else {
            builder.setUsesChronometer(false);
        }
        Intent newIntent = new Intent(this, TwilioCallsFromAdminActivity.class);
        newIntent.putExtra("is_from_notification_click", CALL_NOTIFY_ID);
        newIntent.putExtra("phoneNumber", phoneNumber);
        newIntent.putExtra("companyID", companyID);
        newIntent.putExtra("callerUserRole", callerUserRole);
        newIntent.putExtra("calleeUserRole", calleeUserRole);
        newIntent.putExtra("callee_name", callee_Name);
        newIntent.putExtra("callee_avatar", callee_avatar);
        newIntent.putExtra("calleeID", calleeID);
        newIntent.putExtra("callerID", callerID);
        newIntent.putExtra("item_id", item_id);
        newIntent.putExtra("item_type", item_type);
        newIntent.putExtra("start_base_timer", getStartBaseTimer());
        newIntent.putExtra("start_timer_for_notification", getStartTimerForNotification());
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, newIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setContentIntent(contentIntent);
        Notification notification = builder.build();
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(CALL_NOTIFY_ID, notification);
        // The notification is posted first with the default avatar. A cached bitmap is swapped in
        // at once; otherwise the download re-posts it with the fetched image.
        if (callee_avatar != null && !callee_avatar.trim().equals("")) {
            if (userAvatar != null) {
                builder.setLargeIcon(userAvatar);
                notificationManager.notify(CALL_NOTIFY_ID, builder.build());
            } else {
                new uploadCustomerImage(this).execute(RequestWrapper.PROTOCOL_PATH + callee_avatar);
            }
        }
    }


    /*
     * Call.Listener methods
     */
    @Override
    public void onConnectFailure(Call call, CallException error) {
        // A failed connect ends the screen just like a disconnect, except that no call log is
        // sent. It also sets isFromHangUpClick, so onPause does not post the ongoing notification.
        Log.d(TAG, "Connect failure");
        activeConnection = null;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isFromHangUpClick = true;
                resetUI();
                // Launched with app_visible false, ending the call reopens OfficeUserActivity at
                // the last visited URL, when one is stored, before this screen closes.
                if (!isAPPVisible){
                    SharedPreferences sharedPreferences = getSharedPreferences("office_user_preference", Context.MODE_PRIVATE);
                    String notificationURL = sharedPreferences.getString("last_url_visited", "");
                    if (notificationURL != null && !notificationURL.trim().equalsIgnoreCase("")){
                        Intent newIntent = new Intent(TwilioCallsFromAdminActivity.this, OfficeUserActivity.class);
                        newIntent.putExtra("url", notificationURL);
                        startActivity(newIntent);
                    }
                    finish();
                }else {
                    finish();
                }
            }
        });
        if (error != null) {
            String message = String.format("Call Error: %d, %s", error.getErrorCode(), error.getMessage());
            Log.e(TAG, String.format("Connection error: %s", message));
        }
    }

    @Override
    public void onRinging(Call call) {
        Log.d(TAG, "Ringing");
    }

    @Override
    public void onConnected(Call call) {
        // setCallUI only posts its work to the UI thread, so activeConnection is set right after
        // and the mute button can reach the new Call.
        Log.d(TAG, "Connected");
        setCallUI();
        activeConnection = call;
        MainApplication.mTwilioConnection = activeConnection;
    }

    @Override
    public void onReconnecting(Call call, CallException twilioException) {
        Log.d(TAG, "onReconnecting");
    }

    @Override
    public void onReconnected(Call call) {
        Log.d(TAG, "onReconnected");
    }

    @Override
    public void onDisconnected(Call call, CallException error) {
        Log.d(TAG, "Disconnected");
        // After a local hang-up, activeConnection is already null and the SID saved by the click
        // is used. When the remote side ends the call, the SID is read here.
        if (activeConnection != null) {
            if (activeConnection.getSid() != null) {
                Log.i(TAG, " CallSID = " + activeConnection.getSid());
                callSID = activeConnection.getSid();
            }
        }
        // Setting both flags keeps onPause from posting the notification and stops a pending
        // worker from dialling.
        isFromHangUpClick = true;
        isHangUpClicked = true;
        // Only calls without an invite, that is outgoing calls, send a call log.
        if (activeCallInvite == null) {
            sendCallLog();
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                resetUI();
                if (!isAPPVisible){
                    // The reopen step is skipped when MainApplication.sLastActivity is already an
                    // OfficeUserActivity.
                    if (!(MainApplication.sLastActivity instanceof OfficeUserActivity)
                             ){
                        SharedPreferences sharedPreferences = getSharedPreferences("office_user_preference", Context.MODE_PRIVATE);
                        String notificationURL = sharedPreferences.getString("last_url_visited", "");
                        if (notificationURL != null && !notificationURL.trim().equalsIgnoreCase("")){
                            Intent newIntent = new Intent(TwilioCallsFromAdminActivity.this, OfficeUserActivity.class);
                            newIntent.putExtra("url", notificationURL);
                            startActivity(newIntent);
                        }
                    }
                    finish();
                }else {
                    finish();
                }
            }
        });
        activeConnection = null;
        if (error != null) {
            String message = String.format("Call Error: %d, %s", error.getErrorCode(), error.getMessage());
            Log.e(TAG, String.format("Connection error: %s", message));
        }
    }

    /**
     * During a connected call that was not ended by hang-up, leaving the screen posts the ongoing
     * notification through the kill-notifications service. The sensor and wake lock are released
     * so the screen is not held off while away.
     */
    @Override
    public void onPause() {
        try {
            boolean isConnected = mTwilioPrefs.getBoolean("connected", false);
            if (isConnected) {
                if (!isFromHangUpClick) {
                    addNotificationWithRemovedService();
                }
            }
            if (proximityListener != null) {
                if (proximitySensor != null) {
                    sensorManager.unregisterListener(proximityListener, proximitySensor);
                    if (wakeLock != null) {
                        if (wakeLock.isHeld()) {
                            wakeLock.release();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
        unregisterReceiver();
    }

    /**
     * Writes the full call state. "is_from_notification_click" is always stored as CALL_NOTIFY_ID,
     * and "in_calling" and "connected" both take isCalling: false when a call starts and true once
     * it connects.
     */
    private void saveExtraDataInSharedPreference(boolean isCalling) {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("TwilioCallPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("is_from_notification_click", CALL_NOTIFY_ID);
        editor.putString("phoneNumber", phoneNumber);
        editor.putString("companyID", companyID);
        editor.putString("callerUserRole", callerUserRole);
        editor.putString("calleeUserRole", calleeUserRole);
        editor.putString("callee_Name", callee_Name);
        editor.putString("callee_avatar", callee_avatar);
        editor.putString("calleeID", calleeID);
        editor.putString("callerID", callerID);
        editor.putString("item_id", item_id);
        editor.putString("item_type", item_type);
        editor.putLong("start_base_timer", chronometer.getBase());
        editor.putLong("start_timer_for_notification", startNotificationTimer);
        editor.putBoolean("in_calling", isCalling);
        editor.putBoolean("connected", isCalling);
        editor.putBoolean("speaker_phone", speakerPhone);
        editor.putBoolean("mute_microphone", muteMicrophone);
        editor.apply();
    }

    /**
     * Reads a Call back from JSON stored under the "MyObject" key using Gson.
     */
    private Call getActiveConnection() {
        SharedPreferences appSharedPrefs = getApplicationContext().getSharedPreferences("TwilioCallPreferences", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String json = appSharedPrefs.getString("MyObject", "");
        return gson.fromJson(json, Call.class);
    }

    /**
     * clear removes every key, including "removed_from_stack", and the MainApplication references
     * are dropped, so no later instance adopts the ended call.
     */
    private void clearExtraDataInSharedPreference() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("TwilioCallPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.clear();
        editor.apply();
        MainApplication.mTwilioConnection = null;
        MainApplication.mActiveCallInvite = null;
    }

    /**
     * True only after setCallUI has saved the connected state and until resetUI clears the store.
     */
    private boolean mIfFCallingInProgress() {
        SharedPreferences appSharedPrefs = getApplicationContext().getSharedPreferences("TwilioCallPreferences", Context.MODE_PRIVATE);
        return appSharedPrefs.getBoolean("in_calling", false);
    }

    /**
     * Falls back to the current elapsedRealtime when no base is stored.
     */
    private long getStartBaseTimer() {
        SharedPreferences appSharedPrefs = getApplicationContext().getSharedPreferences("TwilioCallPreferences", Context.MODE_PRIVATE);
        return appSharedPrefs.getLong("start_base_timer", SystemClock.elapsedRealtime());
    }

    /**
     * Returns the stored wall-clock start, or SystemClock.elapsedRealtime() when the key is
     * missing.
     */
    private long getStartTimerForNotification() {
        SharedPreferences appSharedPrefs = getApplicationContext().getSharedPreferences("TwilioCallPreferences", Context.MODE_PRIVATE);
        return appSharedPrefs.getLong("start_timer_for_notification", SystemClock.elapsedRealtime());
    }

    /**
     * Set whenever a call is restored, and removed again when the store is cleared.
     */
    private void saveIsRemovedFromStack() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("TwilioCallPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("removed_from_stack", true);
        editor.apply();
    }

    private boolean getIsRemovedFromStack() {
        SharedPreferences appSharedPrefs = getApplicationContext().getSharedPreferences("TwilioCallPreferences", Context.MODE_PRIVATE);
        return appSharedPrefs.getBoolean("removed_from_stack", false);
    }

    /**
     * The notification is posted only after the bind completes. The service is then started
     * through the binder so it runs beyond the binding itself.
     */
    public void addNotificationWithRemovedService() {
        final ServiceConnection sc = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder iBinder) {
                TwilioKillNotificationsService.KillBinder kb = (TwilioKillNotificationsService.KillBinder) iBinder;
                kb.service.startService(new Intent(TwilioCallsFromAdminActivity.this, TwilioKillNotificationsService.class));
                addNotification();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        bindService(new Intent(this, TwilioKillNotificationsService.class), sc, BIND_AUTO_CREATE);
    }

    /**
     * Republishes the Call and invite, so a later instance opened from the notification can adopt
     * them after this one is gone.
     */
    @Override
    public void onBackPressed() {
        if (activeConnection != null) {
            MainApplication.mTwilioConnection = activeConnection;
        }
        if (activeCallInvite != null) {
            MainApplication.mActiveCallInvite = activeCallInvite;
        }
        super.onBackPressed();
    }

    /**
     * Creates the high-importance, lock-screen-visible channel only if it does not exist yet, so
     * later calls leave its settings alone. The id is returned even when no NotificationManager is
     * available.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private String createNotificationChannel() {
        String channelId = "";
        NotificationChannel channel = null;
        String channelName = MainApplication.sLastActivity.getString(R.string.app_name) + "Twilio Call";
        int importance = NotificationManager.IMPORTANCE_HIGH;
        channelId = "tile_cleaners_make_twilio_call_notification_channel_id";
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            if (notificationManager.getNotificationChannel(channelId) == null) {
                channel = new NotificationChannel(channelId, channelName,
                        importance);
                channel.setLightColor(Color.BLUE);
                channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                notificationManager.createNotificationChannel(channel);
            }
        }
        return channelId;
    }


    /**
     * Receives the local broadcasts registered in registerReceiver. Only incoming-call and cancel
     * actions are forwarded; the FCM token action arrives here but is ignored.
     */
    private class VoiceBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null &&
                    (action.equals("ACTION_INCOMING_CALL") || action.equals("ACTION_CANCEL_CALL"))) {
                handleIncomingCallIntent(intent);
            }
        }
    }

    /**
     * Every intent with an action resets isAPPVisible, the invite and the notification id from its
     * extras, even when those extras are missing. It then dispatches on the action; unknown
     * actions, including "hangup", do nothing further.
     */
    private void handleIncomingCallIntent(Intent intent) {
        if (intent != null && intent.getAction() != null) {
            String action = intent.getAction();
            isAPPVisible = intent.getBooleanExtra("app_visible", true);
            Log.i(TAG, "isAPPVisible = " + isAPPVisible);
            activeCallInvite = intent.getParcelableExtra("INCOMING_CALL_INVITE");
            activeCallNotificationId = intent.getIntExtra("INCOMING_CALL_NOTIFICATION_ID", 0);
            if (activeCallInvite != null) {
                tvName.setText(Utils.handlingIncomingCallName(activeCallInvite.getFrom()));
            }
            Log.i(TAG, "action = " + action);
            switch (action) {
                case "ACTION_INCOMING_CALL":
                    handleIncomingCall();
                    break;
                case "ACTION_INCOMING_CALL_NOTIFICATION":
                    showIncomingCallDialog();
                    break;
                case "ACTION_CANCEL_CALL":
                    handleCancel();
                    break;
                case "ACTION_FCM_TOKEN":
                    MainApplication.retrieveTwilioAccessTokenAndRegisterForReceivingCalls();
                    break;
                case "ACTION_ACCEPT":
                    answer();
                    break;
                case "ACTION_REJECT":
                    reject();
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Stops ringing and removes the incoming-call notification. If an invite exists, it accepts it
     * with this activity as listener, publishes it, and asks the notification service to leave the
     * foreground. setCallUI runs even without an invite.
     */
    private void answer() {
        SoundPoolManager.getInstance(this).stopRinging();
        notificationManager.cancel(activeCallNotificationId);
        if (activeCallInvite != null) {
            activeCallInvite.accept(this, this);
            MainApplication.mActiveCallInvite = activeCallInvite;
            Intent intent = new Intent(this, IncomingCallNotificationService.class);
            intent.setAction("ACTION_STOP_FOREGROUND");
            startService(intent);
        }
        setCallUI();
    }


    /**
     * The flags are set first so onPause and the dialling thread see that the call is ending.
     * Every step before leaving the screen is wrapped, so an exception still reaches finish.
     */
    private void reject() {
        try {
            isFromHangUpClick = true;
            isHangUpClicked = true;
            resetUI();
            disconnect();
            SoundPoolManager.getInstance(this).stopRinging();
            notificationManager.cancel(activeCallNotificationId);
            if (activeCallInvite != null) {
                activeCallInvite.reject(this);
                Intent intent = new Intent(this, IncomingCallNotificationService.class);
                intent.setAction("ACTION_STOP_FOREGROUND");
                startService(intent);
            }
            if (proximityListener != null) {
                if (proximitySensor != null) {
                    if (sensorManager != null) {
                        sensorManager.unregisterListener(proximityListener, proximitySensor);
                    }
                    if (wakeLock != null) {
                        if (wakeLock.isHeld()) {
                            wakeLock.release();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!isAPPVisible){
            SharedPreferences sharedPreferences = getSharedPreferences("office_user_preference", Context.MODE_PRIVATE);
            String notificationURL = sharedPreferences.getString("last_url_visited", "");
            if (notificationURL != null && !notificationURL.trim().equalsIgnoreCase("")){
                Intent newIntent = new Intent(TwilioCallsFromAdminActivity.this, OfficeUserActivity.class);
                newIntent.putExtra("url", notificationURL);
                startActivity(newIntent);
            }
            finish();
        }else {
            finish();
        }
    }

    /**
     * Below Android O the ringtone always plays. From O onward it plays only while the app process
     * is at least STARTED.
     */
    private void handleIncomingCall() {
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            showIncomingCallDialog();
        } else {
            if (isAppVisible()) {
                showIncomingCallDialog();
            }
        }
    }

    /**
     * Same teardown as reject, but an invite is not declined. finish is posted to the UI thread.
     */
    private void handleCancel() {
        try {
            SoundPoolManager.getInstance(TwilioCallsFromAdminActivity.this).stopRinging();
            isFromHangUpClick = true;
            isHangUpClicked = true;
            resetUI();
            disconnect();
            activeConnection = null;
            if (proximityListener != null) {
                if (proximitySensor != null) {
                    if (sensorManager != null) {
                        sensorManager.unregisterListener(proximityListener, proximitySensor);
                    }
                    if (wakeLock != null) {
                        if (wakeLock.isHeld()) {
                            wakeLock.release();
                        }
                    }
                }
            }
            notificationManager.cancel(activeCallNotificationId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isAPPVisible){
                    SharedPreferences sharedPreferences = getSharedPreferences("office_user_preference", Context.MODE_PRIVATE);
                    String notificationURL = sharedPreferences.getString("last_url_visited", "");
                    if (notificationURL != null && !notificationURL.trim().equalsIgnoreCase("")){
                        Intent newIntent = new Intent(TwilioCallsFromAdminActivity.this, OfficeUserActivity.class);
                        newIntent.putExtra("url", notificationURL);
                        startActivity(newIntent);
                    }
                    finish();
                }else {
                    finish();
                }
            }
        });
    }

    private void registerReceiver() {
        // The flag prevents double registration; handleCalls and onResume both call this method.
        // onResume can come before handleCalls has made the receiver (no microphone permission
        // yet, or a call restored from the notification); nothing is registered then.
        if (!isReceiverRegistered && voiceBroadcastReceiver != null) {
            // The filter also includes ACTION_FCM_TOKEN, although onReceive does nothing with it.
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("ACTION_INCOMING_CALL");
            intentFilter.addAction("ACTION_CANCEL_CALL");
            intentFilter.addAction("ACTION_FCM_TOKEN");
            LocalBroadcastManager.getInstance(this).registerReceiver(
                    voiceBroadcastReceiver, intentFilter);
            isReceiverRegistered = true;
        }
    }

    /**
     * The flag makes a second call a no-op, so onPause can unregister without checking whether
     * handleCalls ever registered.
     */
    private void unregisterReceiver() {
        if (isReceiverRegistered) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(voiceBroadcastReceiver);
            isReceiverRegistered = false;
        }
    }

    /**
     * Only starts the ringtone; no dialog is built here.
     */
    private void showIncomingCallDialog() {
        SoundPoolManager.getInstance(this).playRinging();
    }



    /**
     * Checks the whole process lifecycle: STARTED or RESUMED returns true. This is separate from
     * the isAPPVisible field, which comes from intent extras.
     */
    private boolean isAppVisible() {
        return ProcessLifecycleOwner
                .get()
                .getLifecycle()
                .getCurrentState()
                .isAtLeast(Lifecycle.State.STARTED);
    }


    /**
     * Fetches the callee avatar for the notification. The download runs in the background, and
     * onPostExecute stores the bitmap and re-posts the notification.
     */
    private class uploadCustomerImage extends AsyncTask<String, Void, Bitmap> {
        Context ctx;

        private uploadCustomerImage(Context context) {
            this.ctx = context;
        }

        @Override
        protected Bitmap doInBackground(String... f_url) {
            try {
                // Only the first argument is used. An IOException yields null, which onPostExecute
                // stores and sets as the icon.
                URL url = new URL(f_url[0]);
                HttpURLConnection connection = (HttpURLConnection) url
                        .openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                return BitmapFactory.decodeStream(input);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            try {
                // Stored even when null, so the next addNotification downloads the avatar again
                // instead of reusing a missing image.
                userAvatar = result;
                if (builder != null && notificationManager != null) {
                    builder.setLargeIcon(result);
                    notificationManager.notify(CALL_NOTIFY_ID, builder.build());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
