/*
 * Holds the integer result codes shared by the requests and by NetworkUtil.getCommonErrorMessage.
 * Zero means success, and the rest are grouped as general, account, payment, guest-payment and
 * shared-information errors. All values are distinct, so any of them can sit together as case
 * labels in one switch. Only some have their own text in getCommonErrorMessage; others, such as
 * TOKEN_INVALID, fall through to its generic message.
 */
package com.galvolin.network;

import com.galvolin.utils.NotProguard;

public class NetworkCode implements NotProguard
{
	// 通用错误码
	public static final int NO_ERROR					=     0;
	public static final int NETWORK_NOT_AVAILABLE		=    -1;
	/**
	 * The codes 2 to 6 are positive, unlike every other error code here, including
	 * NETWORK_NOT_AVAILABLE.
	 */
	public static final int NETWORK_TIMED_OUT			=     2;
	public static final int NETWORK_INTERRUPTED			=     3;
	public static final int UNKNOWN_SERVER_ERROR		=     4;
	public static final int UNKNOWN_HOST_ERROR			=     5;
	public static final int PARSE_JSON_ERROR			=     6;
	public static final int SERVER_ERROR				=   -10;
	public static final int PARAMS_ERROR				=   -5;
	public static final int INVALID_APP					=   -6;
	public static final int TOKEN_INVALID				=  -16;
	
	public static final int PASSWORD_ERROR				= -101;
	public static final int USERNAME_ERROR				= -100;
	public static final int USERNAME_EXISTS				= -107;
	public static final int USERNAME_INVALID			= -113;
	public static final int USERNAME_PASSWORD_ERROR		= -104;
	public static final int ERROR_ACCOUNT_NOT_EXIST		= -103;
	/**
	 * The create-order, email-register and third-party login requests also use -122 as a literal
	 * when a success reply cannot be parsed.
	 */
	public static final int CODE_ERROR					= -122;
	public static final int MOBILE_HAS_BIND				= -120;
	public static final int USER_HAS_BIND_MOBILE		= -163;
	public static final int MOBILE_INVALID				= -121;
	public static final int EMAIL_FORMAT_INCORRECT		= -116;
	public static final int EMAIL_HAS_BEEN_BOUND		= -117;
	public static final int EMAIL_NOT_REGISTERED		= -118;
	public static final int ANTI_ADDICTION_ERROR		= -213;
	public static final int OPEN_FUNCTION				= -214;

	// 支付专用错误码
	public static final int PAY_PASSWORD_INVALID		= -401;
	public static final int PAY_PASSWORD_ERROR			= -405;
	public static final int PAY_ANSWER_ERROR			= -404;
	public static final int PAY_ASK_INVALID				= -403;
	public static final int PAY_ORDERID_NOT_EXISTS		= -19032;
	public static final int PAY_VERIFY_ORDER_FAILED		= -19033;
	public static final int PAY_VERIFY_ORDER_TIMED_OUT	= -19034;


	//游客支付冲突
	public static final int ERROR_GUEST_PAY_REFUSED		= -124;

	//公共部分返回结果
	/**信息已存在*/
	public static final int INFORMATION_ALREADY_EXISTS		= -210;
	/**提交的信息不符合要求*/
	public static final int INVALID_INFORMATION_SUBMITTED	= -211;
	/**信息未存入数据库*/
	public static final int INFORMATION_NOT_STORED			= -212;
}
