/*
 * Declares one lookup that uses an Android Context and returns a list of LKType records.
 */
package cn.welsavik.service;

import android.content.Context;

import cn.welsavik.pojo.LKType;

import java.util.List;

/**
 * description:生活知识类型接口
 */
public interface LifeKnowledgeTypeService {
    public List<LKType> queryLifeKnowledgeType(Context context);
}
