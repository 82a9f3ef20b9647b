/*
 * Encodes a bitmap as lossless PNG bytes held in memory, and can recycle the bitmap once those
 * bytes are written.
 */
package com.belvezo.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class BitmapCompressor {
	public static byte[] compress(Bitmap bitmap,boolean isDealloc) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		// Recycling comes after compress has already drawn the pixels into the stream, so the
		// caller must not touch the bitmap afterwards.
		if(isDealloc){
			bitmap.recycle();
		}
		byte[] compressed=baos.toByteArray();
		try{
			baos.close();
		}catch(Exception e){
			e.printStackTrace();
		}
		return compressed;
	}
}
