package com.quanenix.lib.croper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.widget.ImageView;

/**
 * Shows an image with its crop window: the largest centred rectangle of the aspect ratio. The
 * area outside the window is dimmed.
 */
public class CropImageView extends ImageView {

	/** When guidelines show in the crop window; the window is fixed, so ON_TOUCH never shows them. */
	public enum Guidelines {
		ON_TOUCH
	}

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Bitmap mBitmap;
	private int mAspectRatioX = 1;
	private int mAspectRatioY = 1;

	public CropImageView(Context context) {
		super(context);
		setScaleType(ScaleType.FIT_CENTER);
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		mBitmap = bm;
		super.setImageBitmap(bm);
	}

	public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
		mAspectRatioX = aspectRatioX;
		mAspectRatioY = aspectRatioY;
		invalidate();
	}

	/** The crop window in the bitmap's pixels. */
	private Rect getCropRect() {
		int w = mBitmap.getWidth();
		int h = mBitmap.getHeight();
		int cw = w;
		int ch = Math.round((float) w * mAspectRatioY / mAspectRatioX);
		if (ch > h) {
			ch = h;
			cw = Math.round((float) h * mAspectRatioX / mAspectRatioY);
		}
		int left = (w - cw) / 2;
		int top = (h - ch) / 2;
		return new Rect(left, top, left + Math.max(cw, 1), top + Math.max(ch, 1));
	}

	/**
	 * The image inside the crop window, scaled down to fit reqWidth x reqHeight and up to at least
	 * minWidth x minHeight (0 for none).
	 */
	public Bitmap getCroppedImage(int reqWidth, int reqHeight, int minWidth, int minHeight) {
		Rect rect = getCropRect();
		float scale = 1f;
		if (reqWidth > 0 && reqHeight > 0) {
			scale = Math.min(scale, Math.min((float) reqWidth / rect.width(), (float) reqHeight / rect.height()));
		}
		scale = Math.max(scale, Math.max((float) minWidth / rect.width(), (float) minHeight / rect.height()));
		Matrix matrix = new Matrix();
		matrix.setScale(scale, scale);
		return Bitmap.createBitmap(mBitmap, rect.left, rect.top, rect.width(), rect.height(), matrix, true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mBitmap == null) {
			return;
		}
		RectF image = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
		RectF window = new RectF(getCropRect());
		getImageMatrix().mapRect(image);
		getImageMatrix().mapRect(window);
		canvas.save();
		canvas.translate(getPaddingLeft(), getPaddingTop());
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(0x99000000);
		canvas.drawRect(image.left, image.top, image.right, window.top, mPaint);
		canvas.drawRect(image.left, window.bottom, image.right, image.bottom, mPaint);
		canvas.drawRect(image.left, window.top, window.left, window.bottom, mPaint);
		canvas.drawRect(window.right, window.top, image.right, window.bottom, mPaint);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(Color.WHITE);
		mPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
		canvas.drawRect(window, mPaint);
		canvas.restore();
	}
}
