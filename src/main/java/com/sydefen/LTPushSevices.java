/*
 * Runs a push notification SDK through one shared instance. It builds a device token, prepares an
 * alarm-setting request bean, passes address and start/stop commands to PushServices, and sends
 * push on/off settings through NetRequest. A PushInit overload must run before the push-setting
 * methods, because init creates the alarmBean they all write into. ActionStart must run before the
 * add/delete connection methods, because it stores the Context they need. Each push-setting call
 * passes the same isSDKVerify gate and bumps verifyCount, which triggers userAuth from time to
 * time; its asynchronous callback is what changes isSDKVerify.
 */
package com.sydefen;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.sydefen.entity.CompanyVersion;
import com.sydefen.entity.PushAddress;
import com.sydefen.net.BeanCollections;
import com.sydefen.net.INetResponse;
import com.sydefen.net.NetRequest;
import com.sydefen.service.LogService;
import com.sydefen.service.PushServices;
import com.sydefen.utils.PreferenceUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;

/**
 * All state lives in instance fields of the one singleton, so every caller reads and changes the
 * same token, language, request bean and counter.
 */
public class LTPushSevices {
    private static final String TAG = "LTPushSevices";
    /**
     * Re-check interval while verified. userAuth resets verifyCount to 0 and the caller then
     * increments it, so auth runs on the 1st, 6th, 11th push call and so on.
     */
    private static final int ReVerifyNum = 5;
    /**
     * Re-check interval while not verified. With the same reset-then-increment order, auth runs on
     * every second call (count 0, then 2, then 2 again after each reset).
     */
    private static final int FailReVerifyNum = 2;
    /**
     * volatile makes the double-checked locking in getSingleton publish a fully constructed
     * instance to other threads.
     */
    private static volatile LTPushSevices singleton;//单例

    /**
     * Starts true, so push calls go out before any auth answer arrives. Only the userAuth callback
     * sets it false, on any code other than 1 or -1.
     */
    private boolean isSDKVerify = true;//sdk是否通过了验证
    /**
     * Null until init runs; the push-setting methods dereference it, so one of the PushInit
     * overloads has to be called first.
     */
    private BeanCollections.AlarmSetBean alarmBean;//推送参数
    /**
     * Set only by ActionStart. The add/delete connection methods log and return while it is still
     * null.
     */
    private Context mContext = null;
    /**
     * Counts push-setting calls since the last userAuth; each PushInit overload resets it to 0, so
     * the first push call after init triggers auth.
     */
    private int verifyCount;//验证计数
    private String packageName;
    private String appToken;
    private String language;

    private LTPushSevices() {

    }

    /**
     * The lock is taken only while the instance is still missing, and the second null check inside
     * stops two threads that both saw null from creating two instances.
     */
    public static LTPushSevices getSingleton() {
        if (singleton == null) {
            synchronized (LTPushSevices.class) {
                if (singleton == null) {
                    singleton = new LTPushSevices();
                }
            }
        }

        return singleton;
    }

    /**
     * Yields an empty string when the intent carries no LOG_STATUS extra, so callers need not test
     * for the key first.
     */
    public String getStatusMessage(Intent intent) {
        String retStr = "";
        if (intent.hasExtra("LOG_STATUS")) {
            retStr = intent.getStringExtra("LOG_STATUS");
        }

        return retStr;
    }

    /**
     * Same pattern as getStatusMessage, for the CONNECT_STATUS extra.
     */
    public String getConnectMessage(Intent intent) {
        String retStr = "";
        if (intent.hasExtra("CONNECT_STATUS")) {
            retStr = intent.getStringExtra("CONNECT_STATUS");
        }

        return retStr;
    }

    /**
     * LTSM初始化（便捷版）
     *
     * @param ctx
     */
    public void PushInit(final Context ctx) {
        String imei="";
        // The device id is tried in order: the telephony id, then the Wi-Fi MAC with its colons
        // removed, then ANDROID_ID. The first non-empty one wins; a telephony id that the system
        // refuses and the placeholder MAC that Android 6 and later give count as empty.
        TelephonyManager mTelephonyManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            imei = mTelephonyManager.getDeviceId();
        } catch (SecurityException e) {
            imei = null;
        }
        if(imei == null || imei.length() <=0){
            WifiManager wifi = (WifiManager)ctx.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifi.getConnectionInfo();
            imei = wifiInfo.getMacAddress().replace(":","");
            if (imei.equals("020000000000")) imei = null;
        }

