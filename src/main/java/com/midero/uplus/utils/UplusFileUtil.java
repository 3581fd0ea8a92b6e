/*
 * Static file helpers for extracting, creating and copying zip archives, deleting and listing
 * files, reading and writing text files, and formatting byte sizes. Both extraction paths first
 * resolve each entry name against the target directory with isInsideDir. unzipFile rejects the
 * whole archive if any entry resolves outside the target directory, while copyZipInputStreamToDir
 * only skips such entries. Failures are mostly printed rather than thrown, and some are also
 * recorded through DataCollectionHelper with short codes.
 */
package com.midero.uplus.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.midero.uplus.datecollection.DataCollectionHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

public class UplusFileUtil {
	private static final String TAG = UplusFileUtil.class.getSimpleName();

	private UplusFileUtil() {
	}

	/**
	 * Runs three checks in order: the file exists, zip4j accepts it as valid, and every entry
	 * stays inside desDir. Names are decoded as GBK. extractAll runs only after all headers pass,
	 * so a single bad entry means nothing is written.
	 */
	public static void unzipFile(File sourceFile, File desDir) throws Exception {
		if (!sourceFile.exists()) {
			DataCollectionHelper.saveException("54");
			throw new FileNotFoundException("Can not find the zip file: "
					+ sourceFile);
		}
		ZipFile zipFile = new ZipFile(sourceFile);
		zipFile.setFileNameCharset("GBK");
		if (!zipFile.isValidZipFile()) {
			DataCollectionHelper.saveException("55");
			throw new ZipException("This file is not valid!");
		}
		List<?> headers = zipFile.getFileHeaders();
		if (headers != null) {
			for (Object header : headers) {
				String entryName = ((FileHeader) header).getFileName();
				if (!isInsideDir(desDir, new File(desDir, entryName))) {
					throw new ZipException("Entry is outside of the target dir: " + entryName);
				}
			}
		}
		zipFile.extractAll(desDir.getAbsolutePath());
	}

	/**
	 * Compares canonical paths, so "..", "." and symbolic links are resolved before the test. The
	 * separator is appended to the base so that a base of /data/app does not match /data/app2/x.
	 * The directory itself also counts as inside.
	 */
	private static boolean isInsideDir(File dir, File file) throws IOException {
		String base = dir.getCanonicalPath();
		String path = file.getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return path.equals(base) || path.startsWith(prefix);
	}

	public static String getFileNameByUrl(String url) {
		if (TextUtils.isEmpty(url)) {
			return "";
		} else {
			int beginIndex = url.lastIndexOf("/") + 1;
			return url.substring(beginIndex);
		}
	}
	public static String getFileNameNoExtension(String filepath){
		if(TextUtils.isEmpty(filepath)){
			return "";
		} else {
			int beginIndex = filepath.lastIndexOf("/") + 1;
			int endIndex = filepath.lastIndexOf(".");
			// 文件名没有扩展名时取到末尾
			if (endIndex < beginIndex) {
				endIndex = filepath.length();
			}
			return filepath.substring(beginIndex, endIndex);
		}
	}
	/**
	 * Empties the directory but keeps rootFile itself. A child that fails to delete is reported
	 * with code "6" plus the exception, and the loop goes on to the next child.
	 */
	public static void deleteFiles(File rootFile) {
		if (rootFile.isDirectory()) {
			for (File file : rootFile.listFiles()) {
				try {
					if (file.exists())
						FileUtils.forceDelete(file);
	
				} catch (Exception e) {
					e.printStackTrace();
					DataCollectionHelper.saveException("6 "+e.toString());
				}
			}
		}
	}

	
	/**
	 * 删除该文件，若为目录则连同其下所有文件一并删除
	 * @param file
	 */
	public static void deleteFilesAndRootPath(File file) {
		if (file.exists()) {
			if (file.isDirectory()) {
				// Children are deleted first, depth-first, so that a directory is empty by the
				// time its own delete runs below.
				File[] subFiles = file.listFiles();
				if (subFiles.length > 0) {
					for (File ff : subFiles) {
						deleteFilesAndRootPath(ff);
					}
				}
				
			} 
			// A file or directory that is not both readable and writable is left in place, and no
			// error is reported.
			if (file.canRead() && file.canWrite()) {
				file.delete();
			}
		}
	}

