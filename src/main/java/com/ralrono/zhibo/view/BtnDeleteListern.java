package com.ralrono.zhibo.view;

/**
 * SlidListView 删除按钮点击监听
 */
public interface BtnDeleteListern {
    /**
     * @param index 被删除行的位置
     */
    void deleteOnCliclListern(int index);
}
