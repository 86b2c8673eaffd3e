/*
 * Keeps one rendered bitmap per SVG resource ID, shared by registered users, and recycles them all
 * when the last user unregisters. Every static method is synchronized on the class, so the user
 * set and the cache change under one lock.
 */
package com.elnonia.common.cache;

import android.graphics.Bitmap;

import com.elnonia.common.Settings;
import com.elnonia.common.activities.CommonSurfaceActivity;
import com.elnonia.common.helpers.BitmapHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class WiseSVGCacheLoader {
	private static Set users = new HashSet();
	private static Map<Integer, Bitmap> cachedBitmaps = new HashMap();
	
	private WiseSVGCacheLoader(){
	}
	
	public synchronized static void registerCacheUser(Object user){
		users.add(user);
	}
	
	public synchronized static void unRegisterCacheUser(Object user){
		if(!users.contains(user)){
			// A set holds each user once, so registering twice needs only one unregister.
			throw new RuntimeException("User " + user + " is unregistered. Probably registerCacheUser wasn't invoked");
		}
		users.remove(user);

		if(users.size()==0){
			releaseBitmapCache();
		}
	}

	public synchronized static void releaseBitmapCache(){
		for(Bitmap bitmap: cachedBitmaps.values()){
			bitmap.recycle();
		}
		cachedBitmaps.clear();
	}

	public synchronized static Bitmap getSVGAsBitmap(CommonSurfaceActivity activity, int svgResID){
		Bitmap bitmap = cachedBitmaps.get(svgResID);
		if(bitmap==null){
			// The key is only the resource ID, so the transform ratios in effect at the first load
			// stay until the cache is released.
			bitmap = BitmapHelper.loadBitmapFromSVGResource(activity, svgResID, Settings.getTransformRatioX(activity), Settings.getTransformRatioY(activity));
			cachedBitmaps.put(svgResID, bitmap);
		}
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight());
	}
}
