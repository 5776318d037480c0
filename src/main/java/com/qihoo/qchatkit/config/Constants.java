/*
 * Collects string keys, error codes and numeric limits as static final fields that callers read by
 * name. The nested SP class keeps the setting keys under their own prefix, and nothing here
 * changes at runtime.
 */
package com.qihoo.qchatkit.config;

/**
 * 常量
 */
public class Constants {

  public static final String PACKAGE_NAME = "com.qihoo.qchatkit";
  public static final String FROM = "from";
  public static final String TYPE = "type";
  public static final String GROUP_AVATAR = "group_avatar";
  public static final String GROUP_TYPE = "group_type";
  public static final String GROUP_NAME = "group_name";
  public static final String OWNER_ID = "owner_id";
  public static final String MAX_ACCOUNT = "max_account";
  public static final String MIN_ACCOUNT = "min_account";
  public static final String MEMBER = "member";
  /**
   * Unlike the other keys, this value is upper case, and string matching is case sensitive.
   */
  public static final String URL = "URL";

  public static final String MAX_NUM = "max_num";
  public static final String MIN_NUM = "min_num";
  public static final String User_ID = "user_id";
  public static final String CHAT_ID = "chat_id";
  public static final String ID = "id";
  /**
   * The field is named Result but holds "status", so match on the value rather than the field
   * name.
   */
  public static final String Result = "status";
  /**
   * Success is 0 and the not-in-group code is 3100; both are plain ints set apart by value.
   */
  public static final int ERROR_CODE_SUCCESS = 0;
  public static final int ERROR_CODE_NOT_IN_GROUP = 3100;
  public static final String MEMBER_COUNT = "member_count";
  /**
   * These int limits are compile-time constants inlined into callers, so changing them requires
   * recompiling any code that uses them.
   */
  public static final int MinUnreadMsgCount = 15;
  public static final int MAX_ADMINS_NUM = 3;
  /**
   * Reached as Constants.SP followed by the field name; each of the three keys starts with
   * setting_new_msg_.
   */
  public static class SP {
    public static final String SETTING_NEW_MSG_VERSION = "setting_new_msg_version";
    public static final String SETTING_NEW_MSG_CAN_RECEIVE_NOTIFY = "setting_new_msg_can_receive_notify";
    public static final String SETTING_NEW_MSG_CAN_SHOW_DETAIL = "setting_new_msg_can_show_detail";
  }
}
