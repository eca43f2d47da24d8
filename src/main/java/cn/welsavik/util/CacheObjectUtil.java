/*
 * Caches Serializable objects as private app files whose names carry a cache_ prefix, treating any
 * such file older than seven days as expired. Building an instance, normally once through the
 * synchronized getInstance, deletes expired prefixed files first. saveObject writes with Java
 * serialization, readObject reads back and drops the file on an InvalidClassException, and
 * isCacheDataFailure reports whether a key is missing or stale. Callers pass bare names and each
 * public method adds the prefix itself.
 */
package cn.welsavik.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 类功能说明：对象缓存<br/>
 */
public class CacheObjectUtil {
	
	private Context context;
	/**
	 * The first Context passed to getInstance is kept; Contexts passed later are ignored.
	 */
	private static CacheObjectUtil instance;
	private static final String PREFIX_NAME = "cache_";

	// 设置缓存数据时间
	private static final int CACHE_TIME = 7 * 24 * 60 * 60 * 1000;

	/**
	 * 
	 * 构造器
	 * 
	 * @param context
	 */
	public CacheObjectUtil(Context context) {
		this.context = context;
		// The expiry sweep runs once per construction, so with the singleton it runs once per
		// process.
		removeCache();
	}

	/**
	 * 
	 * 获取CacheObjectUtil的实例
	 * 
	 * @param context
	 * @return
	 */
	public synchronized static CacheObjectUtil getInstance(Context context) {
		if (instance == null) {
			instance = new CacheObjectUtil(context);
		}
		return instance;
	}

	/**
	 * 
	 * 清除失效的缓存文件 只删除缓存文件，对于其它文件不予删除
	 * 
	 * @return boolean 始终返回 false
	 */
	private boolean removeCache() {
		
		String[] nameDir = context.fileList();
		
		for (int i = 0; i < nameDir.length; i++) {
			// Only prefixed files are considered, so other files in the app's private storage are
			// never deleted here.
			if (nameDir[i].startsWith(PREFIX_NAME)) {
				File data = context.getFileStreamPath(nameDir[i]);
				if (data.exists()) {
					// 计算文件最后一次修改时间与现在时间的差值与设定的过期失效的时间进行比较在判断
					long diff_time = System.currentTimeMillis()
							- data.lastModified();
					// CACHE_TIME is 604,800,000 ms; a file last written eight days ago gives about
					// 691,200,000 and is deleted, while one exactly seven days old is kept.
					if (diff_time > CACHE_TIME) {
						data.delete();
					}
				}
			}
		}
		return false;
	}

	/**
	 * 
	 * 判断是否存在文件,存在返回 true,不存在返回 false
	 * 
	 * @return boolean
	 */
	private boolean isExistDataCache(String cachefile) {
		boolean exist = false;
		// Expects the full file name, prefix already added by the caller.
		File data = context.getFileStreamPath(cachefile);
		if (data.exists()) {
			exist = true;
		}

		return exist;
	}

	/**
	 * 
	 * 判断缓存是否失效 失效返回 true,没失效返回 false 缓存失效情况：超过七天时间，或者文件不存在
	 * 
	 * @return boolean
	 */
	public boolean isCacheDataFailure(String cachefile) {
		boolean failure = false;
		// PREFIX_NAME is added here, as saveObject and readObject add it.
		File data = context.getFileStreamPath(PREFIX_NAME + cachefile);

		if (data.exists()
				&& (System.currentTimeMillis() - data.lastModified()) > CACHE_TIME) {
			failure = true;
		} else if (!data.exists()) {
			failure = true;
		}
		return failure;
	}

	/**
	 * 
	 * 缓存数据<br/>
	 * params: file 文件名<br/>
	 * params: ser 序列化对象
	 * 
	 * @param ser
	 * @param file
	 * @return boolean
	 */
	public boolean saveObject(Serializable ser,String file) {
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		try {
			// MODE_PRIVATE replaces any existing file, and rewriting it refreshes lastModified,
			// restarting the seven-day window.
			fos = context.openFileOutput(PREFIX_NAME + file,
					Context.MODE_PRIVATE);
			oos = new ObjectOutputStream(fos);
			oos.writeObject(ser);
			oos.flush();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Each close has its own try so one failure still lets the other stream close; a
			// stream never opened is null and that case lands in the same empty catch.
			try {
				oos.close();
			} catch (Exception e) {
			}
			try {
				fos.close();
			} catch (Exception e) {
			}
		}
		return false;
	}

	/**
	 * 
	 * 读取缓存对象，文件不存在返回null
	 * 
	 * @param file
	 * @return Serializable
	 */
	public Serializable readObject(String file) {
		// 判断文件是否存在，不存在，不执行
		if (!isExistDataCache(PREFIX_NAME + file))
			return null;
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		try {
			fis = context.openFileInput(PREFIX_NAME + file);
			ois = new ObjectInputStream(fis);
			// The finally block still closes both streams before this value reaches the caller.
			return (Serializable) ois.readObject();
		} catch (FileNotFoundException e) {
			// 文件不存在时直接返回null
		} catch (Exception e) {
			e.printStackTrace();
			// 反序列化失败 - 删除缓存文件
			if (e instanceof InvalidClassException) {
				File data = context.getFileStreamPath(PREFIX_NAME + file);
				data.delete();
			}
		} finally {
			try {
				ois.close();
			} catch (Exception e) {
			}
			try {
				fis.close();
			} catch (Exception e) {
			}
		}
		return null;
	}
}
