/*
 * Reads and writes key/value entries grouped under bracketed section headers in a text file, where
 * a semicolon starts a remark. setValue, setProfileString, getValue and getProfileString scan the
 * file line by line on each call, tracking whether the current line lies inside the requested
 * section. getIniValue and setIniValue instead share the static conf and confPath fields, calling
 * load first when nothing is cached or a different path is given. setIniValue saves the cached
 * content back to the file after each change.
 */
package com.melmerio.utils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Two access styles: the line-based methods reread the file on every call, while getIniValue and
 * setIniValue go through one static IniProperties that is loaded again only when the path changes.
 */
public class IniUtils {

	//iniFileName文件路径
	//section:段落名称
	//iniValue:键值对
	//return :返回true设置成功，返回false设置不成功
	public static boolean setValue(String iniFileName, String section, String iniKey,String iniValue) throws IOException{
		// Only the first matching key line is rewritten. The file is gathered into context, and on
		// a match the new line plus every remaining line are written back over the file.
		BufferedReader br = new BufferedReader(new FileReader(iniFileName));
		String s;
		boolean inSection = false;
		String context = "";
		try {
			while ((s = br.readLine()) != null) {
				String trimmed = s.trim();
				String remarkStr = "";
				// Text after the semicolon is kept as remarkStr and appended again to the
				// rewritten line. Example: "Port = 9600 ;baud" with key "port" and value "115200"
				// becomes "Port = 115200 ;baud", keeping the key's spelling from the file.
				if (trimmed.split("[;]").length > 1) {
					remarkStr = ";" + trimmed.split(";")[1];
				}
				String str = trimmed.split(";")[0];
				// Any bracketed line switches sections. The second pattern quotes the name so
				// characters like '.' match literally, and it allows spaces inside the brackets,
				// so "[ net ]" is section "net". Section names compare case-sensitively, keys
				// case-insensitively.
				Pattern p = Pattern.compile("\\[\\s*.*\\s*\\]");
				Matcher m = p.matcher(str);
				if (m.matches()) {
					// 匹配到段落
					p = Pattern.compile("\\[\\s*" + Pattern.quote(section) + "\\s*\\]");
					m = p.matcher(str);
					if (m.matches()) {
						// 匹配到指定段落
						inSection = true;
					} else {
						inSection = false;
					}
				}
				if (inSection) {
					str = str.trim();
					String[] datas = str.split("=");
					String strGetKey = datas[0].trim();
					if (strGetKey.equalsIgnoreCase(iniKey)) {
						// 是指定字段
						String newStr = strGetKey + " = " + iniValue + " " + remarkStr;
						context += (newStr + "\r\n");
						// Lines after the match are copied untrimmed, while lines before it were
						// appended trimmed.
						while ((str = br.readLine()) != null) {
							context += (str + "\r\n");
						}
						br.close();
						BufferedWriter out = new BufferedWriter(new FileWriter(iniFileName, false));
						try {
							out.write(context);
							out.flush();
						} finally {
							out.close();
						}
						return true;
					}
				}
				context += (trimmed + "\r\n");
			}
		}finally {
			br.close();
		}
		// This point is reached when the section or the key is absent. The file is then left
		// untouched and no entry is added.
		return false;
	}
	/**
	 * 读取指定配置文件中的配置信息
	 * @param iniFileName  配置文件的文件路径和文件名称
	 * @param section      配置信息的段落
	 * @param iniKey       配置信息的关键字
	 * @param defaultValue 默认值
	 * @return             指定段落下的指定关键字的配置信息的值
	 * 
	 * @throws IOException  配置文件读取错误
	 */
	public static String getValue(String iniFileName, String section, String iniKey,String defaultValue) throws IOException{
		// Uses the same section scan as setValue but returns at the first matching key, after the
		// remark following ';' has been dropped.
		boolean inSection = false;
		BufferedReader br = new BufferedReader(new FileReader(iniFileName));
		try {
			String s;
			while ((s = br.readLine()) != null) {
				String str = s.trim();
				str = str.split("[;]")[0];
				
				Pattern p = Pattern.compile("\\[\\s*.*\\s*\\]");
				Matcher m = p.matcher(str);
				if (m.matches()) {
					// 匹配到段落
					p = Pattern.compile("\\[\\s*" + Pattern.quote(section) + "\\s*\\]");
					m = p.matcher(str);
					if (m.matches()) {
						// 匹配到指定段落
						inSection = true;
					} else {
						inSection = false;
					}
				}
				if (inSection) {
					str = str.trim();
					// split drops trailing empty strings, so both "key=" and a bare "key" give one
					// part and return an empty string. With more than one '=', the value is
					// everything after the first one, so "url=a=b" yields "a=b".
					String[] datas = str.split("=");
					if (datas.length == 1) {
						String strGetKey = datas[0].trim();
						if (strGetKey.equalsIgnoreCase(iniKey)) {
							// 是指定字段
							return "";
						}
					} else if (datas.length == 2) {
						String strGetKey = datas[0].trim();
						if (strGetKey.equalsIgnoreCase(iniKey)) {
							// 是指定字段
							return datas[1].trim();
						}
					} else if (datas.length > 2) {
						String strGetKey = datas[0].trim();
						if (strGetKey.equalsIgnoreCase(iniKey)) {
							// 是指定字段
							return str.substring(str.indexOf("=") + 1).trim();
						}
					}
				}
			}
		} finally {
			br.close();
		}
		
		// Reached only when no line in the section has the key. An empty value returns "" instead.
		return defaultValue;
	}


