/*
 * Reads files through an AssetsReader callback, which must be installed with
 * AssetsFileReader.setAssetsReader before any other call, since every read goes through the static
 * mAssetsFileReader. IniReader parses a whole file into one Properties per section when it is
 * constructed. The static getFileSize and readFile wrappers delegate to AssetsFileReader for
 * byte-range reads.
 */
package com.melmerio.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Properties;

public class UpdateFileReader {
	
	/**
	 * 读取配置文件数据
	 */
	public static class IniReader {
		/**
		 * Maps each section name to its Properties. A repeated header replaces the earlier entry,
		 * so only keys after its last occurrence remain.
		 */
		protected HashMap sections = new HashMap();
		private transient String currentSection;
		private transient Properties current;

		public IniReader(String iniFileName) {
			// If reading throws an IOException, the exception is printed and sections keeps
			// whatever was parsed so far. The stream is closed either way.
			InputStream is = AssetsFileReader.openFile(iniFileName);  
			InputStreamReader reader = new InputStreamReader(is);  
			BufferedReader bufferedReader = new BufferedReader(reader);  
		    try {
				read(bufferedReader);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				AssetsFileReader.close(is);
			}
		}

		protected void read(BufferedReader reader) throws IOException {
			String line;

			while ((line = reader.readLine()) != null) {
				parseLine(line);
			}
		}

		protected void parseLine(String line) {
			String s = line.trim();

			// The header check runs first, so a bracketed line containing '=' counts as a header.
			// Key lines before the first header are skipped because current is still null.
			if (s.matches("\\[.*\\]")) {
				currentSection = s.replaceFirst("\\[(.*)\\]", "$1");
				current = new Properties();
				sections.put(currentSection, current);
			} else if (s.matches(".*=.*") && current != null) {
				// The line is split at the first '=' without trimming, so "a = b" stores key "a "
				// with value " b". Any ';' text stays in the value.
				int i = s.indexOf('=');
				String name = s.substring(0, i);
				String value = s.substring(i + 1);
				current.setProperty(name, value);
			}
		}

		public String getValue(String section, String name) {
			Properties p = (Properties) sections.get(section);

			if (p == null) {
				return null;
			}

			return p.getProperty(name);
		}
		
		/**
		 * A section missing from the file holds no key.
		 */
		public boolean containsKey( String section,String key) {
			Properties p = (Properties) sections.get(section);
			return p != null && p.containsKey(key);
		}
	}
	
	/**
	 * 读取Assets文件操作类
	 */
	public static class AssetsFileReader {
		
		protected static AssetsReader mAssetsFileReader = null; 
		
		/**
		 * Copies min(readLen, fileSize - offset) bytes starting at offset, taking available() as
		 * the file size. Example: size 100, offset 90 and readLen 20 give 10, while offset 120
		 * gives -20 and returns 0. Returns -1 when the size can't be read and -2 when the read
		 * fails.
		 */
		protected static int readAssetsFile(String fileName,byte[] outBytes,int offset,int readLen){
			if (readLen == 0) {
				return 0;
			}
			InputStream inputStream = mAssetsFileReader.openAssetsFile(fileName);
			int fileSize;
			try {
				fileSize = inputStream.available();
			} catch (IOException e) {
				e.printStackTrace();
				close(inputStream);
				return -1;
			}
			int remanent;
			if ((fileSize - offset) <= readLen) {
				remanent = fileSize - offset ;
			} else {
				remanent = readLen;
			}
			// 偏移超出文件范围
			if (remanent < 0) {
				close(inputStream);
				return 0;
			}
			// The whole file is read with one read call, and then only the requested range is
			// copied to the start of outBytes.
			byte[] allContent = new byte[fileSize];
			try {
				inputStream.read(allContent);
			} catch (IOException e) {
				e.printStackTrace();
				close(inputStream);
				return -2;
			}
			close(inputStream);
			System.arraycopy(allContent, offset, outBytes, 0, remanent);
			return remanent;
		}
		
		private static void close(InputStream inputStream) {
			try {
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		
		protected static int getFileSize(String fileName) {
			InputStream inputStream = mAssetsFileReader.openAssetsFile(fileName);
			try {
				return inputStream.available();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				close(inputStream);
			}
			return 0;
		}
		
		protected static InputStream openFile(String fileName) {
			return mAssetsFileReader.openAssetsFile(fileName);
		}
		
		public static void setAssetsReader(AssetsReader assetsReader) {
			mAssetsFileReader = assetsReader;
		}
		
		public interface AssetsReader {
			public InputStream openAssetsFile(String fileName);
		}
		
	}
	
	/**
	 * 获取文件大小
	 * @param fileName 文件路径，绝对路径
	 * @return 文件大小
	 */
	public static int getFileSize(String fileName) {
		return AssetsFileReader.getFileSize(fileName);
	}
	
	/**
	 * 读取文件数据，如果指定要读取的数据超出文件大小，将需要读取的数据读出，并返回读取的数据大小，如果偏移超出范围，返回0，读取失败，返回小于0的错误值
	 * @param fileName 文件路径，绝对路经
	 * @param outBytes 读出的文件数据
	 * @param outSince 输出数据的偏移
	 * @param offset 文件数据的偏移
	 * @param readLen 要读取的数据大小
	 * @return 如果读取成功，返回读取到的数据大小，如果偏移到了文件末尾，返回0
	 */
	public static int readFile(String fileName,byte[] outBytes,int outSince,int offset,int readLen) {
		// The temporary buffer is as long as outBytes. The data lands at index 0 there and is then
		// copied to outSince, so outSince plus the returned count must fit in outBytes.
		byte[] fileContent = new byte[outBytes.length];
		int Ret = readFile(fileName, fileContent, offset, readLen);
		if(Ret > 0) {
			System.arraycopy(fileContent, 0, outBytes, outSince, Ret);
		}
		return Ret;
	}
	
	/**
	 * 读取文件数据，如果指定要读取的数据超出文件大小，将需要读取的数据读出，并返回读取的数据大小，如果偏移超出范围，返回0，读取失败，返回小于0的错误值
	 * @param fileName 文件路径，绝对路经
	 * @param outBytes 读出的文件数据
	 * @param offset 文件数据的偏移
	 * @param readLen 要读取的数据大小
	 * @return 如果读取成功，返回读取到的数据大小，如果偏移到了文件末尾，返回0
	 */
	public static int readFile(String fileName,byte[] outBytes,int offset,int readLen) {
		return AssetsFileReader.readAssetsFile(fileName, outBytes, offset, readLen);
	}

}
