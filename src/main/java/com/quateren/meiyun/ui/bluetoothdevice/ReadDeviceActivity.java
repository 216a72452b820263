/*
 * Runs one body-temperature reading from a Bluetooth LE thermometer and stores it as the day's
 * basal temperature. After the screen is built, connectBluetooth registers the GATT listeners and
 * either reads from a live connection or connects to the saved device address. A worker thread
 * then requests a reading each second. Each result is posted to the main thread as a ReadRunnable
 * that appends to temps, until the series is stable or reaches its count limit. finishRunnable
 * then takes the highest value, saves it, and warns if it is out of range. The volatile isReading
 * flag is shared by the worker thread and the main thread, and the dialog path saves a
 * hand-entered value the same way.
 */
package com.quateren.meiyun.ui.bluetoothdevice;

import android.app.Activity;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.TextView;
import android.widget.Toast;

import com.quateren.meiyun.MeiyunApplication;
import com.quateren.meiyun.chat.BluetoothLeService;
import com.quateren.meiyun.chat.Utils;
import com.quateren.meiyun.chat.utils.ByteUtils;
import com.quateren.meiyun.engine.api.IRequestClient;
import com.quateren.meiyun.engine.model.DataRecord;
import com.quateren.meiyun.engine.model.UserInfoBean;
import com.quateren.meiyun.manager.GlobalManager;
import com.quateren.meiyun.ui.recorder.NewRecordFragment;
import com.quateren.meiyun.utils.MyLog;
import com.quateren.meiyun.utils.UIUtils;
import com.quateren.meiyun.view.MyAlertDialog;
import com.quateren.meiyun.view.SinkView;
import com.quateren.meiyun.view.pickerview.NumericWheelAdapter;
import com.quateren.meiyun.view.pickerview.WheelView;
import com.quateren.smartmami.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The field views, temps and temperature are touched from the main thread, except isReading, which
 * the worker thread polls.
 */
public class ReadDeviceActivity extends BaseDeviceActivity {
    private static final int REQUEST_ENABLE_BT = 2;

    /**
     * Acquired in setView and released in onDestroy, so the screen stays on for the whole reading.
     */
    private PowerManager.WakeLock mWakeLock;
    private Vibrator vibrator;
    private View deviceView;
    private View progressView;
    private TextView recordView;
    private TextView titleView;
    private View openTipsView;
    private TextView manRecordView;
    private SinkView sinkView;
    private Animation anim;
    /**
     * Bounds of the manual-entry integer wheel; the upper bound is exclusive, giving 34 to 42.
     */
    private int MAX_DEGREE = 43;
    private int MIN_DEGREE = 34;
    /**
     * Number of readings apart that arriveStability compares.
     */
    private int count_per_minute = 90;
    private int count_per_second = 10;
    /**
     * ReadRunnable compares the first reading in the series with this value.
     */
    private float base_temp = 32.0f;
    /**
     * finishRunnable accepts results inside this range; below or above it a warning shows and a
     * new measurement is offered.
     */
    private float min_temp = 35.0f;
    private float max_temp = 37.8f;
    /**
     * Volatile because measureRunnable polls it on its own thread while main-thread runnables
     * clear it to stop the loop.
     */
    private volatile boolean isReading;
    /**
     * True once a measurement starts; while set, the record button finishes the activity instead
     * of starting a new reading.
     */
    private boolean isWorking;
    /**
     * Makes onResume ask for Bluetooth at most once per activity instance.
     */
    private boolean enableAsked;
    private Handler mHandler = new Handler();
    /**
     * Copy-on-write so the list can be iterated in getTemperature while readings are added,
     * without a ConcurrentModificationException.
     */
    private CopyOnWriteArrayList<Float> temps = new CopyOnWriteArrayList<>();
    /**
     * Static and loaded in setView; used by the result toast and by the manual-entry wheel label.
     */
    private static String templetrueUnit;
    /**
     * Stored readings from the device, keyed by their index byte, so a repeated index overwrites
     * the older value.
     */
    private Map<Integer, Float> timeNumber = new HashMap<>();
    private float temperature;
    /**
     * With one read request per second, the series ends at max_count + 3 = 303 readings if it
     * never becomes stable.
     */
    private int max_count = 300;

