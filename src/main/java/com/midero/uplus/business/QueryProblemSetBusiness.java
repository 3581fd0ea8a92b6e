/*
 * Wraps the problem-set DAO from DaoManager's singleton so callers can fetch, insert, hide and
 * delete problem sets, count medals and practice progress, and read exercise records from a
 * per-phase JSON file. The exercise path first asks the DAO for an unanswered set under a parent
 * id. When there is none, it builds a fresh set by randomly sampling problem ids from all preset
 * sets under that parent. Several query methods return null or zero for an empty package or
 * chapter id before touching the DAO. No state is kept between calls, and each method looks the
 * DAO up again.
 */
package com.midero.uplus.business;

import android.text.TextUtils;

import com.midero.uplus.dao.DaoManager;
import com.midero.uplus.dao.ExerciseRecordJsonDao;
import com.midero.uplus.dao.ProblemDao;
import com.midero.uplus.dao.ProblemSetDao;
import com.midero.uplus.model.ExerciseRecord;
import com.midero.uplus.model.PackageCategoryType;
import com.midero.uplus.model.Problem;
import com.midero.uplus.model.ProblemSet;
import com.midero.uplus.utils.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

/**
 * 查询问题集合
 */
public class QueryProblemSetBusiness {
    /**
     * Log tag, used by getChapterPracticeNum.
     */
    private static final String TAG = QueryProblemSetBusiness.class.getSimpleName();

    public void insert(ProblemSet problemSet) {
        DaoManager.getInstance().getProblemSetDao().insert(problemSet);
    }

    public void updateVisiFlag(ProblemSet problemSet){
        if(problemSet!=null){
            // The flag is always written as 0, whatever the set currently holds; a null set is
            // ignored without touching the DAO.
            DaoManager.getInstance().getProblemSetDao().updateVisiFlag(problemSet.getId(), 0);
        }
    }

    public void delete(String problemSetId) {
        DaoManager.getInstance().getProblemSetDao().delete(problemSetId);
    }


    /**
     * Returns null for an empty list. Otherwise it pools the distinct ids of every preset, so
     * duplicates across presets merge, and draws from that pool at random until it holds as many
     * distinct ids as the first preset has. For example, presets {a,b,c} and {c,d,e} give the pool
     * {a,b,c,d,e}, and draws continue until three distinct ids are collected, such as {b,d,e}.
     */
    private ProblemSet generateProblemSet(List<ProblemSet> presetedProblemSet) {
        ProblemSet problemSet = null;
        if (presetedProblemSet.size() == 0) {
            problemSet = null;
        } else {
            Set<String> idSet = new HashSet<String>();
            for (int i = 0; i < presetedProblemSet.size(); i++) {
                for (String id : presetedProblemSet.get(i).getProblemIds()) {
                    idSet.add(id);
                }
            }
            String[] presetedId = idSet.toArray(new String[idSet.size()]);
            // The target size comes from the first preset only. The loop below ends only once
            // tempSet reaches this many distinct ids, so the pool must hold at least that many.
            int size = presetedProblemSet.get(0).getProblemIds().length;
            Set<String> tempSet = new HashSet<String>();

            Random r = new Random();
            while (tempSet.size() < size) {
                int i = r.nextInt(presetedId.length);
                tempSet.add(presetedId[i]);
            }
            // The result copies the first preset's other fields, gets a new id, and takes its
            // problem ids in HashSet order rather than draw order.
            problemSet = new ProblemSet(presetedProblemSet.get(0));
            // A random UUID with its dashes removed gives a 32-character hex id.
            problemSet.setId(UUID.randomUUID().toString().replace("-", ""));
            problemSet.setProblemIds(tempSet.toArray(new String[size]));
        }
        return problemSet;
    }


    public ProblemSet GetProblemSet(String problemSetId) {
        return DaoManager.getInstance().getProblemSetDao().getProblemSet(problemSetId);
    }

