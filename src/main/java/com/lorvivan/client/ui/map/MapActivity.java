/*
 * Shows an indoor map of one building, searches it for shops and draws walking routes. onCreate
 * starts location updates, builds the map layers and the floor strip, then requests the city's
 * building list; once a building with the matching name is found, its id goes into buildId and the
 * map is configured. After that, unless map_address is the empty string, that address is searched
 * on map_floor and routed to from the current fix. Location fixes are stored in mPoi and serve as
 * the start of routes from searches and taps, while selectfloor and hasPosition hold the floor
 * that searches start on and whether the map has already been moved to a floor.
 */
package com.lorvivan.client.ui.map;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.rtm.common.model.RMLocation;
import com.rtm.frm.map.CompassLayer;
import com.rtm.frm.map.MapView;
import com.rtm.frm.map.POILayer;
import com.rtm.frm.map.RouteLayer;
import com.rtm.frm.map.TapPOILayer;
import com.rtm.frm.map.XunluMap;
import com.rtm.frm.model.BuildInfo;
import com.rtm.frm.model.CityInfo;
import com.rtm.frm.model.Location;
import com.rtm.frm.model.POI;
import com.rtm.frm.model.RMBuildList;
import com.rtm.frm.model.RMPois;
import com.rtm.frm.model.RMRoute;
import com.rtm.frm.utils.RMBuildListUtil;
import com.rtm.frm.utils.RMNavigationUtil;
import com.rtm.frm.utils.RMSearchPoiUtil;
import com.rtm.location.LocationApp;
import com.rtm.location.utils.RMLocationListener;
import com.lorvivan.client.R;
import com.lorvivan.client.common.utils.Tools;
import com.lorvivan.client.ui.common.BaseActivity;
import com.lorvivan.client.ui.common.adapter.BaseAdapterHelper;
import com.lorvivan.client.ui.common.adapter.QuickAdapter;
import com.lorvivan.client.ui.common.dialog.CommonDialog;
import com.lorvivan.client.ui.common.dialog.LoadingDialog;
import com.lorvivan.client.ui.common.widget.HorizontalListView;

import java.util.ArrayList;
import java.util.List;

