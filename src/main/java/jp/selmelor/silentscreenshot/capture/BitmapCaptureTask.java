/*
 * Turns the newest frame of an ImageReader into an ARGB_8888 Bitmap on a background thread.
 * doInBackground passes the readers to captureBitmap, which uses only the first reader. It polls
 * that reader up to five times, waiting 100 ms before each try, then copies plane 0 into a bitmap.
 * Once a frame is acquired, it closes both the image and the reader. It returns null if no frame
 * arrives or the copy fails.
 */
package jp.selmelor.silentscreenshot.capture;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.Image;
import android.media.ImageReader;
import android.os.AsyncTask;

import java.nio.ByteBuffer;

public class BitmapCaptureTask extends AsyncTask<ImageReader, Object, Bitmap> {

	private final Point imageSize;

	public BitmapCaptureTask(Point imageSize) {
		this.imageSize = imageSize;
	}

	private Bitmap captureBitmap(ImageReader... imageReaders) {
		Image image = null;
		for(int attempt = 0; attempt < 5; attempt++){
			try {
				Thread.sleep(100);
			} catch (InterruptedException ignored) {
			}
			try{
				image = imageReaders[0].acquireLatestImage();
			}catch (Exception ignored){

			}

			if(image != null)
				break;
		}

		if(image == null)
			return null;

		Bitmap bitmap = null;
		try{
			final ByteBuffer buffer = image.getPlanes()[0].getBuffer();
			// A buffer of exactly width*height*4 bytes has no row padding. Otherwise the extra
			// bytes per row, divided by 4, widen the decode. For example, 1080x1920 with a
			// capacity of 1088*1920*4 gives a stride of 1088, which is then cropped back to 1080.
			if(imageSize.x * imageSize.y * 4 == buffer.capacity()) {
				bitmap = Bitmap.createBitmap(imageSize.x, imageSize.y, Bitmap.Config.ARGB_8888);
				bitmap.copyPixelsFromBuffer(buffer);
			}else{
				// Row padding widens the buffer; decode at the padded width, then crop
				final int pixelStride = imageSize.x + (buffer.capacity() - imageSize.x * imageSize.y * 4) / imageSize.y / 4;

				bitmap = Bitmap.createBitmap(pixelStride, imageSize.y, Bitmap.Config.ARGB_8888);
				bitmap.copyPixelsFromBuffer(buffer);
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, imageSize.x, imageSize.y);
			}
		}catch (Exception e){
			if(bitmap != null) {
				bitmap.recycle();
				bitmap = null;
			}
		}

		try{
			image.close();
			imageReaders[0].close();
		}catch (Exception ignored){

		}

		return bitmap;
	}

	@Override
	protected Bitmap doInBackground(ImageReader... params) {
		return captureBitmap(params);
	}
}