	public static void deleteFile(File file) {
		if (file != null && file.exists()) {
			file.delete();
		}
	}
	
	/**
	 * Adds only regular files to the caller's list; directories themselves are never added. A root
	 * that is a single file adds just that file, and a missing root adds nothing.
	 */
	public static void getAllFile(File rootDir,List<File> list) {
		if (rootDir.exists()) {
			if (rootDir.isDirectory()) {
				for (File f : rootDir.listFiles()) {
					if (f.isDirectory()) {
						getAllFile(f,list);
					} else {
						list.add(f);
					}
				}
			}else {
				list.add(rootDir);
			}
		}
	}

	public static void zipFile(File sourceFileDir, File desFile)
			throws Exception {
		if (desFile != null && sourceFileDir != null) {
			// The old archive is removed first, so entries are not added to an existing zip.
			if (desFile.exists()) {
				desFile.delete();
			}
			ZipFile zipFile = new ZipFile(desFile);
			ZipParameters parameters = new ZipParameters();
			parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE); // 压缩方式
			parameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL); // 压缩级别
			// Only the direct children of sourceFileDir become top-level entries, so the source
			// directory's own name does not appear in the archive.
			File[] fileList = sourceFileDir.listFiles();
			for (File file : fileList) {
				if (file.isDirectory()) {
					zipFile.addFolder(file.getAbsoluteFile(), parameters); // 如果原文件是文件夹，则压缩整个文件夹
				} else {
					zipFile.addFile(file, parameters); // 如果原文件是文件，则压缩该文件
				}
			}
		}
	}

    /**
     * Returns false when external storage is not mounted or the name is empty; otherwise the name
     * is resolved under the storage root.
     */
    protected static boolean testFileExists(String fName) {
		boolean status;
		if (testSaveLocationExists() && !fName.equals("")) {
			// checkExists SD card
			File root = Environment.getExternalStorageDirectory();
			File newPath = constructFilePaths(root.toString(), fName);
			status = newPath.exists();
		} else {
			status = false;
		}
		return status;

	}

	protected static boolean testSaveLocationExists() {
		boolean sDCardStatus = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		return sDCardStatus;
	}

	private static File constructFilePaths(String fileBasePath,
			String fileName) {
		File returnFile;
		// A name that already starts with the base path is used as is. Otherwise it is joined with
		// "/", so "/sdcard" plus "a.json" gives "/sdcard/a.json".
		if (fileName.startsWith(fileBasePath)) {
			returnFile = new File(fileName);
		} else {
			returnFile = new File(fileBasePath + "/" + fileName);
		}
		return returnFile;
	}

	/**
	 * JSON數據存儲 (json 為字符串)
	 * @param filePath
	 * @param fileName
	 * @param jsonStr
	 */
	public static void saveJsonStrToFile(String filePath, String fileName, String jsonStr){
		FileOutputStream fos = null;
		try {
			File dir = new File(filePath);
			if (!dir.exists()) {
				// mkdir creates only the last directory level, so a missing parent makes it fail,
				// and the write then throws an IOException that is printed.
				dir.mkdir();
			}
			File file = new File(dir, fileName);
			if(!file.exists()){
				file.createNewFile();
			}
			// Opening without append truncates the file, so any earlier content is replaced. The
			// bytes use the platform default charset.
			fos = new FileOutputStream(file);
			fos.write(jsonStr.getBytes());
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * JSON數據讀取 (json 為字符串)
	 * @param filePath
	 * @param fileName
	 *
	 */
	public static String getJsonStrFromFile(String filePath, String fileName){
		BufferedReader reader = null;
		StringBuffer sb = null;
		try {
			sb = new StringBuffer();
			File file = new File(filePath, fileName);
			FileInputStream fis = new FileInputStream(file);
			reader = new BufferedReader(new InputStreamReader(fis));
			String jsonStr = null;
			// readLine drops line terminators, so a multi-line file comes back as one joined
			// string.
			while ((jsonStr = reader.readLine()) != null) {
				sb.append(jsonStr);
			}
		} catch (IOException e) {
			DataCollectionHelper.saveException("56");
			e.printStackTrace();
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	public static boolean checkFileExist(String dirPath,String fileName){
		File file=new File(dirPath,fileName);
		return file.exists();
	}

	public static void copyToFile(InputStream source, File destination) throws IOException {
		// FileUtils.openOutputStream creates missing parent directories. The source stream is left
		// open, which lets the zip loop read the next entry from it.
		FileOutputStream output = FileUtils.openOutputStream(destination);
		try {
			IOUtils.copy(source, output);
			output.close(); // don't swallow close Exception if copy completes normally
		} finally {
			IOUtils.closeQuietly(output);
		}
	}
	public static void copyAssetZipFilesToDir(Context context,String zipFileName,File targetDir){
		LogUtil.i(TAG,"copyAssetZipFilesToDir");
		ZipInputStream zis = null;
		try {
			zis = new ZipInputStream(context.getAssets().open(
					zipFileName));
			UplusFileUtil.copyZipInputStreamToDir(zis, targetDir);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Consumes and finally closes zis. An exception partway through stops all remaining entries,
	 * though files already written are kept.
	 */
	public static void copyZipInputStreamToDir(ZipInputStream zis,File targetDir){
		LogUtil.i(TAG,"copyZipInputStreamToDir");
		try {
			ZipEntry entry;
			while ((entry = zis.getNextEntry()) != null) {
				String fileName = entry.getName();
				File targetFile = new File(targetDir, fileName);
				if (!isInsideDir(targetDir, targetFile)) {
					LogUtil.i(TAG, "skip entry outside of targetDir: " + fileName);
					continue;
				}
				// Directory entries only create folders; file entries get their parents from
				// copyToFile.
				if (entry.isDirectory()) {
					targetFile.mkdirs();
					continue;
				}
				copyToFile(zis,targetFile);
				LogUtil.i(TAG, "targetFile="+targetFile.getAbsolutePath());
			}
		}catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (zis != null) {
					zis.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * 获取目录下所有文件，按文件名存入fileList
	 * @param path
	 * @param fileList
	 */
	private void getFileList(File path,HashMap<String,String> fileList) {
		if(path.isDirectory()){//获取子目录下的文件
			File[] files = path.listFiles();
			if(files != null){
				for (int i = 0; i < files.length; i++) {
					getFileList(files[i],fileList);
				}
			}
		}else{//是文件，打印并记录路径
			Log.i(TAG, path.getAbsolutePath());
			String filePath = path.getAbsolutePath();
			String fileName = filePath.substring(filePath.lastIndexOf("/")+1);
			fileList.put(fileName,filePath);
		}
	}
	/**
	 * 打印目录下所有文件的路径和大小
	 * @param path
	 */
	public static void getFileList(File path) {
		if(path.isDirectory()){//获取子目录下的文件
			File[] files = path.listFiles();
			if(files != null){
				for (int i = 0; i < files.length; i++) {
					getFileList(files[i]);
				}
			}
		}else{//只有一个文件啊，打印下就好了
			Log.i(TAG, path.getAbsolutePath());
			Log.i(TAG,getFormatSize(path.length()));
		}
	}
	/**
	 * 格式化单位
	 * @param size
	 * @return
	 */
	public static String getFormatSize(double size) {
		double kiloByte = size/1024;
		String retStr = "";
		if(kiloByte < 1) {
			retStr = size+"Byte(s)";
			return retStr;
		}

		double megaByte = kiloByte/1024;
		if(megaByte < 1) {
			// Building the BigDecimal from Double.toString keeps the decimal shown by the double,
			// so HALF_UP rounding acts on that text.
			BigDecimal result1 = new BigDecimal(Double.toString(kiloByte));
			retStr = result1.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB";
			return retStr;
		}

		double gigaByte = megaByte/1024;
		if(gigaByte < 1) {
			BigDecimal result2  = new BigDecimal(Double.toString(megaByte));
			retStr = result2.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB";
			return retStr;
		}

		double teraBytes = gigaByte/1024;
		if(teraBytes < 1) {
			BigDecimal result3 = new BigDecimal(Double.toString(gigaByte));
			retStr = result3.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
			return retStr;
		}
		// The TB branch builds the BigDecimal from the double value itself, without going through
		// Double.toString.
		BigDecimal result4 = new BigDecimal(teraBytes);
		retStr = result4.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "TB";
		return retStr;
	}

}