        if(imei == null || imei.length() <= 0){
            imei = Settings.Secure.getString(
                    ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        }

        // If all three sources are empty, nothing is assigned and init is skipped, so the token,
        // language and alarmBean keep their earlier values (null on a first call).
        if(imei == null || imei.length() <= 0){
            Log.e(TAG, "Failed to initialize");
            return;
        }

        String app_name = getApplicationName(ctx);

        // Labels of 8 or more characters are cut to their first 7 characters. For example,
        // "HomeCameraApp" becomes "HomeCam", while "Cam" is kept whole.
        String app_uuid = (app_name.length()>=8)? app_name.substring(0,7):app_name;
        // The token takes the form "label/deviceid", for example "HomeCam/abc123". init later
        // splits it on "/" and expects exactly two parts.
        String uuid = app_uuid + "/" + imei.trim();

        if (LTConstants.DEBUG_MODE)
            Log.i(TAG, "本机的token是：" + uuid);

        packageName = ctx.getPackageName();
        appToken = uuid;
        language = getPushLanguage(ctx);//获取描述语言
        // Resetting here makes the next push-setting call run userAuth, because 0 % 5 == 0.
        verifyCount = 0;

        init(ctx);
    }

    /**
     * LTSM初始化（便捷版2）
     *
     * @param ctx
     * @param token
     */
    public void PushInit(final Context ctx, String token) {
        // The caller's token is used as given. init stores the app_name and phone_imei preferences
        // only if the token contains exactly one "/", but the request bean is built either way.
        packageName = ctx.getPackageName();
        appToken = token;
        language = getPushLanguage(ctx);//获取描述语言
        verifyCount = 0;

        init(ctx);
    }

    /**
     * @param ctx
     * @param token
     * @param lang
     */
    public void PushInit(final Context ctx, String token, String lang) {
        packageName = ctx.getPackageName();
        appToken = token;
        // The caller supplies the language code directly (for example "2" for English in the list
        // above) instead of having it derived from the system locale.
        language = lang;
        verifyCount = 0;

        init(ctx);
    }

    /**
     * 手动添加地址
     *
     * @param url
     * @param port
     */
    public void AddNewConnection(String url, int port) {
        // On the custom SDK variant, addresses cannot be added at runtime and the call does
        // nothing.
        if (LTConstants.IsVersionV1()) {
            Log.w(TAG, "Invalid,This is a custom SDK");
            return;
        }
        if (mContext == null) {
            Log.e(TAG, "context is null. ");
            return;
        }

        if (LTConstants.DEBUG_MODE)
            Log.v(TAG, "action start : " + url + ":" + port);
        // The stored set is read, extended and written back. A repeated "host:port" pair collapses
        // into one entry because it is a set, and an absent preference starts from an empty set.
        Set<String> url_set = PreferenceUtil.getSetList(mContext, "url_list", new HashSet<String>());
        url_set.add(url + ":" + port);

        PreferenceUtil.putSetList(mContext, "url_list", url_set);

        PushServices.actionAddAddress(mContext);
    }

    /**
     * 手动添加地址
     *
     * @param pushUrlList
     */
    public void AddNewConnection(List<PushAddress> pushUrlList) {
        if (LTConstants.IsVersionV1()) {
            Log.w(TAG, "Invalid,This is a custom SDK");
            return;
        }
        if (mContext == null) {
            Log.e(TAG, "context is null. ");
            return;
        }

        if (LTConstants.DEBUG_MODE) {
            Log.v(TAG, "add new connect,pushUrlList size = " + pushUrlList);
        }

        Set<String> url_set = PreferenceUtil.getSetList(mContext, "url_list", new HashSet<String>());
        for (PushAddress address : pushUrlList) {
            // Entries use the same "url:port" format as the single-address overload, so an address
            // added either way matches.
            url_set.add(address.pushURL + ":" + address.pushPort);
        }

        PreferenceUtil.putSetList(mContext, "url_list", url_set);

        PushServices.actionAddAddress(mContext);

    }

