/*
 * Builds absolute endpoint addresses by joining a base address with a fixed relative path. Each
 * getter picks its base at call time: when Constants.isCeshi is true it asks SPUtils for a stored
 * base, otherwise it uses the BASE_URL or BASE_URL_IMG field. Path fields and getters share names;
 * for example, the field AppHttpLogin holds only the path, while AppHttpLogin() returns the full
 * address, so callers that need a usable address must call the method. Two stored keys mirror the
 * two bases: SPceshiurl for API routes and SPceshiurlimg for image and upload routes.
 */
package com.calsarel.cloudcall.api;

import android.util.Log;

import com.calsarel.cloudcall.utils.Constants;
import com.calsarel.cloudcall.utils.SPUtils;

/**
 * Every member is static, so callers use the class directly. The fields are public and non-final,
 * so a reassigned base or path is seen by the next getter call.
 */
public class BaseUrl {

    /*********************************地址修改统一用这个*****************************************/
    /***Base_Url**/
    public static String BASE_URL = "https://api.service.example", BASE_URL_IMG = "https://api.service.example";

    /**
     * Websocket address that wsHttp() returns outside test mode; in test mode the address comes
     * from SPUtils under SPceshiwsurl instead.
     */
    public static String wsHttp = "wss://api.service.example/ccHub";
    /*****************************************************************************************/

    public static String mydemo = getdamo();
    /**
     * Path segments appended to the image base. Head_Img and Room_Img end with a slash so a file
     * name can follow directly, as UpdateDutyMemberAdapter does with Head_Img() plus the photo
     * name. chatfile_Img does not, so whatever is appended to it needs its own leading slash.
     */
    public static String Head_Img = "/userphoto/", Room_Img = "/roompic/", chatfile_Img = "/chatfile";
    // 统一接口地址
    public static String AppHttpLogin = "/login/AppHttpLogin";
    /**
     * These paths start with a slash, and the fixed bases have no trailing slash; a base that
     * ended in one would produce a double slash in every address.
     */
    public static String AppUpdatePhoto = "/login/AppUpdatePhoto";
    public static String GetYzm = "/login/GetYzm";
    public static String GetRoomRecords = "/meeting/GetRoomRecords";
    public static String UploadRoomPic = "/meeting/UploadRoomPic";
    public static String DelRoomPic = "/meeting/DelRoomPic";
    public static String GetRoomPicRecords = "/meeting/GetRoomPicRecords";
    public static String GetRoomRecordInfo = "/meeting/GetRoomRecordInfo";
    public static String GetRoomMember = "/meeting/GetRoomMember";
    public static String LimitRoomMember = "/meeting/LimitRoomMember";
    public static String AppUpdateName = "/login/AppUpdateName";
    /**
     * Unlike its login neighbours, this path sits under /cc/, as WriteLog does.
     */
    public static String AppCheckYzm = "/cc/AppCheckYzm";
    public static String AppUpdatePhone = "/login/AppUpdatePhone";
    public static String GetContactList = "/message/GetContactList";
    public static String GetOneToOneChatRoomID = "/message/GetOneToOneChatRoomID";
    public static String GetChatRoomMsgList = "/message/GetChatRoomMsgList";
    public static String CreatGroupChat = "/message/CreatGroupChat";
    public static String GetChatRoomList = "/message/GetChatRoomList";
    public static String GetChatRoomUsersInfo = "/message/GetChatRoomUsersInfo";
    public static String GetAppInfoByPhone = "/message/GetAppInfoByPhone";
    public static String ApplayContact = "/message/ApplayContact";
    public static String GetApplayContactList = "/message/GetApplayContactList";
    public static String HandleApplayContact = "/message/HandleApplayContact";
    public static String SendChatMessage = "/message/SendChatMessage";
    public static String DelContact = "/message/DelContact";
    public static String GetAppInfoByUserID = "/message/GetAppInfoByUserID";
    public static String InvitUserIntoGroupChat = "/message/InvitUserIntoGroupChat";
    public static String KickUserFromGroupChat = "/message/KickUserFromGroupChat";
    public static String ExitGroupChat = "/message/ExitGroupChat";
    public static String DisGroupChat = "/message/DisGroupChat";
    public static String RenameGroupChat = "/message/RenameGroupChat";
    public static String AddUsersJoinBumen = "/bumen/AddUsersJoinBumen";
    public static String GetBumenUserList = "/bumen/GetBumenUserList";
    public static String DelUsersFromBumen = "/bumen/DelUsersFromBumen";
    public static String GetDutyGroupSet = "/bumen/GetDutyGroupSet";
    public static String SaveDutyGroupSet = "/bumen/SaveDutyGroupSet";
    public static String ResetDutyPlan = "/bumen/ResetDutyPlan";
    public static String GetDutyList = "/bumen/GetDutyList";
    public static String UpdateDutyMember = "/bumen/UpdateDutyMember";
    public static String ApplayCooperation = "/bumen/ApplayCooperation";
    public static String GetApplayCooperationList = "/bumen/GetApplayCooperationList";
    public static String HandleApplayCooperation = "/bumen/HandleApplayCooperation";
    public static String GetCooperationList = "/bumen/GetCooperationList";
    public static String DelCooperation = "/bumen/DelCooperation";
    public static String GetUserDutyList = "/bumen/GetUserDutyList";
    public static String WriteLog = "/cc/WriteLog";