public class MapActivity extends BaseActivity implements
		RMLocationListener, SearchView.OnQueryTextListener {

	/**
	 * Passed to the building list and POI search requests, while route requests use XunluMap's own
	 * getApiKey().
	 */
	private static final String APP_KEY = "YOUR_APP_KEY";
	private MapView mMapView;
	private POILayer mPoiLayer;
	private CompassLayer mCompassLayer;
	private TapPOILayer mTapLayer;
	private RouteLayer mRouteLayer;
	/**
	 * Collects tapped POIs while there is no fix; the first two become start and end, and the list
	 * is cleared only after a route succeeds.
	 */
	private ArrayList<POI> mNavigationList;
	private RMSearchPoiUtil mSearchPoiUtil;
	private SearchView mSearch;
	HorizontalListView hListView;
	/**
	 * Order used both by the floor strip and by the search fallback; index 1, "F1", matches the
	 * default selectfloor.
	 */
	private String[] floors  = {"B1", "F1", "F2", "F3", "F4", "F5"};
	private QuickAdapter<?> hAdapter;
	private List<String> fList = new ArrayList<String>();
	private int selectItem = 1;
	/**
	 * The floor that a submitted search starts on; floor-strip taps and the map_address search
	 * update it.
	 */
	private String selectfloor = "F1";
	
	private CommonDialog mDialog;
	/**楼层*/
	private String map_floor = "";
	/**店铺名*/
	private String map_address = "";

	// 定位获得的位置和楼层信息
	private RMLocation mLocation = null;

	/**
	 * Null until the first successful fix, then replaced by each later fix; tap and search routing
	 * use it as the start point.
	 */
	private POI mPoi = null;
	private ArrayList<POI> mPoiList = new ArrayList<POI>();

	private LoadingDialog mLoading;

	private TextView mFloor;
	private LinearLayout mFloors;

	private TextView mRight;

	public static final String INTENT_KEY_MAP_FLOOR = "map_floor";
	public static final String INTENT_KEY_MAP_ADDRESS = "map_address";

	/**
	 * Assigned only when the building list answers with the matching building, so it stays null
	 * until then and is null if no building matches.
	 */
	private String buildId;

	/**
	 * Each visit starts without a position, so its first fix switches the map to the user's floor.
	 */
	private boolean hasPosition = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);
		setActivityHeader("商场导航");
		
		mLoading = new LoadingDialog(this);
		mFloors = (LinearLayout) findViewById(R.id.rl_floor);
		mFloor = (TextView) findViewById(R.id.current_floor);
		mRight = (TextView) findViewById(R.id.header_right);
		
		setHeaderBackOnclick(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
			
		map_floor = getIntent().getStringExtra(INTENT_KEY_MAP_FLOOR);
		map_address = getIntent().getStringExtra(INTENT_KEY_MAP_ADDRESS);
		hListView = (HorizontalListView)this.findViewById(R.id.horizon_listview);
		// 初始化定位资源
		LocationApp.getInstance().init(getApplicationContext());
		LocationApp.getInstance().registerLocationListener(this);
		LocationApp.getInstance().start();

		XunluMap.getInstance().init(this);
		
		setHeaderRightOnClick(true, "结束导航", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only the drawn route is cleared; mNavigationList, mPoi and the shown floor stay
				// as they are.
				mRouteLayer.clearLayer();
			}
		});

		// 可点击的地图资源
		mMapView = (MapView) findViewById(R.id.map_view); // 地图控件
		mSearchPoiUtil = new RMSearchPoiUtil(); // poi类，用于搜索
		mSearch = (SearchView)findViewById(R.id.search);
		mSearch.setOnQueryTextListener(this);

		// 初始化图层
		initLayers();
		initFloors();
		
		// The layers and the floor strip are built before this request, so its callback can
		// already use mPoiLayer and mMapView.
		RMBuildListUtil.requestBuildList(APP_KEY, "天津",
				new RMBuildListUtil.OnGetBuildListListener() {

					@Override
					public void onFinished(RMBuildList result) {
						// A non-zero error code returns here, so neither the map configuration nor
						// the address search runs.
						if (result.getError_code() == 0) {
							// Every city with the given name and every building with the given
							// name is visited; if several buildings match, each one configures the
							// map in turn and the last one stays in buildId.
							for (int i = 0; i < result.getCitylist().size(); i++) {
								if (result.getCitylist().get(i).getCity()
										.equals("天津")) {
									for (int j = 0; j < result.getCitylist()
											.get(i).getBuildlist().size(); j++) {
										if (result.getCitylist().get(i)
												.getBuildlist().get(j)
												.getBuildName()
												.equals("天津世贸城")) {

											buildId = result.getCitylist()
													.get(i).getBuildlist()
													.get(j).getBuildId();
											mMapView.initMapConfig(buildId,
													map_floor);
											mMapView.initScale();
											mMapView.setMapAngle(180);
										}
									}
								}
							}

						} else {
							return;
						}
						// Searches whenever map_address is not the empty string, using the floor
						// from the intent as both the label and the search floor.
						if(!"".equals(map_address)){
							// Setting this flag before any fix stops the first fix from moving the
							// map away from map_floor.
							hasPosition = true;
							selectfloor = map_floor;
							mFloor.setText(map_floor);
							mSearchPoiUtil.setKey(APP_KEY).setBuildid(buildId)
							.setFloor(map_floor).setKeywords(map_address)
							.setOnSearchPoiListener(new RMSearchPoiUtil.OnSearchPoiListener() {

								@Override
								public void onFinished(RMPois result) {
									if (result.getError_code() == 0) {
										mPoiLayer.clearLayer();
										mPoiList.clear();
										// From here on, mPoiList refers to the result's own list.
										mPoiList = result.getPoilist();
										// The route runs from the current location to the first
										// hit. Until a fix arrives, mPoi is null and navigationWay
										// requests nothing; without a hit there is no route.
										if (result.getPoilist().size() > 0) {
											navigationWay(mPoi,
													result.getPoilist().get(0));
										}
										mPoiLayer.addPoiList(result.getPoilist());
										mMapView.refreshMap();

									}
								}
							}).searchPoi();
								
						}
					}

				});
	}
	
	/**
	 * 初始化楼层数据
	 */
	private void initFloors(){

	 	// Copies floors in order, so a strip position equals the index in floors.
	 	for (int i = 0; i < floors.length; i++) {
			
	 		fList.add(floors[i]);
		}
	 	hAdapter = new QuickAdapter<String>(this, R.layout.floor_item,fList){
            
	 		 @Override
	            protected void convert(BaseAdapterHelper helper, String item) {
	 			 helper.setText(R.id.tv_cagetotyName, item);
	            }
		};
		
		hListView.setAdapter(hAdapter);
		hListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				mPoiLayer.clearLayer();
				// Later searches start on the tapped floor; the POI layer is cleared first so
				// markers from the old floor do not remain.
				selectfloor = fList.get(position);
				mFloor.setText(fList.get(position));
		    mMapView.initMapConfig(buildId, fList.get(position));
			mMapView.initScale();
			mMapView.refreshMap();	
				
			}
			
		}); 
	}

	/**
	 * Creates the compass, POI, tap and route layers, gives them their icons and listeners, and
	 * adds all four to mMapView.
	 */
	private void initLayers() {
		/**
		 * CompassLayer 显示指南针，表示地图方向 POILayer
		 * 承载、显示地点的资源，就是我们在地图上看到一个一个的地点，如商铺、停车场、楼梯、电梯、自动扶梯、洗手间 TapPOILayer 点击地点会返回点击的地点信息
		 * RouteLayer显示路线使用。
		 */

		mCompassLayer = new CompassLayer(mMapView);
		mPoiLayer = new POILayer(mMapView);
		mTapLayer = new TapPOILayer(mMapView);

		// 显示地点时需要绘制地点的图标，这些图标可以通过设置OnPOIDrawListener来进行绘制
		mPoiLayer.setOnPOIDrawListener(new POILayer.OnPOIDrawListener() {

			@Override
			public Bitmap onPOIDraw(POI poi) {
				return BitmapFactory.decodeResource(MapActivity.this
						.getResources(), R.drawable.icon_gcoding);
			}
		});

		// 点地点事件
		mNavigationList = new ArrayList<POI>();
		mTapLayer.setOnPOITappedListener(new TapPOILayer.OnPOITappedListener() {

			@Override
			public Bitmap onPOITapped(POI poi) {
				Bitmap bmp = null;
				POI startP = null;
				POI endP = null;
				// Without a fix, taps pile up and the route always runs between the first two; for
				// example, taps A then B request A to B, and if that fails a third tap C requests
				// A to B again, because the list is cleared only on success.
				if (mPoi == null) {
					mNavigationList.add(poi);

					// 未定位时以前两次点击的地点作为起点和终点
					if (mNavigationList.size() >= 2) {
						startP = mNavigationList.get(0);
						endP = mNavigationList.get(1);
					}
				} else {
					startP = mPoi;
					endP = poi;
				}

				if (startP != null && endP != null) {
					RMNavigationUtil.requestNavigation(XunluMap.getInstance()
							.getApiKey(), mMapView.getBuildId(), startP, endP,
							null, new RMNavigationUtil.OnNavigationListener() {

								@Override
								public void onFinished(RMRoute route) {
									if (route.getError_code() == 0) {
										mPoiLayer.clearLayer();
										mRouteLayer.setNavigatePoints(route
												.getPointlist());

										mNavigationList.clear();
										// Resetting the flag lets the next fix move the map to the
										// user's floor again.
										hasPosition = false;
										mMapView.refreshMap();
									} else {
										Tools.showToast(route
												.getError_msg());
									}
								}
							});
				} else {
					// The marker icon is returned only when no route was requested; when a route
					// is requested the method returns null.
					bmp = BitmapFactory.decodeResource(MapActivity.this
							.getResources(), R.drawable.icon_gcoding);
				}
				return bmp;
			}

		});

		/**
		 * 构建RouteLayer的时候，要传入起点图标、中间点图标、终点图标。
		 */
		Bitmap mstartBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.icon_gcoding);
		Bitmap mendBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.icon_gcoding);
		// The start, middle and end icons all come from the same drawable, and mendBitmap fills
		// both the middle and end slots.
		mRouteLayer = new RouteLayer(mMapView, mstartBitmap, mendBitmap,
				mendBitmap);

		mMapView.addMapLayer(mPoiLayer);
		mMapView.addMapLayer(mTapLayer);
		mMapView.addMapLayer(mRouteLayer);
		mMapView.addMapLayer(mCompassLayer);
		mMapView.refreshMap();
	}

	@Override
	public void onReceiveLocation(RMLocation curlocation) {
		// An error of 0 marks a usable fix; its x, y and floor become mPoi for later routes.
		if (curlocation.getError() == 0) {
			mLoading.dismiss();
			mPoi = new POI();
			mPoi.setX(curlocation.getX());
			mPoi.setY(curlocation.getY());
			mPoi.setFloor(curlocation.getFloor());
			mLocation = curlocation;
			// 首次定位成功时切换到定位所在的楼层
			if (!hasPosition) {
				mMapView.initMapConfig(curlocation.getBuildID(),
						curlocation.getFloor());
				hasPosition = true;
				mFloor.setText(curlocation.getFloor());
			}

			// 设置当前位置
			mMapView.setMyCurrentLocation(new Location(curlocation.getX(),
					curlocation.getY(), curlocation.getFloor(), buildId), true);

		} else {
			// A failed fix clears the flag, so the next good fix switches the map to the user's
			// floor again.
			hasPosition = false;
		}
	}

	@Override
	protected void onDestroy() {
		// Location updates are stopped and this listener removed before the layers are cleared, so
		// no fix reaches a torn-down map.
		LocationApp.getInstance().stop();
		LocationApp.getInstance().unRegisterLocationListener(this);
		mMapView.clearMapLayer();
		super.onDestroy();
	}

	/**
	 * 监听搜索改变
	 */
	@Override
	public boolean onQueryTextChange(String newText) {
		// Returning false leaves typing to the default handling; searching happens only on submit.
		return false;
	}

	/**
	 * Does nothing when either point is null; unlike the tap route, it leaves mNavigationList and
	 * hasPosition unchanged.
	 */
	private void navigationWay(POI startPoint, POI endPoint) {
		if (startPoint != null && endPoint != null) {
			RMNavigationUtil.requestNavigation(
					XunluMap.getInstance().getApiKey(), mMapView.getBuildId(),
					startPoint, endPoint, null, new RMNavigationUtil.OnNavigationListener() {

						@Override
						public void onFinished(RMRoute route) {
							if (route.getError_code() == 0) {

								mPoiLayer.clearLayer();
								mRouteLayer
										.setNavigatePoints(route.getPointlist());
								mMapView.refreshMap();

							} else {
								Tools.showToast(route.getError_msg());
							}
						}
					});
		}
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// A fresh list for each submitted query lets the fallback try every floor again. For
		// example, a query with no hits anywhere, starting on F1, searches F1, B1, F1, F2, F3, F4
		// and F5, seven requests in all, before the toast, because the starting floor is not added
		// to the list.
		searchedList = new ArrayList<String>();
		search(query,selectfloor);
		return false;
	}
	private List<String> searchedList = null;
	private void search(final String query, final String floor) {

		mSearchPoiUtil.setKey(APP_KEY).setBuildid(buildId).setFloor(floor)
				.setKeywords(query).setOnSearchPoiListener(new RMSearchPoiUtil.OnSearchPoiListener() {

					@Override
					public void onFinished(RMPois result) {
						if (result.getError_code() == 0) {
							mPoiLayer.clearLayer();
							mPoiList = result.getPoilist();
							// 当前楼层无结果时依次搜索尚未搜索过的楼层
							if (mPoiList == null || mPoiList.size() < 1) {
								boolean allSearched = true;
								for (int i = 0; i < floors.length; i++) {
									if (!searchedList.contains(floors[i])) {
										searchedList.add(floors[i]);
										allSearched = false;
										// Only one fallback search is issued per empty result, and
										// the break stops the loop; the next floor is chosen when
										// that search answers.
										search(query, floors[i]);
										break;
									}
								}
								if(allSearched){
									Toast.makeText(MapActivity.this, "未查询到相关信息", 2000).show();
								}
							}else{
								mPoiLayer.addPoiList(mPoiList);
								mPoiList = result.getPoilist();
							}
							// Runs for any non-null list, including an empty one, so the label and
							// map move to the floor just searched even when it had no hits.
							if (mPoiList != null ) {

								mFloor.setText(floor);
								mPoiList.clear();
								mMapView.initMapConfig(buildId, floor);
								mMapView.refreshMap();
							}
						} else {
							Tools.showToast(result.getError_msg());
						}
					}

				}).searchPoi();
	}
	
	/**
	 * Returns true when any mPoiList entry has a getPoiNo() equal by == to that of poi; an empty
	 * list gives false.
	 */
	private boolean isSamePOI(POI poi){
		boolean flag = false;
		if(mPoiList.size() > 0){
			flag = false;
			for(int i = 0; i < mPoiList.size(); i ++){
				if(mPoiList.get(i).getPoiNo() == poi.getPoiNo()){
					flag = true;
				}
			}
		}
		return flag;
	}
}
