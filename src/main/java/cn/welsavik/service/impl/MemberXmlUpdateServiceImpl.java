/*
 * Keeps a short list of recently logged-in members in the local "logmembers" XML store, which
 * FileUtil reads and writes as a list of string maps with one map per "member" entry.
 * addMemberToXml trims the list, normalises the user name, marks the other entries logged out,
 * drops the last earlier entry for the same user and appends a fresh map. On a successful write it
 * also sets CommonConstant.MEMBER_INFO. queryMemberInfoXml turns the stored maps back into Member
 * objects, each with a Housing attached. updateMemberXml rewrites selected fields of the first
 * matching entry in place. Location fields come from the global CommonConstant.HOUSING_INFO rather
 * than the member, so the map keys written here must match those read back.
 */
package cn.welsavik.service.impl;

import android.content.Context;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.pojo.Housing;
import cn.welsavik.pojo.Member;
import cn.welsavik.service.MemberXmlUpdateService;
import cn.welsavik.util.FileUtil;
import cn.welsavik.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 会员信息保存到本地XML文件
 *
 */
public class MemberXmlUpdateServiceImpl implements MemberXmlUpdateService {

	/**
	 * Passed to every FileUtil read and write.
	 */
	private Context context;
	
	public MemberXmlUpdateServiceImpl(Context context){
		this.context = context;
	}
	
