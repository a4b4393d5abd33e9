/*
 * Fetches the app's enable-parameters configuration, merges it with the locally stored copy and
 * saves the result as JSON under "server_new_config". On success, request reads the previous copy
 * first, marks new and updated tools, and clears today's event reminders when the home event list
 * changed. It also carries over the closed state of the home notice and the praise dialog before
 * saving. getConfig and getConfigOrNull read the same key back and differ only in returning an
 * empty AndroidConfig or null when nothing usable is stored.
 */
package com.valsarel.assistant.bean.server_config;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.valsarel.assistant.MyApplication;

import app.support.JsonWrapper;
import app.support.Logger;
import app.support.SpHelper;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import app.api.ApiClient;
import app.api.ApiUrls;
import app.api.RequestParams;

/**
 * 服务器全局配置参数
 */
public class ServerConfigUtil implements Serializable {


    private static ServerConfigUtil instance;

    /**
     * Created on the first call. The object holds no state, so every call works on shared
     * preferences.
     */
    public static ServerConfigUtil getInstance() {
        if (instance == null) {
            instance = new ServerConfigUtil();
        }

        return instance;
    }

    /**
     * 获取本地的配置文件
     */
    public AndroidConfig getConfig(Context mContext) {
        // Starts as an empty default, so a missing key or a Gson exception yields empty defaults
        // rather than null.
        AndroidConfig config = new AndroidConfig();
        try {
            String configStr = SpHelper.getInstance(mContext).getString("server_new_config");
            if (!TextUtils.isEmpty(configStr)) {
                Gson gson = new Gson();
                config = gson.fromJson(configStr, AndroidConfig.class);
                return config;
            }
        } catch (Exception e) {

        }
        return config;
    }

    /**
     * Same read as getConfig but through the application context. It returns null when nothing is
     * stored or parsing throws, which lets request tell a first run from a refresh.
     */
    public AndroidConfig getConfigOrNull() {
        try {
            String configStr = SpHelper.getInstance(MyApplication.instance).getString("server_new_config");
            if (!TextUtils.isEmpty(configStr)) {
                return new Gson().fromJson(configStr, AndroidConfig.class);
            }
        } catch (Exception e) {

        }
        return null;
    }


    /**
     * 获取全局配置
     */
    public void request(Runnable runnable) {
        RequestParams params = new RequestParams();
        String json = params.buildSignedJson();
        ApiClient client = new ApiClient();
        client.requestAsyncWithError(ApiUrls.getAppEnableParamsUrl, json, response -> {
            JsonWrapper wrapper = new JsonWrapper(response);
            String scJson = wrapper.getJson().optString("android");
            Logger.debug("全局配置：\n" + scJson);

            // Read before saveConf below overwrites the key, because it is the only source of the
            // user's close flags.
            AndroidConfig config_old = getConfigOrNull();
            AndroidConfig config_parsed = new Gson().fromJson(scJson, AndroidConfig.class);


            // Changes config_parsed in place and returns that same object, or null if the marking
            // throws.
            AndroidConfig config_new = checkNewTool(config_old, config_parsed);
            // Example: stored ids [3, 5] and new ids [3, 6] have the same size, so the loop
            // compares index by index and clears at index 1. Three stored ids against two new ones
            // clear at once.
            if (config_old != null && config_parsed != null) {
                //服务器返回的秒杀提醒时间
                if (config_old.home_event_list.size() != config_parsed.home_event_list.size()) {
                    clearHomeEventSetting();
                } else {
                    for (int i = 0; i < config_parsed.home_event_list.size(); i++) {
                        if (Integer.parseInt(config_old.home_event_list.get(i).id) != Integer.parseInt(config_parsed.home_event_list.get(i).id)) {
                            clearHomeEventSetting();
                        }
                    }
                }
            }

            // Order matters: both merges read config_old, which still holds the previous copy
            // because nothing has been saved yet.
            config_new = checkNoticeClose(config_old, config_new);
            config_new = checkHaopingClose(config_old, config_new);

            // Gson yields null for an empty section, and in that case nothing is written and the
            // previous copy stays.
            if (config_parsed != null) {
                saveConf(config_new);
            }
            if (runnable != null) {
                runnable.run();
            }
        }, error -> {
            if (runnable != null) {
                runnable.run();
            }
        });
    }

    /**
     * 清空当天的首页活动提醒设置
     */
    private void clearHomeEventSetting() {
        // Keys are today's date (default time zone) plus a suffix; only today's four keys, those
        // that DoubleElevenDialog counts, are removed, and entries under earlier dates stay.
        Date now = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String nowStr = simpleDateFormat.format(now);
        String tb_key = nowStr+"tb";
        String jd_key = nowStr+"jd";
        String pdd_key = nowStr+"pdd";
        String close_key = nowStr+"close";
        SpHelper spHelper = SpHelper.getInstance(MyApplication.instance);
        spHelper.remove(tb_key);
        spHelper.remove(jd_key);
        spHelper.remove(pdd_key);
        spHelper.remove(close_key);
    }


