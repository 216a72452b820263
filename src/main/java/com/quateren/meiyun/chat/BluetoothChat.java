/*
 * Drives a Bluetooth device from one screen: it connects through BluetoothChatService, sends
 * framed command packets built by MyProtocol, and turns the device's replies into lines in a
 * conversation list. Replies arrive on mHandler as MESSAGE_READ buffers, are parsed into a Packet
 * and dispatched by its id. Several ids open dialogs whose buttons call sendPackets with the next
 * step, so temperature and saliva calibration proceed as an exchange of reply and command.
 * HandlerData decodes measurement records, acknowledges them and merges them into the day's
 * DataRecord. setupChat creates the service and must run before any send, and the last chosen
 * device address is kept in preferences so it can be reconnected on a later start.
 */
package com.quateren.meiyun.chat;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quateren.meiyun.chat.utils.ByteUtils;
import com.quateren.meiyun.chat.utils.MyProtocol;
import com.quateren.meiyun.chat.utils.Packet;
import com.quateren.meiyun.engine.model.DataRecord;
import com.quateren.meiyun.engine.model.UserInfoBean;
import com.quateren.meiyun.manager.GlobalManager;
import com.quateren.smartmami.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class BluetoothChat extends Activity {
	// Debugging
	private static final String TAG = "BluetoothChat";
	/**
	 * Gates the lifecycle and state-change log calls; with it false those Log calls are skipped.
	 */
	private static final boolean D = true;

	// Message types sent from the BluetoothChatService Handler
	public static final int MESSAGE_STATE_CHANGE = 1;
	/**
	 * mHandler compares msg.what against these codes, and DEVICE_NAME and TOAST are the Bundle
	 * keys it reads for the last two codes.
	 */
	public static final int MESSAGE_READ = 2;
	public static final int MESSAGE_WRITE = 3;
	public static final int MESSAGE_DEVICE_NAME = 4;
	public static final int MESSAGE_TOAST = 5;

	// Key names received from the BluetoothChatService Handler
	public static final String DEVICE_NAME = "device_name";
	public static final String TOAST = "toast";

	// Intent request codes
	private static final int REQUEST_CONNECT_DEVICE = 1;
	/**
	 * Told apart in onActivityResult: 1 comes back from DeviceListActivity, 2 from the system
	 * prompt that enables Bluetooth.
	 */
	private static final int REQUEST_ENABLE_BT = 2;

	// Layout Views
	private TextView mTitle;
	private ListView mConversationView;
	/**
	 * Backs the conversation ListView and is created in setupChat, so handler messages that touch
	 * it assume setupChat has already run.
	 */
	private ArrayAdapter<String> mConversationArrayAdapter;
	private EditText mOutEditText;
	private Button mSendButton;

	// Name of the connected device
	private String mConnectedDeviceName = null;
	// String buffer for outgoing messages
	private StringBuffer mOutStringBuffer;
	// Local Bluetooth adapter
	private BluetoothAdapter mBluetoothAdapter = null;
	// Member object for the chat services
	private BluetoothChatService mChatService = null;

	/**
	 * Preferences file that holds the last chosen device under the key address; onActivityResult
	 * writes it and setupChat reads it to reconnect.
	 */
	private SharedPreferences share;

	/**
	 * Decodes one measurement record body: a time value at offset 0, then two values from bytes
	 * 4–8 and 8–12, shown as saliva resistance and temperature. It returns the display text, sends
	 * the body back with command 102 as an acknowledgement, and updates the day's DataRecord on a
	 * background thread.
	 */
	private String HandlerData(Packet secondPacket) {
		long time = ByteUtils.bytesToInt(secondPacket.getBody(), 0);
		// Both readings are cast to float, so they carry float precision into the display text and
		// into the record.
		float saliva = (float) ByteUtils.bytesToDouble(secondPacket.getBody(), 4, 8);
		float temperlature = (float) ByteUtils.bytesToDouble(secondPacket.getBody(), 8, 12);
		Date date = new Date();
		// Subtracts the 28,800 seconds that the time-sync command adds to the epoch seconds it
		// sends; Date takes milliseconds, hence the multiply by 1000. Example: a device value of
		// 100,000 becomes 71,200 s, which is 71,200,000 ms.
		time -= 8 * 60 * 60;
		date.setTime(time * 1000);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String result = "测量数据 时间 =" + sdf.format(date) + "\n唾液阻值 = " + saliva + "，\n温度" + "=" + temperlature;
		// Acknowledges with the record's own body string and command 102; case 2 in mHandler sends
		// the same command with body 00 to close a transfer.
		mChatService.write(MyProtocol.combineFullPacketBytes(secondPacket.getBodyStr(), 102));
		UserInfoBean user = GlobalManager.getManager().getUserInfoBean();
		// Records belong to the logged-in user's id, or to the device UUID when no user is set.
		String userId = user != null ? user.getUserId() : GlobalManager.getManager().getDeviceUuid();
		// The day's stored row is updated, so its period and symptom marks stay.
		DataRecord stored = GlobalManager.getManager().getUserDataMgr().getDataRecordByDate(userId, date);
		// When no row exists for that date, a fresh one is made that holds just these two
		// readings.
		final DataRecord dataRecord = stored != null ? stored : new DataRecord(userId, date);
		dataRecord.setBbt(temperlature);
		dataRecord.setResistanceSaliva(saliva);
		// The save runs on its own thread, so handleMessage returns without waiting for it;
		// dataRecord is final so the inner class can capture it.
		new Thread(new Runnable() {
			@Override
			public void run() {
				GlobalManager.getManager().getUserDataMgr().saveDataRecord(dataRecord.getUserid(), dataRecord);
			}
		}).start();

		return result;
	}

	/**
	 * Created on the activity's thread with the no-argument constructor, so it runs on the main
	 * looper and may touch views and show dialogs. It also times the delayed calibration dialogs
	 * through its own postDelayed, and onDestroy clears those.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_STATE_CHANGE:
				if (D)
					Log.i(TAG, "MESSAGE_STATE_CHANGE: " + msg.arg1);
				// A listen or idle state reopens the device picker unless the activity is
				// finishing, so a lost link leads straight back to choosing a device; SINGLE_TOP
				// keeps a second picker from stacking on one that is already on top.
				switch (msg.arg1) {
				case BluetoothChatService.STATE_CONNECTED:
					mTitle.setText(R.string.title_connected_to);
					mTitle.append(mConnectedDeviceName);
					// The log is cleared on each new connection, so earlier exchanges are dropped.
					mConversationArrayAdapter.clear();
					break;
				case BluetoothChatService.STATE_CONNECTING:
					mTitle.setText(R.string.title_connecting);
					break;
				case BluetoothChatService.STATE_LISTEN:
				case BluetoothChatService.STATE_NONE:
					mTitle.setText(R.string.title_not_connected);
					if (!BluetoothChat.this.isFinishing()) {
						Intent serverIntent = new Intent(BluetoothChat.this, DeviceListActivity.class);
						serverIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
					}
					break;
				}
				break;
			case MESSAGE_WRITE:
				byte[] writeBuf = (byte[]) msg.obj;
				// Each outgoing packet is echoed here in hex.
				mConversationArrayAdapter.add("Me:  " + ByteUtils.bytesToHexString(writeBuf));
				break;
			case MESSAGE_READ:
				byte[] readBuf = (byte[]) msg.obj;
				String pValue = "";
				int len = msg.arg1;
				// len is the count of valid bytes in readBuf; when MyProtocol returns null, the
				// raw buffer is shown in hex instead.
				Packet packet = MyProtocol.receiveMsg(readBuf, len);
				if (packet == null) {
					pValue = mConnectedDeviceName + ":  " + ByteUtils.bytesToHexString(readBuf);
					mConversationArrayAdapter.add(pValue);
				} else {
					int value = 0;
					// The reply id picks the text to show. Several ids also open a dialog whose
					// button sends the next calibration command, so the device and these dialogs
					// take turns.
					switch (packet.getId()) {
					case 3:
						pValue = "握手成功";
						break;
					case 6:
						pValue = "校准完成，";
						break;
					case 4:
						double battery = ByteUtils.bytesToDouble(packet.getBody(), 0, 4);
						pValue = "电池电压值=" + battery;
						break;
					case 1:
						pValue = "数据传输开始";
						// the record follows the 10-byte start packet
						byte[] tempBuf = new byte[len - 10];
						// Example: a 22-byte read gives a 12-byte tempBuf holding readBuf[10..21].
						// If that packet's body is 00 the start text stays; otherwise the record
						// is decoded and acknowledged.
						for (int i = 10; i < len; i++) {
							tempBuf[i - 10] = readBuf[i];
						}
						Packet tempPacket = new Packet(tempBuf, tempBuf.length);
						if (!tempPacket.getBodyStr().equals("00")) {
							pValue = HandlerData(tempPacket);
						}
						break;
					case 5:
						double pM = ByteUtils.bytesToDouble(packet.getBody(), 0, 4);
						double pR = ByteUtils.bytesToDouble(packet.getBody(), 4, 8);
						double pC = ByteUtils.bytesToDouble(packet.getBody(), 8, 12);
						pValue = "校准参数" + pM + ",电压参数值=" + pR + "，电量=" + pC;
						break;
					case 2:
						// A body of 00 marks the end of a transfer and is acknowledged with 00 and
						// command 102; any other body is a record, acknowledged inside
						// HandlerData.
						if (packet.getBodyStr().equals("00")) {
							pValue = "数据传输结束";
							mChatService.write(MyProtocol.combineFullPacketBytes("00", 102));
						} else {
							pValue = HandlerData(packet);
						}
						break;
					case 9:
						byte[] body = packet.getBody();
						// The step code sits in the last body byte. Codes 4, 5 and 6 map to 35, 36
						// and 37 degrees, and each waits 60,000 ms (one minute) before its dialog
						// sends the next step: 8, then 9, then 10 or 11. Any other code leaves
						// wendu at 0, so the text ends in = 0.
						value = body[body.length - 1];
						pValue = "校准 温度 = ";
						int wendu = 0;
						if (value == 4) {
							wendu = 35;
							// This is the Handler's own postDelayed, since the code runs inside
							// the Handler; onDestroy removes any runnable that is still queued.
							postDelayed(new Runnable() {
								@Override
								public void run() {
									new AlertDialog.Builder(BluetoothChat.this).setMessage("测试36度水温中").setPositiveButton("36度", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialogInterface, int i) {
											sendPackets(8);
										}
									}).create().show();
								}
							}, 60000);
						} else if (value == 5) {
							wendu = 36;
							postDelayed(new Runnable() {
								@Override
								public void run() {
									new AlertDialog.Builder(BluetoothChat.this).setMessage("测试37度水温中").setPositiveButton("37度", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialogInterface, int i) {
											sendPackets(9);
										}
									}).create().show();
								}
							}, 60000);
						} else if (value == 6) {
							wendu = 37;
							postDelayed(new Runnable() {
								@Override
								public void run() {
									// Confirm sends index 10 and cancel sends index 11, the two
									// packets that use command 110.
									new AlertDialog.Builder(BluetoothChat.this).setMessage("校准完成").setPositiveButton("确定", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialogInterface, int i) {
											sendPackets(10);
										}
									}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialogInterface, int i) {
											sendPackets(11);
										}
									}).create().show();
								}
							}, 60000);
						}
						pValue += wendu;
						break;
					case 10:
						// A last byte of 9 counts as success and anything else as failure; either
						// way the dialog offers index 12 to read back the temperature
						// coefficients.
						value = packet.getBody()[packet.getBody().length - 1];
						if (value == 9) {
							pValue = "温度校准成功";
						} else {
							pValue = "温度校准失败";
						}
						new AlertDialog.Builder(BluetoothChat.this).setMessage(pValue).setPositiveButton("查看温度系数", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								sendPackets(12);
							}
						}).create().show();
						break;
					case 8:
						// Three values decoded from bytes 0–4, 4–8 and 8–12 of the body; the
						// dialog's button only closes it.
						double ka = ByteUtils.bytesToDouble(packet.getBody(), 0, 4);
						double kb = ByteUtils.bytesToDouble(packet.getBody(), 4, 8);
						double ref_temp = ByteUtils.bytesToDouble(packet.getBody(), 8, 12);
						pValue = "温度系数 KA=" + ka + ", KB =" + kb + ", 温度=" + ref_temp + "唾液校准数据设定完成 ";
						new AlertDialog.Builder(BluetoothChat.this).setMessage(pValue).setPositiveButton("完成", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {

							}
						}).create().show();
						break;
					case 13:
						// the reported byte is read but not shown
						value = packet.getBody()[0];
						String standardName = "";
						int standardValue = 0;
						// %d needs an integer argument, so standardValue must stay an integer type
						// or String.format throws.
						pValue = String.format("%s参考标准值 =%d", standardName, standardValue);
						break;
					case 14:
						// The last body byte names the sample just set up: 7 is air, 6 is water, 5
						// is saliva. After 30 seconds a dialog the user cannot cancel moves on:
						// air leads to water (18), water to saliva (17), and saliva to confirm
						// (20) or reject (21). Any other code shows an empty name and opens no
						// dialog.
						value = packet.getBody()[packet.getBody().length - 1];
						pValue = "";
						if (value == 5) {
							pValue = "唾液";
							postDelayed(new Runnable() {
								@Override
								public void run() {
									new AlertDialog.Builder(BluetoothChat.this).setCancelable(false).setMessage("设定完成").setPositiveButton("確定", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialogInterface, int i) {
											sendPackets(20);
										}
									}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialogInterface, int i) {
											sendPackets(21);
										}
									}).create().show();
								}
							}, 30 * 1000);
						} else if (value == 6) {
							pValue = "水";
							postDelayed(new Runnable() {
								@Override
								public void run() {
									new AlertDialog.Builder(BluetoothChat.this).setCancelable(false).setMessage("校准唾液标准值").setPositiveButton("唾液校准", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialogInterface, int i) {
											sendPackets(17);
										}
									}).create().show();
								}
							}, 30 * 1000);
						} else if (value == 7) {
							pValue = "空气";
							postDelayed(new Runnable() {
								@Override
								public void run() {
									new AlertDialog.Builder(BluetoothChat.this).setCancelable(false).setMessage("校准水标准值").setPositiveButton("水校准", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialogInterface, int i) {
											sendPackets(18);
										}
									}).create().show();
								}
							}, 30 * 1000);
						}
						// With value 6 this reads 开始测量水值; with an unknown code the name between
						// the words is empty.
						pValue = String.format("开始测量%s值", pValue);
						break;
					case 15:
						value = packet.getBody()[packet.getBody().length - 1];
						// A 10 in the last body byte is success; the dialog then offers index 22
						// for the saliva coefficients.
						pValue = (value == 10) ? "唾液校准成功" : "唾液校准失败";
						new AlertDialog.Builder(BluetoothChat.this).setMessage(pValue).setPositiveButton("唾液阻值系数", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								sendPackets(22);
							}
						}).create().show();

						break;

					case 12:
						// Decoded the same way as case 8: three values from bytes 0–4, 4–8 and
						// 8–12, shown in a dialog whose button only closes it.
						double K1 = ByteUtils.bytesToDouble(packet.getBody(), 0, 4);
						double K2 = ByteUtils.bytesToDouble(packet.getBody(), 4, 8);
						double x = ByteUtils.bytesToDouble(packet.getBody(), 8, 12);
						pValue = "唾液系数 KA=" + K1 + ", KB =" + K2 + ", 唾液阻值=" + x + "温度校准数据设定完成 ";
						new AlertDialog.Builder(BluetoothChat.this).setMessage(pValue).setPositiveButton("完成", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {

							}
						}).create().show();
						break;

					case 0:
						pValue = "时间同步完成";
						break;

					case 11:
						pValue = "唾液校准开始";
						// Starts the standard-value step. After the tap, indices 14, 15 and 16 go
						// out one second apart on a worker thread, so the sleeps do not block the
						// main thread.
						AlertDialog.Builder builder = new AlertDialog.Builder(BluetoothChat.this);
						builder.setMessage("设定水，空气，唾液的标准值").setPositiveButton("发送标准值", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								new Thread(new Runnable() {
									@Override
									public void run() {
										try {

											sendPackets(14);
											Thread.sleep(1000);
											sendPackets(15);
											Thread.sleep(1000);
											sendPackets(16);
											Thread.sleep(1000);

											// Dialogs must be built on the main thread, so the
											// rest is posted back through mHandler. There the
											// three standard values are sent a second time, back
											// to back, and the air dialog offers index 19.
											mHandler.post(new Runnable() {
												@Override
												public void run() {
													sendPackets(14);
													sendPackets(15);
													sendPackets(16);
													new AlertDialog.Builder(BluetoothChat.this).setMessage("校准空气值").setPositiveButton("空气校准", new DialogInterface.OnClickListener() {
														@Override
														public void onClick(DialogInterface dialogInterface, int i) {
															sendPackets(19);
														}
													}).create().show();
												}
											});
										} catch (Exception e) {
											// Any exception, such as an interrupted sleep, ends
											// the sequence here, and the remaining sends and the
											// dialog are skipped.
											e.printStackTrace();
										}
									}
								}).start();

							}
						}).create().show();
						break;
					case 7:
						pValue = "温度校准开始";
						// Opens the temperature sequence: the 35-degree button sends index 7, and
						// the later steps arrive as id 9 replies.
						new AlertDialog.Builder(BluetoothChat.this).setMessage("测试35度水温中").setPositiveButton("35度", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								sendPackets(7);
							}
						}).create().show();
						break;
					default:
						// Unhandled ids are shown as their string form and their numeric form,
						// joined with a dash.
						pValue = packet.getIdStr() + "-" + packet.getId();
						break;
					}
					// Every decoded reply is logged under the device name, whether or not it
					// opened a dialog.
					mConversationArrayAdapter.add(mConnectedDeviceName + ":  " + pValue);
				}
				break;
			case MESSAGE_DEVICE_NAME:
				// save the connected device's name
				mConnectedDeviceName = msg.getData().getString(DEVICE_NAME);
				// The name saved here is what the connected title and each reply line use.
				Toast.makeText(getApplicationContext(), "Connected to " + mConnectedDeviceName, Toast.LENGTH_SHORT).show();
				break;
			case MESSAGE_TOAST:
				Toast.makeText(getApplicationContext(), msg.getData().getString(TOAST), Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	private TextView.OnEditorActionListener mWriteListener = new TextView.OnEditorActionListener() {
		public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
			// event is read only when actionId is IME_NULL, and only the key-up triggers a send,
			// so one key press sends once; returning true consumes every editor action.
			if (actionId == EditorInfo.IME_NULL && event.getAction() == KeyEvent.ACTION_UP) {
				String message = view.getText().toString();
				sendTestCode(message);
			}
			if (D)
				Log.i(TAG, "END onEditorAction");
			return true;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (D)
			Log.e(TAG, "+++ ON CREATE +++");

		// Set up the layout
		setContentView(R.layout.main);

		share = getSharedPreferences("bluetoothChat", Context.MODE_PRIVATE);

		mTitle = (TextView) findViewById(R.id.title_left_text);

		// Opens the picker directly; its result is handled under REQUEST_CONNECT_DEVICE.
		findViewById(R.id.bt_open_search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent serverIntent = new Intent(BluetoothChat.this, DeviceListActivity.class);
				startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
			}
		});

		// Each button sends one fixed index of sendPackets, the same index the command picker
		// uses: 0 time sync, 2 battery calibration, 3 and 4 accept or reject the voltage, 6
		// temperature, 13 saliva, 23 data sync.
		findViewById(R.id.bt_sync_time).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				sendPackets(0);
			}
		});
		findViewById(R.id.bt_calib_battery).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				sendPackets(2);
			}
		});
		findViewById(R.id.bt_battery_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				sendPackets(3);
			}
		});
		findViewById(R.id.bt_battery_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				sendPackets(4);
			}
		});
		findViewById(R.id.bt_calib_degree).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				sendPackets(6);
			}
		});
		findViewById(R.id.bt_saliva_calib).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				sendPackets(13);
			}
		});
		findViewById(R.id.bt_data_sync).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				sendPackets(23);
			}
		});

		// Get local Bluetooth adapter
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		// If the adapter is null, then Bluetooth is not supported
		if (mBluetoothAdapter == null) {
			Toast.makeText(this, "Bluetooth is not available", Toast.LENGTH_LONG).show();
			// Returning here skips the rest of setup, since every later step needs the adapter.
			finish();
			return;
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		if (D)
			Log.e(TAG, "++ ON START ++");
		Calendar lyearCal = Calendar.getInstance();
		Date date = lyearCal.getTime();
		// Computed only for this log line, with the same 28,800-second shift that sendPackets(0)
		// applies.
		Long time = lyearCal.getTimeInMillis() / 1000 + 8 * 60 * 60;
		Log.i(TAG, "date = " + date + ",time =" + time + ",Max int =" + Integer.MAX_VALUE);
		// If BT is not on, request that it be enabled.
		if (!mBluetoothAdapter.isEnabled()) {
			Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			// setupChat then runs from onActivityResult if the user agrees; otherwise the activity
			// finishes.
			startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
			// Otherwise, setup the session
		} else {
			// The null check limits setupChat to one run, since onStart repeats each time the
			// activity comes back.
			if (mChatService == null)
				setupChat();
		}
	}

	@Override
	public synchronized void onResume() {
		super.onResume();
		if (D)
			Log.e(TAG, "+ ON RESUME +");

		// Performing this check in onResume() covers the case in which BT was
		// not enabled during onStart(), so we were paused to enable it...
		// onResume() will be called when ACTION_REQUEST_ENABLE activity
		// returns.
		if (mChatService != null) {
			// Only if the service is idle do we know that we haven't
			// started already
			if (mChatService.getState() == BluetoothChatService.STATE_NONE) {
				// Start the Bluetooth chat services
				mChatService.start();
			}
		}
	}

	private void setupChat() {
		Log.d(TAG, "setupChat()");

		// Initialize the array adapter for the conversation thread
		mConversationArrayAdapter = new ArrayAdapter<String>(this, R.layout.message);
		mConversationView = (ListView) findViewById(R.id.in);
		mConversationView.setAdapter(mConversationArrayAdapter);

		// Initialize the compose field with a listener for the return key
		mOutEditText = (EditText) findViewById(R.id.edit_text_out);
		// Enter in the compose field and the send button both go through sendTestCode.
		mOutEditText.setOnEditorActionListener(mWriteListener);

		// Initialize the send button with a listener that for click events
		mSendButton = (Button) findViewById(R.id.button_send);
		mSendButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Send a message using content of the edit text widget
				TextView view = (TextView) findViewById(R.id.edit_text_out);
				String message = view.getText().toString();
				sendTestCode(message);
			}
		});

		// Initialize the BluetoothChatService to perform bluetooth connections
		mChatService = new BluetoothChatService(this, mHandler);

		// Initialize the buffer for outgoing messages
		mOutStringBuffer = new StringBuffer("");

		// An empty default means no device is saved, so no connection attempt is made here.
		String address = share.getString("address", "");
		if (!TextUtils.isEmpty(address)) {
			BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
			mChatService.connect(device);
		}
	}

	/**
	 * Sends typed text once the link is connected. Exactly eight hex digits, such as 12130101, are
	 * framed by MyProtocol as a command; anything else, such as 123, goes out as raw bytes. Empty
	 * text opens the command picker instead of sending anything.
	 */
	private void sendTestCode(String message) {

		// Check that we're actually connected before trying anything
		if (mChatService.getState() != BluetoothChatService.STATE_CONNECTED) {
			Toast.makeText(this, R.string.not_connected, Toast.LENGTH_SHORT).show();
			return;
		}

		// Check that there's actually something to send
		if (!TextUtils.isEmpty(message)) {
			// Get the message bytes and tell the BluetoothChatService to write
			if (message.matches("[0-9a-fA-F]{8}")) {
				byte[] data = MyProtocol.combineFullPacketBytes(message);
				Log.i(TAG, "data = " + ByteUtils.bytesToHexString(data));
				mChatService.write(data);
			} else {
				mChatService.write(message.getBytes());
			}
			// Reset out string buffer to zero and clear the edit text field
			mOutStringBuffer.setLength(0);
			// The field is cleared through the now-empty buffer after a send.
			mOutEditText.setText(mOutStringBuffer);
		} else {
			showCommandAlert();
		}
	}

	/**
	 * Sends the handshake body with the command given as a string; sendPackets(1) sends the same
	 * body through the integer overload.
	 */
	public void sendHandShakeCode() {
		if (mChatService.getState() != BluetoothChatService.STATE_CONNECTED) {
			Toast.makeText(this, R.string.not_connected, Toast.LENGTH_SHORT).show();
		} else {
			byte[] data = MyProtocol.combineFullPacketBytes("56211314", "67");
			Log.i(TAG, "data = " + ByteUtils.bytesToHexString(data));
			mChatService.write(data);
		}
	}

	public void sendTimeCode() {
		if (mChatService.getState() != BluetoothChatService.STATE_CONNECTED) {
			Toast.makeText(this, R.string.not_connected, Toast.LENGTH_SHORT).show();
		} else {
			Calendar lyearCal = Calendar.getInstance();
			// Epoch seconds plus 28,800, written as hex with no zero padding; for example, a sum
			// of 1,000 becomes 3e8. HandlerData subtracts the same offset when it reads records.
			Long time = lyearCal.getTimeInMillis() / 1000 + 8 * 60 * 60;
			String timeSync = Long.toHexString(time);
			Log.i(TAG, "timeSync = " + timeSync + ", time =" + time);
			byte[] data = MyProtocol.combineFullPacketBytes(timeSync, "64");
			Log.i(TAG, "data = " + ByteUtils.bytesToHexString(data));
			mChatService.write(data);
		}

	}

	@Override
	public synchronized void onPause() {
		super.onPause();
		if (D)
			Log.e(TAG, "- ON PAUSE -");
	}

	@Override
	public void onStop() {
		super.onStop();
		if (D)
			Log.e(TAG, "-- ON STOP --");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The calibration dialogs still waiting to show are dropped with the screen.
		mHandler.removeCallbacksAndMessages(null);
		// Stop the Bluetooth chat services
		if (mChatService != null)
			mChatService.stop();
		if (D)
			Log.e(TAG, "--- ON DESTROY ---");
	}

	/**
	 * Uses the same connection check as sendTestCode, but sends the text as raw bytes with no
	 * framing and does nothing when the text is empty.
	 */
	private void sendMessage(String message) {
		// Check that we're actually connected before trying anything
		if (mChatService.getState() != BluetoothChatService.STATE_CONNECTED) {
			Toast.makeText(this, R.string.not_connected, Toast.LENGTH_SHORT).show();
			return;
		}

		// Check that there's actually something to send
		if (message.length() > 0) {
			// Get the message bytes and tell the BluetoothChatService to write
			byte[] send = message.getBytes();
			mChatService.write(send);

			// Reset out string buffer to zero and clear the edit text field
			mOutStringBuffer.setLength(0);
			mOutEditText.setText(mOutStringBuffer);
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (D)
			Log.d(TAG, "onActivityResult " + resultCode);
		switch (requestCode) {
		case REQUEST_CONNECT_DEVICE:
			// When DeviceListActivity returns with a device to connect
			if (resultCode == Activity.RESULT_OK) {
				// Get the device MAC address
				String address = data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
				// commit writes synchronously, so the address is stored before the connect starts;
				// setupChat reads it on later starts.
				share.edit().putString("address", address).commit();
				// Get the BLuetoothDevice object
				BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
				// Attempt to connect to the device
				if (mChatService != null) {
					// mChatService is null when setupChat has not run, and then only the address
					// is kept.
					mChatService.connect(device);
				}
			}
			break;
		case REQUEST_ENABLE_BT:
			// When the request to enable Bluetooth returns
			if (resultCode == Activity.RESULT_OK) {
				// Bluetooth is now enabled, so set up a chat session
				setupChat();
			} else {
				// User did not enable Bluetooth or an error occured
				Log.d(TAG, "BT not enabled");
				// Without Bluetooth there is nothing to do, so the activity closes.
				Toast.makeText(this, R.string.bt_not_enabled_leaving, Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}

	/**
	 * Labels for the command picker. Position i is the value sendPackets receives, so entries 0 to
	 * 23 line up with its cases, and this order must stay in step with that switch.
	 */
	private static final CharSequence[] commands = new CharSequence[] { "时间同步", "连接握手", "电池电压校准", "电压合理", "电压不合理", "电压参数", "温度校准", "35度", "36度", "37度", "温度合理", "温度不合理", "温度参数", "唾液校准", "唾液标准值", "水标准值", "空气标准值", "开始测量唾液", "开始测量水", "开始测量空气", "校准合理", "校准不合理", "唾液系数","数据同步" };

	/**
	 * Builds 19 labels from the descriptions of the first 19 InstructionSet constants; the enum
	 * needs at least that many or the loop throws.
	 */
	private CharSequence[] getCommands() {
		CharSequence[] commands = new CharSequence[19];
		MyProtocol.InstructionSet[] sets = MyProtocol.InstructionSet.values();
		for (int i = 0; i < commands.length; i++) {
			commands[i] = sets[i].getDesc();
		}
		return commands;
	}

	private void showCommandAlert() {
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(BluetoothChat.this);
		// The tapped row's index goes straight to sendPackets.
		alertBuilder.setTitle("选择操作").setItems(commands, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Toast.makeText(getApplicationContext(), "select = " + commands[which], Toast.LENGTH_SHORT).show();
				sendPackets(which);
			}
		});
		alertBuilder.create();
		alertBuilder.show();
	}

	/**
	 * Maps an index to a fixed body string and command number, then writes the framed packet. No
	 * connection check is made here, and mChatService must already exist, which setupChat
	 * provides. Index 24 sends the end-of-transfer acknowledgement, and any other unlisted index
	 * sends the handshake body with command 0x41.
	 */
	private void sendPackets(int which) {
		byte[] data;
		switch (which) {
		case 0: // 时间同步
			Calendar lyearCal = Calendar.getInstance();
			// Current epoch seconds plus 28,800, in unpadded hex, as in sendTimeCode.
			Long time = lyearCal.getTimeInMillis() / 1000 + 8 * 60 * 60;
			data = MyProtocol.combineFullPacketBytes(Long.toHexString(time), 100);
			break;
		case 1: // 连接握手
			data = MyProtocol.combineFullPacketBytes("56211314", 103);
			break;
		case 2: // 电池电压校准
			data = MyProtocol.combineFullPacketBytes("12130101", 104);
			break;
		case 3: // 电压合理
			data = MyProtocol.combineFullPacketBytes("12130104", 106);
			break;
		case 4: // 电压不合理
			data = MyProtocol.combineFullPacketBytes("12130105", 106);
			break;
		case 5: // 电压参数
			data = MyProtocol.combineFullPacketBytes("12130103", 105);
			break;
		case 6: // 温度校准
			data = MyProtocol.combineFullPacketBytes("12130201", 107);
			break;
		case 7:
			data = MyProtocol.combineFullPacketBytes("12130204", 109);
			break;
		case 8:
			data = MyProtocol.combineFullPacketBytes("12130205", 109);
			break;
		case 9:
			data = MyProtocol.combineFullPacketBytes("12130206", 109);
			break;
		case 10:
			data = MyProtocol.combineFullPacketBytes("12130207", 110);
			break;
		case 11:
			data = MyProtocol.combineFullPacketBytes("12130208", 110);
			break;
		case 12: // 温度系数
			data = MyProtocol.combineFullPacketBytes("12130203", 108);
			break;
		case 13: // 唾液校准
			data = MyProtocol.combineFullPacketBytes("12130301", 111);
			break;

		case 14: // 唾液标准值
			// The three standard values share command 113 and differ only in their body; case 11
			// in mHandler sends them in this order.
			data = MyProtocol.combineFullPacketBytes("00040000", 113);
			break;
		case 15: // 水标准值
			data = MyProtocol.combineFullPacketBytes("01020000", 113);
			break;
		case 16: // 空气标准值
			data = MyProtocol.combineFullPacketBytes("02000001", 113);
			break;
		case 17: // 开始测量唾液
			// The three start-measurement commands share command 114 and differ only in the last
			// body byte.
			data = MyProtocol.combineFullPacketBytes("12130305", 114);
			break;
		case 18: // 开始测量水
			data = MyProtocol.combineFullPacketBytes("12130306", 114);
			break;
		case 19: // 开始测量空气
			data = MyProtocol.combineFullPacketBytes("12130307", 114);
			break;
		case 20: // 校准合理
			data = MyProtocol.combineFullPacketBytes("12130308", 115);
			break;
		case 21: // 校准不合理
			data = MyProtocol.combineFullPacketBytes("12130309", 115);
			break;
		case 22: // 唾液阻值系数
			data = MyProtocol.combineFullPacketBytes("12130303", 112);
			break;
		case 23: // 数据同步
			data = MyProtocol.combineFullPacketBytes("11223344", 101);
			break;
		case 24: 
			data = MyProtocol.combineFullPacketBytes("00", 102);
			break;
		default:
			data = MyProtocol.combineFullPacketBytes("56211314", 0x41);
			break;
		}
		mChatService.write(data);
	}

}