	@Override
	public boolean addMemberToXml(Member member) {
		boolean result =  false ;
		
		// A null result from the parser is treated as an empty list, so the new entry can still be
		// written.
		List<Map<String,String>> resultList = FileUtil.xmlParser(context, "logmembers", "member");
		if(resultList==null) {
			resultList = new ArrayList<Map<String,String>>();
		}
		
		// The list is trimmed before the duplicate check. With 5 stored entries the oldest (index
		// 0) is dropped, leaving 4, and adding the new entry brings it back to 5. If the same user
		// was also stored, the list can end with 4.
		if(resultList!=null && resultList.size()>4)
		{
			resultList.remove(0);
		}
		
		int position = -1 ;
		String userName ;
		// A name of exactly 13 characters containing "m_" becomes its last 11 characters when
		// FileUtil.checkPhoneNum accepts them. Otherwise the name is kept as given. Lookups and
		// the stored "username" both use this normalised form.
		if(member.getUserName().contains("m_") && member.getUserName().length()==13)
		{
			String strNum = member.getUserName().substring(2, member.getUserName().length());
			boolean bname = FileUtil.checkPhoneNum(strNum);
			if(bname)
			{
				userName = strNum ;
			}
			else
			{
				userName =  member.getUserName() ;
			}
		}
		else
		{
			userName =  member.getUserName() ;
		}
		
		// Every non-matching entry is set to "logout". position ends as the index of the last
		// match, so with duplicate names only that one is removed below.
		for(int i=0 ; i<resultList.size(); i++)
		{
			if(resultList.get(i).get("username")!=null && resultList.get(i).get("username").equals(userName))
			{
				position = i ;
			}
			else
			{
				resultList.get(i).put("logstate", "logout");
			}
		}
		
		// Removal happens after the loop so indices stay valid while scanning. The new map is then
		// appended at the end, making this member the newest entry and the last to be trimmed from
		// index 0.
		if(position>-1)
		{
			resultList.remove(position);
		}
		
		// The entry is rebuilt from scratch, so any key the old entry had but this map does not
		// set is lost.
		Map<String,String> resultMap = new HashMap<String,String>() ;
		resultMap.put("memId", String.valueOf(member.getMemId()));
		resultMap.put("username", userName);
		
		resultMap.put("memberNickName", member.getNickName());
		if(member.getSex()!=null)
		{
			resultMap.put("memberSex",member.getSex());
		}
		resultMap.put("memberBalance", String.valueOf(member.getBalance()));
		resultMap.put("memberPhoto", member.getMemberPhoto());
		
		resultMap.put("phone", member.getPhone());
		
		// Location names and ids are taken from the global HOUSING_INFO, not from the member. Each
		// is written only when present, so a missing key reads back as unset.
		if(CommonConstant.HOUSING_INFO!=null)
		{
			if(!StringUtil.isNull(CommonConstant.HOUSING_INFO.getProvinceName()))
			{
				resultMap.put("housingProvince", CommonConstant.HOUSING_INFO.getProvinceName());
			}
			if(CommonConstant.HOUSING_INFO.getProvinceId()!=null)
			{
				resultMap.put("housingProvinceId", String.valueOf(CommonConstant.HOUSING_INFO.getProvinceId()));
			}
			
			if(!StringUtil.isNull(CommonConstant.HOUSING_INFO.getCityName()))
			{
				resultMap.put("housingCity", CommonConstant.HOUSING_INFO.getCityName());
			}
			if(CommonConstant.HOUSING_INFO.getCityId()!=null)
			{
				resultMap.put("housingCityId", String.valueOf(CommonConstant.HOUSING_INFO.getCityId()));
			}
			if(!StringUtil.isNull(CommonConstant.HOUSING_INFO.getBoroughName()))
			{
				resultMap.put("housingBorough", CommonConstant.HOUSING_INFO.getBoroughName());
			}
			if(CommonConstant.HOUSING_INFO.getBoroughId()!=null)
			{
				resultMap.put("housingBoroughId", String.valueOf(CommonConstant.HOUSING_INFO.getBoroughId()));
			}
			
			if(!StringUtil.isNull(CommonConstant.HOUSING_INFO.getArea()))
			{
				resultMap.put("housingArea", CommonConstant.HOUSING_INFO.getArea());
			}
			if(CommonConstant.HOUSING_INFO.getAreaId()!=null)
			{
				resultMap.put("housingAreaId", String.valueOf(CommonConstant.HOUSING_INFO.getAreaId()));
			}
			if(!StringUtil.isNull(CommonConstant.HOUSING_INFO.getStreet()))
			{
				resultMap.put("housingStreet", CommonConstant.HOUSING_INFO.getStreet());
			}
			
			
		}
		
		
		// An empty update state is stored as "no".
		if(!StringUtil.isNull(member.getUpdateInfoState()))
		{
			resultMap.put("updateInfoState", member.getUpdateInfoState());
		}
		else
		{
			resultMap.put("updateInfoState", "no");
		}
		
		// Only the entry being added is marked "login".
		resultMap.put("logstate", "login");
		
		resultMap.put("isSign", member.getIsSign());
		resultMap.put("signAddTime", member.getSignAddTime());
		
		resultMap.put("remstate", member.getRemState());
		
		if(!StringUtil.isNull(member.getHoursing()))
		{
			resultMap.put("settledHousing", member.getHoursing());
		}
		if(member.getHoursingId()!=null)
		{
			resultMap.put("settledHousingId", String.valueOf(member.getHoursingId()));
		}
		
		// Coordinates, member count and society id come from the member's own Housing, unlike the
		// location fields above.
		if(member.getHousing()!=null)
		{
			if(member.getHousing().getLat()!=null)
			{
				resultMap.put("housingLat", String.valueOf(member.getHousing().getLat()));
			}
			if(member.getHousing().getLng()!=null)
			{
				resultMap.put("housingLng",String.valueOf(member.getHousing().getLng()));
			}
			if(member.getHousing().getCurrentMem()!=null)
			{
				resultMap.put("housingMemberCount",String.valueOf(member.getHousing().getCurrentMem()));
			}
			if(member.getHousing().getSocietyId()!=null)
			{
				resultMap.put("housingSocietyId",String.valueOf(member.getHousing().getSocietyId()));
			}
		}
		
		
		
		resultList.add(resultMap);
		
		// The whole list is rewritten, including the logout marks and the trimmed entries.
		result = FileUtil.xmlWriter(context, "logmembers", "member", resultList);
		
		// The global member is replaced only when the write succeeded.
		if(result) {
			CommonConstant.MEMBER_INFO = member;
		}
		
		return result;
	}
	
	
	/**
	 * 读取登录信息
	 */
	@Override
	public List<Member> queryMemberInfoXml() {
		// Returns null when the parser returns null, otherwise a list that may be empty.
		List<Member> memberInfoList = null ;
		List<Map<String,String>> resultList = FileUtil.xmlParser(context, "logmembers", "member");
		
		if(resultList!=null)
		{
			memberInfoList = new ArrayList<Member>() ;
			for(int i=0 ; i<resultList.size(); i++)
			{
				Member member = new Member() ;
				Housing housing = new Housing();
				// Entries without "memId" are skipped. A non-numeric value throws
				// NumberFormatException, as do the other integer and double parses below.
				if(resultList.get(i).get("memId") != null)
				{
					member.setMemId(Integer.valueOf(resultList.get(i).get("memId")));
					member.setUserName(resultList.get(i).get("username"));
					// Neither method in this class that writes entries stores a "password" key,
					// and updateMemberXml removes it, so entries written here yield null.
					member.setPassword(resultList.get(i).get("password"));
					
					
					member.setLogState(resultList.get(i).get("logstate"));
					member.setRemState(resultList.get(i).get("remstate"));
					
					member.setIsSign(resultList.get(i).get("isSign"));
					member.setSignAddTime(resultList.get(i).get("signAddTime"));
					
					member.setNickName(resultList.get(i).get("memberNickName"));
					member.setSex(resultList.get(i).get("memberSex"));
					
					// Balance is parsed only when present. Otherwise the Member keeps whatever
					// default it has.
					if(!StringUtil.isNull(resultList.get(i).get("memberBalance")))
					{
						member.setBalance(Integer.parseInt(resultList.get(i).get("memberBalance")));
					}
					member.setMemberPhoto(resultList.get(i).get("memberPhoto"));
					
					member.setPhone(resultList.get(i).get("phone"));
					
					if(!StringUtil.isNull(resultList.get(i).get("housingProvince")))
					{
						housing.setProvinceName(resultList.get(i).get("housingProvince"));
					}
					if(!StringUtil.isNull(resultList.get(i).get("housingProvinceId")))
					{
						housing.setProvinceId(Integer.valueOf(resultList.get(i).get("housingProvinceId")));
					}
					
					if(!StringUtil.isNull(resultList.get(i).get("housingCity")))
					{
						housing.setCityName(resultList.get(i).get("housingCity"));
					}
					if(!StringUtil.isNull(resultList.get(i).get("housingCityId")))
					{
						housing.setCityId(Integer.valueOf(resultList.get(i).get("housingCityId")));
					}
					if(!StringUtil.isNull(resultList.get(i).get("housingBorough")))
					{
						housing.setBoroughName((resultList.get(i).get("housingBorough")));
					}
					if(!StringUtil.isNull(resultList.get(i).get("housingBoroughId")))
					{
						housing.setBoroughId(Integer.valueOf((resultList.get(i).get("housingBoroughId"))));
					}
					if(!StringUtil.isNull(resultList.get(i).get("housingStreet")))
					{
						housing.setStreet((resultList.get(i).get("housingStreet")));
					}
					
					member.setUpdateInfoState(resultList.get(i).get("updateInfoState"));
					
					// The area name is copied even when absent, unlike the other location names.
					housing.setArea(resultList.get(i).get("housingArea"));
					if(!StringUtil.isNull(resultList.get(i).get("housingAreaId")))
					{
						housing.setAreaId(Integer.parseInt(resultList.get(i).get("housingAreaId")));
					}
					
					member.setHoursing(resultList.get(i).get("settledHousing"));
					// The settled housing name and id fill both the Member fields and the Housing
					// name and id.
					housing.setName(resultList.get(i).get("settledHousing"));
					if(!StringUtil.isNull(resultList.get(i).get("settledHousingId")))
					{
						member.setHoursingId(Integer.parseInt(resultList.get(i).get("settledHousingId")));
						housing.setId(Integer.parseInt(resultList.get(i).get("settledHousingId")));
					}
					if(resultList.get(i).containsKey("housingLat") && !StringUtil.isNull(resultList.get(i).get("housingLat")))
					{
						housing.setLat(Double.valueOf(resultList.get(i).get("housingLat")));
					}
					if(resultList.get(i).containsKey("housingLng") && !StringUtil.isNull(resultList.get(i).get("housingLng")))
					{
						housing.setLng(Double.valueOf(resultList.get(i).get("housingLng")));
					}
					// A missing member count defaults to 1.
					if(resultList.get(i).containsKey("housingMemberCount") && !StringUtil.isNull(resultList.get(i).get("housingMemberCount")))
					{
						housing.setCurrentMem(Integer.parseInt(resultList.get(i).get("housingMemberCount")));
					}
					else
					{
						housing.setCurrentMem(1);
					}
					
					if(resultList.get(i).containsKey("housingSocietyId") && !StringUtil.isNull(resultList.get(i).get("housingSocietyId")))
					{
						housing.setSocietyId(Integer.parseInt(resultList.get(i).get("housingSocietyId")));
					}
					
					member.setHousing(housing);
					memberInfoList.add(member) ;
				}
				
			}
		}
		
		
		return memberInfoList;
	}


