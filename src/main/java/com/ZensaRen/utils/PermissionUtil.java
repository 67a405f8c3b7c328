/*
 * Wraps Android runtime-permission checks and requests around one Context, which the request and
 * rationale calls cast to Activity. Check methods read grant state through ContextCompat. They
 * sort denials by shouldShowRequestPermissionRationale into the "turned down" or "turned down,
 * don't ask" callbacks. Request methods ask only for the permissions still missing. The result
 * methods are called from the activity's permission result handler with the same permissions.
 * toAppSetting opens the app's system settings page for permissions the user has blocked.
 */
package com.ZensaRen.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Android 6.0 动态权限申请工具类
 */

public class PermissionUtil {

    /**
     * 上下文
     */
    private Context context;

    /**
     * 权限检查的回调接口
     */
    public interface PermissionCheckCallBack {
        /**
         * 已经授予该权限
         */
        void onHasPermission();

        /**
         * 用户曾经已拒绝过该权限
         */
        void onUserHasAlreadyTurnedDown(String... permission);

        /**
         * 用户已经拒绝过该权限,并选择了"不再询问"
         */
        void onUserHasAlreadyTurnedDownAndDontAsk(String... permission);

    }

    /**
     * 权限请求成功通过的回调接口
     */
    public interface PermissionRequestSuccessCallBack {
        /**
         * 已经授予该权限
         */
        void onHasPermission();
    }

