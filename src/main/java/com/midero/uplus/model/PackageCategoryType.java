package com.midero.uplus.model;

/**
 * 包类型
 *
 */
public interface PackageCategoryType {
    // 任意类型包
    int ANY_TYPE_PACKAGE = -1;
    // 练习包
    int EXERCISE_PACKAGE = 922;
    // 章节考试包
    int UNIT_EXAMINATION_PACKAGE = 923;
    // 期中期末考试包
    int TERM_EXAMINATION_PACKAGE = 924;
    // 中、高考试卷包
    int ENTRANCE_EXAMINATION_PACKAGE = 925;
    // 真题包
    int REAL_PAPER_PACKAGE = 926;
    // 知识卡片包
    int KNOWLEDGE_CARD_PACKAGE = 600001;
}
