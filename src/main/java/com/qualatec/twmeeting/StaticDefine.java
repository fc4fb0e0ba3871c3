/*
 * Loads server hosts, ports and the WebSocket switch from a private preferences file into static
 * fields, using one string resource as the default host. `init` must run before those fields are
 * read, or they stay null. The class also decodes resource bitmaps, releases drawables, maps the
 * active connection to a `NetState` and its label, and keeps a random UUID in the same preferences
 * file.
 */
package com.qualatec.twmeeting;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.util.UUID;

public class StaticDefine {
	public static Drawable kf_back;
	public static String audioserverport;
	public static String audioserverip;
	public static String serverport;
	public static String serverip;
	public static String serverupdateport;
	public static String serverupdateip;
	public static boolean useWebSocket=true;
	/**
	 * `init` and `loadUuid` both use this preferences file, so renaming it loses every stored
	 * value, including the UUID.
	 */
	public final static String configname="meeting_3.1.xml";
	
	public static void init(Context cont){
		SharedPreferences preferences = cont.getApplicationContext().getSharedPreferences(configname, Context.MODE_PRIVATE);  
		// All three hosts share the `R.string.serverip` default. The ports default to "80", except
		// audio, which defaults to "20087". Ports are kept as strings.
		serverupdateip=preferences.getString("serverupdateip",cont.getString(R.string.serverip));
		serverupdateport=preferences.getString("serverupdateport","80");
		serverip=preferences.getString("serverip",cont.getString(R.string.serverip));
		serverport=preferences.getString("serverport","80");
		// The audio preference keys are "serveraudioip" and "serveraudioport", not the field
		// names.
		audioserverip=preferences.getString("serveraudioip",cont.getString(R.string.serverip));
		audioserverport=preferences.getString("serveraudioport","20087");
		useWebSocket=preferences.getBoolean("useWebSocket",true);
	}
	public static void free(BitmapDrawable d){
		if(d!=null){
			try{
				d.setCallback(null);
				// Recycling makes the bitmap unusable anywhere else it is still drawn. Any
				// exception here is swallowed.
				d.getBitmap().recycle();
			}catch(Exception e){}
		}
	}
	/**
	 * This overload only detaches the callback and never recycles a bitmap.
	 */
	public static void free(Drawable d){
		if(d!=null){ 
			try{ 
				d.setCallback(null);
			}catch(Exception e){}
		}
	}
	public static BitmapDrawable makeResourceBitmapDrawable(Context context, int id) {
		return makeResourceBitmapDrawable(context, id, 1);
	}
	public static BitmapDrawable makeResourceBitmapDrawable(Context context, int id, int sampleSize) {
		BitmapDrawable bitmapDrawable = null;
		context = context.getApplicationContext();
		Bitmap bitmap = null ;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.ARGB_8888 ;
			options.inJustDecodeBounds = false;
			// A sample size of 2 decodes at half width and height, a quarter of the pixels; 1
			// keeps full size.
			options.inSampleSize = sampleSize;
			options.inPurgeable = true;
			options.inInputShareable = true;
			bitmap = BitmapFactory.decodeResource(context.getResources(), id, options);
		} catch ( OutOfMemoryError e) {
			System. gc();
			System. runFinalization();
		} finally {
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmapDrawable = new BitmapDrawable(bitmap);
			}
		}
		return bitmapDrawable;
	}
	public static enum NetState {NET_NO,NET_2G,NET_3G,NET_4G,NET_WIFI,NET_UNKNOWN};
	public static NetState getNetState(Context cont) {
		NetState state = NetState.NET_NO;
		ConnectivityManager cm = (ConnectivityManager) cont.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// With no active network, or one that is not connected or connecting, the result stays
		// `NET_NO`.
		if (ni != null && ni.isConnectedOrConnecting()) {
			switch (ni.getType()) {
			case ConnectivityManager.TYPE_WIFI:
				state = NetState.NET_WIFI;
				break;
			case ConnectivityManager.TYPE_MOBILE:
				switch (ni.getSubtype()) {
				case TelephonyManager.NETWORK_TYPE_UMTS:
				case TelephonyManager.NETWORK_TYPE_EVDO_0:
				case TelephonyManager.NETWORK_TYPE_EVDO_A:
				case TelephonyManager.NETWORK_TYPE_HSDPA:
				case TelephonyManager.NETWORK_TYPE_HSUPA:
				case TelephonyManager.NETWORK_TYPE_HSPA:
				case TelephonyManager.NETWORK_TYPE_EVDO_B:
				case TelephonyManager.NETWORK_TYPE_EHRPD:
				case TelephonyManager.NETWORK_TYPE_HSPAP:
					state = NetState.NET_3G;
					break;
				case TelephonyManager.NETWORK_TYPE_LTE:
					state = NetState.NET_4G;
					break;
				case TelephonyManager.NETWORK_TYPE_GPRS:
				case TelephonyManager.NETWORK_TYPE_EDGE:
				case TelephonyManager.NETWORK_TYPE_CDMA:
				case TelephonyManager.NETWORK_TYPE_1xRTT:
				case TelephonyManager.NETWORK_TYPE_IDEN:
					state = NetState.NET_2G;
					break;
				// Mobile subtypes not listed above give `NET_UNKNOWN`.
				default:
					state = NetState.NET_UNKNOWN;
					break;
				}
				break;
			// Connection types other than Wi-Fi and mobile, such as Ethernet, give `NET_UNKNOWN`.
			default:
				state = NetState.NET_UNKNOWN;
			}
		}
		return state;
	}
	
	public static String getNetWork(Context cont){
		NetState state = StaticDefine.getNetState(cont);
		switch (state) {
		// `NET_NO` maps to the label "NET_NO", while the other states drop the "NET_" prefix.
		case NET_NO:
			return "NET_NO";
		case NET_2G:
			return "2G";
		case NET_3G:
			return "3G";
		case NET_4G:
			return "4G";
		case NET_WIFI:
			return "WIFI";
		case NET_UNKNOWN:
		default:
			return "UNKNOWN";
		}
	}

	public static String loadUuid(Context cont){
		SharedPreferences prefs = cont.getSharedPreferences(StaticDefine.configname,Context.MODE_PRIVATE);
		String uu=prefs.getString("uuid",null);
		// An empty stored value counts as missing. `commit` writes synchronously, so the new id is
		// saved before it is returned.
		if(uu==null||uu.length()==0){
			uu=getMyUUID();
			prefs.edit().putString("uuid", uu).commit();
		}
		return uu;
	}

	/**
	 * Returns a random UUID as its 36-character hyphenated string.
	 */
	private static String getMyUUID(){
		UUID uuid=UUID.randomUUID();  
		String uus=uuid.toString();
		return uus;
	}
	
}
