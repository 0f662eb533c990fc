/*
 * Holds app-wide constants and builds a lookup from province name to its integer code. The static
 * block fills a code-to-name map, then inverts it into PROVINCE_CODE, so the public map is keyed
 * by name and is filled once the class is loaded.
 */
package org.quavirix.moneytree.util;

import java.util.HashMap;
import java.util.Set;

public class Const {

	public static final String LOGIN_USER = "login_user";

	public static final String WX_APP_ID = "YOUR_WX_APP_ID";

	public static final HashMap<String, Integer> PROVINCE_CODE = new HashMap<>();

	/**
	 * Upper bound for MapUtil.randLat, which returns values in [0, 2000).
	 */
	public static final int RANGE = 2000;

	static {
		HashMap<Integer, String> sCodeMap = new HashMap<>();
		sCodeMap.put(110000, "北京市");
		sCodeMap.put(120000, "天津市");
		sCodeMap.put(130000, "河北省");
		sCodeMap.put(140000, "山西省");
		sCodeMap.put(150000, "内蒙古自治区");

		sCodeMap.put(210000, "辽宁省");
		sCodeMap.put(220000, "吉林省");
		sCodeMap.put(230000, "黑龙江省");
		sCodeMap.put(310000, "上海市");
		sCodeMap.put(320000, "江苏省");
		sCodeMap.put(330000, "浙江省");
		sCodeMap.put(340000, "安徽省");
		sCodeMap.put(350000, "福建省");
		sCodeMap.put(360000, "江西省");
		sCodeMap.put(370000, "山东省");

		sCodeMap.put(410000, "河南省");
		sCodeMap.put(420000, "湖北省");
		sCodeMap.put(430000, "湖南省");
		sCodeMap.put(440000, "广东省");
		sCodeMap.put(450000, "广西壮族自治区");
		sCodeMap.put(460000, "海南省");
		sCodeMap.put(500000, "重庆市");
		sCodeMap.put(510000, "四川省");
		sCodeMap.put(520000, "贵州省");
		sCodeMap.put(530000, "云南省");

		sCodeMap.put(540000, "西藏自治区");
		sCodeMap.put(610000, "陕西省");
		sCodeMap.put(620000, "甘肃省");
		sCodeMap.put(630000, "青海省");
		sCodeMap.put(640000, "宁夏回族自治区");
		sCodeMap.put(650000, "新疆维吾尔自治区");
		sCodeMap.put(710000, "台湾省");
		sCodeMap.put(810000, "香港特别行政区");
		sCodeMap.put(820000, "澳门特别行政区");

		Set<Integer> set = sCodeMap.keySet();
		// Each name appears once, so all 34 entries survive the inversion, e.g. 北京市 maps back to
		// 110000; a repeated name would keep only the code iterated last.
		for (Integer k : set) {
			PROVINCE_CODE.put(sCodeMap.get(k), k);
		}

	}
}
