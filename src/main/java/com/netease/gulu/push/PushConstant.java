package com.netease.gulu.push;

/**
 * Holds the string keys and values shared by the push code. These are the log tag, the channel
 * short names, the default notification group, the intent extra keys, and the method and argument
 * names used to pass push data back through MainActivity.sendMessage.
 */
public class PushConstant {
  /**
   * 日志标签
   */
  public static final String LOG_TAG = "[Push][Native]";

  /**
   * 推送通道标签
   */
  public static final String PUSH_CHANNEL_XIAO_MI = "xiaomi";
  /**
   * These short names replace the raw CHANNEL_* names in PushCallback.onPushIdReceived.
   */
  public static final String PUSH_CHANNEL_HUA_WEI = "huawei";
  public static final String PUSH_CHANNEL_MEI_ZU = "meizu";
  public static final String PUSH_CHANNEL_GE_TUI = "getui";
  public static final String PUSH_CHANNEL_JPUSH = "jpush";
  public static final String PUSH_CHANNEL_OPPO = "oppo";

  /**
   * 默认分组ID
   */
  public static final String CHANNEL_ID_DEFAULT = "默认";

  /**
   * 默认分组名称
   */
  public static final String CHANNEL_NAME_DEFAULT = "默认分组";

  /**
   * 透传消息标签
   */
  public static final String PUSH_TRANSMISSION_TEMPLATE = "template_transmission_data";

  /**
   * 托管消息标签
   */
  public static final String PUSH_ACTIVITY_TEMPLATE = "template_activity_data";

  /**
   * 回传推送信息的方法名与参数名
   */
  public static final String METHOD_NAME_RECEIVE_PUSH_ID = "push_method_id";
  /**
   * PushCallback.onPushIdReceived stores the channel short name and the push ID in its argument
   * map under these two keys.
   */
  public static final String ARGS_NAME_PUSH_CHANNEL = "push_channel";
  public static final String ARGS_NAME_PUSH_ID = "push_id";
  public static final String ARGS_NAME_PUSH_MESSAGE = "push_message";
}