    // Stable when the latest reading equals the one count_per_minute readings back and is above 35 degrees.
    private boolean arriveStability() {
        boolean isArrive = false;
        // With 91 readings, index 90 is compared with index 1; 90 or fewer readings never count as
        // stable.
        if (temps.size() > count_per_minute) {
            float current = temps.get(temps.size() - 1);
            float back = temps.get(temps.size() - count_per_minute);
            if (current == back && current > 35.0f) {
                isArrive = true;
            }
        }
        return isArrive;
    }

    /**
     * Shows the connected state: the spinner stops, the record button appears and the Bluetooth
     * tip is hidden.
     */
    private void updateDevice() {
        progressView.setBackgroundResource(R.drawable.bg_circle_have_band);
        progressView.setAnimation(null);
        recordView.setVisibility(View.VISIBLE);
        titleView.setText(R.string.connected_device);
        openTipsView.setVisibility(View.GONE);
    }

    @Override
    protected void setView() {
        setContentView(R.layout.activity_read_device);
        templetrueUnit = getString(R.string.temperlature_unit_text);
        vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
        PowerManager pm = (PowerManager) getSystemService(
                Context.POWER_SERVICE);
        // A screen-dim lock keeps the display on at low brightness during a reading that can last
        // minutes.
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK,
                "My Tag");
        mWakeLock.acquire();
    }

    @Override
    protected void initView() {
        manRecordView = (TextView) findViewById(R.id.tv_mantral_record);
        recordView = (TextView) findViewById(R.id.tv_finish_device);
        titleView = (TextView) findViewById(R.id.tv_display_state);
        openTipsView = findViewById(R.id.tv_open_bluetooth_tips);
        deviceView = findViewById(R.id.iv_device);
        progressView = findViewById(R.id.iv_device_bg);
        sinkView = (SinkView) findViewById(R.id.sink);
        // Spins the device ring around its centre once every three seconds, for up to 101 turns,
        // until updateDevice clears it.
        anim = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setRepeatMode(Animation.RESTART);
        anim.setRepeatCount(100);
        anim.setDuration(3000);
        anim.setInterpolator(this, android.R.interpolator.linear);
        progressView.setAnimation(anim);
        progressView.startAnimation(anim);

    }

    /**
     * Posted by the service-discovered callback, so the UI update runs on the main thread.
     */
    private Runnable disCoverFinishRunnable = new Runnable() {
        @Override
        public void run() {
            updateDevice();
        }
    };

    /**
     * Shows the result to one decimal place with the unit, then closes; it is posted one second
     * after an in-range result.
     */
    private Runnable closeRunnable = new Runnable() {
        @Override
        public void run() {
            if (!(ReadDeviceActivity.this.isDestroyed())) {
                // For example, 36.54 is shown as 36.5.
                Toast.makeText(ReadDeviceActivity.this.getApplicationContext(), String.format("测量完成,你的体温为%.1f%s", temperature, templetrueUnit), Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    };
    /**
     * Ends a measurement. It is posted by ReadRunnable on stability or at the count limit, and
     * when the service reports a null characteristic.
     */
    private Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            if (!(ReadDeviceActivity.this.isDestroyed())) {
                progressView.setBackgroundResource(R.drawable.bg_circle_have_band);
                progressView.setAnimation(null);
                recordView.setBackgroundResource(R.drawable.share_bluetooth_btn);
                titleView.setVisibility(View.INVISIBLE);

                // The highest reading in the series is taken as the result, not the last one.
                temperature = getTemperature();
                // A record shared by NewRecordFragment takes priority; otherwise today's record
                // for the signed-in user, or for the device id when nobody is signed in, is loaded
                // or created.
                if (NewRecordFragment.dataRecord != null) {
                    NewRecordFragment.dataRecord.setBbt(temperature);
                    String uid = NewRecordFragment.dataRecord.getUserid();
                    GlobalManager.getManager().getUserDataMgr().saveDataRecord(uid, NewRecordFragment.dataRecord);
                } else {
                    Date today = new Date();
                    UserInfoBean user = GlobalManager.getManager().getUserInfoBean();
                    String uid;
                    if (user != null) {
                        uid = user.getUserId();
                    } else {
                        uid = GlobalManager.getManager().getDeviceUuid();
                    }
                    DataRecord dataRecord = GlobalManager.getManager().getUserDataMgr().getDataRecordByDate(uid, today);
                    if (dataRecord == null) {
                        dataRecord = new DataRecord(uid, today);
                    }
                    dataRecord.setBbt(temperature);
                    GlobalManager.getManager().getUserDataMgr().saveDataRecord(uid, dataRecord);
                }

                // Stops the worker loop before temps is cleared, so no further reads are requested
                // for this series.
                isReading = false;
                vibrator.vibrate(2000);
                temps.clear();
                // With an empty series getTemperature returns 0, which lands here as a low
                // reading.
                if (temperature < min_temp) {
                    UIUtils.showCustomDialog(ReadDeviceActivity.this, R.string.warning_low_tempelature);
                    isWorking = false;
                    recordView.setText(R.string.restart_measure);
                    titleView.setText(R.string.finish_measure);
                    recordView.setEnabled(true);
                } else if (temperature > max_temp) {
                    UIUtils.showCustomDialog(ReadDeviceActivity.this, R.string.warning_hight_tempelature);
                    isWorking = false;
                    recordView.setText(R.string.restart_measure);
                    titleView.setText(R.string.finish_measure);
                    recordView.setEnabled(true);
                } else {
                    titleView.setText(R.string.finish_measure);
                    recordView.setText(R.string.finish_measure);
                    // Only an in-range result closes the screen automatically; out-of-range
                    // results leave it open with a restart button.
                    mHandler.postDelayed(closeRunnable, 1 * 1000);
                }
                recordView.invalidate();
            }
        }
    };

    /**
     * Runs on its own thread so the one-second sleeps do not block the UI.
     */
    private Runnable measureRunnable = new Runnable() {
        @Override
        public void run() {
            isWorking = true;
            isReading = true;

            // The loop ends when ReadRunnable or finishRunnable clears isReading, or on the first
            // failed read request below.
            while (isReading) {
                // Only sends a request; the value arrives later in onCharacteristicRead.
                boolean back = BluetoothLeService.getInstance().readTemp();
                if (back) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    // readTemp returned false, so the loop ends. A full disconnect, close and
                    // reconnect is scheduled on the main thread after one second, and the button
                    // is enabled again to restart the measurement.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            BluetoothLeService.getInstance().disconnect();
                            BluetoothLeService.getInstance().close();

                            connectBluetooth();
                            MyLog.i("connect fail");
                            // The measurement ended with the reads, so the button starts a new one.
                            temps.clear();
                            isWorking = false;
                            recordView.setText(R.string.restart_measure);
                            recordView.setBackgroundResource(R.drawable.share_bluetooth_btn);
                            recordView.setEnabled(true);
                        }
                    }, 1000);
                    break;
                }
            }
        }
    };

    @Override
    protected void setListener() {

        connectBluetooth();
        recordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled while a measurement runs, so the else branch is reached
                // after a measurement, when isWorking is still true.
                if (!isWorking) {
                    progressView.setVisibility(View.GONE);
                    sinkView.setVisibility(View.VISIBLE);
                    deviceView.setVisibility(View.GONE);
                    titleView.setVisibility(View.VISIBLE);
                    titleView.setText(R.string.start_measureing);
                    recordView.setText(R.string.start_measureing);
                    recordView.setEnabled(false);
                    recordView.setBackgroundResource(R.drawable.share_bluetooth_btn_clicked);
                    manRecordView.setVisibility(View.GONE);
                    recordView.invalidate();
                    // A new thread each time; isWorking blocks a second start until the current
                    // measurement ends.
                    new Thread(measureRunnable).start();

                } else {
                    // Reached after an in-range result, before closeRunnable closes the screen.
                    finish();
                }
            }
        });

        manRecordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the wheel dialog for a temperature typed by hand.
                setTemplatureAlert("记录体温");
            }
        });
    }

    /**
     * Resets the GATT connection fully and reconnects, with a long toast while it retries.
     */
    private Runnable disConnectRunnable = new Runnable() {
        @Override
        public void run() {
            Toast.makeText(getApplicationContext(), "连接断开，尝试重新连接中", Toast.LENGTH_LONG).show();
            titleView.setText(R.string.connectioning_device);
            BluetoothLeService.getInstance().disconnect();
            BluetoothLeService.getInstance().close();
            connectBluetooth();
        }
    };

    /**
     * The callbacks arrive off the main thread, so each posts a runnable to mHandler rather than
     * touching views.
     */
    private BluetoothLeService.OnConnectListener mOnServiceDiscover = new BluetoothLeService.OnConnectListener() {
        @Override
        public void onConnect(BluetoothGatt gatt) {

        }

        @Override
        public void onDisconnect(BluetoothGatt gatt) {
            mHandler.post(disConnectRunnable);
        }

        @Override
        public void onServiceDiscover(BluetoothGatt gatt) {
            mHandler.post(disCoverFinishRunnable);
        }
    };
    /**
     * Counts every read callback, including failed ones; it is used only in the log line.
     */
    int count = 0;

    /**
     * Holds the last posted reading so onDestroy can remove it if it has not run yet.
     */
    private Runnable readRunnable = null;
    private BluetoothLeService.OnDataAvailableListener mOnDataAvailable =
            new BluetoothLeService.OnDataAvailableListener() {
                @Override
                public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        MyLog.i("onCharRead " + gatt.getDevice().getName()
                                + " read " + characteristic.getUuid().toString()
                                + " -> " + Utils.bytesToHexString(characteristic.getValue()));
                    }
                    count++;
                    // Treated as an end signal: the measurement finishes with the readings
                    // gathered so far.
                    if (characteristic == null) {
                        mHandler.post(finishRunnable);
                        return;
                    } else if (status != BluetoothGatt.GATT_SUCCESS) {
                        // A failed read carries no value; the next read follows.
                        return;
                    } else if (characteristic.getUuid().equals(BluetoothLeService.UUID_TEMPERATURE)) {
                        // The raw value is a little-endian unsigned 16-bit integer at offset 0,
                        // passed to Temperature_Decode.
                        int temp = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 0);
                        int d = Utils.Temperature_Decode(temp);
                        // Hundredths of a degree: if Temperature_Decode returns 3652, degree is
                        // 36.52.
                        float degree = (float) d / 100;
                        MyLog.i("读取次数" + count + ",温度＝" + degree);
                        // ReadRunnable adds the reading to temps on the main thread.
                        readRunnable = new ReadRunnable(degree);
                        mHandler.post(readRunnable);
                    } else {
                        // Other characteristics carry a big-endian value in two bytes plus a flag
                        // byte and an index byte; shorter payloads are ignored.
                        byte[] data = characteristic.getValue();
                        if (data.length >= 4) {
                            // If byte2Int gives 145 and 8, temp is 145 * 256 + 8 = 37128, and t
                            // below is 37.128.
                            int temp = ByteUtils.byte2Int(data[0]) * 16 * 16 + ByteUtils.byte2Int(data[1]);
                            MyLog.i(",temp =" + temp);
                            float t = temp / 1000.0f;
                            // Flag byte 1 marks a stored reading, keyed by the index in byte 3
                            if (data[2] == 1) {
                                timeNumber.put(ByteUtils.byte2Int(data[3]), t);
                            } else {
                                readRunnable = new ReadRunnable(t);
                                mHandler.post(readRunnable);
                            }
                        }
                    }
                }

                @Override
                public void onCharacteristicWrite(BluetoothGatt gatt,
                                                  BluetoothGattCharacteristic characteristic, int status) {
                    MyLog.i("onCharWrite " + gatt.getDevice().getName()
                            + " write " + characteristic.getUuid().toString()
                            + " -> " + new String(characteristic.getValue()));

                }
            };


    /**
     * Also called after disconnects and failed reads, so it always registers this activity's
     * listeners again first.
     */
    private void connectBluetooth() {
        BluetoothLeService.getInstance().setOnConnectListener(mOnServiceDiscover);
        BluetoothLeService.getInstance().setOnDataAvailableListener(mOnDataAvailable);
        // A successful request means the connection is already live, so the connected state is
        // shown at once.
        boolean back = BluetoothLeService.getInstance().readTemp();
        if (!back) {
            // The address saved by the search screen; without one, the user is sent there to pair
            // a device.
            String address = MeiyunApplication.getSharedPreferencesUtil().getValue("bluetooth_device_address", "");
            if (!TextUtils.isEmpty(address)) {
                // The record button stays hidden until service discovery calls updateDevice.
                boolean success = BluetoothLeService.getInstance().connect(address);
                if (success) {
                    recordView.setVisibility(View.GONE);
                }
            } else {
                // This screen is closed so that returning from the search screen does not show it
                // again.
                startActivity(new Intent(ReadDeviceActivity.this, SearchDeviceActivity.class));
                ReadDeviceActivity.this.finish();
            }
        } else {
            updateDevice();
        }
    }

    private void setTemplatureAlert(String title) {
        LayoutInflater inflater = LayoutInflater.from(this);
        final View menstruationPeriodDialog = inflater.inflate(
                R.layout.menstruation_dialog, null);
        final WheelView leftView = (WheelView) menstruationPeriodDialog
                .findViewById(R.id.leftWv);
        // Left wheel values are MIN_DEGREE to MAX_DEGREE - 1 (34 to 42, 9 items). The
        // array index matches the wheel position because both start at MIN_DEGREE.
        final Integer[] left = new Integer[MAX_DEGREE - MIN_DEGREE];
        for (int i = MIN_DEGREE; i < MAX_DEGREE; i++) {
            left[i - MIN_DEGREE] = i;
        }
        leftView.setAdapter(new NumericWheelAdapter(MIN_DEGREE, MAX_DEGREE - 1));
        leftView.setCyclic(true);
        leftView.setLabel("  .");
        // Default selection: position 2 on the left wheel is 36 and position 5 on the right is 5,
        // so the dialog opens at 36.5.
        leftView.setCurrentItem(36 - MIN_DEGREE);

        // Integer division makes the size step in threes: a height of 1920 gives 19 * 3 = 57.
        leftView.TEXT_SIZE = (MeiyunApplication.screenHeight / 100) * 3;

        final WheelView rightView = (WheelView) menstruationPeriodDialog
                .findViewById(R.id.rightWv);
        rightView.setVisibility(View.VISIBLE);

        // The decimal digit for each right-wheel position; position and digit are the same.
        final int[] point = new int[10];
        for (int i = 0; i < 10; i++) {
            point[i] = i;
        }
        rightView.setAdapter(new NumericWheelAdapter(0, 9));
        rightView.setCyclic(true);
        rightView.setLabel(templetrueUnit);
        // The tenths wheel has no separate label, so the unit follows the digit.
        rightView.setCurrentItem(5);

        rightView.TEXT_SIZE = (MeiyunApplication.screenHeight / 100) * 3;


        MyAlertDialog dialog = new MyAlertDialog(this).builder().setTitle(title)
                .setView(menstruationPeriodDialog);
        dialog.setPositiveButton(getString(R.string.first_set_period_commit),
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The whole and tenths parts are joined as text and parsed; 37 and 2 give
                        // "37.2", so 37.2f.
                        temperature = Float.valueOf(String.valueOf(
                                left[leftView.getCurrentItem()]) + "." + point[rightView.getCurrentItem()]);
                        // Saved at once, as a measured reading is: into the shared record, else
                        // into today's record.
                        if (NewRecordFragment.dataRecord != null) {
                            NewRecordFragment.dataRecord.setBbt(temperature);
                            GlobalManager.getManager().getUserDataMgr().saveDataRecord(NewRecordFragment.dataRecord.getUserid(), NewRecordFragment.dataRecord);
                        } else {
                            UserInfoBean user = GlobalManager.getManager().getUserInfoBean();
                            String uid = user != null ? user.getUserId() : GlobalManager.getManager().getDeviceUuid();
                            DataRecord dataRecord = GlobalManager.getManager().getUserDataMgr().getDataRecordByDate(uid, new Date());
                            if (dataRecord == null) {
                                dataRecord = new DataRecord(uid, new Date());
                            }
                            dataRecord.setBbt(temperature);
                            GlobalManager.getManager().getUserDataMgr().saveDataRecord(uid, dataRecord);
                        }
                        finish();
                    }
                }).show();
    }

    /**
     * Sends the stored readings from timeNumber in the map's iteration order; the result is only
     * logged.
     */
    private void uploadData() {
        if (timeNumber.size() > 0) {
            List<Float> uptemps = new ArrayList<>();
            Set<Integer> keys = timeNumber.keySet();
            for (Integer key : keys) {
                uptemps.add(timeNumber.get(key));
            }
            GlobalManager.getManager().getRequestClient().uploadTempData(uptemps, new IRequestClient.RequestListener() {
                @Override
                public void onRequestSucceed(Object obj) {
                    MyLog.i(",onRequestSucceed =" + obj);
                }

                @Override
                public void onRequestFailed(int errorNo, String strMsg) {
                    MyLog.i(",onRequestFailed =" + errorNo + ",msg =" + strMsg);
                }
            });
        }
    }

    /**
     * Returns the maximum reading: the last value is only the starting point. For 36.1, 36.6, 36.4
     * it returns 36.6; an empty list gives 0.
     */
    private float getTemperature() {
        float deg = 0;
        if (temps.size() > 0) {
            deg = temps.get(temps.size() - 1);
        }
        for (float f : temps) {
            if (f > deg) {
                deg = f;
            }
        }
        return deg;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The adapter is looked up once and kept in the service, so later resumes skip this step.
        if (BluetoothLeService.getInstance().getmBluetoothAdapter() == null) {
            final BluetoothManager bluetoothManager =
                    (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            // No adapter means the device has no Bluetooth support, so the screen closes.
            if (bluetoothManager.getAdapter() == null) {
                Toast.makeText(this, "蓝牙不支持", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            BluetoothLeService.getInstance().setmBluetoothAdapter(bluetoothManager.getAdapter());
        }
        // The connection is retried in onActivityResult once the user enables Bluetooth. The user
        // is asked once: after a refusal the screen stays, for a temperature typed by hand.
        if (!BluetoothLeService.getInstance().getmBluetoothAdapter().isEnabled() && !enableAsked) {
            enableAsked = true;
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops a pending finish from saving and vibrating while the screen is not visible.
        mHandler.removeCallbacks(finishRunnable);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing isReading ends the worker loop after its current sleep.
        isWorking = false;
        isReading = false;
        if (vibrator != null) {
            vibrator.cancel();
        }
        if (mWakeLock != null) {
            // Released only here, because setView acquires it once per activity.
            mWakeLock.release();
        }
        // Only the last posted ReadRunnable is tracked, so earlier queued ones are not removed
        // here.
        mHandler.removeCallbacks(readRunnable);
        mHandler.removeCallbacks(disCoverFinishRunnable);
        mHandler.removeCallbacks(closeRunnable);
        mHandler.removeCallbacks(disConnectRunnable);
        // The listeners are detached so readings and disconnects no longer post into this
        // activity.
        BluetoothLeService.getInstance().setOnDataAvailableListener(null);
        BluetoothLeService.getInstance().setOnConnectListener(null);
    }

    /**
     * The result of the enable request from onResume; a refusal changes nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_ENABLE_BT:
                if (resultCode == Activity.RESULT_OK) {
                    final BluetoothManager bluetoothManager =
                            (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
                    if (bluetoothManager.getAdapter() != null) {
                        BluetoothLeService.getInstance().setmBluetoothAdapter(bluetoothManager.getAdapter());
                        // Drops any stale connection before connecting again with the new adapter.
                        BluetoothLeService.getInstance().disconnect();
                        connectBluetooth();
                    }
                }
                break;
        }
    }

    /**
     * Adds one reading to the series on the main thread and decides whether the measurement is
     * finished.
     */
    private class ReadRunnable implements Runnable {
        private float degree;

        public ReadRunnable(float degree) {
            this.degree = degree;
        }

        @Override
        public void run() {
            // Near the reading limit, raise the value step by step when the series started at the base temperature
            if (temps.size() == (max_count) && temps.get(0) == base_temp) {
                degree += 0.1f;
            }
            if (temps.size() == (max_count + 1) && temps.get(0) == base_temp) {
                degree += 0.2f;
            }
            if (temps.size() == (max_count + 2) && temps.get(0) == base_temp) {
                degree += 0.3f;
            }
            // The gauge shows each reading as it arrives, before the stop checks.
            sinkView.setTempelature(degree);
            temps.add(degree);
            // Either stop condition clears isReading first, so the worker thread sends no further
            // read requests.
            if (arriveStability()) {
                isReading = false;
                mHandler.post(finishRunnable);
            } else if (temps.size() >= (max_count + 3)) {
                isReading = false;
                mHandler.post(finishRunnable);
            }
        }
    }
}
