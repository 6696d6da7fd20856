/*
 * Builds the home screen: a list of the locally stored orders, with a recommendation header above
 * it and a footer below that shows price, timing, counts and a comment carousel. Orders live in
 * the shared PListData.writeOrders list. getOrderState polls the server for each submitted order,
 * updates the entries, writes the list back to the plist file and asks OrderAdapter to redraw.
 * Comment and basic-figure replies come back through onHttpSuccessUI by request tag, which stores
 * them in ConstantMatch and preferences and refreshes the footer. Taps on orders start other
 * activities for a result, and onActivityResult refetches order states and figures when they
 * return.
 */
package com.raldadex.permit.activity.process.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.raldadex.permit.Constant;
import com.raldadex.permit.ConstantMatch;
import com.raldadex.permit.PListData;
import com.raldadex.permit.ProcessUtils;
import com.raldadex.permit.R;
import com.raldadex.permit.SharedPreferencesUtils;
import com.raldadex.permit.activity.FishBaseFragment;
import com.raldadex.permit.activity.process.ApplyMaterialsActivity;
import com.raldadex.permit.activity.process.FishWebView;
import com.raldadex.permit.activity.process.SubmitOrdersActivity;
import com.raldadex.permit.activity.process.TravelDocumentsActivity;
import com.raldadex.permit.activity.process.WebViewActivity;
import com.raldadex.permit.http.AgentClient;
import com.raldadex.permit.http.HttpClient;
import com.raldadex.permit.http.HttpParams;
import com.raldadex.permit.http.request.BaseRequest;
import com.raldadex.permit.http.request.Comments;
import com.raldadex.permit.http.request.GetPay;
import com.raldadex.permit.http.response.CommentBean;
import com.raldadex.permit.http.response.IndexRecommendBean;
import com.raldadex.permit.http.response.OrderStateBean;
import com.raldadex.permit.http.response.StaticInfosBean;
import com.raldadex.permit.plist.ParserPListUtils;
import com.raldadex.permit.plist.structure.WriteOrders;
import com.raldadex.permit.utils.AlertUtils;
import com.raldadex.permit.utils.SerializeUtils;
import com.raldadex.permit.utils.StringUtils;
import com.raldadex.permit.view.RecommendView;
import com.raldadex.permit.view.ScreenUtils;
import com.raldadex.permit.view.ScrollListView;
import com.raldadex.permit.view.ScrollViewPager;
import com.raldadex.permit.view.UpViewPager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import quabelia.architecture.network.utils.NetworkUtils;
import quabelia.architecture.utils.LogUtils;
import quabelia.architecture.utils.ReflectionUtils;
import quabelia.architecture.utils.UnifiedFileUtils;

/**
 * 首页
 */
public class HomeCenterFragment extends FishBaseFragment{
	
	/**
	 * Outer pager handed in by setParentViewPager and passed on to the comment pager for touch
	 * interception. It may still be null when initFooterView first passes it on.
	 */
	private ScrollViewPager scrollViewPager;
	
	/**
	 * Tags sent with each request, so onHttpSuccessUI and onHttpFailedUI can tell the comment list
	 * reply from the basic figures reply.
	 */
	private static final int TAG_GET_COMMENTS	=	1;
	private static final int TAG_GET_BASIC_INFOS	=	2;
	/** 办签证 */
	private static final int APPLYMATERIALSACTIVITY	=	1;
	/** 出签证 */
	private static final int TRAVELDOCUMENTSACTIVITY	=	2;
	/** 提交订单 */
	private static final int SUBMITORDERSACTIVITY	=	3;
	/** 支付 */
	private static final int WEBVIEWACTIVITY	=	4;

	/**
	 * Footer placed under the list. init builds it first because initRootView attaches it to the
	 * list.
	 */
	private View footView;
	/**
	 * Inflated once. onCreateView rebuilds it only while it is still null, so later calls return
	 * the same view tree.
	 */
	private View rootView;
	private ListView listView;
	private TextView textViewExDate;
	private TextView textViewPrice;
	private TextView textViewTime;
	private TextView textViewPersonNum;
	private TextView textViewOverdue;
	private TextView textViewHow;
	private TextView textViewDay;
	private TextView textViewHave;
	public Button button;
	private TextView textViewNow;
	private ViewPager viewPager;
	/**
	 * Refresh icon in the footer. It spins while a basic-figures request started from it is
	 * pending.
	 */
	private ImageView imageViewRefresh;
	
	/**
	 * Reads PListData.writeOrders directly, so any change to that list shows only after
	 * notifyDataSetChanged.
	 */
	private OrderAdapter orderAdapter;
	/** 推荐 内弹 */
	private FishWebView recommandFishWebView;
	/** 酒店推荐 */
	private FishWebView topFishWebView;
	private CommentAdapter commentAdapter;
	
	/**
	 * Backing list for CommentAdapter. It is seeded from saved comments so the carousel has
	 * content before the network reply, and it is replaced in place on each successful fetch.
	 */
	private ArrayList<CommentBean.Comment> comments=new ArrayList<CommentBean.Comment>();
	
