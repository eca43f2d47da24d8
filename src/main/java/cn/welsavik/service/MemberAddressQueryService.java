package cn.welsavik.service;

import cn.welsavik.pojo.Address;
import cn.welsavik.pojo.Area;
import cn.welsavik.pojo.MemberAddress;

import java.util.HashMap;
import java.util.List;

/**
 * description:会员添加,查询Service类
 */
public interface MemberAddressQueryService {
    /**
     * 查询会员的地址信息
     */
    public List<MemberAddress> queryAddressByMemberId();
    /**
     * 房屋租赁中的--级联查询
     */
    public HashMap<String,List> queryPCB();
    /**
     * Cascading lookup step that takes the current selection as an Address, between queryPCB and
     * queryStreetById, which instead takes a plain street code string.
     */
    public List<Area> queryArea(Address address);

    /**
     * 通过区域查询街道--级联查询
     */
    public List<Area> queryStreetById(String streetCode);

    /**
     * 房屋租赁--添加推荐
     * @param tenementName
     * @param phoneNumber
     * @param provinceId
     * @param cityld
     * @param countyId
     * @param townId
     * @param address
     * @return
     */
    public boolean addRecommendHoursing(String tenementName,String phoneNumber,String provinceId,
                                        String cityld,String countyId,String townId,String address);
    
    
}
