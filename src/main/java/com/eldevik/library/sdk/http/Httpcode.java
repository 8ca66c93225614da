/*
 * Holds the server root URL, the result codes as strings, and static helpers that map a code
 * string to a Chinese message, transform a password before it is sent, and check email, password,
 * phone number and user name input. Everything is static, and the only shared state is the
 * compiled email pattern, so calls can come in any order. The two client-side failure codes stay
 * ints, so they have no message here.
 */
package com.eldevik.library.sdk.http;

import android.annotation.SuppressLint;

import java.util.regex.Pattern;

public class Httpcode {
    public static final String rooturl = "http://api.example:8888/";

    /**
     * Result codes are strings and are matched with equals, so "0" matches Success, but " 0" or
     * "00" match nothing and give an empty message.
     */
    public static final String Success = "0";
    public static final String Failure = "1";
    public static final String Expired = "2";
    public static final String UserNameExistent  = "11";
    public static final String UserNameNonExistent  = "12";
    public static final String VerificationCodeError  = "13";
    
    /**
     * These stay int, so they cannot be passed to getCodeInfo(String).
     */
    public static final int JsonException =-1;
    public static final int VolleyError =-2;

    public static String getCodeInfo(String code) {
        String result="";
        // Returning early for null avoids calling equals on null. Empty input and any unmatched
        // code both return "", never null.
        if(code==null||code.length()==0)
            return result;
        if(code.equals(Success))
        {
            result="成功";
            return result;
        }
        if(code.equals(Failure))
        {
            result="失败";
            return result;
        }
        if(code.equals(Expired))
        {
            result="session过期，app需退出到登录界面";
            return result;
        }
        if(code.equals(UserNameExistent)){
            result="此手机号已注册";
            return result;
        }
        if(code.equals(UserNameNonExistent)){
            result="用户名不存在";
            return result;
        }
        if(code.equals(VerificationCodeError)){
            result="验证码错误";
            return result;
        }

        
        return result;
    }

    /**
     * 用户密码加密：每个字符加上其下标后对 128 取模
     */
    public static String encryptPassword(String pwd) {
        StringBuilder buf = new StringBuilder();
        if (pwd == null || pwd.length() == 0) {
            return buf.toString();
        }
        for (int i = 0; i < pwd.length(); i++) {
            int c = pwd.charAt(i);
            // Each char is shifted by its index and reduced mod 128, e.g. "ab" gives 97+0 = 'a'
            // and 98+1 = 'c', so "ac". A char of 200 at index 0 wraps to 72, 'H'. Null or empty
            // input returns an empty string.
            buf.append(String.format("%c", (c + i) % 128));
        }
        return buf.toString();
    }

    private static Pattern emailer = Pattern
            .compile("[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}");

    //check email address
    @SuppressLint("DefaultLocale")
    public static boolean isEmail(String email) {
        String tmp=email.toLowerCase();
        return emailer.matcher(tmp).matches();
    }

    //only letters and digits, length 6-20
    public static boolean isPasswordValid(String pwd) {
        boolean hasOthers=false;
        boolean hasRightLength=false;
        if(pwd!=null){

            for(int i=0;i<pwd.length();i++) {
                char tmp = pwd.charAt(i);
                // Any Unicode letter or digit passes, not only ASCII. A null pwd leaves both flags
                // false, so the result is false.
                if ((!Character.isLetter(tmp)) && (!Character.isDigit(tmp))) {
                    hasOthers=true;
                }

            }
            if(pwd.length()>=6&&pwd.length()<=20)
                hasRightLength=true;
        }
        return !hasOthers&&hasRightLength;
    }

    //check for 11 digits starting with 1
    public static boolean isCellPhoneNumber(String username) {
         boolean flag=false;
         // Needs exactly 11 chars, the first being '1' and all of them ASCII digits. "13800000000"
         // is true, while "1380000000a" is false.
         if(username!=null&&username.length()==11&&username.charAt(0)=='1')
         {
             flag=true;
             for(int i=0;i<username.length();i++)
             {
                 char c=username.charAt(i);
                 if(c<='9'&&c>='0')
                 {
                 }
                 else {
                     flag=false;
                     break;
                 }
             }
         }
        return flag;
    }

    //check username with number, character, chinese, underscore
    public static boolean isUserNameValid(String username) {
        boolean flag=true;
        // username must not be null. An empty string returns true.
        for(int i=0;i<username.length();i++)
        {
            char c=username.charAt(i);
            if(isChineseChar(c))
            {
            }else if(c>='0'&&c<='9') {
            }else if(c>='a'&&c<='z'){
            }else if(c>='A'&&c<='Z'){
            }else if(c=='_'){
            }else
            {
               flag=false;
                break;
            }

        }
        return flag;
    }
    private static boolean isChineseChar(char chineseCher)
    {
        // Accepts chars from 0x4E00 through 0x9FBB inclusive.
        if(chineseCher>=0x4e00&&chineseCher<=0x9fbb)
            return true;
        else
            return false;
    }

}
