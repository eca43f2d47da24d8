package cn.welsavik.service;

import cn.welsavik.pojo.PageBean;
import cn.welsavik.pojo.PrivateLetter;

import java.io.File;
import java.util.List;

/**
 * Description:机主私信Service类
 */
public interface MemberPrivateLetterQueryService {
    /**
     * 查询分页的私信列表
     * @param groupId 群组Id
     * @param page 页码
     */
    PageBean queryPrivateLetter(Integer groupId, Integer page);

    /**
     * 批量读取私信列表
     * <br/> 如果该私信是自己的,或私信不存在则不删除
     * <br/> 返回true则更新成功
     * <br/> 返回false则更新失败
     * @param letterIds String[] id
     */
    boolean readPrivateLetter(String[] letterIds);

    /**
     * 机主发送私信
     *
     * @param file    上传文件
     * @param  groupId 群组Id
     * @param letterTypeId 0为发送私信，1为发送通知
     * @param sendInfo 发送内容
     * @param sourcePath 允许文件路径
     * @return PrivateLetter(结果true表示发送成功，false表示发送失败)
     */
    PrivateLetter sendPrivateLetter(File file[], Integer groupId, String letterTypeId, String sendInfo, String sourcePath);

    /**
     * 查询条件查询机主的消息列表
     * @return
     */
    List<PrivateLetter> queryMemberPrivateLetter();
}
