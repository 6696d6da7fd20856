/*
 * Shared static helpers for the app. They build the share text, append query fields to URLs, and
 * show a date picker that pulls out-of-range dates back into range. They also start, stop and bind
 * the upload service, build per-customer order folder paths, and crop a bitmap to the MaskView's
 * pick rectangle. upload and createUploadOrderId read and change the shared PListData.writeOrders,
 * and write it back to the plist after each success, so initWriteOrders must have loaded it before
 * upload runs. setSpanText uses findMatch to find regex matches and places two spans on each one:
 * one draws the text and one handles clicks.
 */
package com.raldadex.permit;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.IBinder;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ReplacementSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.raldadex.permit.bean.PushData;
import com.raldadex.permit.http.AgentClient;
import com.raldadex.permit.http.HttpClient;
import com.raldadex.permit.http.request.CreateFile;
import com.raldadex.permit.http.request.UrlHideFooterAndHeader;
import com.raldadex.permit.http.response.CreateFileBean;
import com.raldadex.permit.http.response.OrderStateBean;
import com.raldadex.permit.plist.ParserPListUtils;
import com.raldadex.permit.plist.structure.WriteOrders;
import com.raldadex.permit.service.MyService;
import com.raldadex.permit.utils.ImageUtils;
import com.raldadex.permit.utils.PickSign;
import com.raldadex.permit.utils.ReflectionUtils;
import com.raldadex.permit.utils.SerializeUtils;
import com.raldadex.permit.utils.ShareUtils;
import com.raldadex.permit.utils.StringUtils;
import com.raldadex.permit.view.MaskView;
import com.raldadex.permit.view.ScreenUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import quabelia.architecture.common.Common;
import quabelia.architecture.network.utils.NetworkUtils;
import quabelia.architecture.utils.LogUtils;
import quabelia.architecture.utils.UnifiedFileUtils;

/**
 * 提供各处共用的辅助方法。
 */
public class ProcessUtils {

	/**
	 * 系统分享的实现
	 * @param context
	 * @param url
	 */
	public static final void systemShare(Context context , String url){
		// The url goes straight after the fixed promotional sentence and is followed by one space.
		ShareUtils.shareText(context, "原来入台证还可以这么办！有了@示例旅行 入台证神器 APP ，在手机上就能轻松办理入台证，超方便！要去台湾的小伙伴快来试试吧！"+url+" ");
	}
	
	/**
	 * 得到无头部纯净的URL
	 * @return
	 */
	public static final String getTheHideFooterAndHeadUrl(String url){
		UrlHideFooterAndHeader urlHeadAndFooter = new UrlHideFooterAndHeader();
		// The fields of a new UrlHideFooterAndHeader are serialized and turned into a query string
		// by NetworkUtils.handlerURLParams.
		String serialize = NetworkUtils.handlerURLParams(ReflectionUtils.getSerializeFromObject(urlHeadAndFooter));
		StringBuilder sb = new StringBuilder(url);
		// The separator depends on the url: "a.html" gets "?"+params, "a.html?x=1" gets
		// "&"+params, and "a.html?" gets the params with no separator.
		if(url.contains("?")){
			if(!url.endsWith("?")){
				serialize = "&"+serialize;
			}
		}else{
			serialize = "?"+serialize;
		}
		sb.append(serialize);
		return sb.toString();
	}
	
	/**
	 * 得到预计期限
	 * @param orderState
	 * @return
	 */
	public static final String getTheExpectDate(OrderStateBean orderState){
		// A null bean and an empty expect_date both fall back to ConstantMatch.predictDay.
		if(orderState==null||TextUtils.isEmpty(orderState.expect_date)){
			return ConstantMatch.predictDay;
		}else{
			return orderState.expect_date;
		}
	}
	
