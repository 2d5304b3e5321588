/*
 * Checks single objects and varargs arrays for null or the empty string, and posts a message
 * naming a finished interface call to a Handler.
 */
package com.fendazo.boardroom.utils;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * 校验数据的工具类
 */
public class VerifyUtil {

    /**
     * 检验字符串是否为空串
     */
    public static Boolean isEmpty(Object object) {
        // Only a non-null String equal to "" counts as empty; a non-null value of any other type
        // throws ClassCastException at the cast.
        if (!isNull(object) && ((String) object).equals("")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 检验输入的数据是否为null
     */
    public static Boolean isNull(Object object) {
        if (object == null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 判断字符串是否为空串 或 null
     */
    public static Boolean isAbnormal(Object value) {
        // isEmpty already returns false for null, so null is caught by the isNull half.
        return isEmpty(value) || isNull(value);
    }

    /**
     * 判断数组中的字符串中，是否有空串
     */
    public static Boolean isHasEmpty(Object... value) {
        // Empty strings are checked only when no element is null, so a null anywhere makes this
        // return false; every element must be a String.
        if (!isHasNull(value)) {
            for (Object p : value) {
                if (((String) p).equals("")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 判断数组中的字符串中，是否有null
     */
    public static Boolean isHasNull(Object... value) {
        for (Object p : value) {
            if (p == null) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断数组中字符串中是否有异常值（null 或者 空串）
     */
    public static Boolean isHasAbnormal(Object... value) {
        return isHasEmpty(value) || isHasNull(value);
    }

    /**
     * 请求接口完成后发送消息给主线程更新数据
     * @param: handler 消息的接收者
     * @param: interfaceName 接口url的接口名
     */
    public static void sendMessage(Handler handler, String interfaceName) {
        Message message = new Message();
        // Receivers tell this message apart by the what code and read the name under the
        // "interfaceName" key; a null handler drops the message without notice.
        message.what = 0x3300;
        Bundle bundle = new Bundle();
        bundle.putString("interfaceName", interfaceName);
        message.setData(bundle);
        if (handler != null) {
            handler.sendMessage(message);
        }
    }
}