	/**
	 * Updates only an entry that already exists, finding it by the same user-name normalisation as
	 * addMemberToXml. An empty or missing store writes nothing and reports true. Otherwise the
	 * list is always rewritten, even when no entry matched.
	 */
	@Override
	public boolean updateMemberXml(Member member) {
		boolean result = false ;
		List<Map<String,String>> resultList = FileUtil.xmlParser(context, "logmembers", "member");
		
		if(resultList!=null && resultList.size()>0)
		{
			for(int i=0 ; i<resultList.size() ; i++)
			{
				
				String userName ;
				if(member.getUserName().contains("m_") && member.getUserName().length()==13)
				{
					String strNum = member.getUserName().substring(2, member.getUserName().length());
					boolean bname = FileUtil.checkPhoneNum(strNum);
					if(bname)
					{
						userName = strNum ;
					}
					else
					{
						userName =  member.getUserName() ;
					}
				}
				else
				{
					userName =  member.getUserName() ;
				}
				
				// Only the first matching entry is changed because of the break. Other entries
				// keep their log state.
				if(!StringUtil.isNull(resultList.get(i).get("username")) && resultList.get(i).get("username").equals(userName))
				{
					Map<String,String> memMap = resultList.get(i) ;
					memMap.put("memId", String.valueOf(member.getMemId()));
					memMap.put("username", userName);
					// Any stored password is removed from the entry.
					memMap.remove("password");
					// The log state is taken from the member as given, unlike addMemberToXml,
					// which always sets "login".
					memMap.put("logstate", member.getLogState());
					
					memMap.put("remstate", member.getRemState());
					memMap.put("memberNickName", member.getNickName());
					memMap.put("memberBalance", String.valueOf(member.getBalance()));
					memMap.put("memberPhoto", member.getMemberPhoto());
					
					// Only city, area and area id are refreshed from the global housing. Province,
					// borough and street keep their stored values.
					if(CommonConstant.HOUSING_INFO!=null)
					{
						if(!StringUtil.isNull(CommonConstant.HOUSING_INFO.getCityName()))
						{
							memMap.put("housingCity", CommonConstant.HOUSING_INFO.getCityName());
						}
						
						if(!StringUtil.isNull(CommonConstant.HOUSING_INFO.getArea()))
						{
							memMap.put("housingArea", CommonConstant.HOUSING_INFO.getArea());
						}
						if(CommonConstant.HOUSING_INFO.getAreaId()!=null)
						{
							memMap.put("housingAreaId", String.valueOf(CommonConstant.HOUSING_INFO.getAreaId()));
						}
					}
					
					// Both keys are overwritten without a presence check, unlike the guarded
					// writes in addMemberToXml.
					memMap.put("settledHousing", member.getHoursing());
					memMap.put("settledHousingId", String.valueOf(member.getHoursingId()));
					break ;
				}
			}
			result = FileUtil.xmlWriter(context, "logmembers", "member", resultList);
		}
		else
		{
			result = true ;
		}
		
		return result;
	}
	

}
