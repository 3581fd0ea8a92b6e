/*
 * Builds download URLs by appending a fixed folder, the id and an extension to
 * UplusConfig.FILE_URL. Package JSON, knowledge, topic and paper zips, and head picture paths each
 * have their own method.
 */
package com.midero.uplus.business;

import android.text.TextUtils;

import com.midero.uplus.utils.UplusConfig;

/**
 * 用户的服务器请求的URL地址的网数
 */
public class UserUrlHelper {
    /**
     * 获取资源文件地址
     *
     * @param packageId
     * @return
     */
    public static String getPackageJsonUrl(String packageId) {
        return UplusConfig.FILE_URL + "/ztmomo/entity/chapter3.0/" + packageId + ".json";
    }

    public static String getKnowledgeEntityUrl(String id) {
        return UplusConfig.FILE_URL + "/ztmomo/entity/knowledge/" + id + ".zip";
    }

    public static String getProblemEntityUrl(String id) {
        return UplusConfig.FILE_URL + "/ztmomo/entity/topic/" + id + ".zip";
    }

    public static String getPaperEntityUrl(String id) {
        return UplusConfig.FILE_URL + "/ztmomo/entity/paper/" + id + ".zip";
    }

    public static String getHeadPicUrl(String url) {
        // Null or empty input gives "" rather than the bare base URL; other input is appended
        // unchanged, e.g. /a.png gives FILE_URL/a.png.
        return TextUtils.isEmpty(url) ? "" : UplusConfig.FILE_URL + url;
    }
}
