package com.midero.uplus.utils;

import android.text.TextUtils;

import biz.source_code.miniTemplator.MiniTemplator;
import biz.source_code.miniTemplator.MiniTemplatorCache;

import com.midero.uplus.business.UserDirHelper;
import com.midero.uplus.datecollection.DataCollectionHelper;
import com.midero.uplus.model.Knowledge;
import com.midero.uplus.webview.minitemplate.MTAnnotionUtils;
import com.midero.uplus.webview.minitemplate.MTProblemModel;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

public class HtmlCreateUtil {

    protected final static String TAG = HtmlCreateUtil.class.getSimpleName();
    private static Map<String, String> mtStrMap = new HashMap<String, String>();
    private static MiniTemplatorCache mtCache = new MiniTemplatorCache();

    private static MiniTemplator getMiniTemplatorFromAssets(String templatePath) throws Exception {
        String mtStr = getMtStr(templatePath);
        MiniTemplator.TemplateSpecification ts = new MiniTemplator.TemplateSpecification();
        ts.charset = Charset.forName("utf-8");
        ts.templateText = mtStr;
        return mtCache.get(ts);
    }

    private static String getMtStr(String templatePath) {
        String mtStr = mtStrMap.get(templatePath);
        if (TextUtils.isEmpty(mtStr)) {
            mtStr = UserDirHelper.getStrFromAssetsFile(templatePath);
            mtStrMap.put(templatePath, mtStr);
        }
        return mtStr;
    }

    public static String object2HtmlFromAssets(Object obj, String templatePath) {
        String result = "";
        try {
            MiniTemplator mt = getMiniTemplatorFromAssets(templatePath);
            MTAnnotionUtils.appendMT(mt, obj);
            result = mt.generateOutput();
        } catch (MiniTemplator.TemplateSyntaxException e) {
            e.printStackTrace();
            DataCollectionHelper.saveException("34");
        } catch (IOException e) {
            e.printStackTrace();
            DataCollectionHelper.saveException("35");
        } catch (MiniTemplator.VariableNotDefinedException e) {
            e.printStackTrace();
            DataCollectionHelper.saveException("36");
        } catch (Exception e) {
            e.printStackTrace();
            DataCollectionHelper.saveException("37 " + e.toString());
        }
        return result;
    }

    public static String getProblemHtmlContent(MTProblemModel problemModel) {

        return object2HtmlFromAssets(problemModel, "uplus.html");
    }

    /**
     * 包knowledge转换成html
     */
    public static String knowledgeToHtml(Knowledge knowledge) {
        String result = null;
        try {
            MiniTemplator mt = getMiniTemplatorFromAssets("knowledge.html");
            createKnowledgeHtml(mt, knowledge);
            result = mt.generateOutput();
        } catch (MiniTemplator.TemplateSyntaxException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private static void createKnowledgeHtml(MiniTemplator mt, Knowledge knowledge) throws Exception {
        // 知识点名称
        mt.setVariable(HtmlConstant.MTKnowledgeVariable.NAME, knowledge.getName());
        if (TextUtils.isEmpty(knowledge.getId())) {
            // 没有实体知识点
            mt.addBlock(HtmlConstant.MTKnowledgeBlock.OFFLINE_BLOCK);
        } else {
            MTAnnotionUtils.appendMT(mt, knowledge);
            //判断是否存在提示信息
            if (!TextUtils.isEmpty(knowledge.getTip())) {
                mt.addBlock("tips_block");
            }
        }
    }
}
