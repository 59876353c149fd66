package com.client.module;

/**
 * 后台联系人搜索返回的匹配类型结果
 */
public class MatchType {
	/**
	 * Plain int codes rather than an enum; 0 means nothing matched.
	 */
	public static final int none = 0;//无匹配结果
	public static final int number = 1;//号码搜索匹配
	public static final int pinyinAll = 2;//全拼搜索匹配
	public static final int pinyinSimple = 3;//简拼搜索匹配
	public static final int nameAll = 4;//汉字搜索匹配
}
