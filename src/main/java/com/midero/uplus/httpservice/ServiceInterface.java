package com.midero.uplus.httpservice;

/**
 * 标记向服务器请求数据的业务类
 */
public interface ServiceInterface {
}
