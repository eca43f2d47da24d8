/*
 * Keeps the card search history as one comma-joined string under the key "search_card_history", in
 * a SharedPreferences file of the same name opened with the caller's context and mode. New terms
 * are appended last with any duplicate removed, and existing terms are checked, deleted or cleared
 * by splitting on commas. A term that itself contains a comma is stored as several entries.
 */
package cn.welsavik.service.impl;

import android.content.Context;
import android.content.SharedPreferences;

import cn.welsavik.service.SocietyCardHistoryService;
import cn.welsavik.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 搜索历史记录，写入手机中
 *
 */
public class SocietyCardHistoryServiceImpl implements SocietyCardHistoryService{

	@Override
	public void addSearchSocietyCard(Context context, int mode_private,
			String searchStr) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("search_card_history", mode_private);
		
		String resultContent = sharedPreferences.getString("search_card_history", "");
		// Splitting an empty string gives one empty element, so the check below uses strItem[0] to
		// tell that there is no history yet.
		String[] strItem = resultContent.split(",");
		
		String searchContent = "";
		
		//对历史搜索进行保留，只保留10个源
		if(strItem != null && strItem.length > 0 && !strItem[0].equals("")){
			List<String> list = new ArrayList<String>(Arrays.asList(strItem));
			if(list != null && list.size() > 9){
				list.remove(0);
			}
			
			for(int i = 0; i < list.size(); i++){
				if(!list.get(i).equals(searchStr)){
					searchContent += (list.get(i) + ",");
				}
			}
		}
		
		searchContent += searchStr;
		
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// trim removes only whitespace, not commas.
		editor.putString("search_card_history", searchContent.trim());
		editor.commit();
	}

	@Override
	public void clearSearchSocietyCard(Context context, int mode_private) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("search_card_history", mode_private);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("search_card_history", "");
		editor.commit();
	}

	@Override
	public String readSearchSocietyCard(Context context, int mode_private) {
		String searchContent = "";
		
		SharedPreferences sharedPreferences = context.getSharedPreferences("search_card_history", mode_private);
		
		searchContent = sharedPreferences.getString("search_card_history", "");
		
		return searchContent;
	}

	@Override
	public boolean hasResultSocietyCard(Context context, int mode_private,
			String searchStr) {
		boolean bool = false;
		
		SharedPreferences sharedPreferences = context.getSharedPreferences("search_card_history", mode_private);
		
		String result = sharedPreferences.getString("search_card_history", "");
		
		String[] results = result.split(",");
		
		for(int i = 0; i < results.length; i++){
			// Empty pieces are skipped, and the loop keeps running after a match.
			if(!StringUtil.isNull(results[i])){
				if(results[i].equals(searchStr)){
					bool = true;
				}
			}
		}
		
		return bool;
	}

	@Override
	public void deleteSocietyCard(Context context, int mode_private,
			String searchStr) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("search_card_history", mode_private);
		
		String result = sharedPreferences.getString("search_card_history", "");
		
		String[] results = result.split(",");
		
		String resultContent = "";
		
		// Leaves a trailing comma, so "a,b,c" minus "b" is stored as "a,c,". split drops trailing
		// empty strings, so later reads still see just a and c.
		if(results != null && results.length > 0 && !results[0].equals("")){
			List<String> list = new ArrayList<String>(Arrays.asList(results));
			
			for(int i = 0; i < list.size(); i++){
				if(!list.get(i).equals(searchStr)){
					resultContent += (list.get(i) + ",");
				}
			}
			
		}
		
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("search_card_history", resultContent.trim());
		editor.commit();
		
	}

}
