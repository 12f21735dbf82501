/*
 * Wraps a CH34x USB-serial driver for an Activity, with defaults of 38400 baud, 8 data bits, 1
 * stop bit, no parity and no flow control. PortOpen toggles the port, either opening it and
 * applying settings through PortBaudSet or closing it. uartPortSend and uartPortRecv pass buffers
 * straight to the driver. The setters and the two dialog methods only change stored fields, which
 * reach the device the next time PortBaudSet runs.
 */
package com.melmerio.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.usb.UsbManager;

import cn.wch.ch34xuartdriver.CH34xUARTDriver;

public class UpdatePPWithUartDriver{
	private boolean isUsbOpen;
	private Activity mActivity;
	
	private CH34xUARTDriver usbDriver;
	private int baudPort;
	private byte dataPort;
	private byte stopPort;
	private byte parityPort;
	private byte flowPort;
	/**
	 * Appended to by PortOpen, PortBaudSet and PortParamsShowText and reset only by the closing
	 * branch of PortOpen, so the returned text includes earlier messages.
	 */
	private String result = "";
	private static final String ACTION_USB_PERMISSION = "cn.wch.wchusbdriver.USB_PERMISSION";

	public boolean isUsbOpen() {
		return isUsbOpen;
	}

	public UpdatePPWithUartDriver(Activity activity) {
		super();
		baudPort = 38400;
		dataPort = 8;
		stopPort = 1;
		parityPort = 0;
		flowPort = 0;
		mActivity = activity;
		initPortValue();
	}

