/*
 * Static helpers shared across the app, with no instance state apart from a cached toast and a
 * cached channel id. They convert between dp, sp and pixels, check input text with regular
 * expressions, unwrap server JSON replies from body to content to result code and data, and turn
 * result codes into string resources found by reflection. Other helpers keep small JSON maps such
 * as rank records and exercise results in files supplied by UserDirHelper, using the Jackson
 * mapper from JsonUtility. Others download files and bitmaps over HTTP and format numbers, sizes,
 * dates and grade labels for display. Many failures are swallowed: they are printed, often
 * recorded through DataCollectionHelper with a numeric tag, and turned into a null, -1, 0, false
 * or empty result.
 */
package com.midero.uplus.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.midero.uplus.R;
import com.midero.uplus.activity.AppContext;
import com.midero.uplus.activity.MainActivity;
import com.midero.uplus.business.UserDirHelper;
import com.midero.uplus.dao.Constant;
import com.midero.uplus.dao.DaoManager;
import com.midero.uplus.dao.PreferStore;
import com.midero.uplus.datecollection.DataCollectionHelper;
import com.midero.uplus.exception.JsondataException;
import com.midero.uplus.exception.NetworkException;
import com.midero.uplus.httpservice.NetResponse;
import com.midero.uplus.httpservice.ParamEntity;
import com.midero.uplus.model.ProblemSet;
import com.midero.uplus.model.UPlusNodeState;
import com.midero.uplus.model.UserInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class UplusUtils {
	private static final String TAG = "UplusUtils";

	/**
	 * Adding 0.5 before the cast rounds to the nearest pixel: at density 1.5, 11dp gives 16.5 +
	 * 0.5 = 17.0, so 17 px.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Inverse of dip2px with the same rounding: 17 px at density 1.5 gives 11.33 + 0.5, which
	 * truncates to 11.
	 */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * Uses scaledDensity, which includes the user's font-size setting, so sp sizes follow system
	 * font scaling.
	 */
	public static int sp2px(Context context, float spValue) {
		final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (spValue * fontScale + 0.5f);
	}

	/**
	 * Inverse of sp2px, rounded to the nearest unit in the same way.
	 */
	public static int px2sp(Context context, float pxValue) {
		final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (pxValue / fontScale + 0.5f);
	}

	/**
	 * Accepts exactly eleven digits starting with 1, where the next two digits are 3x, 4x, 5x, 8x
	 * or 70; an 11-digit string starting 138 passes, one starting 120 fails.
	 */
	public static boolean matchPhone(String phone) {
		Pattern pattern = Pattern.compile("^1([3458][0-9]|70)\\d{8}$");
		Matcher matcher = pattern.matcher(phone);
		return matcher.matches();
	}

	/**
	 * Accepts one or more ASCII letters or digits only; an empty string, a space or any symbol
	 * fails.
	 */
	public static boolean matchPwd(String pwd) {
		Pattern pattern = Pattern.compile("^^[0-9a-zA-Z]+$");
		Matcher matcher = pattern.matcher(pwd);
		return matcher.matches();
	}

	/**
	 * Requires letters, digits, underscore, dot or hyphen before the @, then at least one label
	 * ending in a dot, then a final alphanumeric part of at least two characters.
	 */
	public static boolean matchEmail(String email) {
		Pattern pattern = Pattern.compile("^([a-zA-Z0-9_\\.\\-])+\\@(([a-zA-Z0-9\\-])+\\.)+([a-zA-Z0-9]{2,4})+$");
		Matcher matcher = pattern.matcher(email);
		return matcher.matches();
	}

	/**
	 * Accepts digits, ASCII letters, underscore and CJK ideographs in the range U+4E00 to U+9FA5;
	 * an empty string fails.
	 */
	public static boolean matchChinese(CharSequence nick) {
		Pattern pattern = Pattern.compile("^[0-9a-zA-Z_\u4e00-\u9fa5]+$");
		Matcher matcher = pattern.matcher(nick);
		return matcher.matches();
	}

	/**
	 * Stores the pixel size into static UplusConfig fields, so it must run before any code that
	 * reads SCREEN_WIDTH or SCREEN_HEIGH.
	 */
	public static void initScreen(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		UplusConfig.SCREEN_WIDTH = dm.widthPixels;
		UplusConfig.SCREEN_HEIGH = dm.heightPixels;
	}

	/**
	 * Trims the field text so whitespace-only input counts as empty; the value is also printed to
	 * standard output on every call.
	 */
	public static boolean hasText(EditText edittext) {
		String value = edittext.getText().toString().trim();
		System.out.println("------->" + value);
		if (value != null && value.length() > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * True for null, empty, or text made only of characters up to and including the space
	 * character, which is what getTrimmedLength drops.
	 */
	public static boolean isTrimTextEmpty(String content) {
		return TextUtils.isEmpty(content) || TextUtils.getTrimmedLength(content) == 0;
	}

	/**
	 * 将参数实体对象转换成json字符串
	 */
	public static String paramEntity2String(ParamEntity paramEntity) throws JsondataException {
		// A serialisation failure is recorded with tag 64 and rethrown as JsondataException
		// carrying only the message text.
		try {
			return JsonUtility.getObjectMapper().writeValueAsString(paramEntity);
		} catch (IOException e) {
			DataCollectionHelper.saveException("64"); 
			throw new JsondataException(e.getMessage());
		}
	}

	/**
	 * Returns -1 when the map is null or empty, when the key is absent or null, or when the
	 * value's text is not a plain integer: Integer 3 and String "3" both give 3, but a Double 3.0
	 * prints as "3.0" and gives -1. A stored -1 cannot be told apart from a missing value.
	 */
	public static int getIntFromMap(String key, Map<String, Object> map) {
		int value = -1;
		if (map != null && !map.isEmpty()) {
			Object obj = map.get(key);
			if (obj != null) {
				try {
					value = Integer.parseInt(obj.toString());
				} catch (Exception e) {
				}
			}
		}
		return value;
	}

	/**
	 * Returns null for a null or empty map or an absent or null value; any other value is returned
	 * as its toString text, so numbers come back as decimal strings.
	 */
	public static String getStringFromMap(String key, Map<String, Object> map) {
		String value = null;
		if (map != null && !map.isEmpty()) {
			Object obj = map.get(key);
			if (obj != null) {
				value = obj.toString(); 
			}
		}
		return value;
	}

	/**
	 * Unwraps the reply through getContentJson and copies fields into resultMap under fixed keys:
	 * resultCode, errorMsg (added only when the code is not "110", the success code also tested by
	 * isResponseSucess) and resultData. A missing code or data field is recorded with tag 22 or 23
	 * and left out of the map; a malformed reply throws JSONException.
	 */
	public static void getResultContent(String result, Map<String, String> resultMap, Context context)
			throws JSONException {
		String contentStr = getContentJson(result);
		JSONObject validateResultJson = new JSONObject(contentStr);
		String code = null;
		try {
			code = validateResultJson.getString("_APP_RESULT_OPT_CODE");
		} catch (JSONException e) {
			DataCollectionHelper.saveException("22"); 
		}
		String data = null;
		try {
			data = validateResultJson.getString("_APP_RESULT_OPT_DATA");
		} catch (Exception e) {
			DataCollectionHelper.saveException("23 " + e.toString()); 
		}

		if (!TextUtils.isEmpty(code)) {
			resultMap.put("resultCode", code);
			if (!"110".equals(code)) {
				// getErrorMsgByCode returns null when no matching string exists, so errorMsg can
				// be present with a null value.
				resultMap.put("errorMsg", UplusUtils.getErrorMsgByCode(code, context));
			}
		}
		if (!TextUtils.isEmpty(data)) {
			resultMap.put("resultData", data);
		}
	}

	/**
	 * Last toast created by showToast, kept so the next message can cancel it.
	 */
	private static Toast toast;

	/**
	 * A duration of 0 is Toast.LENGTH_SHORT.
	 */
	public static void showToast(Context context, String toastMsg, int gravity) {
		showToast(context, toastMsg, gravity, 0);
	}

	public static void showToast(Context context, String toastMsg, int gravity, int duration) {
		try {
			// Cancelling the previous toast first makes rapid messages replace each other instead
			// of queueing one after another.
			if (toast != null)
				toast.cancel();
			toast = new Toast(context);
			// Reuses the progress dialog layout with its image and animation hidden, so only the
			// text line shows; a fresh view is inflated on every call.
			View toastView =  LayoutInflater.from(context).inflate(R.layout.progress_dialog_layout, null);
			View dialog_tips_img = toastView.findViewById(R.id.dialog_tips_img);
			View dialog_tips_anim = toastView.findViewById(R.id.momo_anim);
			dialog_tips_img.setVisibility(View.GONE);
			dialog_tips_anim.setVisibility(View.GONE);
			TextView tips = (TextView) toastView.findViewById(R.id.dialog_tips_text);
			tips.setVisibility(View.VISIBLE);
			tips.setText(toastMsg);
			tips.setTextSize(12);
			toast.setView(toastView);
			toast.setDuration(duration);
			// The caller chooses the gravity; the vertical offset is fixed at 40 px.
			toast.setGravity(gravity, 0, 40);
			toast.show();
		} catch (Exception e) {
			// Any failure while building or showing the toast is recorded with tag 70 and nothing
			// is displayed.
			DataCollectionHelper.saveException("70");
		}
	}

	/**
	 * Builds a resource name such as error_code_205 and reads that static field of R.string by
	 * reflection; for a static field the object passed to getInt is ignored. When no such string
	 * exists it logs, records tag 16 and returns null, so every code that needs a message must
	 * have a matching error_code_ resource.
	 */
	public static String getErrorMsgByCode(String errorCode, Context context) {
		String errorMsg = null;
		String strResName = "error_code_" + errorCode;
		try {
			Field fStrID = R.string.class.getDeclaredField(strResName);
			int strId = fStrID.getInt(context);
			errorMsg = context.getResources().getString(strId);
		} catch (Exception e) {
			LogUtil.e(TAG, "Convert error code failed! : " + e);
			DataCollectionHelper.saveException("16 " + e.toString()); 
		}
		return errorMsg;
	}

	/**
	 * Both body and content are read with getString and parsed again, so each may be either a
	 * nested JSON object or a JSON string; a missing key throws JSONException.
	 */
	public static String getContentJson(String result) throws JSONException {
		JSONObject json = new JSONObject(result);
		String head = json.getString("body");
		JSONObject object = new JSONObject(head);
		String content = object.getString("content");
		return content;
	}

	/**
	 * Returns null on any parse failure. The two Jackson exceptions extend IOException, so they
	 * are caught first to get their own tags 27 and 28; other read errors record tag 29.
	 */
	public static Map<String, Object> json2Map(String json) {
		Map<String, Object> dataMap = null;
		try {
			dataMap = JsonUtility.getObjectMapper().readValue(json, new TypeReference<HashMap<String, Object>>() {
			});
		} catch (JsonParseException e) {
			e.printStackTrace();
			DataCollectionHelper.saveException("27"); 
		} catch (JsonMappingException e) {
			e.printStackTrace();
			DataCollectionHelper.saveException("28"); 
		} catch (IOException e) {
			e.printStackTrace();
			DataCollectionHelper.saveException("29"); 
		}
		return dataMap;
	}

	/**
	 * Returns null when the file does not exist or cannot be parsed; errors here are only printed,
	 * not recorded.
	 */
	public static Map<String, Object> json2Map(File file) {
		Map<String, Object> dataMap = null;
		if (file.exists()) {
			try {
				dataMap = JsonUtility.getObjectMapper().readValue(file, new TypeReference<HashMap<String, Object>>() {
				});
			} catch (JsonParseException e) {
				e.printStackTrace();
			} catch (JsonMappingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return dataMap;
	}

	/**
	 * Copies the stream to memory in 1 KB chunks until end of stream and closes the input stream;
	 * on an IOException it returns whatever bytes arrived before the failure (tag 44).
	 */
	public static byte[] readByteArray(InputStream inStream) {
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[1024];
			int len = 0;
			while ((len = inStream.read(buffer)) != -1) {
				byteArrayOutputStream.write(buffer, 0, len);
			}
			byteArrayOutputStream.close();
			inStream.close();
		} catch (IOException e) {
			e.printStackTrace();
			DataCollectionHelper.saveException("44");   
		}
		return byteArrayOutputStream.toByteArray();
	}
	
	/**
	 * If creating the file fails (tag 48), writing is still attempted. The result is compress's
	 * return value, false if the output stream could not be opened (tag 49); the stream is flushed
	 * and closed in finally either way.
	 */
	public static boolean saveBitmapAsFile(Bitmap mBitmap,File file){
		boolean isSuccess = false;
		if(!file.exists()){
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				DataCollectionHelper.saveException("48");
			}
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			isSuccess = mBitmap.compress(CompressFormat.PNG, 50, out);
		} catch (Exception e) {
			e.printStackTrace();
			DataCollectionHelper.saveException("49 "+e.toString());
		} finally {
			if (out != null) {
				try {
					out.flush();
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return isSuccess;
	}
	
	/**
	 * Same flow as saveBitmapAsFile but encodes JPEG at quality 100; JPEG has no alpha channel, so
	 * transparent pixels are not kept.
	 */
	public static boolean saveJpegBitmapAsFile(Bitmap mBitmap,File file){
		boolean isSuccess = false;
		if(!file.exists()){
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				DataCollectionHelper.saveException("48");
			}
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			isSuccess = mBitmap.compress(CompressFormat.JPEG, 100, out);
		} catch (Exception e) {
			e.printStackTrace();
			DataCollectionHelper.saveException("49 "+e.toString());
		} finally {
			if (out != null) {
				try {
					out.flush();
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return isSuccess;
	}
	
	/**
	 * True for null, empty or whitespace-only text, following String.trim.
	 */
	public static boolean isStrEmpty(String str) {
		return (str == null || str.trim().equals("")) ? true : false;
	}

	/**
	 * Quotes each element and joins them with commas: {"a","b","c"} gives "'a','b','c'", a single
	 * element gives "'a'", and null or empty input gives "".
	 */
	public static String arrayToString(String[] strs) {
		StringBuilder sb = new StringBuilder();
		if (strs == null || strs.length == 0) {
			return "";
		}
		for (int i = 0; i < strs.length - 1; i++) {
			sb.append("'").append(strs[i]).append("'");
			sb.append(",");
		}
		sb.append("'").append(strs[strs.length - 1]).append("'");
		return sb.toString();
	}

	/**
	 * Calendar months count from 0, hence the + 1; fields are not zero-padded, so month 2, day 4
	 * prints as "/2/4" after the year.
	 */
	public static String getCurrentDate() {
		StringBuilder sb = new StringBuilder("");
		Calendar calendar = Calendar.getInstance();
		sb.append(calendar.get(Calendar.YEAR)).append("/");
		sb.append(calendar.get(Calendar.MONTH) + 1).append("/");
		sb.append(calendar.get(Calendar.DAY_OF_MONTH));
		return sb.toString();
	}

	/**
	 * Returns the first entry whose text contains the current user's grade id as a substring, so
	 * grade 162 matches "162-176". Falls back to the first entry when no user info is stored or
	 * nothing matches, and returns "" for a null or empty array.
	 */
	public static String getInitGrade(String[] gradeIds, Context context) {
		String result = "";
		if (gradeIds == null || gradeIds.length < 1) {
			return result;
		}
		PreferStore store = new PreferStore(context);
		String userId = store.getCurrentUserId();
		UserInfo userInfo = DaoManager.getInstance().getUserDao().getUserInfo(userId);
		if (userInfo != null) {
			String gradeId = "" + userInfo.getGradeId();
			for (String grade : gradeIds) {
				if (grade.contains(gradeId)) {
					return grade;
				}
			}
			return gradeIds[0];
		}
		return gradeIds[0];
	}

	/**
	 * "162" and "176" give "162-176"; an empty fascicule gives "162-"; an empty grade gives the
	 * fascicule id alone, with no hyphen.
	 */
	public static String getGradeFasciculeId(String gradeId, String fasciculeId) {
		String gradeFasciculeId = "";
		gradeFasciculeId += TextUtils.isEmpty(gradeId) ? "" : gradeId + "-";
		gradeFasciculeId += TextUtils.isEmpty(fasciculeId) ? "" : fasciculeId;
		return gradeFasciculeId;
	}

	/**
	 * Splits the combined id with getGradeIntArr and joins the two labels; an unknown grade or
	 * fascicule contributes "".
	 */
	public static String getGradeShowText(String gradeFasciculeId) {
		String showText = "";
		if (TextUtils.isEmpty(gradeFasciculeId)) {
			return showText;
		}
		int[] gradeFasciItems = UplusUtils.getGradeIntArr(gradeFasciculeId);
		showText = UplusUtils.getGradeShowById(gradeFasciItems[0]) + UplusUtils.getFasciculeShowById(gradeFasciItems[1]);
		return showText;
	}

	/**
	 * Only the three junior grades in Constant.GradeType have labels here; any other id gives "".
	 */
	public static String getGradeShowById(int gradeId) {
		String showText = "";
		switch (gradeId) {
		case Constant.GradeType.Seventh_Grade:
			showText = "七年级";
			break;
		case Constant.GradeType.Eighth_Grade:
			showText = "八年级";
			break;
		case Constant.GradeType.Ninth_Grade:
			showText = "九年级";
			break;
		default:
			break;
		}
		return showText;
	}

	/**
	 * Labels come from string resources through the application context, so no Context parameter
	 * is needed; unknown ids give "".
	 */
	public static String getFasciculeShowById(int fasciculeId) {
		String showText = "";
		switch (fasciculeId) {
		case Constant.FasciculeType.VOLUME_ONE:
			showText = AppContext.context.getString(R.string.volume_one);
			break;
		case Constant.FasciculeType.VOLUME_TWO:
			showText = AppContext.context.getString(R.string.volume_two);
			break;

		default:
			break;
		}
		return showText;
	}

	/**
	 * Returns {grade, fascicule} with -1 for a missing part, and {-1, -1} for empty input; a
	 * non-numeric part throws NumberFormatException.
	 */
	public static int[] getGradeIntArr(String gradeFasciculeId) {
		int[] gradeFascicule = null;
		if (TextUtils.isEmpty(gradeFasciculeId)) {
			return new int[] { -1, -1 };
		}
		// 162-176
		String[] gradeFascicules = gradeFasciculeId.split("-", -1);
		int gradeInt = -1, fasciculeInt = -1;
		if (!TextUtils.isEmpty(gradeFascicules[0])) {
			gradeInt = Integer.parseInt(gradeFascicules[0]);
		}
		if (!TextUtils.isEmpty(gradeFascicules[1])) {
			fasciculeInt = Integer.parseInt(gradeFascicules[1]);
		}
		gradeFascicule = new int[] { gradeInt, fasciculeInt };
		return gradeFascicule;
	}

	/**
	 * Runs a GET with a new client and hands the raw response stream to the caller, who must read
	 * and close it; any failure is recorded with tag 69 and rethrown as NetworkException.
	 */
	public static InputStream getInputStreamFromUrl(String urlPath) throws NetworkException {
		HttpClient httpclient = new DefaultHttpClient();
		HttpGet request = new HttpGet(urlPath);
		HttpResponse response;
		try {
			response = httpclient.execute(request);
			InputStream inputStream = response.getEntity().getContent();
			return inputStream;
		} catch (Exception e) {
			e.printStackTrace();
			DataCollectionHelper.saveException("69 " + e.toString());
			throw new NetworkException("Get result from server frailed!");
		}
	}

	/**
	 * A network failure is only printed, and decoding then runs on a null stream; the log line
	 * reports whether a bitmap was produced.
	 */
	public static Bitmap getBitmap(String urlPath) {
		InputStream inputStream = null;
		try {
			inputStream = UplusUtils.getInputStreamFromUrl(urlPath);
		} catch (NetworkException e) {
			e.printStackTrace();
		}
		Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
		LogUtil.i(TAG, "getBitmap urlPath = " + urlPath + ",(bitmap == null) = " + (bitmap == null));
		return bitmap;
	}

	/**
	 * Reads the whole body into memory with readByteArray, which also closes the stream, before
	 * decoding; returns null on network failure, an empty body or any decoding exception.
	 */
	public static Bitmap getBitmapFromUrl(String urlPath) {
		Bitmap bitmap = null;
		try {
			InputStream inputStream = UplusUtils.getInputStreamFromUrl(urlPath);
			byte[] data = readByteArray(inputStream);
			if (data != null && data.length > 0) {
				bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			}
		} catch (NetworkException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		LogUtil.i(TAG, "getBitmap urlPath = " + urlPath + ",(bitmap == null) = " + (bitmap == null));
		return bitmap;
	}

	/**
	 * Width matches the parent and height comes from the custom_dialog_text_length dimension.
	 * getDimension returns pixels, px2dip turns that back into dp, and setTextSize treats the
	 * number as sp, so the size follows the dimension's dp value scaled by the user's font
	 * setting.
	 */
	public static TextView getTextView(String text, Context context) {
		TextView textView = null;
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) context
				.getResources().getDimension(R.dimen.custom_dialog_text_length));
		textView = new TextView(context);
		textView.setText(text);
		textView.setLayoutParams(lp);
		float size = context.getResources().getDimension(R.dimen.big_text_size);
		textView.setTextSize(UplusUtils.px2dip(context, size));
		textView.setGravity(Gravity.CENTER);
		return textView;
	}

	/**
	 * Returns -1 for null, empty or unparseable text, recording tag 43 with the input; an actual
	 * "-1" gives the same result.
	 */
	public static int parseInt(String string) {
		int result = -1;
		try {
			if (!TextUtils.isEmpty(string)) {
				result = Integer.valueOf(string);
			}
		} catch (Exception e) {
			e.printStackTrace();
			DataCollectionHelper.saveException("43 "+e.toString() + " " + string);
		}
		return result;
	}

	/**
	 * Returns -1 for null, empty or unparseable text; failures are only printed.
	 */
	public static float parseFloat(String string) {
		float result = -1;
		try {
			if (!TextUtils.isEmpty(string)) {
				result = Float.valueOf(string);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Returns null if serialisation fails (tag 53).
	 */
	public static String mapToString(Map<String, Object> dataMap) {
		String paramJson = null;
		try {
			paramJson = JsonUtility.getObjectMapper().writeValueAsString(dataMap);
		} catch (IOException e1) {
			e1.printStackTrace();
			DataCollectionHelper.saveException("53");   
		}
		return paramJson;
	}

	/**
	 * Overwrites the rank record file with the whole map; a null map is ignored but an empty map
	 * is still written. Failures record tag 33.
	 */
	public static void saveRankRecord(Map<String, Object> rankMap) {
		if (rankMap == null) {
			return;
		}
		try {
			File rankFile = UserDirHelper.getRankRecordFile();
			JsonUtility.getObjectMapper().writeValue(rankFile, rankMap);
		} catch (IOException e) {
			e.printStackTrace();
			DataCollectionHelper.saveException("33");   
		}
	}

	/**
	 * Creates the file if needed and overwrites it with the map as JSON; errors are only printed.
	 */
	public static void saveMapToFile(Map<String, Object> contentMap, File file) {
		if (contentMap == null || file == null) {
			return;
		}
		try {
			if (!file.exists()) {
				file.createNewFile();
			}
			JsonUtility.getObjectMapper().writeValue(file, contentMap);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null for a null or missing file, or when parsing fails.
	 */
	public static Map<String, Object> getMapFromFile(File file) {
		if (file == null || !file.exists()) {
			return null;
		}
		Map<String, Object> contentMap = null;
		try {
			contentMap = JsonUtility.getObjectMapper().readValue(file, new TypeReference<HashMap<String, Object>>() {
			});
		} catch (IOException e) {
			e.printStackTrace();
		}
		return contentMap;
	}

	/**
	 * Returns null when the file is missing or unreadable, recording tag 20.
	 */
	public static Map<String, Object> getRankRecord() {
		Map<String, Object> rankRecordMap = null;
		try {
			File rankFile = UserDirHelper.getRankRecordFile();
			rankRecordMap = JsonUtility.getObjectMapper().readValue(rankFile, new TypeReference<HashMap<String, Object>>() {
			});
		} catch (IOException e) {
			e.printStackTrace();
			DataCollectionHelper.saveException("20");   
		}
		return rankRecordMap;
	}

	/**
	 * Clears the cancel flag in PreferStore, opens MainActivity with fromRegister set to false,
	 * and finishes the calling activity so Back does not return to it.
	 */
	public static void toMainActivity(Activity context) {
		PreferStore store = new PreferStore(context);
		store.SaveisIscancel(false);
		Intent intent = new Intent(context, MainActivity.class);
		intent.putExtra("fromRegister", false);
		context.startActivity(intent);
		context.finish();
	}

	/**
	 * Unlike saveRankRecord, empty maps are skipped as well, so an empty result leaves the last
	 * stored ranking for that class in place.
	 */
	public static void saveClassRankRecord(Map<String, Object> rankMap, int classId) {
		if (rankMap == null || rankMap.isEmpty())
			return;
		try {
			File rankFile = UserDirHelper.getClassRankRecordFile(classId);
			JsonUtility.getObjectMapper().writeValue(rankFile, rankMap);
		} catch (IOException e) {
			e.printStackTrace();
			DataCollectionHelper.saveException("50");   
		}
	}

	/**
	 * Each classId has its own file; returns null when it is missing or unreadable (tag 13).
	 */
	public static Map<String, Object> getClassRankRecord(int classId) {
		Map<String, Object> classRankMap = null;
		try {
			File rankFile = UserDirHelper.getClassRankRecordFile(classId);
			classRankMap = JsonUtility.getObjectMapper().readValue(rankFile, new TypeReference<HashMap<String, Object>>() {
			});
		} catch (IOException e) {
			e.printStackTrace();
			DataCollectionHelper.saveException("13"); 
		}
		return classRankMap;
	}

	/**
	 * Read-modify-write of one JSON object keyed by homework id: the stored map is loaded, the
	 * entry for homeWorkId is added or replaced, and the whole map is written back.
	 */
	public static void saveSyncExerciseResult(String homeWorkId, int rightRatingNum) {
		try {
			File file = UserDirHelper.getSyncExerciseGoldInfoFile();
			Map<String, Integer> homeWorkGoldMap;
			// length() is 0 both for an empty file and for one that does not exist, so the first
			// save starts a new map instead of failing to parse.
			if (file.length() == 0) {
				homeWorkGoldMap = new HashMap<String, Integer>();
			} else {
				homeWorkGoldMap = JsonUtility.getObjectMapper().readValue(file,
						new TypeReference<HashMap<String, Integer>>() {
						});
			}
			homeWorkGoldMap.put(homeWorkId, rightRatingNum);
			JsonUtility.getObjectMapper().writeValue(file, homeWorkGoldMap);
		} catch (IOException e) {
			e.printStackTrace();
			DataCollectionHelper.saveException("52");   
		}
	}

	/**
	 * getSyncExerciseResult:本地是否存过此结果，存过返回对勾数，否则返回-1
	 */
	public static int getSyncExerciseResult(String homeWorkId) {
		// An empty or unreadable file also yields -1 (tag 24); any other failure, such as a value
		// that is not an Integer, gives -1 with tag 25.
		int result = -1;
		try {
			File file = UserDirHelper.getSyncExerciseGoldInfoFile();
			Map<String, Object> homeWorkGoldMap = JsonUtility.getObjectMapper().readValue(file,
					new TypeReference<HashMap<String, Integer>>() {
					});
			Object rightRatingNum = homeWorkGoldMap.get(homeWorkId);
			if (rightRatingNum != null) {
				result = (Integer) rightRatingNum;
			}
		} catch (IOException e) {
			e.printStackTrace();
			DataCollectionHelper.saveException("24");   
		}catch (Exception e) {
			e.printStackTrace();
			DataCollectionHelper.saveException("25 " + e.toString());   
		}
		return result;
	}

	/**
	 * 1：满勾  2：80%以上勾  3：60%以上勾  0：其他
	 */
	public static int getExamMedalType(ProblemSet problemSet) {
		// Only answered problem sets can earn a medal, using the full mark as the problem count
		// and the score as the right count; null or unanswered sets get NO_MEDAL.
		int result = Constant.MedalType.NO_MEDAL;
		if (problemSet == null) {
			return Constant.MedalType.NO_MEDAL;
		}else{
			if (problemSet.getState() == UPlusNodeState.NODE_ANSWERED) {
				result = getMedalType(problemSet.getFullMark(), problemSet.getScore());
			}
		}
		return result;
	}
	
	/**
	 * Zero or negative counts give NO_MEDAL; all right gives gold. With 10 problems, 10 right is
	 * gold, 8 right is silver, 7 right is bronze and 5 right is none.
	 */
	public static int getMedalType(int problemNum,int rightNum){
		int result = Constant.MedalType.NO_MEDAL;

		if (problemNum <= 0 || rightNum <= 0) {
			return result;
		}
		if (problemNum == rightNum) {
			return Constant.MedalType.GOLD_MEDAL;
		}
		// 8/10 as a float is 0.8f, which widens to slightly above the double 0.8, so exactly 80%
		// passes the silver test; 6/10 passes the 0.6 test in the same way.
		float ratio = rightNum * 1.0f / problemNum;
		if (ratio >= 0.8) {
			return Constant.MedalType.SILVER_MEDAL;
		} else if (ratio >= 0.6) {
			return Constant.MedalType.BRONZE_MEDAL;
		} 
		return result;
	}

	public static String getUpdateUrl() {
		return UplusConfig.APP_UPDATE_URL;
	}

	public static String getHeadFileUrl() {
		return UplusConfig.FILE_URL;
	}

	/**
	 * Uses the measured size, so the view must already be measured and laid out;
	 * Bitmap.createBitmap throws for a zero width or height. ARGB_8888 keeps transparency.
	 */
	public static Bitmap viewToBitmap(View view) {

		Bitmap bm = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bm);
		view.draw(canvas);
		return bm;
	}

	/**
	 * Picks the largest unit whose one-decimal value is not "0.0": 1,048,576 bytes gives "1.0MB",
	 * 1,536 gives "0.0" in MB and then "1.5KB", and 40 bytes gives "0.0" in both and falls back to
	 * "40B". Because values round to one decimal, sizes from about 52 KB upward already show in
	 * MB.
	 */
	public static String getSizeStr(long totalSize) {
        String str = sizeToMB(totalSize);
        if (!"0.0".equals(str)) {
            return str + "MB";
        }

        str = sizeToKB(totalSize);
        if (!"0.0".equals(str)) {
            return str + "KB";
        }
        return totalSize + "B";
	}

	
    private static String sizeToMB(long totalSize) {
        // "##0.0" always prints at least one integer digit and exactly one fraction digit.
        DecimalFormat df = new DecimalFormat("##0.0");
        float total = totalSize / (1024.0f * 1024.0f);
        return df.format(total);
    }

    private static String sizeToKB(long totalSize) {
        DecimalFormat df = new DecimalFormat("##0.0");
        float total = totalSize / 1024.0f;
        return df.format(total);
    }
	
	/**
	 * Downloads into a sibling .tmp file and renames it to desFile only after the whole body is
	 * copied, so a failed transfer never leaves a partial file under the final name; since the old
	 * desFile is deleted first, a failure leaves no file at all. Exceptions return false and
	 * record tag 8.
	 */
	public static boolean downloadFile(String urlStr, File desFile) {
		LogUtil.i(TAG, "downloadFile urlStr:" + urlStr);
		LogUtil.i(TAG, "downloadFile outFile:" + desFile.getAbsolutePath());
		// 先下载到临时目录中
		File temFile = new File(desFile.getAbsolutePath()+".tmp");
		// 如果tmp文件存在，则删除
		if (temFile.exists()) {
			temFile.delete();
		}
		// 如果desFile文件存在，则删除
		if (desFile.exists()) {
			desFile.delete();
		}
		HttpURLConnection conn = null;
		try {
			// 构建URL
			URL url = new URL(urlStr);
			// 打开连接
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(15000); // 设置超时时间
			// 开始下载
			FileUtils.copyInputStreamToFile(conn.getInputStream(), temFile);
			// 将临时文件在重命名
			if (desFile.exists()) {
				desFile.delete();
			}
			temFile.renameTo(desFile);
		} catch (Exception e) {
			e.printStackTrace();
			DataCollectionHelper.saveException("8 "+e.toString()); 
			return false;
		} finally {
			if (conn != null) {
				// 关闭连接
				conn.disconnect();
			}
		}
		return true;
	}

	/**
	 * Reads the asset file/commidity_update_list, joins its lines with no separator and splits the
	 * text on "&"; returns null when the asset is missing or empty. The list from Arrays.asList
	 * has a fixed size, so callers cannot add or remove entries.
	 */
	public static List<String> loadNeedUpdateCommidityList(Context mContext) { 
		InputStream inputStream = null;
		BufferedReader br = null;
		List<String> commidityList = null;
		try {
			StringBuffer sb = new StringBuffer();
			String str;
			inputStream = mContext.getAssets().open("file/commidity_update_list");
			br = new BufferedReader(new InputStreamReader(inputStream));
			while ((str = br.readLine()) != null) {
				sb.append(str);
			}
			if(sb!=null && sb.length()>0){
				commidityList = Arrays.asList(TextUtils.split(sb.toString(), "&"));
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} 
		return commidityList;
	}

	/**
	 * 是否需要隐藏键盘
	 */
	public static boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null) {
			int[] leftTop = { 0, 0 };
			// 获取输入框当前的location位置
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			// Bounds are exclusive, so a touch exactly on the edge counts as outside and returns
			// true. Event coordinates are compared with the view's window location, so the event
			// must be in window coordinates; a null view always gives false.
			if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
				// 点击的是输入框区域，保留点击EditText的事件
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	/**
	 * 多种隐藏软件盘方法的其中一种
	 */
	public static boolean hideInputMethod(Context context, View view) {
		// Returns false when the input method service is unavailable, otherwise the result of
		// hideSoftInputFromWindow.
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			return imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
		return false;
	}

	/**
	 * 显示软件输入面板
	 */
	public static void showInputMethod(Context context) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			// toggleSoftInput flips the current state, so calling this while the keyboard is
			// already visible hides it.
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * getClass().toString() has the form "class pkg.Name", and the substring from the last dot
	 * keeps the dot: a context of class com.a.LoginActivity gives ".LoginActivity". A null context
	 * gives "".
	 */
	public static String getActivityName(Context mContext) {
		if (mContext == null) {
			return "";
		} else {
			String classInfo = mContext.getClass().toString();
			return classInfo.substring(classInfo.lastIndexOf("."));
		}
	}

	/**
	 * 获取版本号
	 * 
	 * @param version
	 * @return
	 */
	public static int getVersion(String version) {
		int ver = 0;
		if (!TextUtils.isEmpty(version)) {
			try {
				// Removes every dot and parses the remaining digits: "1.2.10" gives 1210 and "2.0"
				// gives 20; empty or non-numeric text gives 0.
				ver = Integer.valueOf(version.replaceAll("\\.", ""));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ver;
	}

	/**
	 * 两个时间之间相差的天数，不足一天按一天计
	 */
	public static int getDayNum(long curTime, long targetTime) {
		// A difference of 90,000,000 ms is one full day of 86,400,000 plus 3,600,000 left over, so
		// the result is 1 + 1 = 2; exactly 86,400,000 gives 1 and 0 gives 0. For a negative
		// difference both / and % truncate toward zero, so -90,000,000 gives -1 + 1 = 0.
		int resetDay = (int) ((targetTime - curTime) / MINUTE_UNIT / 60 / 24);
		int tag = (int) ((targetTime - curTime) % (MINUTE_UNIT * 60 * 24));
		if (tag != 0) {
			resetDay = resetDay + 1;
		}
		return resetDay;
	}

	/**
	 * Milliseconds per minute; getDayNum builds a day as MINUTE_UNIT * 60 * 24 = 86,400,000.
	 */
	public static final long MINUTE_UNIT = 1000 * 60;

	/**
	 * 从服务器获取当前时间
	 * 
	 * @return
	 */
	public static long getServerTime() {
		long serverDate = 0;

		try {
			URL url = new URL(UplusConfig.FILE_URL);
			HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
			httpConn.setRequestMethod("HEAD");
			// 连接超时
			httpConn.setConnectTimeout(10000);

			// Reading a header sends the HEAD request; getHeaderFieldDate returns the default 0
			// when Date is missing or unparsable, and any exception also leaves 0, so callers must
			// treat 0 as unknown.
			serverDate = httpConn.getHeaderFieldDate("Date", 0);
			httpConn.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return serverDate;
	}

	/**
	 * 10 and any unlisted status map to get_num_error, 20 and 40 to the network error text, and 30
	 * to data_loaded_failed.
	 */
	public static String getErrorStrByCode(Context context, int notifyStatus) {
		String errorStr = context.getString(R.string.get_num_error);
		switch (notifyStatus) {
		case 10:
			errorStr = context.getString(R.string.get_num_error);
			break;
		case 20:
		case 40:
			errorStr = context.getString(R.string.toakt_net_error);
			break;
		case 30:
			errorStr = context.getString(R.string.data_loaded_failed);
			break;
		}
		return errorStr;
	}

	public static String getDateStr(long createAt) {
		String showTime = "";
		Calendar cal = Calendar.getInstance(Locale.CHINA);
		// createAt is in seconds since the epoch and is converted to milliseconds here.
		long createTimeMillis = createAt * 1000;
		cal.setTimeInMillis(createTimeMillis);
		Calendar curCal = Calendar.getInstance(Locale.CHINA);
		curCal.setTimeInMillis(System.currentTimeMillis());
		if (cal.get(Calendar.YEAR) != curCal.get(Calendar.YEAR)) {
			// 往年
			showTime = DateFormatManager.getInstance().formatOtherYearDateTime(createTimeMillis);
		} else {
			if (cal.get(Calendar.DAY_OF_YEAR) == curCal.get(Calendar.DAY_OF_YEAR)) {
				// 今天
				showTime = DateFormatManager.getInstance().formatTodayDateTime(createTimeMillis);
			} else if (cal.get(Calendar.DAY_OF_YEAR) == curCal.get(Calendar.DAY_OF_YEAR) - 1) {
				// 昨天
				showTime = ResourceUtil.getString(R.string.yesterday) + DateFormatManager.getInstance().formatTodayDateTime(createTimeMillis);
			} else {
				// 当年
				showTime = DateFormatManager.getInstance().formatOneYearDateTime(createTimeMillis);
			}
		}
		return showTime;
	}

	/**
	 * Negative numbers give "0" and maxLength is raised to at least 1. The loop runs maxLength + 1
	 * times, so maxLength 2 gives max 1000: 999 prints as "999" and 1500 as "999+".
	 */
	public static String getNumStr(int num, int maxLength) {
		String result = null;
		if (num < 0) {
			return "0";
		}
		if (maxLength < 1) {
			maxLength = 1;
		}
		int max = 1;
		for (int i = 0; i < maxLength + 1; i++) {
			max *= 10;
		}
		if (num >= max) {
			result = (max - 1) + "+";
		} else {
			result = "" + num;
		}
		return result;
	}

	/**
	 * Amounts of ten thousand or more are shown as whole 万 units, truncated: 123,456 gives "12万".
	 * From 100,000,000 up the text is capped at "9999万+", and negatives give "0".
	 */
	public static String getCommentNumStr(int num) {
		String showCount = "";
		if (num >= 100000000) {
			showCount = "9999万+";
		} else if (num >= 10000) {
			showCount = num / 10000 + "万";
		} else if (num < 0) {
			showCount = "0";
		} else {
			showCount = "" + num;
		}
		return showCount;
	}

	public static String getShareProblemStr(Context context) {
		Random random = new Random();
		int i = random.nextInt(3);
		// 三条连续的分享文案字符串资源
		return context.getString(R.string.share_problem_str0 + i);
	}

	/**
	 * Builds a static HTML page address from FILE_URL and the problem id; isForWX selects the
	 * wx-problems folder instead of problems.
	 */
	public static String getShareProblemUrl(String problemId, boolean isForWX) {
		if (isForWX) {
			return UplusConfig.FILE_URL + "/ztmomo/static_html/wx-problems/html/" + problemId + ".html";
		} else {
			return UplusConfig.FILE_URL + "/ztmomo/static_html/problems/html/" + problemId + ".html";
		}

	}

	/**
	 * The key is the MD5 of the path text, so reads through getFileModifiedTime must use exactly
	 * the same path string.
	 */
	public static void setFileModifiedTime(String filePath, long modifiedTime) {
		String key = MD5.encodeString(filePath);
		DaoManager.getInstance().getResourceModifiedTimeDao().update(key, modifiedTime);
	}

	public static long getFileModifiedTime(String filePath) {
		String key = MD5.encodeString(filePath);
		return DaoManager.getInstance().getResourceModifiedTimeDao().getModifiedTime(key);
	}

	/**
	 * True only for MEDIA_MOUNTED; storage that is mounted read-only reports a different state and
	 * gives false.
	 */
	public static boolean hasSdcard() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * Marker character in the text that getImageText replaces with a drawable.
	 */
	private static final String IMAGE_SPAN_DRAWABLE_POS = "@";

	/**
	 * Places drawables in order on successive "@" markers: for "@ done @" with two drawables, the
	 * first covers index 0 and the second index 7. A drawable with no marker left gets no span,
	 * and extra markers stay as a plain "@". Bounds are set to the intrinsic size, with negative
	 * sizes clamped to 0, because ImageSpan draws within the drawable's bounds.
	 */
	public static SpannableStringBuilder getImageText(String text, Drawable[] drawables, int drawableAlignment) {
		LogUtil.d(TAG, "getImageText : " + text);
		SpannableStringBuilder stateSb = new SpannableStringBuilder(text);
		int startIndex = 0;
		for (Drawable drawable : drawables) {
			int intrinsicWidth = drawable.getIntrinsicWidth();
			int intrinsicHeight = drawable.getIntrinsicHeight();
			drawable.setBounds(0, 0, intrinsicWidth > 0 ? intrinsicWidth : 0, intrinsicHeight > 0 ? intrinsicHeight : 0);
			ImageSpan imageSpan = new ImageSpan(drawable, drawableAlignment);
			int drawbleIndex = text.indexOf(IMAGE_SPAN_DRAWABLE_POS, startIndex);
			if (drawbleIndex >= 0) {
				startIndex = drawbleIndex + 1;
				// With SPAN_INCLUSIVE_EXCLUSIVE, text inserted at the span's start joins the span
				// and text inserted at its end does not.
				stateSb.setSpan(imageSpan, drawbleIndex, drawbleIndex + IMAGE_SPAN_DRAWABLE_POS.length(),
						Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			}
		}
		return stateSb;
	}

	/**
	 * Uses bottom alignment for the image spans.
	 */
	public static SpannableStringBuilder getImageText(String text, Drawable... drawables) {
		return getImageText(text, drawables, ImageSpan.ALIGN_BOTTOM);
	}

	/**
	 * Returns null for a null list or an index at or past the end.
	 */
	public static <T> T getListItem(List<T> list, int index) {
		T item = null;
		if (list != null) {
			if (index < list.size()) {
				item = list.get(index);
			}
		}
		return item;
	}

	public static int getListSize(List<?> list) {
		return list == null ? 0 : list.size();
	}

	public static boolean isEmpty(Map<?, ?> map) {
		if (map == null || map.isEmpty()) {
			return true;
		}
		return false;
	}

	public static boolean isEmpty(Collection<?> collection) {
		if (collection == null || collection.isEmpty()) {
			return true;
		}
		return false;
	}

	/**
	 * Cycles through eight backgrounds: position 10 gives section_tag_bg0 + 2. This relies on
	 * section_tag_bg0 to section_tag_bg7 having consecutive resource ids.
	 */
	public static int getSectionTagBgResrouce(int position) {
		int num = position % 8;
		return R.drawable.section_tag_bg0 + num;
	}

	public static Drawable getSectionTagBgDrawable(int position) {
		return ResourceUtil.getDrawable(getSectionTagBgResrouce(position));
	}

	private static String chanelId;

	/**
	 * Read from resources once and cached in a static field for later calls.
	 */
	public static String getChanelId() {
		if (chanelId == null) {
			chanelId = AppContext.context.getResources().getString(R.string.channel_id);
		}
		return chanelId;
	}

	/**
	 * Returns false only for channel id "041" and true for every other channel.
	 */
	public static boolean isCustomFont() {
		boolean isCustomFont = true;
		String chanelId = UplusUtils.getChanelId();
		if ("041".equals(chanelId)) {
			isCustomFont = false;
		}
		LogUtil.d(TAG, "chanelId:" + chanelId);
		LogUtil.d(TAG, "isCustomFont:" + isCustomFont);
		return isCustomFont;
	}

	/**
	 * resolveRefs true follows references down to the final value, so data holds the color itself
	 * for a color attribute.
	 */
	public static int getColorFromTheme(Context context, int attrId) {
		TypedValue typedValue = new TypedValue();
		context.getTheme().resolveAttribute(attrId, typedValue, true);
		return typedValue.data;
	}
	
	/**
	 * resolveRefs false leaves a reference unresolved, so data holds the referenced resource id.
	 */
	public static int getResIdFromTheme(Context context, int attrId) {
		TypedValue typedValue = new TypedValue();
		context.getTheme().resolveAttribute(attrId,typedValue, false);
		return typedValue.data;
	}


	/**
	 * Returns null when no process list is available or no entry matches pid.
	 */
	public static String getProcessName(Context cxt, int pid) {
		ActivityManager am = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
		if (runningApps == null) {
			return null;
		}
		for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
			if (procInfo.pid == pid) {
				return procInfo.processName;
			}
		}
		return null;
	}

	/**
	 * The main process is named exactly after the package, so any other process of the app, or a
	 * lookup that returns null, gives false.
	 */
	public static boolean isMainProcess() {
		Context context = AppContext.context;
		boolean isMainProcess = false;
		String processName = getProcessName(context, android.os.Process.myPid());
		if (processName != null) {
			String realPackageName = AppContext.context.getPackageName();
			if (processName.equals(realPackageName)) {
				isMainProcess = true;
			}
		}

		LogUtil.i(TAG, "processName:" + processName);
		LogUtil.i(TAG, "isMainProcess:" + isMainProcess);
		return isMainProcess;
	}

	/**
	 * 110 is the success code, the same value getResultContent treats as needing no error message.
	 */
	public static boolean isResponseSucess(NetResponse response) {
		return response != null && 110 == response.getCode();
	}

	/**
	 * Sets the bounds to the intrinsic size, clamping negative sizes to 0, as getImageText does.
	 */
	public static void setBounds(Drawable drawable) {
		int intrinsicWidth = drawable.getIntrinsicWidth();
		int intrinsicHeight = drawable.getIntrinsicHeight();
		drawable.setBounds(0, 0, intrinsicWidth > 0 ? intrinsicWidth : 0, intrinsicHeight > 0 ? intrinsicHeight : 0);
	}

	/**
	 * Covers both junior and senior grades; an unknown id gives null, unlike getGradeShowById,
	 * which gives "".
	 */
	public static String getGradeName(int gradeId) {
		String grageName = null;
		switch (gradeId) { 
		case Constant.GradeType.Seventh_Grade:
			grageName = ResourceUtil.getString(R.string.seven_grade);
			break;
		case Constant.GradeType.Eighth_Grade:
			grageName = ResourceUtil.getString(R.string.eight_grade);
			break;
		case Constant.GradeType.Ninth_Grade:
			grageName = ResourceUtil.getString(R.string.nine_grade);
			break;
		case Constant.SeniorGradeType.Senior_One:
			grageName = "高一";
			break;
		case Constant.SeniorGradeType.Senior_Two:
			grageName = "高二";
			break;
		case Constant.SeniorGradeType.Senior_Three:
			grageName = "高三";
			break; 
		}
		return grageName;
	}

	public static String getWhiteSpace() {
		return "  ";
	}

	/**
	 * The default head picture is shown while loading, for an empty URI and on failure; images are
	 * cached in memory and on disk and fade in over 300 ms.
	 */
	public static DisplayImageOptions getHeadImageDisplayImageOptions() {
		Drawable loadingDrawable = ResourceUtil.getDrawable(R.drawable.default_head_pic, true);
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.showImageForEmptyUri(loadingDrawable).showImageOnFail(loadingDrawable).showImageOnLoading(loadingDrawable).displayer(new FadeInBitmapDisplayer(300)).build();
		return options;
	}
	/**
	 * Same settings as the head image options, with the knowledge-share default image as the
	 * placeholder.
	 */
	public static DisplayImageOptions getKnowledgeShareDisplayImageOptions() {
		Drawable loadingDrawable = ResourceUtil.getDrawable(R.drawable.knowledge_share_default_img, true);
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.showImageForEmptyUri(loadingDrawable).showImageOnFail(loadingDrawable).showImageOnLoading(loadingDrawable).displayer(new FadeInBitmapDisplayer(300)).build();
		return options;
	}
	
	/**
	 * Removes the last "_view" from the address, so "pic_view.jpg" becomes "pic.jpg"; when there
	 * is no "_view" or the input is empty it returns "", not the original address.
	 */
	public static String getLargeBmUrl(String bmUrl) {
		String lagreBmUrl = "";
		if(!TextUtils.isEmpty(bmUrl)){
			String specialString = "_view";
			int startIndex = bmUrl.lastIndexOf(specialString);
			if(startIndex>=0){
				int endIndex = startIndex + specialString.length();
				lagreBmUrl = bmUrl.substring(0, startIndex) + bmUrl.substring(endIndex);
			}
		}
		return lagreBmUrl;
	}

	/**
	 * Unknown subject ids give "".
	 */
	public static String getSubjectName(int subjectId) {
		String subjectName = "";
		switch (subjectId) {
		case Constant.SubjectId.CHINESE:
			subjectName=ResourceUtil.getString(R.string.chinese);
			break;
		case Constant.SubjectId.MATH:
			subjectName = ResourceUtil.getString(R.string.math);
			break;
		case Constant.SubjectId.ENGLISH:
			subjectName = ResourceUtil.getString(R.string.english);
			break;
		case Constant.SubjectId.POLITICAL:
			subjectName = ResourceUtil.getString(R.string.political);
			break;
		case Constant.SubjectId.PHYSICS:
			subjectName = ResourceUtil.getString(R.string.physics);
			break;
		case Constant.SubjectId.CHEMISTRY:
			subjectName = ResourceUtil.getString(R.string.chemistry);
			break;
		case Constant.SubjectId.BIOLOGICAL:
			subjectName = ResourceUtil.getString(R.string.biological);
			break;
		case Constant.SubjectId.GEOGRAPHY:
			subjectName = ResourceUtil.getString(R.string.geography);
			break;
		case Constant.SubjectId.HISTORY:
			subjectName = ResourceUtil.getString(R.string.history);
			break;
		default:
			break;
		}
		return subjectName;
	}

	/**
	 * Forwards any click on the parent to the delegate's own click handling. The parent must be a
	 * View, and its previous click listener is replaced.
	 */
	public static void setTouchDelegateToParent(final View delegate) {
		View parent = (View) (delegate.getParent());
		parent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				delegate.performClick();
			}
		});
	}
	
	/**
	 * A focusable, outside-touchable window with a background lets touches outside dismiss it; a
	 * click on the content view also dismisses it, replacing any listener the content view had.
	 */
	public static void initPopupWindowParams(final PopupWindow popupWindow) {
		popupWindow.setFocusable(true); 
		popupWindow.setOutsideTouchable(true); 
		popupWindow.setBackgroundDrawable(new BitmapDrawable()); 
		View contentView = popupWindow.getContentView();
		if (contentView != null) {
			contentView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
				}
			});
		}
	}

}
