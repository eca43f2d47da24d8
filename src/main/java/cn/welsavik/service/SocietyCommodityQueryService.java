package cn.welsavik.service;

import android.content.Context;

import cn.welsavik.pojo.Product;

import java.util.List;

/**
 * description:小区及便民商铺的商品查询
 */
public interface SocietyCommodityQueryService {
    /**
     * 根据名字条件查询小区商家的商品的条件模糊查询，性别，种类，时间条件进行模糊条件搜索
     * @param productId
     * @param productName
     * @return
     */
    public List<Product>  queryProductByName(Integer productId, String productName);

    /**
     * 根据扫描的二维码名字条件查询小区商家的商品的条件模糊查询，性别，种类，时间条件进行模糊条件搜索
     * @param productId
     * @param productName
     * @return
     */
    public Product queryProductDetailQRCode(Integer productId, String productName);

    /**
     * 根据商品的商品表的ID，进行展示信息，所有的数据都以Product表映射的基本数据进行展现
     * @param context
     * @param productId
     * @return
     */
    public String  queryProductContent(Context context, int productId);
}
