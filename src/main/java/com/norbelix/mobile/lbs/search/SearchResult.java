/*
 * Maps search-response JSON onto a tree of plain model objects by reflection, then adds values the
 * generic mapping cannot produce. SearchResult.parse and every JsonModel.parse call setAll. setAll
 * walks each declared field up the class chain and picks a JSON key from the field name or its
 * FieldAnnot alias. It fills primitives and strings directly and hands lists and objects to
 * parseList and parseObj. Those two look up the element type in the shared static typeMapping,
 * keyed by JSON key, and recurse through each new model's own parse. Subclass parse overrides run
 * setAll first and then derive extra fields such as shape arrays, coordinates and typed child
 * lists.
 */
package com.norbelix.mobile.lbs.search;

import android.util.Log;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SearchResult {

	/**
	 * Kept at runtime because setAll reads it through reflection while parsing.
	 */
	@Target(ElementType.FIELD)
	@Retention(RetentionPolicy.RUNTIME)
	public @interface FieldAnnot {
		/**
		 * When true, setAll skips the field entirely, so it keeps its initializer or whatever a
		 * setter, factory or parse override puts there.
		 */
		boolean ignore() default false;

		/**
		 * Used as the JSON key only when non-empty and present in the object; otherwise setAll
		 * falls back to the field name, so a field like poi is filled from "list" if that key
		 * exists and from "poi" if not.
		 */
		String alias() default "";
	}

	/**
	 * 错误码
	 */
	@FieldAnnot(ignore = true)
	private int error = 0;
	/**
	 * http返回码
	 */
	@FieldAnnot(ignore = true)
	private int responseCode = 0;
	/**
	 * 关键字
	 */
	@FieldAnnot(ignore = true)
	String keyword = "";
	/**
	 * Ignored fields such as pid, keyword and searchType are never read from JSON; they are set
	 * only through setters or make.
	 */
	@FieldAnnot(ignore = true)
	String pid = "";
	@FieldAnnot(ignore = true)
	public int searchType = 0;

	/**
	 * Filled from the "cond" object through typeMapping, so it stays null when the response has no
	 * such object.
	 */
	public Cond cond;

	public Content content;

	/**
	 * 地点信息
	 */
	@FieldAnnot(alias = "list")
	private List<PoiInfo> poi;
	/**
	 * bus line
	 */
	private List<Busline> busline;
	/**
	 * 泛提示
	 */
	private List<CitySuggestion> citysuggestion;
	/**
	 * Not a JsonModel and not in typeMapping, so generic parsing leaves at most an empty list
	 * here; SearchResult.parse then rebuilds it by hand.
	 */
	private List<Business> business;
	/**
	 * Stays 0 unless the response carries "totalcount", because setAll skips absent or null keys.
	 */
	private int totalcount = 0;
	public int pagesize = 0;
	public int page = 0;
	private int startcount = 0;
	/**
	 * The start and end fields below are copied into the RouteInfo that getRouteInfo builds on
	 * first use.
	 */
	private String startkey = "";
	private String starttype = "";
	private List<PoiInfo> startpoi;
	private int endcount = 0;
	private String endkey = "";
	private String endtype = "";
	private List<PoiInfo> endpoi;
	public String type = "";
	/**
	 * The JSON key must be exactly "address_aggregation", because setAll uses the field name as
	 * the key and typeMapping holds that same spelling.
	 */
	private AddressAggregation address_aggregation;

	public String firstCity = "";
	public String is_rich = "";
	public int fold = 0;

	/**
	 * Built lazily on the first setAll call and shared by every class, so each JSON key maps to
	 * one type everywhere; "busline", for example, yields Busline both at the top level and inside
	 * PoiInfo.
	 */
	private static Map<String, Class> typeMapping;

	/**
	 * Kept out of JSON mapping; it is either passed to make or assembled lazily by getRouteInfo.
	 */
	@FieldAnnot(ignore = true)
	private RouteInfo routeInfo;
	/**
	 * Raw response object; objToStr skips any field named json, so toString never prints it.
	 */
	public JSONObject json;
	private JSONTokener token;

	/**
	 * Base for every auto-parsed model: parse fills the public fields by reflection and keeps the
	 * source object so get can read keys that have no field.
	 */
	static class JsonModel {
		public JSONObject json;

		/**
		 * setAll runs before json is stored, so subclasses that call super.parse can rely on both
		 * the mapped fields and this.json afterwards.
		 */
		public void parse(JSONObject json, int mode) {
			setAll(this, json, mode);
			this.json = json;
		}

		/**
		 * Returns null until parse has run with a non-null object; after that, a missing key gives
		 * optString's empty string.
		 */
		public String get(String key) {
			if (json == null)
				return null;
			return json.optString(key);
		}

		@Override
		public String toString() {
			return toStr(this);
		}
	}

	public static class Cond extends JsonModel {
		public int widely = 0;

		/**
		 * The alias lets the JSON key "class", a Java keyword, fill this field.
		 */
		@FieldAnnot(alias = "class")
		public String clazz = "";

		public String rich_type = "";
	}

	/**
	 * Nested inside SearchResult.content; its query_parse object is mapped through the
	 * "query_parse" entry in typeMapping.
	 */
	public static class Content extends JsonModel {
		public int fold = 0, zoom = 0;
		public String bounds = "", region_id = "";
		public QueryParse query_parse;
	}

	public static class QueryParse extends JsonModel {
		public boolean single = false;
		public String engine_type_path = "", movie_id = "", mode = "";
		public int engine_type = 0, query_type = 0;
		public String brand = "";
		public String sortDefaultType = "";
		public String keyword = "";
		public int isNewCat = 0;

		public int near = 0;
		public String type = "";
	}

	/**
	 * 公交线路
	 * 
	 */
	public static class Busline extends JsonModel {
		/**
		 * 公交线路id
		 */
		public String id = "";
		/**
		 * 公交线路名
		 */
		public String name = "";
		/**
		 * 开始时间
		 */
		public String starttime = "";
		/**
		 * 结束时间
		 */
		public String endtime = "";
		/**
		 * 开始站名称
		 */
		public String startname = "";
		/**
		 * 终点站名称
		 */
		public String endname = "";
		/**
		 * 全程票价
		 */
		public String totalprice = "";
		/**
		 * 是否循环线
		 */
		public String loop = "";
		/**
		 * 所在城市
		 */
		public String cityname = "";
		/**
		 * 经纬度范围 已废弃
		 */
		@Deprecated
		public String bounds = "";
		/**
		 * Read from the JSON key "stations", which typeMapping maps to BusStation elements.
		 */
		@FieldAnnot(alias = "stations")
		public List<BusStation> buslineStation;
		/**
		 * Ignored by setAll because parse builds it from the xs and ys arrays.
		 */
		@FieldAnnot(ignore = true)
		public double[] shape;

		public Busline() {
		}

		/**
		 * Builds a line without JSON, so json and get stay null on this instance.
		 */
		public Busline(String id, String name, String starttime,
				String endtime, String startname, String endname,
				String totalprice, String loop, String mcityName,
				List<BusStation> list, String bounds, double[] shape) {
			super();
			this.id = id;
			this.name = name;
			this.starttime = starttime;
			this.endtime = endtime;
			this.startname = startname;
			this.endname = endname;
			this.totalprice = totalprice;
			this.loop = loop;
			this.cityname = mcityName;
			this.buslineStation = list;
			this.bounds = bounds;
			this.shape = shape;
		}

		public List<BusStation> stations() {
			return buslineStation;
		}

		/**
		 * Turns the parallel xs and ys arrays into one interleaved array; xs [1,2] with ys [3,4]
		 * gives shape [1,3,2,4].
		 */
		@Override
		public void parse(JSONObject json, int mode) {
			super.parse(json, mode);
			try {
				JSONArray xs = json.optJSONArray("xs"), ys = json
						.optJSONArray("ys");
				if (xs != null && ys != null) {
					// Length comes from xs alone, and ys is read at the same indices with
					// optDouble.
					shape = new double[xs.length() * 2];
					for (int i = 0; i < xs.length(); i++) {
						double x = xs.optDouble(i), y = ys.optDouble(i);
						shape[i * 2] = x;
						shape[i * 2 + 1] = y;
					}
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 子路线信息，包括时间
	 * 
	 */
	public static class SubBusline extends JsonModel {
		/**
		 * 子路线名称
		 */
		public String lineName = "";
		/**
		 * Each element comes from the "times" key, which typeMapping maps to SubLineTime.
		 */
		public List<SubLineTime> times;
	}

	public static class SubLineTime extends JsonModel {
		/**
		 * 方向
		 */
		public String to = "";
		/**
		 * 开始时间
		 */
		public String start = "";
		/**
		 * 结束时间
		 */
		public String end = "";
	}

	/**
	 * 公交站信息
	 * 
	 */
	public static class BusStation extends JsonModel {
		public String station_no = "";

		/**
		 * 公交站名称
		 */
		public String name = "";
		/**
		 * 经度坐标
		 */
		public double x = 0;
		/**
		 * 纬度坐标
		 */
		public double y = 0;
		public int code = 0;
		public String pguid = "";
		/**
		 * 具体结构看SubBusline
		 */
		public List<SubBusline> subwaylineNames;

		public BusStation() {
		}

		public BusStation(String station_no, String station_name, double x,
				double y, int code) {
			super();
			this.station_no = station_no;
			this.name = station_name;
			this.x = x;
			this.y = y;
			this.code = code;
		}
	}

	/**
	 * Filled only by SearchResult.parse: name is a key of the "business" object and list holds
	 * that key's array values as strings.
	 */
	public static class Business {
		public String name = "";
		public List<String> list;

		@Override
		public String toString() {
			return toStr(this);
		}
	}

	/**
	 * 泛提示
	 */
	public static class CitySuggestion extends JsonModel {
		/**
		 * 城市码
		 */
		public String citycode = "";
		/**
		 * 城市名
		 */
		public String name = "";
		/**
		 * 城市拼音
		 */
		public String ename = "";
		/**
		 * 城市adcode
		 */
		public int adcode = 0;
		/**
		 * province this city belongs to
		 */
		public String province = "";
		/**
		 * 该城市下的poi数量
		 */
		public String resultnum = "";
		/**
		 * sort num
		 */
		public int sortnum = 0;

		public CitySuggestion() {
		}

		/**
		 * cityname is stored in name and admincode in adcode; province is left at its default.
		 */
		public CitySuggestion(String citycode, String cityname, String ename,
				int admincode, String resultnum, int sortnum) {
			super();
			this.citycode = citycode;
			this.name = cityname;
			this.ename = ename;
			this.adcode = admincode;
			this.resultnum = resultnum;
			this.sortnum = sortnum;
		}
	}

	public static class AddressAggregation extends JsonModel {
		public String province = "";
		public String city = "";
		public String area = "";
		public String address = "";
		public double x = 0.0d;
		public double y = 0.0d;
		public int type = 0;
	}

	/**
	 * Full search hit: SubPoi's base fields plus children, typed child groups, detail and
	 * extension data, with shape and the legacy child lists derived in parse.
	 */
	public static class PoiInfo extends SubPoi implements Cloneable {
		/**
		 * Set only through makePoi or JSON keys of the same name; neither is derived from x and y.
		 */
		public double naviPointX = 0.0D; // 用于导航的起点x
		public double naviPointY = 0.0D;
		/**
		 * Filled from "child" when that key exists, otherwise from "children"; typeMapping maps
		 * both to SubPoi.
		 */
		@FieldAnnot(alias = "child")
		public List<SubPoi> children;

		public List<Busline> busline;
		/**
		 * The three legacy lists below are ignored by setAll and rebuilt in parse from
		 * typeChildren, so add methods' entries are overwritten on the next parse.
		 */
		@FieldAnnot(ignore = true)
		@Deprecated
		public List<SubPoi> subwayEntrance; // 地铁出口
		@FieldAnnot(ignore = true)
		@Deprecated
		public List<SubPoi> parking;
		@FieldAnnot(ignore = true)
		@Deprecated
		public List<SubPoi> exiting;
		/**
		 * 面域的shape点集，这里忽略自动获取的正式用shape
		 */
		@FieldAnnot(ignore = true)
		public double[] shape;
		/**
		 * Each TypeChild groups sub-places under a name; getTypeChildren looks groups up by that
		 * name.
		 */
		public List<TypeChild> typeChildren;
		public String district = "";

		public double distance = 0; // 距离起点
		public String province = "", city = "", area = "", b_area_name = "",
				merger_icon = "", merger_icon_hover = "";
		public Detail detail;
		public ExtInfo ext;
		/**
		 * -1 stays when the JSON has no "suspend" key, so callers can tell an absent value from 0.
		 */
		public int suspend = -1;
		public String cityid = "";
		public String avg_rating = "", avg_price = "";
		public String cat_new_path = "";
		public String category = "";
		/**
		 * 详情 id
		 */
		@FieldAnnot(ignore = true)
		@Deprecated
		public String detail_id;
		@FieldAnnot(ignore = true)
		@Deprecated
		public String partingtype;

		/**
		 * 添加公交线路
		 * 
		 * @param b
		 *            公交线路
		 */
		public void addBusline(Busline b) {
			if (busline == null)
				busline = new ArrayList<Busline>();
			busline.add(b);
		}

		/**
		 * Linear search that returns the first group whose name equals typeName, or null when
		 * there are no groups or no match; typeName must not be null because equals is called on
		 * it.
		 */
		public List<SubPoi> getTypeChildren(String typeName) {
			if (typeChildren == null)
				return null;
			for (TypeChild tc : typeChildren) {
				if (typeName.equals(tc.name))
					return tc.children;
			}
			return null;
		}

		public List<SubPoi> getParking() {
			return getTypeChildren("停车场");
		}

		public List<SubPoi> getExiting() {
			return getTypeChildren("出入口");
		}

		public List<SubPoi> getSubEntrance() {
			return getTypeChildren("");
		}

		/**
		 * 添加子地点
		 * 
		 * @param s
		 *            子地点信息
		 */
		public void addChildren(SubPoi s) {
			if (children == null)
				children = new ArrayList<SubPoi>();
			children.add(s);
		}

		/**
		 * 添加停车场
		 * 
		 * @param s
		 *            停车场信息
		 */
		public void addParking(SubPoi s) {
			if (parking == null)
				parking = new ArrayList<SubPoi>();
			parking.add(s);
		}

		/**
		 * 添加出入口
		 * 
		 * @param s
		 *            出入口信息
		 */
		public void addExiting(SubPoi s) {
			if (exiting == null)
				exiting = new ArrayList<SubPoi>();
			exiting.add(s);
		}

		/**
		 * 添加地铁出口
		 * 
		 * @param s
		 *            地铁出口信息
		 */
		public void addSubwayEntrance(SubPoi s) {
			if (subwayEntrance == null)
				subwayEntrance = new ArrayList<SubPoi>();
			subwayEntrance.add(s);
		}

		/**
		 * Lightweight factory for a name-only entry; fields it does not set keep their
		 * initializers.
		 */
		public static PoiInfo makeName(String pid, String name, double x,
				double y, int adminCode, String district) {
			PoiInfo info = new PoiInfo();
			info.name = name;
			info.pid = pid;
			info.x = x;
			info.y = y;
			info.adminCode = adminCode;
			info.district = district;
			return info;
		}

		/**
		 * Builds a full entry without JSON, including the deprecated partingtype and detail_id,
		 * which parsing would otherwise derive or skip.
		 */
		public static PoiInfo makePoi(String pid, String name, double x,
				double y, String address, int adminCode, int cityCode,
				String telephone, String type, double[] shape, double navx,
				double navy, String province, String city, String area,
				String pt, String detailPid) {
			PoiInfo poi = new PoiInfo();
			poi.name = name;
			poi.x = x;
			poi.y = y;
			poi.pid = pid;
			poi.address = address;
			poi.adminCode = adminCode;
			poi.cityCode = cityCode;
			poi.telephone = telephone;

			poi.type = type;
			poi.shape = shape;
			poi.naviPointX = navx;
			poi.naviPointY = navy;
			poi.province = province;
			poi.city = city;
			poi.area = area;
			poi.partingtype = pt;
			poi.detail_id = detailPid;
			return poi;
		}

		/**
		 * Returns 0 with no pid, 1 with a pid and any non-zero coordinate, and 2 with a pid at
		 * exactly (0,0).
		 */
		int getSuggestType() {
			if (pid != null && pid.length() > 0) {
				if (x != 0 || y != 0)
					return 1;
				return 2;
			} else {
				return 0;
			}
		}

		/**
		 * Shallow copy via Object.clone: lists, arrays, detail and json are shared with the
		 * original, so mutating them affects both.
		 */
		@Override
		public Object clone() {
			PoiInfo poi = null;
			try {
				poi = (PoiInfo) super.clone();
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
			return poi;
		}

		@Override
		public void parse(JSONObject json, int mode) {
			// super.parse must run first so typeChildren and detail exist before the derivations
			// below read them.
			super.parse(json, mode);
			// <bounds>137.364493,48.128591;141.298399,49.096534</bounds>
			{
				String s = json.optString("bounds", null);
				if (s != null && s.length() > 0) {
					try {
						String[] ptArray = s.split(";");
						// Two ";"-separated points give an array of four values; a malformed point
						// throws, the catch prints it, and shape keeps whatever was written so
						// far.
						shape = new double[ptArray.length * 2];
						for (int i = 0; i < ptArray.length; i++) {
							String[] xy = ptArray[i].split(",");
							shape[i * 2] = Double.valueOf(xy[0]);
							shape[i * 2 + 1] = Double.valueOf(xy[1]);
						}
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}
			}
			// Rebuilds the three legacy lists from the parsed groups each time, replacing anything
			// added earlier.
			exiting = getTypeChildren("出入口");
			parking = getTypeChildren("停车场");
			subwayEntrance = getTypeChildren("");
			{
				// detail_id mirrors detail.id only when the response carried a "detail" object;
				// otherwise it keeps its previous value.
				Detail d = detail;
				if (d != null)
					detail_id = d.id;
			}
		}
	}

	/**
	 * Base place record, also used for children and type groups; its aliases map short JSON keys
	 * such as pguid, adcode, citycode and tel onto readable field names.
	 */
	public static class SubPoi extends JsonModel {
		/**
		 * poi id
		 */
		@FieldAnnot(alias = "pguid")
		public String pid = "";
		/**
		 * 地址名称
		 */
		public String name = "";
		/**
		 * 经度坐标
		 */
		public double x = 0;
		/**
		 * 纬度坐标
		 */
		public double y = 0;
		/**
		 * 地址
		 */
		public String address = "";
		/**
		 * 行政区代码
		 */
		@FieldAnnot(alias = "adcode")
		public int adminCode = 0;
		/**
		 * 城市代码
		 */
		@FieldAnnot(alias = "citycode")
		public int cityCode = 0;
		/**
		 * 地点联系电话
		 */
		@FieldAnnot(alias = "tel")
		public String telephone = "";
		/**
		 * 地址类型
		 */
		public String type = "";
		/**
		 * 新分类信息
		 */
		public String cat_new = "";
		public String cat_new_name = "";
		public float rank = 0;

		/**
		 * Factory for building a sub-place without JSON; cityCode, telephone and category fields
		 * keep their defaults.
		 */
		public static SubPoi make(String pid, String name, double x, double y,
				int adminCode, float rank, String type, String address) {
			SubPoi poi = new SubPoi();
			poi.name = name;
			poi.x = x;
			poi.y = y;
			poi.pid = pid;
			poi.adminCode = adminCode;
			poi.rank = rank;
			poi.type = type;
			poi.address = address;
			return poi;
		}

		/**
		 * The three accessors below return the aliased fields under their JSON key names.
		 */
		public int adcode() {
			return adminCode;
		}

		public String tel() {
			return telephone;
		}

		public String pguid() {
			return pid;
		}

		@Override
		public void parse(JSONObject json, int mode) {
			super.parse(json, mode);
			// Extra mapping runs only in mode 1, which SearchResult.parse passes down unchanged
			// through setAll, parseList and parseObj to every nested model.
			if (mode == 1) { // need parse
				if (pid == null)
					pid = json.optString("md5");
				// posx and posy are micro-degrees. For example, posx 136711174 gives
				// 136.711174.
				if (json.has("posx")) {
					// <posx>136711174</posx><posy>48342585</posy>
					double xx = json.optDouble("posx"), yy = json
							.optDouble("posy");
					// These overwrite any x and y that setAll already filled from keys of the same
					// name.
					x = xx / 1000000.;
					y = yy / 1000000.;
				}
				// The new category code and name come from differently named keys, so they are
				// copied here rather than by setAll.
				if (json.has("main_cat_new"))
					cat_new = json.optString("main_cat_new");
				if (json.has("type_name"))
					cat_new_name = json.optString("type_name");
			}
		}
	}

	/**
	 * Named group of sub-places; its "children" array is mapped to SubPoi through typeMapping.
	 */
	public static class TypeChild extends JsonModel {
		public String name = "";
		public List<SubPoi> children;
	}

	public static class ExtInfo extends JsonModel {
		public int suspicious = -1;
	}

	public static class UserReview extends JsonModel {
		public String content = "";
		public int rate = -1;
		public String user = "";
		public String time = "";
	}

	public static class UserReviewTags extends JsonModel {
		public String tag = "";
		public int count = 0;
	}

	/**
	 * prices is a List<String> with no typeMapping entry, so parseList stores each array element
	 * as its string form.
	 */
	public static class ESFInfo extends JsonModel {
		public List<String> prices;
		public int rooms_count = 0;

		/**
		 * Reads only the last price entry, parses it as a JSON array and returns its middle
		 * element when it has exactly three; for "[1,250,3]" the result is 250, and anything else
		 * yields 0.
		 */
		public int getLatestPrice() {
			if (prices != null && prices.size() > 0) {
				final String pr = prices.get(prices.size() - 1);
				try {
					JSONArray ja = new JSONArray(pr);
					if (ja.length() == 3)
						return ja.getInt(1);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return 0;
		}
	}

	public static class Detail extends JsonModel {
		public String id = "";
		public String has_deal = "";
		public String photo_url = "", s_photo_url = "";
		public String review_count = "";
		public List<UserReview> reviews;
		// "review_tags":[{"tag":"TAGS_XXXX","count":n},]
		public List<UserReviewTags> review_tags;
		public String has_nowait = "";
		public String level = "";
		public String guide_url = "";
		public String book_list_url = "";
		public String online_seat = "";
		// hotel
		public String hotel_star = "";
		public String rooms_can_book = "";
		// hospital
		public String hospital_register_url = "";

		public List<String> category;
		public List<String> card_offers;
		public ESFInfo esf;

		/**
		 * Reads the stored raw object, so it needs parse to have run first; before that json is
		 * null.
		 */
		public boolean hasBusInfo() {
			JSONArray ja = json.optJSONArray("bus_info");
			return ja != null && ja.length() != 0;
		}

		/**
		 * Handles two shapes of "movies" and returns 0 when neither yields a seat count.
		 */
		@SuppressWarnings("unchecked")
		public int movies_online_seat() {
			Object o = json.opt("movies");
			// Map branch: walks values, then the first entry's nameValuePairs, to online_seat; a
			// Double is truncated, and a missing or wrongly typed value throws and falls through
			// to the JSON-array path.
			if (o instanceof Map) {
				try {
					Map<String, Object> m = (Map<String, Object>) o;
					o = m.get("values");
					List<Map<String, Object>> l = (List<Map<String, Object>>) o;
					m = l.get(0);
					m = (Map<String, Object>) m.get("nameValuePairs");
					o = m.get("online_seat");
					if (o instanceof Double)
						return (int) ((Double) o).doubleValue();
					return (Integer) o;
				} catch (Exception e) {
				}
			}
			// Plain JSON branch: online_seat of the first movie object, or 0 when the array or its
			// first object is missing or empty.
			JSONArray ja = json.optJSONArray("movies");
			if (ja != null && ja.length() != 0) {
				JSONObject jo = ja.optJSONObject(0);
				if (jo != null && jo.length() != 0)
					return jo.optInt("online_seat");
			}
			return 0;
		}

		@Override
		public void parse(JSONObject json, int mode) {
			super.parse(json, mode);
		}
	}

	public static class RouteInfo extends JsonModel {
		public int pagesize = 0;
		public int startcount = 0;
		public String startkey = "";
		public String starttype = "";
		public List<PoiInfo> startpoi;
		public int endcount = 0;
		public String endkey = "";
		public String endtype = "";
		public List<PoiInfo> endpoi;
		public String type = "";

		/**
		 * pagesize is set here, but getRouteInfo leaves it at 0 and copies type, which this
		 * constructor does not set.
		 */
		public RouteInfo(int pagesize, int startcount, String startkey,
				String starttype, List<PoiInfo> startpoi, int endcount,
				String endkey, String endtype, List<PoiInfo> endpoi) {
			super();

			this.pagesize = pagesize;
			this.startcount = startcount;
			this.startkey = startkey;
			this.starttype = starttype;
			this.startpoi = startpoi;
			this.endcount = endcount;
			this.endkey = endkey;
			this.endtype = endtype;
			this.endpoi = endpoi;
		}

		public RouteInfo() {
		}
	}

	/**
	 * 返回一页搜索结果总的 poi 个数
	 * 
	 * @return 总的 poi 个数
	 */
	public int getTotalPoiCount() {
		return totalcount;
	}

	/**
	 * 查询的关键字
	 * 
	 * @return 查询的关键字
	 */
	public String getKeyword() {
		return keyword;
	}

	public String getPid() {
		return pid;
	}

	/**
	 * 获取搜索的 poi 响应列表
	 * 
	 * @return 搜索到的 poi 列表
	 */
	public List<PoiInfo> getPoi() {
		return poi;
	}

	public List<PoiInfo> getList() {
		return poi;
	}

	/** 查询城市 */
	public List<CitySuggestion> getCitySuggestion() {
		return citysuggestion;
	}

	public List<Busline> getBuslineList() {
		return busline;
	}

	public List<Business> getBusiness() {
		return business;
	}

	/**
	 * The null check runs before the cache, so null is returned whenever both start and end lists
	 * are null, even if make supplied a RouteInfo.
	 */
	public RouteInfo getRouteInfo() {
		if (startpoi == null && endpoi == null)
			return null;
		// Built once from the top-level route fields and then reused, so later changes to those
		// fields do not reach the cached object.
		if (routeInfo == null) {
			routeInfo = new RouteInfo();
			routeInfo.startcount = startcount;
			routeInfo.startkey = startkey;
			routeInfo.starttype = starttype;
			routeInfo.startpoi = startpoi;
			routeInfo.endcount = endcount;
			routeInfo.endkey = endkey;
			routeInfo.endtype = endtype;
			routeInfo.endpoi = endpoi;
			routeInfo.type = type;
		}
		return routeInfo;
	}

	/**
	 * 获取搜索返回码
	 * 
	 * @return 搜索响应码
	 */
	public int getStatus() {
		// Holds the error passed to parse or make, or the response "code" when that exceeds 10000.
		return error;
	}

	public AddressAggregation getAddrAggregation() {
		return address_aggregation;
	}

	/**
	 * Entry point for a whole response: stores the inputs, stops early on a null object or a
	 * server error code, then maps the fields and rebuilds business and is_rich by hand.
	 */
	public void parse(JSONTokener token, int error, JSONObject json, int mode)
			throws JSONException {
		this.error = error;
		this.json = json;
		this.token = token;
		// With no object only the given error, token and null json are kept; every mapped field
		// keeps its default.
		if (json == null)
			return;
		// codes above 10000 are server-side errors
		int code = json.optInt("code");
		if (code > 10000) {
			this.error = code;
			return;
		}
		// setAll also receives mode and forwards it to every nested model's parse.
		setAll(this, json, mode);
		// Rebuilds the list from each key of the "business" object, replacing what setAll left; a
		// key whose value is not an array still gets an entry with an empty list.
		if (json.has("business")) {
			this.business = new ArrayList<Business>();
			JSONObject jo = json.optJSONObject("business");
			if (jo != null) {
				JSONArray names = jo.names();
				if (names != null) {
					for (int i = 0; i < names.length(); i++) {
						String name = names.optString(i);
						Business b = new Business();
						b.name = name;
						b.list = new ArrayList<String>();
						this.business.add(b);
						try {
							JSONArray ja = jo.getJSONArray(name);
							for (int j = 0; j < ja.length(); j++)
								b.list.add(ja.optString(j));
						} catch (Exception e) {
						}
					}
				}
			}
		}
		// Set to "spot" only when is_rich is null and content.query_parse.sortDefaultType equals
		// the literal; a missing nested object throws and is swallowed.
		if (json.has("content") && is_rich == null) {
			try {
				if ("景点".equals(json.optJSONObject("content")
						.optJSONObject("query_parse")
						.optString("sortDefaultType")))
					is_rich = "spot";
			} catch (Exception e) {
			}
		}
	}

	public void setBuslineList(List<Busline> busline) {
		this.busline = busline;
	}

	public void setList(List<PoiInfo> list) {
		this.poi = list;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public void setAddrAggregation(AddressAggregation addr_aggregation) {
		this.address_aggregation = addr_aggregation;
	}

	public void setBusiness(List<Business> business) {
		this.business = business;
	}

	/**
	 * Builds a result without JSON, so json, token and every unlisted field keep their defaults.
	 */
	public static SearchResult make(int error, List<PoiInfo> list, String cur,
			List<Busline> mblineList2, String pid, int responseCode,
			int searchType, List<CitySuggestion> citysuggestion, int totalcount, RouteInfo routeInfo) {
		SearchResult res = new SearchResult();
		res.error = error;
		res.poi = list;
		res.keyword = cur;
		res.busline = mblineList2;
		res.pid = pid;
		res.responseCode = responseCode;
		res.searchType = searchType;
		res.citysuggestion = citysuggestion;
		res.totalcount = totalcount;
		res.routeInfo = routeInfo;
		return res;
	}

	/**
	 * Collects declared fields from the class up to but excluding Object, subclass first, so
	 * inherited fields are mapped too.
	 */
	private static void getAllFeilds(Class<?> c, List<Field> fs) {
		if (c == Object.class)
			return;
		Field[] fields = c.getDeclaredFields();
		for (Field f : fields)
			fs.add(f);
		getAllFeilds(c.getSuperclass(), fs);
	}

	/**
	 * Appends name=value, for each instance field declared directly on c; setAccessible lets
	 * private fields print, and nested models print through their own toString.
	 */
	private static void objToStr(Object o, Class<?> c, StringBuilder sb) {
		Field[] fields = c.getDeclaredFields();
		for (Field f : fields) {
			if ("json".equals(f.getName()) || Modifier.isStatic(f.getModifiers()))
				continue;
			f.setAccessible(true);
			sb.append(f.getName());
			sb.append("=");
			try {
				sb.append("");
				sb.append(f.get(o));
				sb.append(",");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private static final String tag = "SearchResult";

	/**
	 * Returns the mapped list for an array, a list holding at most one parsed model for an object,
	 * or null when the key is neither.
	 */
	private static ArrayList<?> parseList(JSONObject json, String key,
			int parseMode) throws IllegalAccessException,
			IllegalArgumentException, InstantiationException, JSONException {
		JSONArray ja = json.optJSONArray(key);
		if (ja != null) {
			ArrayList<Object> l = new ArrayList<Object>();
			for (int i = 0; i < ja.length(); i++) {
				// A key with no mapping, such as "prices", stores each element as a string instead
				// of a model.
				Class<?> c = typeMapping.get(key);
				if (c != null) {
					// Needs a public no-argument constructor; RouteInfo and the other models
					// declare one for this.
					Object o = c.newInstance();
					if (o instanceof JsonModel) {
						JSONObject jo = ja.optJSONObject(i);
						((JsonModel) o).parse(jo, parseMode);
					} else {
						Log.e(tag, "W: unknow type: " + c);
					}
					l.add(o);
				} else {
					l.add(ja.optString(i));
				}
			}
			return l;
		}
		JSONObject jo = json.optJSONObject(key);
		if (jo != null) {
			ArrayList<Object> l = new ArrayList<Object>();
			// An empty object, or one whose key is not in typeMapping, gives an empty list rather
			// than null.
			if (jo.length() > 0) {
				JsonModel jm = parseObj(json, key, parseMode);
				if (jm != null)
					l.add(jm);
			}
			return l;
		}
		// Null leaves the field untouched, because setAll assigns only non-null lists.
		if (LogFlags.debug && !"".equals(json.optString(key))) {
			Log.i(tag, "W: miss match: " + key + ", of ");
		}
		return null;
	}

	/**
	 * Returns a parsed model only when the key holds an object and typeMapping knows its type; any
	 * other case returns null and the field keeps its value.
	 */
	private static JsonModel parseObj(JSONObject json, String key, int parseMode)
			throws IllegalAccessException, IllegalArgumentException,
			InstantiationException, JSONException {
		JSONObject jo = json.optJSONObject(key);
		if (jo != null) {
			Class<?> c = typeMapping.get(key);
			if (c != null) {
				JsonModel jm = (JsonModel) c.newInstance();
				jm.parse(jo, parseMode);
				return jm;
			} else if (LogFlags.debug)
				Log.i(tag, "W: unknow obj: " + key + ", of ");
		} else if (LogFlags.debug)
			Log.i(tag, "W: skip unknow: " + key + ", of ");
		return null;
	}

	/**
	 * The third argument is the parse mode forwarded to nested models. Each field is handled in
	 * its own try block, so one failing field is printed and the rest still map.
	 */
	private static void setAll(Object o, JSONObject json, int fold) {
		if (typeMapping == null) {
			typeMapping = new HashMap<String, Class>();
			typeMapping.put("poi", PoiInfo.class);
			typeMapping.put("list", PoiInfo.class);

			typeMapping.put("startpoi", PoiInfo.class);
			typeMapping.put("endpoi", PoiInfo.class);

			typeMapping.put("citysuggestion", CitySuggestion.class);
			typeMapping.put("busline", Busline.class);

			typeMapping.put("stations", BusStation.class);

			typeMapping.put("typeChildren", TypeChild.class);
			typeMapping.put("children", SubPoi.class);
			typeMapping.put("child", SubPoi.class);

			typeMapping.put("detail", Detail.class);
			typeMapping.put("subwaylineNames", SubBusline.class);
			typeMapping.put("times", SubLineTime.class);
			typeMapping.put("cond", Cond.class);
			typeMapping.put("ext", ExtInfo.class);
			typeMapping.put("reviews", UserReview.class);
			typeMapping.put("review_tags", UserReviewTags.class);
			typeMapping.put("esf", ESFInfo.class);
			typeMapping.put("address_aggregation", AddressAggregation.class);
			typeMapping.put("content", Content.class);
			typeMapping.put("query_parse", QueryParse.class);

		}
		if (o == null || json == null)
			return;
		List<Field> fields = new ArrayList<Field>();
		getAllFeilds(o.getClass(), fields);
		for (Field f : fields) {
			try {
				String key = f.getName();
				// Key choice: an ignored field is skipped, and an alias replaces the field name
				// only if the JSON contains that alias.
				if (f.isAnnotationPresent(FieldAnnot.class)) {
					FieldAnnot a = f.getAnnotation(FieldAnnot.class);
					if (a == null)
						continue;
					if (a.ignore())
						continue;
					if (a.alias().length() > 0 && json.has(a.alias()))
						key = a.alias();
				}
				// Absent or explicit null values leave the field at its initializer, so defaults
				// such as suspend = -1 survive.
				if (!json.has(key) || json.isNull(key))
					continue;
				// Dispatch goes by declared field type: String, int, float, double and long use
				// the opt getters, lists go to parseList, and any other type goes to parseObj.
				if (f.getType() == String.class)
					f.set(o, json.optString(key));
				else if (f.getType() == int.class)
					f.set(o, json.optInt(key));
				else if (f.getType() == float.class)
					f.setFloat(o, (float) json.optDouble(key));
				else if (f.getType() == double.class)
					f.set(o, json.optDouble(key));
				else if (f.getType() == long.class)
					f.set(o, json.optLong(key));
				else if (f.getType() == List.class
						|| f.getType() == ArrayList.class) {
					// The list key is the chosen JSON key, so an alias such as "stations" is what
					// typeMapping must contain.
					List<?> l = parseList(json, key, fold);
					if (l != null)
						f.set(o, l);
				} else {
					JsonModel jm = parseObj(json, key, fold);
					if (jm != null)
						f.set(o, jm);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Produces SimpleName: followed by name=value, pairs for each class from the runtime class up
	 * to Object, in the order reflection returns the fields.
	 */
	private static String toStr(Object o) {
		if (o == null)
			return "null";
		StringBuilder sb = new StringBuilder(o.getClass().getSimpleName());
		sb.append(":");
		for (Class<?> c = o.getClass(); c != Object.class; c = c.getSuperclass()) {
			objToStr(o, c, sb);
		}
		return sb.toString();
	}

	@Override
	public String toString() {
		return toStr(this);
	}
}
