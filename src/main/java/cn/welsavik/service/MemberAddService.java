package cn.welsavik.service;

import android.content.Context;

import cn.welsavik.pojo.Member;
import cn.welsavik.pojo.SocietyJoin;

import java.util.Map;

/**
 * Description:会员添加service
 */
public interface MemberAddService {
    /**
     * 会员注册
     */
    Map<String, String> registerMember(Member member, String captcha, Context context);
    
    /**
     * 注册时查询手机号是否存在
     */
    String phoneIsExist(String phone, Context context);
    
    /**
     * 发送验证码
     */
    boolean sendCaptcha(String phone, Context context);
    
    /**
     * 发送重置密码验证码
     */
    boolean sendResetCaptcha(String phone, Context context);
    
    /**
     * 验证验证码
     */
    String checkvClidateCode(String phone, String vClidateCode, Context context);
    
    /**
     * 重置密码
     */
    Member resetPassword(String phone, String memberPassowrd, String captcha, Context context);
    
    /**
     * 开始重置密码
     */
    String StartchangePasswd(String name, String passwd, String captcha, Context context);
    
    /**
     * 通过登录码查询企业信息
     */
    SocietyJoin queryBusinessByCode(String loginCode, Context context);
    
    /**
     * 添加企员注册
     * <br/> 返回结果如下所示：
     * <li> result : -1 表示注册时验证码有误
     * <li> result : -2 表示注册出错
     * <li> result : 1 表示注册成功
     * <li> result : 0 表示返回登陆信息出错
     * <li> result : -3 表示该企业已经存在当前注册手机号
     * <li> result : -4 表示企业服务已到期
     * <li> result : -5 表示该企业没有注册该手机号的企员
     * @param member 会员
     * @param businessId 企业编码
     * @param captchaJson 验证码
     * @param context 环境上下文
     */
    Map<String, String> registerMemberBusiness(Member member,
                                               Integer businessId,
                                               String captchaJson,
                                               Context context);
}
