/*
 * Builds, and creates on first use, the folders and files the app keeps data in, choosing between
 * external and internal storage. Most getters chain upward: a per-user subfolder comes from
 * getUserRootDir, which joins the current user id from PreferStore onto getAppDir, and getAppDir
 * picks the app's external files folder when external storage is mounted and the internal files
 * folder otherwise. A second chain uses Context.getDir named by the user id, so record files stay
 * in private internal storage either way. Per-user lookups reread the current user id on each
 * call, so paths follow whichever user is current at call time. Shared folders hang directly off
 * getAppDir, and logs go under the external storage root.
 */
package com.midero.uplus.business;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.midero.uplus.activity.AppContext;
import com.midero.uplus.dao.Constant;
import com.midero.uplus.dao.PreferStore;
import com.midero.uplus.datecollection.UploadStrategy;
import com.midero.uplus.utils.ServerTimeUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 用户的配置文件目录的维护
 */
public class UserDirHelper {
    private static final String TAG = UserDirHelper.class.getSimpleName();
    /**
     * Captured once when the class loads; getFilePath and getCachePath use it, so
     * AppContext.context must already be set before this class is first touched.
     */
    private static Context mContext = AppContext.context;
    /**
     * Underscored fields from year down to second, so log names sort by time and hold no
     * characters that are invalid in file names.
     */
    private static SimpleDateFormat mDateformat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.getDefault());

    /**
     * 获取SD卡上的应用目录
     *
     * @return
     */
    public static File getSDcardAppDir() {
        // getSDcardPath always ends with a separator, so the name is appended directly; with no
        // card root found the result is the separator plus the name, a folder at the filesystem
        // root.
        File appDir = new File(UserDirHelper.getSDcardPath() + "Uplus");
        if (!appDir.exists())
            appDir.mkdirs();
        return appDir;
    }

    /**
     * 获取应用目录，如果SDCard存在，则应用目录在SDCard上，否则为手机内部存储目录
     *
     * @return
     */
    public static File getAppDir() {
        // Root of most folders below; created here so callers can write into it at once.
        File appDir = new File(getFilePath());
        if (!appDir.exists())
            appDir.mkdirs();
        return appDir;
    }

    private static File getInternalUserRootDir() {
        // Context.getDir gives a private folder keyed by the user id, created if needed.
        String userId = new PreferStore(AppContext.context).getCurrentUserId();
        return AppContext.context.getDir(userId, Context.MODE_PRIVATE);
    }

    /**
     * Same pattern as getUserSubDirectory, but rooted in private internal storage rather than
     * under getAppDir.
     */
    private static File getInteralUserSubDirectory(String dirName) {
        File userDir = new File(getInternalUserRootDir(), dirName);
        if (!userDir.exists())
            userDir.mkdirs();
        return userDir;
    }

    /**
     * 获取用户的根目录，用来存储用户的信息
     *
     * @return
     */
    private static File getUserRootDir() {
        // User folders are named by the raw id, e.g. <appDir>/42 for user 42; switching the
        // current user switches every per-user path.
        String userId = new PreferStore(AppContext.context).getCurrentUserId();
        File rootDir = new File(getAppDir(), userId);
        if (!rootDir.exists())
            rootDir.mkdirs();
        return rootDir;
    }

    private static File getUserSubDirectory(String dirName) {
        File userDir = new File(getUserRootDir(), dirName);
        if (!userDir.exists())
            userDir.mkdirs();
        return userDir;
    }

    /**
     * 获取头像文件所在的目录,该目录保存用户头像文件，下载的网络头像文件或者通过相机照下来得头像
     * 需要注意的是，当SD卡不存在或者读写异常的时候，需要把头像的目录设置成手机内存
     *
     * @return
     */
    public static File getHeadPicDirectory() {
        return getUserSubDirectory("HeadPicDir");
    }

    /**
     * 获取照下来的头像文件，该文件会被压缩处理为用户头像
     *
     * @return
     */
    public static File getCameraFile() {
        // Only builds the path, nothing is created; every call for the same user gives the same
        // name, so each new capture reuses it.
        File cameraFile = new File(getHeadPicDirectory(), "cameraFile");
        return cameraFile;
    }

    /**
     * 获取用户头像文件
     *
     * @return
     */
    public static File getUserHeadPicFile() {
        // Files in the head folder are named <millis>_<userId>; the first entry whose absolute
        // path ends with the user id is taken, e.g. 123_42 for user 42. Null entries and a null
        // listing are skipped.
        String userId = new PreferStore(AppContext.context).getCurrentUserId();
        File headFile = null;
        File[] headFileList = getHeadPicDirectory().listFiles();
        if (headFileList != null) {
            for (File file : headFileList) {
                if (file != null && file.getAbsolutePath().endsWith(userId)) {
                    headFile = file;
                    break;
                }
            }
        }
        if (headFile == null) {
            // Not created here. With no match, two calls give different names because of the
            // millisecond prefix.
            headFile = new File(getHeadPicDirectory(), System.currentTimeMillis() + "_" + userId);
        }
        return headFile;
    }

    /**
     * 获取PackageContents的目录
     *
     * @return
     */
    public static File getInnerPkgContentDir() {
        // One private folder shared by all users, unlike getProblemPackageFile, which keeps a
        // folder of the same name per user.
        File pkgContentDir = AppContext.context.getDir("packageContents", Context.MODE_PRIVATE);
        return pkgContentDir;
    }

    /**
     * 获取缓存文件的目录，用来做一些临时缓存，如果SD卡不存在的时候，需要把临时缓存目录调整到手机的内存上，而不是SD卡上，这样可以避免一些儿无意义的硬盘写入
     *
     * @return
     */
    public static File getTempDir() {
        return getUserSubDirectory("Temp");
    }

    /**
     * 用户的Entity目录
     *
     * @return
     */
    public static File getEntityDir() {
        return getUserSubDirectory("Entity");
    }

    /**
     * Entity缓存文件目录
     *
     * @return
     */
    public static File getEntityCacheDir() {
        // Shared by all users: it sits directly under the app folder, not the user folder.
        File cacheDir = new File(getAppDir(), "EntityCache");
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        return cacheDir;
    }

    /**
     * Entity更新缓存目录
     *
     * @return
     */
    public static File getEntityUpdateCacheDir() {
        File cacheDir = new File(getAppDir(), "UpdateCache");
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        return cacheDir;
    }

    /**
     * 获取缓存目录中的Entity文件
     *
     * @return
     */
    public static File getCacheEntityFile(String fileName) {
        return new File(getEntityCacheDir(), fileName);
    }

    /**
     * 获取应用中章节树的目录，即缓存存放的目录
     *
     * @return
     */
    public static File getBookTreeDir() {
        return getUserSubDirectory("BookTree");
    }

    /**
     * 用来保存应用反馈反馈意见的文件
     * return
     */
    public static File getFeedbackDir() {
        // Returns a file inside Feedback; only the folder is created, not feedback.json.
        return new File(getUserSubDirectory("Feedback"), "feedback.json");
    }

    public static File getMyCommentFile() {
        // Same pattern: the Comment folder is created, comment.json is not.
        return new File(getUserSubDirectory("Comment"), "comment.json");
    }

    /**
     * 用来保存所有人头像的目录,主要用来保存通过网络下载的头像
     *
     * @return
     */
    private static File getAllUserHeadDir() {
        // Holds downloaded heads for every user; getAllUserHeadDirById adds one subfolder per id.
        File file = new File(getAppDir(), "HeadImg");
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    /**
     * 获取以id命名的头像文件夹
     *
     * @param id
     * @return
     */
    public static File getAllUserHeadDirById(String id) {
        File file = new File(getAllUserHeadDir(), id);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    /**
     * 获取排行榜列表中用户头像的存放文件
     * <p/>
     * 文件放在以 userId 命名的目录下
     *
     * @param imgName
     * @return
     */
    public static File getRankUserHeadFile(String imgName) {
        // Null input gives null. The text before '?' up to its first '.' is the id folder.
        // "42.jpg" gives HeadImg/42/42, and "42.jpg?v3" gives HeadImg/42/v3. "?" alone splits to
        // an empty array and also yields null. The id folder is created before the check below
        // runs.
        File file = null;
        if (imgName != null) {
            String[] strArr = imgName.split("\\?");
            if (strArr.length != 0) {
                if (strArr.length == 1) {
                    //没有"?"后缀，文件以userId命名
                    String userId = strArr[0].split("\\.")[0];
                    file = new File(getAllUserHeadDirById(userId), userId);
                } else if (strArr.length > 1) {
                    //有"?"后缀，文件以后缀命名
                    String userId = strArr[0].split("\\.")[0];
                    file = new File(getAllUserHeadDirById(userId), strArr[1]);
                }
            }
        }
        // Any result that does not resolve strictly below HeadImg becomes null. An empty id, as
        // from "", makes the file the HeadImg folder itself, which fails because the prefix has a
        // trailing separator.
        if (file != null && !isInsideDir(getAllUserHeadDir(), file)) {
            file = null;
        }
        return file;
    }

    private static boolean isInsideDir(File dir, File file) {
        try {
            // The trailing separator stops a sibling such as HeadImg2 from matching HeadImg as a
            // prefix. Canonical paths resolve '..' segments and links before comparing.
            String dirPath = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(dirPath);
        } catch (IOException e) {
            // If either path cannot be resolved, the file is treated as outside.
            return false;
        }
    }

    /**
     * 练习成绩的缓存文件
     *
     * @return
     */
    public static File getExerciseRecordFile(int phaseType) {
        // 141: 初中阶段，其余为高中
        if (phaseType == Constant.PhaseType.JUNIOR_TYPE)
            return new File(getInteralUserSubDirectory("Record"), "exerciseRecord.json");
        else
            return new File(getInteralUserSubDirectory("Record"), "senior_exerciseRecord.json");
    }


    public static File getInnerPkgContentFile(String pkgId) {
        // Path only; the file is not created.
        File contentFile = new File(getInnerPkgContentDir(), pkgId + ".json");
        return contentFile;
    }

    public static File getProblemPackageFile(String packageId) {
        // Per-user copy under <appDir>/<userId>/packageContents, separate from the shared internal
        // folder from getInnerPkgContentDir.
        File packageDir = new File(getUserRootDir(), "packageContents");
        if (!packageDir.exists())
            packageDir.mkdirs();
        File jsonFile = new File(packageDir, packageId + ".json");
        return jsonFile;
    }

    public static File getProblemEntityFile(String problemId) {
        // Topic JSON in the shared Entity/topics folder; the file itself is not created.
        return new File(getProblemEntityDir(), problemId + ".json");
    }

    public static File getProblemEntityCatch(String problemId) {
        // Downloaded topic zips sit in the shared EntityCache folder beside the getCacheEntityFile
        // files.
        return new File(getEntityCacheDir(), problemId + ".zip");
    }

    public static File getPackageDir(String packageId) {
        // Per-user <appDir>/<userId>/Entity/<packageId>, distinct from the shared <appDir>/Entity
        // used by the next three methods; only the parent is created, not this folder.
        return new File(getUserSubDirectory("Entity"), packageId);
    }

    public static File getProblemEntityDir() {
        // A multi-level child; mkdirs creates Entity and topics together.
        File topicsDir = new File(getAppDir(), "Entity/topics");
        if (!topicsDir.exists())
            topicsDir.mkdirs();
        return topicsDir;
    }

    public static File getProblemTmpDir() {
        File tmpDir = new File(getAppDir(), "Entity/Temp");
        if (!tmpDir.exists())
            tmpDir.mkdirs();
        return tmpDir;
    }

    public static File getProblemResourceDir() {
        File resourceDir = new File(getAppDir(), "Entity/res");
        if (!resourceDir.exists())
            resourceDir.mkdirs();
        return resourceDir;
    }

    /**
     * 读取Assets中的文件内容
     *
     * @param fileName
     * @return
     */
    public static String getStrFromAssetsFile(String fileName) {
        // Returns "" when the asset cannot be opened or read, so a caller sees the same value for
        // a missing asset and an empty one.
        String str = "";
        try {
            InputStream is = AppContext.context.getAssets().open(fileName);
            byte[] b = new byte[1024];
            int hasRead = 0;
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // Copies in 1024-byte chunks until read reports end of stream.
            while ((hasRead = is.read(b)) > 0) {
                bos.write(b, 0, hasRead);
            }
            // Bytes are decoded only once all are collected, so a UTF-8 character split across two
            // chunks still decodes whole.
            str = bos.toString("utf-8");
        } catch (IOException e) {
            e.printStackTrace();
        }

        return str;
    }

    protected static boolean testSaveLocationExists() {
        // True only for MEDIA_MOUNTED; a read-only mount is reported as a different state and
        // counts as absent here.
        String sDCardStatus = Environment.getExternalStorageState();
        boolean status;
        if (sDCardStatus.equals(Environment.MEDIA_MOUNTED)) {
            status = true;
        } else {
            status = false;
        }
        return status;
    }

    public static File getRankRecordFile() throws IOException {
        // Kept in private internal storage, so it is not on the card even when one is mounted.
        File recordFile = new File(getInteralUserSubDirectory("RankRecord"), "record.json");
        if (!recordFile.exists()) {
            // Created empty on first access so readers always find a file. This throws
            // IOException, for example when the parent folder could not be made.
            recordFile.createNewFile();
        }
        return recordFile;
    }

    public static File getClassRankRecordFile(int phaseType) throws IOException {
        File classRecordFile;
        // 141: 初中阶段，其余为高中
        if (phaseType == Constant.PhaseType.JUNIOR_TYPE)
            classRecordFile = new File(getInteralUserSubDirectory("RankRecord"), "classRecord.json");
        else
            classRecordFile = new File(getInteralUserSubDirectory("RankRecord"), "senior_classRecord.json");
        // Same create-on-first-access rule as getRankRecordFile, in the same RankRecord folder.
        if (!classRecordFile.exists()) {
            classRecordFile.createNewFile();
        }
        return classRecordFile;
    }

    /**
     * 练习结束后的金币数目暂时保存值 用于同步到服务器
     *
     * @return
     * @throws IOException
     */
    public static File getSyncExerciseGoldInfoFile() throws IOException {
        // Shares the RankRecord folder with the rank files and is created empty the same way.
        File syncExerciseFile = new File(getInteralUserSubDirectory("RankRecord"), "syncExercise.json");
        if (!syncExerciseFile.exists()) {
            syncExerciseFile.createNewFile();
        }
        return syncExerciseFile;
    }

    /**
     * 获取 bitmap cache 目录
     *
     * @return
     */
    public static File getBitmapCatchDir() {
        // The string join gives the same path as new File(getAppDir(), "bitmapCatch").
        File bitmapCatchDir = new File(getAppDir() + "/" + "bitmapCatch");
        if (!bitmapCatchDir.exists()) {
            bitmapCatchDir.mkdirs();
        }
        return bitmapCatchDir;
    }

    /**
     * 用来保存应用的Crash日志信息
     *
     * @return
     */
    public static File getExceptionLogDir() {
        // Always under the external storage root from getSDcardAppDir, never the app-specific
        // folder from getAppDir.
        File exceptionLogDir = new File(getSDcardAppDir() + "/exceptionLog");
        if (!exceptionLogDir.exists()) {
            exceptionLogDir.mkdirs();
        }
        return exceptionLogDir;
    }

    public static File getExceptionLogFile() throws IOException {
        // Named by server time, not device time. At one-second resolution, calls within the same
        // second return the same existing file.
        long time = ServerTimeUtils.getServerTime();
        File logFile = new File(getExceptionLogDir(), mDateformat.format(time) + ".cr.txt");
        if (!logFile.exists()) {
            logFile.createNewFile();
        }
        return logFile;
    }

    /**
     * 用来保存应用的运行日志信息
     *
     * @return
     */
    public static File getWorkLogDir() {
        File exceptionLogDir = new File(getSDcardAppDir() + "/" + "workLog");
        if (!exceptionLogDir.exists()) {
            exceptionLogDir.mkdirs();
        }
        return exceptionLogDir;
    }

    public static File getWorkLogFile() throws IOException {
        long time = ServerTimeUtils.getServerTime();
        // Same naming as getExceptionLogFile, with a .log.txt suffix in the workLog folder.
        File logFile = new File(getWorkLogDir(), mDateformat.format(time) + ".log.txt");
        if (!logFile.exists()) {
            logFile.createNewFile();
        }
        return logFile;
    }

    /**
     * 获取事件信息的根目录
     *
     * @return
     */
    public static File getEventInfoRootDir() {
        // Private folder shared by all users; getDir already creates it, and the check below
        // repeats that.
        File logRootDir = AppContext.context.getDir("eventInfo", Context.MODE_PRIVATE);
        if (!logRootDir.exists()) {
            logRootDir.mkdirs();
        }
        return logRootDir;
    }

    public static File getEventInfoDir() {
        // The folder name comes from stored preferences, so a new stored name starts a new folder;
        // nothing here removes older ones under the root.
        String dirName = new PreferStore(AppContext.context).getEventInfoDirName();
        File logDir = new File(getEventInfoRootDir(), dirName);
        if (!logDir.exists()) {
            logDir.mkdirs();
        }
        return logDir;
    }

    /**
     * 获取保存各种失败日志信息的文件
     *
     * @return
     * @throws IOException
     */
    public static File getFailedCommitInfoDir() throws IOException {
        // Creates and returns an empty file named failedCommit inside the event folder, not a
        // folder.
        File failedCommitFile = new File(getEventInfoDir(), "failedCommit");
        if (!failedCommitFile.exists()) {
            failedCommitFile.createNewFile();
        }
        return failedCommitFile;
    }

    /**
     * 保存每日练习信息的目录
     *
     * @return
     */
    public static File getDayExamInnerDir() {
        // Private folder shared by all users; the two files below are paths only and are not
        // created.
        File dayExamDir = AppContext.context.getDir("dayExam", Context.MODE_PRIVATE);
        if (!dayExamDir.exists()) {
            dayExamDir.mkdirs();
        }
        return dayExamDir;
    }

    public static File getDayExamPeopleNumFile() {
        File peopleNumFile = new File(getDayExamInnerDir(), "peopleNum.json");
        return peopleNumFile;
    }

    public static File getDayExamTotalNumFile() {
        File peopleNumFile = new File(getDayExamInnerDir(), "totalNum.json");
        return peopleNumFile;
    }

    /**
     * True when mounted. When not mounted, it is still true if the external storage root exists on
     * disk, so an unmounted but present root counts as a card.
     */
    public static boolean ExistSDCard() {
        boolean isSDexist = false;
        if (android.os.Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED)) {
            isSDexist = true;
        } else {
            File sdDir;
            boolean sdCardExist = Environment.getExternalStorageDirectory() != null;
            if (sdCardExist) {
                sdDir = Environment.getExternalStorageDirectory(); // 获取根目录
                if (sdDir != null && sdDir.exists()) {
                    isSDexist = true;
                }
            }
        }
        return isSDexist;
    }

    /**
     * 获取SDCARD剩余存储空间大小
     *
     * @return 容量的单位是M
     */
    public static long getSDFreeMBSize() {
        long freeByteSize = getSdFreeByteSize();
        // Integer division truncates, e.g. 1,572,864 bytes gives 1536 KB and then 1 MB.
        long freeMBSize = freeByteSize / 1024 / 1024;
        return freeMBSize;
    }

    public static long getSdFreeByteSize() {
        File path = Environment.getExternalStorageDirectory(); // 取得sdcard文件路径
        // Counts blocks available to the app, not all free blocks, times the block size. Both are
        // held as long before multiplying, so large volumes do not overflow int.
        StatFs sf = new StatFs(path.getPath());
        // 获取单个数据块的大小(Byte)
        long blockSize = sf.getBlockSize();
        // 空闲的数据块的数量
        long freeBlocks = sf.getAvailableBlocks();
        // 返回SD卡空闲大小
        return freeBlocks * blockSize; //单位Byte
    }

    /**
     * 更新上传策略
     *
     * @param strategy
     */
    public static void setUploadStrategy(UploadStrategy strategy) {
        // Writes the static UploadStrategy.strategy, shared by every reader of that field; it
        // touches no files.
        UploadStrategy.strategy = strategy;
    }

    /**
     * 知识点根目录
     *
     * @return
     */
    public static File getKnowledgeRootDir() {
        // Shared by all users; the Zip and File subfolders below hang off it.
        File cacheDir = new File(getAppDir(), "Knowledge");
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        return cacheDir;
    }

    /**
     * Knowledge的Zip目录
     *
     * @return
     */
    public static File getKnowledgeZipDir() {
        File cacheDir = new File(getKnowledgeRootDir(), "Zip");
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        return cacheDir;
    }

    /**
     * Knowledge解压文件的目录
     *
     * @return
     */
    public static File getKnowledgeFileDir() {
        File cacheDir = new File(getKnowledgeRootDir(), "File");
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        return cacheDir;
    }

    /**
     * Knowledge Zip File
     *
     * @param knowledgeId
     * @return
     */
    public static File getKnowledgeZipFile(String knowledgeId) {
        // Path only: <appDir>/Knowledge/Zip/<id>.zip; the zip is not created.
        File zipFile = new File(getKnowledgeZipDir(), knowledgeId + ".zip");
        return zipFile;
    }

    /**
     * Knowledge Json File
     *
     * @param knowledgeId
     * @return
     */
    public static File getKnowledgeJsonFile(String knowledgeId) {
        // File joins the child with its leading slash under the parent, so id 7 gives
        // Knowledge/File/7/entity/7.json, inside the folder getKnowledgeResDir returns for 7. The
        // file is not created.
        File jsonFile = new File(getKnowledgeFileDir(), "/" + knowledgeId + "/entity/" + knowledgeId + ".json");
        return jsonFile;
    }

    /**
     * Knowledge 解压根目录
     *
     * @param knowledgeId
     * @return
     */
    public static File getKnowledgeResDir(String knowledgeId) {
        File resDir = new File(getKnowledgeFileDir(), "/" + knowledgeId);
        if (!resDir.exists()) {
            resDir.mkdirs();
        }
        return resDir;
    }


    public static File getKnowledgeStaticsResultFile(int phaseType, int subjectId) {
        File file;
        // Constant.SubjectId.MATH uses two fixed names split by phase. Other subjects put both ids
        // in the name, e.g. phase 2 and subject 5 give statices_phase2_subject5.
        if (subjectId == Constant.SubjectId.MATH) {
            //科目103使用固定的统计文件，按阶段区分(141为初中)
            if (phaseType == Constant.PhaseType.JUNIOR_TYPE) {
                file = getJuniorKnolwedgeStaticsFile();
            } else {
                file = getSeniorKnolwedgeStaticsFile();
            }
        } else {
            File dir = getUserSubDirectory("KnowledgeStatices");
            file = new File(dir, "statices_phase" + phaseType + "_subject" + subjectId);
        }
        return file;
    }

    private static File getSeniorKnolwedgeStaticsFile() {
        File dir = getUserSubDirectory("KnowledgeStatices");
        return new File(dir, "statices_senior");
    }

    private static File getJuniorKnolwedgeStaticsFile() {
        File dir = getUserSubDirectory("KnowledgeStatices");
        return new File(dir, "statices");
    }

    /**
     * 获取老版Cache目录,该目录在SD卡的应用目录下
     *
     * @return
     */
    public static File getOldCacheDir() {
        // On the external storage root whether getAppDir resolves to external or internal storage.
        File appDir = getSDcardAppDir();
        File cacheDir = new File(appDir, "cache");
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        return cacheDir;
    }

    public static File getCacheDir() {
        // Mirrors getAppDir, using the cache folders chosen by getCachePath.
        File cacheDir = new File(getCachePath());
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        return cacheDir;
    }

    public static File getTestProblemsFile() {
        File file = new File(getAppDir(), "testProblems.txt");
        return file;
    }

    /**
     * 如果SDCard挂载的状态下，这个文件放到SDcard上，否则放到存储上面
     *
     * @return
     */
    public static String getFilePath() {
        String filepath;
        // Both the mounted state and an existing root are required. Otherwise the internal files
        // folder is used, so getAppDir's location can change between calls as storage comes and
        // goes.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && Environment.getExternalStorageDirectory().exists()) {
            filepath = mContext.getExternalFilesDir(null).getAbsolutePath();
        } else {
            filepath = mContext.getFilesDir().getAbsolutePath();
        }
        return filepath;
    }

    /**
     * 如果SDCard挂载的状态下，这个文件放到SDcard上，否则放到存储上面
     *
     * @return
     */
    public static String getCachePath() {
        String cachePath;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && Environment.getExternalStorageDirectory().exists()) {
            // Same rule as getFilePath, choosing the external or internal cache folder.
            cachePath = mContext.getExternalCacheDir().getAbsolutePath();
        } else {
            cachePath = mContext.getCacheDir().getAbsolutePath();
        }
        return cachePath;
    }

    /**
     * 获取sdcard路径
     *
     * @return
     */
    public static String getSDcardPath() {
        // Falls back to an empty path, so the result is just the separator when no root is found.
        String sdcardPath = "";
        if (android.os.Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED)) {
            sdcardPath = android.os.Environment.getExternalStorageDirectory().getPath();
        } else {
            File sdDir = Environment.getExternalStorageDirectory();
            if (sdDir != null && sdDir.exists()) {
                sdcardPath = Environment.getExternalStorageDirectory().getPath();
            }
        }
        return sdcardPath + File.separator;
    }
}
