/*
 * Updates a connected pinpad from a zip package, which is read either as an app asset or as the
 * first .zip file found in the sdcard's pinpad_update folder. PPAutoUpdate reads the pinpad's
 * machine name from its version report and matches it against a DIRnn entry in the zip's top-level
 * update.ini. It then reads that machine directory's own update.ini to build a list of files to
 * send, and asks the listener to confirm. Each listed file is streamed from the zip into the
 * pinpad's file store, and one RS232 packet naming all of the files is sent last. Every ini lookup
 * reopens and rescans the zip, and the listener is told about errors, progress, tips and
 * completion as the steps run.
 */
package com.melmerio.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.melmerio.trans.api.ExComm;
import com.melmerio.trans.api.FileExApi;
import com.melmerio.trans.api.PinpadApi;
import com.melmerio.trans.api.SystemApi;
import com.melmerio.trans.api.jni.C;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class PPUpdate {

	private String onError_id_1 = "There is no pinpad connect pos";
	private String onError_id_2 = "No updateable application files";
	private String onError_id_3 = "Cur pinpad version is same or lower than the current version";
	private String onError_id_4 = "Cur pinpad version is same or lower than the current version";
	
	private String onTips_Tips_1 = "Begin update pinpad files , pls tips KEEP POWER ON DO NOT POWER OFF";
	/**
	 * Called synchronously on the caller's thread and dereferenced without a null check, so a
	 * non-null listener must be supplied.
	 */
	IUpdatePinPadListener mIUpdatePinPadListener = null;
	Context mContext = null;
	public PPUpdate(Context context, IUpdatePinPadListener listener) {
		mIUpdatePinPadListener = listener;
		mContext = context;
	}
	/**
	 * onIsUpdate decides whether the update goes ahead. onProgress fires after each chunk is
	 * written. onError receives the same code that PPAutoUpdate returns, and onTips(1) is sent
	 * just before the file-list packet.
	 */
	public interface IUpdatePinPadListener{
		public boolean onIsUpdate(int len);
		public int onTips(int TipType);
		//Tips : 0 ,Begin downloading Pinpad Application ; & 1 , Begin Pinpad Reset & 2, Operate Successfully & 3 , Falied
		public int onError(int ErrId);
		public int onFinishUpdate();
		public int onProgress(String FileName,int Totalsize,int WriteSize);
	}
	/**
	 * Passing null makes the overload search the sdcard instead of opening an asset.
	 */
	public int PPAutoUpdate(){
		return PPAutoUpdate(null);
	}
	/**
	 * Returns 0 on success or when the listener declines. It returns 1 when the machine name can't
	 * be read, and 2 for a missing zip, a missing directory match, an empty update list or a read
	 * failure. It returns 4 for a write failure or an unsupported downloadtype, and 255 when
	 * sending the final packet fails.
	 */
	public int PPAutoUpdate(String ZipName){
		String ZipPath = null;
		Context context = mContext;
		if(ZipName == null){
			//look for the update zip on the sdcard
			context = null;
			String SdcardPath = Environment.getExternalStorageDirectory().getPath();
			String whereIsZipDir = SdcardPath + "/pinpad_update";
			File f = new File(whereIsZipDir);
			File[] files = f.listFiles();
			if(files != null){
				for(File _file : files){
					// Any name containing ".zip" after its first character is accepted, e.g.
					// "fw.zip" (index 2) or "fw.zip.bak"; ".zip" alone gives index 0 and is
					// skipped. The pick is the first match in listFiles order, which has no
					// defined sort.
					int zipIndex = _file.getName().lastIndexOf(".zip");
					if(zipIndex > 0){
						ZipPath = _file.getAbsolutePath();
						break;
					}
				}
			}
		}else{
			ZipPath = ZipName;
		}
		if(ZipPath == null){
			mIUpdatePinPadListener.onError(2);
			return 2;
		}
		int Ret = 0;
		// Holds the 5-byte machine name that GetMachineTypeAndMatch fills in; turned into a
		// String, it names the zip directory that holds this model's files.
		byte[] MachineInfo = new byte[5];
		Ret = GetMachineTypeAndMatch(context,ZipPath , MachineInfo);
		if(Ret != 0){
			mIUpdatePinPadListener.onError(Ret);
			return Ret;
		}
		UpdateList updateList =  GetUpdateList(context,ZipPath,new String(MachineInfo));
		if(updateList.Count == 0){
			//No updateable application files
			mIUpdatePinPadListener.onError(2);
			return 2;
		}
		// Always passes 0, not the list size. Returning false ends the run with onFinishUpdate and
		// a 0 result.
		if(mIUpdatePinPadListener.onIsUpdate(0) == false){
			mIUpdatePinPadListener.onFinishUpdate();
			return 0;
		}
		//do update files here
		String secondaryIniPath  = new String(MachineInfo) + "/update.ini";
		// A missing downloadtype key counts as "0"; any other value is rejected with code 4 before
		// anything is written.
		String downloadType = GetIniContentFromSection(context,ZipPath,secondaryIniPath,"FILENUM","downloadtype");
		if(downloadType == null || downloadType.equals("0")){
			// Every file must be written before UpdatePinPadEx sends the packet that names them.
			Ret = WriteTheFileToBeUpdatedToThePinpadByWriteFileEx(context,ZipPath,updateList,new String(MachineInfo));
			if(Ret != 0){
				mIUpdatePinPadListener.onError(Ret);
				return Ret;
			}
			
			Ret = UpdatePinPadEx(updateList);
		}else{
			mIUpdatePinPadListener.onError(4);
			return 4;
		}
		
		return Ret;
	}
	/**
	 * Returns 1 when the version query fails and 2 when update.ini, its dirnum or a matching
	 * dirname is missing. For example, dirnum=3 checks keys DIR01, DIR02 and DIR03 in order.
	 * Integer.parseInt throws NumberFormatException if dirnum is not numeric.
	 */
	private int GetMachineTypeAndMatch(Context MyContext,String ZipName,byte[] MachineInfo){
		int Ret = 0;
		int i;
		//1. get current pinpad machine information 
		Ret = GetCurPinPadMachineName(MachineInfo);
		if(Ret != 0){
			return 1;
		}
		//2.get update.ini context across the available update.zip file
		String temp = GetIniContentFromSection(MyContext,ZipName,"update.ini","DIRNUM","dirnum");
		if(temp == null){
			return 2;
		}
		int DirNums = 0;
		if(Integer.parseInt(temp) != 0){
			DirNums = Integer.parseInt(temp);
		}else{
			return 2;
		}
		String DirName = null;
		for(i = 0; i<DirNums; i++){
			temp = "DIR" + String.format("%02d", i+1);
			DirName = GetIniContentFromSection(MyContext, ZipName, "update.ini", temp, "dirname");
			if(DirName == null){
				return 2;
			}
			// Only the dirname's own byte length is compared, so a dirname that is a prefix of the
			// machine name, such as "V10" against "V10PA", also matches.
			if(ByteUtils.memcmp(DirName.getBytes(), MachineInfo, (DirName.getBytes().length)) == 0){
				break;
			}
		}
		// The loop ran to its end without a break, so no directory matched.
		if(i == DirNums){
			return 2;
		}
		if(DirName == null){
			return 2;
		}
		return 0;
	}
	/**
	 * boot, app and vos files are added only when ByteUtils.strcmp ranks the ini version above the
	 * pinpad's. L1, L2 and L3 (acq) files are added whenever they have a name. The list order is
	 * boot, L1, L2, acq, app, vos, and it fixes both the write order and the packet order; at most
	 * six of the 20 slots are used here.
	 */
	private UpdateList GetUpdateList(Context MyContext,String ZipName,String MachineDir){
		UpdateList updateList = new UpdateList();
		IniFromZipSecondInfo iniFromZipSecondInfo = GetPinPadVersionAndCompareIniInfo(MyContext,ZipName,MachineDir);
		PinPadVersion pinPadVersion = GetPinPadVersions();
		
		// Each buffer is zero-padded to 64 bytes, so strlen bytes are copied out to log only the
		// text.
		if(ByteUtils.strlen(iniFromZipSecondInfo.BootVer) != 0){
			byte temp[] = new byte[ByteUtils.strlen(iniFromZipSecondInfo.BootVer)];
			System.arraycopy(iniFromZipSecondInfo.BootVer, 0, temp, 0, temp.length);
			Log.i("GetUpdateList", "ini boot="+new String(temp)+"\r\n");
		}
		if(ByteUtils.strlen(pinPadVersion.BootVersion) != 0){
			byte temp[] = new byte[ByteUtils.strlen(pinPadVersion.BootVersion)];
			System.arraycopy(pinPadVersion.BootVersion, 0, temp, 0, temp.length);
			Log.i("GetUpdateList", "pinpad boot="+new String(temp)+"\r\n");
		}
		if(ByteUtils.strlen(iniFromZipSecondInfo.VosVer) != 0){
			byte temp[] = new byte[ByteUtils.strlen(iniFromZipSecondInfo.VosVer)];
			System.arraycopy(iniFromZipSecondInfo.VosVer, 0, temp, 0, temp.length);
			Log.i("GetUpdateList", "ini vos="+new String(temp)+"\r\n");
		}
		if(ByteUtils.strlen(pinPadVersion.VosVersion) != 0){
			byte temp[] = new byte[ByteUtils.strlen(pinPadVersion.VosVersion)];
			System.arraycopy(pinPadVersion.VosVersion, 0, temp, 0, temp.length);
			Log.i("GetUpdateList", "pinpad vos="+new String(temp)+"\r\n");
		}
		if(ByteUtils.strlen(iniFromZipSecondInfo.AppVer) != 0){
			byte temp[] = new byte[ByteUtils.strlen(iniFromZipSecondInfo.AppVer)];
			System.arraycopy(iniFromZipSecondInfo.AppVer, 0, temp, 0, temp.length);
			Log.i("GetUpdateList", "ini app="+new String(temp)+"\r\n");
		}
		if(ByteUtils.strlen(pinPadVersion.AppVersion) != 0){
			byte temp[] = new byte[ByteUtils.strlen(pinPadVersion.AppVersion)];
			System.arraycopy(pinPadVersion.AppVersion, 0, temp, 0, temp.length);
			Log.i("GetUpdateList", "pinpad app="+new String(temp)+"\r\n");
		}
		
		if(ByteUtils.strcmp(iniFromZipSecondInfo.BootVer,pinPadVersion.BootVersion) > 0){
			System.arraycopy(iniFromZipSecondInfo.BootName, 0, updateList.NameList[updateList.Count], 0, ByteUtils.strlen(iniFromZipSecondInfo.BootName));
			updateList.Count++;
		}
		if(ByteUtils.strlen(iniFromZipSecondInfo.L1Name) > 0){
			System.arraycopy(iniFromZipSecondInfo.L1Name, 0, updateList.NameList[updateList.Count], 0, ByteUtils.strlen(iniFromZipSecondInfo.L1Name));
			updateList.Count++;
		}
		if(ByteUtils.strlen(iniFromZipSecondInfo.L2Name) > 0){
			System.arraycopy(iniFromZipSecondInfo.L2Name, 0, updateList.NameList[updateList.Count], 0, ByteUtils.strlen(iniFromZipSecondInfo.L2Name));
			updateList.Count++;
		}
		if(ByteUtils.strlen(iniFromZipSecondInfo.AcqName) > 0){
			//update acq file
			System.arraycopy(iniFromZipSecondInfo.AcqName, 0, updateList.NameList[updateList.Count], 0, ByteUtils.strlen(iniFromZipSecondInfo.AcqName));
			updateList.Count++;
		}
		if(ByteUtils.strcmp(iniFromZipSecondInfo.AppVer,pinPadVersion.AppVersion) > 0){
			System.arraycopy(iniFromZipSecondInfo.AppName, 0, updateList.NameList[updateList.Count], 0, ByteUtils.strlen(iniFromZipSecondInfo.AppName));
			updateList.Count++;
		}
		if(ByteUtils.strcmp(iniFromZipSecondInfo.VosVer,pinPadVersion.VosVersion) > 0){
			System.arraycopy(iniFromZipSecondInfo.VosName, 0, updateList.NameList[updateList.Count], 0, ByteUtils.strlen(iniFromZipSecondInfo.VosName));
			updateList.Count++;
		}
		return updateList;
	}
	/**
	 * Because a ZipInputStream can't rewind, the zip is reopened for every listed file and scanned
	 * for the entry "MachineDir/name". Any older copy on the pinpad is deleted, then the entry is
	 * written in chunks at increasing offsets. Ret starts at 2, so if no chunk was ever written,
	 * for example because no listed entry exists, the result is 2.
	 */
	private int WriteTheFileToBeUpdatedToThePinpadByWriteFileEx(Context MyContext,String ZipName,UpdateList updateList,String MachineDir){
		int Ret = 2;
		String updateFileName = "";
		InputStream inputStreamZip;
		ZipInputStream zipInStream; 
		ZipEntry zipEntry = null;
		int num = 0;
		int i;
		int file_size = 0;
		int writeLen = 0;
		// A file that fails to save sets Ret to 4, which stops the remaining files from being
		// written.
		for(i = 0;i < updateList.Count && Ret != 4;i++){
			inputStreamZip = GetInputStreamFromAssetZipOrSdcardZip(MyContext,ZipName);
			if(inputStreamZip == null){
				return 2;
			}
			try {
				zipInStream = new ZipInputStream(inputStreamZip);
				updateFileName = String.format("%s/%s",MachineDir,new String(updateList.NameList[i],0,ByteUtils.strlen(updateList.NameList[i])));
				while((zipEntry = zipInStream.getNextEntry()) != null){
					String fileNameZip = zipEntry.getName();
					if(fileNameZip.equals(updateFileName)){
						file_size = (int)zipEntry.getSize();
						 int toatlCount = 0;
	                     writeLen = 0;
	                     num = 0;
	                     String NameForWrite = new String(updateList.NameList[i],0,ByteUtils.strlen(updateList.NameList[i]));
	                     FileExApi.DelFileEx_Api(NameForWrite);
	                     // getSize is -1 when the zip header has no size; in that case the loop
	                     // reads until the stream returns -1. Example: a 5000-byte entry is
	                     // written as 2048, 2048 and 904 bytes at offsets 0, 2048 and 4096.
	                     while (file_size < 0 || toatlCount < file_size)
	                     {
	                     	int requredCount = 2048;
	                         if(file_size >= 0 && (toatlCount + requredCount) > file_size)
	                             requredCount = file_size - toatlCount;

	                         byte[] buffer = new byte[requredCount];
	                         // A read may return fewer bytes than requested, so num, not
	                         // requredCount, sets the write length and advances both counters.
	                         if ((num = zipInStream.read(buffer, 0, requredCount)) == -1)
	                         {
	                             break;
	                         }
	                         // Each chunk gets one retry; only a second failure turns into code 4.
	                         Ret = FileExApi.WriteFileEx_Api(NameForWrite,buffer,writeLen,num);
	                         if(Ret != 0){
	                        	 //Write file failed, try once more
	                        	 Ret = FileExApi.WriteFileEx_Api(NameForWrite,buffer,writeLen,num);
	                         }

	                         writeLen += num;
	                         toatlCount += num;
	                         if (Ret != 0) {
	                             Ret = 4;//File saved failure, failure code 4
	                             break;
	                         }
	                         mIUpdatePinPadListener.onProgress(new String(updateList.NameList[i],0,ByteUtils.strlen(updateList.NameList[i])),file_size,writeLen);//update progress bar display
	                     }
					}
				}
			}catch(IOException e){
				// Any zip read error ends the whole run with code 2 after the stream is closed.
				e.printStackTrace();
				Ret = 2;
				try{
					inputStreamZip.close();
				}catch(IOException e2){
					e2.printStackTrace();
				}
				break;
			}
			try{
				inputStreamZip.close();
			}catch(IOException e2){
				e2.printStackTrace();
				Ret = 2;
				break;
			}
		}
		return Ret;
	}
	/**
	 * Fields hold zero-padded copies of the pinpad's reported versions. CountVersion is the number
	 * of version tags GetPPVersion found, or 0 when the query failed.
	 */
	protected class PinPadVersion{
		//PPGetVersion
		protected byte[] AppVersion = new byte[64];
		protected byte[] VosVersion = new byte[64];
		protected byte[] BootVersion = new byte[64];
		protected int CountVersion = 0;
	}
	/**
	 * A pinpad reporting this exact app version has V10PA copied over the start of AppVersion, the
	 * same alias GetCurPinPadMachineName uses for the machine name.
	 */
	protected PinPadVersion GetPinPadVersions(){
		PinPadVersion Ver = new PinPadVersion();
		int Ret = 0;
		Ret = GetPPVersion(Ver);
		if(Ret != 0){
			Ver.CountVersion = 0;
			return Ver;
		}
		if(ByteUtils.strcmp("V1000A015092500".getBytes(), Ver.AppVersion) == 0){
			ByteUtils.memcpy(Ver.AppVersion,"V10PA",5);
		}
		Ver.CountVersion = Ret;
		return Ver;
	}
	/**
	 * Reads [FILENUM] filenum from MachineDir/update.ini, then the sections FILE01 to FILEnn,
	 * looking up type, version and filename in each; a missing type counts as "app". Boot, vos and
	 * app entries need both version and filename, while L1, L2 and L3 need only filename, and L3
	 * is stored as AcqName. Each lookup reopens the zip, so there are three scans per file. Each
	 * value must fit in 64 bytes, the size of its target array.
	 */
	private IniFromZipSecondInfo GetPinPadVersionAndCompareIniInfo(Context MyContext,String ZipPath,String MachineDir){
		int filenum = 0;
		int i = 0;
		String Ver;
		String Name;
		String FileNum;
		String FileType;
		
		String IniPath = MachineDir + "/update.ini";
		
		IniFromZipSecondInfo iniFromZipSecondInfo = new IniFromZipSecondInfo();
		FileNum = GetIniContentFromSection(MyContext,ZipPath,IniPath,"FILENUM","filenum");
		if(FileNum == null){
			// A missing filenum leaves every field empty, so only the version comparisons in
			// GetUpdateList can add files.
			iniFromZipSecondInfo.Ret = 0;
			return iniFromZipSecondInfo;
		}else{
			filenum = Integer.parseInt(FileNum);
		}
		for(i=0; i<filenum; i++){
			FileNum = "FILE" + String.format("%02d", i + 1);
			FileType = GetIniContentFromSection(MyContext, ZipPath, IniPath, FileNum, "type");
			if(FileType == null){
				FileType = "app";
			}
			Ver = GetIniContentFromSection(MyContext, ZipPath, IniPath, FileNum, "version");
			Name = GetIniContentFromSection(MyContext, ZipPath, IniPath, FileNum, "filename");
			if(FileType.equals("boot") && Ver != null && Name != null){
				System.arraycopy(Ver.getBytes(), 0, iniFromZipSecondInfo.BootVer, 0, Ver.getBytes().length);
				System.arraycopy(Name.getBytes(), 0, iniFromZipSecondInfo.BootName, 0, Name.getBytes().length);
				iniFromZipSecondInfo.Ret += 1;
				Log.i("IniFromZipSecondInfo", "boot ver = (" + Ver + ").lenght=" + ByteUtils.strlen(iniFromZipSecondInfo.BootVer));
			}else if(FileType.equals("vos") && Ver != null && Name != null){
				System.arraycopy(Ver.getBytes(), 0, iniFromZipSecondInfo.VosVer, 0, Ver.getBytes().length);
				System.arraycopy(Name.getBytes(), 0, iniFromZipSecondInfo.VosName, 0, Name.getBytes().length);
				iniFromZipSecondInfo.Ret += 1;
				Log.i("IniFromZipSecondInfo", "vos ver = (" + Ver + ").lenght=" + ByteUtils.strlen(iniFromZipSecondInfo.VosVer));
			}else if(FileType.equals("app") && Ver != null && Name != null){
				System.arraycopy(Ver.getBytes(), 0, iniFromZipSecondInfo.AppVer, 0, Ver.getBytes().length);
				System.arraycopy(Name.getBytes(), 0, iniFromZipSecondInfo.AppName, 0, Name.getBytes().length);
				iniFromZipSecondInfo.Ret += 1;
				Log.i("IniFromZipSecondInfo", "app ver = (" + Ver + ").lenght=" + ByteUtils.strlen(iniFromZipSecondInfo.AppVer));
			}else if(FileType.equals("L1") && (Name != null)){
				System.arraycopy(Name.getBytes(), 0, iniFromZipSecondInfo.L1Name, 0, Name.getBytes().length);
				iniFromZipSecondInfo.Ret += 1;
				Log.i("IniFromZipSecondInfo", "L1 name = (" + Name + ").lenght=" + ByteUtils.strlen(iniFromZipSecondInfo.L1Name));
			}else if(FileType.equals("L2") && (Name != null)){
				System.arraycopy(Name.getBytes(), 0, iniFromZipSecondInfo.L2Name, 0, Name.getBytes().length);
				iniFromZipSecondInfo.Ret += 1;
				Log.i("IniFromZipSecondInfo", "L2 name = (" + Name + ").lenght=" + ByteUtils.strlen(iniFromZipSecondInfo.L2Name));
			}else if(FileType.equals("L3") && (Name != null)){
				System.arraycopy(Name.getBytes(), 0, iniFromZipSecondInfo.AcqName, 0, Name.getBytes().length);
				iniFromZipSecondInfo.Ret += 1;
				Log.i("IniFromZipSecondInfo", "acq name = (" + Name + ").lenght=" + ByteUtils.strlen(iniFromZipSecondInfo.AcqName));
			}
		}
		return iniFromZipSecondInfo;
	}
	/*******************************************************************
	* Function Name : GetCurPinPadMachineName
	* Description : char* InforOut  return pinpad type, e.g. "V10PA"
	* Input : InforOut
	* Output :  0:successfully,!0:failed 
	********************************************************************/
	private int GetCurPinPadMachineName(byte[] InforOut){
		int Ret = 0;
		byte[] TempBuf;
		int templen = 0;
		byte[] VerSion = new byte[64];
		byte[] LpOut = new byte[2048];
		byte[] appvernum = new byte[4];
		int pos = 0;
		pos = 0;
		Ret = PinpadApi.PPGetVersion_Api(LpOut,appvernum);
		int i=0;
		int AppVerNum = C.lArry2int(appvernum);
		if(Ret == 0){
			for(i=0;i<AppVerNum;i++){
				// The 64-byte buffer gets only the 20 tag bytes, so the trailing zeros end the
				// string that strcmp reads.
				TempBuf = new byte[64];
				System.arraycopy(LpOut, pos, TempBuf, 0, 20);
				pos += 20;
				templen = LpOut[pos];
				pos += 1;
				VerSion = new byte[templen];
				System.arraycopy(LpOut, pos, VerSion, 0, templen);
				pos += templen;
				if(ByteUtils.strcmp(TempBuf, "PINPAD_APPVER") == 0){
					if(ByteUtils.strcmp("V1000A015092500".getBytes(), VerSion) == 0){
						ByteUtils.memcpy(InforOut, "V10PA", 5);
						return Ret;
					}else{
						System.arraycopy(VerSion, 0, InforOut, 0, 5);
						return Ret;
					}
				}
			}
			return Ret;
		}else{
			return Ret;
		}
	}	
	/**
	 * Parses the same record layout as GetCurPinPadMachineName into Ver's three buffers. It
	 * returns the number of recognised tags, or 0 when the query fails or all three versions are
	 * empty.
	 */
	private int GetPPVersion(PinPadVersion Ver){
		int Ret = 0;
		byte[] TempBuf;
		int templen = 0;
		byte[] VerSion;
		byte[] LpOut = new byte[2048];
		byte[] appvernum = new byte[4];
		int pos = 0;
		pos = 0;
		Ret = PinpadApi.PPGetVersion_Api(LpOut,appvernum);
		int i=0;
		int AppVerNum = C.lArry2int(appvernum);
		if(Ret == 0){
			for(i=0;i<AppVerNum;i++){
				TempBuf = new byte[64];
				System.arraycopy(LpOut, pos, TempBuf, 0, 20);
				pos += 20;
				templen = LpOut[pos];
				pos += 1;
				VerSion = new byte[templen];
				System.arraycopy(LpOut, pos, VerSion, 0, templen);
				pos += templen;
				if(ByteUtils.strcmp(TempBuf, "PINPAD_APPVER") == 0){
					ByteUtils.strcpy(Ver.AppVersion, VerSion);
					Ret = 1;
				}else if(ByteUtils.strcmp(TempBuf, "VOSVERSION") == 0){
					ByteUtils.strcpy(Ver.VosVersion, VerSion);
					Ret += 1;
				}else if(ByteUtils.strcmp(TempBuf, "BOOTVERSION") == 0){
					ByteUtils.strcpy(Ver.BootVersion, VerSion);
					Ret += 1;
				}
			}
			if((ByteUtils.strlen(Ver.AppVersion) == 0) && (ByteUtils.strlen(Ver.VosVersion) == 0) && (ByteUtils.strlen(Ver.BootVersion) == 0)){
				Ret = 0;
			}
		}else{
			Ret = 0;
		}
		return Ret;
	}
	/**
	 * The packet is one count byte followed, for each name, by a length byte and the name bytes.
	 * For "boot.bin" (8) and "app.bin" (7): tempLen = 1 + 9 + 8 = 18, so the array is 25 bytes.
	 * The 7 bytes beyond the payload are left for MakeRs232SendPack, which returns the length to
	 * send.
	 */
	private int UpdatePinPadEx(UpdateList Updatelist){
		int Ret = 0,i=0,pos=0,tempLen=0;
		mIUpdatePinPadListener.onTips(1);		//Begin Pinpad Reset
		pos = 0;
		tempLen += 1;
		for(i=0;i<Updatelist.Count;i++){
			tempLen += 1;
			tempLen += ByteUtils.strlen(Updatelist.NameList[i]);
		}
		byte[] SendBuf = new byte[tempLen + 7];
		SendBuf[pos] = (byte)Updatelist.Count;
		pos += 1;
		for(i=0;i<Updatelist.Count;i++){
			SendBuf[pos] = (byte)ByteUtils.strlen(Updatelist.NameList[i]);
			pos += 1;
			System.arraycopy(Updatelist.NameList[i], 0, SendBuf, pos, ByteUtils.strlen(Updatelist.NameList[i]));
			pos += ByteUtils.strlen(Updatelist.NameList[i]);
		}
		int SendLen = pos;
		SendLen = ExComm.MakeRs232SendPack(47, SendBuf, SendLen);
		Ret = ExComm.Rs232Write(SendBuf, SendLen);
		// A failed send returns 255 without calling onError or onFinishUpdate.
		if(Ret != 0){
			return 255;
		}
		// Waits 500 ms after sending before reporting that the update is finished.
		SystemApi.Delay_Api(500);
		mIUpdatePinPadListener.onFinishUpdate();
		return Ret;
	}
	
	/**
	 * Holds up to 20 names, each zero-padded in 64 bytes, so strlen gives a name's length; Count
	 * is the number of filled slots.
	 */
	class UpdateList{
		private byte[][] NameList;
		private int Count;
		public UpdateList(){
			NameList = new byte[20][64];
			Count = 0;
		}
	}
	
	/**
	 * Version and name buffers for each file type read from the machine's update.ini, zero-padded
	 * to 64 bytes; Ret counts the recognised FILEnn entries.
	 */
	class IniFromZipSecondInfo{
		private byte[] AppVer = new byte[64];
		private byte[] VosVer = new byte[64];
		private byte[] BootVer = new byte[64];
		private byte[] AppName = new byte[64];
		private byte[] VosName = new byte[64];
		private byte[] BootName = new byte[64];
		private byte[] L1Name = new byte[64];
		private byte[] L2Name = new byte[64];
		private byte[] AcqName = new byte[64];
		private int Ret = 0;
	}
	
	/**
	 * Minimal INI parser: each [name] line starts a new Properties map, and each later line
	 * containing '=' is split at its first '='. Lines before any section are ignored, and a
	 * repeated section header replaces the earlier map.
	 */
	class IniReader {        
	    private HashMap sections  = new HashMap();        
	    private transient String currentSection;        
	    private transient Properties current;
	    
	    /**
	     * Returns null when either the section or the key is absent.
	     */
	    protected String getValue(String section, String name) {                
	            Properties p = (Properties) sections.get(section);                        
	            if(p == null){                                
	                    return null;                		
	            }                
	            return p.getProperty(name);
	    }
	    
	    /**
	     * The bytes are decoded with the platform default charset. A read error is only printed,
	     * so whatever was parsed before it stays available.
	     */
	    protected IniReader(byte[] iniContent){
            InputStream inputStream = new ByteArrayInputStream(iniContent);    
	        InputStreamReader reader = new InputStreamReader(inputStream);
	        BufferedReader bufferedReader = new BufferedReader(reader);
	        try{
	        	read(bufferedReader);
	        }catch(IOException e){
	        	e.printStackTrace();
	        }
	    }
	    
		private void read(BufferedReader reader) throws IOException {                
    			String line;                
    			while ((line = reader.readLine()) != null) {                        
    				parseLine(line);                
    			}		
		}         
		
		private void parseLine(String line) {                
				line = line.trim();                
				// Only whole trimmed lines wrapped in brackets count, and the brackets are
				// stripped, e.g. "[DIR01]" becomes "DIR01".
				if (line.matches("\\[.*\\]")) {                        
					currentSection = line.replaceFirst("\\[(.*)\\]", "$1");                        
					current = new Properties();                        
					sections.put(currentSection, current);                
				} else if (line.matches(".*=.*")) {                        
					if (current != null) {                                
						int i = line.indexOf('=');                                
						// Name and value are not trimmed, so "dirnum = 2" stores the key "dirnum "
						// with the value " 2", and a lookup of "dirnum" would miss it.
						String name = line.substring(0, i);                                
						String value = line.substring(i + 1);                                
						current.setProperty(name, value);                        
					}                
				} 		
		}
		
		public boolean containsKey(String section, String name) {
				Properties p = (Properties) this.sections.get(section);                        
				
				return p != null && p.containsKey(name);
		}
	}
	
	/**
	 * 从assets或SD卡的zip包中读取ini配置文件，获取指定的key值
	 * */
	private String GetIniContentFromSection(Context MyContext,String ZipPath,String IniPath,String Section,String SectionContent){
		InputStream inputStreamZip = GetInputStreamFromAssetZipOrSdcardZip(MyContext,ZipPath);
		if(inputStreamZip == null){
			return null;
		}
		String iniContentStr = null;
		ZipInputStream zipInStream; 
		ZipEntry zipEntry = null;
		zipInStream = new ZipInputStream(inputStreamZip);
		try {
			while((zipEntry = zipInStream.getNextEntry()) != null){
				String fileNameZip = zipEntry.getName();
				if(fileNameZip.equals(IniPath)){
					byte[] inibytes = new byte[2048];
					ByteArrayOutputStream byteArrayOutputStream=new ByteArrayOutputStream();
					int n;
					// Reads the whole entry into memory before parsing, stopping when read returns
					// 0 or -1.
					while ((n = zipInStream.read(inibytes, 0, inibytes.length)) > 0) {
						byteArrayOutputStream.write(inibytes, 0, n);
					}
					IniReader iniReader = new IniReader(byteArrayOutputStream.toByteArray());
					iniContentStr = iniReader.getValue(Section,SectionContent);
					break;
				}
			}
		}catch(IOException e){
			e.printStackTrace();
		}
		try{
			inputStreamZip.close();
		}catch(IOException e2){
			e2.printStackTrace();
		}
		return iniContentStr;
	}
	
	/***
	 *获取输入流 
	 * */
	private InputStream GetInputStreamFromAssetZipOrSdcardZip(Context MyContext,String ZipName){
		InputStream inputStreamZip = null;
		if(MyContext != null){
			try {
				inputStreamZip = MyContext.getResources().getAssets().open(ZipName);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}else{
	    	try {
	    		inputStreamZip =  new BufferedInputStream(new FileInputStream(ZipName));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
	    }
		return inputStreamZip;
	}
}
