/*
 * Imports book packages and problem-set entities from local JSON files and downloaded zip archives
 * into the user database and the app's entity directories. Book zips are unzipped into the entity
 * cache directory and read by AppBookJsonDAO. Problem-set zips are unzipped into a temp directory
 * and their topic.json is read by TopicEntityJsonDAO. Database writes go through DaoManager's user
 * transaction: startUserTransaction, then commitUser, with endUserTransaction in a finally block.
 * Before any zip is imported, free space must be at least twice the archive size. Upgrades first
 * delete stale problem sets, then insert the new ones.
 */
package com.midero.uplus.business;

import android.content.Context;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.midero.uplus.activity.AppContext;
import com.midero.uplus.dao.AppBookJsonDAO;
import com.midero.uplus.dao.Constant;
import com.midero.uplus.dao.DaoManager;
import com.midero.uplus.dao.PreferStore;
import com.midero.uplus.dao.ProblemDao;
import com.midero.uplus.dao.ResDownloadInfoDao;
import com.midero.uplus.dao.TopicEntityJsonDAO;
import com.midero.uplus.model.Commidity;
import com.midero.uplus.model.PackageCategoryType;
import com.midero.uplus.model.Problem;
import com.midero.uplus.model.ProblemPackage;
import com.midero.uplus.model.ProblemSet;
import com.midero.uplus.model.ResDownloadInfo;
import com.midero.uplus.model.UPlusNodeState;
import com.midero.uplus.utils.JsonUtility;
import com.midero.uplus.utils.LogUtil;
import com.midero.uplus.utils.UplusFileUtil;
import com.midero.uplus.utils.UplusUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.FileUtils;

/**
 * 数据导入业务类<br>
 * <p>
 * 从文件系统中将JSON数据导入数据库和其他相关文件系统中。<br>
 */
public class DataImportBusiness {

    /**
     * 标记预设数据已导入
     */
    private boolean importPresetPkgFromAssets() {
        // Only saves the imported flag in preferences and returns true unconditionally, so
        // addPresetData always reports success.
        Context context = AppContext.context;
        PreferStore store = new PreferStore(context);
        store.saveDataImportedFlag(true);
        return true;
    }

    /**
     * Files that do not exist are skipped. Each existing one is imported with a null Commidity, so
     * importSingleBookPkg looks the commodity up by package id instead; per-file results are not
     * collected.
     */
    public void importPackagesData(File[] files) {
        for (File file : files) {
            if (file.exists()) {
                importSingleBookPkg(null, file);
            }
        }
    }

    /**
     * Reads the package, its problem sets and id relations from the JSON file and writes the rows
     * in one user transaction. After the commit, it saves the package content as <pkgId>.json in
     * the inner package content directory. The result is true only if every step, including that
     * file save, completes without throwing.
     */
    private boolean importSingleBookPkg(Commidity comm, File file) {
        boolean flag = false;
        if (!file.exists()) {
            return false;
        }
        AppBookJsonDAO jsonDao = new AppBookJsonDAO(file);
        ProblemPackage pkg = jsonDao.getProblemPackage();
        File pkgEntityDir = UserDirHelper.getInnerPkgContentDir();
        if (!pkgEntityDir.exists()) {
            pkgEntityDir.mkdirs();
        }
        DaoManager daoManager = DaoManager.getInstance();
        daoManager.startUserTransaction();
        try {
            // With a commodity, its cover is copied onto the package. Otherwise the stored
            // commodity is found by package id, and for any non-exercise package it is queued as a
            // pending download inside this same transaction.
            if ( comm != null && pkg != null) {
                pkg.setCover(comm.getCover());
            } else {
                Commidity commdity = DaoManager.getInstance().getCommidityDao().getCommidityByRelId(pkg.getId());
                if (commdity != null && pkg.getCategoryType() != PackageCategoryType.EXERCISE_PACKAGE) {
                    // 数据库不为空，添加记录，代表该包将是未下载完成的文件包
                    addResDownloadInfo(commdity);
                }
            }
            // An existing package row is updated rather than inserted, so importing the same
            // package twice does not create a second row.
            if (daoManager.getPackageDao().isPackageExist(pkg.getId())) {
                daoManager.getPackageDao().update(pkg);
            } else {
                daoManager.getPackageDao().insert(pkg);
            }
            daoManager.getProblemSetDao().insert(jsonDao.getProblemSets());
            daoManager.getIDRelationDao().insert(jsonDao.getIDRealtions());
            daoManager.commitUser();
            File pkgTargetFile = new File(pkgEntityDir, pkg.getId() + ".json");
            jsonDao.savePackageContent(pkgTargetFile);

            flag = true;
        } catch (Exception e) {
            flag = false;
            e.printStackTrace();
        } finally {
            // Runs on success and on failure, so the transaction started above is ended on every
            // path out of the try.
            daoManager.endUserTransaction();

        }
        return flag;
    }