    /**
     * 手动删除已存在的地址
     *
     * @param url
     * @param port
     */
    public void DeleteConnection(String url, int port) {
        if (LTConstants.IsVersionV1()) {
            Log.w(TAG, "Invalid,This is a custom SDK");
            return;
        }
        if (mContext == null) {
            Log.e(TAG, "context is null. ");
            return;
        }

        if (LTConstants.DEBUG_MODE)
            Log.v(TAG, "action delete connect : " + url + ":" + port);
        // Deletions go into a separate "url_del" set rather than being removed from "url_list";
        // PushServices is then told to act on them.
        Set<String> del_set = PreferenceUtil.getSetList(mContext, "url_del", new HashSet<String>());
        del_set.add(url + ":" + port);

        PreferenceUtil.putSetList(mContext, "url_del", del_set);

        PushServices.actionDelAddress(mContext);
    }

    public void ActionStart(final Context ctx) {
        // The context is kept for later AddNewConnection and DeleteConnection calls, which read it
        // instead of taking their own.
        mContext = ctx;
        // 启动服务
        if (LTConstants.DEBUG_MODE) {
            Log.v(TAG, "action start with: " + LTConstants.getCustomizePushUrl());
        }
        PushServices.actionStart(mContext);
    }

    /**
     * 关闭服务
     *
     * @param ctx
     */
    public void ActionStop(final Context ctx) {
        // Uses the context passed in rather than the one stored by ActionStart.
        PushServices.actionStop(ctx);
    }

    /**
     * 启动所有设备推送
     * 全文用最后一个参数back来做等处判断，其他参数是在调用接口之前准备好。
     *
     * @param dlist
     * @param back
     */
    public void openPushSever(List<BeanCollections.DeviceBean> dlist, final INetResponse back) {
        // When the feature is switched off, the method returns without calling back, so the
        // callback never fires.
        if (LTConstants.ALARM_SET_CLOSE) {
            Log.w(TAG, "This feature is not supported");
            return;
        }
        // Every device in the list is flagged "1" (on) and sent with acttype "1", the full-list
        // sync in init's notes. The push language is taken from the first device when it has a
        // non-empty one; otherwise the current plang stays.
        if (isSDKVerify) {
            for (BeanCollections.DeviceBean bean : dlist) {
                bean.setFlag("1");
            }
            alarmBean.acttype = "1";
            this.alarmBean.dlist = dlist;
            if (dlist != null && dlist.size() > 0 && dlist.get(0).language != null && !dlist.get(0).language.equals(""))
                alarmBean.plang = dlist.get(0).language;
            // The request is sent before any re-auth, so a failed auth only affects later calls,
            // not this one.
            NetRequest.getInstanse().alarmSet(alarmBean, back);
            if (verifyCount % ReVerifyNum == 0) {
                userAuth();
            }
        } else {
            Log.w("", "SDK invalid.");
            // The -10 result is delivered synchronously on the caller's thread; no request is
            // made.
            back.onResult(-10);
            if (verifyCount % FailReVerifyNum == 0) {
                userAuth();
            }
        }
        // The counter advances on both branches, which is what spaces out the userAuth calls.
        verifyCount++;
    }

    /**
     * 关闭所有设备推送
     * 全文用最后一个参数back来做等处判断，其他参数是在调用接口之前准备好。
     *
     * @param dlist
     * @param back
     */
    public void closePushSever(List<BeanCollections.DeviceBean> dlist, final INetResponse back) {
        if (LTConstants.ALARM_SET_CLOSE) {
            Log.w(TAG, "This feature is not supported");
            return;
        }
        // Same flow as openPushSever, except every device is flagged "0" (off).
        if (isSDKVerify) {
            for (BeanCollections.DeviceBean bean : dlist) {
                bean.setFlag("0");
            }
            alarmBean.acttype = "1";
            this.alarmBean.dlist = dlist;
            if (dlist != null && dlist.size() > 0 && dlist.get(0).language != null && !dlist.get(0).language.equals(""))
                alarmBean.plang = dlist.get(0).language;
            NetRequest.getInstanse().alarmSet(alarmBean, back);
            if (verifyCount % ReVerifyNum == 0) {
                userAuth();
            }
        } else {
            Log.w("", "SDK invalid.");
            back.onResult(-10);
            if (verifyCount % FailReVerifyNum == 0) {
                userAuth();
            }
        }
        verifyCount++;
    }

