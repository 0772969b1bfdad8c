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
 * Shows an image with its crop window: the largest centred rectangle of the aspect ratio (the
 * whole image when the ratio is not fixed). The area outside the window is dimmed.
 */
public class CropImageView extends ImageView {

	/** When the thirds lines are drawn in the crop window; the window is fixed, so ON_TOUCH never shows them. */
	public enum Guidelines {
		OFF, ON_TOUCH, ON
	}

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Bitmap mBitmap;
	private boolean mFixAspectRatio;
	private int mAspectRatioX = 1;
	private int mAspectRatioY = 1;
	private Guidelines mGuidelines = Guidelines.ON_TOUCH;

	public CropImageView(Context context) {
		super(context);
		setScaleType(ScaleType.FIT_CENTER);
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		mBitmap = bm;
		super.setImageBitmap(bm);
	}

	public void setFixedAspectRatio(boolean fixAspectRatio) {
		mFixAspectRatio = fixAspectRatio;
		invalidate();
	}

	public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
		mAspectRatioX = aspectRatioX;
		mAspectRatioY = aspectRatioY;
		invalidate();
	}

	public void setGuidelines(Guidelines guidelines) {
		mGuidelines = guidelines;
		invalidate();
	}

	/** The crop window in the bitmap's pixels. */
	public Rect getCropRect() {
		int w = mBitmap.getWidth();
		int h = mBitmap.getHeight();
		if (!mFixAspectRatio) {
			return new Rect(0, 0, w, h);
		}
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
		if (mGuidelines == Guidelines.ON) {
			mPaint.setStrokeWidth(getResources().getDisplayMetrics().density);
			for (int i = 1; i < 3; i++) {
				float x = window.left + window.width() * i / 3;
				float y = window.top + window.height() * i / 3;
				canvas.drawLine(x, window.top, x, window.bottom, mPaint);
				canvas.drawLine(window.left, y, window.right, y, mPaint);
			}
		}
		canvas.restore();
	}
}
