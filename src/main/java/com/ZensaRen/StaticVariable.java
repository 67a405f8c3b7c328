/*
 * Process-wide flags, request and result codes and permission arrays, kept as public static fields
 * that screens read and write directly. Each value starts from its initializer every time the
 * process starts.
 */
package com.ZensaRen;

import java.util.ArrayList;

public class StaticVariable {
    /**
     * Stays false until some code sets it.
     */
    public static boolean is_login_flag=false;
    public static int guanzhu_to_login=1;
    public static int login_from=2;
    public static int resume;
    public static int tiezi_detail_resume;
    public static int guanzhu_theme_resume;
    public static int theme_detail_guanzhu;
    public static int go_wanshan_phone =0; //是否选择去完善联系方式
    public static int is_changed_nickname =0; //是否成功修改姓名
    /**
     * Request and result codes only need to differ among the results of one request, which is why
     * RequestCash reuses the value 1.
     */
    public static int Change_NickName_RequestCode =1;
    public static int Change_NickName_Success_ResultCode=2;
    public static int set_up_photo_success_result_code=3;

    public static int Change_Password_Success_ResultCode=4;
    public static int is_changed_password =0; //是否成功修改密码

    public static int RequestCash =1;
    public static int ResultCash =2;
    public static boolean is_yaoqing_bianji =false;

    //邀请按钮是否正在点击
    public static int yaoqing_buton_click=0;



    /**
     * A caller compares against 2 or 1 to tell which path opened the invitation screen.
     */
    public static int come_from_my_yaoqing =2;
    public static int come_from_receive_yaoqing =1;
    //通讯录及存储所需权限申请
    public static String permissionNeiCun[]={ android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_CONTACTS,android.Manifest.permission.READ_EXTERNAL_STORAGE };
    /**
     * Each array holds the permissions requested together for one feature.
     */
    public static String permission_paizhao[]={ android.Manifest.permission.CAMERA};
    public static String permission_xiangce[]={ android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public static String permission_Load[]={ android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE};


    public static int CONTACTSrequestCode =3;  //联系人的请求码
    /**
     * A plain ArrayList, so it must be used from one thread or guarded by the caller.
     */
    public static ArrayList<String> pdfLoadList  = new ArrayList<>();
    public static int Coming_my_Answer=0; //是否是从个人中心进入我的回答

    public static int post_tiezi_success = 0;
}
