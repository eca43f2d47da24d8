package cn.welsavik.service;

import cn.welsavik.pojo.MemberAddress;

/**
 * description:测试会员地址维护service
 */
public interface MemberAddressUpdService {

    /**
     * 修改会员地址信息
     *
     * @param address 当前要修改的地址pojo对象
     * @return 如果正常后台处理，返回null
     */
    public String updAddress(MemberAddress address);

    /**
     * 增加一条新的地址
     * <br/>调用成功后，请查询如下返回结果判断是否成功
     * <li> 当{@link cn.welsavik.pojo.MemberAddress#getId()}是null的时候表示添加新的地址纪录失败
     * @param address 当前要添加的address对象
     * @return 成功后，则返回一个新的address对象
     */
    public MemberAddress addAddress(MemberAddress address);

    /**
     * 删除选中地址信息
     * @param id
     * @return
     */
    public Boolean deleteAddress(Integer id);
}
