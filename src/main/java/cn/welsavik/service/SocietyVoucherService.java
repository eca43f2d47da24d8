package cn.welsavik.service;

import android.content.Context;

import cn.welsavik.pojo.HandselVoucher;
import cn.welsavik.pojo.PageBean;
import cn.welsavik.pojo.VoucherItem;
import cn.welsavik.pojo.VoucherOrder;

import java.util.List;

/**
 * 小区代金券业务接口
 */
public interface SocietyVoucherService {
	//查询小区代金券列表
	public PageBean queryVoucherList(Context context,int currentPage, Integer societyId, Integer categoryId,
									 Integer typeId, Double lat, Double lng, Integer distance, Integer sort);

	//查询代金券详情
	public VoucherItem queryVoucherDetail(Context context,Integer vpItemId);
	
	//生成代金券订单
	public VoucherOrder placeVoucherOrder(Context context,Integer memberId, double totalMoney, Integer societysId,
                                          Integer voucherpackageId, List<HandselVoucher> useVouchers, String mobileNo);
	
	//查询代金券的订单列表
	public PageBean queryVoucherOrderList(Integer societyId,String memberId);
	
	//查询代金券的订单信息
	public VoucherOrder queryVoucherOrderInfo(Integer orderId);
	
	//取消代金券订单
	public boolean cancleVoucherOrder(Integer orderId);
	
	//查询我的代金券列表
	public PageBean queryMemberVoucherList(Context context,Integer memberId);
}
