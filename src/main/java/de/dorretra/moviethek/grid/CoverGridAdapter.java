/*
 * Grid adapter that shows one cover image per URL in the list filled by the constructor. Each cell
 * is a SquareImageView, recycled through convertView, whose image Picasso loads by URL. A
 * placeholder is shown while loading and a no-cover image if the load fails. Item identity is the
 * position itself.
 */
package de.dorretra.moviethek.grid;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.squareup.picasso.Picasso;

import de.dorretra.moviethek.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CoverGridAdapter extends BaseAdapter {
    private Context context;
    private String[] urlArray;

    private List<String> coverUrls = new ArrayList<String>();
    
    public CoverGridAdapter(Context context, String[] coverUrls) {
        super();
        this.context = context;
        this.urlArray = coverUrls;
        // The count and lookups use this list copy of the constructor array.
        Collections.addAll(this.coverUrls, coverUrls);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is always a view this adapter created earlier, so the cast holds; null means
        // a new cell is needed.
        SquareImageView imageView = (SquareImageView) convertView;
        if (imageView == null) {
            imageView = new SquareImageView(this, context);
        }

        String url = getUrl(position);
        Log.v("CoverSelectGridViewAdapter: URLs: ", url);

        // load image via picasso
        Picasso p = Picasso.with(context);
        p.setLoggingEnabled(true);
        p.load(url)
        .placeholder(R.drawable.loading)
        .error(R.drawable.no_cover)
        .into(imageView);
        
        return imageView;
    }

    @Override
    public int getCount() {
        return coverUrls.size();
    }

    @Override
    public Object getItem(int position) {
        return getUrl(position);
    }

    public String getUrl(int position) {
        // Throws IndexOutOfBoundsException for a position outside 0..getCount()-1.
        return coverUrls.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