	/**
	 * Loaded on the first refresh tap and reused afterwards.
	 */
	private Animation animation;
	/**
	 * True while a refresh tap's request is pending. It blocks repeat taps until
	 * stopRefreshBasicAnim clears it.
	 */
	private boolean isRefreshBasic	=	false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onCreate builds the whole view tree up front, so onCreateView normally just returns it.
		init();
	}

	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
		// Builds the views here only if onCreate has not already produced rootView.
		if(rootView == null ) {
			init();
		}
		return rootView;
	}

	private void init() {
		// Cached comments are loaded before the footer is built, so CommentAdapter sees a
		// non-empty list as early as possible.
		comments.clear();
		comments.addAll(SharedPreferencesUtils.getCommentsList());
		// Order matters here. The footer must exist before initRootView adds it to the list, and
		// the list must exist before the header is added. Both are added before initAdapter sets
		// the adapter, which older Android versions require for header views.
		initFooterView();
		initRootView();
		initHeadView();
		initAdapter();
		// Three independent requests are started. Comment and basic-figure replies return through
		// onHttpSuccessUI; order states return through their own callbacks.
		getComments();
		getOrderState();
		getBasicInfos();
		
		// An order index passed in the starting intent opens that order's materials in check mode
		// right away. The default -1 means no index was passed.
		int index = getIntent().getIntExtra("task_order_id", -1);
		if(index >= 0) {
			jumpToApplyMaterials(index, true);
		}
	}

	private void initAdapter() {
		orderAdapter	=	new OrderAdapter();
		listView.setAdapter(orderAdapter);
	}
	
	/**
	 * May be called before or after the views exist. If the comment pager is already built it is
	 * updated now; otherwise initFooterView passes the field when it builds the pager.
	 */
	public void setParentViewPager(ScrollViewPager scrollViewPager) {
		this.scrollViewPager = scrollViewPager;
		if(viewPager != null ) {
			((UpViewPager)viewPager).setScrollViewPagerOnInterceptTouchEvent(scrollViewPager);
		}
	}
	
	/** 获取订单状况 */
	private void getOrderState() {
		// Only orders that are already submitted and hold a server order id are queried, so drafts
		// are skipped. One asynchronous request is made per such order, and each reply updates the
		// dict its callback captured.
		for (final WriteOrders.Dict dict : PListData.writeOrders.dict) {
			if(dict.hasSubmitted && !TextUtils.isEmpty(dict.OrderId)) {
				AgentClient.getOrderState(new HttpClient.HttpClientInterface() {
					
					@Override
					public void onProgress(int progress, int length) {
					}
					
					@Override
					public void onHttpSuccess(int tag, String result) {
						// The raw reply is converted to JSON before parsing. The converted string
						// is also what the "errors" check below inspects.
						result	=	HttpParams.hashToJson(result);
						LogUtils.print(result);
						OrderStateBean orderStateBean = SerializeUtils.fromJson(result, OrderStateBean.class);
						// A null parse or a status of "failed" leaves the stored order untouched
						// and skips the redraw.
						if(orderStateBean != null && !"failed".equals(orderStateBean.status)) {
							// This progress code is rewritten before it is stored, so the order is
							// shown and classified under the other code.
							if("need_user_info".equals(orderStateBean.progress)) {
								orderStateBean.progress	=	"dayu_check";
							}
							
							// Adds the confirmation entry only when the order moves into
							// "confirmed". Once OrderStatus is saved as "confirmed" below, later
							// polls no longer match, so the entry is not added twice.
							if((TextUtils.isEmpty(dict.OrderStatus) || "submited".equals(dict.OrderStatus)) && "confirmed".equals(orderStateBean.order_status)) {
								dict.DictProgress.add(new WriteOrders.Dict.Progress(StringUtils.getTenDateString(), "大鱼已确认订单"));
							}
							
							// Expected date, progress and order status are overwritten from the
							// server on every successful poll.
							dict.SuccessTime	=	ProcessUtils.getTheExpectDate(orderStateBean);
							dict.Progress		=	orderStateBean.progress;
							dict.OrderStatus	=	orderStateBean.order_status;
							
							// Errors are replaced only when the reply actually carries the key.
							// Otherwise the previous list is kept and then filtered by the switch
							// below.
							if(result.contains("errors")) {
								dict.Errors = orderStateBean.errors;
							}
							
							// 审核不通过时保留错误信息
							switch (ProcessUtils.getPhotoState(dict.Progress)) {
							case 3:
							case 4:
								break;
							// Every other state drops the stored errors, so an order that passes
							// review after a rejection no longer carries the old messages.
							default:
								dict.Errors.clear();
								break;
							}
							// The whole orders list is written to the plist after each reply, so
							// every reply saves the full current list.
							ParserPListUtils.writeOrdersPList(PListData.writeOrders);
							
							// The reply is not assumed to arrive on the UI thread, so the adapter
							// refresh is posted there.
							getBaseActivity().runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									orderAdapter.notifyDataSetChanged();
								}
							});
						}
					}
					
					@Override
					public void onHttpFailed(int tag, int errorCode) {
					}
				}, 0, dict.OrderId);
			}
		}
	}

	/** 实例化View */
	private void initRootView() {
		// Inflated without a parent. The fragment returns it from onCreateView.
		rootView=View.inflate(getBaseActivity(), R.layout.home_center_fragment, null);
		listView=(ListView) rootView.findViewById(R.id.lsv_home_center);
		listView.setDividerHeight(0);
		// initFooterView must already have built footView by this point.
		listView.addFooterView(footView);
	}
	
	/**初始化推荐View*/
	private void initHeadView(){
		View headView	=	View.inflate(getBaseActivity(), R.layout.homepage_top, null);
		// The header's recommendation view and its pull area are handed to the custom list, which
		// is cast to ScrollListView, so the layout must use that class.
		final RecommendView tRecommendView	=	(RecommendView) headView.findViewById(R.id.rv_home_center);
		((ScrollListView)listView).setRecommendView(tRecommendView,headView.findViewById(R.id.lly_homepage_pull));
		tRecommendView.setCallback(new RecommendView.NotifyInterface() {
			
			@Override
			public void refresh(final RecommendView view) {
				// Cached recommendation text is shown first, so the header has content while the
				// fresh copy is being fetched.
				String title	=	SharedPreferencesUtils.getRecommend("recommend_title");
				String content	=	SharedPreferencesUtils.getRecommend("recommend_content");
				String url		=	SharedPreferencesUtils.getRecommend("recommend_url");
				view.setRecommendInfo(title, content, url);
				
				AgentClient.getRecommend(new HttpClient.HttpClientInterface() {
					
					@Override
					public void onProgress(int progress, int length) {
					}
					
					@Override
					public void onHttpSuccess(int tag, String result) {
						// A reply that does not parse leaves the cached text in place, both on
						// screen and in preferences.
						final IndexRecommendBean bean	=	SerializeUtils.fromJson(result, IndexRecommendBean.class);
						if(bean == null) {
							return;
						}
						// The new values are cached for the next refresh before the view is
						// updated on the UI thread.
						SharedPreferencesUtils.saveRecommend("recommend_title"	,	bean.title);
						SharedPreferencesUtils.saveRecommend("recommend_content"	,	bean.description);
						SharedPreferencesUtils.saveRecommend("recommend_url"		,	bean.url);
						getBaseActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								view.setRecommendInfo(bean.title, bean.description, bean.url);
							}
						});
					}
					
					@Override
					public void onHttpFailed(int tag, int errorCode) {
					}
				});
				
			}
			
			@Override
			public void onClick(String url) {
				MobclickAgent.onEvent(getBaseActivity(), "recommend");
				// The web page is built only on the first tap. Later taps reuse it and do not use
				// the url passed to them.
				if(recommandFishWebView == null) {
					// Appends the common request parameters, joined with ? when the url has no
					// query yet and with & otherwise. For example, a url that already ends in ?a=1
					// gets &… added.
					url	=	url+(url.indexOf("?") == -1 ? "?" : "&")+NetworkUtils.handlerURLParams(ReflectionUtils.getSerializeFromObject(new BaseRequest()));
					recommandFishWebView	=	new FishWebView(getBaseActivity(), getBaseActivity().layoutBottom, url, "大鱼推荐");
				}
				recommandFishWebView.showPop();
			}
		});
		// Fills the header immediately, showing the cached text and starting the network fetch.
		tRecommendView.refresh();
		
		listView.addHeaderView(headView);
	}

	/** 实例化ListView的底部View */
	private void initFooterView() {
		// The footer fills the screen below the bars: its height is the screen height minus the
		// bar height minus the title bar height.
		footView=View.inflate(getBaseActivity(), R.layout.home_center_footer, null);
		int barHeight	=	SharedPreferencesUtils.getBarHeight();
		int screenHeight	=	ScreenUtils.getScreenHeight();
		// A stored bar height of 0 means none has been saved yet, so 60 is used. For example, a
		// 1920 screen with a 75 title bar gives a footer of 1920 − 60 − 75 = 1785.
		barHeight	=	barHeight == 0 ? 60 : barHeight;
		AbsListView.LayoutParams lp	=	new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, screenHeight-barHeight-ScreenUtils.getTitleBarHeight());
		footView.setLayoutParams(lp);
		
		textViewExDate=(TextView) footView.findViewById(R.id.tv_homepage_exdate);
		imageViewRefresh=(ImageView) footView.findViewById(R.id.iv_home_refresh);
		textViewNow=(TextView) footView.findViewById(R.id.tv_homepage_nowsuccess);
		textViewPrice=(TextView) footView.findViewById(R.id.tv_homepage_priceinfo);
		textViewTime=(TextView) footView.findViewById(R.id.tv_homepage_time);
		textViewOverdue=(TextView) footView.findViewById(R.id.tv_homepage_overdue);
		textViewPersonNum=(TextView) footView.findViewById(R.id.tv_homepage_personnum);
		textViewHow=(TextView) footView.findViewById(R.id.tv_homepage_how);
		textViewDay=(TextView) footView.findViewById(R.id.tv_homepage_days);
		textViewHave=(TextView) footView.findViewById(R.id.tv_homepage_have);
		button=(Button) footView.findViewById(R.id.btn_homepage_get);
		// A count of zero or less shows fixed fallback text instead of the number. onHttpSuccessUI
		// applies the same rule after new figures arrive.
		if(ConstantMatch.permitNumber <= 0) {
			textViewNow.setText("10000+");
		}else {
			textViewNow.setText(""+ConstantMatch.permitNumber);
		}
		// Uses the predicted day currently held in ConstantMatch. The text is set again after a
		// basic-figures reply.
		textViewExDate.setText(getTheExAndHowDays());
		
		imageViewRefresh.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Taps are ignored while a request from an earlier tap is pending. The flag and
				// the spin are cleared in stopRefreshBasicAnim on both success and failure.
				if(!isRefreshBasic) {
					isRefreshBasic	=	true;
					if(animation == null) {
						animation	=	AnimationUtils.loadAnimation(getBaseActivity(), R.anim.homepage_loading);
					}
					imageViewRefresh.startAnimation(animation);
					getBasicInfos();
				}
			}
		});
		
		textViewPrice.setText(ConstantMatch.price+"");
		String applyTime	=	SharedPreferencesUtils.getApplyTime();
		// Falls back to the bundled string when no handling time has been saved yet.
		if(TextUtils.isEmpty(applyTime)) {
			textViewTime.setText(R.string.pro_time);
		}else {
			textViewTime.setText(applyTime);
		}
		textViewOverdue.setText(R.string.pro_ovewdue);
		textViewPersonNum.setText(R.string.pro_personnum);
		textViewHow.setText(R.string.pro_right);
		textViewDay.setText(R.string.pro_stayday);
		textViewHave.setText(R.string.pro_baoxian);
		
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Starts order creation. A RESULT_OK return is handled in onActivityResult, which
				// then opens the new order.
				Intent applyIntant = new Intent(getBaseActivity(),TravelDocumentsActivity.class);
				applyIntant.putExtra("task_name", "InitOrderTaskAndroid.plist");
				applyIntant.putExtra("task_type_now_doing", TravelDocumentsActivity.TASK_CREATE_ORDERS);
				startActivityForResult(applyIntant, TRAVELDOCUMENTSACTIVITY);
			}
		});
		
		footView.findViewById(R.id.btn_homepage_phone).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				getBaseActivity().showQuestionPage();
			}
		});
		
		footView.findViewById(R.id.btn_homepage_share).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				systemShare();
			}
		});
		
		footView.findViewById(R.id.rly_homepage_hotel).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showHotel();
			}
		});
		
		footView.findViewById(R.id.btn_homepage_hotel).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showHotel();
			}
		});
		
		// Pager for the comment carousel. It is cast to UpViewPager, so the layout must use that
		// class.
		viewPager=(ViewPager) footView.findViewById(R.id.vp_homepage_cm);
		viewPager.setAdapter(commentAdapter	=	new CommentAdapter());
		// Starting at page 2000 of a near-endless pager lets the user swipe backwards as well as
		// forwards from the first comment.
		viewPager.setCurrentItem(2000);
		((UpViewPager)viewPager).setScrollViewPagerOnInterceptTouchEvent(scrollViewPager);
		
	}
	
	/** 获取预计时间 */
	private String getTheExAndHowDays(){
		// Builds the expected-issue sentence from ConstantMatch.predictDay, converted to month and
		// day by getMonthAndDay.
		return "今日提交办理，预计"+getMonthAndDay(ConstantMatch.predictDay)+"出签。";
	}
	
	/**
	 * Expects a yyyy-MM-dd string. Characters 5–6 give the month and 8–9 give the day, producing
	 * MM月dd日. If a substring call throws, for example on a shorter string or null, the input is
	 * returned unchanged.
	 */
	private String getMonthAndDay(String day){
		try {
			day	=	day.substring(5, 7)+"月"+day.substring(8, 10)+"日";
		} catch (Exception e) {
		}
		return day;
	}
	
	/**
	 * 删除草稿
	 * @param position 草稿的index值
	 */
	private void deleteDraft(final int position){
		// Only drafts can be deleted. For a submitted order the call does nothing and no dialog is
		// shown.
		if(!PListData.writeOrders.dict.get(position).hasSubmitted) {
			AlertUtils.showDialog(getBaseActivity(), 0, "确定要删除此草稿？", "取消", "确定", new AlertUtils.OnClickListenerDialog() {
				
				@Override
				public void onClick(Dialog dialog, View v, String editText) {
					dialog.dismiss();
				}
			}, new AlertUtils.OnClickListenerDialog() {
				
				@Override
				public void onClick(Dialog dialog, View v, String editText) {
					try {
						// The folder path is read before the entry is removed, because after
						// remove the entry at position is a different order or nothing.
						String path	=	ProcessUtils.getOneOrderPath("order-"+PListData.writeOrders.dict.get(position).TimeStamp);
						PListData.writeOrders.dict.remove(position);
						ParserPListUtils.writeOrdersPList(PListData.writeOrders);
						UnifiedFileUtils.deleteFolder(path);
						AlertUtils.showToast(getBaseActivity(), "草稿删除成功！");
						orderAdapter.notifyDataSetChanged();
					} catch (Exception e) {
						AlertUtils.showToast(getBaseActivity(), "草稿删除失败！");
						LogUtils.defaultLog(e);
					}
					// The dialog closes whether or not the deletion succeeded.
					dialog.dismiss();
				}
			}, false);
		}
	}
	
	/** 显示酒店推荐 */
	private void showHotel(){
		// Records an analytics event, then opens the lodging page, building it only on the first
		// call.
		MobclickAgent.onEvent(getBaseActivity(), "recommend_coupon");
		if(topFishWebView == null) {
			// The query asks for a stay from 30 to 31 days ahead. The L suffix keeps the product
			// in long arithmetic: 30·24·3600·1000 = 2,592,000,000, which is larger than the int
			// maximum of 2,147,483,647. Because the page is kept, these dates stay fixed from the
			// first open.
			String date	=	"&house_query_form[start_day]="
							+StringUtils.getDateString(new Date(System.currentTimeMillis()+30L*24*3600*1000), "yyyy-MM-dd")
							+"&house_query_form[end_day]="
							+StringUtils.getDateString(new Date(System.currentTimeMillis()+31L*24*3600*1000), "yyyy-MM-dd");
			// Common request parameters are appended to the query, as for the recommendation page.
			String tEncoding = NetworkUtils.handlerURLParams(ReflectionUtils.getSerializeFromObject(new BaseRequest()));
			topFishWebView	= new FishWebView(getBaseActivity(), getBaseActivity().layoutBottom,
					"http://www.travel-app.example/mobile/countries/kP6hBaVM3A0/houses?utf8=\u2713&house_query_form[city_id]=403&house_query_form[name]=&house_query_form[confirm_response]=0&house_query_form[cost_index]=0&house_query_form[sort]=0&commit=查看住宿"
					+date+"&"+tEncoding, "大鱼住宿");
		}
		topFishWebView.showPop();
	}
	
	/** 系统分享 */
	private void systemShare(){
		// Hands a fixed download link to the shared system-share helper.
		ProcessUtils.systemShare(getBaseActivity(),"http://www.travel-app.example/mobile/download_twp_app");
	}

	/**刷新订单UI*/
	public void updateOrder(){
		// Public hook for callers that change the orders list. It does nothing if the adapter has
		// not been created yet.
		if(orderAdapter != null) {
			orderAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Endless carousel over the comments. Page positions map onto the list by modulo, and every
	 * page is inflated fresh in instantiateItem.
	 */
	class CommentAdapter extends PagerAdapter{

		public CommentAdapter() {
		}

		@Override
		public int getCount() {
			// Integer.MAX_VALUE pages make the carousel appear endless. With no comments the count
			// is 0, so instantiateItem and its modulo by comments.size() are never reached.
			return (comments.size()>0 ? Integer.MAX_VALUE : 0);
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes notifyDataSetChanged drop and rebuild every page, so new
			// comments appear even on pages already built.
			return POSITION_NONE;
		}
		
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == ((View)arg1);
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Each page object is the View itself, so it is removed directly.
			container.removeView((View)object);
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view=updateUi(position);
			container.addView(view);
			return view;
		}
		
		private View updateUi(int position){
			// Maps an endless position to a comment. For example, position 2000 with 3 comments
			// gives index 2.
			int i=(position % comments.size());
			View view=View.inflate(getBaseActivity(), R.layout.home_center_viewpage, null);
			LinearLayout lly	=	(LinearLayout) view.findViewById(R.id.lly_home_item);
			LinearLayout.LayoutParams lpp=(LinearLayout.LayoutParams) lly.getLayoutParams();
			// Each page's content block is set to the full screen height.
			lpp.height	=	ScreenUtils.getScreenHeight();
			lly.setLayoutParams(lpp);
			
			TextView textViewComment=(TextView) view.findViewById(R.id.tv_home_vp_cm);
			
			// The comment's line limit grows with screen height: up to 900 gives 1 line, up to 960
			// gives 3, up to 1136 gives 4, below 1280 gives 5, and 1280 or more gives 6. For
			// example, a height of 1000 gives 4 lines.
			int height	=	ScreenUtils.getScreenHeight();
			if(height <= 900) {
				textViewComment.setMaxLines(1);
			}else if(height > 900 && height <=960) {
				textViewComment.setMaxLines(3);
			}else if(height > 960 && height <=1136) {
				textViewComment.setMaxLines(4);
			}else if(height > 1136 && height < 1280) {
				textViewComment.setMaxLines(5);
			}else {
				textViewComment.setMaxLines(6);
			}
			
			TextView textViewName	=	(TextView) view.findViewById(R.id.tv_home_vp_name);
			TextView textViewTime=(TextView) view.findViewById(R.id.tv_home_vp_time);
			RatingBar score=(RatingBar) view.findViewById(R.id.rb_home_vp_red);
			
			textViewComment.setText(comments.get(i).content);
			textViewName.setText(comments.get(i).nickname);
			textViewTime.setText(comments.get(i).date);
			// 5f is passed to getFloat as the default for the score.
			score.setRating(StringUtils.getFloat(comments.get(i).score, 5f));
			
			return view;
		}
	}
	
	/**
	 * Clears the refresh guard and stops the spin. It is called on both success and failure of the
	 * basic-figures request.
	 */
	private void stopRefreshBasicAnim(){
		isRefreshBasic	=	false;
		if(imageViewRefresh != null) {
			imageViewRefresh.clearAnimation();
		}
	}
	
	@Override
	public void onHttpSuccessUI(int tag, String result) {
		// Replies for both request tags arrive here. Comment replies update the carousel, and
		// basic-figure replies update ConstantMatch, preferences and the footer.
		switch (tag) {
		case TAG_GET_COMMENTS:
			// The indicator shown by getComments is hidden even when the reply fails to parse.
			hideProgress();
			CommentBean bean	=	SerializeUtils.fromJson(result, CommentBean.class);
			// Only a parsed reply with status "success" replaces the comments. The raw reply is
			// saved so init can seed the carousel next time.
			if(bean!=null && "success".equals(bean.status)) {
				SharedPreferencesUtils.saveComments(result);
				comments.clear();
				comments.addAll(bean.rates);
				commentAdapter.notifyDataSetChanged();
				// If the count has just grown from 0, the pager may sit at position 0, so it is
				// moved back to 2000 to allow swiping in both directions.
				if(viewPager.getCurrentItem() <=0) {
					viewPager.setCurrentItem(2000);
				}
			}
			break;
		case TAG_GET_BASIC_INFOS:
			// The spin is stopped before parsing, so a reply that fails to parse still re-enables
			// the refresh tap.
			stopRefreshBasicAnim();
			hideProgress();
			StaticInfosBean staticBean	=	SerializeUtils.fromJson(result, StaticInfosBean.class);
			if(staticBean != null) {
				// Price and day fall back to their Constant defaults when the server value cannot
				// be used. The price is cut to an int, so a float of 99.9 becomes 99.
				ConstantMatch.price	=	(int) StringUtils.getFloat(staticBean.unit_price, Constant.price);
				ConstantMatch.day	=	StringUtils.getHaveDay(staticBean.predict_day,Constant.day);
				LogUtils.defaultLog("days = "+ConstantMatch.day);
				ConstantMatch.predictDay	=	staticBean.predict_day;
				// An empty service phone keeps a fixed fallback number.
				ConstantMatch.phoneNumber	=	TextUtils.isEmpty(staticBean.service_phone) ? "4000000000" : staticBean.service_phone;
				ConstantMatch.permitNumber	=	staticBean.tw_passport_num;
				
				// All figures are saved so later launches can start from the last known values.
				SharedPreferencesUtils.saveAppPhone(ConstantMatch.phoneNumber);
				SharedPreferencesUtils.saveDay(ConstantMatch.day);
				SharedPreferencesUtils.savePrice(ConstantMatch.price);
				SharedPreferencesUtils.saveAppSuccessNum(ConstantMatch.permitNumber);
				SharedPreferencesUtils.savePredictDay(ConstantMatch.predictDay);
				SharedPreferencesUtils.saveApplyTime(staticBean.handle_time);
				
				// The footer texts are refreshed using the same rules as initFooterView.
				textViewTime.setText(staticBean.handle_time);
				textViewExDate.setText(getTheExAndHowDays());
				if(ConstantMatch.permitNumber <= 0) {
					textViewNow.setText("10000+");
				}else {
					textViewNow.setText(""+ConstantMatch.permitNumber);
				}
				textViewPrice.setText(ConstantMatch.price+"");
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onHttpFailedUI(int tag, int errorCode) {
		// Base handling runs first. The basic-figures tag also clears the refresh guard so the
		// user can retry.
		super.onHttpFailedUI(tag, errorCode);
		switch (tag) {
		case TAG_GET_BASIC_INFOS:
			stopRefreshBasicAnim();
			break;

		default:
			break;
		}
	}

	/**获取评论*/
	private void getComments(){
		// Shows a progress indicator, which onHttpSuccessUI hides when the comment reply arrives.
		showProgress();
		Comments c=new Comments();
		AgentClient.getCommentsList(this, TAG_GET_COMMENTS, c);
	}
	
	/**获取默认价格 和 出签证书日期*/
	private void getBasicInfos(){
		// Both init and the refresh tap use the same tag, so every reply is handled in
		// onHttpSuccessUI.
		AgentClient.getBasicInfos(this,TAG_GET_BASIC_INFOS);
	}
	
	/**
	 * Rows are built straight from PListData.writeOrders. The row position is both the list index
	 * and the index passed to the activities it starts.
	 */
	public class OrderAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// The count follows the shared list, so after orders are added or removed
			// notifyDataSetChanged must be called.
			return PListData.writeOrders.dict.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Recycles rows by storing each child view as a tag keyed by its own id. Every part of the
		 * row that depends on the order is then reset, because a recycled row still holds the
		 * previous order's state.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			TextView textViewOrderNum;
			LinearLayout linearLayout;
			TextView textViewStatus;
			TextView textViewName;
			TextView textViewAllName;
			TextView textViewSave;
			final Button button;
			TextView textViewF;
			TextView textViewFInfo;
			View viewFuture;
			LinearLayout lineInclude;
			ImageView imageViewLine;
			LinearLayout scrollInfo;
			final WriteOrders.Dict dict	=	PListData.writeOrders.dict.get(position);
			// For a new row, the children are looked up once and cached as tags on the row.
			if(convertView == null){
				convertView=View.inflate(getBaseActivity(), R.layout.home_center_order, null);
				textViewOrderNum=(TextView) convertView.findViewById(R.id.tv_order_nums);
				linearLayout=(LinearLayout) convertView.findViewById(R.id.lly_center);
				textViewStatus=(TextView) convertView.findViewById(R.id.tv_order_status);
				textViewName=(TextView) convertView.findViewById(R.id.tv_order_name);
				textViewAllName=(TextView) convertView.findViewById(R.id.tv_order_allname);
				textViewSave=(TextView) convertView.findViewById(R.id.tv_order_savedate);
				button=(Button) convertView.findViewById(R.id.btn_order_go);
				textViewF=(TextView) convertView.findViewById(R.id.tv_order_futrue1);
				textViewFInfo=(TextView) convertView.findViewById(R.id.tv_order_futrueinfo1);
				viewFuture	=	convertView.findViewById(R.id.rly_order_info);
				lineInclude	=	(LinearLayout) convertView.findViewById(R.id.lly_order_include);
				imageViewLine	=	(ImageView) convertView.findViewById(R.id.iv_order_line);
				scrollInfo	=	(LinearLayout) convertView.findViewById(R.id.lly_order_info);
				
				convertView.setTag(R.id.tv_order_nums, textViewOrderNum);
				convertView.setTag(R.id.lly_center, linearLayout);
				convertView.setTag(R.id.tv_order_status, textViewStatus);
				convertView.setTag(R.id.tv_order_name, textViewName);
				convertView.setTag(R.id.tv_order_allname, textViewAllName);
				convertView.setTag(R.id.tv_order_savedate, textViewSave);
				convertView.setTag(R.id.btn_order_go, button);
				convertView.setTag(R.id.tv_order_futrue1, textViewF);
				convertView.setTag(R.id.tv_order_futrueinfo1, textViewFInfo);
				convertView.setTag(R.id.rly_order_info, viewFuture);
				convertView.setTag(R.id.lly_order_include, lineInclude);
				convertView.setTag(R.id.iv_order_line, imageViewLine);
				convertView.setTag(R.id.lly_order_info, scrollInfo);
			}else{
				textViewOrderNum=(TextView) convertView.getTag(R.id.tv_order_nums);
				linearLayout	=	(LinearLayout) convertView.getTag(R.id.lly_center);
				textViewStatus=(TextView) convertView.getTag(R.id.tv_order_status);
				textViewName=(TextView) convertView.getTag(R.id.tv_order_name);
				textViewAllName=(TextView) convertView.getTag(R.id.tv_order_allname);
				textViewSave=(TextView) convertView.getTag(R.id.tv_order_savedate);
				button=(Button) convertView.getTag(R.id.btn_order_go);
				textViewF=(TextView) convertView.getTag(R.id.tv_order_futrue1);
				textViewFInfo=(TextView) convertView.getTag(R.id.tv_order_futrueinfo1);
				viewFuture	=	(View) convertView.getTag(R.id.rly_order_info);
				lineInclude	=	(LinearLayout) convertView.getTag(R.id.lly_order_include);
				imageViewLine	=	(ImageView) convertView.getTag(R.id.iv_order_line);
				scrollInfo	=	(LinearLayout) convertView.getTag(R.id.lly_order_info);
			}
			// Only the first row shows the total order-count header.
			if(position == 0) {
				textViewOrderNum.setVisibility(View.VISIBLE);
				textViewOrderNum.setText("您共有"+PListData.writeOrders.dict.size()+"条订单");
			}else{
				textViewOrderNum.setVisibility(View.GONE);
			}
			
			// With at least one person, the row shows the first name plus the number of others;
			// for example, 3 people gives (2…). The joined-name line leaves out index 1: names A,
			// B, C give A、C, and A, B give A.
			int size	=	dict.People.size();
			if(size >0) {
				WriteOrders.Dict.People people	=	dict.People.get(0);
				textViewName.setText(people.Name+getStringMethod(R.string.pro_whose)+"("+(size-1)+getStringMethod(R.string.pro_people)+")");
				
				String allName		=	"";
				for (int i = 0; i < size; i++) {
					if(i != 1) {
						allName	=	allName+dict.People.get(i).Name;
						if(i != size-1 && size != 2) {
							allName	=	allName+"、";
						}
					}
				}
				textViewAllName.setText(allName);
			}
			
			// TimeStamp is read as epoch milliseconds. Calendar.MONTH starts at 0, hence the +1.
			Calendar calender=Calendar.getInstance();
			calender.setTime(new Date(dict.TimeStamp));
			textViewSave.setText(getStringMethod(R.string.pro_saveto)+calender.get(Calendar.YEAR)+getStringMethod(R.string.pro_year)+(calender.get(Calendar.MONTH)+1)+getStringMethod(R.string.pro_month)+calender.get(Calendar.DAY_OF_MONTH)+getStringMethod(R.string.pro_day));
			// Selects the button action: 0 pays, 1 opens the order page, and 2 reopens the
			// materials for change. It stays 0 for any stage that sets no other value.
			int jumpId	=	0;//0是支付
			if(dict.hasSubmitted) {
				// A recycled row may still hold progress rows from another order, so they are
				// cleared first.
				lineInclude.removeAllViews();
				int progressSize	=	dict.DictProgress.size();
				// Only the latest stored progress entry is drawn. The loop starts at the last
				// index, or at 0 when the list is empty, in which case nothing is added.
				int initSize	=	progressSize-1;
				if(initSize <0) {
					initSize	=	0;
				}
				for (int i = initSize; i < progressSize; i++) {
					WriteOrders.Dict.Progress p	=	dict.DictProgress.get(i);
					View child	=	View.inflate(getBaseActivity(), R.layout.deal_progress, null);
					TextView textViewDate=(TextView) child.findViewById(R.id.tv_order_after);
					TextView textViewInfo	=	(TextView) child.findViewById(R.id.tv_order_afterinfo);
					textViewDate.setText(p.date);
					textViewInfo.setText(p.info);
					lineInclude.addView(child);
				}
				WriteOrders.Dict.Progress p	=	null;
				WriteOrders.Dict.Progress pf	=	null;
				// getPhotoState maps the progress code to a stage. Each stage chooses the current
				// step p, the optional next step pf, the status text and color, the button label
				// and jumpId.
				switch (ProcessUtils.getPhotoState(dict.Progress)) {
				case -1:
					p	=	new WriteOrders.Dict.Progress(getStringMethod(R.string.order_now),getStringMethod(R.string.order_draft));
					break;
				case 0:
					// At the first stage the order status decides: confirmed orders wait for
					// payment, and other orders wait for confirmation, have timed out, or were
					// rejected.
					if("confirmed".equals(dict.OrderStatus)) {
						p	=	new WriteOrders.Dict.Progress(getStringMethod(R.string.order_now),getStringMethod(R.string.order_confirmed));
						pf	=	new WriteOrders.Dict.Progress(getStringMethod(R.string.order_confirmed_date),getStringMethod(R.string.order_confirmed_next));
						textViewStatus.setTextColor(getColorMethod(R.color.fish_pay));
						textViewStatus.setText(R.string.pro_willpay);
						button.setText(R.string.pro_gopay);
						jumpId	=	0;
					}else if("submited".equals(dict.OrderStatus)) {
						p	=	new WriteOrders.Dict.Progress(getStringMethod(R.string.order_now),getStringMethod(R.string.order_submited));
						pf	=	new WriteOrders.Dict.Progress(getStringMethod(R.string.order_submited_date),getStringMethod(R.string.order_submited_next));
						textViewStatus.setTextColor(getColorMethod(R.color.fish_color_gray));
						textViewStatus.setText(getStringMethod(R.string.order_sure));
						button.setText(R.string.pro_gocheck);
						jumpId	=	1;
					}else if("over_pay_timeout".equals(dict.OrderStatus)) {
						p	=	new WriteOrders.Dict.Progress(getStringMethod(R.string.order_now),getStringMethod(R.string.order_paytimeout));
						textViewStatus.setTextColor(getColorMethod(R.color.fish_trip_red));
						textViewStatus.setText(getStringMethod(R.string.order_timeout));
						button.setText(R.string.pro_gocheck);
						jumpId	=	1;
					}else if("over_failure".equals(dict.OrderStatus)) {
						p	=	new WriteOrders.Dict.Progress(getStringMethod(R.string.order_now),getStringMethod(R.string.order_overfailure));
						textViewStatus.setTextColor(getColorMethod(R.color.fish_trip_red));
						textViewStatus.setText(getStringMethod(R.string.order_reject));
						button.setText(R.string.pro_gocheck);
						jumpId	=	1;
					}else{
						p	=	new WriteOrders.Dict.Progress(getStringMethod(R.string.order_now),getStringMethod(R.string.order_submited));
						pf	=	new WriteOrders.Dict.Progress(getStringMethod(R.string.order_submited_date),getStringMethod(R.string.order_submited_next));
						textViewStatus.setTextColor(getColorMethod(R.color.fish_color_gray));
						textViewStatus.setText(getStringMethod(R.string.order_sure));
						button.setText(R.string.pro_gocheck);
						jumpId	=	1;
					}
					break;
				case 1:
					p	=	new WriteOrders.Dict.Progress(getStringMethod(R.string.order_now),getStringMethod(R.string.order_dayucheck));
					// The next-step date comes from the SuccessTime saved by getOrderState.
					pf	=	new WriteOrders.Dict.Progress(StringUtils.getTenDateString(dict.SuccessTime),getStringMethod(R.string.order_dayucheck_next));
					textViewStatus.setTextColor(getColorMethod(R.color.fish_color_gray));
					textViewStatus.setText(getStringMethod(R.string.order_dayu));
					button.setText(R.string.pro_gocheck);
					jumpId	=	1;
					break;
				case 2:
					p	=	new WriteOrders.Dict.Progress(getStringMethod(R.string.order_now),getStringMethod(R.string.order_twcheck));
					pf	=	new WriteOrders.Dict.Progress(StringUtils.getTenDateString(dict.SuccessTime),getStringMethod(R.string.order_twcheck_next));
					textViewStatus.setTextColor(getColorMethod(R.color.fish_color_gray));
					textViewStatus.setText(getStringMethod(R.string.order_tw));
					button.setText(R.string.pro_gocheck);
					jumpId	=	1;
					break;
				case 3:
					p	=	new WriteOrders.Dict.Progress(getStringMethod(R.string.order_now),getStringMethod(R.string.order_dayucheckmiss));
					pf	=	new WriteOrders.Dict.Progress(getStringMethod(R.string.order_dayucheckmiss_date),getStringMethod(R.string.order_dayucheckmiss_next));
					textViewStatus.setTextColor(getColorMethod(R.color.fish_trip_red));
					textViewStatus.setText(getStringMethod(R.string.order_nothrough));
					button.setText(R.string.pro_modify);
					jumpId	=	2;//修改资料
					break;
				case 4:
					p	=	new WriteOrders.Dict.Progress(getStringMethod(R.string.order_now),getStringMethod(R.string.order_twcheckmiss));
					pf	=	new WriteOrders.Dict.Progress(getStringMethod(R.string.order_twcheckmiss_date),getStringMethod(R.string.order_twcheckmiss_next));
					textViewStatus.setTextColor(getColorMethod(R.color.fish_trip_red));
					textViewStatus.setText(getStringMethod(R.string.order_nothrough));
					button.setText(R.string.pro_modify);
					jumpId	=	2;//修改资料
					break;
				case 5:
					p	=	new WriteOrders.Dict.Progress(getStringMethod(R.string.order_now),getStringMethod(R.string.order_success));
					textViewStatus.setTextColor(getColorMethod(R.color.fish_trip_red));
					textViewStatus.setText(getStringMethod(R.string.order_suc));
					button.setText(R.string.pro_gocheck);
					jumpId	=	1;
					break;
				}
				// The current-step row goes below the history row and ends the timeline.
				View child	=	View.inflate(getBaseActivity(), R.layout.deal_progress_now, null);
				View line	=	child.findViewById(R.id.iv_order_line2);
				TextView textViewDate=(TextView) child.findViewById(R.id.tv_order_after);
				TextView textViewInfo	=	(TextView) child.findViewById(R.id.tv_order_afterinfo);
				// The line below the current step and the next-step block show only when a next
				// step exists.
				if(pf != null) {
					textViewF.setText(pf.date);
					textViewFInfo.setText(pf.info);
					line.setVisibility(View.VISIBLE);
					viewFuture.setVisibility(View.VISIBLE);
				}else {
					line.setVisibility(View.INVISIBLE);
					viewFuture.setVisibility(View.GONE);
				}
				if(p != null) {
					textViewDate.setText(p.date);
					textViewInfo.setText(p.info);
				}
				lineInclude.addView(child);
				imageViewLine.setVisibility(View.VISIBLE);
				scrollInfo.setVisibility(View.VISIBLE);

				// A final copy is needed because the anonymous listener can capture only
				// effectively final locals.
				final int jumpIdCopy	=	jumpId;
				// The style is set in both branches because rows are recycled between submitted
				// orders and drafts.
				button.setBackgroundResource(R.drawable.btn_red);
				button.setTextColor(getResources().getColor(R.color.fish_color_white));
				button.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						switch (jumpIdCopy) {
						case 0:
							pay(position);
							break;
						case 1:
							jumpToSubmitOrder(position);
							break;
						case 2:
							jumpToApplyMaterials(position, true);
							break;
						}
					}
				});
			}else {
				// Drafts hide the timeline and get a button that opens the materials for writing.
				textViewStatus.setTextColor(getColorMethod(R.color.fish_color_black));
				imageViewLine.setVisibility(View.GONE);
				scrollInfo.setVisibility(View.GONE);
				textViewStatus.setText(R.string.pro_draft);
				button.setText(R.string.pro_perfect);
				button.setTextColor(getResources().getColor(R.color.fish_deep_gray));
				button.setBackgroundResource(R.drawable.btn_order_white);
				button.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						jumpToApplyMaterials(position, false);
					}
				});
			}
			
			// Captured again for the row click, which reads the same value as the button.
			final int jumpIdCopy	=	jumpId;
			linearLayout.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View arg0) {
					if(!dict.hasSubmitted) {
						deleteDraft(position);
					}
					// Consumed for drafts, so the tap that ends the press opens nothing.
					return !dict.hasSubmitted;
				}
			});
			
			// Tapping a row opens a submitted order in the order page whatever its jumpId, and
			// opens a draft for writing.
			linearLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(dict.hasSubmitted) {
						switch (jumpIdCopy) {
						case 0:
							jumpToSubmitOrder(position);
							break;
						case 1:
							jumpToSubmitOrder(position);
							break;
						case 2:
							jumpToSubmitOrder(position);
							break;
						}
					}else{
						jumpToApplyMaterials(position, dict.hasSubmitted);
					}
				}
			});

			return convertView;
		}

	}
	
	/** 跳转办签证  */
	public void jumpToApplyMaterials(int index,boolean isCheck){
		// The position is passed as the order index, the same task_order_id extra that init reads.
		Intent applyIntant = new Intent(getBaseActivity(),ApplyMaterialsActivity.class);
		applyIntant.putExtra("task_order_id", index);
		// FROM_CHECK opens the materials for checking or changing; FROM_WRITE opens them for
		// editing a draft.
		applyIntant.putExtra("check_order_from", isCheck ? ApplyMaterialsActivity.FROM_CHECK : ApplyMaterialsActivity.FROM_WRITE);
		startActivityForResult(applyIntant, APPLYMATERIALSACTIVITY);
	}
	
	/** 提交订单 */
	private void jumpToSubmitOrder(int position){
		Intent applyIntant = new Intent(getBaseActivity(),SubmitOrdersActivity.class);
		// The order page receives the list index and is told it was opened for payment handling.
		applyIntant.putExtra("dict_index_id", position);
		applyIntant.putExtra("jump_from_activity", SubmitOrdersActivity.PAY_ORDER);
		startActivityForResult(applyIntant, SUBMITORDERSACTIVITY);
	}
	
	/** 支付 */
	private void pay(int position) {
		GetPay getPay	=	new GetPay();
		// The order id is copied into the request object, whose fields are serialized into the
		// payment url.
		getPay.order_id	=	PListData.writeOrders.dict.get(position).OrderId;
		
		Intent applyIntant = new Intent(getBaseActivity(),WebViewActivity.class);
		applyIntant.putExtra("dict_index_id", position);
		applyIntant.putExtra("webview_init_url", AgentClient.getPayUrl(ReflectionUtils.getSerializeFromObject(getPay)));
		applyIntant.putExtra("is_show_title", true);
		applyIntant.putExtra("webview_title", "支付订单");
		// Marks the web page as a payment entry. Its result returns under WEBVIEWACTIVITY.
		applyIntant.putExtra("entrance_tag", WebViewActivity.PAY_TYPE);
		
		startActivityForResult(applyIntant, WEBVIEWACTIVITY);
		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any return from a started activity refetches order states and basic figures, since the
		// other screen may have changed them. Exceptions are logged and not rethrown.
		try {
			getOrderState();
			getBasicInfos();
			switch (requestCode) {
			case APPLYMATERIALSACTIVITY:
			case SUBMITORDERSACTIVITY:
				// These child screens edit PListData.writeOrders in place, so a redraw is enough.
				orderAdapter.notifyDataSetChanged();
				break;
			case TRAVELDOCUMENTSACTIVITY:
				switch (resultCode) {
				case Activity.RESULT_OK:
					// After a new order is created, the order at index 0 is opened for writing,
					// and the list gets a new adapter so it redraws from scratch.
					jumpToApplyMaterials(0, false);
					orderAdapter	=	new OrderAdapter();
					listView.setAdapter(orderAdapter);
					break;
				default:
					orderAdapter.notifyDataSetChanged();
				break;
				}
				break;
			}
		} catch (Exception e) {
			LogUtils.defaultLog(e);
		}
	}
	
}
