/*
 * Validates username, password, password confirmation, mobile number, email and six-digit code
 * strings against fixed regular expressions, plus one plain non-blank test. Each validator first
 * checks for blank input and returns the matching GalvolinString blank message, then a format or
 * mismatch message, or null when the value passes. Blank means null or whitespace-only everywhere
 * except validateConfirmPassword, which treats only null or the empty string as blank. Patterns
 * are compiled on every call and no state is kept, so the methods can be called in any order.
 */
package com.galvolin.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Each validator returns null when the input is valid, otherwise the matching GalvolinString
 * message.
 */
public class VerifyUtil {
	
	// 验证用户名
		public static String validateUsername(String value) {
			
			// Trimming here means "   " is reported as blank rather than as badly formatted.
			if(value == null || value.trim().equals(""))
			{
				return GalvolinString.username_blank;
			}
			else
			{
				// 纯字母或字母与数字的组合，不能为全数字；也可以是手机号或邮箱
				Pattern p = Pattern.compile("(^[0-9]+[a-zA-Z]+[a-zA-Z0-9]*$)|(^[a-zA-Z]+[0-9]+[a-zA-Z0-9]*$)|^[a-zA-Z]+$");
				// This first pattern is matched against the untrimmed value while the mobile and
				// email checks below use the trimmed one, so " 12345678901" fails here but is
				// accepted below as a mobile number.
				Matcher m = p.matcher(value);
				
				if(m.matches())
				{
					return null;
				}
				else
				{
					
					 // Exactly 11 digits starting with 1, e.g. "12345678901"; a leading "+" or any
					 // separators fail.
					 p = Pattern.compile("^1[0-9]{10}$");
					 m = p.matcher(value.trim());
					 if (m.matches()) {
					  return null;
					 }
					 else
					 {
						 p = Pattern.compile("^[A-Za-z0-9]+([._-][A-Za-z0-9]+)*@([0-9a-zA-Z]+\\.[a-zA-Z]{2,14}(\\.[a-zA-Z]{2})?)$");
						 m = p.matcher(value.trim());
						 if (m.matches()) {
						  return null;
						 }
					 
					 else
					 {
								 
					  return GalvolinString.username_format_incorrect;
					 }
				}
				
			}
		
		}
	}
	
	// 验证确认密码
	public static String validateConfirmPassword(String password, String value) {
		
		
		// Not trimmed, so "   " is not blank here and goes on to the comparison and format check.
		if(value == null || value.equals(""))
		{
			return GalvolinString.confirm_password_blank;
		}
		else
		{
			// The mismatch is checked before the format, so a value that differs from password
			// reports confirm_password_differ even if its format is also bad; password must be
			// non-null or this throws NullPointerException.
			if(!password.equals(value))
			{
				return GalvolinString.confirm_password_differ;
			}
			else{
				// 6-32位数字或字母
		       Pattern p = Pattern.compile("^[0-9A-Za-z]{6,32}$");
		       // Only value is format-checked; password itself is assumed to have been validated
		       // separately, since the two are already equal here.
		       Matcher m = p.matcher(value);
		       if(m.matches())
		       {
		    	   return null;
		       }
		       else
		       {
		    	   return GalvolinString.confirm_password_format_incorrect;
		       }
			}
		}
	}
	
	// 验证手机号
	public static String validateMobile(String value) {
		
		if(value == null || value.trim().equals(""))
		{
			return GalvolinString.mobile_blank;
		}
		else
		{
	        // Same 11-digit rule as the username's mobile branch, applied to the trimmed value.
	        Pattern p = Pattern.compile("^1[0-9]{10}$");
	        Matcher m = p.matcher(value.trim());
	        if (m.matches()) {
	         return null;
	        }
	        else
	        {
	         return GalvolinString.mobile_format_incorrect;
	        }
		}
	}

	// 验证密码
	public static String validatePassword(String value) {
		
		
		// The blank test trims but the pattern is matched on the untrimmed value, so " abcdef" is
		// not blank yet fails as password_format_incorrect.
		if(value == null || value.trim().equals(""))
		{
			return GalvolinString.password_blank;
		}
		else
		{
			// 6-32位数字或字母
	       Pattern p = Pattern.compile("^[0-9A-Za-z]{6,32}$");
	       // Accepts 6 to 32 ASCII letters or digits: "abc123" passes, "abc12" (5 chars) and
	       // "abc_123" fail.
	       Matcher m = p.matcher(value);
	       boolean result = m.matches();
	       System.out.println(result +"verify password : " );
	       if(result)
	       {
	    	   return null;
	       }
	       else
	       {
	    	   return GalvolinString.password_format_incorrect;
	       }
		}
	}

	// 验证邮箱
	public static String validateEmail(String value) {

		if(value == null || value.trim().equals(""))
		{
			return GalvolinString.email_blank;
		}
		else
		{

			 // Unlike the username branch, the email here is matched without trimming, so a
			 // trailing space yields email_format_incorrect.
			 Pattern p = Pattern.compile("^[A-Za-z0-9]+([._-][A-Za-z0-9]+)*@([0-9a-zA-Z]+\\.[a-zA-Z]{2,14}(\\.[a-zA-Z]{2})?)$");
			 Matcher m = p.matcher(value);
			 if (m.matches()) {
			  return null;
			 }
			 else
			 {
				 return GalvolinString.email_format_incorrect;
			 }
		}	
	}

	// 验证验证码
	public static String validateCode(String value) {
		
		if(value == null || value.trim().equals(""))
		{
			return GalvolinString.code_blank;
		}
		else
		{
			// 6位纯数字字符
	       Pattern p = Pattern.compile("^\\d{6}$");
	       // Java's \d matches only ASCII 0-9 by default, so "123456" passes while "12345" or
	       // "1234567" fail.
	       Matcher m = p.matcher(value);
	       if(m.matches())
	       {
	    	   return null;
	       }
	       else
	       {
	    	   return GalvolinString.code_format_incorrect;
	       }
		}
	}
	/**
	 * Uses the same null-or-whitespace rule as the validators' blank checks: null, "" and "  "
	 * give false, and any non-whitespace character gives true.
	 */
	public static boolean notEmpty(String value)
	{
		if(value == null)
		{
			return false;
		}
		else
		{
			if(value.trim().equals(""))
			{
				return false;
			}
			else
			{
				return true;
			}
				
		}
	}
}
