/*
 * Draws a stream of bitmaps onto a surface. Once the surface exists, the view registers itself as
 * the GainDataAsyncODPImage singleton's bitmap receiver, and gainBitamp stretches each frame onto
 * the canvas. setCameraVisible clears or restores that registration.
 */
package com.obbefen.m51.odp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class ODPCameraView extends SurfaceView implements SurfaceHolder.Callback, GainDataAsyncODPImage.IreturnBitmap{

	private boolean mIsShowCamera = true;
	private SurfaceHolder mHolder;
	private volatile Bitmap mFrame;

	public ODPCameraView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHolder = this.getHolder();
		mHolder.addCallback(this);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		GainDataAsyncODPImage.getInstance().setIreturnBitmap(this);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	@Override
	public synchronized void gainBitamp(Bitmap bitmapFrame) {
		if(bitmapFrame == null || mHolder == null)
		{
			return;
		}
		mFrame = bitmapFrame;
		Canvas canvas = mHolder.lockCanvas(null);
		if(mHolder != null && canvas != null){
			RectF mRect;
			// The names are crossed: height holds the view width and width holds the view height.
			// A landscape 800x480 view gets the full 0,0,800,480 rect, while a portrait 480x800
			// view gets a 480x480 square at the top.
			int height = getWidth();
			int width = getHeight();
			if(width < height){
				mRect = new RectF(0,0,height,width);
			}else{
				mRect = new RectF(0,0,height,height);
			}		
			canvas.drawBitmap(bitmapFrame , null, mRect, null);
		}
		// Only a canvas that was actually locked is posted back, because lockCanvas returns null
		// when the surface is unavailable.
		if(canvas != null){
			mHolder.unlockCanvasAndPost(canvas);
		}
	}

	/** The last frame received, or null. */
	public Bitmap getFrame() {
		return mFrame;
	}

	//公有方法，控制是否显示抓拍图片
	public void setCameraVisible(boolean isShow){
		mIsShowCamera = isShow;
		if(!mIsShowCamera){
			GainDataAsyncODPImage.getInstance().setIreturnBitmap(null);
		}else{
			GainDataAsyncODPImage.getInstance().setIreturnBitmap(this);
		}
	}
}