    /**
     * Logs a fixed tag and message at error level and returns the string "null"; its only shown
     * caller is the mydemo initializer.
     */
    public static String getdamo() {
        Log.e("getdamo", "getdamo");
        return "null";
    }

    public static String wsHttp() {
        // The condition is evaluated twice, once for the log line and once for the result, so
        // SPUtils is asked for the stored value both times.
        Log.e("wsdizhi", "wsdizhi:" + (Constants.isCeshi ? SPUtils.getString(Constants.SPceshiwsurl, "") : wsHttp));
        // In test mode, when SPUtils yields the empty default passed here, the method returns an
        // empty address rather than falling back to the fixed wsHttp field.
        return Constants.isCeshi ? SPUtils.getString(Constants.SPceshiwsurl, "") : wsHttp;
    }

    public static String AppHttpLogin() {
        // Uses the API base even though it sits among the image-base getters; outside test mode
        // this gives BASE_URL followed by /login/AppHttpLogin.
        return (Constants.isCeshi ? SPUtils.getString(Constants.SPceshiurl, "") : BASE_URL) + AppHttpLogin;
    }

    public static String Room_Img() {
        // Image-base getters such as this one read SPceshiurlimg in test mode and BASE_URL_IMG
        // otherwise. Room_Img() returns the base plus /roompic/, ready for a picture name.
        return (Constants.isCeshi ? SPUtils.getString(Constants.SPceshiurlimg, "") : BASE_URL_IMG) + Room_Img;
    }

    public static String chatfile_Img() {
        return (Constants.isCeshi ? SPUtils.getString(Constants.SPceshiurlimg, "") : BASE_URL_IMG) + chatfile_Img;
    }

    public static String Head_Img() {
        // Outside test mode this is BASE_URL_IMG plus /userphoto/, so appending a photo name p
        // yields BASE_URL_IMG/userphoto/p.
        return (Constants.isCeshi ? SPUtils.getString(Constants.SPceshiurlimg, "") : BASE_URL_IMG) + Head_Img;
    }

    public static String AppUpdatePhoto() {
        // Photo upload goes to the image base, not the API base, so in test mode the SPceshiurlimg
        // value decides where it is sent.
        return (Constants.isCeshi ? SPUtils.getString(Constants.SPceshiurlimg, "") : BASE_URL_IMG) + AppUpdatePhoto;
    }

    public static String UploadRoomPic() {
        return (Constants.isCeshi ? SPUtils.getString(Constants.SPceshiurlimg, "") : BASE_URL_IMG) + UploadRoomPic;
    }

    public static String DelRoomPic() {
        return (Constants.isCeshi ? SPUtils.getString(Constants.SPceshiurlimg, "") : BASE_URL_IMG) + DelRoomPic;
    }

    public static String GetRoomPicRecords() {
        return (Constants.isCeshi ? SPUtils.getString(Constants.SPceshiurlimg, "") : BASE_URL_IMG) + GetRoomPicRecords;
    }

