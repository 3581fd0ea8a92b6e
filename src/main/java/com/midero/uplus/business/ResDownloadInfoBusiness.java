/*
 * Stores and reads resource download records through the user database's DAO. Each insert, update
 * or delete starts a user transaction, does the DAO call, commits, and ends the transaction in a
 * finally block. If the DAO call fails, commitUser is skipped, endUserTransaction still runs, and
 * no exception reaches the caller. Reads go straight to the DAO without a transaction.
 * getAllResources never returns null, and getResourceById may change the returned record's status.
 */
package com.midero.uplus.business;

import com.midero.uplus.dao.Constant;
import com.midero.uplus.dao.DaoManager;
import com.midero.uplus.dao.ResDownloadInfoDao;
import com.midero.uplus.model.ResDownloadInfo;
import com.midero.uplus.service.SingleDownloadManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载资源管理
 */
public class ResDownloadInfoBusiness {

    public ResDownloadInfoBusiness() {
    }

    public void addResource(ResDownloadInfo downloadInfo) {
        DaoManager manager = DaoManager.getInstance();
        // The transaction must start before the DAO call and is ended in finally, so each start is
        // paired with exactly one end.
        manager.startUserTransaction();
        try {
            ResDownloadInfoDao resourceDao = manager.getResDownloadInfoDao();
            resourceDao.insert(downloadInfo);
            manager.commitUser();
        } catch (Exception e) {
            // Only this method prints the failure; update and delete drop it without output.
            e.printStackTrace();
        } finally {
            manager.endUserTransaction();
        }
    }

    public void updateResource(ResDownloadInfo downloadInfo) {
        DaoManager manager = DaoManager.getInstance();
        manager.startUserTransaction();
        try {
            ResDownloadInfoDao resourceDao = manager.getResDownloadInfoDao();
            resourceDao.update(downloadInfo);
            manager.commitUser();
        } catch (Exception e) {
        } finally {
            manager.endUserTransaction();
        }
    }

    public List<ResDownloadInfo> getAllResources() {
        ResDownloadInfoDao resourceDao = DaoManager.getInstance().getResDownloadInfoDao();
        List<ResDownloadInfo> resList = resourceDao.getAllResources();
        // A null DAO result becomes an empty list, so callers can iterate without a null check.
        if (resList == null) {
            resList = new ArrayList<ResDownloadInfo>();
        }
        return resList;
    }

    public void deleteResourceById(String resId){
        DaoManager manager = DaoManager.getInstance();
        manager.startUserTransaction();
        try {
            ResDownloadInfoDao resourceDao = manager.getResDownloadInfoDao();
            resourceDao.delete(resId);
            manager.commitUser();
        } catch (Exception e) {
        } finally {
            manager.endUserTransaction();
        }
    }

    /**
     * 根据资源id获得资源文件
     * @param resourceId 资源ID
     * @return 资源文件
     */
    public ResDownloadInfo getResourceById(String resourceId){
        ResDownloadInfoDao resourceDao = DaoManager.getInstance().getResDownloadInfoDao();
        ResDownloadInfo info = resourceDao.getResourceById(resourceId);
        // A record marked as running whose id the download manager reports as a downloading task
        // is returned with the stopped status. The change is made only on the returned object and
        // is not written back to the DAO.
        if (info != null && info.getStatus() == Constant.DOWNLOAD_RUN && SingleDownloadManager.getInstance().isDownloadingTask(info.getId()))
        {
            info.setStatus(Constant.DOWNLOAD_STOP);
        }
        return info;
    }

    public void updateResourceNewOrOld(String downloaderId,int newOld){
        ResDownloadInfoDao resourceDao = DaoManager.getInstance().getResDownloadInfoDao();
        resourceDao.updateResourceNewOrOld(downloaderId,newOld);
    }

    /**
     * 获取需要更新的资源
     * @return
     *  */
    public  List<ResDownloadInfo> getNeedUpdateRes(){
        ResDownloadInfoDao resourceDao = DaoManager.getInstance().getResDownloadInfoDao();
        return resourceDao.getNeedUpdateRes();
    }

}
