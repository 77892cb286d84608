/*
 * An abstract Bluetooth Classic client that discovers nearby devices and keeps paired and unpaired
 * ones as "name\naddress" strings in two list adapters. It connects to a chosen entry over an
 * insecure RFCOMM socket on a background thread, and gives subclasses non-blocking byte and line
 * reads plus writes. Call setActivity, setContext, setUuid, setConnectTimeout and setAddrFilter
 * before setBluetoothListener, because that call builds the adapters and dialog from them and
 * registers the broadcast receiver. ConnectThread reports progress as message codes to
 * mStateHandler, which shows or hides the loading dialog and calls the listener. The connect flag,
 * deviceInfo and the socket streams are shared between the UI thread and the connect thread.
 */
package com.renvonia.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.renvonia.bluetooth.data.BlueToothDeviceInfo;
import com.renvonia.bluetooth.interfaces.IBluetoothListener;
import com.renvonia.bluetooth.utils.Date;
import com.renvonia.bluetooth.utils.Permission;
import com.zyao89.view.zloadingL.ZLoadingDialog;
import com.zyao89.view.zloadingL.Z_TYPE;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

public abstract class BluetoothLink
{
	protected static final String   TAG                  = "BluetoothLink";
	private final          String   THREAD_FLAG          = TAG + "-Connect-Thread";
	private                Activity activity;
	private                Context  context;
	private                String   uuid;
	/**
	 * Retry budget in milliseconds, counted from connectTimeStart, which connectDevice sets on
	 * each call.
	 */
	private                long     connectTimeout;
	private                long     connectTimeStart;
	/**
	 * A set of two-character address prefixes. A found device is kept only if the first two
	 * characters of its address occur anywhere in this string. A null or empty filter keeps every
	 * device.
	 */
	private                String   addrFilter;
	/**
	 * Set true by ConnectThread once a socket connects. Only closeDevice(true) sets it back to
	 * false, so it stays true while a dropped link is being reconnected.
	 */
	private                boolean  connect;
	private                boolean  enable;
	private BluetoothAdapter      mBtAdapter           = BluetoothAdapter.getDefaultAdapter();
	/**
	 * Each entry is "name\naddress". connectDevice splits entries on the newline, so the entry
	 * format must not change.
	 */
	private List<String>          bTPairedDeviceList;
	private ArrayAdapter<String>  bTPairedDeviceAdapter;
	private List<String>          bTAvailableDeviceList;
	private ArrayAdapter<String>  bTAvailableDeviceAdapter;
	private BluetoothDevice       _device;
	private BluetoothSocket       _socket;
	private InputStream           btIs;
	private OutputStream          btOs;
	private BluetoothListenerReceiver bTReceiver           = null;
	private BufferedReader            mbufferedReader;
	private BlueToothDeviceInfo       deviceInfo;
	/**
	 * Kept so that a dropped link can be reconnected to the same list entry and list type.
	 */
	private int                       selectID;
	private int                       selectType;
	private Handler                   mStateHandler;
	private ZLoadingDialog            connectDialog;
	private ConnectThread             connectThread;
	private String                    dataLineRead;

	protected IBluetoothListener bluetoothListener;