	/**
	 * 读取配置文件中的对应值
	 * @param                  filename:配置文件的文件路径和文件名称
	 * @param                  section：配置文件Section
	 * @param                  key键值
	 * @param                  default value默认返回的数据
	 * @return                 返回找到的值
	 */
	public static String getProfileString( String filename,String section,String key,String defaultValue) throws IOException
	{
		// Parses exactly like getValue. The first matching key in the named section wins, a key
		// without a value gives "", and otherwise defaultValue is returned.
		BufferedReader inputBuffer = new BufferedReader(new FileReader(filename));
		String inputBufferLine;
		boolean inSection = false;
		try {
			while ((inputBufferLine = inputBuffer.readLine()) != null) {
				
				String str = inputBufferLine.trim();
				str = str.split("[;]")[0];
				
				Pattern p = Pattern.compile("\\[\\s*.*\\s*\\]");
				Matcher m = p.matcher(str);
				if (m.matches()) {
					// 匹配到段落
					p = Pattern.compile("\\[\\s*" + Pattern.quote(section) + "\\s*\\]");
					m = p.matcher(str);
					if (m.matches()) {
						// 匹配到指定段落
						inSection = true;
					} else {
						inSection = false;
					}
				}
				if (inSection) {
					str = str.trim();
					String[] datas = str.split("=");
					if (datas.length == 1) {
						String strGetKey = datas[0].trim();
						if (strGetKey.equalsIgnoreCase(key)) {
							// 是指定字段
							return "";
						}
					} else if (datas.length == 2) {
						String strGetKey = datas[0].trim();
						if (strGetKey.equalsIgnoreCase(key)) {
							// 是指定字段
							return datas[1].trim();
						}
					} else if (datas.length > 2) {
						String strGetKey = datas[0].trim();
						if (strGetKey.equalsIgnoreCase(key)) {
							// 是指定字段
							return str.substring(str.indexOf("=") + 1).trim();
						}
					}
				}
			}
		} finally {
			inputBuffer.close();
		}
		return defaultValue;
	}
	
	//filename文件路径
	//section:段落名称
	//key:键
	//iniValue:值
	public static boolean setProfileString(String iniFileName, String section, String iniKey,String iniValue) throws IOException{
		// Performs the same rewrite as setValue and returns true only after the file has been
		// written with the new value.
		BufferedReader br = new BufferedReader(new FileReader(iniFileName));
		String s;
		boolean inSection = false;
		String context = "";
		try {
			while ((s = br.readLine()) != null) {
				String trimmed = s.trim();
				String remarkStr = "";
				if (trimmed.split("[;]").length > 1) {
					remarkStr = ";" + trimmed.split(";")[1];
				}
				String str = trimmed.split(";")[0];
				Pattern p = Pattern.compile("\\[\\s*.*\\s*\\]");
				Matcher m = p.matcher(str);
				if (m.matches()) {
					// 匹配到段落
					p = Pattern.compile("\\[\\s*" + Pattern.quote(section) + "\\s*\\]");
					m = p.matcher(str);
					if (m.matches()) {
						// 匹配到指定段落
						inSection = true;
					} else {
						inSection = false;
					}
				}
				if (inSection) {
					str = str.trim();
					String[] datas = str.split("=");
					String strGetKey = datas[0].trim();
					if (strGetKey.equalsIgnoreCase(iniKey)) {
						// 是指定字段
						String newStr = strGetKey + " = " + iniValue + " " + remarkStr;
						context += (newStr + "\r\n");
						while ((str = br.readLine()) != null) {
							context += (str + "\r\n");
						}
						br.close();
						BufferedWriter out = new BufferedWriter(new FileWriter(iniFileName, false));
						try {
							out.write(context);
							out.flush();
						} finally {
							out.close();
						}
						return true;
					}
				}
				context += (trimmed + "\r\n");
			}
		}finally {
			br.close();
		}
		return false;
	}


	/*
	 * ini文件操作类
	 */
	private static IniProperties conf = null;
	/**
	 * Holds the path that conf was loaded from, which is compared with equals to decide whether to
	 * reload.
	 */
	private static String confPath = null;

	/**
	 * Replaces the cached IniProperties, creating an empty file first when none exists at path,
	 * and then loads it. An IOException is only printed.
	 */
	public static final void load(String path) {
		try {
			conf = new IniProperties(true);
			confPath = path;
			File f = new File(path);
			if (f.exists() == false) {
				f.createNewFile();
			}
			conf.load(f);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 读取字段内容,有则取无则不做任何处理，仅返回null
	 */
	public static final String getIniValue(String path, String sec, String key) {
		// path must be non-null because equals is called on it.
		if (conf == null || !path.equals(confPath))
			load(path);
		return conf.get(sec, key);
	}

	/**
	 * 写字段内容,有则更新无则增加
	 * @return false when the file could not be saved
	 */
	public static final boolean  setIniValue(String path, String sec, String key, String value) {
		try {
			if (conf == null || !path.equals(confPath))
				load(path);
			// A missing section is added before set. save then writes the cached content to path,
			// and any exception from these steps is printed and reported as false.
			if (!conf.hasSection(sec)) {
				conf.addSection(sec);
			}
			conf.set(sec, key, value);
			conf.save(path);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