	/**
	 * 先绑定服务
	 */
	public static final void bindUploadService(){
		// Both connection callbacks are empty. With BIND_AUTO_CREATE the bind creates MyService if
		// it is not already running.
		Common.application.bindService(new Intent(Common.application, MyService.class), new ServiceConnection() {
			
			@Override
			public void onServiceDisconnected(ComponentName name) {
				
			}
			
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				
			}
		}, Context.BIND_AUTO_CREATE);
	}
	
	/**
	 * 开启上传服务
	 */
	public static final void startUploadService(){
		// The flag is set before startService, so MyService already sees isAutoUpload as true when
		// the start intent arrives.
		manualStartUploadService();
		Common.application.startService(new Intent(Common.application, MyService.class));
	}
	
	/**
	 * 停止上传服务
	 */
	public static final void stopUploadService(){
		// The flag is cleared before the service is asked to stop.
		manualStopUploadService();
		Common.application.stopService(new Intent(Common.application, MyService.class));
	}
	
	/**
	 * 手动开启
	 */
	public static final void manualStartUploadService(){
		// This only sets the static flag shared with MyService; it neither starts nor stops the
		// service.
		MyService.isAutoUpload = true;
	}
	
	/**
	 * 手动关闭
	 */
	public static final void manualStopUploadService(){
		MyService.isAutoUpload = false;
	}
	

	
	/**
	 * 得到订单文件夹路径
	 * @return
	 */
	public static final String getOrdersPath(){
		// Example: root "/sdcard/", base "app/" and encoded id "abc" give
		// "/sdcard/app/document/.abc/". GlobalData.getCustomer() must not be null here.
		StringBuilder sb = new StringBuilder(UnifiedFileUtils.printSDCardRoot());
		sb.append(UnifiedFileUtils.getBasePath());
		sb.append("document");
		sb.append("/");
		sb.append(".");
		String customerId = GlobalData.getCustomer().getCustomerId();
		String customerEncode = ImageUtils.returnMd5UrlStr(customerId);
		sb.append(customerEncode);
		sb.append("/");
		return sb.toString();
	}
	
	/**
	 * 得到某一个订单的文件夹路径
	 * @param orderId
	 * @return
	 */
	public static final String getOneOrderPath(String orderId){
		// Gives getOrdersPath() + "orders/<orderId>/".
		StringBuilder sb = new StringBuilder(getOrdersPath());
		sb.append("orders");
		sb.append("/");
		sb.append(orderId);
		sb.append("/");
		return sb.toString();
	}
	
	/**
	 * 得到某个人的照片路径file目录
	 * @param orderId
	 * @param orderIndex
	 * @return
	 */
	public static final String getOrdersPersonPath(String orderId , String orderIndex){
		// Gives the same folder as getOneOrderPath(orderId), with "<orderIndex>/" added at the
		// end.
		StringBuilder sb = new StringBuilder(getOrdersPath());
		sb.append("orders");
		sb.append("/");
		sb.append(orderId);
		sb.append("/");
		sb.append(orderIndex);
		sb.append("/");
		return sb.toString();
	}
	
	/**
	 * 选择日期的数据源和DATE
	 * @param context
	 * @param tv_start
	 * @param tv_end
	 * @param start
	 * @param end
	 * @param issTart
	 * @param isEnd
	 */
	public static final void showDateDialog(Context context , final TextView tv_start , final TextView tv_end
			, final Calendar start , final Calendar end , final boolean issTart , final boolean isEnd,final ChoiceDateInterface inter){
		final DatePicker datePicker = new DatePicker(context);
		datePicker.setCalendarViewShown(false);
		int year = start.get(Calendar.YEAR);
		int month = start.get(Calendar.MONTH);
		// The first date shown is start's day plus inter.initDate(); for example, the 10th with an
		// offset of 3 shows the 13th. With no inter the offset is 0.
		int date = start.get(Calendar.DATE) + (inter==null?0:inter.initDate());
		datePicker.init(year, month, date, new DatePicker.OnDateChangedListener(){
			@Override
			public void onDateChanged(DatePicker view, int year,
					int monthOfYear, int dayOfMonth) {
				// For the departure picker, a date before start snaps back to start. Otherwise, a
				// date more than 90 days after start is clamped to that 90th day. Each init call
				// registers this listener again.
				if(issTart){
					if(isDateBefore(view)){
						view.init(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DATE), this);
					}else{
						isDateAfterThreeMonth(view);
					}
				}
				// For the return picker, a date after end snaps back to end. Both flags may be
				// true, and both checks then run.
				if(isEnd){
					/**
					 *  这里约定好，返回日期不能选择了大于了出台开始时候的15天
					 */
					if(isDateAfter(view)){
						view.init(end.get(Calendar.YEAR), end.get(Calendar.MONTH), end.get(Calendar.DATE), this);
					}
				}
			}
			/**
			 * 超出了开始日期三个月后则退回到三个月的那天
			 */
			private void isDateAfterThreeMonth(DatePicker tempView) {
				// DatePicker months are zero-based, so 1 is added before the date string is built
				// and parsed.
				String endTime = tempView.getYear()+"-"+StringUtils.getStringFromDate(tempView.getMonth()+1)+"-"+StringUtils.getStringFromDate(tempView.getDayOfMonth());
				Date date = StringUtils.getDate(endTime);
				Calendar copy = Calendar.getInstance();
				copy.setTimeInMillis(start.getTimeInMillis());
				// The limit is 90 days, not three calendar months; in a non-leap year a start of
				// Jan 1 gives a limit of Apr 1.
				copy.add(Calendar.DAY_OF_MONTH, 90);
				boolean after = date.after(copy.getTime());
				if(after){
					tempView.init(copy.get(Calendar.YEAR), copy.get(Calendar.MONTH), copy.get(Calendar.DATE), this);
				}
			}
			
			/**
			 * 是否晚于结束日期
			 * @param tempView
			 * @return 
			 */
			private boolean isDateAfter(DatePicker tempView) {
				String endTime = tempView.getYear()+"-"+StringUtils.getStringFromDate(tempView.getMonth()+1)+"-"+StringUtils.getStringFromDate(tempView.getDayOfMonth());
				Date date = StringUtils.getDate(endTime);
				return date.after(end.getTime());
			}
			/**
			 * 是否早于开始日期
			 * @return 
			 */
			private boolean isDateBefore(DatePicker tempView){
				String endTime = tempView.getYear()+"-"+StringUtils.getStringFromDate(tempView.getMonth()+1)+"-"+StringUtils.getStringFromDate(tempView.getDayOfMonth());
				Date date = StringUtils.getDate(endTime);
				return date.before(start.getTime());
			}
		});
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		// Only isEnd chooses the title and message, so a call with neither flag set shows the
		// departure text.
		dialog.setTitle(!isEnd?"选择赴台日期":"选择返回日期");
		dialog.setMessage(!isEnd?"入台证出证后需在三个月内使用\n赴台日期请选择在三个月以内":"返回日期不能超出赴台日期15天");
		dialog.setView(datePicker);
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// If the callback returns true, the default is skipped. Otherwise the chosen date
				// is written into tv_start and tv_end is cleared, so a return date picked earlier
				// has to be chosen again.
				if(inter!=null&&inter.onOkClickLister(datePicker,dialog)){
					
				}else{
					StringBuilder sb = new StringBuilder();
					sb.append(datePicker.getYear()).append("-").append(StringUtils.getStringFromDate(datePicker.getMonth()+1));
					sb.append("-").append(StringUtils.getStringFromDate(datePicker.getDayOfMonth()));
					tv_start.setText(sb.toString());
					if(tv_end!=null){
						tv_end.setText("");
					}
				}
			}
		});
		dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// If the callback returns true it has handled the click; otherwise the dialog is
				// dismissed.
				if(inter!=null&&inter.onCancleClickLister(datePicker, dialog)){
					
				}else{
					dialog.dismiss();
				}
			}
		}).create();
		dialog.show();
	}
	
	/**
	 * 接口
	 *
	 */
	public static interface ChoiceDateInterface{
		/**
		 * Returning true tells showDateDialog to skip its default confirm handling.
		 */
		boolean onOkClickLister(DatePicker datePicker  , DialogInterface dialog);
		boolean onCancleClickLister(DatePicker datePicker  , DialogInterface dialog);
		/**
		 * Number of days added to start's day of month for the date first shown.
		 */
		int initDate();
	}
	
	/**
	 * 通过模版来替换
	 * @param mainPersonName
	 * @param template
	 * @return
	 */
	public static final String changeName(String mainPersonName , String template){
		if(TextUtils.isEmpty(template)){
			return "";
		}else{
			// replaceAll reads the replacement as a pattern string, so a "$" or "\" in
			// mainPersonName is treated as special. Example: "Dear %@" with "Li" gives "Dear Li".
			return template.replaceAll("%@", mainPersonName);
		}
	}
	
	/**
	 * 开始启动上传
	 */
	public static final void upload(){
		// An order with no TwpOrderId asks once, for its first person, without an order id, so
		// one remote order is made. An order that has one only asks for people still missing
		// TwpAttId. Failed requests leave the fields empty, so a later call retries them.
		int size = PListData.writeOrders.dict.size();
		// PListData.writeOrders and its dict must be non-null here; initWriteOrders loads them.
		for(int i = 0 ; i < size ; i++){
			WriteOrders.Dict dict = PListData.writeOrders.dict.get(i);
			int pSize = dict.People.size();
			if(TextUtils.isEmpty(dict.TwpOrderId)){
				if(pSize > 0){
					// Only person 0 is sent here. The other people are handled by a later upload
					// call, once TwpOrderId has been stored.
					createUploadOrderId(i, 0, false);
				}
			}else{
				for(int j = 0 ; j < pSize ; j++){
					WriteOrders.Dict.People people = dict.People.get(j);
					if(TextUtils.isEmpty(people.TwpAttId)){
						createUploadOrderId(i, j, true);
					}
				}
			}
		}
	}
	
	/**
	 * 创建一个 下单配置
	 * @param orderId
	 */
	public static final void createUploadOrderId(final int orderId , final int orderIndex , final boolean isHaveOrderId){
		// orderId is an index into PListData.writeOrders.dict, and orderIndex is an index into
		// that order's People list.
		CreateFile creatFile = new CreateFile();
		if(isHaveOrderId){
			// For an existing order, the stored TwpOrderId is sent with the request.
			creatFile.twp_order_id = PListData.writeOrders.dict.get(orderId).TwpOrderId;
		}
		AgentClient.createFileMine(new HttpClient.HttpClientInterface() {
			
			@Override
			public void onProgress(int current, int max) {
				
			}
			
			@Override
			public void onHttpSuccess(int flag, String result) {
				CreateFileBean createFileBean = SerializeUtils.fromJson(result, CreateFileBean.class);
				// A body that does not parse leaves every field untouched, so the same person is
				// asked for again on the next upload.
				if(createFileBean!=null){
					if(!isHaveOrderId){
						// A new order takes the returned twp_order_id. The person always takes
						// twp_att_id, and then the whole structure is written back to the plist.
						PListData.writeOrders.dict.get(orderId).TwpOrderId = createFileBean.twp_order_id;
					}
					PListData.writeOrders.dict.get(orderId).People.get(orderIndex).TwpAttId = createFileBean.twp_att_id;
					ParserPListUtils.writeOrdersPList(PListData.writeOrders);
				}
			}
			
			@Override
			public void onHttpFailed(int flag, int errorType) {
				
			}
		}, 0, creatFile);
	}
	
	/**
	 * 根据字段来映射为对应的position 避免使用者写重复的冗余代码
	 * @param state
	 * @return
	 */
	public static final int getPhotoState(String state){
		// Maps the six states to 0 to 5 in order, from "unpaid" to "permit_success". Any other
		// value, including null, gives -1.
		if("unpaid".equals(state)){
			return 0;
		}else if("dayu_check".equals(state)){
			return 1;
		}else if("tw_check".equals(state)){
			return 2;
		}else if("first_check_missing".equals(state)){
			return 3;
		}else if("tw_check_missing".equals(state)){
			return 4;
		}else if("permit_success".equals(state)){
			return 5;
		}else{
			return -1;
		}
	}
	
	public static final void bindPush(){
		// Runs only when logged in and not already bound. The flag is saved only on success, so a
		// failed request is tried again on the next call.
		if(!SharedPreferencesUtils.isBindPush()&&GlobalData.isLogin()){
			AgentClient.bindPushData(new HttpClient.HttpClientInterface() {
				
				@Override
				public void onProgress(int current, int max) {
					
				}
				
				@Override
				public void onHttpSuccess(int flag, String result) {
					SharedPreferencesUtils.saveBindPush(true);
				}
				
				@Override
				public void onHttpFailed(int flag, int errorType) {
					
				}
			}, 0, new PushData());
		}
	}

	/**
	 * 初始化一个PList中的总的订单
	 */
	public static final void initWriteOrders(){
		// Loads from the plist when the in-memory orders are missing or empty; a non-empty list is
		// left as it is.
		if(PListData.writeOrders==null||PListData.writeOrders.dict==null||PListData.writeOrders.dict.size()<=0){
			PListData.writeOrders = ParserPListUtils.getWriteOrders();
		}
	}

	public static final void setSpanText(final String content , String[]matches , TextView textView , final MatchStringInterface[] inter){
		try{
			// Pattern matches[m] is paired with inter[m], so inter needs at least matches.length
			// entries. If it is shorter, reading inter[mm] below throws and the catch skips
			// setting the text. A null entry is allowed.
			SpannableString spannableString = new SpannableString(content);
			for(int m = 0 ; m  < matches.length ; m++){
				// The anonymous span needs a final copy of the loop index.
				final int mm = m;
				List<MatchString> metchString = findMatch(content,matches[m]);
				for(int i = 0 ; i < metchString.size() ; i++){
					MatchShowSpan matchSpan = new MatchShowSpan(metchString.get(i).tag) {
						@Override
						public void setOnClick(View view, String url) {
							if(inter[mm]!=null){
								inter[mm].setOnClick(view, url);								
							}
						}
					};
					ReplacementTextSpan textSpan = new ReplacementTextSpan(metchString.get(i).tag , inter[mm]);
					// Both spans cover the same range: ReplacementTextSpan draws the text and
					// MatchShowSpan receives the click.
					spannableString.setSpan(textSpan, metchString.get(i).start, metchString.get(i).end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
					spannableString.setSpan(matchSpan, metchString.get(i).start, metchString.get(i).end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				}
			}
			textView.setText(spannableString);
			textView.setClickable(true);
			// Without LinkMovementMethod, touches would never reach the clickable spans.
			textView.setMovementMethod(LinkMovementMethod.getInstance());
		}catch (Exception e) {
			// Any failure, such as an invalid regex, is logged, and textView keeps its old text.
			LogUtils.defaultLog(e);
		}
	}
	
	/**
	 * 匹配 String取出list
	 * @param content
	 * @param match
	 * @return
	 */
	public static final List<MatchString>findMatch(String content , String match){
		// match is a regex, so an invalid one throws. Example: content "call 123 now" with "\\d+"
		// gives a single MatchString(5, 8, "123").
		Pattern p = Pattern.compile(match);  
		Matcher matcher = p.matcher(content);
		int start = 0;
		List<MatchString> metchString = new ArrayList<ProcessUtils.MatchString>();
		//开始循环
		while (matcher.find()) {
			String temp = matcher.group();
			start = matcher.start();
			// start plus the length of the group is the same as matcher.end().
			int end = start+temp.length();
			metchString.add(new MatchString(start, end, temp));
		}
		return metchString;
	}
	
	/**
	 * 从bitmap中取出传过来的截取范围内的图
	 * @param bitmap
	 * @param maskView
	 * @return
	 */
	public static final Bitmap getSignImage(Bitmap bitmap , MaskView maskView){
		if(bitmap==null){
			return null;
		}else{
			try{
				// Pick-rect sizes and offsets on screen are scaled by bitmap size over screen
				// size. Example: bitmap 1000x2000, screen 500x1000, rect (100,200,300,400) gives a
				// 400x400 result and f=100. That gives x=300 and y=400, so the crop rect is
				// (300,400,600,800).
				int bWidth = bitmap.getWidth();//之前签名的图
				int bHeight = bitmap.getHeight();
				int pWidth = maskView.getPickRect().right - maskView.getPickRect().left;//现在截取的图片
				int pHeight = maskView.getPickRect().bottom - maskView.getPickRect().top;
				int sWidth = ScreenUtils.getScreenWidth();//屏幕大小
				int sHeight = ScreenUtils.getScreenHeight();
				//提供一些已知参数
				int xResult ;//开始点
				int yResult ;//开始点
				int pResultWidth = (int) (1f*bWidth*pWidth/sWidth);//截取后的图片宽度
				int pResultHeight = (int) (1f*bHeight*pHeight/sHeight);//截取图片后的像高
				float f = (pResultWidth-pWidth)/2f;//因为我在控制框宽度就是正方形，所以说显示不完全，所以要减去多余的
				xResult = (int) (1f*bWidth*maskView.getPickRect().left/sWidth) + (f>0?(int)f:0);
				yResult = (int) (1f*bHeight*maskView.getPickRect().top/sHeight);
				bitmap = PickSign.getTextFromImage(Common.application, bitmap, new Rect(xResult, yResult, xResult+pResultWidth-(f>0?(int)f:0), yResult+pResultHeight));
			}catch (Exception e) {
			}
			// If anything fails while computing or cropping, the bitmap passed in is returned
			// uncropped.
			return bitmap;
		}
	}

	/**
	 * 满足正则提供的item的数据
	 *
	 */
	public static class MatchString{
		/**
		 * start is inclusive and end is exclusive; both are offsets into the searched content.
		 */
		int start;
		int end;
		String tag;//显示的字符串
		public MatchString(int start , int end , String tag){
			this.start = start;
			this.end = end;
			this.tag = tag;
		}
	}
	
	/**
	 * 插入到url中的自定义的paint
	 *
	 */
	public static class ReplacementTextSpan extends ReplacementSpan{
		/**
		 * The span draws this stored text rather than the characters it covers.
		 */
		private String text;
		private MatchStringInterface matchStringInterface;
		public ReplacementTextSpan(String text , MatchStringInterface matchStringInterface) {
			super();
			this.text = TextUtils.isEmpty(text)?"":text;
			this.matchStringInterface = matchStringInterface;
		}
		
		@Override
		public int getSize(Paint paint, CharSequence text, int start, int end,
				Paint.FontMetricsInt fm) {
			// The width is estimated, not measured: characters × (textSize + textScaleX). For
			// example, 3 characters at size 30 with scale 1 give 93 px.
			return (int) (this.text.length()*(paint.getTextSize()+paint.getTextScaleX()));
		}

		@Override
		public void draw(Canvas canvas, CharSequence text, int start, int end,
				float x, int top, int y, int bottom, Paint paint) {
			// A supplied interface styles the paint. Otherwise the default is a fixed color with
			// underline and fake bold.
			if(matchStringInterface!=null){
				matchStringInterface.setPaintStyle(paint);
			}else{
				paint.setColor(0xffd44d43);
				paint.setUnderlineText(true);
				paint.setFakeBoldText(true);
			}
			canvas.drawText(this.text, x, y, paint);
		}
		
		public String getText(){
			return text;
		}
		
	}
	
	/**
	 * The URL is the matched text. A click calls setOnClick instead of URLSpan's default handling.
	 */
	public static abstract class MatchShowSpan extends URLSpan{
		public abstract void setOnClick(View view , String url);

		public MatchShowSpan(String url) {
			super(url);
		}

		@Override
		public void onClick(View widget) {
			setOnClick(widget, getURL());
		}
		
		@Override
		public void updateDrawState(TextPaint ds) {
			// Only delegates, so the URLSpan link styling stays.
			super.updateDrawState(ds);
		}
	}
	
	/**
	 * 接口
	 *
	 */
	public static interface MatchStringInterface{
		/**
		 * setOnClick receives the clicked match text as url. setPaintStyle prepares the paint
		 * before ReplacementTextSpan draws.
		 */
		void setOnClick(View view , String url);
		void setPaintStyle(Paint paint);
	}
	
	
	
}