    /**
     * 启动单个设备推送接口
     * 全文用最后一个参数back来做等处判断，其他参数是在调用接口之前准备好。
     *
     * @param dBean
     * @param back
     */
    public void openDevicePushSever(BeanCollections.DeviceBean dBean, final INetResponse back) {
        if (LTConstants.ALARM_SET_CLOSE) {
            Log.w(TAG, "This feature is not supported");
            return;
        }
        if (isSDKVerify) {
            // A single device is wrapped in a new one-element list and sent with acttype "2"
            // (change one device's state). The bean's previous list is replaced.
            dBean.setFlag("1");

            List<BeanCollections.DeviceBean> dlist = new ArrayList<BeanCollections.DeviceBean>();
            dlist.add(dBean);
            alarmBean.acttype = "2";
            this.alarmBean.dlist = dlist;
            if (dBean.language != null && !dBean.language.equals(""))
                alarmBean.plang = dBean.language;
            NetRequest.getInstanse().alarmSet(alarmBean, back);
            if (verifyCount % ReVerifyNum == 0) {
                userAuth();
            }
        } else {
            Log.w("", "SDK invalid.");
            back.onResult(-10);
            if (verifyCount % FailReVerifyNum == 0) {
                userAuth();
            }
        }
        verifyCount++;
    }

    /**
     * 关闭单个设备推送接口
     * 全文用最后一个参数back来做等处判断，其他参数是在调用接口之前准备好。
     *
     * @param dBean
     * @param back
     */
    public void closeDevicePushSever(BeanCollections.DeviceBean dBean, final INetResponse back) {
        if (LTConstants.ALARM_SET_CLOSE) {
            Log.w(TAG, "This feature is not supported");
            return;
        }
        if (isSDKVerify) {
            // Mirror of openDevicePushSever with flag "0".
            dBean.setFlag("0");

            List<BeanCollections.DeviceBean> dlist = new ArrayList<BeanCollections.DeviceBean>();
            dlist.add(dBean);
            alarmBean.acttype = "2";
            this.alarmBean.dlist = dlist;
            if (dBean.language != null && !dBean.language.equals(""))
                alarmBean.plang = dBean.language;
            NetRequest.getInstanse().alarmSet(alarmBean, back);
            if (verifyCount % ReVerifyNum == 0) {
                userAuth();
            }
        } else {
            Log.w("", "SDK invalid.");
            back.onResult(-10);
            if (verifyCount % FailReVerifyNum == 0) {
                userAuth();
            }
        }
        verifyCount++;
    }

    /**
     * 通过设备列表设置推送类型和同步推送服务器。
     * 这个接口只能对SDK指定的key下的配置生效。
     *
     * @param dlist
     * @param back
     */
    public void setPushSever(List<BeanCollections.DeviceBean> dlist, final INetResponse back) {
        if (LTConstants.ALARM_SET_CLOSE) {
            Log.w(TAG, "This feature is not supported");
            return;
        }
        // Unlike the open/close variants, device flags are sent exactly as the caller set them.
        if (isSDKVerify) {
            alarmBean.acttype = "1";
            this.alarmBean.dlist = dlist;
            if (dlist != null && dlist.size() > 0 && dlist.get(0).language != null && !dlist.get(0).language.equals(""))
                alarmBean.plang = dlist.get(0).language;
            NetRequest.getInstanse().alarmSet(alarmBean, back);
            if (verifyCount % ReVerifyNum == 0) {
                userAuth();
            }
        } else {
            Log.w("", "SDK invalid.");
            back.onResult(-10);
            if (verifyCount % FailReVerifyNum == 0) {
                userAuth();
            }
        }
        verifyCount++;
    }

    /**
     * 更新语言<br />
     *
     * @param lang 语言包Id<br />1-中文<br />2-英文<br />3-繁体<br />4-俄语<br />5-波兰语<br />6-意大利<br />7-荷兰<br />8-克罗地亚<br
     * />9-葡萄牙<br />10-日本<br />11-埃及<br />12-希腊<br />13-越南<br />14-韩语<br />15-西班牙<br />16-德国<br />17-法国<br />18-土耳其<br />
     * @return
     */
    public LTPushSevices updateLanguage(String lang) {
        // A value set before PushInit is overwritten, because every PushInit overload assigns
        // language again and init copies it into a new bean.
        language = lang;
        if (alarmBean != null) alarmBean.plang = lang;
        return this;
    }

    /**
     * 更新推送的token
     *
     * @param token
     * @return
     */
    public LTPushSevices updateToken(String token) {
        // As with updateLanguage, a token set before PushInit is replaced by the one that PushInit
        // assigns.
        appToken = token;
        if (alarmBean != null) alarmBean.token = token;
        return this;
    }

