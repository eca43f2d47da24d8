package cn.welsavik.service;

import android.content.Context;

import cn.welsavik.pojo.BusinessOrderPresent;
import cn.welsavik.pojo.PageBean;
import cn.welsavik.pojo.SocietyComment;
import cn.welsavik.pojo.SocietyJoin;
import cn.welsavik.pojo.SocietyJoinAdv;
import cn.welsavik.pojo.SocietyType;
import cn.welsavik.pojo.SubmitBussiness;

import java.io.File;
import java.util.List;

/**
 * description:小区商户入驻查询
 * 根据具体的要求，进行详细具体的操作
 */
public interface SocietyBussinessQueryService {
    /**
     * 查询入驻一级页面列表,在主页的订单及其入驻信息列表展示
     * 参考SocietyBussinessServiceImpl 注释表格信息
     * @param context
     * @param bussines
     * @param pageNo
     * @return 此商家是否关注，关注几点几人
     */
    public PageBean queryBussinessInfo(Context context, SocietyJoin bussines, Integer pageNo);

    /**
     * 以调用queryBussinessFirstTypeList和queryBussinessTwoTypeList两个方法来调用
     * 查询一级入驻类型信息对象
     * @param context
     * @return
     */
    public List<SocietyType> queryBussinessTypeList(Context context);

    /**
     * 查询一级入驻分类条件
     * 分类筛选（如：推荐，美食，休闲娱乐等；这种是收索的条件）以此选择出二级目录的列表，相应的去掉99散布的条件
     * @param context
     * @return
     */
    public List<SocietyType> queryBussinessFirstTypeList(Context context);

    /**
     * 查询二级入驻分类条件
     * @param context
     * @param typeFid
     * @return
     */
    public List<SocietyType> queryBussinessTwoTypeList(Context context, Integer typeFid);

    /**
     * 查询入驻数据
     * 如果有具体的商铺数据，点击之后进行以此连接，不好的商铺展现具体的内容
     * @param context
     * @param bussinessId
     * @return
     */
    public SocietyJoin queryBussinessBaseInfo(Context context, Integer bussinessId);

    /**
     * 查询会员再某个商户的优惠或者折扣信息
     * @param context
     * @param bid
     * @return
     */
    public SocietyJoinAdv queryBusinessAdvInfo(Context context, Integer bid);

    /**
     * 实现会员再商靠品论信息，星星，吐槽如果数据有数据，显示其中的向上内容
     * @param context
     * @param bId
     * @return
     */
    public SocietyComment queryBussinessCommonInfo(Context context, Integer bId);

    /**
     * 查询特价订单
     * @param context
     * @param businessId
     * @param ordertype
     * @return
     */
    public List<BusinessOrderPresent> queryBussinesOrderPresent(Context context, Integer businessId, String ordertype);

    /**
     * 查询出该小区的所有的关键字信息
     * @param context
     * @return
     */
	public List<String> queryBusinessKeyWord(Context context);
	
	/**
	 * 机主提交添加企业
	 */

    public boolean submitBussiness(Context context, File[] file, SubmitBussiness submitBusiness);
}
