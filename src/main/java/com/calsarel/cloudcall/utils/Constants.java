/*
 * Holds process-wide static values: fixed configuration constants, key strings, and mutable lists,
 * maps, tokens and user fields that any code can read and overwrite. Nothing here is synchronized
 * or persisted, so each value lives only as long as the process and starts from the default shown.
 */
package com.calsarel.cloudcall.utils;

import com.calsarel.cloudcall.Model.ContactListModel;
import com.calsarel.cloudcall.Model.GetCooperationListModel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Constants {
    /**
     * The letters are in order, so indexOf(c) gives 0 for A through 25 for Z, and -1 for any other
     * character.
     */
    public static final String strAZ = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";  //A--Z
    public static final String JiGuanAppKey = "YOUR_JPUSH_APP_KEY";
    public static final int SDKAPPID = 0;
    public static final int REQUEST_CODE = 30760;
    //公共属性
    public static List<ContactListModel.DataBean.Data> lxrList = new ArrayList<>();
    public static List<GetCooperationListModel.DataBean.Data> xzbmList = new ArrayList<>();
    public static String HWPushToken = "";
    public static String oppoPushToken = "";
    public static String VivoPushToken = "";
    public static String xiaomiPushToken = "";

    //oppo对接
    public static final int oppoAppID = 0;
    public static final String oppoAppKey = "YOUR_OPPO_APP_KEY";
    public static final String oppoAppSecret = "YOUR_OPPO_APP_SECRET";

    //小米推送
    public static final String xiaomiAppID = "YOUR_XIAOMI_APP_ID";
    public static final String xiaomiAppKey = "YOUR_XIAOMI_APP_KEY";
    public static final String xiaomiAppSecret = "YOUR_XIAOMI_APP_SECRET";


    public static String userCode = "hebeizhipuUserCode:";
    public static String BumenCode = "hebeizhipuBumenCode:";
    /**
     * LinkedHashMap keeps insertion order, so iteration returns entries in the order they were
     * put; putting an existing key replaces its value without moving it. homeMsgList follows the
     * same rule.
     */
    public static Map<Integer, ContactListModel.DataBean.Data> UserMap = new LinkedHashMap<>();
    public static int contactNum = 0;
    public static boolean ismanager = false;
    public static String token = "";
    public static String name = "";
    public static String userSig = "";
    public static String photo = "";
    public static String bumenmc = "";
    public static Map<String, String> homeMsgList = new LinkedHashMap<>();
    public static boolean isCeshi = false;

    /**
     * SPismanager, SPphoto and the other non-final key strings can be reassigned at runtime,
     * unlike final ones such as SPtoken.
     */
    public static String SPismanager = "SPismanager";
    public static final String SPtoken = "token";
    public static final String SPuserName = "myUserName";
    public static String SPphoto = "SPphoto";
    public static String SPbumenmc = "SPbumenmc";
    public static String SPChatMsgList = "SPChatMsgList";
    public static String SPisCeshi = "SPisCeshi";
    public static String SPceshiurl = "SPceshiurl";
    public static String SPceshiurlimg = "SPceshiurlimg";
    public static String SPceshiwsurl = "SPceshiwsurl";
    public static final String SPPhone = "myPhone";
    public static final String SPuserSig = "SPuserSig";
    public static final String SPuserID = "userID";
    public static final String SPsigid = "sigid";
    public static final String SPBuMenID = "departmentID";
    public static final String SPmsgZhengdong = "msgZhengdong";

    /**
     * The numeric user values default to 0, and the msgZhengdong and msglingsheng flags default to
     * true, until code assigns them.
     */
    public static long bumenid = 0;
    public static long phone = 0;
    public static long userid = 0;
    public static boolean msgZhengdong = true;
    public static final String SPmsglingsheng = "msglingsheng";

    public static boolean msglingsheng = true;


    /**
     * static final String constants are inlined into the code that uses them, so changing one
     * requires recompiling those classes too.
     */
    public static final String callPhoneReceiver = "callPhoneReceiver";
    public static final String callReceiver = "callReceiver";
    public static final String setCallVideoReceiver = "setCallVideoReceiver";
    /** Held by this app alone (signature): below Android 13 the receivers ask it of their senders. */
    public static final String receiverPermission = "com.calsarel.cloudcall.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION";

    /**
     * This field starts at "-1", not at the empty string the token fields above start with.
     */
    public static String xiaomimRegId = "-1";
    /**
     * Both coordinates start at 0.0 and keep that value until assigned.
     */
    public static double latitude = 0;
    public static double longitude = 0;
}