    /**
     * The context must be an Activity for any request or rationale method, otherwise the cast
     * there throws ClassCastException.
     */
    public PermissionUtil(Context context) {
        this.context = context;

    }
    //判断权限集合
public boolean permissionCheck(String[] permissions) {
     // API 23 is where runtime permissions began; an empty array returns true because no
     // permission fails.
     if (Build.VERSION.SDK_INT >= 23) {
         boolean flag = true;
         //如果版本大于等于23
         for (String permission : permissions) {
             //true 代表已经获取权限；false 代表没有获取权限
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                // The loop keeps going after a miss, but the result is the same as stopping at the
                // first denial.
                flag = false;
             }
         }
         return flag;
    } else {
        //如果版本小于23默认已经获取权限
         return true;
    }
}

    /**
     * 是否需要检测权限，Android 6.0 以上需要检测
     *
     * @return true 需要检测，false 不需要检测
     */
    private boolean needCheckPermission() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * 检查单个权限
     *
     * @param permission 待检查的权限
     * @return true 已经授予该权限，false 未授予该权限
     */
    public boolean checkPermission(String permission) {
        //先判断有没有权限
        return ContextCompat.checkSelfPermission(context, permission) ==
                PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 检查多个权限
     * @param permissions 待检查的权限数组
     * @return 没有授权的权限
     */
    public List<String> checkMorePermissions(String[] permissions) {
        // Keeps input order and duplicates, so each denied entry appears once per occurrence in
        // the array; an empty list means everything is granted.
        List<String> permissionsList = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (!checkPermission(permissions[i])) {
                permissionsList.add(permissions[i]);
            }
        }
        return permissionsList;
    }

    /**
     * 请求单个权限
     *
     * @param permission 权限名称
     * @param requestCode 请求码
     */
    public void requestPermission(String permission, int requestCode) {
        ActivityCompat.requestPermissions((Activity) context, new String[]{permission}, requestCode);
    }

    /**
     * 请求多个权限
     *
     * @param permissionsList 待申请的权限集合
     * @param requestCode 请求码
     */
    public void requestMorePermissions(List permissionsList, int requestCode) {
        int size = permissionsList.size();
        // The raw List is copied into an array of its own size; a non-String element would throw
        // ArrayStoreException here.
        String[] permissions = (String[]) permissionsList.toArray(new String[size]);
        requestMorePermissions(context,permissions,requestCode);
    }

    /**
     * 请求多个权限
     *
     * @param context 上下文
     * @param permissions 待申请的权限组
     * @param requestCode 请求码
     */
    public static void requestMorePermissions(Context context, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions((Activity) context, permissions, requestCode);
    }

    /**
     * 判断用户是否选择了 不再询问
     *
     * @param permission 权限
     * @return true 请求的权限曾经已经被用户拒绝了,但是用户没有选择"不再询问",false 请求的权限曾经已经被用户拒绝了,但是用户选择了"不再询问"
     */
    public boolean judgePermission(String permission) {
        // The platform also returns false for a permission that has never been requested, so
        // before the first request a denied permission is reported as "don't ask".
        if(ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, permission)){
            return true;
        }
        return false;
    }

    /**
     * 检查且请求单个权限,如果已经获取权限,则直接返回,如果没有权限,则申请权限
     * @param permission 待检查的权限
     * @param requestCode 请求码
     */
    public void checkAndRequestPermission(String permission, int requestCode) {
        // Does nothing when already granted, so the caller gets no signal that it may proceed.
        if (!checkPermission(permission)) {
            requestPermission(permission, requestCode);
        }
    }

    /**
     * 检查且申请多个权限,如果用户都已授权,则直接返回,如果没有,则申请
     *
     * @param requestPermissions 预要申请的权限集合
     * @param requestCode 请求码
     */
    public void checkAndRequestMorePermissions(String[] requestPermissions, int requestCode) {
        // Only the missing permissions are requested, so the grant results later delivered cover
        // that subset, not the full input array.
        List<String> permissionList = checkMorePermissions(requestPermissions);
        if (!permissionList.isEmpty()) {
            requestMorePermissions(permissionList, requestCode);
        }
    }

    /**
     * 权限检查(单个权限)
     *
     * @param permission 该权限
     * @param callBack 权限获取回调
     */
    public void checkPermission(String permission, PermissionCheckCallBack callBack) {
        if (checkPermission(permission)) {
            //用户已授权该权限
            callBack.onHasPermission();
        } else {
            // Reached only when not granted; the rationale flag separates an ordinary denial from
            // a blocked one.
            if (judgePermission(permission)) {
                //用户曾经已拒绝过该权限
                callBack.onUserHasAlreadyTurnedDown(permission);
            } else {
                //用户已经拒绝过该权限,并选择了"不再询问"
                callBack.onUserHasAlreadyTurnedDownAndDontAsk(permission);
            }
        }
    }

    /**
     * 权限检查(多个权限)
     *
     * @param permissions 要检查的权限数组
     * @param callBack 权限获取回调
     */
    public void checkMorePermissions(String[] permissions, PermissionCheckCallBack callBack) {
        //得到未授权的权限
        List<String> permissionList = checkMorePermissions(permissions);
        //无权限
        if(permissionList.size() != 0){
            //一个标志判断用户是否选择了不再询问
            boolean dontAsk = false;
            //只有所有未授权的权限都选择了不再询问时才算不再询问
            for (int i = 0; i < permissionList.size(); i++) {
                // dontAsk ends true only if every denied permission lacks a rationale; the first
                // one that still shows a rationale resets it to false and stops the loop. Example:
                // two denied, first blocked and second not, gives false and the "turned down"
                // callback.
                if(judgePermission(permissionList.get(i))){
                    //用户曾经已经拒绝过该权限,但没有选择"不再询问",跳出for循环
                    dontAsk = false;
                    break;
                }else {
                    //用户已经拒绝过该权限,并选择了"不再询问"
                    dontAsk = true;
                }
            }
            //因为回调参数是一个动态数组,所以我把list 转成了string数组
            String[] requestPermissions = permissionList.toArray(new String[permissionList.size()]);
            // Both denial callbacks receive only the denied subset, not the full input.
            if(dontAsk){
                callBack.onUserHasAlreadyTurnedDownAndDontAsk(requestPermissions);
            }else {
                //有一个或多个权限没有授权
                callBack.onUserHasAlreadyTurnedDown(requestPermissions);
            }
        }else {
            //已经获取该权限
            callBack.onHasPermission();
        }
     }


    /**
     * 权限检查且请求单个权限
     *
     * @param permission 该权限
     * @param requestCode 权限请求码
     * @param callBack 权限通过回调
     */
    public void checkAndRequestPermission(String permission, int requestCode, PermissionRequestSuccessCallBack callBack) {
        // The success callback fires only when already granted; after a request the outcome
        // arrives in the activity's result handler, not here.
        if (checkPermission(permission)) {
            callBack.onHasPermission();
        } else {
            requestPermission(permission, requestCode);
        }
    }

    /**
     * 检查且申请多个权限
     *
     * @param requestPermissions 要申请的权限
     * @param requestCode 请求码
     * @param callBack 权限通过回调
     */
    public void checkAndRequestMorePermissions(String[] requestPermissions, int requestCode, PermissionRequestSuccessCallBack callBack) {
        List<String> permissionList = checkMorePermissions(requestPermissions);
        if (permissionList.size() == 0) {
            //已经全部授权
            callBack.onHasPermission();
        } else {
            //没有权限,申请权限
            requestMorePermissions(permissionList, requestCode);
        }
    }

    /**
     * 返回的权限是否请求通过了
     * @param grantResults 权限请求的回调结果数组
     * @return 如果权限通过了,返回 true
     */
    public boolean isPermissionRequestSuccess(int[] grantResults) {
        // Only the first result is read, so this fits single-permission requests; an empty array,
        // which the platform delivers when a request is cancelled, counts as failure.
        return (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * 请求权限后回调的方法，做实际的事
     *
     * @param permission 要申请的权限
     * @param grantResults 申请权限的回调结果
     * @param callBack 权限回调
     */
    public void onRequestPermissionResult(String permission, int[] grantResults, PermissionCheckCallBack callBack) {
        if (isPermissionRequestSuccess(grantResults)) {
            //请求权限成功
            callBack.onHasPermission();
        } else {
            // A refusal that still shows a rationale means the user can be asked again.
            if (judgePermission(permission)) {
                //用户曾经拒绝过该权限,并未选择"不再询问"
                callBack.onUserHasAlreadyTurnedDown(permission);
            } else {
                //用户选择了"不再询问"
                callBack.onUserHasAlreadyTurnedDownAndDontAsk(permission);
            }
        }

     }

    /**
     * 请求权限后回调的方法，做实际的事
     *
     * @param context 上下文
     * @param permissions 要申请的权限
     * @param callBack 权限回调
     */
    public void onRequestMorePermissionsResult(Context context, String[] permissions, PermissionCheckCallBack callBack) {
        // Grant state is read again instead of using grant results, so permissions granted in an
        // earlier request also count.
        List<String> permissionList = checkMorePermissions(permissions);
        //无权限
        if(permissionList.size() != 0){
            //一个标志判断用户是否选择了不再询问
            boolean dontAsk = false;
            //只要有一个未授权的权限选择了不再询问,就算不再询问
            for (int i = 0; i < permissionList.size(); i++) {
                // Unlike the check method, one blocked permission is enough to report "don't ask":
                // with three denied and only the second blocked, the loop stops there with true.
                if(!judgePermission(permissionList.get(i))){
                    //用户已经拒绝过该权限,并选择了"不再询问",跳出for循环,不再判断余下的权限
                    dontAsk = true;
                    break;
                }
            }
            //回调中传入全部要申请的权限
            if(dontAsk){
                // Both callbacks receive the whole input array, including permissions that are
                // already granted.
                callBack.onUserHasAlreadyTurnedDownAndDontAsk(permissions);
            }else {
                callBack.onUserHasAlreadyTurnedDown(permissions);
            }
        }else {
            //已经获取该权限
            callBack.onHasPermission();
        }
    }

    /**
     * 跳转到应用详情设置，具体更改权限
     */
    public void toAppSetting() {
        Intent intent =new Intent();
        // NEW_TASK lets the settings screen start even when the context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        //API 9 及以上
        if (Build.VERSION.SDK_INT >= 9) {
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            // The package URI selects this app's details page.
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= 8) {
            //API 8 及以下
            intent.setAction(Intent.ACTION_VIEW);
            // For API 8 and below, the details screen is addressed by class name and the package
            // goes in an extra.
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", context.getPackageName());

        }
        context.startActivity(intent);
    }
}
