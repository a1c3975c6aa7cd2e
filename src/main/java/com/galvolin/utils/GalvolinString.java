package com.galvolin.utils;

/**
 * Holds the user-facing messages as mutable static Strings. Each one is null until assigned, and
 * the validators below return these fields directly.
 */
public class GalvolinString implements NotProguard{

	public static String main_activity;

	public static String usercenter_web_url_string;
	public static String usercenter_web_debug_url_string;

	public static String payment_alertdialog_title;

	public static String password_blank;
	public static String password_format_incorrect;

	public static String confirm_password_blank;
	public static String confirm_password_differ;
	public static String confirm_password_format_incorrect;

	public static String email_blank;
	public static String email_format_incorrect;

	public static String code_blank;
	public static String code_format_incorrect;

	public static String username_blank;
	public static String username_exists;
	public static String username_format_incorrect;

	public static String mobile_blank;
	public static String mobile_format_incorrect;
	public static String network_anti_addiction_error;
	
	//for 网络返回错误 		
	public static String network_timed_out;// 请求超时
	//for 网络返回错误 		
	public static String network_not_available;// 无法访问网络
	//for 网络返回错误 		
	public static String network_unknown_error;// 未知错误
	//for 网络返回错误 		
	public static String network_error_handling;// 网络出现故障，正在处理
	
	//for 网络返回错误 		
	public static String network_invalid_information_submitted;// 提交的信息无效
	
	//for 网络返回错误 		
	public static String network_parameter_error;// 参数错误
	
	//for 网络返回错误 		
	public static String network_information_not_stored;// 信息未被存储
	
	//for 网络返回错误 		
	public static String network_information_already_exists;// 信息已经存在
	
	//for 网络返回错误 		
	public static String network_account_does_not_exist;// 帐号不存在
	
	//for 网络返回错误 		
	public static String network_invalid_app;// 无效的应用
	
	//for 网络返回错误 		
	public static String network_login_password_incorrect;// 登陆密码错误
	
	//for 网络返回错误 		
	public static String network_ori_password_error;// 原密码错误
	
	//for 网络返回错误 		
	public static String network_email_has_been_bound;// 邮箱已经被绑定
	
	//for 网络返回错误 		
	public static String network_email_not_exists;// 邮箱不存在
	
	//for 网络返回错误 		
	public static String network_register_username_exists;// 注册名已经存在
	
	/**
	 * These loading messages have no "for 网络返回错误" marker like the fields above. They are shown
	 * during an operation, not after a server error.
	 */
	public static String network_loading_pay;// 支付中...
	public static String network_loading_login;// 登陆中...
	public static String network_loading_loading;// 加载中...
	
	public static String exit_title;// 您确定要退出游戏吗？
	
	public static String exit_confirm;// 狠心退出
	
	public static String exit_cancel;// 继续游戏
	
	public static String update_check_title_failed; // 检查更新失败
	
	public static String update_check_title_net_error;// 网络未连接
	
	public static String update_check_content_failed;// 检查更新失败
	
	public static String update_check_content_net_error;// 请确定您的网络已正确连接！
	
	public static String update;// 有新版本需要更新
	
	public static String perssion_toast_show_text;
	
	
	// "token服务未安装，请安装信任APP"
	public static String token_app_not_installed_tips;
	// 请下载Token应用
	public static String token_app_url_not_exist_please_install;
	// "Token服务未授权"
	public static String token_app_url_not_authorize;
		
	public static String error_guest_pay_refused;
	
	/**
	 * Kept as a String like the other fields, so any numeric use has to parse it.
	 */
	public static String splash_duration;
	public static String splash_path_1;
	public static String splash_path_2;
	public static String splash_path_3;
	public static String splash_path_4;
	public static String splash_path_5;
}
