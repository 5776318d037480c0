/*
 * Gathers integer type codes and string keys as static final fields shared by code that writes and
 * reads keyed values. A key given the same string in two places names the same entry, and the
 * paired KEY_INTENT_ and KEY_INTENT_RETURN_ strings keep their two sets of entries apart.
 */
package com.qihoo.qchatkit.config;

/**
 * Global Config
 */
public class GlobalConfig {

  /**
   * The two codes are 1 and 2, so 0 or any other number matches neither.
   */
  public static final int TYPE_JOIN_CHECK = 1;
  public static final int TYPE_JOIN_UNCHECK = 2;

  /**
   * KEY_ID has the same string as Constants.ID, so both refer to one entry.
   */
  public static final String KEY_ID = "id";
  public static final String KEY_NAME = "name";
  public static final String KEY_SELECTED = "selected";
  public static final String KEY_DELETED_MEMBERS = "key_deleted_members";

  public static final String KEY_GROUP_PLACARD = "key_group_placard";
  public static final String KEY_GROUP_PLACARD_TIME = "key_group_placard_time";

  public static final String KEY_CHAT_BURST = "key_chat_burst";

  /**
   * CODE_PERSON is also 1, the same as TYPE_JOIN_CHECK; the two are separate constants that happen
   * to share a value.
   */
  public static final int CODE_PERSON = 1;

  /**
   * Each return key adds a RETURN segment, for example key_intent_return_group_name_content
   * against key_intent_group_name_content, so it never collides with its counterpart below.
   */
  public static final String KEY_INTENT_RETURN_FORM_CLEAR_PERSON = "key_intent_return_form_clear_person";
  public static final String KEY_INTENT_RETURN_FORM_DELETE_REASON = "key_intent_return_form_delete_reason";
  public static final String KEY_INTENT_RETURN_FORM_DELETE_REASON_TITLE = "key_intent_return_form_delete_reason_title";
  public static final String KEY_INTENT_RETURN_GROUP_NAME_CONTENT = "key_intent_return_group_name_content";
  public static final String KEY_INTENT_RETURN_GROUP_PLACARD_CONTENT = "key_intent_return_group_placard_content";
  public static final String KEY_INTENT_RETURN_GROUP_PLACARD_CONTENT_FLAG = "key_intent_return_group_placard_content_flag";

  public static final String KEY_INTENT_GROUP_PLACARD_CONTENT = "key_intent_group_placard_content";
  public static final String KEY_INTENT_GROUP_NAME_CONTENT = "key_intent_group_name_content";
  public static final String KEY_INTENT_GO_MORE_NAME = "key_intent_go_more_name";
  public static final String KEY_INTENT_GO_MORE_DATA = "key_intent_go_more_data";
}
