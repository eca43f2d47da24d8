package cn.welsavik.service;

import cn.welsavik.pojo.Member;

import java.util.List;

/**
 * description:机主查粉丝--service接口
 */
public interface MemberFansQueryService {

    /**
     * 查询机主粉丝信息
     *
     * @param member memberInfo为 1表示 头像，
     *               memberInfo为 2表示 头像，
     * @return
     */
    List<Member> queryMemberFans(Member member);


}
