// Stand-in plumbing (no RTM class of its own): the map data of /com/rtm/rtm_data.json and the answers
// the RTM stand-in's utils and MapView compute from it.
package com.rtm.frm.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * Loads the map data file on first use and answers building lists, POI searches, straight routes
 * and tap lookups from it synchronously; a missing or malformed file throws IllegalStateException.
 */
public final class RMData {
	private static JSONArray sCities;

	private static JSONArray cities() {
		if (sCities == null) {
			try {
				InputStream in = RMData.class.getResourceAsStream("/com/rtm/rtm_data.json");
				sCities = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getJSONArray("cities");
				in.close();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		return sCities;
	}

	/** 城市列表（city 为 null 时全部） */
	public static RMBuildList buildList(String city) {
		RMBuildList r = new RMBuildList();
		for (int i = 0; i < cities().length(); i++) {
			JSONObject c = cities().optJSONObject(i);
			if (city != null && !city.equals(c.optString("city"))) {
				continue;
			}
			CityInfo ci = new CityInfo();
			ci.city = c.optString("city");
			JSONArray bs = c.optJSONArray("builds");
			for (int j = 0; j < bs.length(); j++) {
				BuildInfo b = new BuildInfo();
				b.buildId = bs.optJSONObject(j).optString("buildId");
				b.buildName = bs.optJSONObject(j).optString("buildName");
				ci.buildlist.add(b);
			}
			r.citylist.add(ci);
		}
		return r;
	}

	private static JSONObject build(String buildId) {
		for (int i = 0; i < cities().length(); i++) {
			JSONArray bs = cities().optJSONObject(i).optJSONArray("builds");
			for (int j = 0; j < bs.length(); j++) {
				if (bs.optJSONObject(j).optString("buildId").equals(buildId)) {
					return bs.optJSONObject(j);
				}
			}
		}
		return null;
	}

	private static boolean hasFloor(JSONObject b, String floor) {
		JSONArray fs = b.optJSONArray("floors");
		for (int i = 0; i < fs.length(); i++) {
			if (fs.optString(i).equals(floor)) {
				return true;
			}
		}
		return false;
	}

	/** 楼层上的全部地点，poiNo 为数据文件中的序号（从1起） */
	private static List<POI> pois(JSONObject b, String floor) {
		List<POI> list = new ArrayList<POI>();
		JSONArray ps = b.optJSONArray("pois");
		for (int i = 0; i < ps.length(); i++) {
			JSONArray p = ps.optJSONArray(i);
			if (p.optString(0).equals(floor)) {
				POI poi = new POI();
				poi.poiNo = i + 1;
				poi.floor = floor;
				poi.name = p.optString(1);
				poi.x = (float) p.optDouble(2);
				poi.y = (float) p.optDouble(3);
				list.add(poi);
			}
		}
		return list;
	}

	/** 楼层上名称包含全部关键字（空白分隔）的地点；无结果时 error 0、空列表 */
	public static RMPois searchPoi(String buildId, String floor, String keywords) {
		RMPois r = new RMPois();
		JSONObject b = build(buildId);
		if (b == null) {
			r.error_code = 1;
			r.error_msg = "建筑物不存在";
		} else if (!hasFloor(b, floor)) {
			r.error_code = 2;
			r.error_msg = "楼层不存在";
		} else if (keywords == null || keywords.trim().length() == 0) {
			r.error_code = 3;
			r.error_msg = "搜索关键字为空";
		} else {
			String[] keys = keywords.trim().split("\\s+");
			for (POI p : pois(b, floor)) {
				boolean hit = true;
				for (String k : keys) {
					hit &= p.name.contains(k);
				}
				if (hit) {
					r.poilist.add(p);
				}
			}
		}
		return r;
	}

	/** 直线路线：起点、途经点、终点 */
	public static RMRoute route(String buildId, POI start, POI end, List<POI> via) {
		RMRoute r = new RMRoute();
		JSONObject b = build(buildId);
		if (b == null) {
			r.error_code = 1;
			r.error_msg = "建筑物不存在";
		} else if (!hasFloor(b, start.floor) || !hasFloor(b, end.floor)) {
			r.error_code = 2;
			r.error_msg = "起点或终点不在该建筑的楼层上";
		} else {
			r.pointlist.add(start);
			if (via != null) {
				r.pointlist.addAll(via);
			}
			r.pointlist.add(end);
		}
		return r;
	}

	/** 楼层上离 (x, y) 最近且不超过40的地点，没有则 null */
	public static POI poiAt(String buildId, String floor, float x, float y) {
		JSONObject b = build(buildId);
		POI hit = null;
		// Squared distances are compared, so the reach is 40 (1600 squared); because the test is
		// <=, of two equally near places the later one in the file wins.
		float best = 40 * 40;
		if (b != null) {
			for (POI p : pois(b, floor)) {
				float d = (p.x - x) * (p.x - x) + (p.y - y) * (p.y - y);
				if (d <= best) {
					best = d;
					hit = p;
				}
			}
		}
		return hit;
	}
}
