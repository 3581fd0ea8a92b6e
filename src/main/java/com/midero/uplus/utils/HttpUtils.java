package com.midero.uplus.utils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class HttpUtils {
    private static final String TAG = HttpUtils.class.getSimpleName();

    // 编码字符集
    private static final String ENCODING_CHARSET = "UTF-8";

    // URL参数连接字符
    private static final char PARAM_JOIN_CHAR = '&';

    // 第一个参数字符
    private static final char PARAM_QUERY_CHAR = '?';

    /**
     * URL参数
     */
    public static String getUrlParams(Map<String, String> mapParams) {
        String paramStr = "";
        if (!UplusUtils.isEmpty(mapParams)) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            Set<String> keySet = mapParams.keySet();
            for (String key : keySet) {
                String value = mapParams.get(key);
                params.add(new BasicNameValuePair(key, value));
            }
            paramStr = URLEncodedUtils.format(params, ENCODING_CHARSET);
        }
        return paramStr;
    }

    public static String getUrlWithParams(String url, Map<String, String> mapParams) {
        String str_Url = url;
        if ( !TextUtils.isEmpty(str_Url)) {
            String paramsStr = getUrlParams(mapParams);
            if ( !TextUtils.isEmpty(paramsStr)) {
                int index = str_Url.indexOf(PARAM_QUERY_CHAR);
                if (0 > index) {
                	str_Url += PARAM_QUERY_CHAR;
                } else {
                	str_Url += PARAM_JOIN_CHAR;
                }
                str_Url += paramsStr;
            }
        }
        LogUtil.d(TAG, "getUrlWithParams url:" + str_Url);
        return str_Url;
    }
}