    public static String SendChatMessage() {
        // Sending a chat message also uses the image base, unlike the other message routes, which
        // use BASE_URL.
        return (Constants.isCeshi ? SPUtils.getString(Constants.SPceshiurlimg, "") : BASE_URL_IMG) + SendChatMessage;
    }

    /*****************************************************************************************/

    public static String GetYzm() {
        // From here on every getter uses the API base: SPceshiurl in test mode, BASE_URL
        // otherwise. When SPUtils yields the empty default, only the relative path /login/GetYzm
        // is left.
        return (Constants.isCeshi ? SPUtils.getString(Constants.SPceshiurl, "") : BASE_URL) + GetYzm;
    }

    public static String GetRoomRecords() {
        return (Constants.isCeshi ? SPUtils.getString(Constants.SPceshiurl, "") : BASE_URL) + GetRoomRecords;
    }

    public static String GetRoomRecordInfo() {
        return (Constants.isCeshi ? SPUtils.getString(Constants.SPceshiurl, "") : BASE_URL) + GetRoomRecordInfo;
    }

    public static String LimitRoomMember() {
        return (Constants.isCeshi ? SPUtils.getString(Constants.SPceshiurl, "") : BASE_URL) + LimitRoomMember;
    }

    public static String GetContactList() {
        return (Constants.isCeshi ? SPUtils.getString(Constants.SPceshiurl, "") : BASE_URL) + GetContactList;
    }

    public static String GetAppInfoByPhone() {
        return (Constants.isCeshi ? SPUtils.getString(Constants.SPceshiurl, "") : BASE_URL) + GetAppInfoByPhone;
    }

    public static String ApplayContact() {
        return (Constants.isCeshi ? SPUtils.getString(Constants.SPceshiurl, "") : BASE_URL) + ApplayContact;
    }

    public static String GetApplayContactList() {
        return (Constants.isCeshi ? SPUtils.getString(Constants.SPceshiurl, "") : BASE_URL) + GetApplayContactList;
    }

    public static String HandleApplayContact() {
        return (Constants.isCeshi ? SPUtils.getString(Constants.SPceshiurl, "") : BASE_URL) + HandleApplayContact;
    }

    public static String AppUpdateName() {
        return (Constants.isCeshi ? SPUtils.getString(Constants.SPceshiurl, "") : BASE_URL) + AppUpdateName;
    }

    public static String AppCheckYzm() {
        // Joins the API base with /cc/AppCheckYzm; the /cc/ prefix comes from the path field, not
        // from the base.
        return (Constants.isCeshi ? SPUtils.getString(Constants.SPceshiurl, "") : BASE_URL) + AppCheckYzm;
    }

    public static String AppUpdatePhone() {
        return (Constants.isCeshi ? SPUtils.getString(Constants.SPceshiurl, "") : BASE_URL) + AppUpdatePhone;
    }

    public static String GetOneToOneChatRoomID() {
        return (Constants.isCeshi ? SPUtils.getString(Constants.SPceshiurl, "") : BASE_URL) + GetOneToOneChatRoomID;
    }

    public static String GetChatRoomMsgList() {
        return (Constants.isCeshi ? SPUtils.getString(Constants.SPceshiurl, "") : BASE_URL) + GetChatRoomMsgList;
    }

    public static String CreatGroupChat() {
        return (Constants.isCeshi ? SPUtils.getString(Constants.SPceshiurl, "") : BASE_URL) + CreatGroupChat;
    }

    public static String GetChatRoomList() {
        return (Constants.isCeshi ? SPUtils.getString(Constants.SPceshiurl, "") : BASE_URL) + GetChatRoomList;
    }

    public static String GetChatRoomUsersInfo() {
        return (Constants.isCeshi ? SPUtils.getString(Constants.SPceshiurl, "") : BASE_URL) + GetChatRoomUsersInfo;
    }

    public static String DelContact() {
        return (Constants.isCeshi ? SPUtils.getString(Constants.SPceshiurl, "") : BASE_URL) + DelContact;
    }

    public static String GetAppInfoByUserID() {
        return (Constants.isCeshi ? SPUtils.getString(Constants.SPceshiurl, "") : BASE_URL) + GetAppInfoByUserID;
    }

    public static String InvitUserIntoGroupChat() {
        return (Constants.isCeshi ? SPUtils.getString(Constants.SPceshiurl, "") : BASE_URL) + InvitUserIntoGroupChat;
    }

