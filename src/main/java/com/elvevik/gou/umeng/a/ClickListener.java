package com.elvevik.gou.umeng.a;

/**
 * 提示框点击事件监听器
 */
public interface ClickListener {
    /**
     * 点击后的动作
     *
     * @param status <ul>
     *               <li>5，点击升级按钮</li>
     *               <li>6，点击取消或关闭按钮</li>
     *               <li>7，点击忽略按钮</li>
     *               </ul>
     */
    void onClick(int status);
}
