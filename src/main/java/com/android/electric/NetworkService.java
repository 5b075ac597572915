/*
 * Keeps one TCP connection to a configured server, logs in on it, turns the app's request
 * broadcasts into command frames and turns the server's reply frames into broadcasts. onStart
 * stores the server, port and credentials from its Intent, makes a new socket and starts
 * ConnectThread. ConnectThread logs in, then starts ReceiveDataThread to poll and decode frames,
 * and TestConnectThread to probe the link every five seconds and reconnect. The static socket and
 * the volatile stop flags are shared by all these threads. CheckAlarmThread separately plays an
 * alarm sound while any device in the application's list reports alarms.
 */
package com.android.electric;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.android.electric.entity.SerializableMap;
import com.android.electric.util.Commands;
import com.android.electric.util.CommonUtil;
import com.android.electric.util.Constants;
import com.android.electric.util.Util;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkService extends Service{

	/**
	 * Sent by SendThread when a write fails with an I/O error other than a timeout.
	 */
	public static final String ACTION_IO_EXCEPTION = "com.android.io_exception";
	
	/**
	 * Sent by SendThread when a write times out.
	 */
	public static final String ACTION_SOCKET_TIMEOUT_EXCEPTION = "com.android.socket_timeout_exception";
	
	/**
	 * Sent with a "result" extra both for connection failures in ConnectThread and for the
	 * server's 0x51 reply, so listeners get one result path for login.
	 */
	public static final String ACTION_LOGIN_RETURN = "com.android.login_return";
	
	/**
	 * Sent with the text payload of a 0x56 frame as "result".
	 */
	public static final String ACTION_UPLOAD_DEVICE_RETURN = "com.android.upload_device_return";
	
	/**
	 * Sent with the text payload of a 0x57 frame as "devicelist".
	 */
	public static final String ACTION_DELETE_DEVICE_RETURN = "com.android.delete_device_return";

	/**
	 * Received with a "deviceid" extra; answered later by ACTION_READ_DEVICE_RETURN.
	 */
	public static final String ACTION_READ_DEVICE = "com.android.read_device";
	
	public static final String ACTION_UNLOCK_DEVICE_RETURN = "com.android.unlock_device_return";
	
	public static final String ACTION_UNLOCK_DEVICE = "com.android.unlock_device";
	
	/**
	 * Received; with a "password" extra it sends an unlock command, otherwise a panel button
	 * command from "panelButtonCode".
	 */
	public static final String ACTION_WRITE_DEVICE = "com.android.write_device";
	
	/**
	 * Sent with the text payload of a 0x55 frame as "result".
	 */
	public static final String ACTION_WRITE_DEVICE_RETURN="com.android.write_device_return";
	
	/**
	 * Sent for a 0x53 frame with both the parsed map and the raw text.
	 */
	public static final String ACTION_READ_DEVICE_RETURN = "com.android.read_device_return";
	
	/**
	 * Received with deviceid, locationtype, startdate and enddate extras.
	 */
	public static final String ACTION_READ_LOCATION = "com.android.read_location";
	
	/**
	 * Sent with the text payload of a 0x59 frame as "locationinfo".
	 */
	public static final String ACTION_READ_LOCATION_RETURN = "com.android.read_location_return";
	
	/**
	 * Received; ends the receive loop and stops the service.
	 */
	public static final String ACTION_STOP_SERVICE = "com.android.stop.netservice";
	
	/**
	 * Sent by TestConnectThread after three probe failures in a row.
	 */
	public static final String ACTION_NO_CONNECT = "com.android.no_connect";
	
	/**
	 * Received; starts CheckAlarmThread when the saved alarm switch is on.
	 */
	public static final String ACTION_START_ALARM_PROMPT = "com.android.start_alarm_prompt";
	
	/**
	 * Received; interrupts the running CheckAlarmThread.
	 */
	public static final String ACTION_STOP_ALARM_PROMPT = "com.anroid.stop_alarm_prompt";
	
	public static final String ACTION_CONNECTED = "com.android.connected";
	
	/**
	 * The "AppSetting" preferences holding the alarm prompt switch and interval.
	 */
	public SharedPreferences mShared = null;
	
	/**
	 * Connection settings are replaced by each onStart's extras and reused by TestConnectThread
	 * when it reconnects.
	 */
	private static String SERVER = "server.example";
	
	private static String PORT = "9059";
	
	private static String USERNAME="User3";
	
	private static String PASSWORD="PASSWORD_PLACEHOLDER";
	
	/**
	 * The current socket, replaced by onStart and by TestConnectThread; each SendThread takes
	 * whichever socket is here when its broadcast arrives.
	 */
	private static volatile Socket mClientSock = null;
	
	private ConnectThread connectThread = null;
	
	private ReceiveDataThread receiveDataThread = null;
	
	/**
	 * Reassigned by ConnectThread and by every SendThread.
	 */
	private BufferedOutputStream mOut = null;
	
	private boolean mExit = false;
	
	private StringBuilder mReceiveBuffer = null;
	
	private SendThread sendThread = null;
	
	/**
	 * True ends the receive loop; set by onStart, ACTION_STOP_SERVICE, onDestroy and the tester,
	 * cleared again by onStart and by ConnectThread after login.
	 */
	private volatile boolean ReceivedDataStop = false;
	
	private Context mContext = null;
	
	private TestConnectThread testConnectThread = null;
	
	/**
	 * True ends TestConnectThread's loop; ConnectThread also reads it to decide whether a new
	 * tester is needed.
	 */
	private volatile boolean testConnectStop = false;
	
	private SysApplication mApplication = null;
	
	private Timer timer = null;
	
	private TimerTask task;
	
	/**
	 * CheckAlarmThread loops while this is false.
	 */
	private boolean mIsStopAlarm = false;
	
	/**
	 * At most one checker is kept; starting a new one interrupts the old.
	 */
	private CheckAlarmThread checkAlarmThread = null;

	//监听报警信息
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Each message starts a PlaySound thread; the Handler is built with the service, so
			// messages are handled on the main thread, and the sound itself plays from a worker
			// thread.
			super.handleMessage(msg);
			Log.d("netlog102", "===PlaySound====");
			new PlaySound().start();
		}
	};
	
	private BroadcastReceiver mReceiver = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			// Each request branch builds a command with Commands and sends it on a new SendThread,
			// so the receiver never blocks on the network.
			String strAction = intent.getAction();
			Log.d("netlog102", "strAction:" + strAction);
			if(strAction.equals(ACTION_READ_DEVICE)){
				String strDeviceId = intent.getStringExtra("deviceid");
				Log.d("netlog3", "===strDeviceId:" + strDeviceId);
				byte[] cmd = Commands.GetDeviceInfoCommand(strDeviceId);
				SendThread sendThread = new SendThread(mClientSock,cmd);
				sendThread.start();
			}
			else if(strAction.equals(ACTION_WRITE_DEVICE))
			{
				byte[] cmd;
				String strDeviceId = intent.getStringExtra("deviceid");
				String strPassword = intent.getStringExtra("password");
				// A null password means a panel button press; with a password the same action
				// sends an unlock command instead, both using Constants.TIME_OUT.
				if(strPassword == null)
				{
					String strPanelButtonCode = intent.getStringExtra("panelButtonCode");
					Log.d("netlog3", "==ACTION_WRITE_DEVICE=strDeviceId:" + strDeviceId);
					
					cmd = Commands.GetExcutePanelFuncCommand(strDeviceId,strPanelButtonCode,Constants.TIME_OUT);
				}
				else
				{
					cmd = Commands.GetUnlockCommand(strDeviceId,strPassword,Constants.TIME_OUT);
				}
				
				SendThread sendThread = new SendThread(mClientSock,cmd);
				sendThread.start();
			}
			else if(strAction.equals(ACTION_READ_LOCATION))
			{
				Log.d("netlog99","===ACTION_READ_LOCATION==");
				String strDeviceId =intent.getStringExtra("deviceid");
				String strLocationType= intent.getStringExtra("locationtype");
				String strStartDate= intent.getStringExtra("startdate");
				String strEndDate = intent.getStringExtra("enddate");
				byte[] cmd=Commands.GetLocationInfoCommand(strDeviceId,strLocationType,strStartDate,strEndDate);
				SendThread sendThread = new SendThread(mClientSock,cmd);
				sendThread.start();
			}
			else if(strAction.equals(ACTION_STOP_SERVICE))
			{	
				// Stopping the receive loop first lets its thread finish at its next check;
				// stopSelf then leads to onDestroy, which closes the rest.
				ReceivedDataStop = true;
				NetworkService.this.stopSelf();				
			}
			else if(strAction.equals(ACTION_START_ALARM_PROMPT))
			{
				// Any running checker is interrupted before the new one starts, so two never play
				// sounds side by side.
				if(getAlarmPromptStatus())
				{
					if(checkAlarmThread != null){
						checkAlarmThread.interrupt();
						checkAlarmThread = null;
					}
					// The saved interval is in seconds; CheckAlarmThread multiplies it by 1000.
					checkAlarmThread = new CheckAlarmThread(getDefaultAlarmIntervalTimes());
					checkAlarmThread.start();
					Log.d("netlog77", "ACTION_START_ALARM_PROMPT");
				}
			}
			else if(strAction.equals(ACTION_STOP_ALARM_PROMPT))
			{
				if(checkAlarmThread != null){
					checkAlarmThread.interrupt();
					checkAlarmThread = null;
				}
			}
			else if(strAction.equals("com.android.test"))
			{
				Log.d("netlog102", "===test====");				
				// Posts an empty message so the handler plays the alarm sound once.
				Message msg = handler.obtainMessage();
				handler.sendMessage(msg);
			}
		}		
	};
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = this;
		mApplication = (SysApplication) getApplication();
		mShared = getSharedPreferences("AppSetting", MODE_PRIVATE);
		Log.d("NetworkService","===NetworkService===onCreate===");
		
		// On API 33 and later the receiver is not exported, so only the app's own broadcasts reach
		// it; before that, senders must hold Constants.BROADCAST_PERMISSION.
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(ACTION_READ_DEVICE);
		mFilter.addAction(ACTION_UNLOCK_DEVICE);
		mFilter.addAction(ACTION_WRITE_DEVICE);
		mFilter.addAction(ACTION_READ_LOCATION);
		mFilter.addAction(ACTION_STOP_SERVICE);
		mFilter.addAction(ACTION_START_ALARM_PROMPT);
		mFilter.addAction(ACTION_STOP_ALARM_PROMPT);
		if(Build.VERSION.SDK_INT >= 33)
		{
			registerReceiver(mReceiver, mFilter, Context.RECEIVER_NOT_EXPORTED);
		}
		else
		{
			registerReceiver(mReceiver, mFilter, Constants.BROADCAST_PERMISSION, null);
		}
	}
	
	public void initAlarmPrompt()
	{		
		// The task posts one handler message per run when any device in the application's list has
		// a non-blank AlarmStrs value; the break means one run plays at most one sound.
		task = new TimerTask() {			
			@Override
			public void run() {
				List<Map<String,String>> list = mApplication.getDeviceList();
				if(list != null)
				{
					for(int i=0;i<list.size();i++)
					{
						Map<String,String> map = list.get(i);
						String strAlarmStr = map.get("AlarmStrs");
						if(strAlarmStr != null && strAlarmStr.trim().length() > 0)
						{
							Message message = handler.obtainMessage();
							handler.sendMessage(message);
							break;
						}
					}
				}
			}
		};
	}
	
	private boolean getAlarmPromptStatus()
	{
		// Falls back to Constants.DEFAULT_OPEN_ALARM_PROMPT when the switch was never saved.
		return mShared.getBoolean(Constants.DEFAULT_ALARM_PROMPT_SWITCH_KEY, Constants.DEFAULT_OPEN_ALARM_PROMPT);
	}
	
	private int getDefaultAlarmIntervalTimes() {
		// Falls back to Constants.DEFAULT_ALARM_INTERVAL_TIMES when no interval was saved.
		return mShared.getInt(Constants.DEFAULT_ALARM_INTERVAL_TIMES_KEY, Constants.DEFAULT_ALARM_INTERVAL_TIMES);
	}

	@Override
	public void onStart(Intent intent, int startId) {	
		super.onStart(intent, startId);
		ReceivedDataStop = false;
		Log.d("NetworkService","===NetworkService===onStart===");
		// Without an Intent there are no settings, so no connection is started.
		if(intent != null)
		{
			// A missing extra becomes null here and stays null for later reconnects too.
			SERVER = intent.getStringExtra("SERVER");
			PORT = intent.getStringExtra("PORT");
			USERNAME = intent.getStringExtra("USERNAME");
			PASSWORD = intent.getStringExtra("PASSWORD");
			
			// A connected old socket is closed after its receive loop is told to stop, so that
			// thread does not keep reading it. A fresh unconnected socket is then made for
			// ConnectThread, which takes it when constructed.
			if(mClientSock != null)
			{
				try{
					if(mClientSock.isConnected()){
						ReceivedDataStop = true;
						mClientSock.close();
						mClientSock = null;
					}
				}
				catch(Exception ex){
					ex.printStackTrace();
				}
			}
			
			mClientSock = new Socket();
			
			connectThread = new ConnectThread(SERVER,PORT,USERNAME,PASSWORD);
			Log.d("NetworkService","===NetworkService===onStart2===");
			Log.d("netlog88", "==thread state:" + connectThread.getState().toString());
			connectThread.start();
		}	
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The flag ends the loop at its next check, and the interrupt ends it from within its 500
		// ms sleep.
		ReceivedDataStop = true;
		if(mReceiver != null)
		{
			unregisterReceiver(mReceiver);
		}
		try{
			receiveDataThread.interrupt();
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		finally{
			if(receiveDataThread != null)
			{
				receiveDataThread = null;
			}
		}
		
		if(timer != null)
		{
			timer.cancel();
		}
		
		// the connection test, the alarm and the connection end with the service
		testConnectStop = true;
		if(checkAlarmThread != null){
			checkAlarmThread.interrupt();
		}
		try{
			mClientSock.close();
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		
		stopSelf();
	}

	/**
	 * Connects the socket it captured, logs in, then starts the reader and, when needed, the
	 * tester; every failure is broadcast as ACTION_LOGIN_RETURN.
	 */
	class ConnectThread extends Thread{
		
		private String server="";
		
		private String port = "";
		
		private String username = "";
		
		private String password = "";
		
		// the socket made just before this thread; the connection test may replace mClientSock meanwhile
		private Socket socket = mClientSock;
		
		public ConnectThread(String server,String port,String username,String password)
		{
			this.server = server;
			this.port = port;
			this.username = username;
			this.password = password;
		}
		
		public void run() {
			super.run();
			Log.d("NetworkService","===ConnectThread===run==");
			try {
				// Util.getIP resolves the server string, and the port string is parsed as an int;
				// connect waits at most 7000 ms before a SocketTimeoutException.
				InetSocketAddress ipAddress = new InetSocketAddress(Util.getIP(server), Integer.parseInt(port));
				Log.d("ip", "==ip:" + Util.getIP(SERVER));
				socket.setKeepAlive(true);
				socket.connect(ipAddress, 7000);
				
				Log.d("NetworkService","===ConnectThread===run2==");
				
				// The login command is written and flushed before the reader starts on the same
				// socket.
				mOut = new BufferedOutputStream(socket.getOutputStream());
				byte[] bytes = Commands.GetLoginCommand(username,password);
				mOut.write(bytes);

				mOut.flush();
				// the login command carries the credentials, so only its size is logged
				Log.d("netlog", "send:" + bytes.length + " bytes");

				// Cleared here because onStart or the tester set it to stop the previous reader.
				ReceivedDataStop = false;
				receiveDataThread = new ReceiveDataThread(socket);			
				receiveDataThread.start();
				
				// A reconnect started by a live tester skips this, so only one tester runs. After
				// the tester gives up with testConnectStop true, a connect that succeeds starts a
				// new tester.
				if(testConnectThread == null || testConnectStop){
					testConnectStop = false;
					testConnectThread = new TestConnectThread(socket);
					testConnectThread.start();
				}
			}
			catch(SocketException ex)
			{
				// SocketTimeoutException and UnknownHostException are not SocketExceptions, so
				// each failure reaches its own handler and its own localized message.
				Intent intent = new Intent(ACTION_LOGIN_RETURN);
				intent.putExtra("result", getResources().getString(R.string.socket_exception));
				sendBroadcast(intent);
				ex.printStackTrace();
				Log.d("netlog2", "=ConnectThread=SocketException==");
			}
			catch(SocketTimeoutException ex)
			{
				Intent intent = new Intent(ACTION_LOGIN_RETURN);
				intent.putExtra("result", getResources().getString(R.string.socket_timeout_exception));
				sendBroadcast(intent);
				ex.printStackTrace();
				Log.d("netlog2", "=ConnectThread=SocketTimeoutException==");
			}
			catch(UnknownHostException ex)
			{
				Intent intent = new Intent(ACTION_LOGIN_RETURN);
				intent.putExtra("result", getResources().getString(R.string.not_found_server));
				sendBroadcast(intent);
				ex.printStackTrace();
				Log.d("netlog2", "=ConnectThread=UnknownHostException==");
			}
			catch (IOException ex)
			{
				Intent intent = new Intent(ACTION_LOGIN_RETURN);
				intent.putExtra("result",getResources().getString(R.string.io_exception));
				sendBroadcast(intent);
				Log.d("netlog2", "=ConnectThread=IOException==");
			}
		}
	}
	
	/**
	 * Reads and decodes frames from one socket until ReceivedDataStop is set, the thread is
	 * interrupted or a read fails.
	 */
	class ReceiveDataThread extends Thread{
		
		private Socket socket = null;

		public ReceiveDataThread(Socket s)
		{
			this.socket = s;
		}

		public void run() {
			super.run();
			// Polls instead of blocking: each pass reads what available() reports, puts it after
			// any unfinished frame kept in rest, then decodes whole frames from the front.
			mReceiveBuffer = new StringBuilder();
			// the start of a frame whose rest has not arrived yet, read again before the next bytes
			byte[] rest = new byte[0];
			Log.d("NetworkService","===ReceiveDataThread===run==");
			try {
				while(!ReceivedDataStop)
				{
					Log.d("netlog3", "===ReceiveDataThread===run==");
					
					mReceiveBuffer.setLength(0);
				
					DataInputStream is=new DataInputStream(socket.getInputStream());
					// available() is 0 when nothing has arrived, and then the pass only sleeps.
					int len=is.available();
								
					byte[] buffer;
					if(len>0){
						//设置数组的长度
						buffer=new byte[rest.length + len];
						System.arraycopy(rest, 0, buffer, 0, rest.length);
						//读取流中的数据
						is.read(buffer,rest.length,len);
						rest = new byte[0];
						//将数组里面的内容转换成字符串
						String strReceive = Util.bytesToHexString2(buffer);
						mReceiveBuffer.append(strReceive);
						int pos = 0;
						int recordlen=4;
						byte data_Length[]=new byte[4];
						int nLen = 0 ;
						// each packet starts with the header "Z_]\", followed by a 4-byte length
						while(pos + 3 < buffer.length) {
							if(buffer[pos] != 'Z' || buffer[pos+1] != '_' || buffer[pos+2] != ']' || buffer[pos+3] != '\\') {
								break;
							}
							// a frame is its 8 bytes of header and length, then as many bytes as the length says
							if(pos + 8 > buffer.length || pos + 8 + Util.byte2Int(new byte[]{buffer[pos+7],buffer[pos+6],buffer[pos+5],buffer[pos+4]}) > buffer.length) {
								rest = Arrays.copyOfRange(buffer, pos, buffer.length);
								break;
							}
							// Skips the header; the loop copies the length bytes reversed into
							// data_Length, and the next 4 bytes are skipped unread, leaving pos on
							// the type byte.
							pos += 4;
							for(int i=0;i<recordlen;i++)
							{
								data_Length[recordlen-i-1] = buffer[pos++];
							}
							pos += 4;
							Log.d("netlog103", "===index:" + strReceive);
							// The type byte picks the broadcast. Its payload is the length minus 5
							// bytes right after it, read with ++pos, and the closing pos++ steps
							// past the last byte. For length 20 that is 4+4+4+1+15 = 28 bytes, as
							// the check above expects. An unknown type leaves pos on the type
							// byte, so the header test fails and the scan stops.
							switch(buffer[pos])
							{
								case 0x51:									
									Log.d("netlog99","====0x51===");
									nLen = Util.byte2Int(data_Length)-5;
									byte[] result = new byte[nLen];
									for(int i=0;i<nLen;i++)
									{			
										result[i] = buffer[++pos];
									}
									// The login reply is JSON; only its "result" field is
									// broadcast, and a parse failure broadcasts nothing.
									String strLoginResult = new String(result,"utf-8");
									
									try {
										JSONObject obj = new JSONObject(strLoginResult);
										if(obj != null)
										{
											Intent intent = new Intent(ACTION_LOGIN_RETURN);
											intent.putExtra("result", obj.getString("result"));
											sendBroadcast(intent);
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
									
									Log.d("netlog", "content:" + new String(result,"utf-8"));
									Log.d("netlog", "content byte:" + Util.bytesToHexString2(result));
									pos++;
									break;
								case 0x53:
									//设备信息
									Log.d("netlog99","====0x53===");
									nLen = Util.byte2Int(data_Length)-5;
									byte[] deviceinfo = new byte[nLen];
									try {
										for(int i=0;i<nLen;i++)
										{										
											deviceinfo[i] = buffer[++pos];
										}
										
										String strDeviceInfo = new String(deviceinfo,"utf-8");
										
										// The parsed map goes into a SerializableMap so it can
										// travel in the Intent, next to the raw text.
										Map<String,String> map = CommonUtil.getDeviceInfo(strDeviceInfo);
										
										SerializableMap mSerializableMap = new SerializableMap();
										mSerializableMap.setMap(map);
										Intent intent = new Intent(ACTION_READ_DEVICE_RETURN);
										intent.putExtra("deviceinfo", mSerializableMap);
										intent.putExtra("deviceInfoStr", strDeviceInfo);
										sendBroadcast(intent);
										Log.d("netlog8", "strReceive:" + strDeviceInfo);
										Log.d("netlog5", "content2 byte:" + Util.bytesToHexString2(deviceinfo));
									} catch (Exception e) {
									}
									pos++;
									break;
									
								case 0x55:
									//写返回信息
									Log.d("netlog99","====0x55===");
									nLen = Util.byte2Int(data_Length)-5;
									byte[] writeResult = new byte[nLen];
									try {
										for(int i=0;i<nLen;i++)
										{
											writeResult[i] = buffer[++pos];
										}
										// The write result text is broadcast as-is.
										String strWriteDeviceInfo = new String(writeResult,"utf-8");
										Intent intent = new Intent(ACTION_WRITE_DEVICE_RETURN);
										intent.putExtra("result", strWriteDeviceInfo);
										sendBroadcast(intent);
										Log.d("netlog", "====0x55====content2:" + strWriteDeviceInfo);
										Log.d("netlog", "content2 byte:" + Util.bytesToHexString2(writeResult));
									} catch (Exception e) {
									}
									pos++;
									break;
									
								case 0x56:
									Log.d("netlog99","====0x56===");
									nLen = Util.byte2Int(data_Length)-5;
									byte[] uploadResult = new byte[nLen];
									try {
										for(int i=0;i<nLen;i++)
										{
											uploadResult[i] = buffer[++pos];
										}
										// The upload result text is broadcast as-is.
										String strUploadDeviceInfo = new String(uploadResult,"utf-8");
										Intent intent = new Intent(ACTION_UPLOAD_DEVICE_RETURN);
										intent.putExtra("result", strUploadDeviceInfo);
										sendBroadcast(intent);
										Log.d("netlog", "content2:" + strUploadDeviceInfo);
									} catch (Exception e) {
										e.printStackTrace();
									}
									pos++;
									break;
								case 0x57:
									Log.d("netlog99","====0x57===");
									nLen = Util.byte2Int(data_Length)-5;
									byte[] deleteResult = new byte[nLen];
									try {
										for(int i=0;i<nLen;i++)
										{
											deleteResult[i] = buffer[++pos];
										}
										// The text is broadcast under "devicelist", not "result".
										String strDeleteDeviceInfo = new String(deleteResult,"utf-8");
										Intent intent = new Intent(ACTION_DELETE_DEVICE_RETURN);
										intent.putExtra("devicelist", strDeleteDeviceInfo);
										sendBroadcast(intent);
										Log.d("netlog5", "delete device list:" + strDeleteDeviceInfo);
									} catch (Exception e) {
									}
									pos++;
									break;
								case 0x59:
									Log.d("netlog99","====0x59===");
									Log.d("netlog102", "=0x59=ReceiveDataThread:==" + new String(buffer));
									nLen = Util.byte2Int(data_Length)-5;
									byte[] locationInfo = new byte[nLen];
									try {
										for(int i=0;i<nLen;i++)
										{
											locationInfo[i] = buffer[++pos];
										}
										// The location text is broadcast as-is.
										String strLocationInfo = new String(locationInfo,"utf-8");
										Intent intent = new Intent(ACTION_READ_LOCATION_RETURN);										
										intent.putExtra("locationinfo", strLocationInfo);
										sendBroadcast(intent);
										Log.d("netlog7", "==059x==location:" + strLocationInfo);
									} catch (Exception e) {
										e.printStackTrace();
										Log.d("netlog99","====0x59===message:"+e.getMessage());
									}
									pos++;
									break;
							}
						}
					}
					
					// Sets the poll rate, and is where an interrupt from onDestroy ends the
					// thread.
					Thread.sleep(500);
					
					mReceiveBuffer.setLength(0);
				}
			}
			catch (IOException e) {
				// Closing the socket here makes the tester's next probe fail if this is still
				// mClientSock, which starts a reconnect.
				e.printStackTrace();
				Log.d("netlog2", "=ReceiveThread=IOException");
				if (socket != null) {
					if (!socket.isClosed()) {
						try {
							socket.close();
							socket = null;
						} catch (IOException e1) {
							e1.printStackTrace();
							Log.d("netlog2", "=ReceiveThread=IOException2==");
						}
					}
				}
			} catch (InterruptedException e) {
				Log.d("netlog2", "=ReceiveThread=InterruptedException");
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Probes mClientSock every five seconds, reconnects after each failure and gives up after
	 * three failures in a row.
	 */
	class TestConnectThread extends Thread{
		
		private Socket socket = null;
		
		public TestConnectThread(Socket s)
		{
			this.socket = s;
		}

		public void run() {
			super.run();
			int tryConnectTime = 0;
			while(!testConnectStop)
			{
				try
				{
					// sendUrgentData sends one byte of TCP urgent data and throws when the socket
					// is closed, unconnected, broken or null, which is how a lost link is noticed.
					mClientSock.sendUrgentData(0);
					// only drops that follow one another count
					tryConnectTime = 0;
					
					Log.d("Log", "socket is connect");
				}
				catch(Exception ex)
				{
					Log.d("Log", "socket is disconnect");
					if(mClientSock != null)
					{
						try{
							// Same teardown as onStart: stop the reader, then close the old socket
							// before making a new one.
							if(mClientSock.isConnected()){
								ReceivedDataStop = true;
								mClientSock.close();
								mClientSock = null;
							}
						}
						catch(Exception exx){
							exx.printStackTrace();
						}
					}
					
					mClientSock = new Socket();
					
					tryConnectTime++;
					// The flag is set before the reconnect starts, so a ConnectThread that
					// succeeds on this third try starts a fresh tester instead of finding this one
					// still active.
					if(tryConnectTime >= 3){
						testConnectStop = true;
					}
					
					connectThread = new ConnectThread(SERVER,PORT,USERNAME,PASSWORD);
					connectThread.start();
					
					if(tryConnectTime >= 3){
						Intent intent = new Intent(ACTION_NO_CONNECT);
						String strCurrentActivity = CommonUtil.getCurrentActivity(mContext);
						Log.d("Log", "strCurrentActivity:" + strCurrentActivity);
						sendBroadcast(intent);
						break;
					}
				}
				
				try {
					// With 5000 ms between probes, the third failure in a row comes about 10 s
					// after the first.
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Plays the alarm sound once in the shared mPlayer.
	 */
	class PlaySound extends Thread{

		@Override
		public void run() {
			super.run();
			// A new sound releases the earlier player before creating its own from
			// R.raw.alarm_sound.
			if(mPlayer !=null){
				mPlayer.release();
			}
			mPlayer = MediaPlayer.create(mContext,R.raw.alarm_sound);
			mPlayer.start();
			mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
				@Override
				public void onCompletion(MediaPlayer mp) {
					mPlayer.release();
					Log.d("netlog102", "onCompletion");
				}
			});
			mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener(){
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					Log.d("netlog102", "onError");
					// Returning false makes MediaPlayer go on to call the completion listener,
					// which releases the player.
					return false;
				}
			});
		}
		
	}
	
	/**
	 * Writes one command to the socket it was given and reports failures as broadcasts.
	 */
	class SendThread extends Thread{
		
		private Socket socket = null;
		private byte[] cmd;
		public SendThread(Socket socket,byte[] cmd){
			this.socket = socket;
			this.cmd = cmd;
		}

		public void run() {
			super.run();
			try{
				// Each send wraps the socket's stream in a new BufferedOutputStream stored in the
				// shared mOut; flushing pushes the whole command out at once.
				mOut = new BufferedOutputStream(socket.getOutputStream());
				mOut.write(cmd);
				// commands may carry a device password, so only their size is logged
				Log.d("netlog4", "send:" + cmd.length + " bytes");
				mOut.flush();
			}
			catch(SocketTimeoutException ex)
			{
				ex.printStackTrace();
				Intent intent = new Intent(ACTION_SOCKET_TIMEOUT_EXCEPTION);
				sendBroadcast(intent);
				Log.d("netlog2", "==SocketTimeoutException==");
			}
			catch(IOException ex)
			{
				Log.d("netlog2", "=SendThread=IOException==");
				Intent intent = new Intent(ACTION_IO_EXCEPTION);
				sendBroadcast(intent);
			}
		}
		
	}
	
	/**
	 * Plays the sound once per interval while any device reports alarms.
	 */
	class CheckAlarmThread extends Thread{
		private int intervalTime;//间隔时间
		
		public CheckAlarmThread(int intervalTime){
			this.intervalTime = intervalTime;
		}
		
		public void run(){
			super.run();
			//如果有报警，则播放,然后等待指定间隔后再回来检查一次
			try{
				while(!mIsStopAlarm)
				{
					// A null device list ends the thread at once.
					List<Map<String,String>> list = mApplication.getDeviceList();
					if(list == null){
						return;
					}
					for(int i=0;i<list.size();i++)
					{
						Map<String,String> map = list.get(i);
						String strAlarmStr = map.get("AlarmStrs");
						if(strAlarmStr != null && strAlarmStr.trim().length() > 0)
						{
							new PlaySound().start();
							break;
						}
					}
					// For an interval of 30 it sleeps 30000 ms. An interrupt during the sleep
					// lands in the catch and ends the thread, which is how the stop action and
					// onDestroy end it.
					Thread.sleep(intervalTime * 1000);					
				}
			}
			catch(Exception ex){
				
			}
		}
	}
	
	/**
	 * The one player shared by all PlaySound threads; each new sound replaces it.
	 */
	MediaPlayer mPlayer = null;
}