    public static String KickUserFromGroupChat() {
        return (Constants.isCeshi ? SPUtils.getString(Constants.SPceshiurl, "") : BASE_URL) + KickUserFromGroupChat;
    }

    public static String ExitGroupChat() {
        return (Constants.isCeshi ? SPUtils.getString(Constants.SPceshiurl, "") : BASE_URL) + ExitGroupChat;
    }

    public static String DisGroupChat() {
        return (Constants.isCeshi ? SPUtils.getString(Constants.SPceshiurl, "") : BASE_URL) + DisGroupChat;
    }

    public static String RenameGroupChat() {
        return (Constants.isCeshi ? SPUtils.getString(Constants.SPceshiurl, "") : BASE_URL) + RenameGroupChat;
    }

    public static String AddUsersJoinBumen() {
        return (Constants.isCeshi ? SPUtils.getString(Constants.SPceshiurl, "") : BASE_URL) + AddUsersJoinBumen;
    }

    public static String GetBumenUserList() {
        return (Constants.isCeshi ? SPUtils.getString(Constants.SPceshiurl, "") : BASE_URL) + GetBumenUserList;
    }

    public static String DelUsersFromBumen() {
        return (Constants.isCeshi ? SPUtils.getString(Constants.SPceshiurl, "") : BASE_URL) + DelUsersFromBumen;
    }

    public static String GetDutyGroupSet() {
        return (Constants.isCeshi ? SPUtils.getString(Constants.SPceshiurl, "") : BASE_URL) + GetDutyGroupSet;
    }

    public static String SaveDutyGroupSet() {
        return (Constants.isCeshi ? SPUtils.getString(Constants.SPceshiurl, "") : BASE_URL) + SaveDutyGroupSet;
    }

    public static String ResetDutyPlan() {
        return (Constants.isCeshi ? SPUtils.getString(Constants.SPceshiurl, "") : BASE_URL) + ResetDutyPlan;
    }

    public static String GetDutyList() {
        // Duty and department routes all use the API base. Moving one to the image base would only
        // change the result when the two bases differ, and their fixed values are equal.
        return (Constants.isCeshi ? SPUtils.getString(Constants.SPceshiurl, "") : BASE_URL) + GetDutyList;
    }

    public static String UpdateDutyMember() {
        return (Constants.isCeshi ? SPUtils.getString(Constants.SPceshiurl, "") : BASE_URL) + UpdateDutyMember;
    }

    public static String ApplayCooperation() {
        return (Constants.isCeshi ? SPUtils.getString(Constants.SPceshiurl, "") : BASE_URL) + ApplayCooperation;
    }

    public static String GetApplayCooperationList() {
        return (Constants.isCeshi ? SPUtils.getString(Constants.SPceshiurl, "") : BASE_URL) + GetApplayCooperationList;
    }

    public static String HandleApplayCooperation() {
        return (Constants.isCeshi ? SPUtils.getString(Constants.SPceshiurl, "") : BASE_URL) + HandleApplayCooperation;
    }

    public static String GetCooperationList() {
        return (Constants.isCeshi ? SPUtils.getString(Constants.SPceshiurl, "") : BASE_URL) + GetCooperationList;
    }

    public static String DelCooperation() {
        return (Constants.isCeshi ? SPUtils.getString(Constants.SPceshiurl, "") : BASE_URL) + DelCooperation;
    }


    public static String GetRoomMember() {
        // Returns the API base plus /meeting/GetRoomMember. It sits apart from the other meeting
        // getters but follows the same rule.
        return (Constants.isCeshi ? SPUtils.getString(Constants.SPceshiurl, "") : BASE_URL) + GetRoomMember;
    }


    public static String GetUserDutyList() {
        return (Constants.isCeshi ? SPUtils.getString(Constants.SPceshiurl, "") : BASE_URL) + GetUserDutyList;
    }


    public static String WriteLog() {
        // The base is chosen on every call here too, so flipping Constants.isCeshi at runtime
        // redirects WriteLog() as well.
        return (Constants.isCeshi ? SPUtils.getString(Constants.SPceshiurl, "") : BASE_URL) + WriteLog;
    }
}
