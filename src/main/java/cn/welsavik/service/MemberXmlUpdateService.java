package cn.welsavik.service;

import cn.welsavik.pojo.Member;

import java.util.List;

/**
 * description:单机版本--查询之后更新members返回字段对应的XML文件--Service类
 */
public interface MemberXmlUpdateService {
    /**
     * 增加members信息到members.xml文件中
     * @param member
     * @return boolean
     */
    public boolean addMemberToXml(Member member);

    /**
     ** 修改members信息到members.xml文件中
     * @param member
     * @return boolean
     */
    public boolean updateMemberXml(Member member);


    /**
     * 查询会员的信息：需要必须有socityNo 这个字段，否则就查询全部信息
     * @return  List<Member>
     */
    public List<Member> queryMemberInfoXml();

}
