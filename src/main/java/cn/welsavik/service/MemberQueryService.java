package cn.welsavik.service;

import cn.welsavik.pojo.Member;

/**
 * Description:查询会员service
 */
public interface MemberQueryService {

    /**
     * 从服务器上查询会员信息，没有查询到信息的时候，就从xml文件中获取
     *
     * @param where
     * @return
     */
    Member queryMemberInfo(Member where);

    /**
     * 查询小区中会员信息（机主头像，机主昵称，动态信息，单元楼层，房间号）
     *
     * @param where 查询条件
     * @return Member memberInfo结果：<li>
     *         <ul/>
     *         null表示查询异常
     *         <ul/>
     *         wt表示查询挖透信息为空
     *         <ul/>
     *         socityNotJoin表示查询小区未入驻或未被审核通过
     *         <ul/>
     *         socityNotInput表示NFC认证未通过或输入房间号失败
     *         <ul/>
     *         socityAnonymous表示小区机主为匿名用户
     *         <ul/>
     *         <br/>获取机主头像代码：member.getMemberHead() ；
     *         <br/> 获取机主昵称代码：member.getMemberNick()；
     *         <br/> 获取机主楼层：member.getMemberFloor()；
     *         <br/> 获取机主房间号：member.getMemberRoom()；
     */
    Member queryMemberDetailInfo(Member where);

    /**
     * 查询会员快捷登录接口
     * result 把LoginMember设置为null，则表示该手机已注册，返回值都为0则该手机没有注册
     *
     * @param member
     * @return Member 登录信息对象
     */
    Member qqQuickLoginByPhone(Member member);
    
    /**
     * 查询会员快捷登录接口
     * result 把LoginMember设置为null，则表示该手机已注册，返回值都为0则该手机没有注册
     *
     * @param member
     * @return Member 登录信息对象
     */
    Member sinaQuickLoginByPhone(Member member);

    /**
     * 查询当前会员数量
     *
     * @return
     */
    public Member queryMemberEveryNumber();

    /**
     * 查询当前会员信息
     *
     * @param member
     * @return
     */
    public Member queryMemberData(Member member);

    /**
     * 查询当前会员信息
     *
     * @return
     */
    public Member queryOwnerMemberData();

    /**
     * 查询当前会员今日访问量
     *
     * @param prizeId
     * @return
     */
    public Integer queryMemberTodayVisitNumber(Integer prizeId);
}
