/*
 * Feeds a grid with one cell per entry of texts; each cell shows the picture at the same index
 * with that text as its label.
 */
package ncnu.csie.viplab.sunmoonlake;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One bi_grid_item cell per picture, labelled with the text at the same index.
 */
public class GridAdapter extends BaseAdapter {
	private final Context mContext;
	private final Bitmap[] bitmaps;
	private final String[] texts;

	public GridAdapter(Context c, Bitmap[] bitmaps, String[] texts) {
		mContext = c;
		this.bitmaps = bitmaps;
		this.texts = texts;
	}

	public int getCount() {
		// The count comes from texts, so bitmaps must be at least as long, or getView() throws for
		// the extra positions.
		return texts.length;
	}

	public Object getItem(int position) {
		return texts[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled cell gets both its picture and its label overwritten, so nothing from its
		// previous position remains.
		View cell = convertView != null ? convertView
				: LayoutInflater.from(mContext).inflate(R.layout.bi_grid_item, parent, false);
		((ImageView) cell.findViewById(R.id.image)).setImageBitmap(bitmaps[position]);
		((TextView) cell.findViewById(R.id.text)).setText(texts[position]);
		return cell;
	}
}
