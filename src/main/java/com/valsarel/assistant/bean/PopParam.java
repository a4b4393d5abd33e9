/*
 * Settings for the click popup, kept together in one serializable object. Sizes and offsets are
 * ints, the text size is a float and times are longs.
 */
package com.valsarel.assistant.bean;

import java.io.Serializable;

/**
 * 点击显示的信息
 */

public class PopParam implements Serializable {
    //模式
    public int mode;
    public int scale;
    public String shop;
    public long t2_t4;
    public long cha;
    //皮肤参数
    public int skinResId;
    //取消按钮的宽度
    public int cancelW;
    //图标宽
    public int iconW;
    //文字大小
    public float textSize;
    //偏移的像素
    public int offset;
    //是否显示毫秒
    public boolean isShowMs;
    //点击次数
    public int clickCount;
    //是否自动
    public boolean isAuto;

    public long endTime;
    public int pW;
    public int pH;
}