    /**
     * 设置是否需要SDK的输出日志
     */
    public LTPushSevices setDebugMode(boolean is_show) {
        // Static flag, so it affects every later log check in the SDK, not just this instance.
        LTConstants.DEBUG_MODE = is_show;
        return this;
    }

    /**
     * 设置是否需要打开ping模式
     */
    public LTPushSevices setPingMode(boolean need_ping) {
        LTConstants.NEED_PING = need_ping;
        return this;
    }


    public LTPushSevices setVerifyMode(boolean verify, String key) {
        // The flag changes only when the key equals "LTSM"; any other key is silently ignored.
        if (key.equals("LTSM")) {
            LTConstants.NEED_VERIFY = verify;
        }
        return this;
    }

    /**
     * 开启日志功能
     *
     * @param ctx
     */
    public LTPushSevices startLogSave(final Context ctx) {
        Intent intent = new Intent(ctx, LogService.class);
        // Each call issues a new startService request for LogService.
        ctx.startService(intent);
        return this;
    }

    public LTPushSevices setCompany(final CompanyVersion version, String key) {
        // Same key check as setVerifyMode; other keys leave the company unchanged.
        if (key.equals("LTSM")) {
            LTConfigure.CURRENT_COMPANY = version;
        }
        return this;
    }

    /************自定义参数开始************/
    public LTPushSevices setUserDefinedMode(boolean is_user_def) {
        // init reads this flag, so it must be set before PushInit to have any effect.
        LTConstants.USER_DEFINITION = is_user_def;
        return this;
    }
    /************自定义参数结束************/

    public void setStatusListener(PushServices.ServiceStatusListener listener) {
        PushServices.setStatusListener(listener);
    }


    private void init(final Context ctx) {
        if (LTConstants.DEBUG_MODE)
            Log.i(TAG, "SDK 开始初始化");

        if (LTConstants.USER_DEFINITION) {
            //自定义参数初始化
            setCustomValue(ctx);
        }

        alarmBean = new BeanCollections.AlarmSetBean();
        alarmBean.acttype = "1";//操作类型 1.同步推送列表 2.修改特定设备推送状态
        alarmBean.authkey = LTConstants.getCurrentSdkKey();//SDK服务端分配唯一标识
        alarmBean.oldtoken = "";
        alarmBean.pem = "";//SDK分配的pem证书
        alarmBean.plang = language;
        alarmBean.ptype = "3";
        // The token and language are copied into the bean here; updateToken and updateLanguage
        // change both the fields and this bean.
        alarmBean.token = appToken;

        // For example, "HomeCam/abc123" splits into two parts and both are saved. "abc123" (one
        // part) or "a/b/c" (three parts) only logs a warning. The bean above is already built, so
        // push calls still work.
        String[] tokens = appToken.split("/");
        if (tokens.length != 2) {
            Log.w(TAG, "token error.");
            return;
        }
        PreferenceUtil.putString(ctx, "app_name", tokens[0]);
        PreferenceUtil.putString(ctx, "phone_imei", tokens[1]);

    }