	public BluetoothLink()
	{
		connect = false;
		enable = false;
		// Handler(Callback) binds to the Looper of the thread that runs the constructor. Construct
		// this class on the UI thread so that dialog and listener calls from ConnectThread land
		// there.
		mStateHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				BlueToothDeviceInfo device = null;
				// A message may carry no device, so listener callbacks can receive null.
				if (msg.obj != null) {
					device = (BlueToothDeviceInfo) msg.obj;
				}
				switch (msg.what) {
					case 53:
						//开始连接，尝试连接蓝牙设备
						connectDialog.show();
						bluetoothListener.onConn(device);
						break;
					case 50:
						//设备连接超时
						//1.关闭连接弹框，2.提示超时
						connectDialog.dismiss();
						bluetoothListener.connectTimeout(device);
						break;
					case 49:
						//设备连接失败
						//1.关闭连接弹框，2.提示连接失败
						connectDialog.dismiss();
						bluetoothListener.connFailed(device);
						break;
					case 48:
						//设备连接成功
						//1.关闭连接中弹框，2.提示连接完成
						connectDialog.dismiss();
						bluetoothListener.connSuccess(device);
						break;
					case 55:
						//设备断开，尝试重连
						connectDialog.show();
						bluetoothListener.reConnect(device);
						break;
					default:
						break;
				}
				// Returning false also passes the message to the Handler's own handleMessage,
				// which does nothing here.
				return false;
			}
		});
	}
	
	protected void setActivity(Activity activity) {
		this.activity = activity;
	}

	protected void setContext(Context context) {
		this.context = context;
	}

	protected void setUuid(String uuid) { this.uuid = uuid; }

	protected void setConnectTimeout(long connectTimeout) { this.connectTimeout = connectTimeout; }

	protected void setAddrFilter(String addrFilter) { this.addrFilter = addrFilter; }

	/**
	 * The null checks keep the lists, adapters, dialog and deviceInfo from being rebuilt on later
	 * calls. The receiver, however, is registered again on every call.
	 */
	protected void setBluetoothListener(IBluetoothListener bluetoothListener)
	{
		this.bluetoothListener = bluetoothListener;
		if(this.bTPairedDeviceList == null){
			bTPairedDeviceList = new ArrayList<>();
			bTPairedDeviceAdapter = new ArrayAdapter<>(this.context, R.layout.device_name, bTPairedDeviceList);
		}
		if(this.bTAvailableDeviceList == null){
			bTAvailableDeviceList = new ArrayList<>();
			bTAvailableDeviceAdapter = new ArrayAdapter<>(this.context, R.layout.device_name, bTAvailableDeviceList);
		}
		if(this.connectDialog == null){
			connectDialog = new ZLoadingDialog(this.activity);
			int colorFill = ContextCompat.getColor(context,R.color.color_default);
			int colorBg = ContextCompat.getColor(context,R.color.color_white);
			int colorText = ContextCompat.getColor(context,R.color.color_default_bg);
			this.connectDialog.setLoadingBuilder(Z_TYPE.DOUBLE_CIRCLE) //设置类型
					.setLoadingColor(colorFill)
					.setHintText(context.getResources().getString(R.string.NAL_device_connecting))
					.setHintTextSize(14f)
					.setHintTextColor(colorText)
					.setDialogBackgroundColor(colorBg)
					.setCanceledOnTouchOutside(false)
					.setCancelable(false);
		}
		if(this.deviceInfo == null){
			deviceInfo = new BlueToothDeviceInfo();
		}
		//注册设备状态监听广播
		registerReceiver();
	}
	public BlueToothDeviceInfo getDeviceInfo(){ return this.deviceInfo; }
	public ArrayAdapter<String> getbTPairedDeviceAdapter() { return this.bTPairedDeviceAdapter; }
	public ArrayAdapter<String> getbTAvailableDeviceAdapter() { return this.bTAvailableDeviceAdapter; }
	public boolean isEnable() {return this.enable; }

	public boolean isConnect() {return this.connect; }

	/**
	 * 打开蓝牙
	 */
	public boolean enableBlueTooth(){
		// If the adapter is already on, or there is no adapter, the flag is set to true without
		// calling enable.
		if(mBtAdapter != null && !mBtAdapter.isEnabled()) {
			this.enable = mBtAdapter.enable();
		}else{
			this.enable = true;
		}

		return this.enable;
	}

	/**
	 * 关闭蓝牙
	 */
	public boolean disableBlueTooth(){
		if(mBtAdapter != null){
			// The flag is cleared before the adapter reports whether disabling worked.
			this.enable = false;
			return mBtAdapter.disable();
		}else{
			return true;
		}
	}

	/**
	 * 搜索配对以及可用设备
	 */
	public void searchBlueTooth(){
		if(mBtAdapter == null){
			return;
		}

		// Discovery results need location services turned on. Without them, the dialog sends the
		// user to the settings screen and no search starts.
		if(!Permission.isLocServiceEnable(this.context)){
			gpsDialogShow();
			return;
		}

		//停止搜索
		stopSearchBlueTooth();
		//清除连接设备信息
		this.selectID = 0;
		// Clears both lists and the chosen name and address. An empty address also stops a running
		// ConnectThread at its next loop pass.
		initDeviceInfo();
		//开始搜索
		mBtAdapter.startDiscovery();
		//通知监听者蓝牙正在搜索
		this.bluetoothListener.onDiscovery();
		Log.w(TAG, "startDiscovery...");
	}
	/**
	 * 停止搜索
	 */
	public void stopSearchBlueTooth(){
		if (mBtAdapter == null) {
			return;
		}
		//停止搜索
		if (mBtAdapter.isDiscovering()) {
			mBtAdapter.cancelDiscovery();
		}
		Log.w(TAG, "stopDiscovery...");
	}

	/**
	 * With true, the chosen device and the lists are cleared and connect becomes false. With
	 * false, the device is kept so that a reconnect can reuse it. Either way the dialog closes and
	 * the streams are dropped. connectThread is set to null so that the next connectDevice starts
	 * a fresh thread.
	 */
	public void closeDevice(boolean isClearDeviceInfo) {
		try {
			if (isClearDeviceInfo) {
				//清除设备信息
				initDeviceInfo();
				connect = false;
			}
			//关闭蓝牙通信
			if (this._socket != null && this._socket.isConnected()) {
				_socket.close();
			}
		} catch (IOException e) {
			//清理在 finally 中进行
		} finally {
			connectDialog.dismiss();
			this._socket = null;
			this.btOs = null;
			this.btIs = null;
			this.mbufferedReader = null;
			this.connectThread = null;
			// Keeps the enable flag in step with the real adapter state.
			if(!mBtAdapter.isEnabled()){
				enable = false;
			}
			this.dataLineRead = "";
		}
	}

	protected IntentFilter makeFilter(){
		IntentFilter filter = new IntentFilter();
		//系统蓝牙设备状态处理
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		//蓝牙设备断开广播
		filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
		//蓝牙设备连接上广播
		filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
		//蓝牙设备开始搜索
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
		//蓝牙设备搜索结束
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		//蓝牙发现设备处理
		filter.addAction(BluetoothDevice.ACTION_FOUND);
		return filter;
	}

	/**
	 * 注册蓝牙状态监听者<br>
	 * <ul>
	 *     <li>蓝牙启动/关闭</li>
	 *     <li>搜索可用设备</li>
	 *     <li>搜索结束</li>
	 *     <li>配对设备连接/断开</li>
	 * </ul>
	 */
	private void registerReceiver()
	{
		Log.w(TAG, "Register bluetooth receiver...");
		if (this.bTReceiver == null) {
			this.bTReceiver = new BluetoothListenerReceiver();
		}
		this.context.registerReceiver(this.bTReceiver, makeFilter());
	}

	public void unRegBtReceiver() {
		if (this.context != null) {
			this.context.unregisterReceiver(this.bTReceiver);
		}
	}

	/**
	 * selectID must be a valid index into the list that type chooses. An empty list, or a type
	 * other than PAIRED or AVAILABLE, leaves deviceInfo as "" and nothing happens. For example,
	 * the entry "HC-05\n00:11:22:33:44:55" gives the name "HC-05" and the address
	 * "00:11:22:33:44:55".
	 */
	public void connectDevice(int selectID, int type){
		this.selectID = selectID;
		this.selectType = type;
		String deviceInfo = "";
		if (PairedType.PAIRED == type && bTPairedDeviceList.size() > 0) {
			deviceInfo = bTPairedDeviceList.get(selectID);
		}
		if (PairedType.AVAILABLE == type && bTAvailableDeviceList.size() > 0) {
			deviceInfo = bTAvailableDeviceList.get(selectID);
		}

		if ("".equals(deviceInfo)) {
			return;
		}
		this.deviceInfo.setName(deviceInfo.split("\n")[0].trim());
		this.deviceInfo.setAddr(deviceInfo.split("\n")[1].trim());
		//开始连接设备
		this.connectTimeStart = Date.getCurrTimeMillis();
		// Code 53 makes the handler show the connecting dialog and call onConn.
		sendHandlerMsg(53, this.deviceInfo);
		// A non-null thread means an attempt is still in progress or a link is up. A running
		// thread picks up the new address on its next pass, because it reads deviceInfo each time
		// round.
		if(connectThread == null){
			connectThread = new ConnectThread();
			connectThread.start();
		}
	}

	abstract protected void parseRecvData(String hexStrData);
	abstract protected void parseRecvData(byte[] bData);
	abstract protected void revDataProcess();
	abstract protected void stopDataProcess();

	/**
	 * Non-blocking. Returns null when there is no stream or no bytes are waiting; otherwise it
	 * returns just the bytes available at that moment.
	 */
	protected byte[] readDataBuff() throws IOException {
		byte[] result = null;
		
		if(btIs == null) return null;
		
		if(btIs.available() > 0){
			result = new byte[btIs.available()];
			this.btIs.read(result);
		}
		return result;
	}

	protected void skipDataBuffer() throws IOException {
		if(btIs == null)return;
		// Throws away whatever bytes have arrived but have not been read yet.
		btIs.skip(btIs.available());
	}

	/**
	 * Returns "" when no whole line is ready yet and null at the end of the stream; otherwise it
	 * returns the line trimmed and upper-cased. For example, " ok\r\n" becomes "OK".
	 */
	protected String readDataLine() throws IOException {
		if(btIs == null) return null;
		if(mbufferedReader == null){
			mbufferedReader = new BufferedReader(new InputStreamReader(btIs));
		}
		if(this.mbufferedReader.ready() && lineWaiting()){
			this.dataLineRead = this.mbufferedReader.readLine();
			// If the stream is at its end, readLine returns null, which is passed on as it is.
			if(dataLineRead != null && !"".equals(dataLineRead)){
				dataLineRead = dataLineRead.trim().toUpperCase();
			}
		}else {
			this.dataLineRead = "";
		}

		return this.dataLineRead;
	}

	/**
	 * Looks ahead without consuming anything, so that readLine is called only when it will not
	 * block: once a line end or the stream's end has arrived.
	 */
	private boolean lineWaiting() throws IOException {
		// The mark lets reset rewind after peeking at up to 8192 characters.
		mbufferedReader.mark(8192);
		int c = 0;
		while (c != '\n' && c != '\r' && c != -1 && mbufferedReader.ready()) {
			c = mbufferedReader.read();
		}
		mbufferedReader.reset();
		// c starts at 0, so when nothing is ready the loop does not run and the result is false.
		return c == '\n' || c == '\r' || c == -1;
	}

	/**
	 * The text is sent GBK-encoded. The call does nothing when no link is up, and write errors are
	 * only logged.
	 */
	public void senDataStr(String dataStr){
		try {
			if (this._socket == null || this.btOs == null) return;

			btOs.write(dataStr.getBytes("GBK"));
			btOs.flush();
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}

	public void sendDataBytes(byte[] dataBuff){
		try {
			if (this._socket == null || this.btOs == null) return;

			btOs.write(dataBuff);
			btOs.flush();
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}

	private void gpsDialogShow(){
		//设置弹框
		AlertDialog dialog = new AlertDialog.Builder(activity)
				.setTitle(R.string.permission_gps_tittle)
				.setMessage(R.string.NAL_permission_gps_msg)
				.setNegativeButton(R.string.NAL_cancel_btn, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dlg, int which) {
						//no processing
					}
				})
				.setPositiveButton(R.string.NAL_setting_btn, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dlg, int which) {
						//进入设置界面
						Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						// Request code 16 comes back in the activity's onActivityResult.
						activity.startActivityForResult(intent, 16);
					}
				})
				.setCancelable(false)
				.show();
		Button positiveBtn = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
		Button negativeBtn = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
		// Stops the button labels from being shown in upper case.
		positiveBtn.setAllCaps(false);
		negativeBtn.setAllCaps(false);
	}
	
	/**
	 * Also refreshes both adapters so that any attached list views empty at once.
	 */
	private void initDeviceInfo(){
		try {
			this.deviceInfo.setName("");
			this.deviceInfo.setAddr("");
			if(bTPairedDeviceList != null){
				bTPairedDeviceList.clear();
				bTPairedDeviceAdapter.notifyDataSetChanged();
			}
			if(bTAvailableDeviceList != null){
				bTAvailableDeviceList.clear();
				bTAvailableDeviceAdapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posting through the handler moves status codes from ConnectThread onto the handler's thread.
	 */
	private void sendHandlerMsg(int HandlerMsgWhat, Object obj){
		Message msg = new Message();
		msg.what = HandlerMsgWhat;
		msg.obj = obj;
		mStateHandler.sendMessage(msg);
	}

	public class BluetoothListenerReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = Objects.requireNonNull(intent.getAction());
			// 动作action是蓝牙的系统广播
			switch(action){
				case BluetoothAdapter.ACTION_STATE_CHANGED:
					int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
					switch (state) {
						case BluetoothAdapter.STATE_TURNING_ON:                // 蓝牙正在打开中
							Log.w(TAG, "onReceive---------蓝牙正在打开中");
							break;
						case BluetoothAdapter.STATE_ON:                        //蓝牙已经打开
							Log.w(TAG, "onReceive---------蓝牙已经打开");
							enable = true;
							// When the adapter is on, a search starts right away.
							searchBlueTooth();
							break;
						case BluetoothAdapter.STATE_TURNING_OFF:            //蓝牙正在关闭中
							Log.w(TAG, "onReceive---------蓝牙正在关闭中");
							break;
						case BluetoothAdapter.STATE_OFF:                    //蓝牙已经关闭,清空已配对以及可用设备列表
							Log.w(TAG, "onReceive---------蓝牙已经关闭");
							// Adapter off clears the device, lists and streams through the full
							// close path.
							closeDevice(true);
							break;
					}
					break;
				case BluetoothDevice.ACTION_ACL_DISCONNECTED:                 //蓝牙设备连接丢失
					Log.w(TAG, "onReceive---------连接丢失!");
					// The order is: reset the socket while keeping the device, tell the listener
					// it is reconnecting, then start a new attempt with the same list selection.
					// If that list entry was cleared, no reconnect happens. Another device's drop is
					// ignored while connected.
					BluetoothDevice lost = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
					if(connect && lost.getAddress().equals(deviceInfo.getAddr())){
						closeDevice(false);
						//尝试重连
						sendHandlerMsg(55, deviceInfo);
						connectDevice(selectID, selectType);
					}else if(!connect){
						bluetoothListener.disConn();
					}
					break;
				case BluetoothAdapter.ACTION_DISCOVERY_FINISHED:
					//搜索设备结束
					Log.w(TAG, "onReceive---------搜索结束!");
					// Reported on every discovery end, including one caused by
					// stopSearchBlueTooth.
					bluetoothListener.overDiscovery();
					break;
				case BluetoothDevice.ACTION_FOUND:
					Log.w(TAG, "onReceive---------发现设备!");
					//获取搜索到的设备信息
					BluetoothDevice result = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
					// For example, the filter "00,AB" keeps "AB:12:..." and drops "C4:12:...".
					if(!TextUtils.isEmpty(addrFilter)){
						//过滤设备地址,添加指定品牌设备
						if(addrFilter.contains(result.getAddress().substring(0,2))) {
							//过滤成功
						}else{
							return;
						}
					}

					// Uses exactly the string format that connectDevice splits. The contains
					// checks stop a device that is found twice from being listed twice.
					String pairedName = (result.getName() + "\n"+result.getAddress());
					System.out.println(pairedName);
					// The bond state decides which list gets the device, and so which PairedType a
					// selection from it must use.
					if(result.getBondState() == BluetoothDevice.BOND_BONDED){//已配对的设备
						if(!bTPairedDeviceList.contains(pairedName)){
							bTPairedDeviceList.add(pairedName);
							bTPairedDeviceAdapter.notifyDataSetChanged();
						}
					}else{//可连接的设备
						if(!bTAvailableDeviceList.contains(pairedName)){
							bTAvailableDeviceList.add(pairedName);
							bTAvailableDeviceAdapter.notifyDataSetChanged();
						}
					}
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Posted through mStateHandler so that closeDevice runs on the handler's thread, not on
	 * ConnectThread.
	 */
	private final Runnable closeOnUiThread = new Runnable() {
		@Override
		public void run() {
			closeDevice(true);
		}
	};

	class ConnectThread extends Thread {
		@Override
		public void run() {
			super.run();
			// Keeps retrying until connectTimeout ms have passed since connectDevice, or until the
			// address is cleared. A failure while not yet connected is reported as failed and ends
			// the thread. closeDevice runs on the UI thread, which owns the device lists, and only
			// after this thread has stopped touching the socket.
			while (Date.getCurrTimeMillis() - connectTimeStart < connectTimeout) {
				// Re-read on each pass, so clearing the address or choosing a new device takes
				// effect during retries.
				String deviceAddr = deviceInfo.getAddr();
				String deviceName = deviceInfo.getName();
				if ("".equals(deviceAddr)) break;
				_device = mBtAdapter.getRemoteDevice(deviceAddr);
				try {	
					Log.w(TAG, "Try to connect device: " + deviceAddr);
					// uuid must be a well-formed UUID string. UUID.fromString throws
					// IllegalArgumentException otherwise, and this catch handles only IOException.
					_socket = _device.createInsecureRfcommSocketToServiceRecord(UUID.fromString(uuid));
					_socket.connect();
					btIs = _socket.getInputStream();
					btOs = _socket.getOutputStream();
					connect = true;
					deviceInfo.setName(deviceName);
					deviceInfo.setAddr(deviceAddr);
					connectDialog.dismiss();
					sendHandlerMsg(48,deviceInfo);
					// The thread ends but connectThread stays set, so later connectDevice calls
					// start no new thread until closeDevice clears it.
					return;
				} catch (IOException e) {
					// closeDevice closes only a connected socket, so a failed one is closed here.
					if (_socket != null) {
						try {
							_socket.close();
						} catch (IOException ignored) {
						}
					}
					sendHandlerMsg(49, deviceInfo);
					// On a first connect, a single failure ends the attempt. During a reconnect,
					// connect is still true, so failures keep retrying until the timeout.
					if(!connect){
						mStateHandler.post(closeOnUiThread);
						return;
					}
				}
			}
			mStateHandler.post(closeOnUiThread);
			// The timeout path closes everything first, then reports code 50 so the listener sees
			// connectTimeout.
			sendHandlerMsg(50, deviceInfo);
		}
	}
}
