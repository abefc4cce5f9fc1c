/*
 * Feeds a Gallery a fixed set of bitmaps that appears endless: the reported count is
 * Integer.MAX_VALUE, and each position maps onto the array by modulo, so scrolling wraps past the
 * last image back to the first. getView builds a new ImageView on each call, and zoomBitmap is a
 * separate static helper for scaling a bitmap.
 */
package ncnu.csie.viplab.sunmoonlake;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

public class ImageAdapter extends BaseAdapter {
	Bitmap bitmap;
	float vWidth,vHeight;
	private Bitmap[] bitmaps;
    private Context mContext;
    public ImageAdapter(Context c,Bitmap[] getbitmaps) {
        mContext = c;
        bitmaps = getbitmaps;
    }
    public int getCount() {
        // Reports the largest int so the Gallery can scroll nearly without limit; real items
        // repeat through the modulo below.
        return Integer.MAX_VALUE;
    }
    public Object getItem(int position) {
        // For example, with three bitmaps position 7 gives 1; an empty array makes the modulo
        // throw ArithmeticException here.
        return position % bitmaps.length;
    }

    public long getItemId(int position) {
        return position;
    }
  
    /**
     * convertView is ignored, and any exception, such as from an empty array, is swallowed, which
     * returns a blank ImageView.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
    	ImageView img = new ImageView(mContext);
    	
    	try{
    	img.setImageBitmap(bitmaps[position % bitmaps.length]);
    	img.setAdjustViewBounds(true);
    	img.setScaleType(ImageView.ScaleType.FIT_CENTER);
    	img.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.FILL_PARENT,Gallery.LayoutParams.FILL_PARENT));
    	}catch(Exception e){
    		
    	}
        return img;
    }
    
    /**
     * Width and height scale independently, so a 200x100 bitmap with rates 0.5 and 2 comes out
     * 100x200. Filtering is on to smooth the resample.
     */
    public static Bitmap zoomBitmap(Bitmap bitmap,float rateWidth,float rateHeight) {
        int w = bitmap.getWidth();    
        int h = bitmap.getHeight();    
        Matrix matrix = new Matrix();    
        matrix.postScale(rateWidth,rateHeight); 
        Bitmap newbmp = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);//创建缩放后的位图
        return newbmp;
    }
}
