/*
 * Loads the list of life-knowledge categories from the endpoint stored under the config key
 * "lifeKnowledgeType". The request uses the overload that takes only a URL, so no parameters are
 * sent. Each entry's lktId and lkTypeName are mapped into an LKType.
 */
package cn.welsavik.service.impl;

import android.content.Context;

import cn.welsavik.pojo.LKType;
import cn.welsavik.service.LifeKnowledgeTypeService;
import cn.welsavik.util.FileUtil;
import cn.welsavik.util.HttpRequestUtil;
import cn.welsavik.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询小区生活知识类型功能业务实现类
 */
public class LifeKnowledgeTypeServiceImpl implements
        LifeKnowledgeTypeService {

    /*
     * 查询小区生活知识类型列表
     */
    @Override
    public List<LKType> queryLifeKnowledgeType(Context context) {
        // The list stays null unless the reply holds a non-empty typeList. A blank reply, a
        // timeout, an empty array or a JSON error before the loop therefore all give null, never
        // an empty list.
        List<LKType> list = null;
        String requestUrl = FileUtil.getConfigProperty(context, "lifeKnowledgeType");
        // 返回信息
        String response = HttpRequestUtil.parsedResponseData(requestUrl);
        if (!StringUtil.isNull(response)) {
            if ("time_out".equals(response)) {
                return null;
            } else {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(response);
                    JSONArray lktJsonArray = jsonObject.getJSONArray("typeList");

                    LKType lkt;
                    JSONObject lktJson;
                    if (lktJsonArray != null && lktJsonArray.length() > 0) {
                        list = new ArrayList<LKType>();
                        // If an entry fails partway through, the exception is printed and the
                        // entries read so far are returned.
                        for (int i = 0; i < lktJsonArray.length(); i++) {
                            lkt = new LKType();
                            lktJson = lktJsonArray.getJSONObject(i);
                            lkt.setLkTypeId(lktJson.getInt("lktId"));
                            lkt.setLkTypeTitle(lktJson.getString("lkTypeName"));
                            list.add(lkt);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return list;
    }

}
