package com.elvevik.gou.umeng.a;

/**
 * 升级状态监听器
 */
public interface UpdateCallback {

    /**
     * 开始升级
     */
    void onStart();

    /**
     * 正在升级
     *
     * @param percent 下载进度
     */
    void onStatus(int percent);

    /**
     * 升级完成
     *
     * @param status 下载结果状态
     */
    void onResult(int status, String installFilePath);
}