    /**
     * Upgrade path for a downloaded book zip. The zip must unpack <relationId>.json (and
     * optionally a .png) into the entity cache directory. Unlike importSingleBookPkg, the package
     * row is always updated and never inserted, and stale problem sets are removed before the new
     * ones are inserted.
     */
    public boolean updateBookPkg(Commidity comm, File commFile) {
        boolean flag = false;
        if (sdcardIsFull(commFile.length())) {
            // 磁盘空间不足
            return false;
        }
        DaoManager daoManager = DaoManager.getInstance();
        daoManager.startUserTransaction();
        try {
            long unzipBegTimeL = System.currentTimeMillis();
            UplusFileUtil.unzipFile(commFile,
                    UserDirHelper.getEntityCacheDir());
            long unzipEndTimeL = System.currentTimeMillis();
            LogUtil.d("DataImport", "unzip package zip time: " + (unzipEndTimeL - unzipBegTimeL));
            File pkgFile = new File(UserDirHelper.getEntityCacheDir(), comm.getRelationId() + ".json");
            File coverImgFile = new File(UserDirHelper.getEntityCacheDir(), comm.getRelationId() + ".png");
            AppBookJsonDAO jsonDao = new AppBookJsonDAO(pkgFile);
            ProblemPackage pkg = jsonDao.getProblemPackage();

            File pkgEntityDir = UserDirHelper.getInnerPkgContentDir();
            if (!pkgEntityDir.exists()) {
                pkgEntityDir.mkdirs();
            }
            // 仅做升级处理
            List<String> delPsList = getNeedRemoveProblemSet(
                    jsonDao.getProblemSets(), pkg.getId());
            // deleteProblemsetById starts, commits and ends a user transaction of its own, while
            // the one started above is still open.
            for (String id : delPsList) {
                // 删除旧的problemset以及problem
                deleteProblemsetById(id);
            }
            daoManager.getPackageDao().update(pkg);
            daoManager.getProblemSetDao().insert(jsonDao.getProblemSets());
            daoManager.getIDRelationDao().insert(jsonDao.getIDRealtions());
            File pkgTargetFile = new File(pkgEntityDir, pkg.getId() + ".json");
            jsonDao.savePackageContent(pkgTargetFile);

            // Here the commit follows the content-file save, so an exception while writing the
            // JSON file is thrown before commitUser is reached.
            daoManager.commitUser();

            long dbCommlpeteTimeL = System.currentTimeMillis();
            LogUtil.d("DataImport", "paser package data time: " + (dbCommlpeteTimeL - unzipEndTimeL));
            flag = true;
            // flag is always true at this point, so the cached JSON and cover are deleted only
            // when everything above succeeded. After an exception they stay in the entity cache
            // directory.
            if (flag) {
                UplusFileUtil.deleteFile(pkgFile);
                UplusFileUtil.deleteFile(coverImgFile);
            }

        } catch (Exception e) {
            flag = false;
            e.printStackTrace();
        } finally {
            daoManager.endUserTransaction();
        }

        return flag;

    }

