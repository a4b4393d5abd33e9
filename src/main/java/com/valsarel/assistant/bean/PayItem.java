/*
 * A purchase option. The prices are display strings, and user_level is the level this option
 * corresponds to.
 */
package com.valsarel.assistant.bean;

import java.io.Serializable;

public class PayItem implements Serializable {
    //支付标题
    public String title = "连续包年";
    //显示的折扣后金额
    public String price = "30.0";
    //显示的原价/删除线价格
    public String ori_price = "99";
    //支付ID
    public String pay_id = "ff_final_68";
    //对应的用户等级
    public int user_level = 3;
}