	private void initPortValue() {
		usbDriver = new CH34xUARTDriver(
				(UsbManager) mActivity.getSystemService(Context.USB_SERVICE), mActivity,
				ACTION_USB_PERMISSION);
		if (!usbDriver.UsbFeatureSupported())// 判断系统是否支持USB HOST
		{
			// The only button ends the process with System.exit, and touching outside doesn't
			// dismiss the dialog. show does not block, so the constructor finishes before the user
			// answers.
			Dialog dialog = new AlertDialog.Builder(mActivity)
					.setTitle("提示")
					.setMessage("您的手机不支持USB HOST，请更换其他手机再试！")
					.setPositiveButton("确认",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									System.exit(0);

								}
							}).create();
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}
		isUsbOpen = false;
	}

	public int uartPortSend(byte[] sendbuff,int len){
		return usbDriver.WriteData(sendbuff, len);
	}
	
	public int uartPortRecv(byte[] recvbuff,int len){
		return usbDriver.ReadData(recvbuff, len);
	}
	
	
	public int PortOpen(){
		int ret = -1;
		// Acts as a toggle. When the port is already open, it marks it closed, waits 200 ms,
		// closes the device and returns 0, replacing result instead of appending to it.
		if(isUsbOpen){
			isUsbOpen = false;
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			usbDriver.CloseDevice();
			result = "关闭串口";
			return 0;
		}
		else{
			// ret becomes 0 whenever ResumeUsbList succeeds, even if UartInit then fails. Callers
			// should check isUsbOpen, which is set only after init and configuration, to know
			// whether the port is usable.
			if(usbDriver.ResumeUsbList()==true)
				ret = 0;

			result += "ResumeUsbList=" + ret + "\r\n";

			switch(ret){
			case -1:// ResumeUsbList方法用于枚举CH34X设备以及打开相关设备
				result += "打开设备失败\r\n";
				usbDriver.CloseDevice();
				break;
			case 0:
				if (!usbDriver.UartInit()) {// 对串口设备进行初始化操作
					result += "设备初始化失败\r\n" + "打开设备失败\r\n";
					usbDriver.CloseDevice();
					break;
				}
				result += "打开设备成功\r\n";
				PortBaudSet();// 配置串口波特率，函数说明可参照编程手册
				isUsbOpen = true;
				break;
			default:
				
				AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);  
			    builder.setTitle("未授权限");  
			    builder.setMessage("确认退出吗？");  
			      
			    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {  
			      
			        @Override  
			        public void onClick(DialogInterface dialog, int which) {  
			      
			        	System.exit(0);
			          
			        }  
			    });  
			      
			    builder.setNegativeButton("返回", new DialogInterface.OnClickListener() {  
			      
			        @Override  
			        public void onClick(DialogInterface dialog, int which) {   
			        }  
			    });  
			    builder.show();
				break;
			}
		}
		return ret;
	}
	
	public void PortClose(){
		usbDriver.CloseDevice();
	}

	/**
	 * Sends the current baud, data, stop, parity and flow values to the driver and appends the
	 * outcome to result.
	 */
	public String PortBaudSet() {
		if (usbDriver.SetConfig(baudPort, dataPort,
				stopPort, parityPort,
				flowPort))// 对串口进行参数设置，函数说明可参照编程手册
			result += "串口设置成功\r\n";
		else
			result += "串口设置失败\r\n";
		return result;
	}
	
	public void setBaudPort(int baudPort) {
		this.baudPort = baudPort;
	}

	public int getBaudPort(){
		return this.baudPort;
	}
	
	public void setDataPort(byte dataPort) {
		this.dataPort = dataPort;
	}

	public void setStopPort(byte stopPort) {
		this.stopPort = stopPort;
	}

	public void setParityPort(byte parityPort) {
		this.parityPort = parityPort;
	}

	public void setFlowPort(byte flowPort) {
		this.flowPort = flowPort;
	}
	
	public String PortParamsShowText() {
		String[] strings = new String[] { "波特率= " + baudPort,
				"数据位= " + dataPort,
				"停止位= " + stopPort,
				"校验位= " + parityPort,
				"流控  = " + flowPort };
		for (String str : strings) {
			result += str + "\r\n";
		}
		return result;
	}
	

	public void AlertDialogSetSingleChoiceItems() {
		String title = "参数设置";
		final String[] strings = new String[] { "波特率 ",
				"数据位 ",
				"停止位 ",
				"校验位 ",
				"流控" };
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setTitle(title);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				
			}
		});
		builder.setNegativeButton("返回", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				
			}
		});
		// Choosing an item opens a second dialog for that parameter, and the item index is passed
		// on as types.
		builder.setSingleChoiceItems(strings, 0,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						switch (i) {
						case 0:// 对串口波特率进行设置
							String[] baud = new String[] { "38400", "115200" };
							String title = strings[i] + " " + baudPort;
							PortParamsSetDialog(title, i, baud, i);
							break;
						case 1:// 对串口数据位进行设置
							String[] data = new String[] { "8", "7", "6", "5" };
							title = strings[i] + " " + dataPort;
							PortParamsSetDialog(title, i, data, i);
							break;
						case 2:// 对串口停止位进行设置
							String[] stop = new String[] { "1" };
							title = strings[i] + " " + stopPort;
							PortParamsSetDialog(title, i, stop, i);
							break;
						case 3:// 对串口校验位进行设置
							String[] parity = new String[] { "None", "Odd",
									"Even", "Mark", "Space" };
							// parityPort and flowPort index these name arrays, so they must stay
							// within 0-4 and 0-1 or building the title throws.
							title = strings[i] + " " + parity[parityPort];
							PortParamsSetDialog(title, i, parity, i);
							break;
						case 4:// 对串口流控制进行设置
							String[] flow = new String[] { "None", "CTS/RTS" };
							title = strings[i] + " " + flow[flowPort];
							PortParamsSetDialog(title, i, flow, i);
							break;
						default:
							break;
						}
					}
				});
		builder.show();
	}

	private void PortParamsSetDialog(String title, final int count,
			final String[] params, final int types) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setTitle(title);
		builder.setSingleChoiceItems(params, 0,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						// A tap takes effect at once, and the OK and back buttons add nothing.
						// Baud, data and stop values are parsed from the option text, so picking
						// "115200" sets baudPort to 115200. Parity and flow store the option
						// index, so picking "Odd" stores 1.
						switch (types) {
						case 0:
							setBaudPort(Integer.parseInt(params[i]));
							break;
						case 1:
							setDataPort((byte) Integer.parseInt(params[i]));
							break;
						case 2:
							setStopPort((byte) Integer.parseInt(params[i]));
							break;
						case 3:
							setParityPort((byte) i);
							break;
						case 4:

							setFlowPort((byte) i);
							break;
						}
					}
				});
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				
			}
		});
		builder.setNegativeButton("返回", new DialogInterface.OnClickListener() {			
			
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {

				
			}
		});
		builder.setCancelable(true);
		builder.show();
	}
}