    /**
     * Returns ids of stored problem sets of pkgId that must be removed: those missing from the new
     * array, and those whose new version (via UplusUtils.getVersion) is strictly greater. Example:
     * stored A v1, B v2, C v1; new A v2, B v2. Result is A (newer) and C (gone); B (equal version)
     * is kept.
     */
    private List<String> getNeedRemoveProblemSet(ProblemSet[] newPsArr,
                                                 String pkgId) {
        // Keyed by id so each stored set is matched in one lookup; if newPsArr repeats an id, the
        // later entry wins.
        Map<String, ProblemSet> psMap = new HashMap<String, ProblemSet>();
        for (ProblemSet ps : newPsArr) {
            psMap.put(ps.getId(), ps);
        }
        List<ProblemSet> psList = DaoManager.getInstance().getProblemSetDao()
                .getAllProblemsetOfPkg(pkgId);
        List<String> updadeList = new ArrayList<String>();
        for (ProblemSet ps : psList) {
            String psId = ps.getId();
            if (psMap.containsKey(psId)) {
                int oldVersion = UplusUtils.getVersion(ps.getVersion());
                int newVersion = UplusUtils.getVersion(psMap.get(psId).getVersion());
                if (newVersion > oldVersion) {
                    updadeList.add(psId);
                }
            } else {
                updadeList.add(psId);
            }
        }
        return updadeList;
    }

    /**
     * 插入下载文件包记录
     *
     * @param comm
     */
    private void addResDownloadInfo(Commidity comm) {
        // When called from importSingleBookPkg, this runs inside that method's open transaction,
        // so the record is committed together with the package rows. The download target is
        // <relationId>.zip in the entity cache directory.
        ResDownloadInfoDao resDao = DaoManager.getInstance()
                .getResDownloadInfoDao();
        ResDownloadInfo resDownloadInfo = new ResDownloadInfo();
        resDownloadInfo.setId(comm.getCommidityId());
        resDownloadInfo.setResourceUrl(comm.getResourceLocation());
        resDownloadInfo.setResourceSize(comm.getSize());
        resDownloadInfo.setFileDir(UserDirHelper.getEntityCacheDir().toString());
        resDownloadInfo.setFileName(comm.getRelationId() + ".zip");
        resDownloadInfo.setStatus(Constant.UPDATE);
        resDao.insert(resDownloadInfo);
    }

    /**
     * 导入problemset以及该problemset下对应的题目
     *
     * @param ps
     */
    public boolean importEntity(ProblemSet ps, String packageVersion) {
        // A null zip from EntityFetcher ends the import with false. Otherwise id relations are
        // always saved.
        File zipFile = new EntityFetcher().getZipFile(ps, packageVersion);
        if (zipFile == null) {
            return false;
        }
        return importProblemEntity(zipFile, ps, true);
    }