    /**
     * 从应用的meta-data中读取自定义的SDKKey和Url
     *
     * @param con 上下文
     */
    private void setCustomValue(final Context con) {
        ApplicationInfo appInfo = null;
        try {
            appInfo = con.getPackageManager().getApplicationInfo(con.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return;
        }
        if (appInfo != null) {
            // Reads two string keys from the manifest meta-data; a key that is not present yields
            // null.
            LTConstants.USER_SDKKEY = appInfo.metaData.getString("LT_PUSH_KEY");
            LTConstants.USER_BASE_URL = appInfo.metaData.getString("LT_PUSH_URL");
        } else {
            Log.e(TAG, "user definition data err.");
        }
    }

    /**
     * SDK的授权验证
     * 验证SDK是否能正常使用，在app使用过程中需要定时更新，以保证SDK功能的长期可用性
     */
    private void userAuth() {
        // When verification is off, isSDKVerify keeps its current value, which starts as true.
        if (LTConstants.NEED_VERIFY) {      //需要验证
            BeanCollections.AuthBean bean = new BeanCollections.AuthBean();
            bean.bundleid = packageName;
            bean.packname = "";
            bean.keyes = LTConstants.getCurrentSdkKey();
            bean.os = "3";//android平台

            Log.i(TAG, "userAuth packageName：" + packageName);
            NetRequest.getInstanse().userAuth(bean, new INetResponse() {
                @Override
                public void onResult(int code) {
                    Log.i(TAG, "userAuth result：" + code);
                    // Code 1 and code -1 (a communication failure) both keep the SDK enabled, so
                    // network trouble does not block push calls. Any other code disables them
                    // until a later auth returns 1 or -1.
                    switch (code) {
                        case 1:
                            //校验成功
                            isSDKVerify = true;
                            break;
                        case -1: //通信失败
                            Log.w("SDK_CODE", "communication error");
                            isSDKVerify = true;
                            break;
                        default:
                            isSDKVerify = false;
                            // The result code is logged between two random digit strings of at
                            // least 6 digits.
                            Log.w("SDK_CODE", getRandom(6) + "-" + code + "-" + getRandom(6));
                            break;
                    }
                }
            });
        } else {
            Log.v(TAG, "The SDK does not require authentication");
        }
        // The reset happens at once, before the asynchronous result arrives, so the interval
        // counts from the request and not from the answer.
        verifyCount = 0;
    }

    // 生成一个随机数字串，不足len位时在前面补0
    private String getRandom(int len) {
        Random rand = new Random();
        // The remainder lies between -(10^10 - 1) and 10^10 - 1, so its absolute value has 1 to 10
        // digits. Padding makes the result at least len long. For example, 42 becomes "000042".
        String random = String.valueOf(Math.abs(rand.nextLong() % 10000000000L));
        while (random.length() < len) {
            random = "0" + random;
        }
        return random;
    }

    private String getApplicationName(Context ctx) {
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        try {
            packageManager = ctx.getApplicationContext().getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(ctx.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            applicationInfo = null;
        }
        // The label is the app's display name from its manifest; PushInit uses it as the token
        // prefix.
        String applicationName = (String) packageManager.getApplicationLabel(applicationInfo);
        return applicationName;
    }

    /**
     * 根据系统语言环境确定使用的报警描述语言<br />
     * 不在此列表内的国家返回0<br />
     * 此参数决定推送消息中的报警内容的语言描述字段，客户端只负责传递正确语言字段，文字翻译由服务端匹配<br />
     * 1-中文<br />2-英文<br />3-繁体<br />4-俄语<br />5-波兰语<br />6-意大利<br />7-荷兰<br />8-克罗地亚<br /
     * >9-葡萄牙<br />10-日本<br />11-埃及<br />12-希腊<br />13-越南<br />14-韩语<br />15-西班牙<br
     * />16-德国<br />17-法国<br />18-土耳其<br />
     *
     * @param context
     * @return
     */
    private String getPushLanguage(final Context context) {
        // Chooses the code by the locale's country, not its language. en_GB and en_US give 2,
        // en_AU gives 0, zh_TW gives 3 and zh_HK gives 0. The result is returned as a decimal
        // string, "0" to "18".
        int languageValue = 0;
        Configuration config = context.getResources().getConfiguration();
        Locale sysLocale = config.locale;
        String country = sysLocale.getCountry();
        if (country.equals("CN")) {
            languageValue = 1;
        } else if (country.equals("GB") || country.equals("US")) {
            languageValue = 2;
        } else if (country.equals("TW")) {
            languageValue = 3;
        } else if (country.equals("RU")) {
            languageValue = 4;
        } else if (country.equals("PL")) {
            languageValue = 5;
        } else if (country.equals("IT")) {
            languageValue = 6;
        } else if (country.equals("NL")) {
            languageValue = 7;
        } else if (country.equals("HR")) {
            languageValue = 8;
        } else if (country.equals("PT")) {
            languageValue = 9;
        } else if (country.equals("JP")) {
            languageValue = 10;
        } else if (country.equals("EG")) {
            languageValue = 11;
        } else if (country.equals("GR")) {
            languageValue = 12;
        } else if (country.equals("VN")) {
            languageValue = 13;
        } else if (country.equals("KR")) {
            languageValue = 14;
        } else if (country.equals("ES")) {
            languageValue = 15;
        } else if (country.equals("DE")) {
            languageValue = 16;
        } else if (country.equals("FR")) {
            languageValue = 17;
        } else if (country.equals("TR")) {
            languageValue = 18;
        }


        Log.i("PushMsgManager", "报警语言值：" + languageValue);
        return languageValue + "";
    }

}
