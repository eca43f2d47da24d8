package cn.welsavik.service;

import cn.welsavik.pojo.Borough;
import cn.welsavik.pojo.City;
import cn.welsavik.pojo.Housing;
import cn.welsavik.pojo.PageBean;

import java.util.List;

/**
 * 查询小区业务接口
 */
public interface SocietyInfoQueryService {
	//根据市级行政单位查询县级行政单位和商圈，先查询县级单位，再查询商圈信息
	public List<Borough> queryBroughAndAreaByProvinceCity(String province,String city);

	//根据县级行政单位id查询商圈
	public List<Borough> queryCountyByCityId(Integer boroughId,String province,String city);
	
	//上传小区入住申请
	public boolean addSettle(Housing housing);
	
	//查询已开通城市列表
	public List<City> queryAlreadyCoverCityInfo();
	
	//查询当前网络所在城市
	public List<City> queryHostCityInfo();
	
	//查询小区入住申请审查结果
	public List<Housing> queryHousingCheck(Integer memberId,Integer cityId,
			String societyName,String societyStauts);
	
	//查询周边小区列表
	public PageBean queryNeighborList(Integer pageNumber,String pageSize);
}