    /**
     * 下载完成之后，导入子题
     *
     * @param entityZipFile
     * @param ps
     * @param needSaveIdRelation 是否保存该实体对应的idRelation json信息
     */
    public boolean importProblemEntity(File entityZipFile, ProblemSet ps, boolean needSaveIdRelation) {
        // Unzips into temp/<psId> and needs Entity/topic.json there. Unzip errors are only logged,
        // so they surface as a missing topic.json and a false result. Images are moved to the
        // shared image directory, problem entity files are written, then the set, problems and
        // optional id relations are saved in one transaction.
        boolean flag = false;
        if (!entityZipFile.exists()) {
            return false;
        }

        File tempDir = new File(UserDirHelper.getTempDir(), ps.getId());
        if (!tempDir.exists()) {
            tempDir.mkdirs();
        }
        try {
            UplusFileUtil.unzipFile(entityZipFile, tempDir);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        File topicFile = new File(tempDir, "Entity/topic.json");
        if (topicFile.exists()) {
            try {
                // 转移到pkg共享实体目录中
                copyImgToPkgEntityPath(tempDir);
            } catch (Exception e) {
                e.printStackTrace();
            }
            DaoManager daoManager = DaoManager.getInstance();

            try {
                TopicEntityJsonDAO jsonDao = new TopicEntityJsonDAO(topicFile, ps);
                // Entity files are written before the transaction starts, so they remain on disk
                // if a later database step throws.
                jsonDao.saveProblemEntities(UserDirHelper.getProblemEntityDir());

                daoManager.startUserTransaction();

                ProblemPackage pkg = daoManager.getPackageDao().getPackage(ps.getPackageId());

                // For exercise packages the full mark is the problem count capped at 5: 3 problems
                // give 3, 8 problems give 5.
                if (pkg != null && pkg.getCategoryType() == PackageCategoryType.EXERCISE_PACKAGE) {
                    int fullMrk = ps.getProblemIds().length;
                    if (fullMrk > 5) {
                        fullMrk = 5;
                    }
                    ps.setFullMark(fullMrk);
                }
                // Sets already answered or being answered keep their state; any other state
                // becomes NODE_READY, so re-importing does not reset answer progress.
                if (ps.getState() != UPlusNodeState.NODE_ANSWERED && ps.getState() != UPlusNodeState.NODE_ANSWERING) {
                    ps.setState(UPlusNodeState.NODE_READY);
                }
                daoManager.getProblemSetDao().saveProblemSet(ps);
                daoManager.getProblemDao().insert(jsonDao.getProblems());
                if (needSaveIdRelation) {
                    daoManager.getIDRelationDao().insert(jsonDao.getRelations());
                }
                daoManager.commitUser();
                flag = true;
            } catch (Exception e) {
                flag = false;
                e.printStackTrace();
            } finally {
                daoManager.endUserTransaction();
                // The temp directory is removed whether saving succeeded or failed.
                UplusFileUtil.deleteFilesAndRootPath(tempDir);
            }
        }

        return flag;
    }

    /**
     * 导入一道独立的题目的实体内容
     *
     * @param entityZipFile 实体内容所在的zip包
     * @param problemId     题目id
     */
    public boolean importSingleProblemEntity(File entityZipFile, String problemId) {
        // Unzips into the shared problem tmp directory; if unzipping throws, it returns false at
        // once. The entity file is replaced only when entity/<problemId>.json exists in the
        // archive. The returned value reflects only the image move, so a zip without the entity
        // JSON can still return true.
        boolean result = false;
        if (entityZipFile.exists()) {
            File tmpDir = UserDirHelper.getProblemTmpDir();
            try {
                // 首先解压下载zip包到临时目录
                UplusFileUtil.unzipFile(entityZipFile, tmpDir);
            } catch (Exception e) {
                e.printStackTrace();
                return result;
            }

            // 将临时目录下的实体json文件替换到本地的实体目录下
            // 1：得到实体目录地址
            File file = UserDirHelper.getProblemEntityFile(problemId);
            // 2：得到临时下载的实体目录地址
            File tmpFile = new File(tmpDir, "/entity/" + problemId + ".json");
            // File.renameTo is platform-dependent when the target exists, so the old entity file
            // is deleted first.
            if (tmpFile.exists()) {
                if (file.exists()) {
                    file.delete();
                }
                tmpFile.renameTo(file);
            }

            // 将临时目录下的图片资源转移到pkg共享实体目录中
            result = copyImgToPkgEntityPath(tmpDir);

            // 删除下载目录
            UplusFileUtil.deleteFiles(tmpDir);
        }
        return result;
    }

    /**
     * Moves (renames, not copies) every file from <tempDir>/file/img into
     * <appDir>/Entity/res/file/img, replacing files with the same name. Stops at the first failed
     * rename and returns false, leaving the rest unmoved. Returns true when the source directory
     * does not exist.
     */
    private boolean copyImgToPkgEntityPath(File tempDir) {
        File tempImgPath = new File(tempDir, "file/img");

        File appRPath = new File(UserDirHelper.getAppDir(), "Entity/res/file/img");
        createDir(appRPath);
        if (tempImgPath.exists() && tempImgPath.isDirectory()) {
            File[] imgList = tempImgPath.listFiles();
            for (File file : imgList) {
                String name = file.getName();
                File imgFile = new File(appRPath, name);
                if (imgFile.exists()) {
                    imgFile.delete();
                }
                boolean result = file.renameTo(imgFile);
                if (!result) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Ensures the path is a directory. A missing path is created. A path that is a regular file is
     * deleted and recreated as a directory.
     */
    private void createDir(File file) {
        if (!file.exists()) {
            file.mkdirs();
        }
        if (file.isFile()) {
            file.delete();
            file.mkdirs();
        }
    }

    /**
     * Does nothing for an unknown id. Problems are loaded before the transaction so their entity
     * files can be located after commit. Any exception is swallowed, so callers cannot tell
     * whether the delete happened.
     */
    public void deleteProblemsetById(String keyId) {
        DaoManager dao = DaoManager.getInstance();
        ProblemSet ps = dao.getProblemSetDao().getProblemSet(keyId);
        if (ps == null) {
            return;
        }
        List<Problem> problems = null;
        String[] probsIds = ps.getProblemIds();
        if (probsIds != null && probsIds.length > 0) {
            // Problems are looked up by their ids together with this set's id and package id.
            problems = dao.getProblemDao().getAllProblemByIds(probsIds, ps.getId(), ps.getPackageId());
        }
        try {
            dao.startUserTransaction();
            dao.getProblemSetDao().delete(ps.getId());
            if (problems != null) {
                ProblemDao problemDao = dao.getProblemDao();
                for (Problem p : problems) {
                    problemDao.delete(p);
                }
            }
            dao.getIDRelationDao().deleteByProblemsetId(ps.getId());
            dao.commitUser();
            // Files are removed only after commitUser succeeds, so a failed database delete leaves
            // them on disk.
            deleteProblemEntityFile(ps, problems);
        } catch (Exception e) {
            return;
        } finally {
            dao.endUserTransaction();
        }
    }

    /**
     * Deletes the entity JSON of each problem, then the image directory
     * <problemResourceDir>/file/img/<psId> including its root.
     */
    private void deleteProblemEntityFile(ProblemSet ps,
                                         List<Problem> problems) {
        if (problems != null) {
            for (Problem p : problems) {
                File probelmEntityFile = UserDirHelper.getProblemEntityFile(p.getId());
                UplusFileUtil.deleteFile(probelmEntityFile);
            }
        }
        File resDir = UserDirHelper.getProblemResourceDir();
        File imgDir = new File(resDir, "/file/img/" + ps.getId());
        UplusFileUtil.deleteFilesAndRootPath(imgDir);
    }

    /**
     * 删除预设的题集并标记预设数据已导入
     */
    public boolean addPresetData() {
        // Fixed preset set ids. Each is deleted, which is a no-op when not stored, before the
        // imported flag is saved.
        String[] presets = new String[]{"MNK-ZK-BEIJING-ZKZT-1",
                "MNK-ZK-BEIJING-ZKZT-2", "MNK-ZK-BEIJING-ZKZT-3"};
        for (String presetId : presets) {
            deleteProblemsetById(presetId);
        }

        return importPresetPkgFromAssets();
    }

    /**
     * Exercise, unit-exam and term-exam commodities import as book packages. Entrance-exam and
     * real-paper commodities import as a single problem set. Any other type returns false without
     * touching the file.
     */
    public boolean importZipEntity(Commidity commidity, File commFile) {
        boolean flag = false;
        switch (commidity.getType()) {
            case PackageCategoryType.EXERCISE_PACKAGE:
            case PackageCategoryType.UNIT_EXAMINATION_PACKAGE:
            case PackageCategoryType.TERM_EXAMINATION_PACKAGE:
                flag = importBookZipFile(commidity, commFile);
                break;
            case PackageCategoryType.ENTRANCE_EXAMINATION_PACKAGE:
            case PackageCategoryType.REAL_PAPER_PACKAGE:
                flag = importProblemSetZipFile(commidity, commFile);
                break;
            default:
                break;
        }
        return flag;
    }

    /**
     * Takes the problem set from the database, or builds it from the zip's paper.json. Commodity
     * area, year and cover are then set on it, and its entities are imported from the same zip
     * with id relations saved.
     */
    private boolean importProblemSetZipFile(Commidity comm, File commFile) {
        boolean flag = false;
        if(sdcardIsFull(commFile.length())){
            return flag;
        }
        try {
            ProblemSet ps = getProblemSet(commFile, comm.getRelationId());
            if (ps == null) {
                return flag;
            }
            ps.setArea(comm.getArea());
            // The numeric year is turned into a string by concatenating it with an empty string.
            ps.setYear(comm.getYear() + "");
            ps.setCover(comm.getCover());
            flag = importProblemEntity(commFile, ps, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * A stored set with this id is preferred. Only when none exists is paper.json extracted to
     * temp/<id>/paper.json and parsed. A JSON field missing from the file makes node.get return
     * null; the resulting NullPointerException is not caught here but in importProblemSetZipFile.
     */
    private ProblemSet getProblemSet(File zipFile, String problemsetId) {
        ProblemSet ps = null;
        DaoManager dm = DaoManager.getInstance();
        ps = dm.getProblemSetDao().getProblemSet(problemsetId);
        if (ps == null) {
            File paperJsonFile = new File(UserDirHelper.getTempDir(),
                    problemsetId + "/paper.json");
            getFileFromZipFile(zipFile, "paper.json", paperJsonFile);
            if (!paperJsonFile.exists()) {
                return ps;
            }
            ObjectMapper objectMapper = JsonUtility.getObjectMapper();
            try {
                JsonNode node = objectMapper.readTree(paperJsonFile);
                ps = new ProblemSet();
                ps.setPreset(node.get("isPreset").asInt() == 1);
                ps.setRecommendation(node.get("recommendation").asInt());
                ps.setPackageId(node.get("packageId").asText());
                int setType = node.get("type").asInt();
                // The paper's type is remapped: 10 becomes REAL_PAPER_PACKAGE and 20 becomes
                // ENTRANCE_EXAMINATION_PACKAGE. Any other value is stored as it is.
                if (setType == 10) {
                    setType = PackageCategoryType.REAL_PAPER_PACKAGE;
                } else if (setType == 20) {
                    setType = PackageCategoryType.ENTRANCE_EXAMINATION_PACKAGE;
                }
                ps.setCategoryType(setType);
                ps.setName(node.get("name").asText());
                ps.setId(node.get("id").asText());
                ps.setOrderNum(node.get("order").asInt());
                ps.setFullMark(node.get("point").asInt());
                ps.setLimiteTime(node.get("workTime").asInt());
                ps.setVersion(node.get("version").asText());
                ps.setParentId(node.get("parentId").asText());
                ps.setArea(node.get("area").asText());
                ps.setYear(node.get("year").asText());
            } catch (JsonProcessingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return ps;
    }

    /**
     * Copies the first entry whose name contains fileName (substring match, so "x/paper.json"
     * matches) to outFile and stops there. With no match, outFile is not created. Errors are only
     * logged, and the stream is closed in finally.
     */
    private void getFileFromZipFile(File zipFile, String fileName, File outFile) {
        if (fileName == null) {
            return;
        }
        ZipInputStream zipStream = null;
        try {
            zipStream = new ZipInputStream(new FileInputStream(zipFile));
            ZipEntry ze;
            while ((ze = zipStream.getNextEntry()) != null) {
                String name = ze.getName();
                if (name != null && name.contains(fileName)) {
                    FileUtils.copyInputStreamToFile(zipStream, outFile);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (zipStream != null) {
                try {
                    zipStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * After the free-space check, unzips into the entity cache directory and imports
     * <relationId>.json with the commodity attached. The cached JSON and cover are deleted
     * whatever the import returned. If unzip throws, they are not deleted.
     */
    private boolean importBookZipFile(Commidity comm, File commFile) {
        boolean flag = false;
        if(!sdcardIsFull(commFile.length())){
            try {
                UplusFileUtil.unzipFile(commFile,
                        UserDirHelper.getEntityCacheDir());
                File pkgFile = new File(UserDirHelper.getEntityCacheDir(), comm.getRelationId() + ".json");
                File coverImgFile = new File(UserDirHelper.getEntityCacheDir(), comm.getRelationId() + ".png");
                flag = importSingleBookPkg(comm, pkgFile);
                UplusFileUtil.deleteFile(coverImgFile);
                UplusFileUtil.deleteFile(pkgFile);
            } catch (Exception e) {
                flag = false;
                e.printStackTrace();
            }
        }
        return flag;
    }
    /**
     * 导入文件时，判断磁盘剩余空间是否小于文件大小的两倍
     * @param fileSize 文件大小
     * @return  true:空间不足；false：空间足够
     */
    private boolean sdcardIsFull(long fileSize){
        // A 50 MB file needs at least 100 MB free; with 99 MB free this returns true and the
        // import is skipped.
        long sdCardSize = UserDirHelper.getSdFreeByteSize();
        if(sdCardSize < 2 * fileSize){
            // 空间不足
            return true;
        }
        return false;
    }
}