    /**
     * Flags tool buttons by exact title: titles in the first list get is_new "1", and those in the
     * second get is_update "1". If the previous config has a tool with the same title whose
     * has_close is "1", the new item takes has_close "1" and its flag goes back to "0", so a
     * dismissed badge stays hidden. Example: a new "京东尾款" with stored has_close "1" ends with
     * is_new "0" and has_close "1". Any exception is logged and null is returned.
     */
    private AndroidConfig checkNewTool(AndroidConfig oldConf, AndroidConfig newConf) {
        try {
            //工具按钮名称必须与接口设置相同
            String[] newToolName = new String[]{"淘宝尾款", "京东尾款", "尖货抽签", "延时校准"};
            String[] updateToolName = new String[]{"预约购买", "悬浮点击", "毫秒时钟", "多商品购买"};
            if (newConf != null) {
                ArrayList<HomeEnterItemBean> utils = newConf.utils;
                if (utils != null && utils.size() > 0) {
                    for (HomeEnterItemBean itemBean : utils) {
                        // The bound 4 matches the length of both title arrays; adding a name to
                        // either array needs this bound changed too.
                        for (int i = 0; i < 4; i++) {
                            String toolName = newToolName[i];
                            if (itemBean != null && !TextUtils.isEmpty(itemBean.title) && itemBean.title.equals(toolName)) {
                                itemBean.is_new = "1";
                                //触发了是NEW,需要检查本地配置，是否关闭
                                if (oldConf != null) {
                                    ArrayList<HomeEnterItemBean> oldUtils = oldConf.utils;
                                    if (oldUtils != null && oldUtils.size() > 0) {
                                        for (HomeEnterItemBean oldItemBean : oldUtils) {
                                            if (oldItemBean != null && !TextUtils.isEmpty(oldItemBean.title) && oldItemBean.title.equals(toolName)) {
                                                String has_close = oldItemBean.has_close;
                                                if ("1".equals(has_close)) {
                                                    itemBean.has_close = "1";
                                                    itemBean.is_new = "0";
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        //更新配置
                        for (int i = 0; i < 4; i++) {
                            String toolName2 = updateToolName[i];
                            if (itemBean != null && !TextUtils.isEmpty(itemBean.title) && itemBean.title.equals(toolName2)) {
                                itemBean.is_update = "1";
                                //触发了更新,需要检查本地配置，是否关闭
                                if (oldConf != null) {
                                    ArrayList<HomeEnterItemBean> oldUtils = oldConf.utils;
                                    if (oldUtils != null && oldUtils.size() > 0) {
                                        for (HomeEnterItemBean oldItemBean : oldUtils) {
                                            if (oldItemBean != null && !TextUtils.isEmpty(oldItemBean.title) && oldItemBean.title.equals(toolName2)) {
                                                String has_close = oldItemBean.has_close;
                                                if ("1".equals(has_close)) {
                                                    itemBean.has_close = "1";
                                                    itemBean.is_update = "0";
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            return newConf;
        } catch (Exception e) {
            Log.d("AssistantDebug", "checkNewTool e = " + e);
        }

        return null;
    }


    /**
     * Copies the stored praise_has_close into the new home config. If either config or either home
     * is null, the NullPointerException is swallowed and the server's value stands.
     */
    private AndroidConfig checkHaopingClose(AndroidConfig oldConf, AndroidConfig newConf) {
        try {
            //需要根据别的设置，判断是否需要关闭好评弹框
            String praise_has_close = oldConf.home.praise_has_close;
            newConf.home.praise_has_close = praise_has_close;
        } catch (Exception e) {

        }
        return newConf;
    }


    /**
     * Keeps the home notice's closed state only while its id is unchanged. Example: stored id "12"
     * with has_close "1" and new id "12" gives "1", while new id "13" gives "0". A null anywhere
     * on either path ends in a swallowed exception, which leaves the server's value.
     */
    private AndroidConfig checkNoticeClose(AndroidConfig oldConf, AndroidConfig newConf) {
        try {
            //需要根据别的设置，判断是否需要关闭 主页消息的关闭
            String id = newConf.notice.home.id;
            if (id.equals(oldConf.notice.home.id)) {
                String has_close = oldConf.notice.home.has_close;
                newConf.notice.home.has_close = has_close;
            } else {
                newConf.notice.home.has_close = "0";
            }
        } catch (Exception e) {

        }
        return newConf;
    }


    /**
     * Serializes the whole config, merged close flags included, over the previous copy; failures
     * are only printed.
     */
    public void saveConf(AndroidConfig config) {

        try {
            Gson gson = new Gson();
            String json = gson.toJson(config);
            SpHelper.getInstance(MyApplication.instance).putString("server_new_config", json);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
