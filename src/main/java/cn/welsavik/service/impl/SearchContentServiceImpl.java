/*
 * Keeps a recent search history as one comma-separated string under the key "search_content", in
 * SharedPreferences of the same name, and passes the caller's mode through on every call.
 * addSearchContent appends a term while keeping it unique and the list short. readSearchContent
 * returns the raw string, hasResult tests membership, and emptySearchContent clears the history.
 */
package cn.welsavik.service.impl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import cn.welsavik.service.SearchContentService;
import cn.welsavik.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Suppresses the lint check on SharedPreferences editors; each editor here is finished with a
 * synchronous commit().
 */
@SuppressLint("CommitPrefEdits")
public class SearchContentServiceImpl implements SearchContentService {

	@Override
	public void addSearchContent(Context context, int mode,
			String searchStr) {
		
		SharedPreferences sharedPreferences = context.getSharedPreferences("search_content", mode);
		String resultContent = sharedPreferences.getString("search_content", "");
		String searchContent = "";
		// An empty preference splits to a single empty item, which the check below treats as no
		// history.
		String[] strItem = resultContent.split(",");
		if(strItem!=null && strItem.length>0 && !strItem[0].equals("")) {
			List<String> list = new ArrayList<String>(Arrays.asList(strItem));
			// With ten or more items the oldest is dropped first. After any copy of searchStr is
			// removed and searchStr is appended, at most ten remain, newest last; e.g. a,b,c
			// searched again with b gives a,c,b.
			if(list!=null && list.size()>9) {
				list.remove(0);
			}
			for(int i=0 ; i<list.size() ; i++)
			{
				if(!list.get(i).equals(searchStr))
				{
					searchContent = searchContent + list.get(i)+",";
				}
			}
		}
		
		searchContent = searchContent + searchStr ;
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("search_content", searchContent.trim());
		editor.commit();
	}

	@Override
	public void emptySearchContent(Context context, int mode,
			String searchStr) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("search_content", mode);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// searchStr is not used; the whole history is cleared.
		editor.putString("search_content", "");
		editor.commit();
	}

	@Override
	public String readSearchContent(Context context, int mode) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("search_content", mode);
		String searchContent = sharedPreferences.getString("search_content", "");
		return searchContent ;
	}

	@Override
	public boolean hasResult(Context context, int mode, String searchStr) {
		boolean bool = false;
		SharedPreferences sharedPreferences = context.getSharedPreferences("search_content", mode);
		String resultContent = sharedPreferences.getString("search_content", "");
		String[] strItem = resultContent.split(",");
		// Empty items are skipped, so an empty searchStr never matches.
		for(int i= 0 ; i<strItem.length ; i++)
		{
			if(!StringUtil.isNull(strItem[i]))
			{
				if(strItem[i].equals(searchStr))
				{
					bool = true ;
				}
			}
		}
		return bool;
	}
}