    public List<ProblemSet> getProblemSet(String[] problemSetIds) {
        return DaoManager.getInstance().getProblemSetDao().getProblemSet(problemSetIds);
    }

    /**
     * The section id is passed to the DAO as the parent id.
     */
    public ProblemSet getSyncProblemSetBySectionId(String sectionId,int difficultyType){
        return DaoManager.getInstance().getProblemSetDao().getProblemSetByParentId(sectionId,difficultyType);
    }

    /**
     * 从本地找没有回答的问题集合，没有得到一个新问题集合
     *
     * @param parentId
     * @return
     */
    public ProblemSet GetUnansweredProblemSetForExercise(String parentId) {
        ProblemSetDao problemSetDao = DaoManager.getInstance().getProblemSetDao();
        // A stored unanswered set takes priority, so an exercise in progress is resumed rather
        // than replaced.
        ProblemSet problemSet = problemSetDao.getUnansweredProblemSet(parentId);
        if (problemSet == null) {
            List<ProblemSet> presetedProblemSet = problemSetDao.getAllPresetProblemSet(parentId);
            // The generated set is only returned and is not inserted here. It is null when the
            // parent has no presets.
            problemSet = generateProblemSet(presetedProblemSet);
        }
        return problemSet;
    }

    public List<ExerciseRecord> getExerciseRecords(int phaseType) {
        // A new JSON DAO over the phase's record file is built on each call, so nothing is cached
        // between reads.
        File file = UserDirHelper.getExerciseRecordFile(phaseType);
        ExerciseRecordJsonDao jsonDao = new ExerciseRecordJsonDao(file);
        List<ExerciseRecord> exerciseRecords = jsonDao.getExerciseRecords();
        return exerciseRecords;
    }


    /**
     * 最近一次回答的问题集合
     *
     * @return
     */
    public ProblemSet getLatestAnsweredProblemSet()
    {
        return DaoManager.getInstance().getProblemSetDao().getLatestAnsweredExaminationProblemSet();
    }

    /**
     * 检查问题集合中每个问题的本地文件是否都存在
     */
    public boolean checkProblemSet(ProblemSet problemSet) {
        boolean success = false;
        if (problemSet != null) {
            ProblemDao problemDao = DaoManager.getInstance().getProblemDao();
            // The DAO is given the set's problem ids along with the set id and package id.
            List<Problem> problemList = problemDao.getAllProblemByIds(problemSet.getProblemIds(), problemSet.getId(), problemSet.getPackageId());
            if (problemList != null) {
                File problemSetFile = null;
                for (Problem problem : problemList) {
                    problemSetFile = UserDirHelper.getProblemEntityFile(problem.getId());
                    if (!problemSetFile.exists()) {
                        return false;
                    }
                }
                // True when every listed problem has its entity file on disk, including when the
                // list is empty; a null set or null list falls through to false.
                return true;
            }
        }
        return success;
    }

    public int[] getSyncMedalNum(int phaseType) {
        int[] medalCount = {0, 0, 0};
        ProblemSetDao dao = DaoManager.getInstance().getProblemSetDao();
        // Only exercise-package sets for the given phase are counted; the -1 is passed through to
        // the DAO as given.
        List<ProblemSet> problemSetList = dao.getAllProblemSetByCategoryType(PackageCategoryType.EXERCISE_PACKAGE,phaseType,-1);
        for (ProblemSet temp : problemSetList) {
            if (temp != null) {
                // Points lost decide the medal: index 0 for none lost, 1 for one lost, 2 for two
                // lost. For example, fullMark 10 and score 9 give errorNum 1 and add to index 1.
                // Sets that lost three or more points are not counted, and null entries are
                // skipped.
                int errorNum = temp.getFullMark() - temp.getScore();
                if (errorNum == 0) {
                    medalCount[0] += 1;
                } else if (errorNum == 1) {
                    medalCount[1] += 1;
                } else if (errorNum == 2) {
                    medalCount[2] += 1;
                }
            }
        }
        return medalCount;
    }


    public List<String> getAreas() {
        ProblemSetDao problemSetDao = DaoManager.getInstance().getProblemSetDao();
        // Areas are gathered across both entrance-examination and real-paper packages.
        return problemSetDao.getAreasByCategoryType(new Integer[]{PackageCategoryType.ENTRANCE_EXAMINATION_PACKAGE, PackageCategoryType.REAL_PAPER_PACKAGE});
    }

    public List<ProblemSet> getRealExamProblemSetsByArea(String areaName, int categoryType) {
        ProblemSetDao problemSetDao = DaoManager.getInstance().getProblemSetDao();
        List<ProblemSet> problemSets = null;
        // A null area gives an empty list without a query; an empty string is still passed to the
        // DAO.
        if (areaName == null) {
            problemSets = new ArrayList<ProblemSet>();
        } else {
            problemSets = problemSetDao.getAllProblemSetByTypeAndArea(areaName, new Integer[]{categoryType});
        }
        return problemSets;
    }

    public Map<String, Integer[]> getProblemSetMedalMap(String packageId, int difficultyType) {
        Map<String, Integer[]> result = null;
        // An empty or null package id returns null rather than an empty map, so callers must check
        // for null.
        if (TextUtils.isEmpty(packageId)) {
            return result;
        }
        ProblemSetDao problemSetDao = DaoManager.getInstance().getProblemSetDao();
        result = problemSetDao.getProblemSetMedalNum(packageId, difficultyType);
        return result;
    }

    /**
     * 获取相关小节正在智能练习的全部小节ids
     *
     * @param packageId      教材id
     * @param difficultyType 难度
     * @param phaseType      版本
     * @return
     */
    public List<String> getPracticingProbemSetIds(String packageId, int difficultyType, int phaseType) {
        List<String> practingProblemSetIds = null;
        if (TextUtils.isEmpty(packageId)) {
            return practingProblemSetIds;
        }
        ProblemSetDao problemSetDao = DaoManager.getInstance().getProblemSetDao();
        practingProblemSetIds = problemSetDao.getAllPracticParentIds(packageId, difficultyType, phaseType);

        return practingProblemSetIds;
    }

    public int getChapterPracticeNum(String chapterId, String packageId, int difficultyType) {
        int sum = 0;
        // The three inputs are logged before the guard, so calls that return 0 early are still
        // traced.
        LogUtil.i(TAG, "getChapterPracticeNum chapterId:" + chapterId);
        LogUtil.i(TAG, "getChapterPracticeNum packageId:" + packageId);
        LogUtil.i(TAG, "getChapterPracticeNum difficultyType:" + difficultyType);

        if (TextUtils.isEmpty(chapterId) || TextUtils.isEmpty(packageId)) {
            return sum;
        }
        ProblemSetDao problemSetDao = DaoManager.getInstance().getProblemSetDao();
        sum = problemSetDao.getChapterPracticesNum(chapterId, packageId, difficultyType);
        return sum;
    }

    public List<String> getAllHaveProblemSetSectionIds(String packageId, String chapterId, int difficultyType) {
        ProblemSetDao problemSetDao = DaoManager.getInstance().getProblemSetDao();
        // Unlike its neighbours, this has no empty-id guard, and packageId and chapterId go
        // straight to the DAO.
        List<String> hasProblemSetSectionIds = problemSetDao.getAllHaveInfoSectionIds(packageId, chapterId, difficultyType);
        return hasProblemSetSectionIds;
    }

    /**
     * 获取小节智能练习进度集合
     *
     * @param packageId      教材id
     * @param difficultyType 难度
     * @return
     */
    public Map<String, Integer> getSectionPracticesNum(String packageId, int difficultyType) {
        Map<String, Integer> result = null;
        // An empty or null package id returns null, not an empty map.
        if (TextUtils.isEmpty(packageId)) {
            return result;
        }
        ProblemSetDao problemSetDao = DaoManager.getInstance().getProblemSetDao();
        result = problemSetDao.getSectionPracticesNum(packageId, difficultyType);
        return result;
    }
}
